// Stand-in for VLC's helper class: the toast, unit, preference and validation helpers its callers use.
package org.videolan.vlc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

public class Util {

    public static void toaster(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void savePreference(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getDeviceSerialNumber() {
        return Build.SERIAL;
    }
}
