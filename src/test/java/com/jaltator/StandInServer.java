package com.jaltator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.repo.VodRepository;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Starts stubs/server/server.py once per test run, unless it already answers on port 8000; the sign-in, loads and waits the tests share. */
public final class StandInServer {

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 8000), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void ensureStarted() throws Exception {
        if (answers()) return;
        Process server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
        if (!answers()) throw new IllegalStateException("stand-in server did not start");
    }

    /** The sign-in as the login screen stores it. */
    public static Context signIn() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(app, "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app, "PASSWORD", "demo_pass");
        return app;
    }

    /**
     * Signs in and fetches films, series and channels as SplashActivity does, at most tries times (the server
     * may be restarting), then with a true repository the films' repository as the films screen does.
     * True when both lists came.
     */
    public static boolean signInAndLoad(int tries, boolean repository) throws Exception {
        Context app = signIn();
        AppModel model = AppModel.getInstance();
        boolean loaded = false;
        for (int i = 0; i < tries && !loaded; i++) {
            ensureStarted();
            int[] done = {0};
            model.fetchM3uItems(app, result -> done[0]++, e -> done[0] = -9, e -> done[0] = -9);
            waitFor("films and channels fetched", () -> done[0] < 0 || done[0] == 2);
            loaded = done[0] == 2 && model.isVodLoaded() && model.isLiveLoaded();
        }
        if (loaded && repository) loadRepository();
        return loaded;
    }

    /** A new films' repository, loaded from the catalogue in AppModel. */
    public static VodRepository loadRepository() throws Exception {
        VodRepository.getInstance().dispose();
        VodRepository repository = VodRepository.getInstance();
        boolean[] done = {false};
        repository.load(RuntimeEnvironment.getApplication(), () -> done[0] = true);
        waitFor("films and series loaded", () -> done[0]);
        return repository;
    }

    /** True when the thread sits in AsyncTask.get(), waiting on a task. */
    public static boolean waitsOnATask(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace())
            if (frame.getClassName().equals(AsyncTask.class.getName()) && frame.getMethodName().equals("get")) return true;
        return false;
    }

    /** Idles the main looper until the condition holds, for at most 30 s, while tasks and threads run on their own. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("a condition", condition);
    }
}
