/*
 * Static helpers that read and write strings in the private "com.jaltator" preferences file.
 * Writes use synchronous commits.
 */
package com.jaltator.gui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uses its own private file "com.jaltator", separate from the default shared preferences read by
 * the fragments.
 */
public class PreferenceConnector {

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defValue) {
        SharedPreferences prefs = getPreferences(context);
        // A null context gives null here, not defValue.
        if (prefs == null) return null;
        return prefs.getString(key, defValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.jaltator", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // There is no null check, so a null context makes edit() throw NullPointerException in
        // writeString too.
        return getPreferences(context).edit();
    }

}
