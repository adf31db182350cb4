package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.models.EPGItem;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void load() throws Exception {
        LiveTvIssue4.signInAndLoad();
    }

    @After
    public void noRecording() {
        LiveRecordingService.isRecording = false;
    }

    /** The channel that the player starts next through VideoPlayerLaunchingActivity, or null. */
    private static Integer nextChannel(LivePlayerActivity player) {
        Intent next = shadowOf(player).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        return ((ChannelVo) next.getSerializableExtra("stream_item")).getId();
    }

    /** Starts the player on the channel as VideoPlayerLaunchingActivity does after a channel change. */
    private static LivePlayerActivity playerOn(Intent change) {
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class, change).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(launching).getNextStartedActivity()).setup().get();
    }

    private static void press(LivePlayerActivity player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void popupListsCategoriesAndChannelsAndPlaysTheChosenOne() throws Exception {
        LivePlayerActivity player = LiveTvIssue4.playerWithPopup();
        ListView categories = LiveTvIssue4.popupList(R.id.categories_listView);
        ListView channels = LiveTvIssue4.popupList(R.id.chn_list);
        assertEquals("News Sports Kids", LiveTvIssue4.rows(categories, R.id.tv_program_channel_name));
        assertEquals("World News 24 City Report Business Now", LiveTvIssue4.rows(channels, R.id.tv_program_channel_name));
        // each row shows the programme on air now, from xmltv.php
        StringBuilder onAir = new StringBuilder();
        long now = System.currentTimeMillis();
        for (String epg : Arrays.asList("worldnews.ex", "cityreport.ex", "businessnow.ex"))
            for (EPGItem item : AppModel.getEpgItemMap().get(epg))
                if (item.getStartTimeStamp() <= now && now < item.getEndTimeStamp())
                    onAir.append(onAir.length() > 0 ? " " : "").append(item.getTitle());
        assertEquals(onAir.toString(), LiveTvIssue4.rows(channels, R.id.row_epg_title_textView));

        channels.performItemClick(channels.getChildAt(1), 1, 1);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Report", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url").endsWith("/live/demo_user/demo_pass/102.ts"));
        assertEquals(Integer.valueOf(102), ((ChannelVo) next.getSerializableExtra("stream_item")).getId());
        assertEquals(1, player.getSharedPreferences("prefs", 0).getInt("saved_channel", -1));
        assertEquals(0, player.getSharedPreferences("prefs", 0).getInt("saved_category", -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void dpadUpAndDownWrapRoundTheCategory() throws Exception {
        Intent tile = LiveTvIssue4.liveTileIntent();
        LivePlayerActivity first = Robolectric.buildActivity(LivePlayerActivity.class, tile).setup().get();
        press(first, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Integer.valueOf(102), nextChannel(first));

        first = Robolectric.buildActivity(LivePlayerActivity.class, tile).setup().get();
        press(first, KeyEvent.KEYCODE_DPAD_UP);
        Intent up = shadowOf(first).getNextStartedActivity();
        assertEquals(Integer.valueOf(103), ((ChannelVo) up.getSerializableExtra("stream_item")).getId());

        LivePlayerActivity last = playerOn(up);
        press(last, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Integer.valueOf(101), nextChannel(last));
    }

    @Test
    public void typedDigitsPickAChannelByNumber() throws Exception {
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, LiveTvIssue4.liveTileIntent()).setup().get();
        // no channel 4 among the three, and "42" neither
        press(player, KeyEvent.KEYCODE_4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        press(player, KeyEvent.KEYCODE_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(nextChannel(player));
        // the number was dropped after three quiet seconds; 0 is no channel
        press(player, KeyEvent.KEYCODE_0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(nextChannel(player));
        // 3 plays the third channel two seconds later
        press(player, KeyEvent.KEYCODE_3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextChannel(player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Integer.valueOf(103), nextChannel(player));
    }

    /** Clicks the channel at the position, answers the password dialog and returns the dialog. */
    private static AlertDialog enterPassword(int position, String password) {
        ListView channels = LiveTvIssue4.popupList(R.id.chn_list);
        channels.performItemClick(channels.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void blockedCategoryAsksThePassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("block_live", Context.MODE_PRIVATE).edit().putBoolean("News", true).commit();
        LivePlayerActivity player = LiveTvIssue4.playerWithPopup();

        AlertDialog dialog = enterPassword(1, "1234");
        assertEquals("Confirm password to enter City Report", shadowOf(dialog).getTitle().toString());
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(nextChannel(player));
        // the default password
        enterPassword(1, "0000");
        assertEquals(Integer.valueOf(102), nextChannel(player));
        assertEquals(1, app.getSharedPreferences("prefs", 0).getInt("saved_channel", -1));

        // a stored password replaces the default
        PreferenceConnector.writeString(app, "blocked_password", "4321");
        player = LiveTvIssue4.playerWithPopup();
        ShadowToast.reset();
        enterPassword(2, "0000");
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(nextChannel(player));
        enterPassword(2, "4321");
        assertEquals(Integer.valueOf(103), nextChannel(player));
    }

    private static EPGItem programme(String title, long startFromNow, long endFromNow, String channel) {
        long now = System.currentTimeMillis();
        return new EPGItem(title, "", now + startFromNow, now + endFromNow, channel);
    }

    @Test
    public void channelRowShowsTheProgrammeNotYetEnded() throws Exception {
        long hour = 3600000;
        Map<String, List<EPGItem>> guide = new HashMap<>();
        guide.put("worldnews.ex", new ArrayList<>(Arrays.asList(programme("Ended", -2 * hour, -hour, "worldnews.ex"),
                programme("On air", -hour, hour, "worldnews.ex"), programme("Later", hour, 2 * hour, "worldnews.ex"))));
        guide.put("cityreport.ex", new ArrayList<>(Arrays.asList(programme("Old", -3 * hour, -2 * hour, "cityreport.ex"),
                programme("Last", -2 * hour, -hour, "cityreport.ex"))));
        AppModel.setEPGItems(guide);
        LiveTvIssue4.playerWithPopup();
        // an all-ended list keeps its last programme; a channel missing from the guide has none
        assertEquals("On air Last No EPG", LiveTvIssue4.rows(LiveTvIssue4.popupList(R.id.chn_list), R.id.row_epg_title_textView));
    }

    @Test
    public void endedPlaybackReplaysTheStreamOnceItAnswers() throws Exception {
        Intent tile = LiveTvIssue4.liveTileIntent();
        // while recording, the player closes with its result as the player itself does
        LivePlayerActivity recording = Robolectric.buildActivity(LivePlayerActivity.class, tile).setup().get();
        LiveRecordingService.isRecording = true;
        recording.exit(5);
        assertTrue(recording.isFinishing());
        assertEquals(5, shadowOf(recording).getResultCode());
        long later = System.currentTimeMillis() + 1500;
        LiveTvIssue4.waitFor(() -> System.currentTimeMillis() > later);
        assertNull(shadowOf(recording).getNextStartedActivity());
        LiveRecordingService.isRecording = false;

        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, tile).setup().get();
        player.exit(1);
        LiveTvIssue4.waitFor(() -> player.isFinishing());
        assertEquals(Integer.valueOf(101), nextChannel(player));

        // a stream that does not answer yet is checked each second until it does
        HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stream.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ChannelVo channel = (ChannelVo) tile.getSerializableExtra("stream_item");
        channel.setLive("http://127.0.0.1:" + stream.getAddress().getPort() + "/live.ts");
        LivePlayerActivity waiting = Robolectric.buildActivity(LivePlayerActivity.class, tile.putExtra("stream_item", channel)).setup().get();
        waiting.exit(1);
        long until = System.currentTimeMillis() + 2500;
        LiveTvIssue4.waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(waiting.isFinishing());
        stream.start();
        try {
            LiveTvIssue4.waitFor(() -> waiting.isFinishing());
        } finally {
            stream.stop(0);
        }
        assertEquals(Integer.valueOf(101), nextChannel(waiting));
    }
}
