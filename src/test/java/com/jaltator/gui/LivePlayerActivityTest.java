/*
 * Tests LivePlayerActivity: the channel popup and its category switch, D-pad wrapping, choosing a
 * channel by typed digits, passwords for blocked categories, the programme shown per row, and what
 * happens when playback ends. Each test gets the sign-in and loaded catalogue of LiveTvTestBase,
 * opens the player from the live tile's intent, and learns which channel the player moves to from
 * the next activity it started. Delayed work on the main looper is run by advancing its clock with
 * idle.
 */
package com.jaltator.gui;

import static com.jaltator.StandInServer.waitFor;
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

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.models.EPGItem;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest extends LiveTvTestBase {

    /** The channel that the player switches to next through VideoPlayerLaunchingActivity, or null. */
    private static Integer nextChannel(LivePlayerActivity player) {
        Intent next = shadowOf(player).getNextStartedActivity();
        if (next == null) return null;
        // Every channel switch goes through VideoPlayerLaunchingActivity, so any other next
        // activity fails the test.
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        return channelOf(next);
    }

    private static void press(LivePlayerActivity player, int keyCode) {
        // A down and an up event together make one full key press.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running the posts that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void popupListsCategoriesAndChannelsAndPlaysTheChosenOne() throws Exception {
        LivePlayerActivity player = playerWithPopup();
        ListView channels = popupList(R.id.chn_list);
        // Three categories, and the three channels of the first category, News.
        assertEquals("News Sports Kids", rows(popupList(R.id.categories_listView), R.id.tv_program_channel_name));
        assertEquals("World News 24 City Report Business Now", rows(channels, R.id.tv_program_channel_name));
        // each row shows the programme on air, from xmltv.php
        String onAir = "";
        for (String epg : Arrays.asList("worldnews.ex", "cityreport.ex", "businessnow.ex"))
            onAir += " " + AppModel.getEpgItemMap().get(epg).get(0).getTitle();
        assertEquals(onAir.trim(), rows(channels, R.id.row_epg_title_textView));
        // the feed's six programmes ahead on each channel, those without a description too
        for (java.util.List<EPGItem> programmes : AppModel.getEpgItemMap().values())
            assertEquals(6, programmes.size());

        ListView categories = popupList(R.id.categories_listView);
        // Picking category 1, Sports, refills the channel list; the idle lets that refill run.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sport One Football Live Motor Channel", rows(channels, R.id.tv_program_channel_name));
        // Row 1 is Football Live, channel 202, whose URL is built from the server, user, password
        // and stream id.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Football Live", next.getStringExtra("title"));
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/202.ts", next.getStringExtra("url"));
        // Both stored values are list positions, not ids: row 1 in category 1.
        assertEquals(1, player.getSharedPreferences("prefs", 0).getInt("saved_channel", -1));
        assertEquals(1, player.getSharedPreferences("prefs", 0).getInt("saved_category", -1));
        // The player closes once the launcher has been started.
        assertTrue(player.isFinishing());
    }

    @Test
    public void dpadUpAndDownWrapRoundTheCategory() throws Exception {
        Intent tile = liveTileIntent();
        LivePlayerActivity first = player(tile);
        press(first, KeyEvent.KEYCODE_DPAD_UP);
        Intent up = shadowOf(first).getNextStartedActivity();
        // Up from the first channel, 101, wraps to the last, 103.
        assertEquals(Integer.valueOf(103), channelOf(up));
        // the launcher opens the player on the last channel; down goes back to the first
        VideoPlayerLaunchingActivity launching = Robolectric.buildActivity(VideoPlayerLaunchingActivity.class, up).setup().get();
        // The launcher starts the player only after a delay; 300 ms of looper time lets that start
        // fire.
        idle(300);
        LivePlayerActivity last = player(shadowOf(launching).getNextStartedActivity());
        press(last, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from the last channel, 103, wraps to the first, 101.
        assertEquals(Integer.valueOf(101), nextChannel(last));
    }

    @Test
    public void typedDigitsPickAChannelByNumber() throws Exception {
        LivePlayerActivity player = player(liveTileIntent());
        // no channel 4 among the three, and "42" neither
        press(player, KeyEvent.KEYCODE_4);
        idle(2500);
        // The 2 comes 2.5 s after the 4, still within the three seconds, so the typed number is
        // 42.
        press(player, KeyEvent.KEYCODE_2);
        idle(3500);
        assertNull(nextChannel(player));
        // the number was dropped after three quiet seconds; 0 is no channel
        press(player, KeyEvent.KEYCODE_0);
        idle(3500);
        assertNull(nextChannel(player));
        // 3 plays the third channel two seconds later
        press(player, KeyEvent.KEYCODE_3);
        // 1.9 s after the 3 nothing has started; 0.2 s more passes the two-second mark and channel
        // 103 starts.
        idle(1900);
        assertNull(nextChannel(player));
        idle(200);
        assertEquals(Integer.valueOf(103), nextChannel(player));
    }

    @Test
    public void upAndDownWithNoChannelListToMoveInDoNothing() throws Exception {
        Intent tile = liveTileIntent();
        // as the live columns open a channel: with no panel category
        ChannelVo channel = (ChannelVo) tile.getSerializableExtra("stream_item");
        // Category 0 gives the player no channel list to move in.
        channel.setCategoryId(0);
        LivePlayerActivity player = player(new Intent(tile).putExtra("stream_item", channel));
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNull(nextChannel(player));
        // no live columns built
        AppModel.getInstance().getColumnMap().remove("live");
        player = player(tile);
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNull(nextChannel(player));
    }

    @Test
    public void aStoredCategoryPastTheListOpensTheFirst() throws Exception {
        // Position 3 is past the three categories, 0 to 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("saved_category", 3).commit();
        playerWithPopup();
        assertEquals("World News 24 City Report Business Now", rows(popupList(R.id.chn_list), R.id.tv_program_channel_name));
    }

    @Test
    public void playerWithoutAChannelClosesWithAnError() {
        Context app = RuntimeEnvironment.getApplication();
        // Starting the player with a null channel makes it finish at once with the generic error
        // toast.
        LivePlayerActivity.start(app, null, false);
        org.robolectric.android.controller.ActivityController<LivePlayerActivity> player = Robolectric.buildActivity(
                LivePlayerActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
        assertTrue(player.get().isFinishing());
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        player.destroy();
    }

    /**
     * Clicks a channel row in the popup, types the password into the dialog that asks for it,
     * confirms, and lets the outcome run.
     */
    private static AlertDialog enterPassword(int position, String password) {
        ListView channels = popupList(R.id.chn_list);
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
        // Blocking News, the first category, puts every channel in the popup behind the password.
        app.getSharedPreferences("block_live", Context.MODE_PRIVATE).edit().putBoolean("News", true).commit();
        LivePlayerActivity player = playerWithPopup();
        // 1234 is refused; 0000 is accepted while no password is stored.
        AlertDialog dialog = enterPassword(1, "1234");
        assertEquals("Confirm password to enter City Report", shadowOf(dialog).getTitle().toString());
        assertTrue(ShadowToast.showedToast("Password incorrect"));
        assertNull(nextChannel(player));
        enterPassword(1, "0000");
        assertEquals(Integer.valueOf(102), nextChannel(player));
        // The saved channel is the row position, 1, while the started channel is 102.
        assertEquals(1, app.getSharedPreferences("prefs", 0).getInt("saved_channel", -1));

        // a stored password replaces the default
        PreferenceConnector.writeString(app, "blocked_password", "4321");
        // Clearing the toasts makes the next showedToast check see only the next attempt.
        ShadowToast.reset();
        enterPassword(2, "0000");
        assertTrue(ShadowToast.showedToast("Password incorrect"));
        assertNull(nextChannel(player));
        enterPassword(2, "4321");
        assertEquals(Integer.valueOf(103), nextChannel(player));
    }

    /**
     * Times are whole hours from now, at 3600000 ms an hour.
     */
    private static EPGItem programme(String title, long startHours, long endHours, String channel) {
        long now = System.currentTimeMillis();
        return new EPGItem(title, "", now + startHours * 3600000, now + endHours * 3600000, channel);
    }

    @Test
    public void channelRowShowsTheProgrammeNotYetEnded() throws Exception {
        Map<String, java.util.List<EPGItem>> guide = new HashMap<>();
        // Ended ended an hour ago, On air spans now and Later starts in an hour, so the row shows
        // On air, the first programme not yet ended.
        guide.put("worldnews.ex", Arrays.asList(programme("Ended", -2, -1, "worldnews.ex"),
                programme("On air", -1, 1, "worldnews.ex"), programme("Later", 1, 2, "worldnews.ex")));
        guide.put("cityreport.ex", Arrays.asList(programme("Old", -3, -2, "cityreport.ex"), programme("Last", -2, -1, "cityreport.ex")));
        AppModel.setEPGItems(guide);
        playerWithPopup();
        // an all-ended list keeps its last programme; a channel missing from the guide has none
        assertEquals("On air Last No EPG", rows(popupList(R.id.chn_list), R.id.row_epg_title_textView));
    }

    @Test
    public void endedPlaybackReplaysTheStreamOnceItAnswers() throws Exception {
        Intent tile = liveTileIntent();
        // while recording, the player closes with its result as the player itself does
        LivePlayerActivity recording = player(tile);
        // With a recording running, exit(5) only finishes with result 5; even after 1.5 s no
        // replay is started.
        LiveRecordingService.isRecording = true;
        recording.exit(5);
        assertTrue(recording.isFinishing());
        assertEquals(5, shadowOf(recording).getResultCode());
        waitMillis(1500);
        assertNull(shadowOf(recording).getNextStartedActivity());
        LiveRecordingService.isRecording = false;

        // a stream that does not answer yet is checked each second until it does
        HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stream.createContext("/", exchange -> {
            // An empty 200 answer, with -1 meaning no body, is enough for the player to treat the
            // stream as answering.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ChannelVo channel = (ChannelVo) tile.getSerializableExtra("stream_item");
        channel.setLive("http://127.0.0.1:" + stream.getAddress().getPort() + "/live.ts");
        LivePlayerActivity player = player(tile.putExtra("stream_item", channel));
        player.exit(1);
        // After 2.5 s without an answer the player is still open and checking.
        waitMillis(2500);
        assertFalse(player.isFinishing());
        stream.start();
        try {
            waitFor(player::isFinishing);
        } finally {
            // Stopped in finally so the port is released even when the wait fails.
            stream.stop(0);
        }
        // Once the stream answers, the player closes and replays the same channel, 101.
        assertEquals(Integer.valueOf(101), nextChannel(player));
    }
}
