package com.jaltator;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts stubs/server/server.py once per test run, unless it already answers on port 8000. */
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
}
