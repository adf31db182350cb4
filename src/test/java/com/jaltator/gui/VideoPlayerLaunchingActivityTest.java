package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.jaltator.vos.ChannelVo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLaunchingActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void load() throws Exception {
        LiveTvIssue4.signInAndLoad();
    }

    /** What the player screen shows: the title and the location it plays. */
    private static String screen(Activity player) {
        ViewGroup content = player.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void withoutBaseUrlOpensTheLivePlayerForTheChannel() throws Exception {
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, LiveTvIssue4.liveTileIntent()).setup().get();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ShadowActivity.IntentForResult started = shadowOf(launching).getNextStartedActivityForResult();
        shadowOf(launching).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Integer.valueOf(102), ((ChannelVo) started.intent.getSerializableExtra("stream_item")).getId());
        LivePlayerActivity next = Robolectric.buildActivity(LivePlayerActivity.class, started.intent).setup().get();
        assertEquals("City Report\nhttp://media-portal.example:8000/live/demo_user/demo_pass/102.ts", screen(next));

        shadowOf(launching).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(launching.isFinishing());
        assertNull(shadowOf(launching).getNextStartedActivity());
    }

    @Test
    public void withBaseUrlPlaysTheUrlThenTheBaseStream() {
        String live = "http://media-portal.example:8000/live/demo_user/demo_pass/101.ts";
        String archive = "http://iptv.example:8000/streaming/timeshift.php?username=demo_user&password=demo_pass&stream=101&start=2026-01-01:10-00&duration=60";
        Intent watch = new Intent().putExtra("url", archive).putExtra("title", "Morning Edition")
                .putExtra("baseUrl", live).putExtra("baseTitle", "World News 24");
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class, watch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ShadowActivity.IntentForResult started = shadowOf(launching).getNextStartedActivityForResult();
        shadowOf(launching).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Morning Edition\n" + archive,
                screen(Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup().get()));

        shadowOf(launching).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(launching.isFinishing());
        Intent base = shadowOf(launching).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), base.getComponent().getClassName());
        assertEquals("World News 24\n" + live, screen(Robolectric.buildActivity(VideoPlayerActivity.class, base).setup().get()));
    }
}
