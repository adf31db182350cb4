package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltator.Issue6Vod;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.vlc.gui.video.VideoItem;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SeriesInfoSeasonsTest {

    @After
    public void tearDown() {
        Issue6Vod.forget();
    }

    private static VodCarouselActivity carousel(String mode, int position) {
        Intent intent = new Intent(Issue6Vod.app(), VodCarouselActivity.class)
                .putExtra("mode", mode).putExtra("category_position", position);
        VodCarouselActivity activity = Robolectric.buildActivity(VodCarouselActivity.class, intent).setup().get();
        activity.findViewById(R.id.vod_carousel_recyclerView).requestFocusFromTouch();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowTitle(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.series_info_item_textView)).getText().toString();
    }

    private static boolean rowWatched(ListView list, int position) {
        return row(list, position).findViewById(R.id.series_info_item_imageView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void seasonsAndEpisodesLoadAndAnEpisodePlaysWithTheRestOfItsSeason() throws Exception {
        Issue6Vod.signIn();
        Issue6Vod.loadCatalogue();
        Issue6Vod.loadRepository();
        Issue6Vod.pref("watched_episodes", "50121");
        VodCarouselActivity series = carousel("mode_series", 3);
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        SeriesInfoActivity activity = Robolectric.buildActivity(SeriesInfoActivity.class,
                shadowOf(series).getNextStartedActivity()).setup().get();

        assertEquals("Harbour Lights", text(activity, R.id.series_info_title_textView));
        assertEquals("Ana Costa", text(activity, R.id.series_info_property_director_textView));
        assertEquals("Drama", text(activity, R.id.series_info_property_genre_textView));
        assertEquals("01-03-2019", text(activity, R.id.series_info_property_date_textView));
        ListView seasons = activity.findViewById(R.id.series_info_seasons_listView);
        ListView episodes = activity.findViewById(R.id.series_info_episodes_listView);
        Issue6Vod.waitFor(() -> seasons.getAdapter() != null);
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals("Season 1", rowTitle(seasons, 0));
        assertEquals("Season 2", rowTitle(seasons, 1));
        assertEquals("Harbour Lights S01E01", rowTitle(episodes, 0));
        assertEquals(false, rowWatched(episodes, 0));

        seasons.performItemClick(row(seasons, 1), 1, 1);
        assertEquals(2, episodes.getAdapter().getCount());
        assertEquals("Harbour Lights S02E01", rowTitle(episodes, 0));
        assertTrue(rowWatched(episodes, 0));
        assertEquals("Harbour Lights S02E02", rowTitle(episodes, 1));
        assertEquals(false, rowWatched(episodes, 1));
        assertEquals("Harbour Lights S02E01", text(activity, R.id.series_info_selected_title_textView));
        assertEquals("Episode 1", text(activity, R.id.series_info_selected_episode_textView));

        episodes.performItemClick(row(episodes, 0), 0, 0);
        Issue6Vod.waitFor(() -> true);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.parse("http://iptv-server.example:8000/series/demo_user/demo_pass/50121.mp4"),
                play.getParcelableExtra("item_location"));
        assertEquals("Harbour Lights S02E01", play.getStringExtra("title"));
        Object[] next = (Object[]) play.getSerializableExtra("next_movie_items");
        assertEquals(1, next.length);
        Field title = VideoItem.class.getDeclaredField("title");
        title.setAccessible(true);
        assertEquals("Harbour Lights S02E02", title.get(next[0]));
        assertEquals("50121:50121", Issue6Vod.pref("watched_episodes"));
        assertEquals("1:0", Issue6Vod.pref("501"));

        View favorite = activity.findViewById(R.id.series_info_favorite_imageButton);
        favorite.performClick();
        assertEquals("501", Issue6Vod.pref("category_favorite_video"));
        assertEquals("Harbour Lights", text(carousel("mode_favorite_series", 0), R.id.vod_carousel_selected_title_textView));
        favorite.performClick();
        assertEquals("", Issue6Vod.pref("category_favorite_video"));
        assertTrue(carousel("mode_favorite_series", 0).isFinishing());
    }
}
