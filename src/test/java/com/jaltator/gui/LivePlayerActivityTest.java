package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void load() throws Exception {
        LiveTvIssue4.signInAndLoad();
    }

    @Test
    public void popupListsCategoriesAndChannelsAndPlaysTheChosenOne() throws Exception {
        long t0 = System.currentTimeMillis();
        Intent tile = LiveTvIssue4.liveTileIntent();
        System.out.println("tile " + (System.currentTimeMillis() - t0));
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, tile).setup().get();
        System.out.println("player " + (System.currentTimeMillis() - t0));
        LiveTvIssue4.waitFor(() -> AppModel.getEpgItemMap() != null);
        System.out.println("epg " + (System.currentTimeMillis() - t0));
        player.showPopup();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView categories = popup.getContentView().findViewById(R.id.categories_listView);
        ListView channels = popup.getContentView().findViewById(R.id.chn_list);
        System.out.println("children " + categories.getChildCount() + " " + channels.getChildCount());
        assertEquals("News Sports Kids", LiveTvIssue4.rows(categories, R.id.tv_program_channel_name));
        assertEquals("World News 24 City Report Business Now", LiveTvIssue4.rows(channels, R.id.tv_program_channel_name));
        System.out.println(LiveTvIssue4.rows(channels, R.id.row_epg_title_textView));

        channels.performItemClick(channels.getChildAt(1), 1, 1);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerLaunchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Report", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url").endsWith("/live/demo_user/demo_pass/102.ts"));
        assertEquals(Integer.valueOf(102), ((ChannelVo) next.getSerializableExtra("stream_item")).getId());
        assertEquals(1, player.getSharedPreferences("prefs", 0).getInt("saved_channel", -1));
        assertEquals(0, player.getSharedPreferences("prefs", 0).getInt("saved_category", -1));
        assertTrue(player.isFinishing());
    }
}
