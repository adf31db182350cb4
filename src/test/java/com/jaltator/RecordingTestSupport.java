package com.jaltator;

import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import com.jaltator.gui.MovieInfoActivity;
import com.jaltator.gui.utils.callback.StorageUtils;
import com.jaltator.services.LiveRecordingService;
import com.playerTVPRO.R;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

/** Shared steps of the recording tests: the signed-in state, the catalogue, waiting, the started service, the stream's bytes. */
public final class RecordingTestSupport {

    public static final String FILM_URL = "http://iptv-server.example:8000/movie/demo_user/demo_pass/1001.mp4";

    /** Signs in as the login screen leaves it and points the recordings at the primary storage. */
    public static File signIn() throws Exception {
        StandInServer.ensureStarted();
        Context context = StandInServer.signIn();
        File folder = new File(StorageUtils.getStorageList().get(0).getPath(), "RecordedVideos");
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("recording_path", folder.getPath()).commit();
        return folder;
    }

    /** Runs the service that the app asked the system to start, as the system would. */
    public static ServiceController<LiveRecordingService> runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("a service was started", intent);
        return Robolectric.buildService(LiveRecordingService.class, intent).create().startCommand(0, 1);
    }

    /** The film 1001's screen as the films carousel opens it. */
    public static Intent filmIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MovieInfoActivity.class).putExtra("movie_id", "1001")
                .putExtra("movie_title", "Harbour Run").putExtra("movie_url", FILM_URL).putExtra("movie_rating", 7.5);
    }

    /** Downloads the film 1001 from its screen to its end, as a user would; gives the recording. */
    public static File downloadFilm(File folder) throws Exception {
        Activity activity = Robolectric.buildActivity(MovieInfoActivity.class, filmIntent()).setup().get();
        waitFor("details loaded", () -> activity.<android.widget.TextView>findViewById(R.id.movie_info_plot_textView).length() > 0);
        activity.findViewById(R.id.movie_info_download_button).performClick();
        runStartedService();
        waitFor("finished", () -> activity.getSharedPreferences("Harbour Run", Context.MODE_PRIVATE).getBoolean("finished", false));
        File file = onlyFile(folder);
        waitForStop(file);
        return file;
    }

    /** Waits until a recording has stopped and its writer has let the file be. */
    public static void waitForStop(File file) throws Exception {
        waitFor("the recording stopped", () -> !LiveRecordingService.isRecording);
        long length;
        do {
            length = file.length();
            Thread.sleep(300);
        } while (length != file.length());
    }

    public static File onlyFile(File folder) {
        File[] files = folder.listFiles();
        assertTrue("one recording in " + folder, files != null && files.length == 1);
        return files[0];
    }

    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Decrypts a recording with the app's key. */
    public static byte[] decrypt(File file) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(IPTVApplication.getCipherKey(), "AES"));
        return cipher.doFinal(Files.readAllBytes(file.toPath()));
    }
}
