package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltator.Issue6Vod;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoviesLandingTilesTest {

    /** Clicks each tile of a grid, giving "label>mode@position" for each, or "label>toast" where nothing starts. */
    private static String tiles(MoviesLandingActivity activity, int grid) {
        ViewGroup tiles = activity.findViewById(grid);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            out.append(((TextView) tiles.getChildAt(i).findViewById(R.id.row_movies_landing_textView)).getText()).append('>');
            ShadowToast.reset();
            tiles.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                out.append(ShadowToast.getTextOfLatestToast()).append(' ');
                continue;
            }
            assertEquals(VodCarouselActivity.class.getName(), intent.getComponent().getClassName());
            out.append(intent.getStringExtra("mode")).append('@').append(intent.getIntExtra("category_position", -1)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void homeRowAndOneTilePerCategoryOpenTheCarousel() throws Exception {
        Issue6Vod.signIn();
        Issue6Vod.loadCatalogue();
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        Issue6Vod.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.movies_landing_series_recyclerView)).getChildCount() > 0);

        assertEquals("Favorites>mode_favorite_films@-1 Favorite Series>mode_favorite_series@-1 Downloads>mode_downloaded@-1 "
                + "New Films>mode_new_films@-1 New Series>mode_new_series@-1", tiles(activity, R.id.movies_landing_home_recyclerView));
        assertEquals("Action>mode_film@0 Comedy>mode_film@1 Action Classics>mode_film@2",
                tiles(activity, R.id.movies_landing_films_recyclerView));
        assertEquals("Drama Series>mode_series@3", tiles(activity, R.id.movies_landing_series_recyclerView));
    }

    @Test
    public void withoutVodDataOnlyDownloadsOpens() throws Exception {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>());
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        String offline = "You can't enter in offline mode";
        assertEquals("Favorites>" + offline + " Favorite Series>" + offline + " Downloads>mode_downloaded@-1 New Films>"
                + offline + " New Series>" + offline, tiles(activity, R.id.movies_landing_home_recyclerView));
    }
}
