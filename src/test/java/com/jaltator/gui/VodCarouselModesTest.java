package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jaltator.Issue6Vod;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodCarouselModesTest {

    @Before
    public void setUp() throws Exception {
        Issue6Vod.signIn();
    }

    @After
    public void tearDown() {
        Issue6Vod.forget();
    }

    private static VodCarouselActivity open(String mode, int position) {
        Intent intent = new Intent(Issue6Vod.app(), VodCarouselActivity.class)
                .putExtra("mode", mode).putExtra("category_position", position);
        VodCarouselActivity activity = Robolectric.buildActivity(VodCarouselActivity.class, intent).setup().get();
        // a D-pad device is out of touch mode, where the carousel holds the focus it asked for
        activity.findViewById(R.id.vod_carousel_recyclerView).requestFocusFromTouch();
        return activity;
    }

    private static String title(VodCarouselActivity activity) {
        return ((TextView) activity.findViewById(R.id.vod_carousel_selected_title_textView)).getText().toString();
    }

    private static boolean shown(VodCarouselActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int cards(VodCarouselActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.vod_carousel_recyclerView)).getChildCount();
    }

    private static void key(VodCarouselActivity activity, int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Issue6Vod.waitFor(() -> true);
    }

    private static void search(VodCarouselActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.vod_carousel_searchView)).setQuery(query, !query.isEmpty());
    }

    /** Opens the Sort dialog and picks an option: 0 alphabetically, 1 by server order. */
    private static void sort(VodCarouselActivity activity, int which) {
        activity.findViewById(R.id.vod_carousel_sort_imageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        assertEquals("Alphabetically", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, which, which);
        assertFalse(dialog.isShowing());
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void filmCategoryShowsBadgesMovesSortsSearchesAndOpensTheFilm() throws Exception {
        Issue6Vod.loadCatalogue();
        Issue6Vod.loadRepository();
        Issue6Vod.pref("favorite", "1002");
        Issue6Vod.pref("watched_episodes", "1001");
        VodCarouselActivity activity = open("mode_film", 0);

        assertEquals(3, cards(activity));
        assertEquals("Harbour Run", title(activity));
        assertTrue(shown(activity, R.id.vod_carousel_watched_imageView));
        assertFalse(shown(activity, R.id.vod_carousel_favorite_imageView));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Iron Valley", title(activity));
        assertFalse(shown(activity, R.id.vod_carousel_watched_imageView));
        assertTrue(shown(activity, R.id.vod_carousel_favorite_imageView));
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Night Signal", title(activity));

        sort(activity, 1);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sort_alphabetically", true));
        assertEquals("Harbour Run", title(activity));

        search(activity, "night");
        assertEquals(1, cards(activity));
        assertEquals("Night Signal", title(activity));
        search(activity, "");
        assertEquals(3, cards(activity));
        assertEquals("Harbour Run", title(activity));

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("1001", film.getStringExtra("movie_id"));
        assertEquals("Harbour Run", film.getStringExtra("movie_title"));
        assertEquals("http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4", film.getStringExtra("movie_url"));
        assertEquals(14.4, film.getDoubleExtra("movie_rating", 0), 0.001);
    }

    @Test
    public void seriesSearchAlsoMatchesDirectorCastGenreAndDateAndOpensTheSeries() throws Exception {
        Issue6Vod.loadCatalogue();
        Issue6Vod.loadRepository();
        VodCarouselActivity activity = open("mode_series", 3);
        assertEquals(2, cards(activity));
        assertEquals("Harbour Lights", title(activity));

        String[][] searches = {{"anacosta", "Harbour Lights"}, {"carldorn", "North Line"}, {"drama", "Harbour Lights"},
                {"15-10-2021", "North Line"}, {"north", "North Line"}};
        for (String[] s : searches) {
            search(activity, s[0]);
            assertEquals(s[0], 1, cards(activity));
            assertEquals(s[0], s[1], title(activity));
        }
        search(activity, "leo");
        assertEquals(1, cards(activity));
        search(activity, "zzz");
        assertEquals(0, cards(activity));
        assertEquals("", title(activity));
        search(activity, "");
        assertEquals(2, cards(activity));

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesInfoActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(502, series.getIntExtra("series_id", 0));
    }

    @Test
    public void favouriteNewAndDownloadedModesListTheirItems() throws Exception {
        Issue6Vod.loadCatalogue();
        Issue6Vod.loadRepository();
        Issue6Vod.pref("favorite", "1101:1002");
        Issue6Vod.pref("category_favorite_video", "502");

        VodCarouselActivity favorites = open("mode_favorite_films", 0);
        assertEquals(2, cards(favorites));
        assertEquals("Iron Valley", title(favorites));
        assertTrue(shown(favorites, R.id.vod_carousel_favorite_imageView));
        VodCarouselActivity favoriteSeries = open("mode_favorite_series", 0);
        assertEquals(1, cards(favoriteSeries));
        assertEquals("North Line", title(favoriteSeries));
        assertTrue(shown(favoriteSeries, R.id.vod_carousel_favorite_imageView));
        VodCarouselActivity newFilms = open("mode_new_films", 0);
        assertEquals(7, cards(newFilms));
        assertEquals("Desert Patrol", title(newFilms));
        VodCarouselActivity newSeries = open("mode_new_series", 0);
        assertEquals(2, cards(newSeries));
        assertEquals("Harbour Lights", title(newSeries));

        ShadowToast.reset();
        VodCarouselActivity downloaded = open("mode_downloaded", 0);
        assertEquals("No items found", ShadowToast.getTextOfLatestToast());
        assertTrue(downloaded.isFinishing());
    }

    /** The sort rule: alphabetical by default, server order once chosen, remembered for the next carousel. */
    @Test
    public void sortFollowsTheRememberedChoiceAndSearchIgnoresSpacesAndDots() throws Exception {
        Issue6Vod.loadRepository(Issue6Vod.films(10, "Films", 1, "Zeta", 1, 2, "Dr. No", 2, 3, "Alpha", 3));
        VodCarouselActivity activity = open("mode_film", 0);
        assertEquals("Alpha", title(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Dr. No", title(activity));

        sort(activity, 1);
        assertEquals("Zeta", title(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Dr. No", title(activity));
        VodCarouselActivity again = open("mode_film", 0);
        assertEquals("Zeta", title(again));
        key(again, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Alpha", title(again));
        sort(again, 0);
        assertEquals("Alpha", title(again));

        search(again, "drno");
        assertEquals(1, cards(again));
        assertEquals("Dr. No", title(again));
        search(again, "");
        assertEquals(3, cards(again));
        assertEquals("Alpha", title(again));
    }
}
