/*
 * Checks that M3UToolSet.load turns a saved panel answer into categories of films, channels and
 * series, using the server StandInServer starts and the signed-in preferences. Each test writes
 * JSON with saved, loads it and finds categories with named; the first item's stream type picks
 * which category list is fetched.
 */
package com.brivetor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3UParserTest {

    private Context context;

    /**
     * Runs once for the class, so both tests share one server process; ensureStarted returns at
     * once if port 8000 already answers.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * The user name and password are rewritten before each test because the second test changes
     * the password.
     */
    @Before
    public void signedIn() {
        context = StandInServer.signIn();
    }

    /** A panel answer saved to a file, as LoadM3UItemsCommand keeps it. */
    private String saved(String json) throws Exception {
        // Every call writes the same file, so a later answer overwrites the earlier one.
        File file = new File(context.getFilesDir(), "answer.json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        return file.getPath();
    }

    /**
     * A linear search by exact name; a missing category fails the test with its name rather than a
     * null pointer.
     */
    private static CategoryItem named(List<CategoryItem> categories, String name) {
        for (CategoryItem category : categories) if (category.getName().equals(name)) return category;
        throw new AssertionError("no category " + name);
    }

    @Test
    public void streamUrlsTypesAndRatingsOfFilms() throws Exception {
        List<CategoryItem> categories = M3UToolSet.load(context, saved("["
                + "{\"stream_id\":1001,\"stream_type\":\"movie\",\"category_id\":10,\"rating\":\"7.2\",\"container_extension\":\"mp4\"},"
                + "{\"stream_id\":1002,\"stream_type\":\"movie\",\"category_id\":10,\"rating\":\"6.5>\",\"container_extension\":\"mkv\"},"
                + "{\"stream_id\":1003,\"stream_type\":\"movie\",\"category_id\":10,\"rating\":\"\",\"container_extension\":\"mp4\"},"
                + "{\"stream_id\":1201,\"stream_type\":\"movie\",\"category_id\":12,\"rating\":\"Non\",\"container_extension\":\"mp4\"},"
                + "{\"stream_id\":1101,\"stream_type\":\"movie\",\"category_id\":11,\"rating\":\"n/a\",\"container_extension\":\"avi\"},"
                + "{\"stream_id\":101,\"stream_type\":\"live\",\"category_id\":1,\"tv_archive\":1}]"));

        // the first item is a film, so the VOD categories are asked for; the channel fits none
        assertEquals("Action Classics", categories.get(2).getName());
        // Action holds the three films with category_id 10, in the order of the answer.
        List<M3UItem> action = named(categories, "Action").getEpisodes();
        assertEquals(3, action.size());
        M3UItem film = action.get(0);
        // Films come back with type 2; channels, in the second test, come back with type 1.
        assertEquals(2, film.getType());
        assertEquals("http://media-portal.example:8000/movie/demo_user/demo_pass/1001.mp4", film.getStreamURL());
        // The expected rating is the panel's value doubled: "7.2" gives 14.4, and "6.5>" gives
        // 13.0, so the trailing non-digit still reads as 6.5.
        assertEquals(14.4, film.getRating(), 1e-9);
        assertEquals("http://media-portal.example:8000/movie/demo_user/demo_pass/1002.mkv", action.get(1).getStreamURL());
        assertEquals(13.0, action.get(1).getRating(), 1e-9);
        // An empty rating, "Non" and "n/a" each give 0.
        assertEquals(0.0, action.get(2).getRating(), 0);
        assertEquals(0.0, named(categories, "Action Classics").getEpisodes().get(0).getRating(), 0);
        assertEquals(0.0, named(categories, "Comedy").getEpisodes().get(0).getRating(), 0);
        // Five films in all, so every movie entry lands in some category and the live entry in
        // none.
        int films = 0;
        for (CategoryItem category : categories) films += category.getEpisodes().size();
        assertEquals(5, films);
    }

    @Test
    public void channelCategoriesAndSeries() throws Exception {
        // Here the first item is live, so the channel categories are fetched instead.
        List<CategoryItem> categories = M3UToolSet.load(context, saved("["
                + "{\"stream_id\":101,\"stream_type\":\"live\",\"category_id\":1,\"tv_archive\":1},"
                + "{\"stream_id\":201,\"stream_type\":\"live\",\"category_id\":2,\"tv_archive\":0}]"));

        // The four categories are News, Sports, Kids and Drama Series; Kids stays empty because no
        // entry carries its id.
        assertEquals(4, categories.size());
        M3UItem channel = named(categories, "News").getEpisodes().get(0);
        assertEquals(1, channel.getType());
        // Channel URLs use the live path and a .ts extension, with no container_extension in the
        // answer.
        assertEquals("http://media-portal.example:8000/live/demo_user/demo_pass/101.ts", channel.getStreamURL());
        // tv_archive 1 sets hasArchive and 0 clears it.
        assertTrue(channel.hasArchive());
        assertFalse(named(categories, "Sports").getEpisodes().get(0).hasArchive());
        assertTrue(named(categories, "Kids").getEpisodes().isEmpty());

        // The series category comes last and carries its series as sub-categories rather than
        // episodes.
        CategoryItem drama = categories.get(3);
        assertEquals("Drama Series", drama.getName());
        assertTrue(drama.getIsSeries());
        List<CategoryItem> series = drama.getSubCategories();
        assertEquals(2, series.size());
        assertEquals("Harbour Lights", series.get(0).getName());
        assertEquals("Ana Costa", series.get(0).getDirector());
        // the panel's empty director and genre read as "Unknown"
        assertEquals("Unknown", series.get(1).getDirector());
        assertEquals("Unknown", series.get(1).getGenre());

        // a password the panel refuses gives no category list, and no result
        PreferenceConnector.writeString(context, "PASSWORD", "wrong");
        // The answer itself is valid, so the null comes from the refused category request.
        assertNull(M3UToolSet.load(context, saved("[{\"stream_id\":101,\"stream_type\":\"live\",\"category_id\":1}]")));
        // the panel receives the password as stored, "&" included
        PreferenceConnector.writeString(context, "PASSWORD", "demo_pass&");
        assertNull(M3UToolSet.load(context, saved("[{\"stream_id\":101,\"stream_type\":\"live\",\"category_id\":1}]")));
        // A path to a file that was never written also gives null.
        assertNull(M3UToolSet.load(context, new File(context.getFilesDir(), "none.json").getPath()));
    }
}
