/*
 * Runs the splash screen after an earlier sign-in with the storage permission already granted,
 * once online and once with every ping shadowed to fail. Online it must fill both catalogues in
 * the shared AppModel, write the channel list under the assets path, open LandingActivity and
 * finish. Offline, main-looper time is advanced by hand to count pings: the dialog comes with the
 * sixth failure, its positive button opens the system settings, and after returning six more
 * failures bring a new dialog whose negative button closes the splash.
 */
package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jaltator.IPTVApplication;
import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /** Signed in earlier, and the storage permission granted at the prompt. */
    @Before
    public void signedIn() {
        StandInServer.signIn();
        // Granted beforehand so the splash does not stop at the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void loadsTheCataloguesThenOpensTheHomeScreen() throws Exception {
        final AppModel model = AppModel.getInstance();
        // Both lists start empty, so the entries read below can only come from this splash's load.
        model.setM3UVideosItems(new ArrayList<>());
        model.setM3UChannelsItems(new ArrayList<>());
        final Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed start run; the catalogues then
        // load off the main thread, hence the wait that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Both flags must be set before LandingActivity is checked.
        StandInServer.waitFor("both catalogues", () -> model.isVodLoaded() && model.isLiveLoaded());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Positions follow the load order: Action Classics is third among the video items with two
        // episodes, and Drama Series fourth.
        assertEquals("Action Classics", model.getM3UVideosItems().get(2).getName());
        assertEquals(2, model.getM3UVideosItems().get(2).getEpisodes().size());
        assertEquals("Drama Series", model.getM3UVideosItems().get(3).getName());
        assertEquals("News", model.getM3UChannelsItems().get(0).getName());
        assertEquals(3, model.getM3UChannelsItems().get(0).getEpisodes().size());
        // Loading also writes the channel list to a file under the default assets path.
        assertTrue(new File(IPTVApplication.getDefaultAssetsPath(activity), "MMAIPTV/tv_channels_MMA.json").isFile());
    }

    @Test
    @Config(shadows = NetworkShadows.Offline.class, instrumentedPackages = "com.jaltator.util")
    public void sixFailedPingsAskToCheckTheConnection() {
        // pings is static and survives between tests, so it is zeroed before counting.
        NetworkShadows.Offline.pings = 0;
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pings fall at 3, 4, 5, 6 and 7 s, five failures, and five are not yet enough for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3 + 4));
        assertEquals(5, NetworkShadows.Offline.pings);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sixth failure at 8 s brings the dialog.
        assertEquals(6, NetworkShadows.Offline.pings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection, please check your network settings",
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the system settings while the splash stays open.
        assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // back from the settings, six more pings fail and the dialog comes again; Cancel closes
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six more seconds add six failures, 12 in all, which is enough for a second dialog.
        assertEquals(12, NetworkShadows.Offline.pings);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        // Cancel finishes the splash and starts nothing else.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
