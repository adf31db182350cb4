/*
 * Checks downloading an episode from the series screen opened with series id 501. Download stores
 * the episode's details in preferences named after it and starts the recording service. While the
 * service runs, a progress panel takes the place of the download button. Pause keeps the partial
 * file, a new download continues into the same file, and stop deletes the file and clears the
 * details.
 */
package com.jaltator.gui;

import static com.jaltator.RecordingTestSupport.*;
import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.*;

import android.content.*;
import android.view.View;
import android.widget.*;
import com.jaltator.services.LiveRecordingService;
import com.playerTVPRO.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

/** Downloading a series episode: its progress panel, pause, and stop. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {

    @Test
    public void episodeDownloadShowsPanelPausesAndStops() throws Exception {
        File folder = signIn();
        assertTrue("films and channels fetched", com.jaltator.StandInServer.signInAndLoad(1, true));
        SeriesInfoActivity activity = Robolectric.buildActivity(SeriesInfoActivity.class,
                new Intent().putExtra("series_id", 501)).setup().get();
        ListView episodes = activity.findViewById(R.id.series_info_episodes_listView);
        // The series has three episodes; download acts on Harbour Lights S01E01.
        waitFor("episodes shown", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3);
        View download = activity.findViewById(R.id.series_info_download_button);
        TextView title = activity.findViewById(R.id.series_info_download_title_textView);
        // The panel is the parent of the download title view.
        View panel = (View) title.getParent();
        assertFalse(panel.isShown());

        download.performClick();
        // The preferences file named after the episode holds the series id as the string "501".
        SharedPreferences details = activity.getSharedPreferences("Harbour Lights S01E01", Context.MODE_PRIVATE);
        assertEquals("501", details.getString("id", null));
        // The controller is kept so the paused service can be destroyed later.
        ServiceController<LiveRecordingService> service = runStartedService();
        waitFor("panel shown while running", () -> LiveRecordingService.isRecording && panel.isShown());
        assertEquals("Harbour Lights S01E01", title.getText().toString());
        // The progress text ends in a percent sign.
        assertTrue(((TextView) activity.findViewById(R.id.series_info_download_textView)).getText().toString().endsWith("%"));
        assertFalse(download.isShown());
        File file = onlyFile(folder);
        // The name is the episode title with underscores, then 13 digits, then "-encrypted.mp4".
        assertTrue(file.getName(), file.getName().matches("Harbour_Lights_S01E01_\\d{13}-encrypted\\.mp4"));

        activity.findViewById(R.id.series_info_pause_button).performClick();
        waitForStop(file);
        // Destroying the paused service lets the screen offer download again and hide the panel.
        service.destroy();
        waitFor("download offered again", () -> download.isShown() && !panel.isShown());
        long paused = file.length();
        // Paused after some bytes were written and before 262144 bytes.
        assertTrue("paused at " + paused, paused > 0 && paused < 262144);

        // Downloading it again goes on from where the file ends; stop then throws the episode away.
        download.performClick();
        runStartedService();
        waitFor("panel shown again", () -> LiveRecordingService.isRecording && panel.isShown());
        // Still one file in the folder, the same one, so the download continued it instead of
        // starting a new file.
        assertEquals(file, onlyFile(folder));
        activity.findViewById(R.id.series_info_stop_button).performClick();
        waitForStop(file);
        // Stop deletes the file and clears the episode's stored details.
        assertFalse(file.exists());
        assertTrue(details.getAll().isEmpty());
    }
}
