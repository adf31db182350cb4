/*
 * Exercises the settings screen's blocked-media password dialog and its change-user button. setUp
 * loads the panel's streams, builds the screen and drops the permission request it starts, so each
 * test's next started activity is one it caused itself. Tests open the dialog through the first
 * button of the content root, fill its fields and press through DialogSteps, then read the toast,
 * the blocked_password preference and the intent for BlockedMediaActivity. That intent follows a
 * background load of the category lists, so tests wait for it with StandInServer.waitFor; one test
 * also checks that the main thread never waits on a background task during that load.
 */
package com.jaltator.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // the splash loads the panel's streams before any screen that lists them
        assertTrue(StandInServer.signInAndLoad(1, false));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Without this, the first getNextStartedActivity in a test would return the permission
        // request instead of the screen under test.
        shadowOf(settings).clearNextStartedActivities(); // its storage permission request
    }

    private Button settingsButton(int index) {
        // Depends on layout order: the content frame's first child is the screen's root, whose
        // child 0 is the password button and child 1 the change-user button; reordering the layout
        // breaks both indexes.
        return (Button) ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private AlertDialog openPasswordDialog() {
        settingsButton(0).performClick();
        // The dialog the click just showed; the cast holds only while that dialog is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void blockedMediaChangesPasswordAndOpensCategoryLists() throws Exception {
        AlertDialog dialog = openPasswordDialog();
        Button change = dialog.findViewById(R.id.change_button);
        ((EditText) dialog.findViewById(R.id.editText)).setText("0000");
        // With nothing stored, the default 0000 is accepted and the change button turns on for it.
        assertTrue(change.isEnabled());
        change.performClick();
        // Change reveals the layout with the two new-password fields.
        assertTrue(dialog.findViewById(R.id.change_layout).isShown());
        ((EditText) dialog.findViewById(R.id.change_1_editText)).setText("4321");
        ((EditText) dialog.findViewById(R.id.change_2_editText)).setText("4321");
        // The positive button both stores the matching new password and goes on to open the
        // blocked list.
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", PreferenceConnector.readString(settings, "blocked_password", null));
        // The intent comes only after the categories load in the background, so the test polls for
        // it.
        StandInServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BlockedMediaActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"News", "Sports", "Kids"}, next.getStringArrayExtra("liveCategories"));
        // Action Classics has Action as its parent
        assertArrayEquals(new String[]{"Action", "Comedy"}, next.getStringArrayExtra("vodCategories"));
    }

    @Test
    public void theMainThreadIsNotHeldWhileTheFilmCategoriesLoad() throws Exception {
        // The main thread's handle is needed so the background turns can ask whether it is waiting
        // on a task.
        Thread main = Thread.currentThread();
        // A one-element array so the anonymous Runnable can set the flag.
        boolean[] held = {false};
        long end = System.currentTimeMillis() + 3000;
        // holds the tasks' queue in turns, each turn queued before the last one runs, until the main thread waits on a task or 3 s pass
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Stops queueing further turns once a wait has been seen or the 3 s deadline has
                // passed, so the chain ends and the queue is freed.
                if (!held[0] && System.currentTimeMillis() < end) AsyncTask.execute(this);
                // Five checks 20 ms apart, since parkNanos(20000000) is 20 ms, so each turn keeps
                // the queue for about 100 ms.
                for (int i = 0; i < 5; i++, LockSupport.parkNanos(20000000))
                    held[0] |= StandInServer.waitsOnATask(main);
            }
        });
        AlertDialog dialog = openPasswordDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("0000");
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
        StandInServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // No check saw the main thread waiting on a task while the film categories loaded.
        assertFalse(held[0]);
    }

    @Test
    public void passwordChecks() throws Exception {
        // A stored password replaces the default for every later check.
        PreferenceConnector.writeString(settings, "blocked_password", "2468");

        // the default no longer opens, and the change button stays off for it
        AlertDialog dialog = openPasswordDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("0000");
        // The change button stays off while the typed password does not match the stored one.
        assertFalse(dialog.findViewById(R.id.change_button).isEnabled());
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong password opens nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // the stored one opens; two different new passwords store nothing
        dialog = openPasswordDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("2468");
        dialog.findViewById(R.id.change_button).performClick();
        ((EditText) dialog.findViewById(R.id.change_1_editText)).setText("1111");
        ((EditText) dialog.findViewById(R.id.change_2_editText)).setText("1112");
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Two different entries keep the old password, yet, as the last assertion shows, the
        // correct current one still opens the blocked list.
        assertEquals("Password could not be changed", ShadowToast.getTextOfLatestToast());
        assertEquals("2468", PreferenceConnector.readString(settings, "blocked_password", null));
        StandInServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(BlockedMediaActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeUserOpensLoginToChangeCredentials() {
        // The second button finishes settings and starts LoginActivity with change_credentials
        // set.
        settingsButton(1).performClick();

        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("change_credentials", false));
    }
}
