/*
 * Browses films and series: the landing grid's tiles, the carousel in each mode, badges driven by
 * preferences, D-pad moves, search and the remembered sort. Landing tests click every tile through
 * tiles() and compare one string of label, mode and category position, or of label and toast where
 * nothing starts. Carousel tests build VodCarouselActivity through VodTestSupport.carousel and
 * read its header with shows() and search(); tearDown runs VodTestSupport.forget after each test.
 * Data comes either from StandInServer.signInAndLoad or from a repository filled directly with
 * VodTestSupport.films.
 */
package com.jaltator.gui;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static com.jaltator.VodTestSupport.carousel;
import static com.jaltator.VodTestSupport.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.jaltator.VodTestSupport;
import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VOD landing grid and the carousel in each mode, with its sort and search rules. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowsingTest {
    /** Clicks each tile: "label>mode@position", or "label>toast" where nothing starts. */
    private static String tiles(MoviesLandingActivity activity, int grid) {
        ViewGroup tiles = activity.findViewById(grid);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            out.append(((TextView) tiles.getChildAt(i).findViewById(R.id.row_movies_landing_textView)).getText()).append('>');
            // Each tile starts with no toast recorded, so a toast left by an earlier tile is not
            // taken for this one's.
            ShadowToast.reset();
            tiles.getChildAt(i).performClick();
            // Taking the intent also removes it, so the next tile's check starts with nothing
            // pending.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                out.append(ShadowToast.getTextOfLatestToast()).append(' ');
                continue;
            }
            assertEquals(VodCarouselActivity.class.getName(), intent.getComponent().getClassName());
            // -1 is what appears when the intent has no category_position, as with every tile of
            // the home row.
            out.append(intent.getStringExtra("mode")).append('@').append(intent.getIntExtra("category_position", -1)).append(' ');
        }
        // trim drops the space left after the last tile.
        return out.toString().trim();
    }

    @Test
    public void homeRowAndOneTilePerCategoryOpenTheCarousel() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, false));
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        // The series row fills once the categories have loaded, so the test polls for its first
        // child.
        StandInServer.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.movies_landing_series_recyclerView)).getChildCount() > 0);

        assertEquals("Favorites>mode_favorite_films@-1 Favorite Series>mode_favorite_series@-1 Downloads>mode_downloaded@-1 "
                + "New Films>mode_new_films@-1 New Series>mode_new_series@-1", tiles(activity, R.id.movies_landing_home_recyclerView));
        // Positions count across films and series together: the three film categories take 0 to 2,
        // so Drama Series is 3.
        assertEquals("Action>mode_film@0 Comedy>mode_film@1 Action Classics>mode_film@2",
                tiles(activity, R.id.movies_landing_films_recyclerView));
        assertEquals("Drama Series>mode_series@3", tiles(activity, R.id.movies_landing_series_recyclerView));
    }

    @Test
    public void withoutVodDataOnlyDownloadsOpens() throws Exception {
        // An empty video list works as offline mode: every tile except Downloads answers with a
        // toast.
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>());
        MoviesLandingActivity activity = Robolectric.buildActivity(MoviesLandingActivity.class).setup().get();
        String offline = "You can't enter in offline mode";
        assertEquals("Favorites>" + offline + " Favorite Series>" + offline + " Downloads>mode_downloaded@-1 New Films>"
                + offline + " New Series>" + offline, tiles(activity, R.id.movies_landing_home_recyclerView));
    }

    @After
    public void tearDown() {
        VodTestSupport.forget();
    }

    /** What the header shows: "cards:title", then "+watched" and "+favourite" for the badges shown. */
    private static String shows(VodCarouselActivity activity) {
        // The number of cards the recycler view holds, then the selected title and the badges that
        // are visible.
        return ((ViewGroup) activity.findViewById(R.id.vod_carousel_recyclerView)).getChildCount() + ":"
                + VodTestSupport.text(activity, R.id.vod_carousel_selected_title_textView)
                + (activity.findViewById(R.id.vod_carousel_watched_imageView).getVisibility() == View.VISIBLE ? "+watched" : "")
                + (activity.findViewById(R.id.vod_carousel_favorite_imageView).getVisibility() == View.VISIBLE ? "+favourite" : "");
    }

    private static String search(VodCarouselActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.vod_carousel_searchView)).setQuery(query, !query.isEmpty());
        return shows(activity);
    }

    /** Picks a Sort dialog option: 0 alphabetically, 1 by server order. */
    private static void sort(VodCarouselActivity activity, int which) {
        activity.findViewById(R.id.vod_carousel_sort_imageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).performItemClick(null, which, which);
        // Choosing an option closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filmCategoryShowsBadgesMovesSearchesAndOpensTheFilm() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, true));
        // The favorite preference marks film 1002 and watched_episodes marks film 1001.
        VodTestSupport.pref("favorite", "1002");
        VodTestSupport.pref("watched_episodes", "1001");
        VodCarouselActivity activity = carousel("mode_film", 0);
        // Three films, sorted alphabetically: Harbour Run, Iron Valley, Night Signal. The first is
        // selected and shows its watched badge.
        assertEquals("3:Harbour Run+watched", shows(activity));
        key(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("3:Iron Valley+favourite", shows(activity));
        // From Harbour Run, two lefts pass the start of the list and wrap round to the last film,
        // Night Signal.
        key(activity, KEYCODE_DPAD_LEFT);
        key(activity, KEYCODE_DPAD_LEFT);
        assertEquals("3:Night Signal", shows(activity));
        // The lower-case query still finds Night Signal, so matching ignores case.
        assertEquals("1:Night Signal", search(activity, "night"));
        // Clearing the search brings back all three films with the selection on the first.
        assertEquals("3:Harbour Run+watched", search(activity, ""));

        // Centre opens MovieInfoActivity with the selected film's id, title, stream URL and
        // rating.
        key(activity, KEYCODE_DPAD_CENTER);
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("1001|Harbour Run|http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4|7.2",
                film.getStringExtra("movie_id") + "|" + film.getStringExtra("movie_title") + "|"
                        + film.getStringExtra("movie_url") + "|" + film.getDoubleExtra("movie_rating", 0));
    }

    @Test
    public void seriesSearchAlsoMatchesDirectorCastGenreAndDateAndOpensTheSeries() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, true));
        VodCarouselActivity activity = carousel("mode_series", 3);
        // Two series in category 3, with Harbour Lights first.
        assertEquals("2:Harbour Lights", shows(activity));
        // Each query matches only one of the two series, and none of them is a title.
        assertEquals("1:Harbour Lights", search(activity, "Ana Costa"));
        assertEquals("1:North Line", search(activity, "carldorn"));
        assertEquals("1:Harbour Lights", search(activity, "drama"));
        assertEquals("1:North Line", search(activity, "15-10-2021"));
        // No match leaves no cards and an empty title.
        assertEquals("0:", search(activity, "zzz"));
        // A move on an empty list changes nothing and raises no error.
        key(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("0:", shows(activity));
        assertEquals("2:Harbour Lights", search(activity, ""));

        // Right from Harbour Lights selects North Line, whose series_id is 502.
        key(activity, KEYCODE_DPAD_RIGHT);
        key(activity, KEYCODE_DPAD_CENTER);
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesInfoActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(502, series.getIntExtra("series_id", 0));
        // North Line has no cover: its screen opens on the placeholder
        Robolectric.buildActivity(SeriesInfoActivity.class, series).setup();
    }

    @Test
    public void favouriteNewAndDownloadedModesListTheirItems() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, true));
        // Two favourite films joined by a colon, and series 502 marked as a favourite.
        VodTestSupport.pref("favorite", "1101:1002");
        VodTestSupport.pref("category_favorite_video", "502");
        assertEquals("2:Iron Valley+favourite", shows(carousel("mode_favorite_films", 0)));
        assertEquals("1:North Line+favourite", shows(carousel("mode_favorite_series", 0)));
        assertEquals("7:Desert Patrol", shows(carousel("mode_new_films", 0)));
        assertEquals("2:Harbour Lights", shows(carousel("mode_new_series", 0)));
        // With nothing downloaded, the carousel finishes at once and reports that no items were
        // found.
        assertTrue(carousel("mode_downloaded", 0).isFinishing());
        assertEquals("No items found", ShadowToast.getTextOfLatestToast());
    }

    /** Alphabetical by default, server order once chosen in the Sort dialog and remembered; search ignores spaces and dots. */
    @Test
    public void sortFollowsTheRememberedChoiceAndSearchIgnoresSpacesAndDots() throws Exception {
        // One category of three films whose server order is Zeta, Dr. No, Alpha.
        VodTestSupport.loadRepository(VodTestSupport.films(10, "Films", 1, "Zeta", 1, 2, "Dr. No", 2, 3, "Alpha", 3));
        VodCarouselActivity activity = carousel("mode_film", 0);
        // Default order is alphabetical, so Alpha comes first.
        assertEquals("3:Alpha", shows(activity));
        // Option 1 switches to server order, which puts Zeta first.
        sort(activity, 1);
        assertEquals("3:Zeta", shows(activity));
        key(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("3:Dr. No", shows(activity));

        // A new carousel opens in server order too, so the choice is remembered.
        VodCarouselActivity again = carousel("mode_film", 0);
        assertEquals("3:Zeta", shows(again));
        // Left from Zeta wraps to Alpha, the last film in server order.
        key(again, KEYCODE_DPAD_LEFT);
        assertEquals("3:Alpha", shows(again));
        sort(again, 0);
        assertEquals("3:Alpha", shows(again));
        // The query with its dot and space still finds exactly one film.
        assertEquals("1:Dr. No", search(again, "Dr. No"));
    }
}
