package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaltator.Issue6Vod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.vlc.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdHandOffTest {

    @Test
    public void withNoAdTheIntentAndItsExtrasGoToThePlayer() throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("item_location", Uri.parse("http://media-portal.example:8000/movie/demo_user/demo_pass/1002.mkv"));
        extras.putString("title", "Iron Valley");
        Intent intent = new Intent(Issue6Vod.app(), RewardedVideoAdActivity.class).putExtra("extras", extras).putExtra("from", "vod");
        RewardedVideoAdActivity activity = Robolectric.buildActivity(RewardedVideoAdActivity.class, intent).setup().get();
        Issue6Vod.waitFor(activity::isFinishing);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("Iron Valley @ http://media-portal.example:8000/movie/demo_user/demo_pass/1002.mkv",
                SeriesInfoSeasonsTest.played(play));
        assertEquals(Constants.PLAY_FROM_VIDEOGRID, play.getAction());
        assertEquals("vod", play.getStringExtra("from"));
    }
}
