package com.jaltator.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;

import com.jaltator.StandInServer;
import com.jaltator.gui.Issue5;
import com.jaltator.gui.MainActivity;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VodColumnFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void loaded() throws Exception {
        Issue5.signInAndLoad();
    }

    @Test
    public void filters() throws Exception {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("favorite", "1202:1001").putString("category_favorite_video", "502").commit();
        for (String f : new String[] {"favorites", "favorite_subCategories", "last_films", "last_series", "subcategory", "tv_archive"}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mode", "vod").putExtra("filter_videos", f).putExtra("subcategory", "=Heist");
            final MainActivity activity = Issue5.start(i);
            Thread.sleep(3000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println(f + ": " + Issue5.columns(activity) + " " + Issue5.names(Issue5.grid(activity)) + " finishing=" + activity.isFinishing() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void archive() throws Exception {
        Issue5.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mode", "vod").putExtra("filter_videos", "tv_archive");
        final MainActivity activity = Issue5.start(i);
        Issue5.waitFor("archive", () -> activity.findViewById(R.id.loading).getVisibility() != 0);
        GridView grid = Issue5.grid(activity);
        System.out.println(Issue5.names(grid) + " finishing=" + activity.isFinishing());
        Issue5.click(grid, "World News 24");
        System.out.println(Issue5.names(grid));
        Issue5.click(grid, Issue5.names(grid).get(0));
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println(next + " " + next.getExtras());
        activity.onBackPressed();
        System.out.println(Issue5.names(grid) + " finishing=" + activity.isFinishing());
        activity.onBackPressed();
        System.out.println(Issue5.names(grid) + " finishing=" + activity.isFinishing());
    }

    @Test
    public void explore() throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "RecordedVideos");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "Night_Signal_1734450000123-encrypted.ts").toPath(), new byte[32]);
        final MainActivity activity = Issue5.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mode", "vod"));
        final GridView grid = Issue5.grid(activity);
        System.out.println(Issue5.columns(activity));
        System.out.println(Issue5.names(grid));
        for (String c : Issue5.columns(activity)) {
            Issue5.column(activity, c);
            System.out.println(c + ": " + Issue5.names(grid));
        }
        Issue5.column(activity, "DRAMA SERIES");
        Issue5.click(grid, "Harbour Lights");
        Issue5.waitFor("episodes", () -> !Issue5.names(grid).contains("North Line"));
        System.out.println(Issue5.names(grid));
        activity.onBackPressed();
        System.out.println(Issue5.names(grid));
        Issue5.longPress(grid, "North Line");
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        Issue5.column(activity, "COMEDY");
        Issue5.click(grid, "The Wrong Wedding");
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println(next + " " + next.getExtras());
        shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, null);
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        Issue5.longPress(grid, "Uncle on Holiday");
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        Issue5.column(activity, "ALL");
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("de s");
        System.out.println(Issue5.names(grid));
        Issue5.column(activity, "ACTION");
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("CLASS");
        System.out.println(Issue5.names(grid));
    }
}
