/*
 * Checks how VodRepository, loaded by VodTestSupport from film and series categories, sorts what
 * it holds: which categories and items survive, the order each keeps, favourites read from
 * preferences, and the newest films and series. Each test loads its own data, and tearDown calls
 * VodTestSupport.forget after every test, pass or fail.
 */
package com.jaltator.repo;

import static com.jaltator.VodTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivetor.parser.CategoryItem;
import com.jaltator.VodTestSupport;
import com.jaltator.models.ICarouselItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodRepositoryRulesTest {

    @After
    public void tearDown() {
        VodTestSupport.forget();
    }

    /** "title#serverOrder" of each item, or "id" of each with ids set. */
    private static String list(List<? extends ICarouselItem> items, boolean ids) {
        // Each entry ends with a comma, so Zeta at order 0 and Alpha at order 1 give
        // "Zeta#0,Alpha#1,", and an empty list gives "".
        String out = "";
        for (ICarouselItem item : items) out += (ids ? item.getID() : item.getTitle() + "#" + item.getServerOrder()) + ",";
        return out;
    }

    @Test
    public void filmsAndSeriesSplitWithHeadersDroppedAndFavouritesReadFromTheirPreferences() throws Exception {
        // Films come as triples of id, title and a third number. The "--Header--" item is gone,
        // and server orders count only the kept items. The empty category 11 gets no name.
        // Positions run over the kept categories, films first, so Action is 0 and Shows is 1, and
        // each getter returns empty at the other's position.
        VodRepository repository = VodTestSupport.loadRepository(
                VodTestSupport.films(10, "Action", 1, "Zeta", 5, 2, "--Header--", 6, 3, "Alpha", 7),
                VodTestSupport.films(11, "Empty"),
                VodTestSupport.series(20, "Shows", new CategoryItem(502, "Show B", false), new CategoryItem(501, "Show A", false)));
        assertEquals("[Action]|[Shows]", repository.getFilmsNames() + "|" + repository.getSeriesNames());
        assertEquals("Zeta#0,Alpha#1,", list(repository.getVideosAtPosition(0), false));
        assertEquals("1,3,", list(repository.getVideosAtPosition(0), true));
        assertEquals("Show B#0,Show A#1,", list(repository.getCategoryVosAtPosition(1), false));
        assertTrue(repository.getCategoryVosAtPosition(0).isEmpty() && repository.getVideosAtPosition(1).isEmpty());

        assertTrue(repository.getFavoriteVideos(app()).isEmpty() && repository.getFavoriteSeries(app()).isEmpty());
        VodTestSupport.pref("favorite", "3");
        assertEquals("3,", list(repository.getFavoriteVideos(app()), true));
        VodTestSupport.pref("favorite", "3:1");
        assertEquals("1,3,", list(repository.getFavoriteVideos(app()), true));
        assertTrue(repository.isVideoFavorite(app(), "1"));
        assertFalse(repository.isVideoFavorite(app(), "2"));
        VodTestSupport.pref("category_favorite_video", "502:501");
        assertEquals("Show A#1,Show B#0,", list(repository.getFavoriteSeries(app()), false));
        assertTrue(repository.isSeriesFavorite(app(), "501"));
        // This is false although 50 begins both stored ids, so stored ids match only whole.
        assertFalse(repository.isSeriesFavorite(app(), "50"));
    }

    @Test
    public void newestAreTheFiftyLatestFilmsAndTheTenHighestSeries() throws Exception {
        Object[] a = new Object[3 * 32];
        Object[] b = new Object[3 * 30];
        for (int i = 0; i < 30; i++) {
            a[3 * i] = 100 + 2 * i; a[3 * i + 1] = "A" + (2 * i); a[3 * i + 2] = 1000 + 2 * i;
            b[3 * i] = 101 + 2 * i; b[3 * i + 1] = "B" + (2 * i + 1); b[3 * i + 2] = 1001 + 2 * i;
        }
        // The two extra triples carry the highest ids and third numbers in the data, yet the
        // expected list starts at 159, so both marked titles are left out. The 60 ids from 100 to
        // 159 then leave 159 down to 110 as the fifty latest.
        a[90] = 900; a[91] = "=Separator"; a[92] = 5000;
        a[93] = 901; a[94] = "#Notice"; a[95] = 5001;
        CategoryItem[] shows = new CategoryItem[12];
        // 5 and 12 share no factor, so (i*5)%12 visits 0 to 11 once each. The ids 501 to 512
        // therefore arrive shuffled, and the ten highest, 512 down to 503, are expected in
        // descending order.
        for (int i = 0; i < 12; i++) shows[i] = new CategoryItem(501 + (i * 5) % 12, "S" + i, false);
        VodRepository repository = VodTestSupport.loadRepository(VodTestSupport.films(10, "A", a), VodTestSupport.films(11, "B", b),
                VodTestSupport.series(20, "Shows", shows));

        String films = list(repository.getLastFilms(), true);
        assertTrue(films, films.startsWith("159,158,157,") && films.endsWith(",111,110,"));
        assertEquals(50, repository.getLastFilms().size());
        assertEquals("512,511,510,509,508,507,506,505,504,503,", list(repository.getLastSeries(), true));
    }
}
