package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltator.StandInServer;
import com.jaltator.models.EPGItem;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.util.NetworkUtil;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelEpgDialogTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void load() throws Exception {
        LiveTvIssue4.signInAndLoad();
    }

    /** Long-presses the channel at the position in the popup and returns its EPG dialog once it opens. */
    private static AlertDialog longPress(int position) throws Exception {
        ListView channels = LiveTvIssue4.popupList(R.id.chn_list);
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(position), position, position);
        LiveTvIssue4.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void archiveChannelListsArchiveThenScheduleAndWatchPlaysTheArchive() throws Exception {
        LivePlayerActivity player = LiveTvIssue4.playerWithPopup();
        AlertDialog dialog = longPress(0);
        assertEquals("World News 24", shadowOf(dialog).getTitle().toString());
        ListView epgs = dialog.findViewById(R.id.dialog_epgs_listView);
        // four finished programmes from the archive, then the current one and five to come
        assertEquals(10, epgs.getAdapter().getCount());
        assertEquals(4, epgs.getCheckedItemPosition());

        epgs.performItemClick(epgs.getChildAt(1), 1, 1);
        String title = text(dialog, R.id.dialog_epgs_title_textView);
        assertEquals(title + " on World News 24.", text(dialog, R.id.dialog_epgs_plot_textView));
        assertTrue(text(dialog, R.id.dialog_epgs_time_textView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00:00 - \\d\\d:00"));
        assertEquals(android.view.View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").contains("/streaming/timeshift.php?"));
        assertTrue(NetworkUtil.hasAccessToUrl(next.getStringExtra("url")));
        assertTrue(next.getStringExtra("baseUrl").endsWith("/live/demo_user/demo_pass/101.ts"));
        assertEquals("World News 24", next.getStringExtra("baseTitle"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadSchedulesTheRecordingAndDisableCancelsIt() throws Exception {
        LivePlayerActivity player = LiveTvIssue4.playerWithPopup();
        AlertDialog dialog = longPress(1);
        ListView epgs = dialog.findViewById(R.id.dialog_epgs_listView);
        assertEquals(6, epgs.getAdapter().getCount());
        epgs.performItemClick(epgs.getChildAt(2), 2, 2);
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        String title = text(dialog, R.id.dialog_epgs_title_textView);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        SharedPreferences stored = player.getSharedPreferences("epg_items", Context.MODE_PRIVATE);
        assertEquals(1, stored.getAll().size());
        String key = stored.getAll().keySet().iterator().next();
        assertTrue(key.startsWith(title));
        EPGItem item = new Gson().fromJson((String) stored.getAll().get(key), EPGItem.class);
        assertEquals(title, item.getTitle());
        assertEquals(title + item.getEndTimeStamp(), key);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(item.getStartTimeStamp(), alarm.triggerAtTime);
        assertTrue(item.getStartTimeStamp() > System.currentTimeMillis());
        Intent recording = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LiveRecordingService.class.getName(), recording.getComponent().getClassName());
        assertEquals(title, recording.getStringExtra(LiveRecordingService.NAME));
        // the long-pressed channel's stream, whichever programme of its list was chosen
        assertTrue(recording.getStringExtra(LiveRecordingService.URL).endsWith("/live/demo_user/demo_pass/102.ts"));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disable", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(stored.getAll().isEmpty());
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cancel", cancel.getAction());
        assertEquals(title, cancel.getStringExtra("cancel"));
    }
}
