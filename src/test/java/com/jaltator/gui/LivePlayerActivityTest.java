package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    public void popupListsCategoriesAndChannelsWithCurrentProgramme() throws Exception {
        Intent intent = LiveTvIssue4.liveTileIntent();
        final LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        LiveTvIssue4.waitFor(() -> AppModel.getEpgItemMap() != null);
        player.showPopup();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView categories = content.findViewById(R.id.categories_listView);
        ListView channels = content.findViewById(R.id.chn_list);
        System.out.println("cats " + categories.getAdapter().getCount() + " chans " + channels.getAdapter().getCount());
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            View row = channels.getAdapter().getView(i, null, channels);
            System.out.println(((TextView) row.findViewById(R.id.tv_program_channel_name)).getText() + " | " + ((TextView) row.findViewById(R.id.row_epg_title_textView)).getText());
        }
    }
}
