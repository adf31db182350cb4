/*
 * Drives LiveRecordingService through Robolectric with start intents carrying a title, a stream
 * URL and an end time, then reads the results from outside. It checks the files in the folder
 * signIn returns and their decrypted bytes against the fetched stream. It also checks the
 * "epg_items" preferences keyed by title plus end time, the static isRecording flag,
 * notifications, the "download_percentage_changed" broadcasts, and the buttons of a
 * MovieInfoActivity opened meanwhile. Each wait polls through StandInServer.waitFor, since
 * recording state changes after startCommand has returned.
 */
package com.jaltator.services;

import static com.jaltator.RecordingTestSupport.*;
import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.*;
import android.view.View;
import com.jaltator.gui.*;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The recording service's rules: the end time, the schedule it leaves, cancelling by title, and a running recording's effects. */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordingServiceTest {

    private static final String LIVE_URL = "http://iptv-server.example:8000/live/demo_user/demo_pass/101.ts";

    /**
     * END_TIME is compared as epoch milliseconds with System.currentTimeMillis here.
     * Long.MAX_VALUE sets no end the test can reach.
     */
    private Intent recording(String title, String url, long endTime) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveRecordingService.class)
                .putExtra(LiveRecordingService.NAME, title).putExtra(LiveRecordingService.URL, url)
                .putExtra(LiveRecordingService.END_TIME, endTime);
    }

    @Test
    public void recordingStopsAtItsEndTimeAndLeavesTheSchedule() throws Exception {
        File folder = signIn();
        // 600 ms is short enough that the end time, not the stream's end, stops the recording. The
        // length check below relies on that.
        long endTime = System.currentTimeMillis() + 600;
        SharedPreferences schedule = RuntimeEnvironment.getApplication().getSharedPreferences("epg_items", Context.MODE_PRIVATE);
        // Keys are the title followed by the digits of the end time. The Late Show entry shares
        // the end time, so its survival shows that only the finished recording's own key is
        // removed.
        schedule.edit().putString("Morning Brief" + endTime, "{}").putString("Late Show" + endTime, "{}").commit();

        Robolectric.buildService(LiveRecordingService.class, recording("Morning Brief", LIVE_URL, endTime)).create().startCommand(0, 1);
        waitFor("recording", () -> LiveRecordingService.isRecording);
        File file = onlyFile(folder);
        // Spaces become underscores, and a 13-digit number, the width of a current millisecond
        // timestamp, precedes "-encrypted.ts".
        assertTrue(file.getName(), file.getName().matches("Morning_Brief_\\d{13}-encrypted\\.ts"));
        waitForStop(file);

        byte[] stream = fetch(LIVE_URL), recorded = decrypt(file);
        assertTrue("stopped before the stream's end: " + recorded.length, recorded.length > 0 && recorded.length < stream.length);
        // The decrypted file must equal the stream's prefix of the same length, byte for byte.
        assertArrayEquals(Arrays.copyOf(stream, recorded.length), recorded);
        assertFalse(schedule.contains("Morning Brief" + endTime));
        assertTrue(schedule.contains("Late Show" + endTime));

        // Its schedule starts it again while a film downloads: a new file from the stream's start, and the film's ended writer stops nothing.
        ServiceController<LiveRecordingService> service = Robolectric.buildService(LiveRecordingService.class,
                recording("Harbour Run", FILM_URL, Long.MAX_VALUE)).create().startCommand(0, 1);
        // Two files means the first recording's file plus the film now being written.
        waitFor("downloading", () -> LiveRecordingService.isRecording && folder.list().length == 2);
        long again = System.currentTimeMillis() + 3000;
        schedule.edit().putString("Morning Brief" + again, "{}").commit();
        // This is sent to the same running service as start id 2, so the new recording starts
        // while the film is still being written.
        service.withIntent(recording("Morning Brief", LIVE_URL, again)).startCommand(0, 2);
        waitFor("recording again", () -> folder.list().length == 3);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(schedule.contains("Morning Brief" + again));
        File[] files = folder.listFiles();
        // File sorts by path, and the two Morning_Brief names differ only in equal-width
        // timestamps, so the newer one sorts after the older. files[2] is taken as that newer
        // recording.
        Arrays.sort(files);
        waitForStop(files[2]);
        recorded = decrypt(files[2]);
        assertTrue(recorded.length > 0);
        assertArrayEquals(Arrays.copyOf(stream, recorded.length), recorded);
    }

    @Test
    public void runningRecordingRules() throws Exception {
        File folder = signIn();
        Intent otherFilm = new Intent().putExtra("movie_id", "1002").putExtra("movie_title", "Iron Valley")
                .putExtra("movie_url", "http://iptv-server.example:8000/movie/demo_user/demo_pass/1002.mkv");
        MovieInfoActivity other = Robolectric.buildActivity(MovieInfoActivity.class, otherFilm).setup().get();
        // Before any recording, the other film still offers its download.
        assertEquals(View.VISIBLE, other.findViewById(R.id.movie_info_download_button).getVisibility());
        List<Intent> updates = new ArrayList<>();
        // Collects every progress broadcast, so the title, id and last percentage can be checked
        // once recording stops.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("download_percentage_changed"));
        // ID 1001 is expected back in the progress broadcasts, not the 1002 of the screen opened
        // earlier.
        ServiceController<LiveRecordingService> service = Robolectric.buildService(LiveRecordingService.class,
                recording("Harbour Run", FILM_URL, Long.MAX_VALUE).putExtra(LiveRecordingService.ID, 1001)).create().startCommand(0, 1);
        waitFor("recording", () -> LiveRecordingService.isRecording);
        File file = onlyFile(folder);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The first notification says "Recording <title>" as its text, the progress ones as their title.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + shown.extras.getCharSequence(Notification.EXTRA_TEXT),
                (shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + shown.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Recording Harbour Run"));

        // Opened again while recording, another film's screen offers neither download, delete, resume nor progress, and plays nothing remote.
        other = Robolectric.buildActivity(MovieInfoActivity.class, otherFilm).setup().get();
        for (int id : new int[]{R.id.movie_info_download_button, R.id.movie_info_delete_button,
                R.id.movie_info_resume_download_button, R.id.movie_info_pause_download_button}) {
            // assertNotEquals accepts both INVISIBLE and GONE.
            assertNotEquals(View.VISIBLE, other.findViewById(id).getVisibility());
        }
        assertFalse(((View) other.findViewById(R.id.movie_info_download_progressBar).getParent()).isShown());
        other.findViewById(R.id.movie_info_play_button).performClick();
        assertEquals("You can only play local files while a stream is being recorded", ShadowToast.getTextOfLatestToast());

        // "play_recording" opens the file being written in the live player.
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), LiveRecordingService.class)
                .putExtra("play_recording", true)).startCommand(0, 2);
        // The start sent just before has no title, URL or end time. Its extra alone made the
        // running service open its file, seen here as the next started activity.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());
        ChannelVo channel = (ChannelVo) play.getSerializableExtra("stream_item");
        assertEquals("Harbour Run", channel.getName());
        assertEquals("file://" + file.getAbsolutePath(), channel.getLive());

        // A cancel for another title leaves it running; one for its title stops it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cancel").putExtra(LiveRecordingService.NAME, "Iron Valley"));
        waitFor("still recording", () -> LiveRecordingService.isRecording);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cancel").putExtra(LiveRecordingService.NAME, "Harbour Run"));
        waitForStop(file);
        // 262144 is 256 × 1024 bytes, so the cancel ended the file before it reached that size.
        assertTrue(file.length() < 262144);
        service.destroy();
        // Idling delivers the broadcasts still queued for the receiver registered above.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent progress = updates.stream().filter(i -> i.getIntExtra("percentage", 0) > 0).findFirst().get();
        assertEquals("Harbour Run", progress.getStringExtra("title"));
        assertEquals(1001, progress.getIntExtra("id", 0));
        // The last update reads 100 even though the recording was cancelled.
        assertEquals(100, updates.get(updates.size() - 1).getIntExtra("percentage", 0));

        // The other film's screen, open through those updates, downloads under its own id.
        other.findViewById(R.id.movie_info_download_button).performClick();
        // 1002 comes from otherFilm's movie_id, not from the recording's 1001.
        assertEquals(1002, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra(LiveRecordingService.ID, 0));
    }
}
