/*
 * Covers the VOD module of MainActivity under Robolectric through the ColumnScreens helpers. Tests
 * start the activity with mode 'vod' and optional filter_videos and subcategory extras. They then
 * switch columns, click and long-press tiles by name, and read back tile names, started intents
 * and the default SharedPreferences. Favourite films, favourite series and watched films are kept
 * there as ':'-joined ids, which tests seed and check directly. A film click starts
 * MovieInfoActivity, and the result fed back through receiveResult decides whether the film counts
 * as watched. Some tests add categories to AppModel or write files under RecordedVideos before the
 * screen starts, so these show up in the columns.
 */
package com.jaltator.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.VodTestSupport;
import com.jaltator.StandInServer;
import com.jaltator.gui.ColumnScreens;
import com.jaltator.gui.MainActivity;
import com.jaltator.gui.MovieInfoActivity;
import com.jaltator.models.AppModel;
import com.jaltator.vos.VodVo;
import com.playerTVPRO.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The VOD module of MainActivity ("mode" = "vod"), with and without a "filter_videos" extra. */
@RunWith(RobolectricTestRunner.class)
public class VodColumnFragmentTest {

    /**
     * Default shared preferences of the test application, read after sign-in and loading.
     */
    private SharedPreferences prefs;

    @Before
    public void loaded() throws Exception {
        ColumnScreens.signInAndLoad();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start(String filter, String subcategory) throws Exception {
        // Null filter and subcategory extras give the unfiltered module with its column menu.
        return ColumnScreens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mode", "vod").putExtra("filter_videos", filter).putExtra("subcategory", subcategory));
    }

    @Test
    public void columnsSubcategoriesSeriesEpisodesAndAFilm() throws Exception {
        MainActivity activity = start(null, null);
        final GridView grid = ColumnScreens.grid(activity);
        assertEquals("VOD", ((RadioButton) ((RadioGroup) activity.findViewById(R.id.tabbar)).getChildAt(0)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("vod").isVisible());
        // The columns come from the loaded categories in catalogue order, followed by DOWNLOADED,
        // and ALL opens with seven tiles.
        assertEquals(Arrays.asList("ALL", "DRAMA SERIES", "ACTION", "COMEDY", "DOWNLOADED"), ColumnScreens.columns(activity));
        assertEquals(7, ColumnScreens.names(grid).size());

        // ACTION lists subcategories; clicking one shows its films, and back returns to the
        // subcategory list.
        ColumnScreens.column(activity, "ACTION");
        assertEquals(Arrays.asList("Action", "Action Classics"), ColumnScreens.names(grid));
        ColumnScreens.click(grid, "Action Classics");
        assertEquals(Arrays.asList("Desert Patrol", "Mountain Pass"), ColumnScreens.names(grid));
        // Grid items are VodVo objects, so position 1 in the adapter is the second tile shown.
        assertEquals("Mountain Pass", ((VodVo) grid.getItemAtPosition(1)).getTitle());
        activity.onBackPressed();
        assertEquals(Arrays.asList("Action", "Action Classics"), ColumnScreens.names(grid));

        ColumnScreens.column(activity, "DRAMA SERIES");
        assertEquals(Arrays.asList("Harbour Lights", "North Line"), ColumnScreens.names(grid));
        ColumnScreens.click(grid, "North Line");
        // A series' episodes are fetched asynchronously; North Line has four, the last being
        // S02E02.
        StandInServer.waitFor("the episodes", () -> ColumnScreens.names(grid).size() == 4);
        assertEquals("North Line S02E02", ColumnScreens.names(grid).get(3));
        activity.onBackPressed();
        assertEquals(Arrays.asList("Harbour Lights", "North Line"), ColumnScreens.names(grid));
        // Back from the episodes returns to the series list instead of finishing the activity.
        assertFalse(activity.isFinishing());

        ColumnScreens.column(activity, "COMEDY");
        ColumnScreens.click(grid, "The Wrong Wedding");
        // A film click starts MovieInfoActivity with the film's id, title, stream URL, image and a
        // one-item next_movie_items array.
        Intent info = ColumnScreens.started(activity, MovieInfoActivity.class);
        assertEquals("1101", info.getStringExtra("movie_id"));
        assertEquals("The Wrong Wedding", info.getStringExtra("movie_title"));
        assertEquals("http://media-portal.example:8000/movie/demo_user/demo_pass/1101.mp4", info.getStringExtra("movie_url"));
        assertEquals("http://iptv.example:8000/images/vod_1101.png", info.getStringExtra("image"));
        assertEquals(1, ((Object[]) info.getSerializableExtra("next_movie_items")).length);
        // Only a RESULT_OK return for that intent records the film id in watched_episodes.
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals("1101", prefs.getString("watched_episodes", null));
    }

    /** Favourite films and series ("favorite", "category_favorite_video"), watched films, and the search. */
    @Test
    public void favouriteWatchedAndSearchRules() throws Exception {
        MainActivity activity = start(null, null);
        GridView grid = ColumnScreens.grid(activity);
        ColumnScreens.column(activity, "COMEDY");
        ColumnScreens.longPress(grid, "Uncle on Holiday");
        ColumnScreens.longPress(grid, "The Wrong Wedding");
        // Each long press toggles one film in favorite; the order of ids in the string is not
        // relied on, hence the set comparison.
        assertEquals(new HashSet<>(Arrays.asList("1101", "1102")), new HashSet<>(Arrays.asList(prefs.getString("favorite", "").split(":"))));
        ColumnScreens.longPress(grid, "Uncle on Holiday");
        assertEquals("1101", prefs.getString("favorite", null));
        // Removing a favourite also hides the star on tile 1.
        assertEquals(View.GONE, ColumnScreens.item(grid, 1).findViewById(R.id.fav).getVisibility());

        // A cancelled return records nothing. OK returns append each id only once, so three plays
        // of two films give '1101:1102'.
        play(activity, "Uncle on Holiday", Activity.RESULT_CANCELED);
        assertEquals("", prefs.getString("watched_episodes", ""));
        for (String film : new String[] {"The Wrong Wedding", "Uncle on Holiday", "The Wrong Wedding"}) play(activity, film, Activity.RESULT_OK);
        assertEquals("1101:1102", prefs.getString("watched_episodes", null));

        ColumnScreens.column(activity, "DRAMA SERIES");
        ColumnScreens.longPress(grid, "North Line");
        ColumnScreens.longPress(grid, "Harbour Lights");
        // Series favourites go to category_favorite_video in the order pressed, '502:501', and
        // pressing a series again removes it.
        assertEquals("502:501", prefs.getString("category_favorite_video", null));
        ColumnScreens.longPress(grid, "North Line");
        assertEquals("501", prefs.getString("category_favorite_video", null));

        EditText search = activity.findViewById(R.id.searchEditText);
        // The search applies to the current column's tiles; here 'NORTH.LINE' still finds North
        // Line.
        search.setText("NORTH.LINE");
        assertEquals(Arrays.asList("North Line"), ColumnScreens.names(grid));
        ColumnScreens.column(activity, "ALL");
        search.setText("de s");
        assertEquals(Arrays.asList("Desert Patrol"), ColumnScreens.names(grid));
        ColumnScreens.column(activity, "ACTION");
        search.setText("CLASS");
        // In ACTION the search runs over subcategory names, so 'CLASS' keeps Action Classics.
        assertEquals(Arrays.asList("Action Classics"), ColumnScreens.names(grid));
    }

    /** A series category holding one series: its tile stays that series' before and after it is opened. */
    @Test
    public void aLoneSeriesIsFavouredAndFoundAsASeries() throws Exception {
        CategoryItem lone = new CategoryItem(501, "Harbour Lights", false);
        lone.setIsSeries(true);
        lone.setImage("http://iptv.example:8000/images/series_501.png");
        // The one-series category is added to the VOD items before start and shows up as the LONE
        // SERIES column.
        AppModel.getInstance().getM3UVideosItems().add(VodTestSupport.series(30, "Lone Series", lone));
        MainActivity activity = start(null, null);
        GridView grid = ColumnScreens.grid(activity);
        ColumnScreens.column(activity, "LONE SERIES");
        // Favouring the tile writes the series id 501 to category_favorite_video, not to favorite.
        ColumnScreens.longPress(grid, "Harbour Lights");
        assertEquals("501", prefs.getString("category_favorite_video", null));
        ColumnScreens.click(grid, "Harbour Lights");
        StandInServer.waitFor("the episodes", () -> ColumnScreens.names(grid).size() == 5);
        activity.onBackPressed();
        // After the series has been opened and closed, the tile still behaves as that series. A
        // second long press clears 501, and favorite stays empty.
        ColumnScreens.longPress(grid, "Harbour Lights");
        assertEquals("", prefs.getString("category_favorite_video", null));
        assertEquals("", prefs.getString("favorite", ""));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("harbour");
        assertEquals(Arrays.asList("Harbour Lights"), ColumnScreens.names(grid));
        // Found again through the search, the tile still opens the series' five episodes.
        ColumnScreens.click(grid, "Harbour Lights");
        StandInServer.waitFor("the episodes again", () -> ColumnScreens.names(grid).size() == 5);
    }

    private static void play(MainActivity activity, String film, int result) throws Exception {
        // Clicks the film, then hands the MovieInfoActivity intent it started back with the given
        // result code.
        ColumnScreens.click(ColumnScreens.grid(activity), film);
        shadowOf(activity).receiveResult(ColumnScreens.started(activity, MovieInfoActivity.class), result, null);
    }

    /** Each "filter_videos" value lists what it names, without the column menu. */
    @Test
    public void filters() throws Exception {
        // The id 999 matches no film, and starting the favourites filter drops it, leaving
        // '1202:1001'.
        prefs.edit().putString("favorite", "1202:999:1001").putString("category_favorite_video", "502").commit();

        MainActivity activity = start("favorites", null);
        assertEquals(Arrays.asList("Harbour Run", "Mountain Pass"), ColumnScreens.names(ColumnScreens.grid(activity)));
        assertEquals("1202:1001", prefs.getString("favorite", null));
        // A filtered screen hides the column menu.
        assertEquals(View.GONE, activity.findViewById(R.id.showtime_menu).getVisibility());

        // favorite_subCategories lists the series named in category_favorite_video, here 502.
        assertEquals(Arrays.asList("North Line"), ColumnScreens.names(ColumnScreens.grid(start("favorite_subCategories", null))));
        assertEquals(Arrays.asList("The Wrong Wedding", "Harbour Run", "Iron Valley", "Night Signal", "Uncle on Holiday",
                "Desert Patrol", "Mountain Pass"), ColumnScreens.names(ColumnScreens.grid(start("last_films", null))));
        assertEquals(Arrays.asList("North Line", "Harbour Lights"), ColumnScreens.names(ColumnScreens.grid(start("last_series", null))));
        // the entries that follow the named one (in the stand-in catalogue no "=" header ends them)
        assertEquals(Arrays.asList("The Wrong Wedding", "Uncle on Holiday"), ColumnScreens.names(ColumnScreens.grid(start("subcategory", "Night Signal"))));

        // no live columns loaded yet: nothing to archive
        activity = start("tv_archive", null);
        assertTrue(activity.isFinishing());
        assertEquals("No TV Archive Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvArchiveListsArchivedChannelsAndTheirProgrammes() throws Exception {
        M3UItem quiet = new M3UItem(); // an archived channel with no programmes, the last to answer
        quiet.setId(999);
        quiet.setChannelName("Quiet");
        quiet.setHasArchive(true);
        CategoryItem last = new CategoryItem(99, "Quiet", false);
        last.addEpisode(quiet);
        // The archived channel is appended to the live categories so the tv_archive filter has one
        // more channel to query.
        AppModel.getInstance().getM3UChannelsItems().add(last);
        // The live screen is started first so its columns are loaded before the archive filter
        // looks for them.
        ColumnScreens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // the live screen seen first
        final MainActivity activity = start("tv_archive", null);
        // The archive screen hides its loading view once every archived channel has answered;
        // Quiet, with no programmes, is left out of the list.
        StandInServer.waitFor("the programmes", () -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        GridView grid = ColumnScreens.grid(activity);
        assertEquals(Arrays.asList("World News 24"), ColumnScreens.names(grid));
        ColumnScreens.click(grid, "World News 24");
        // World News 24 lists four programmes, and the first one is opened.
        assertEquals(4, ColumnScreens.names(grid).size());
        String first = ColumnScreens.names(grid).get(0);
        ColumnScreens.click(grid, first);
        Intent info = ColumnScreens.started(activity, MovieInfoActivity.class);
        assertEquals(first, info.getStringExtra("movie_title"));
        // An archived programme plays through a timeshift URL built from the credentials, the
        // channel's stream id 101 and a start time, and is flagged is_archive.
        assertTrue(info.getStringExtra("movie_url").contains("/streaming/timeshift.php?username=demo_user&password=demo_pass&stream=101&start="));
        assertTrue(info.getBooleanExtra("is_archive", false));
        activity.onBackPressed();
        // Back from the programmes returns to the channel list without finishing the activity.
        assertEquals(Arrays.asList("World News 24"), ColumnScreens.names(grid));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadedColumnListsRecordingsAndDeletesOne() throws Exception {
        // Recordings are read from RecordedVideos in external storage. A tile title is the words
        // before the number in the file name, with '_' turned into spaces.
        File dir = new File(Environment.getExternalStorageDirectory(), "RecordedVideos");
        dir.mkdirs();
        File recording = new File(dir, "Night_Signal_1734450000123-encrypted.ts");
        Files.write(recording.toPath(), new byte[64]);
        Files.write(new File(dir, "Harbour_Run_1734450000789-encrypted.ts").toPath(), new byte[64]);
        Files.write(new File(dir, "Empty_1734450000456-encrypted.ts").toPath(), new byte[0]); // an empty file is left out

        MainActivity activity = start(null, null);
        GridView grid = ColumnScreens.grid(activity);
        ColumnScreens.column(activity, "DOWNLOADED");
        // The order of recordings in the grid is not relied on, hence the set comparison.
        assertEquals(new HashSet<>(Arrays.asList("Night Signal", "Harbour Run")), new HashSet<>(ColumnScreens.names(grid)));
        EditText search = activity.findViewById(R.id.searchEditText);
        // The search filter is set before the delete so the test can check that the filtered list
        // is refreshed afterwards.
        search.setText("night");
        ColumnScreens.longPress(grid, "Night Signal");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete Night Signal?", shadowOf(dialog).getMessage().toString());
        // Confirming deletes the file, and idling the main looper lets the grid update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(recording.exists());
        assertEquals(Collections.emptyList(), ColumnScreens.names(grid));
        // Clearing the search shows the one recording that is left.
        search.setText("");
        assertEquals(Arrays.asList("Harbour Run"), ColumnScreens.names(grid));
    }
}
