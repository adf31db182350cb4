package com.jaltator.gui;

import static com.jaltator.StandInServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.ChannelVo;
import com.playerTVPRO.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Base of the live TV tests: the stand-in server, the stored sign-in, the catalogue load and shared steps. */
abstract class LiveTvTestBase {

    /** The sign-in as the login stores it, and the catalogue load that SplashActivity does. */
    @Before
    public void signInAndLoad() throws Exception {
        AppModel.setEPGItems(null);
        StandInServer.signInAndLoad(1, false);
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

    static void waitMillis(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
