/*
 * Checks the recording-storage dialog in settings once RecordingTestSupport.signIn has run and an
 * external directory named card has been added, so StorageUtils lists two storages. The dialog is
 * opened by finding its button by label, its two radio entries and their default are checked, the
 * card is chosen, and recording_path is read back from the prefs preferences. Opening the dialog
 * again must show the stored choice checked.
 */
package com.jaltator.gui;

import static com.jaltator.RecordingTestSupport.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.jaltator.gui.utils.callback.StorageUtils;
import com.playerTVPRO.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Choosing the recordings' storage in the settings. */
@RunWith(RobolectricTestRunner.class)
public class StorageChoiceTest {

    private RadioGroup openDialog(SettingsActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Finds the button by its label rather than by position, so moving it in the layout does
        // not break the test.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals("Recording storage")) child.performClick();
        }
        // The radio group inside the newest alert dialog, the one the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.storage_radioGroup);
    }

    @Test
    public void storageChoiceStoresTheCheckedStorage() throws Exception {
        // The parent of the file signIn returns is the primary storage, compared with the card
        // root below.
        File primary = signIn().getParentFile();
        // A second external directory gives StorageUtils a second entry at index 1.
        ShadowEnvironment.addExternalDir("card");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Index 1 is the card, with the primary storage listed first.
        String cardRoot = StorageUtils.getStorageList().get(1).getPath();

        RadioGroup group = openDialog(activity);
        assertEquals(2, group.getChildCount());
        RadioButton internal = (RadioButton) group.getChildAt(0), sd = (RadioButton) group.getChildAt(1);
        assertEquals("Internal storage", internal.getText().toString());
        assertEquals("SD card", sd.getText().toString());
        assertTrue(internal.isChecked());
        assertFalse(sd.isChecked());

        sd.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored path is the card root followed by /RecordedVideos.
        assertEquals(cardRoot + "/RecordedVideos",
                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("recording_path", null));
        assertNotEquals(primary.getPath(), cardRoot);

        group = openDialog(activity);
        // Reopened, the dialog checks the entry that matches the stored path, not the default
        // internal one.
        assertFalse(((RadioButton) group.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
    }
}
