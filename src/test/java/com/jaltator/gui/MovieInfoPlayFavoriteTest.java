package com.jaltator.gui;

import static com.jaltator.Issue6Vod.carousel;
import static com.jaltator.Issue6Vod.text;
import static com.jaltator.gui.SeriesInfoSeasonsTest.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.jaltator.Issue6Vod;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoPlayFavoriteTest {

    @After
    public void tearDown() {
        Issue6Vod.forget();
    }

    @Test
    public void filmFromThePanelShowsItsDetailsPlaysAndTogglesFavourite() throws Exception {
        Issue6Vod.online();
        VodCarouselActivity films = carousel("mode_film", 0);
        Issue6Vod.key(films, KeyEvent.KEYCODE_DPAD_CENTER);
        MovieInfoActivity activity = Robolectric.buildActivity(MovieInfoActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
        Issue6Vod.waitFor(() -> text(activity, R.id.movie_info_plot_textView).length() > 0);
        assertEquals("Harbour Run|14.4|A courier races across a port city before dawn.|Ana Costa|Leo Marin, Ida Berg|Action|2021|01:44",
                text(activity, R.id.movie_info_title_textView, R.id.movie_info_rating_textView, R.id.movie_info_plot_textView,
                        R.id.movie_info_director_textView, R.id.movie_info_cast_textView, R.id.movie_info_genre_textView,
                        R.id.movie_info_release_textView, R.id.movie_info_duration_textView));

        activity.findViewById(R.id.movie_info_play_button).performClick();
        Issue6Vod.waitFor(() -> true);
        assertEquals("Ad Failed to load 3", ShadowToast.getTextOfLatestToast());
        assertEquals("Harbour Run @ http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4",
                played(shadowOf(activity).getNextStartedActivity()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1001", Issue6Vod.pref("watched_episodes"));

        assertEquals("Aggiungi ai favoriti", text(activity, R.id.movie_info_favorite_button));
        activity.findViewById(R.id.movie_info_favorite_button).performClick();
        assertEquals("Rimuovi dai favoriti", text(activity, R.id.movie_info_favorite_button));
        assertEquals("1001", Issue6Vod.pref("favorite"));
        assertEquals("Harbour Run", text(carousel("mode_favorite_films", 0), R.id.vod_carousel_selected_title_textView));
        activity.findViewById(R.id.movie_info_favorite_button).performClick();
        assertEquals("Aggiungi ai favoriti", text(activity, R.id.movie_info_favorite_button));
        assertEquals("", Issue6Vod.pref("favorite"));
        assertTrue(carousel("mode_favorite_films", 0).isFinishing());
    }
}
