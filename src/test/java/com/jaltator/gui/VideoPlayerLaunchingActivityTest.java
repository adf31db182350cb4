/*
 * Covers VideoPlayerLaunchingActivity, which starts a player for a result about 200 ms after it
 * opens. Given the live player's intent it starts LivePlayerActivity for the channel, and it
 * finishes when that player is cancelled; given url and baseUrl extras it plays url and, on
 * RESULT_OK, starts a second player for baseUrl and then finishes. Recreated while its player
 * runs, it must not start another one. The live-player setup helpers come from LiveTvTestBase.
 */
package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLaunchingActivityTest extends LiveTvTestBase {

    /** What the launcher starts for a result 200 ms after it opens. */
    private static Intent launch(VideoPlayerLaunchingActivity launching) {
        // 250 ms of looper time covers the 200 ms delay before the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The player is taken from the for-result starts, then the next plain started activity is
        // drained too, so later getNextStartedActivity calls see only newer starts.
        Intent started = shadowOf(launching).getNextStartedActivityForResult().intent;
        shadowOf(launching).getNextStartedActivity();
        return started;
    }

    /** The player's title and location. */
    private static String played(Intent intent) {
        // Title and location on two lines, so a single assertion checks both.
        return intent.getStringExtra("title") + "\n" + intent.getParcelableExtra("item_location");
    }

    @Test
    public void withoutBaseUrlOpensTheLivePlayerForTheChannel() throws Exception {
        LivePlayerActivity player = player(liveTileIntent());
        // DPAD_DOWN makes the live player start the launching activity; that started intent is fed
        // straight into it.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        Intent started = launch(launching);
        assertEquals(LivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(102), channelOf(started));
        assertEquals("City Report\nhttp://media-portal.example:8000/live/demo_user/demo_pass/102.ts", played(started));

        // A cancelled player finishes the launcher and starts nothing further.
        shadowOf(launching).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(launching.isFinishing());
        assertNull(shadowOf(launching).getNextStartedActivity());
    }

    @Test
    public void withBaseUrlPlaysTheUrlThenTheBaseStream() {
        String live = "http://media-portal.example:8000/live/demo_user/demo_pass/101.ts";
        String archive = "http://iptv.example:8000/streaming/timeshift.php?username=demo_user&password=demo_pass&stream=101&start=2026-01-01:10-00&duration=60";
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class, new Intent()
                .putExtra("url", archive).putExtra("title", "Morning Edition")
                .putExtra("baseUrl", live).putExtra("baseTitle", "World News 24")).setup().get();
        Intent started = launch(launching);
        assertEquals("Morning Edition\n" + archive, played(started));

        // RESULT_OK from the first player, and another 250 ms for the delayed start of the base
        // stream.
        shadowOf(launching).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(launching.isFinishing());
        Intent base = shadowOf(launching).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), base.getComponent().getClassName());
        // Given a url, the first player is VideoPlayerActivity, not LivePlayerActivity.
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("World News 24\n" + live, played(base));
    }

    @Test
    public void recreatedWhileThePlayerRunsStartsNoSecondPlayer() {
        ActivityController<VideoPlayerLaunchingActivity> controller = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class,
                new Intent().putExtra("url", "http://media-portal.example:8000/live/demo_user/demo_pass/101.ts")).setup();
        launch(controller.get());
        // recreate builds a new instance while the player started by the old one still counts as
        // running; after the delay that instance must start nothing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
