package com.jaltator.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivetor.parser.CategoryItem;
import com.jaltator.Issue6Vod;
import com.jaltator.models.ICarouselItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodRepositoryRulesTest {

    @After
    public void tearDown() {
        Issue6Vod.forget();
    }

    private static String titles(List<? extends ICarouselItem> items) {
        List<String> titles = new ArrayList<>();
        for (ICarouselItem item : items) titles.add(item.getTitle() + "#" + item.getServerOrder());
        return String.join(",", titles);
    }

    private static VodRepository small() throws Exception {
        return Issue6Vod.loadRepository(
                Issue6Vod.films(10, "Action", 1, "Zeta", 5, 2, "--Header--", 6, 3, "Alpha", 7),
                Issue6Vod.films(11, "Empty"),
                Issue6Vod.series(20, "Shows", new CategoryItem(502, "Show B", false), new CategoryItem(501, "Show A", false)));
    }

    @Test
    public void filmAndSeriesCategoriesSplitWithHeadersDroppedAndServerOrderKept() throws Exception {
        VodRepository repository = small();
        assertEquals(Arrays.asList("Action"), repository.getFilmsNames());
        assertEquals(Arrays.asList("Shows"), repository.getSeriesNames());
        assertEquals("Zeta#0,Alpha#1", titles(repository.getVideosAtPosition(0)));
        assertEquals(Integer.valueOf(3), repository.getVideosAtPosition(0).get(1).getId());
        assertEquals("Show B#0,Show A#1", titles(repository.getCategoryVosAtPosition(1)));
        assertTrue(repository.getCategoryVosAtPosition(0).isEmpty());
        assertTrue(repository.getVideosAtPosition(1).isEmpty());
    }

    @Test
    public void favouritesAreReadFromTheirColonSeparatedPreferences() throws Exception {
        VodRepository repository = small();
        assertTrue(repository.getFavoriteVideos(Issue6Vod.app()).isEmpty());
        assertTrue(repository.getFavoriteSeries(Issue6Vod.app()).isEmpty());

        Issue6Vod.pref("favorite", "3");
        assertEquals("Alpha#1", titles(repository.getFavoriteVideos(Issue6Vod.app())));
        Issue6Vod.pref("favorite", "3:1");
        assertEquals("Zeta#0,Alpha#1", titles(repository.getFavoriteVideos(Issue6Vod.app())));
        assertTrue(repository.isVideoFavorite(Issue6Vod.app(), "1"));
        assertFalse(repository.isVideoFavorite(Issue6Vod.app(), "2"));

        Issue6Vod.pref("category_favorite_video", "502:501");
        assertEquals("Show A#1,Show B#0", titles(repository.getFavoriteSeries(Issue6Vod.app())));
        assertTrue(repository.isSeriesFavorite(Issue6Vod.app(), "501"));
        assertFalse(repository.isSeriesFavorite(Issue6Vod.app(), "50"));
    }

    @Test
    public void newestAreTheFiftyLatestFilmsAndTheTenHighestSeries() throws Exception {
        Object[] a = new Object[3 * 32];
        Object[] b = new Object[3 * 30];
        for (int i = 0; i < 30; i++) {
            a[3 * i] = 100 + 2 * i; a[3 * i + 1] = "A" + (2 * i); a[3 * i + 2] = 1000L + 2 * i;
            b[3 * i] = 101 + 2 * i; b[3 * i + 1] = "B" + (2 * i + 1); b[3 * i + 2] = 1001L + 2 * i;
        }
        a[90] = 900; a[91] = "=Separator"; a[92] = 5000L;
        a[93] = 901; a[94] = "#Notice"; a[95] = 5001L;
        CategoryItem[] shows = new CategoryItem[12];
        for (int i = 0; i < 12; i++) shows[i] = new CategoryItem(501 + (i * 5) % 12, "S" + i, false);
        VodRepository repository = Issue6Vod.loadRepository(Issue6Vod.films(10, "A", a), Issue6Vod.films(11, "B", b),
                Issue6Vod.series(20, "Shows", shows));

        List<? extends ICarouselItem> films = repository.getLastFilms();
        assertEquals(50, films.size());
        assertEquals("B59", films.get(0).getTitle());
        assertEquals("A58", films.get(1).getTitle());
        assertEquals("B11", films.get(48).getTitle());
        assertEquals("A10", films.get(49).getTitle());

        List<? extends ICarouselItem> series = repository.getLastSeries();
        assertEquals(10, series.size());
        assertEquals(Integer.valueOf(512), series.get(0).getID());
        assertEquals(Integer.valueOf(503), series.get(9).getID());
    }
}
