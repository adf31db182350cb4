/*
 * Checks the BOOT_COMPLETED receiver by broadcasting the boot intent under a chosen UI mode type
 * and reading which activity, if any, got started. On a television the login screen opens in a new
 * task, and on a phone nothing opens.
 */
package com.jaltator.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.jaltator.gui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's BOOT_COMPLETED broadcast, delivered to the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    /**
     * The mode must be set on the shadow UiModeManager before the broadcast, since the receiver
     * reads it while handling it. Idling the main looper delivers the broadcast, and the result is
     * null when no activity was started.
     */
    private static Intent bootOn(int modeType) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(modeType);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootOnTelevisionStartsLoginAsNewTask() {
        Intent started = bootOn(Configuration.UI_MODE_TYPE_TELEVISION);
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootOnPhoneStartsNothing() {
        assertNull(bootOn(Configuration.UI_MODE_TYPE_NORMAL));
    }
}
