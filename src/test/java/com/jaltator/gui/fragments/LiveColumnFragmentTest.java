/*
 * Exercises the live-channel columns of MainActivity under Robolectric through the ColumnScreens
 * helpers. The @Before method signs in and loads the catalogue, and keeps the default
 * SharedPreferences so tests can seed and check the ':'-joined id strings. Tests click and
 * long-press grid tiles by name and switch columns. They then read back tile names, the tip text
 * and the intent given to LivePlayerActivity. Later tests add categories to AppModel before the
 * screen starts, or press refresh while the screen is being destroyed or has no network, then
 * check that BaseFragment.isBusy clears.
 */
package com.jaltator.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.StandInServer;
import com.jaltator.gui.ColumnScreens;
import com.jaltator.gui.LivePlayerActivity;
import com.jaltator.gui.MainActivity;
import com.jaltator.models.AppModel;
import com.playerTVPRO.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The live module of MainActivity (no "mode" extra, as ActivateActivity starts it). */
@RunWith(RobolectricTestRunner.class)
public class LiveColumnFragmentTest {

    /**
     * Default shared preferences of the test application, where favourite channels, favourite
     * categories and watched channels are kept as ':'-joined ids.
     */
    private SharedPreferences prefs;

    @Before
    public void loaded() throws Exception {
        ColumnScreens.signInAndLoad();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() throws Exception {
        // A bare MainActivity intent, with no extras, opens the live module.
        return ColumnScreens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void categoriesChannelsPlayerBackAndSearch() throws Exception {
        MainActivity activity = start();
        GridView grid = ColumnScreens.grid(activity);
        // Five columns are built, and the screen opens on the category list of the first one.
        assertEquals(Arrays.asList("OTHERS", "FAVORITE", "CATEGORY FAVOURITES", "RECENTLY ADDED", "IN PROGRESS"), ColumnScreens.columns(activity));
        assertEquals(Arrays.asList("Favorites", "News", "Sports", "Kids"), ColumnScreens.names(grid));
        TextView tips = activity.findViewById(R.id.top_tips);
        // The tip line shows from the start, and its text changes as channels are played or
        // favourites are browsed.
        assertEquals(View.VISIBLE, tips.getVisibility());

        // Clicking a category replaces the grid's contents with that category's channels.
        ColumnScreens.click(grid, "News");
        assertEquals(Arrays.asList("World News 24", "City Report", "Business Now"), ColumnScreens.names(grid));
        ColumnScreens.click(grid, "City Report");
        // The player gets the channel's title and stream URI, chk_favorite false because the
        // channel is not a favourite, and the channel id 102 is recorded in watched_episodes_live.
        Intent player = ColumnScreens.started(activity, LivePlayerActivity.class);
        assertEquals("City Report", player.getStringExtra("title"));
        assertEquals(Uri.parse("http://media-portal.example:8000/live/demo_user/demo_pass/102.ts"), player.getParcelableExtra("item_location"));
        assertEquals(false, player.getBooleanExtra("chk_favorite", true));
        assertEquals("102", prefs.getString("watched_episodes_live", null));
        // After a channel has played, the tip line shows tips4.
        assertEquals(activity.getString(R.string.tips4), tips.getText().toString());

        // Back from a channel list returns to the categories rather than closing the activity.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Favorites", "News", "Sports", "Kids"), ColumnScreens.names(grid));
        assertTrue(!activity.isFinishing());
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("s P.O");
        assertEquals(Arrays.asList("Favorites", "Sports"), ColumnScreens.names(grid));
    }

    @Test
    public void longPressFavouritesTheFavoriteColumnAndRefresh() throws Exception {
        final MainActivity activity = start();
        final GridView grid = ColumnScreens.grid(activity);
        ColumnScreens.click(grid, "News");
        // Each long press toggles one channel in FAVORITE_LIVE; the test does not rely on the
        // order of ids in the string, hence the set comparison.
        ColumnScreens.longPress(grid, "World News 24");
        ColumnScreens.longPress(grid, "City Report");
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), new HashSet<>(Arrays.asList(prefs.getString("FAVORITE_LIVE", "").split(":"))));
        assertEquals(View.VISIBLE, ColumnScreens.item(grid, 1).findViewById(R.id.fav).getVisibility());

        // The FAVORITE column lists the favoured channels, here City Report before World News 24.
        ColumnScreens.column(activity, "FAVORITE");
        assertEquals(Arrays.asList("City Report", "World News 24"), ColumnScreens.names(grid));
        grid.setSelection(1);
        // Selecting a tile in the FAVORITE column and building its view switches the tip to tips5.
        ColumnScreens.item(grid, 1);
        assertEquals(activity.getString(R.string.tips5), ((TextView) activity.findViewById(R.id.top_tips)).getText().toString());
        // A long press inside FAVORITE removes the channel from both the preference and the grid
        // straight away.
        ColumnScreens.longPress(grid, "City Report");
        assertEquals("101", prefs.getString("FAVORITE_LIVE", null));
        assertEquals(Arrays.asList("World News 24"), ColumnScreens.names(grid));
        ColumnScreens.click(grid, "World News 24");
        // A channel played from FAVORITE reaches the player with chk_favorite true.
        assertTrue(ColumnScreens.started(activity, LivePlayerActivity.class).getBooleanExtra("chk_favorite", false));
        assertEquals(activity.getString(R.string.tips5), ((TextView) activity.findViewById(R.id.top_tips)).getText().toString());

        activity.findViewById(R.id.refreshBtn).performClick();
        // Refresh shows the loading view first; the reload then runs in the background and hides
        // it when done.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // the reload ends with the categories of the first column shown again
        com.jaltator.StandInServer.waitFor("the reload", () -> activity.findViewById(R.id.loading).getVisibility() == View.GONE
                && ColumnScreens.names(grid).equals(Arrays.asList("Favorites", "News", "Sports", "Kids")));
        // All five columns are rebuilt by the reload.
        assertEquals(5, ColumnScreens.columns(activity).size());
    }

