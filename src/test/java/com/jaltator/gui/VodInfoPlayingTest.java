/*
 * Runs the film and series detail screens under Robolectric. Each detail test signs in through
 * StandInServer and presses D-pad centre on a carousel. It then builds the detail activity from
 * the intent the carousel started. Finally it checks the views' texts, the intent handed to the
 * player and the preference strings written along the way. The helpers played and rows each turn a
 * player intent or a list adapter into one string, so a single assertEquals checks a whole state.
 * The last test builds RewardedVideoAdActivity straight from an intent to follow its extras
 * through to the player.
 */
package com.jaltator.gui;

import static com.jaltator.VodTestSupport.carousel;
import static com.jaltator.VodTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.jaltator.VodTestSupport;
import com.jaltator.StandInServer;
import com.playerTVPRO.R;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.video.VideoItem;
import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.util.Constants;

/** Film and series details, playing them, their favourites, and the rewarded-ad hand-off. */
@RunWith(RobolectricTestRunner.class)
public class VodInfoPlayingTest {
    /**
     * JUnit runs this after every test in the class, including failed ones.
     */
    @After
    public void tearDown() {
        VodTestSupport.forget();
    }

    @Test
    public void filmFromThePanelShowsItsDetailsPlaysAndTogglesFavourite() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, true));
        VodCarouselActivity films = carousel("mode_film", 0);
        // Robolectric records started activities instead of launching them, so the carousel's next
        // started intent is taken from its shadow and used to build and set up MovieInfoActivity.
        VodTestSupport.key(films, KeyEvent.KEYCODE_DPAD_CENTER);
        MovieInfoActivity activity = Robolectric.buildActivity(MovieInfoActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
        // The plot view is filled only once the film's details have loaded, so a non-empty plot is
        // what marks the screen as ready.
        StandInServer.waitFor(() -> text(activity, R.id.movie_info_plot_textView).length() > 0);
        // The expected values are '|'-separated in the same order as the view ids passed: title,
        // rating, plot, director, cast, genre, release year and duration.
        assertEquals("Harbour Run|7.2|A courier races across a port city before dawn.|Ana Costa|Leo Marin, Ida Berg|Action|2021|01:44",
                text(activity, R.id.movie_info_title_textView, R.id.movie_info_rating_textView, R.id.movie_info_plot_textView,
                        R.id.movie_info_director_textView, R.id.movie_info_cast_textView, R.id.movie_info_genre_textView,
                        R.id.movie_info_release_textView, R.id.movie_info_duration_textView));

        activity.findViewById(R.id.movie_info_play_button).performClick();
        // With a condition that is always true, this call serves only to let pending work run
        // before the toast and the started intent are read.
        StandInServer.waitFor(() -> true);
        // Play goes through the rewarded-ad hand-off; the ad failing to load still lets playback
        // go ahead, as the player intent checked next shows.
        assertEquals("Ad Failed to load 3", ShadowToast.getTextOfLatestToast());
        assertEquals("Harbour Run @ http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4",
                played(shadowOf(activity).getNextStartedActivity()));
        // A played film leaves RESULT_OK as the screen's result and its id, 1001, in
        // watched_episodes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1001", VodTestSupport.pref("watched_episodes"));

        // The favourite button's label flips with each click, and the film id is added to or
        // removed from the favorite preference at the same time.
        assertEquals("Aggiungi ai favoriti", text(activity, R.id.movie_info_favorite_button));
        activity.findViewById(R.id.movie_info_favorite_button).performClick();
        assertEquals("Rimuovi dai favoriti", text(activity, R.id.movie_info_favorite_button));
        assertEquals("1001", VodTestSupport.pref("favorite"));
        // A carousel built afterwards reads the updated preference, so the film just favoured is
        // its first title.
        assertEquals("Harbour Run", text(carousel("mode_favorite_films", 0), R.id.vod_carousel_selected_title_textView));
        activity.findViewById(R.id.movie_info_favorite_button).performClick();
        assertEquals("Aggiungi ai favoriti", text(activity, R.id.movie_info_favorite_button));
        assertEquals("", VodTestSupport.pref("favorite"));
        // With no favourite films left, the favourites carousel has nothing to show and finishes
        // at once.
        assertTrue(carousel("mode_favorite_films", 0).isFinishing());
    }

    /** What the player was started with: "title @ location", then " then " and the title of each queued item. */
    static String played(Intent play) throws Exception {
        // Fails the test unless the intent targets the video player.
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String out = play.getStringExtra("title") + " @ " + play.getParcelableExtra("item_location");
        // The queued items' titles are read through VideoItem's declared title field by
        // reflection; setAccessible lifts the access check on it.
        Field title = VideoItem.class.getDeclaredField("title");
        title.setAccessible(true);
        Object[] next = (Object[]) play.getSerializableExtra("next_movie_items");
        // A missing next_movie_items extra leaves just 'title @ location'; with two queued items B
        // and C the result is 'A @ url then B then C'.
        for (int i = 0; next != null && i < next.length; i++) out += " then " + title.get(next[i]);
        return out;
    }

    /** The rows of a list: titles, "*" marking a watched one. */
    private static String rows(ListView list) {
        String out = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no view to recycle, so the string reflects
            // the adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            // A row gains '*' only when its watched image is visible, and every row, the last one
            // included, is followed by '|'.
            out += ((TextView) row.findViewById(R.id.series_info_item_textView)).getText()
                    + (row.findViewById(R.id.series_info_item_imageView).getVisibility() == View.VISIBLE ? "*" : "") + "|";
        }
        return out;
    }

    @Test
    public void seasonsAndEpisodesLoadAndAnEpisodePlaysWithTheRestOfItsSeason() throws Exception {
        assertTrue(StandInServer.signInAndLoad(1, true));
        // Episode 50121 is marked watched before the screen opens, so its row later shows '*'.
        VodTestSupport.pref("watched_episodes", "50121");
        VodCarouselActivity series = carousel("mode_series", 3);
        VodTestSupport.key(series, KeyEvent.KEYCODE_DPAD_CENTER);
        SeriesInfoActivity activity = Robolectric.buildActivity(SeriesInfoActivity.class,
                shadowOf(series).getNextStartedActivity()).setup().get();
        assertEquals("Harbour Lights|Ana Costa|Drama|01-03-2019", text(activity, R.id.series_info_title_textView,
                R.id.series_info_property_director_textView, R.id.series_info_property_genre_textView,
                R.id.series_info_property_date_textView));
        ListView seasons = activity.findViewById(R.id.series_info_seasons_listView);
        ListView episodes = activity.findViewById(R.id.series_info_episodes_listView);
        // Seasons arrive asynchronously; the seasons list has an adapter only once they have
        // loaded.
        StandInServer.waitFor(() -> seasons.getAdapter() != null);
        assertEquals("Season 1|Season 2|", rows(seasons));
        // The first season's episodes are listed before any season is chosen.
        assertEquals("Harbour Lights S01E01|Harbour Lights S01E02|Harbour Lights S01E03|", rows(episodes));

        // The third episode chosen with the D-pad, then the shorter season: its last episode is taken.
        episodes.requestFocusFromTouch();
        VodTestSupport.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        VodTestSupport.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Harbour Lights S01E03|Episode 3",
                text(activity, R.id.series_info_selected_title_textView, R.id.series_info_selected_episode_textView));
        // Two presses of D-pad down leave index 2 selected, but season 2 has only indexes 0 and 1,
        // so the selection falls to index 1, S02E02.
        seasons.performItemClick(null, 1, 1);
        assertEquals("Harbour Lights S02E01*|Harbour Lights S02E02|", rows(episodes));
        assertEquals("Harbour Lights S02E02|Episode 2",
                text(activity, R.id.series_info_selected_title_textView, R.id.series_info_selected_episode_textView));
        // Clicking the first episode plays it and queues the rest of its season, here only S02E02.
        episodes.performItemClick(null, 0, 0);
        StandInServer.waitFor(() -> true);
        assertEquals("Harbour Lights S02E01 @ http://iptv-server.example:8000/series/demo_user/demo_pass/50121.mp4"
                + " then Harbour Lights S02E02", played(shadowOf(activity).getNextStartedActivity()));
        // 50121 was already stored, and the play appends it again, giving '50121:50121'.
        assertEquals("50121:50121", VodTestSupport.pref("watched_episodes"));

        View favorite = activity.findViewById(R.id.series_info_favorite_imageButton);
        favorite.performClick();
        // A series favourite is stored by the series id, 501, in category_favorite_video rather
        // than in favorite.
        assertEquals("501", VodTestSupport.pref("category_favorite_video"));
        assertEquals("Harbour Lights", text(carousel("mode_favorite_series", 0), R.id.vod_carousel_selected_title_textView));
        favorite.performClick();
        assertEquals("", VodTestSupport.pref("category_favorite_video"));
        // With no favourite series left, that carousel finishes at once.
        assertTrue(carousel("mode_favorite_series", 0).isFinishing());
    }

    @Test
    public void withNoAdTheIntentAndItsExtrasGoToThePlayer() throws Exception {
        // The player's extras travel wrapped in a Bundle under 'extras', beside a 'from' tag, as
        // the ad activity expects them.
        Bundle extras = new Bundle();
        extras.putParcelable("item_location", Uri.parse("http://media-portal.example:8000/movie/demo_user/demo_pass/1002.mkv"));
        extras.putString("title", "Iron Valley");
        Intent intent = new Intent(VodTestSupport.app(), RewardedVideoAdActivity.class).putExtra("extras", extras).putExtra("from", "vod");
        RewardedVideoAdActivity activity = Robolectric.buildActivity(RewardedVideoAdActivity.class, intent).setup().get();
        // The ad activity finishes once it has handed off to the player, so its finishing marks
        // the hand-off as done.
        StandInServer.waitFor(activity::isFinishing);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("Iron Valley @ http://media-portal.example:8000/movie/demo_user/demo_pass/1002.mkv",
                played(play));
        // The hand-off sets the player intent's action to PLAY_FROM_VIDEOGRID and carries 'from'
        // across unchanged.
        assertEquals(Constants.PLAY_FROM_VIDEOGRID, play.getAction());
        assertEquals("vod", play.getStringExtra("from"));
    }
}
