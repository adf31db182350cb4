package com.jaltator.gui;

import static com.jaltator.RecordingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.playerTVPRO.R;
import java.io.*;
import java.net.*;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

/** Playing a recording from the Downloads carousel through the decrypting local server. */
@RunWith(RobolectricTestRunner.class)
public class RecordingPlaybackTest {

    @Test
    public void downloadsListRecordingAndPlayItDecrypted() throws Exception {
        // downloadFilm returns the stored file; its absolute path is what the movie_url extra must
        // hold.
        File file = downloadFilm(signIn());

        VodCarouselActivity carousel = Robolectric.buildActivity(VodCarouselActivity.class,
                new Intent().putExtra("mode", "mode_downloaded")).setup().get();
        assertEquals("Harbour Run", ((TextView) carousel.findViewById(R.id.vod_carousel_selected_title_textView)).getText().toString());
        RecyclerView list = carousel.findViewById(R.id.vod_carousel_recyclerView);
        // The first card opens MovieInfoActivity rather than playing directly.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(carousel).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + file.getAbsolutePath(), open.getStringExtra("movie_url"));

        ActivityController<MovieInfoActivity> controller = Robolectric.buildActivity(MovieInfoActivity.class, open).setup();
        MovieInfoActivity movie = controller.get();
        assertEquals("A courier races across a port city before dawn.",
                ((TextView) movie.findViewById(R.id.movie_info_plot_textView)).getText().toString());
        // A downloaded film offers Delete and hides Download.
        assertEquals(View.VISIBLE, movie.findViewById(R.id.movie_info_delete_button).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.movie_info_download_button).getVisibility());
        movie.findViewById(R.id.movie_info_play_button).performClick();
        // Runs the work the Play click posted to the main looper before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent play = shadowOf(movie).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Uri served = play.getParcelableExtra("item_location");
        assertEquals("127.0.0.1", served.getHost());
        byte[] stream = fetch(FILM_URL);
        // Equal to the bytes fetched from FILM_URL, so what the local server sends is the film
        // itself, not the encrypted copy on disk.
        assertArrayEquals(stream, fetch(served.toString()));

        // A player seeking asks for a range, which starts inside an AES block here.
        HttpURLConnection seek = (HttpURLConnection) new URL(served.toString()).openConnection();
        // 100005 is 16 × 6250 + 5, five bytes into a 16-byte block; the reply must be 206 Partial
        // Content and hold exactly the bytes from that offset to the end.
        seek.setRequestProperty("Range", "bytes=100005-");
        assertEquals(206, seek.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(stream, 100005, stream.length), readAll(seek.getInputStream()));

        // Pause, stop and destroy in lifecycle order; after that the fetch must throw, so the
        // empty catch is the passing path.
        controller.pause().stop().destroy();
        try {
            fetch(served.toString());
            fail("the server still answers after the screen closed");
        } catch (IOException expected) {
        }
    }
}
