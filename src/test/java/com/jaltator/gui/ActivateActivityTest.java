/*
 * Drives ActivateActivity against the server StandInServer starts, with a set ANDROID_ID so that
 * the backend's activation code can be fetched directly and compared. Each test waits on the
 * activity's loginTask before checking the message, the code panel, the retry button and the
 * settings; the server-URL dialog and the double back press to exit are also covered.
 */
package com.jaltator.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

    /**
     * Used both as the device's ANDROID_ID and as the mac query parameter, so the activity and
     * codeFromBackend ask about the same device.
     */
    private static final String DEVICE = "5e1f0c2a9b7d3e41";
    private SharedPreferences settings;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // The sign-in preferences are rewritten before every test, and ANDROID_ID must be set
        // before the activity starts.
        StandInServer.signIn();
        Settings.Secure.putString(DialogSteps.app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        settings = PreferenceManager.getDefaultSharedPreferences(DialogSteps.app());
    }

    /** What the backend answers for this device, asked directly. */
    private static String codeFromBackend() throws Exception {
        try (InputStream in = new URL("http://media-backend.example/checkcode.php?mac=" + DEVICE).openStream()) {
            // The "\\A" delimiter makes next() return the whole body as one token, which is then
            // parsed for its code field.
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getString("code");
        }
    }

    private ActivateActivity start() throws Exception {
        final ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        // The checks run only after the activity's request has completed, whether it succeeded or
        // failed.
        StandInServer.waitFor(() -> activity.loginTask.isComplete());
        return activity;
    }

    private static AlertDialog openServerDialog(ActivateActivity activity) throws Exception {
        // Clearing the latest dialog first makes the wait below see only the dialog this click
        // opens.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_settings).performClick();
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsActivationCodeOfInactiveDevice() throws Exception {
        ActivateActivity activity = start();

        String code = codeFromBackend();
        assertEquals(code, ((TextView) activity.findViewById(R.id.activation_code)).getText().toString());
        assertTrue(activity.findViewById(R.id.panel_activation_code).isShown());
        assertEquals(activity.getString(R.string.msg_activate_code), ((TextView) activity.findViewById(R.id.msg_text_view)).getText().toString());
        // The code is also stored under ActivationCode, and m3u_url is set to an empty string
        // rather than left absent.
        assertEquals(code, settings.getString("ActivationCode", null));
        assertEquals("", settings.getString("m3u_url", null));
        // An inactive device stays on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRequestRetriesWithServerUrlFromSettingsDialog() throws Exception {
        // A URL the server does not serve makes the request fail.
        settings.edit().putString("UrlServer", "http://media-backend.example/missing").commit();
        final ActivateActivity activity = start();
        assertEquals(activity.getString(R.string.error_generic), ((TextView) activity.findViewById(R.id.msg_text_view)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_retry).isShown());
        assertFalse(activity.findViewById(R.id.panel_activation_code).isShown());

        // a blank url keeps the stored one
        AlertDialog dialog = openServerDialog(activity);
        EditText url = dialog.findViewById(R.id.server_url);
        // The dialog opens prefilled with the stored UrlServer.
        assertEquals("http://media-backend.example/missing", url.getText().toString());
        url.setText("");
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid url", ShadowToast.getTextOfLatestToast());
        assertEquals("http://media-backend.example/missing", settings.getString("UrlServer", null));

        dialog = openServerDialog(activity);
        ((EditText) dialog.findViewById(R.id.server_url)).setText("http://server.example/iptvadmin/");
        DialogSteps.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The new URL is stored as typed, trailing slash included.
        assertEquals("http://server.example/iptvadmin/", settings.getString("UrlServer", null));

        // Retry reruns the request with the stored URL; on success the retry button is hidden
        // again.
        activity.findViewById(R.id.btn_retry).performClick();
        StandInServer.waitFor(() -> activity.loginTask.isComplete());
        assertEquals(codeFromBackend(), ((TextView) activity.findViewById(R.id.activation_code)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_retry).isShown());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsExit() throws Exception {
        ActivateActivity activity = start();
        // The first press only warns with a toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_application), ShadowToast.getTextOfLatestToast());
        // Sleeping past the two-second window makes the next press count as a first press again,
        // so it only warns.
        Thread.sleep(2300);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press falls within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
