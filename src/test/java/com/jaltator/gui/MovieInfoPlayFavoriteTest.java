package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.jaltator.Issue6Vod;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoPlayFavoriteTest {

    @After
    public void tearDown() {
        Issue6Vod.forget();
    }

    private static VodCarouselActivity carousel(String mode) {
        Intent intent = new Intent(Issue6Vod.app(), VodCarouselActivity.class).putExtra("mode", mode);
        VodCarouselActivity activity = Robolectric.buildActivity(VodCarouselActivity.class, intent).setup().get();
        activity.findViewById(R.id.vod_carousel_recyclerView).requestFocusFromTouch();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filmFromThePanelShowsItsDetailsPlaysAndTogglesFavourite() throws Exception {
        Issue6Vod.signIn();
        Issue6Vod.loadCatalogue();
        Issue6Vod.loadRepository();
        VodCarouselActivity films = carousel("mode_film");
        films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        MovieInfoActivity activity = Robolectric.buildActivity(MovieInfoActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();

        assertEquals("Harbour Run", text(activity, R.id.movie_info_title_textView));
        assertEquals("14.4", text(activity, R.id.movie_info_rating_textView));
        Issue6Vod.waitFor(() -> text(activity, R.id.movie_info_plot_textView).length() > 0);
        assertEquals("A courier races across a port city before dawn.", text(activity, R.id.movie_info_plot_textView));
        assertEquals("Ana Costa", text(activity, R.id.movie_info_director_textView));
        assertEquals("Leo Marin, Ida Berg", text(activity, R.id.movie_info_cast_textView));
        assertEquals("Action", text(activity, R.id.movie_info_genre_textView));
        assertEquals("2021", text(activity, R.id.movie_info_release_textView));
        assertEquals("01:44", text(activity, R.id.movie_info_duration_textView));

        activity.findViewById(R.id.movie_info_play_button).performClick();
        Issue6Vod.waitFor(() -> true);
        assertEquals("Ad Failed to load 3", ShadowToast.getTextOfLatestToast());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.parse("http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4"),
                play.getParcelableExtra("item_location"));
        assertEquals("Harbour Run", play.getStringExtra("title"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1001", Issue6Vod.pref("watched_episodes"));

        Button favorite = activity.findViewById(R.id.movie_info_favorite_button);
        assertEquals("Aggiungi ai favoriti", favorite.getText().toString());
        favorite.performClick();
        assertEquals("Rimuovi dai favoriti", favorite.getText().toString());
        assertEquals("1001", Issue6Vod.pref("favorite"));
        VodCarouselActivity favorites = carousel("mode_favorite_films");
        assertEquals("Harbour Run", text(favorites, R.id.vod_carousel_selected_title_textView));
        assertTrue(favorites.findViewById(R.id.vod_carousel_watched_imageView).isShown());

        favorite.performClick();
        assertEquals("Aggiungi ai favoriti", favorite.getText().toString());
        assertEquals("", Issue6Vod.pref("favorite"));
        assertTrue(carousel("mode_favorite_films").isFinishing());
    }
}
