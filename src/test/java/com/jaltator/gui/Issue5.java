package com.jaltator.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivetor.parser.CategoryItem;
import com.jaltator.StandInServer;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the issue 5 tests: sign-in, catalogue load as the splash does it, and driving the column screens. */
public final class Issue5 {

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Signed in earlier (as the sign-in stores it), then the catalogue loaded through AppModel as the splash screen does. */
    public static void signInAndLoad() throws Exception {
        // the stand-in server is shared with other test runs and may be restarting: one more try
        for (int attempt = 0; attempt < 2; attempt++) {
            StandInServer.ensureStarted();
            if (load()) return;
            Thread.sleep(2000);
        }
        assertTrue("catalogue not loaded", load());
    }

    private static boolean load() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(app, "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app, "PASSWORD", "demo_pass");
        final AppModel model = AppModel.getInstance();
        model.setM3UVideosItems(new ArrayList<CategoryItem>());
        model.setM3UChannelsItems(new ArrayList<CategoryItem>());
        model.getColumnMap().clear();
        final boolean[] failed = {false};
        model.fetchM3uItems(app, new NetworkTask.OnCompleteListener<List<CategoryItem>>() {
            public void onComplete(List<CategoryItem> result) {
            }
        }, new NetworkTask.OnExceptionListener() {
            public void onException(Exception e) {
                failed[0] = true;
            }
        }, new NetworkTask.OnNetworkUnavailableListener() {
            public void onNetworkException(NetworkErrorException e) {
                failed[0] = true;
            }
        });
        waitFor("the catalogue", () -> failed[0] || model.isVodLoaded() && model.isLiveLoaded());
        return !failed[0];
    }

    /** Starts MainActivity with the intent and waits until its column grid shows something. */
    public static MainActivity start(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the columns", () -> activity.findViewById(R.id.container).findViewById(R.id.vod_list) != null
                && grid(activity).getAdapter() != null && columns(activity).size() > 0);
        return activity;
    }

    public static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.vod_list);
    }

    public static List<String> columns(MainActivity activity) {
        RadioGroup group = activity.findViewById(R.id.package_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    public static void column(MainActivity activity, String caption) {
        RadioGroup group = activity.findViewById(R.id.package_list);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(caption)) button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view the grid shows for a position, laid out first. */
    public static View item(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 4000);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The names the grid shows, in order. */
    public static List<String> names(GridView grid) {
        item(grid, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        return names;
    }

    public static void click(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        assertTrue(name + " not shown in " + names(grid), position >= 0);
        grid.performItemClick(item(grid, position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of that class that the screen started (an ad page may come between). */
    public static Intent started(android.app.Activity activity, Class<?> type) throws Exception {
        final Intent[] found = {null};
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger held on the item past the long-press time. */
    public static void longPress(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        assertTrue(name + " not shown in " + names(grid), position >= 0);
        View child = item(grid, position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
