package com.jaltator.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.jaltator.StandInServer;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Shared by the column screen tests: sign-in and catalogue load as the splash does it, and driving the column screens. */
public final class ColumnScreens {

    /** Signs in and loads the catalogue, the columns built anew; one more try if the shared stand-in server was restarting. */
    public static void signInAndLoad() throws Exception {
        AppModel.getInstance().getColumnMap().clear();
        assertTrue("catalogue not loaded", StandInServer.signInAndLoad(2, false));
    }

    /** Starts MainActivity with the intent and waits until its column grid shows something. */
    public static MainActivity start(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StandInServer.waitFor("the columns", () -> grid(activity) != null && grid(activity).getAdapter() != null && columns(activity).size() > 0);
        return activity;
    }

    public static GridView grid(Activity activity) {
        return activity.findViewById(R.id.vod_list);
    }

    public static List<String> columns(Activity activity) {
        RadioGroup group = activity.findViewById(R.id.package_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    public static void column(Activity activity, String caption) {
        RadioGroup group = activity.findViewById(R.id.package_list);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(caption)) group.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view the grid shows for a position, all items laid out. */
    public static View item(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 4000);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    public static List<String> names(GridView grid) {
        item(grid, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        return names;
    }

    private static int position(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        assertTrue(name + " not shown in " + names(grid), position >= 0);
        return position;
    }

    public static void click(GridView grid, String name) {
        int position = position(grid, name);
        grid.performItemClick(item(grid, position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the item past the long-press time. */
    public static void longPress(GridView grid, String name) {
        View child = item(grid, position(grid, name));
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of that class that the screen started (the ad page may come between). */
    public static Intent started(Activity activity, Class<?> type) throws Exception {
        final Intent[] found = {null};
        StandInServer.waitFor(type.getSimpleName(), () -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
