/*
 * Opens the login screen in a new task whenever a broadcast arrives, but only if the device's
 * current UI mode is television; in any other mode it does nothing.
 */
package com.jaltator.receivers;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.jaltator.gui.LoginActivity;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null &&
                uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // A receiver's context is not an activity, so the new-task flag is needed to start an
            // activity from it.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
    }
}
