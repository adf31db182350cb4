/*
 * Tests what tapping the Live TV tile on the landing screen does: which channel the player is
 * started on, the live columns it builds, a stored last channel that is skipped when its category
 * is blocked, a main thread that keeps running while the categories load, a reload through
 * SplashActivity when there is no live data, and the dialog offered while recording. Each test
 * gets the sign-in and catalogue load of LiveTvTestBase and reuses its tile and intent steps.
 */
package com.jaltator.gui;

import static com.jaltator.StandInServer.waitFor;
import static com.jaltator.StandInServer.waitsOnATask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.jaltator.models.AppModel;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ColumnRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTileTest extends LiveTvTestBase {

    @Test
    public void liveTileBuildsColumnsAndStartsFirstChannelOfFirstCategory() throws Exception {
        Intent intent = liveTileIntent();
        // With nothing stored, the first channel of the first category, 101, is started.
        assertEquals(Integer.valueOf(101), channelOf(intent));
        assertEquals("World News 24", intent.getStringExtra("title"));
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/101.ts", intent.getParcelableExtra("item_location").toString());
        List<ColumnRoot> columns = AppModel.getInstance().getColumnMap().get("live");
        // The list's text gives the live column names, Others and FAVORITE, in order.
        assertEquals("[Others, FAVORITE]", columns.toString());
    }

    @Test
    public void lastChannelIsPlayedUnlessItsCategoryIsBlocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored last channel of 202 is started instead of the first channel.
        app.getSharedPreferences("stream", Context.MODE_PRIVATE).edit().putInt("last_channel", 202).commit();
        assertEquals(Integer.valueOf(202), channelOf(liveTileIntent()));
        app.getSharedPreferences("block_live", Context.MODE_PRIVATE).edit().putBoolean("Sports", true).commit();
        // Once 202's category, Sports, is blocked, the tile falls back to 101.
        assertEquals(Integer.valueOf(101), channelOf(liveTileIntent()));
    }

    @Test
    public void theMainThreadIsNotHeldWhileTheCategoriesLoad() throws Exception {
        // Captured so the background task can ask whether this thread is waiting on a task.
        Thread main = Thread.currentThread();
        boolean[] held = {false};
        LandingActivity landing = tapLiveTile();
        // holds the tasks' queue, ahead of the category fetch, until the main thread waits or 2 s pass
        AsyncTask.execute(() -> {
            // At most 100 checks with 20 ms parks between them, which gives the 2 s limit.
            for (int i = 0; i < 100 && !held[0]; i++, LockSupport.parkNanos(20000000))
                held[0] |= waitsOnATask(main);
        });
        waitFor(() -> shadowOf(landing).getNextStartedActivity() != null);
        // The player was started and the main thread was never seen waiting.
        assertFalse(held[0]);
    }

    @Test
    public void withoutLiveDataTheTileReloadsThroughSplash() {
        // An empty channel list counts as no live data.
        AppModel.getInstance().setM3UChannelsItems(new ArrayList<>());
        LandingActivity landing = tapLiveTile();
        // Without live data the tile sends the user to SplashActivity and closes the landing
        // screen.
        assertEquals("Loading data", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void whileRecordingTheTileOffersTheRecording() throws Exception {
        // With a recording running, the tile shows a dialog instead of starting the player.
        LiveRecordingService.isRecording = true;
        LandingActivity landing = tapLiveTile();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Record in progress", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent service = shadowOf(landing).getNextStartedService();
        assertEquals(LiveRecordingService.class.getName(), service.getComponent().getClassName());
        // The positive button starts LiveRecordingService with play_recording set and starts no
        // activity.
        assertTrue(service.getBooleanExtra("play_recording", false));
        assertNull(shadowOf(landing).getNextStartedActivity());
    }
}
