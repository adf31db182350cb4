package com.jaltator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Base of the live TV tests: the stand-in server, the stored sign-in, the catalogue load and shared steps. */
abstract class LiveTvIssue4 {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /** The sign-in as the login stores it, and the catalogue load that SplashActivity does. */
    @Before
    public void signInAndLoad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(app, "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app, "PASSWORD", "demo_pass");
        AppModel.setEPGItems(null);
        final int[] done = {0};
        AppModel.getInstance().fetchM3uItems(app, result -> done[0]++, e -> done[0] = 100, e -> done[0] = 100);
        waitFor(() -> done[0] >= 2);
        if (!AppModel.getInstance().isLiveLoaded()) throw new AssertionError("live catalogue not loaded");
    }

    @After
    public void noRecording() {
        LiveRecordingService.isRecording = false;
    }

    static LandingActivity tapLiveTile() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        GridView grid = landing.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return landing;
    }

    /** Taps the Live TV tile and returns the intent that starts the live player. */
    static Intent liveTileIntent() throws Exception {
        LandingActivity landing = tapLiveTile();
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null);
        if (!LivePlayerActivity.class.getName().equals(next[0].getComponent().getClassName())) throw new AssertionError(next[0]);
        return next[0];
    }

    static LivePlayerActivity player(Intent intent) {
        return Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
    }

    /** The player the tile starts, with the guide loaded and the popup open. */
    static LivePlayerActivity playerWithPopup() throws Exception {
        LivePlayerActivity player = player(liveTileIntent());
        waitFor(() -> AppModel.getEpgItemMap() != null);
        player.showPopup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (!popup.isShowing()) throw new AssertionError("popup not showing");
        return popup.getContentView().findViewById(id);
    }

    /** The texts that the list's rows show in the given view, joined by spaces. */
    static String rows(ListView list, int textViewId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(textViewId)).getText());
        return out.toString();
    }

    static Integer channelOf(Intent intent) {
        return ((ChannelVo) intent.getSerializableExtra("stream_item")).getId();
    }

    /** Idles the main looper until the condition holds; tasks run on their own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static void waitMillis(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
