/*
 * Defines one static interstitial hook that takes a Context; its body is empty, so calling it does
 * nothing.
 */
package com.jaltator.util;

import android.content.Context;

public class AdsUtil {

    public static void showInterstitial(Context context) {
    }
}
