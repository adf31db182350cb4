package com.jaltator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.gui.VodCarouselActivity;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.repo.VodRepository;
import com.playerTVPRO.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Issue 6 helper: a signed-in account, the catalogue loaded as the splash does it, the VOD repository as the landing does. */
public final class Issue6Vod {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in; loads the catalogue through AppModel, and with a true argument the repository from it. */
    public static void online(boolean repository) throws Exception {
        StandInServer.ensureStarted();
        PreferenceConnector.writeString(app(), "USER_NAME", "demo_user");
        PreferenceConnector.writeString(app(), "PASSWORD", "demo_pass");
        AppModel model = AppModel.getInstance();
        model.setM3UVideosItems(new ArrayList<>());
        model.setM3UChannelsItems(new ArrayList<>());
        model.fetchM3uItems(app(), result -> { }, e -> { throw new AssertionError(e); }, e -> { throw new AssertionError(e); });
        waitFor(() -> model.isVodLoaded() && model.isLiveLoaded());
        if (repository) loadRepository();
    }

    public static VodRepository loadRepository() throws Exception {
        VodRepository.getInstance().dispose();
        VodRepository repository = VodRepository.getInstance();
        boolean[] done = new boolean[1];
        repository.load(app(), () -> done[0] = true);
        waitFor(() -> done[0]);
        return repository;
    }

    /** A composed catalogue, loaded through the same command as the panel's. */
    public static VodRepository loadRepository(CategoryItem... categories) throws Exception {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>(Arrays.asList(categories)));
        return loadRepository();
    }

    public static void forget() {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>());
        VodRepository.getInstance().dispose();
    }

    /** A film category; films given as id, title, added time. */
    public static CategoryItem films(int id, String name, Object... films) {
        CategoryItem category = new CategoryItem(id, name, false);
        for (int i = 0; i < films.length; i += 3) {
            M3UItem film = new M3UItem();
            film.setChannelName((String) films[i + 1]);
            film.setStreamURL("http://media-portal.example:8000/movie/demo_user/demo_pass/" + films[i] + ".mp4");
            film.setAddedTimeStamp(((Number) films[i + 2]).longValue());
            category.addEpisode(film);
        }
        return category;
    }

    public static CategoryItem series(int id, String name, CategoryItem... series) {
        CategoryItem category = new CategoryItem(id, name, false);
        category.setIsSeries(true);
        category.setSubCategories(new ArrayList<>(Arrays.asList(series)));
        return category;
    }

    /** A carousel on a D-pad device: out of touch mode, it holds the focus it asks for. */
    public static VodCarouselActivity carousel(String mode, int position) {
        Intent intent = new Intent(app(), VodCarouselActivity.class).putExtra("mode", mode).putExtra("category_position", position);
        VodCarouselActivity activity = Robolectric.buildActivity(VodCarouselActivity.class, intent).setup().get();
        activity.findViewById(R.id.vod_carousel_recyclerView).requestFocusFromTouch();
        return activity;
    }

    public static void key(Activity activity, int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        waitFor(() -> true);
    }

    /** The texts of the given views, joined with "|". */
    public static String text(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append(texts.length() > 0 ? "|" : "").append(((TextView) activity.findViewById(id)).getText());
        return texts.toString();
    }

    public static void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    public static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }
}
