package com.jaltator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.repo.VodRepository;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Issue 6 helper: signs in as a stored account, loads the catalogue as the splash does and the VOD repository as the landing does. */
public final class Issue6Vod {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void signIn() throws Exception {
        StandInServer.ensureStarted();
        PreferenceConnector.writeString(app(), "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app(), "PASSWORD", "demo_pass");
    }

    public static void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    public static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    /** The panel's catalogue, fetched through AppModel as SplashActivity does. */
    public static void loadCatalogue() throws Exception {
        AppModel model = AppModel.getInstance();
        model.setM3UVideosItems(new ArrayList<>());
        model.setM3UChannelsItems(new ArrayList<>());
        model.fetchM3uItems(app(), result -> { }, e -> { throw new AssertionError(e); }, e -> { throw new AssertionError(e); });
        waitFor(() -> model.isVodLoaded() && model.isLiveLoaded());
    }

    /** Loads the VOD repository from AppModel's catalogue, as MoviesLandingActivity does. */
    public static VodRepository loadRepository() throws Exception {
        VodRepository.getInstance().dispose();
        VodRepository repository = VodRepository.getInstance();
        boolean[] done = new boolean[1];
        repository.load(app(), () -> done[0] = true);
        waitFor(() -> done[0]);
        return repository;
    }

    /** A film category of a composed catalogue, its films given as id, title, added time. */
    public static CategoryItem films(int id, String name, Object... films) {
        CategoryItem category = new CategoryItem(id, name, false);
        for (int i = 0; i < films.length; i += 3) {
            M3UItem film = new M3UItem();
            film.setChannelName((String) films[i + 1]);
            film.setStreamURL("http://media-portal.example:8000/movie/demo_user/demo_pass/" + films[i] + ".mp4");
            film.setAddedTimeStamp(((Number) films[i + 2]).longValue());
            film.setCategoryId(id);
            category.addEpisode(film);
        }
        return category;
    }

    /** A series category of a composed catalogue holding the given series. */
    public static CategoryItem series(int id, String name, CategoryItem... series) {
        CategoryItem category = new CategoryItem(id, name, false);
        category.setIsSeries(true);
        for (CategoryItem s : series) s.setIsSeries(true);
        category.setSubCategories(new ArrayList<>(Arrays.asList(series)));
        return category;
    }

    /** Loads the repository from a composed catalogue, through the same command as the panel's. */
    public static VodRepository loadRepository(CategoryItem... categories) throws Exception {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>(Arrays.asList(categories)));
        return loadRepository();
    }

    public static void forget() {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>());
        VodRepository.getInstance().dispose();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
