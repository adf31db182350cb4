package com.jaltator.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltator.util.NetworkUtil;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shared by the sign-in, splash and home screen tests: waiting on background work, and a device without a connection. */
public final class Issue3 {

    /** Idles the main looper until the condition holds, while AsyncTasks and threads run on their own. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** The device is offline: the ping of NetworkUtil fails. Counts the pings. */
    @Implements(NetworkUtil.class)
    public static class Offline {
        public static int pings;

        @Implementation
        public static boolean hasInternetAccess(Context context) {
            pings++;
            return false;
        }
    }
}
