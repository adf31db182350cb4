package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.jaltator.StandInServer;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTileTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void load() throws Exception {
        LiveTvIssue4.signInAndLoad();
    }

    private Intent tapLiveTile() throws Exception {
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        GridView grid = landing.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Intent[] next = {null};
        LiveTvIssue4.waitFor(() -> {
            Intent intent = shadowOf(landing).getNextStartedActivity();
            if (intent != null && LivePlayerActivity.class.getName().equals(intent.getComponent().getClassName()))
                next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void liveTileStartsFirstChannelOfFirstCategory() throws Exception {
        Intent intent = tapLiveTile();
        ChannelVo channel = (ChannelVo) intent.getSerializableExtra("stream_item");
        assertNotNull(channel);
        assertEquals(Integer.valueOf(101), channel.getId());
        assertEquals("World News 24", intent.getStringExtra("title"));
    }
}
