package com.jaltator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;

import com.playerTVPRO.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared steps of the live TV tests: the stored sign-in, the catalogue load and waiting on tasks. */
final class LiveTvIssue4 {

    private LiveTvIssue4() {
    }

    /** Stores the sign-in as the login does and loads the catalogue as SplashActivity does. */
    static void signInAndLoad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(app, "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app, "PASSWORD", "demo_pass");
        AppModel.setEPGItems(null);
        final int[] done = {0};
        AppModel.getInstance().fetchM3uItems(app, result -> done[0]++, e -> done[0] = 100, e -> done[0] = 100);
        waitFor(() -> done[0] >= 2);
        if (!AppModel.getInstance().isLiveLoaded()) throw new AssertionError("live catalogue not loaded");
    }

    /** Taps the Live TV tile of the landing screen and returns the intent that starts the live player. */
    static Intent liveTileIntent() throws Exception {
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        GridView grid = landing.findViewById(R.id.landing_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Intent[] next = {null};
        waitFor(() -> {
            Intent intent = shadowOf(landing).getNextStartedActivity();
            if (intent != null && LivePlayerActivity.class.getName().equals(intent.getComponent().getClassName()))
                next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** Starts the live player as the Live TV tile does, waits for the programme guide and opens the channel popup. */
    static LivePlayerActivity playerWithPopup() throws Exception {
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, liveTileIntent()).setup().get();
        waitFor(() -> AppModel.getEpgItemMap() != null);
        player.showPopup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** The popup's list of the given id. */
    static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (!popup.isShowing()) throw new AssertionError("popup not showing");
        return popup.getContentView().findViewById(id);
    }

    /** The texts that the list's rows show in the given view, joined by spaces. */
    static String rows(ListView list, int textViewId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (out.length() > 0) out.append(' ');
            out.append(((TextView) list.getChildAt(i).findViewById(textViewId)).getText());
        }
        return out.toString();
    }

    /** Idles the main looper until the condition holds, while background tasks run on their threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
