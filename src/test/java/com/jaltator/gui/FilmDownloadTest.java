package com.jaltator.gui;

import static com.jaltator.RecordingTestSupport.*;
import static com.jaltator.StandInServer.waitFor;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.*;
import android.view.View;
import android.widget.TextView;
import com.jaltator.services.LiveRecordingService;
import com.playerTVPRO.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Downloading a film from its screen: progress, pause, resume by Range, and delete. */
@RunWith(RobolectricTestRunner.class)
public class FilmDownloadTest {

    private MovieInfoActivity activity;

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void filmDownloadsPausesResumesAndIsDeleted() throws Exception {
        File folder = signIn();
        // A title with "_" and "/": its details are kept as "Harbour Run Cut", its file as "Harbour_Run_Cut_...".
        Intent intent = filmIntent().putExtra("movie_title", "Harbour_Run/Cut");
        activity = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
        TextView plot = activity.findViewById(R.id.movie_info_plot_textView);
        // The buttons are checked only after the plot text arrives, because the screen's details
        // are filled in after it is built.
        waitFor("details loaded", () -> plot.getText().length() > 0);
        assertTrue(shown(R.id.movie_info_download_button));
        assertFalse(shown(R.id.movie_info_delete_button) || shown(R.id.movie_info_resume_download_button));

        activity.findViewById(R.id.movie_info_download_button).performClick();
        // The download click writes id, plot and URL into these details before the service has
        // run.
        SharedPreferences details = activity.getSharedPreferences("Harbour Run Cut", Context.MODE_PRIVATE);
        assertEquals("1001", details.getString("id", null));
        assertEquals(plot.getText().toString(), details.getString("plot", null));
        assertEquals(FILM_URL, details.getString("downloadUrl", null));
        // The service the click started is run here, so the progress view is awaited only after
        // this.
        runStartedService();
        // The container of the progress bar is the view whose isShown is checked, not the bar
        // itself.
        View progress = (View) activity.findViewById(R.id.movie_info_download_progressBar).getParent();
        waitFor("progress shown while running", () -> LiveRecordingService.isRecording && progress.isShown());
        assertTrue(shown(R.id.movie_info_pause_download_button));
        assertFalse(shown(R.id.movie_info_download_button) || shown(R.id.movie_info_delete_button) || shown(R.id.movie_info_resume_download_button));
        assertTrue(((TextView) activity.findViewById(R.id.movie_info_download_textView)).getText().toString().endsWith("%"));
        File file = onlyFile(folder);
        // The title's underscores stay in the file name, followed by thirteen digits and
        // "-encrypted.mp4".
        assertTrue(file.getName(), file.getName().matches("Harbour_Run_Cut_\\d{13}-encrypted\\.mp4"));

        // Only one recording at a time.
        activity.findViewById(R.id.movie_info_download_button).performClick();
        assertEquals("You need to cancel the current recording in order download this video.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.movie_info_pause_download_button).performClick();
        waitForStop(file);
        long paused = file.length();
        // The pause must leave a partial file on a 16-byte boundary: 4096 bytes passes, 4100
        // fails, and so do 0 and 262144.
        assertTrue("paused at " + paused, paused > 0 && paused < 262144 && paused % 16 == 0);
        // The stored path is what lets the rebuilt screen offer resume and delete.
        assertEquals(file.getPath(), details.getString("downloadPath", null));
        activity = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
        assertTrue(shown(R.id.movie_info_resume_download_button) && shown(R.id.movie_info_delete_button));
        assertFalse(shown(R.id.movie_info_download_button) || shown(R.id.movie_info_pause_download_button));

        // The resume appends to the same file: it is still the only file afterwards.
        activity.findViewById(R.id.movie_info_resume_download_button).performClick();
        runStartedService();
        waitFor("finished", () -> details.getBoolean("finished", false));
        waitForStop(file);
        assertEquals(file, onlyFile(folder));
        // The whole file decrypts to exactly the fetched film, so the paused part and the resumed
        // part join with no gap or overlap.
        assertArrayEquals(fetch(FILM_URL), decrypt(file));

        activity = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
        assertTrue(shown(R.id.movie_info_delete_button));
        assertFalse(shown(R.id.movie_info_resume_download_button) || shown(R.id.movie_info_download_button));
        activity.findViewById(R.id.movie_info_delete_button).performClick();
        // Delete asks for confirmation; only the positive button removes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !file.exists());
        // Delete clears every stored detail, not just the path.
        assertTrue(details.getAll().isEmpty());
        assertTrue(shown(R.id.movie_info_download_button) && !shown(R.id.movie_info_delete_button));
    }
}
