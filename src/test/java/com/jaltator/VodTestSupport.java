package com.jaltator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.gui.VodCarouselActivity;
import com.jaltator.models.AppModel;
import com.jaltator.repo.VodRepository;
import com.playerTVPRO.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Shared by the VOD tests: composed catalogues in the VOD repository, the carousel on a D-pad device, texts and settings. */
public final class VodTestSupport {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A composed catalogue, loaded through the same command as the panel's. */
    public static VodRepository loadRepository(CategoryItem... categories) throws Exception {
        AppModel.getInstance().setM3UVideosItems(new ArrayList<>(Arrays.asList(categories)));
        return StandInServer.loadRepository();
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
        StandInServer.waitFor(() -> true);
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
}
