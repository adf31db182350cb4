package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltator.Issue6Vod;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoviesLandingTilesTest {

    @Before
    public void setUp() throws Exception {
        Issue6Vod.signIn();
    }

    private static String label(ViewGroup grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.row_movies_landing_textView)).getText().toString();
    }

    private static Intent click(MoviesLandingActivity activity, ViewGroup grid, int i) {
        grid.getChildAt(i).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeRowAndOneTilePerCategoryOpenTheCarousel() throws Exception {
        Issue6Vod.loadCatalogue();
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        ViewGroup home = activity.findViewById(R.id.movies_landing_home_recyclerView);
        ViewGroup films = activity.findViewById(R.id.movies_landing_films_recyclerView);
        ViewGroup series = activity.findViewById(R.id.movies_landing_series_recyclerView);
        Issue6Vod.waitFor(() -> films.getChildCount() > 0);

        String[] homeLabels = {"Favorites", "Favorite Series", "Downloads", "New Films", "New Series"};
        String[] homeModes = {"mode_favorite_films", "mode_favorite_series", "mode_downloaded", "mode_new_films", "mode_new_series"};
        assertEquals(5, home.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(homeLabels[i], label(home, i));
            Intent intent = click(activity, home, i);
            assertEquals(VodCarouselActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(homeModes[i], intent.getStringExtra("mode"));
        }

        assertEquals(3, films.getChildCount());
        assertEquals(1, series.getChildCount());
        assertEquals("Action", label(films, 0));
        assertEquals("Comedy", label(films, 1));
        assertEquals("Action Classics", label(films, 2));
        assertEquals("Drama Series", label(series, 0));

        Intent comedy = click(activity, films, 1);
        assertEquals("mode_film", comedy.getStringExtra("mode"));
        assertEquals(1, comedy.getIntExtra("category_position", -1));
        Intent drama = click(activity, series, 0);
        assertEquals("mode_series", drama.getStringExtra("mode"));
        assertEquals(3, drama.getIntExtra("category_position", -1));
    }

    @Test
    public void withoutVodDataOnlyDownloadsOpens() throws Exception {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>());
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        ViewGroup home = activity.findViewById(R.id.movies_landing_home_recyclerView);
        for (int i : new int[]{0, 1, 3, 4}) {
            ShadowToast.reset();
            assertNull(click(activity, home, i));
            assertEquals("You can't enter in offline mode", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("mode_downloaded", click(activity, home, 2).getStringExtra("mode"));
    }
}
