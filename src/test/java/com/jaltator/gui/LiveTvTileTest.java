package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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

    @After
    public void noRecording() {
        LiveRecordingService.isRecording = false;
    }

    private static int channelOf(Intent intent) {
        return ((ChannelVo) intent.getSerializableExtra("stream_item")).getId();
    }

    @Test
    public void liveTileBuildsColumnsAndStartsFirstChannelOfFirstCategory() throws Exception {
        Intent intent = LiveTvIssue4.liveTileIntent();
        assertEquals(101, channelOf(intent));
        assertEquals("World News 24", intent.getStringExtra("title"));
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/101.ts", intent.getParcelableExtra("item_location").toString());
        List<ColumnRoot> columns = AppModel.getInstance().getColumnMap().get("live");
        assertEquals(2, columns.size());
        assertEquals("Others", columns.get(0).getCaption());
        assertEquals("FAVORITE", columns.get(1).getCaption());
        assertEquals(8, columns.get(0).getList().size());
    }

    @Test
    public void lastChannelIsPlayedUnlessItsCategoryIsBlocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("stream", Context.MODE_PRIVATE).edit().putInt("last_channel", 202).commit();
        assertEquals(202, channelOf(LiveTvIssue4.liveTileIntent()));

        app.getSharedPreferences("block_live", Context.MODE_PRIVATE).edit().putBoolean("Sports", true).commit();
        assertEquals(101, channelOf(LiveTvIssue4.liveTileIntent()));
    }

    @Test
    public void withoutLiveDataTheTileReloadsThroughSplash() {
        AppModel.getInstance().setM3UChannelsItems(new ArrayList<>());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        GridView grid = landing.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("Loading data", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void whileRecordingTheTileOffersTheRecording() throws Exception {
        LiveRecordingService.isRecording = true;
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        GridView grid = landing.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        LiveTvIssue4.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Record in progress", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(landing).getNextStartedService();
        assertEquals(LiveRecordingService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("play_recording", false));
        assertEquals(null, shadowOf(landing).getNextStartedActivity());
    }
}
