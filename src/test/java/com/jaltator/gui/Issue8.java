package com.jaltator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltator.gui.utils.PreferenceConnector;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Issue 8's shared steps: the sign-in stored as after a login, and waiting on the app's tasks. */
final class Issue8 {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn() {
        PreferenceConnector.writeString(app(), "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app(), "PASSWORD", "demo_pass");
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, while background tasks run on their own threads. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