    /** Stored favourites and watched ids, and the extra columns read from them and the catalogue. */
    @Test
    public void preferenceStringsAndExtraColumns() throws Exception {
        // Preferences are seeded before the screen starts. The id 999 matches no loaded channel,
        // and 301 marks one Kids channel as watched.
        prefs.edit().putString("FAVORITE_LIVE", "999:202").putString("category_favorites_live", "2:0")
                .putString("watched_episodes_live", "301").commit();
        MainActivity activity = start();
        GridView grid = ColumnScreens.grid(activity);
        // Starting the screen drops favourite ids with no matching channel, so 999 is removed and
        // 202 kept.
        assertEquals("202", prefs.getString("FAVORITE_LIVE", null));

        ColumnScreens.click(grid, "Kids");
        // Only the channel whose id is in watched_episodes_live shows its watched mark.
        assertEquals(View.VISIBLE, ColumnScreens.item(grid, 0).findViewById(R.id.watched_imageView).getVisibility());
        assertEquals(View.GONE, ColumnScreens.item(grid, 1).findViewById(R.id.watched_imageView).getVisibility());
        ColumnScreens.click(grid, "Little Science");
        ColumnScreens.click(grid, "Cartoon Time");
        // Playing a channel that is already watched adds nothing, while a new one is appended,
        // giving '301:302'.
        assertEquals("301:302", prefs.getString("watched_episodes_live", null));

        ColumnScreens.column(activity, "FAVORITE");
        assertEquals(Arrays.asList("Football Live"), ColumnScreens.names(grid));
        ColumnScreens.column(activity, "CATEGORY FAVOURITES");
        // CATEGORY FAVOURITES lists Favorites followed by the categories named by the stored ids.
        assertEquals(Arrays.asList("Favorites", "Kids", "News"), ColumnScreens.names(grid));
        ColumnScreens.column(activity, "RECENTLY ADDED");
        assertEquals(Arrays.asList("Favorites", "Kids", "Sports", "News"), ColumnScreens.names(grid));
        ColumnScreens.column(activity, "IN PROGRESS");
        assertEquals(Arrays.asList("Favorites"), ColumnScreens.names(grid));
        // IN PROGRESS holds nothing but the Favorites entry, and the empty-package notice is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.package_empty_tv).getVisibility());
    }

    /** A category whose "=" title heads a sub-list, then one without such titles: the second lists its own channel. */
    @Test
    public void aCategoryWithoutHeadersAfterOneWithHeaders() throws Exception {
        CategoryItem regions = new CategoryItem(90, "Regions", false), music = new CategoryItem(91, "Music", false);
        regions.addEpisode(channel(901, "= North =", "http://iptv.example:8000/images/north.png"));
        music.addEpisode(channel(911, "Music One", ""));
        // The two categories are appended to the loaded live categories in AppModel before the
        // screen starts, so the grid lists them too.
        AppModel.getInstance().getM3UChannelsItems().addAll(Arrays.asList(regions, music));
        GridView grid = ColumnScreens.grid(start());
        ColumnScreens.click(grid, "Music");
        assertEquals(Arrays.asList("Music One"), ColumnScreens.names(grid));
    }

    /**
     * Builds a bare channel with only an id, a name and a logo URL, which may be empty.
     */
    private static M3UItem channel(int id, String name, String logo) {
        M3UItem channel = new M3UItem();
        channel.setId(id);
        channel.setChannelName(name);
        channel.setLogoURL(logo);
        return channel;
    }

    /** A reload without network shows the column again, its buttons still safe to press; one that ends after the screen has gone leaves it alone. */
    @Test
    public void reloadWithoutNetworkOrAfterTheScreenHasGone() throws Exception {
        ActivityController<MainActivity> screen = screen();
        MainActivity activity = screen.get();
        // The reload is started and the screen destroyed straight after, so the reload ends with
        // no screen. The test needs it to end without error and to clear BaseFragment.isBusy.
        activity.findViewById(R.id.refreshBtn).performClick();
        screen.pause().stop().destroy();
        StandInServer.waitFor("the reload", () -> !BaseFragment.isBusy());

        screen = screen();
        activity = screen.get();
        // With no active network, the refresh gives up. Idling the main looper lets that path run
        // before the grid is checked to be shown again.
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refreshBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ColumnScreens.grid(activity).isShown());
        ColumnScreens.column(activity, "FAVORITE");
        // A second refresh without network, this time in the FAVORITE column, followed by
        // destroying the screen, must still leave the busy flag cleared.
        activity.findViewById(R.id.refreshBtn).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseFragment.isBusy());
    }

    private static ActivityController<MainActivity> screen() throws Exception {
        // Builds and fully sets up MainActivity, then waits until its columns exist. It returns
        // the controller so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        StandInServer.waitFor("the columns", () -> ColumnScreens.columns(screen.get()).size() > 0);
        return screen;
    }
}
