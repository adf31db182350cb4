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
import com.jaltator.gui.LivePlayerActivity;
import com.jaltator.gui.MainActivity;
import com.playerTVPRO.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveColumnFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void loaded() throws Exception {
        Issue5.signInAndLoad();
    }

    @Test
    public void extra() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("category_favorites_live", "2:0").putString("FAVORITE_LIVE", "999:202").commit();
        final MainActivity activity = Issue5.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView grid = Issue5.grid(activity);
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        for (String c : new String[] {"FAVORITE", "CATEGORY FAVOURITES", "RECENTLY ADDED", "IN PROGRESS"}) {
            try {
            Issue5.column(activity, c);
            System.out.println(c + ": " + Issue5.names(grid) + " empty=" + activity.findViewById(R.id.package_empty_tv).getVisibility());
            } catch (Throwable t) { t.printStackTrace(); }
        }
    }

    @Test
    public void browseCategoriesSearchAndPlayAChannel() throws Exception {
        final MainActivity activity = Issue5.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView grid = Issue5.grid(activity);
        System.out.println(Issue5.columns(activity));
        System.out.println(Issue5.names(grid));
        Issue5.click(grid, "News");
        System.out.println(Issue5.names(grid));
        Issue5.click(grid, Issue5.names(grid).get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(next + " " + next.getExtras());
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        Issue5.longPress(grid, "City Report");
        Issue5.longPress(grid, "World News 24");
        System.out.println(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        activity.onBackPressed();
        System.out.println(Issue5.names(grid));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("s P.O");
        System.out.println(Issue5.names(grid));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("");
        System.out.println(Issue5.names(grid));
        Issue5.column(activity, "FAVORITE");
        System.out.println(Issue5.names(grid));
        Issue5.column(activity, "OTHERS");
        System.out.println(Issue5.names(grid));
        Issue5.click(grid, "Favorites");
        System.out.println(Issue5.names(grid));
        activity.findViewById(R.id.refreshBtn).performClick();
        Issue5.waitFor("reload", () -> Issue5.columns(activity).size() > 0 && activity.findViewById(R.id.loading).getVisibility() != 0);
        System.out.println(Issue5.columns(activity) + " " + Issue5.names(grid));
    }
}
