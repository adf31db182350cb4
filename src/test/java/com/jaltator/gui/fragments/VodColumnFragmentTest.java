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
