/*
 * Checks the programme dialog that opens when a channel in the live player's popup list is
 * long-pressed. The tests cover what the dialog lists, playing an archived programme, and
 * scheduling or cancelling a recording through the alarm manager and the "epg_items" preferences.
 * longPress calls the list's long-click listener directly and waits until a new dialog becomes the
 * latest, since the dialog does not appear at once. press clicks a button and idles the main
 * looper, so any dialog it opens is the latest one. A stored recording's key is its title followed
 * by its end timestamp, which is why two programmes with one title keep separate alarms.
 */
package com.jaltator.gui;

import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.google.gson.Gson;
import com.jaltator.models.AppModel;
import com.jaltator.models.EPGItem;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.util.NetworkUtil;
import com.playerTVPRO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelEpgDialogTest extends LiveTvTestBase {

    /** Long-presses the channel at the position in the popup and returns its EPG dialog once it opens. */
    private static AlertDialog longPress(int position) throws Exception {
        ListView channels = popupList(R.id.chn_list);
        // Kept so the wait below can tell a newly opened dialog from whichever one was latest
        // before.
        Dialog before = ShadowDialog.getLatestDialog();
        // The position is passed as both position and id.
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(position), position, position);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog and returns the dialog it opens. */
    private static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void archiveChannelListsArchiveThenScheduleAndWatchPlaysTheArchive() throws Exception {
        LivePlayerActivity player = playerWithPopup();
        AlertDialog dialog = longPress(0);
        // The dialog is titled with the channel's name.
        assertEquals("World News 24", shadowOf(dialog).getTitle().toString());
        ListView epgs = dialog.findViewById(R.id.dialog_epgs_listView);
        // four finished programmes from the archive, then the one on air, checked, and five to come
        assertEquals(10, epgs.getAdapter().getCount());
        assertEquals(4, epgs.getCheckedItemPosition());

        // Row 1 is a finished programme from the archive.
        epgs.performItemClick(epgs.getChildAt(1), 1, 1);
        String title = text(dialog, R.id.dialog_epgs_title_textView);
        // The plot text is the programme title followed by " on World News 24."
        assertEquals(title + " on World News 24.", text(dialog, R.id.dialog_epgs_plot_textView));
        // The start shows a full date and a time on the hour, and the end shows hours and minutes
        // only.
        assertTrue(text(dialog, R.id.dialog_epgs_time_textView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00:00 - \\d\\d:00"));
        // The positive (watch) button is shown for an archived programme.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        // An archived programme plays from a timeshift URL, and the server has to answer it.
        assertTrue(next.getStringExtra("url").contains("/streaming/timeshift.php?"));
        assertTrue(NetworkUtil.hasAccessToUrl(next.getStringExtra("url")));
        // The channel's own live stream and name go along with it as baseUrl and baseTitle.
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/101.ts", next.getStringExtra("baseUrl"));
        assertEquals("World News 24", next.getStringExtra("baseTitle"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadSchedulesTheRecordingAndDisableCancelsIt() throws Exception {
        LivePlayerActivity player = playerWithPopup();
        AlertDialog dialog = longPress(1);
        ListView epgs = dialog.findViewById(R.id.dialog_epgs_listView);
        // The second channel lists six rows; row 2 is a programme that has not started yet.
        assertEquals(6, epgs.getAdapter().getCount());
        epgs.performItemClick(epgs.getChildAt(2), 2, 2);
        // The watch button is hidden for a programme outside the archive.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        String title = text(dialog, R.id.dialog_epgs_title_textView);

        // When nothing is stored for the programme, the neutral button opens a confirmation whose
        // positive button reads Download.
        AlertDialog confirm = press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Download", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        SharedPreferences stored = player.getSharedPreferences("epg_items", Context.MODE_PRIVATE);
        // Exactly one entry is stored, keyed by the title followed by the end timestamp in
        // milliseconds.
        assertEquals(1, stored.getAll().size());
        String key = stored.getAll().keySet().iterator().next();
        EPGItem item = new Gson().fromJson((String) stored.getAll().get(key), EPGItem.class);
        assertEquals(title + item.getEndTimeStamp(), key);
        // An RTC alarm set at the programme's start, which is in the future, starts the recording
        // service with the title and the stream.
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(item.getStartTimeStamp(), alarm.triggerAtTime);
        assertTrue(item.getStartTimeStamp() > System.currentTimeMillis());
        Intent recording = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LiveRecordingService.class.getName(), recording.getComponent().getClassName());
        assertEquals(title, recording.getStringExtra(LiveRecordingService.NAME));
        // the long-pressed channel's stream, whichever programme of its list was chosen
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/102.ts", recording.getStringExtra(LiveRecordingService.URL));

        // The same button on the same dialog now offers Disable, because the programme is stored.
        confirm = press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Disable", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Disabling clears the alarm and the stored entry, and sends a "cancel" broadcast naming
        // the programme.
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(stored.getAll().isEmpty());
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cancel", cancel.getAction());
        assertEquals(title, cancel.getStringExtra(LiveRecordingService.NAME));
    }

    @Test
    public void archiveChannelWithNothingToListOpensNoDialog() throws Exception {
        // City Report with an archive that holds nothing yet, and missing from the guide
        for (CategoryItem category : AppModel.getInstance().getM3UChannelsItems())
            for (M3UItem channel : category.getEpisodes())
                channel.setHasArchive(channel.getId() == 102);
        // The guide holds a single on-air programme, for World News 24 only, so City Report has no
        // guide entries.
        long now = System.currentTimeMillis();
        Map<String, List<EPGItem>> guide = new HashMap<>();
        guide.put("worldnews.ex", Arrays.asList(new EPGItem("On air", "", now - 60000, now + 60000, "worldnews.ex")));
        AppModel.setEPGItems(guide);
        playerWithPopup();
        Dialog before = ShadowDialog.getLatestDialog();
        ListView channels = popupList(R.id.chn_list);
        // Row 1 is City Report: it has no guide entries and an empty archive, so a toast is
        // expected instead of a dialog.
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(1), 1, 1);
        waitFor(() -> ShadowToast.showedToast("No EPGs available"));
        // The looper is drained so a dialog opened late would still show up in the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Schedules the programme at the row of the channel's dialog, or disables it, and returns its title. */
    private static String schedule(int channel, int row) throws Exception {
        AlertDialog dialog = longPress(channel);
        ListView epgs = dialog.findViewById(R.id.dialog_epgs_listView);
        epgs.performItemClick(epgs.getChildAt(row), row, row);
        // Neutral, then positive on the confirmation: this schedules the programme if it is not
        // stored and disables it if it is.
        press(press(dialog, DialogInterface.BUTTON_NEUTRAL), DialogInterface.BUTTON_POSITIVE);
        // Reads the title from the channel's dialog, which still shows the row that was chosen.
        return text(dialog, R.id.dialog_epgs_title_textView);
    }

    @Test
    public void programmesOfOneTitleKeepTheirOwnRecordings() throws Exception {
        LivePlayerActivity player = playerWithPopup();
        // Business Now shows each hour what City Report showed the hour before
        String title = schedule(1, 2);
        // Row 1 of channel 2 has the same title as row 2 of channel 1.
        assertEquals(title, schedule(2, 1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        // The two keys differ in their end timestamps, so both alarms are kept.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Running the same step again on channel 1's programme disables it.
        schedule(1, 2);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm that remains records the third channel's stream.
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/103.ts",
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra(LiveRecordingService.URL));
    }
}
