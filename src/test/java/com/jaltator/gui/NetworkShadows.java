package com.jaltator.gui;

import android.content.Context;

import com.jaltator.util.NetworkUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shared by the sign-in and splash tests: a device without a connection. */
public final class NetworkShadows {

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
