package com.jaltator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the dialog tests: the application, and a dialog's button pressed. */
final class DialogSteps {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
