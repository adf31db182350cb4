package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltator.IPTVApplication;
import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.EPGItem;
import com.playerTVPRO.R;

import java.io.File;
import java.util.ArrayList;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * Static and run once, so all tests share one started server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void signedIn() {
        // Runs before each test, so every test starts signed in.
        StandInServer.signIn();
    }

    private static String text(LandingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Position 1 is video on demand and 2 is settings; the position doubles as the item id.
     */
    private static void clickTile(LandingActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void showsTheAccountAndOpensVideoOnDemand() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals("user", text(activity, R.id.current_user_textView));
        assertEquals("(Expires: Never)", text(activity, R.id.expires_textView));

        clickTile(activity, 1);
        assertEquals(MoviesLandingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsTileAndExit() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        clickTile(activity, 2);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ArrayList<View> exit = new ArrayList<>();
        // The exit control is found by its visible text, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(exit, "Exit", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage().toString());
        // The dialog alone does not close the screen; only the positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets queued main-looper work run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nameAfterTheUnderscoreAndTheStoredExpiryDate() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept so pause and resume can make the same screen read the preferences
        // again.
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity activity = controller.get();

        // The name shown is the part after the underscore: "reseller_alice" gives "alice",
        // "alice_" gives an empty name, and "alice" with no underscore is shown whole.
        PreferenceConnector.writeString(app, "USER_NAME", "reseller_alice");
        // The expiry is stored encrypted through IPTVApplication.crypto; a stored "null" is shown
        // as Never.
        PreferenceConnector.writeString(app, "EXPIRATION_DATE", IPTVApplication.crypto(Cipher.ENCRYPT_MODE, "16-11-2027"));
        // The screen picks up the changed preferences on resume, so each change is followed by
        // pause and resume.
        controller.pause().resume();
        assertEquals("alice", text(activity, R.id.current_user_textView));
        assertEquals("(Expires: 16-11-2027)", text(activity, R.id.expires_textView));
        PreferenceConnector.writeString(app, "USER_NAME", "alice_");
        controller.pause().resume();
        assertEquals("", text(activity, R.id.current_user_textView));

        PreferenceConnector.writeString(app, "USER_NAME", "alice");
        PreferenceConnector.writeString(app, "EXPIRATION_DATE", IPTVApplication.crypto(Cipher.ENCRYPT_MODE, "null"));
        controller.pause().resume();
        assertEquals("alice", text(activity, R.id.current_user_textView));
        assertEquals("(Expires: Never)", text(activity, R.id.expires_textView));
    }

    @Test
    public void listsTheFiveSoonestScheduledProgrammes() {
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("epg_items", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Seven one-hour programmes start these many hours from now; the -1 one began an hour ago
        // and ends now.
        long[] startsInHours = {5, 2, 6, 1, 4, 3, -1};
        for (long h : startsInHours) {
            EPGItem item = new EPGItem("Show " + h, "", now + h * hour, now + (h + 1) * hour, "worldnews.ex");
            // Keys are title plus end time, so the -1 programme's key is "Show -1" plus now, since
            // its end is now plus 0 hours.
            editor.putString(item.getTitle() + item.getEndTimeStamp(), gson.toJson(item));
        }
        editor.commit();

        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Sorted by start and cut to five: Show 1 to Show 5; Show 6 is left off and Show -1 has
        // already ended.
        assertEquals("EPGs in programming started soon: \n1. Show 1\n2. Show 2\n3. Show 3\n4. Show 4\n5. Show 5",
                text(activity, R.id.epgs_textView));
        SharedPreferences stored = activity.getSharedPreferences("epg_items", Context.MODE_PRIVATE);
        // Seven stored minus the ended programme leaves six; Show 6 stays stored although it is
        // not listed.
        assertEquals(6, stored.getAll().size());
        assertFalse(stored.contains("Show -1" + now));
    }

    /** A live thread inside one of LandingActivity's runnables: the update check. */
    private static boolean updateCheckRunning() {
        // Any live thread with a run frame in an inner class of LandingActivity counts as the
        // update check.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LandingActivity.class.getName() + "$") && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }

    @Test
    public void updateWithAForeignApkIsDeletedAndTheBannerHidden() throws Exception {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Waiting until no such thread remains means the check has finished before its results are
        // read.
        StandInServer.waitFor("the update check", () -> !updateCheckRunning());
        // version.txt names a higher version than the manifest's versionCode: the APK is fetched,
        // it is no archive of this app, so it is deleted, the banner hidden and nothing installed
        assertTrue(ShadowToast.showedToast("Started downloading"));
        // The downloading banner is hidden again once the foreign APK is thrown away.
        assertEquals(View.GONE, activity.findViewById(R.id.downloading_update_view).getVisibility());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertFalse(apk.exists());
        // No installer or other activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
