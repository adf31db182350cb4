/*
 * Runs the whole path from scheduling a recording in the live player's programme dialog to the
 * finished file. It signs in, loads the catalogue, opens the landing screen and starts the player
 * on the first live channel. The centre key opens the channel popup, the second channel is
 * long-pressed, and its download is confirmed. Then the test checks the stored programme and its
 * alarm, fires the alarm's pending intent, and runs the service it started. Last, it compares the
 * decrypted recording with the stream fetched directly.
 */
package com.jaltator.gui;

import static com.jaltator.RecordingTestSupport.*;
import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import com.jaltator.models.*;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Scheduling a programme's recording from the live player's EPG dialog, and the alarm starting it. */
@RunWith(RobolectricTestRunner.class)
public class EpgRecordingTest {

    @Test
    public void scheduledProgrammeIsRecordedFromItsChannel() throws Exception {
        File folder = signIn();
        assertTrue("films and channels fetched", com.jaltator.StandInServer.signInAndLoad(1, true));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Waits until the live column is built, since the first channel is read from it.
        waitFor("live columns built", () -> AppModel.getInstance().getColumnMap().get("live") != null);
        ChannelVo news = AppModel.getInstance().getColumnMap().get("live").get(0).getList().get(0);
        assertEquals("World News 24", news.getName());
        // start only records an intent on the landing screen; the player is built from that
        // intent.
        LivePlayerActivity.start(landing, news, false);
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        // The guide must be loaded before the long-press, so the dialog has programmes to list.
        waitFor("EPG loaded", () -> AppModel.getEpgItemMap() != null && !AppModel.getEpgItemMap().isEmpty());
        // The centre key opens the channel popup, and the list is then read from the latest popup
        // window.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ListView channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chn_list);
        // Drained so the list's rows exist before getChildAt(1).
        shadowOf(Looper.getMainLooper()).idle();
        // The second channel of the category, with no archive: its dialog lists only its schedule.
        ChannelVo sports = (ChannelVo) channels.getAdapter().getItem(1);
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog epgs = ShadowAlertDialog.getLatestAlertDialog();
        // No row is chosen first; the test then reads back whichever programme was stored.
        epgs.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences scheduled = player.getSharedPreferences("epg_items", Context.MODE_PRIVATE);
        assertEquals(1, scheduled.getAll().size());
        EPGItem programme = new com.google.gson.Gson().fromJson((String) scheduled.getAll().values().iterator().next(), EPGItem.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm fires at the programme's start, and its intent carries the title, the sports
        // channel's stream and the end time.
        assertEquals(programme.getStartTimeStamp(), alarm.triggerAtTime);
        Intent recording = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(programme.getTitle(), recording.getStringExtra(LiveRecordingService.NAME));
        assertEquals(sports.getLive(), recording.getStringExtra(LiveRecordingService.URL));
        assertEquals(programme.getEndTimeStamp(), recording.getLongExtra(LiveRecordingService.END_TIME, 0));

        // Sending the pending intent does what the alarm would, and runStartedService runs the
        // service it started.
        alarm.operation.send();
        runStartedService();
        waitFor("recording", () -> LiveRecordingService.isRecording);
        File file = onlyFile(folder);
        // The file name starts with the title, spaces turned into underscores, and then "_".
        assertTrue(file.getName(), file.getName().startsWith(programme.getTitle().replace(' ', '_') + "_"));
        waitForStop(file);
        // Once recording stops, the scheduled entry is removed.
        assertTrue(scheduled.getAll().isEmpty());
        assertArrayEquals(fetch(sports.getLive()), decrypt(file));
    }
}
