/*
 * Holds the video-on-demand catalogue in memory as a list of top-level categories, filled by load
 * from an asynchronous network fetch, and answers queries over it: series and film category names,
 * per-position video and subcategory lists, the newest films and series, and favourites read from
 * colon-separated id lists in the default shared preferences. Season and episode data for one
 * series is fetched on demand on a background thread and passed to an ISeasonsListener. Recorded
 * files on each storage volume are turned into local videos. load must run before the queries that
 * iterate categoryVos without a null check, since the list is only assigned there.
 */
package com.jaltator.repo;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.playerTVPRO.R;
import com.jaltator.business.FetchVideosTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.gui.utils.callback.StorageUtils;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodGenreVo;
import com.jaltator.vos.VodVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.util.Util;

public class VodRepository {
    /**
     * Shared instance, set by the constructor itself, so an instance created by getInstance
     * registers itself, and dispose resets the field to null.
     */
    private static VodRepository vodRepository;

    /**
     * Top-level categories in server order: null until load runs, an empty list while the fetch is
     * in flight, then the first genre's categories.
     */
    private List<CategoryVo> categoryVos;

    private boolean isLoaded;

    private FetchVideosTask fetchVideosTask;

    private VodRepository() {
        vodRepository = this;
    }

    /**
     * Starts the fetch and returns at once. The callback runs only from the completion listener,
     * after categoryVos has been replaced and cleaned. The error listeners only show a toast and
     * do not run the callback.
     */
    public void load(final Context context, final Runnable callback) {
        // Reset first, so queries made while the fetch is in flight see an empty catalogue rather
        // than the previous one.
        categoryVos = new ArrayList<>();

        fetchVideosTask = new FetchVideosTask();
        fetchVideosTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
            @Override
            public void onComplete(List<VodGenreVo> vodGenreVos) {
                isLoaded = true;

                // A null or empty result keeps the empty list set at the start of load, but the
                // load is still marked done and the callback still runs.
                if (vodGenreVos != null && !vodGenreVos.isEmpty()) {
                    // Only the first genre is used; any further genres in the result are ignored.
                    VodGenreVo vodGenreVo = vodGenreVos.get(0);

                    categoryVos = vodGenreVo.getCategoryVos();

                    for (CategoryVo categoryVo : categoryVos) {

                        int i = 0;
                        Iterator<VodVo> iterator = categoryVo.getVideos().iterator();
                        while (iterator.hasNext()) {
                            VodVo video = iterator.next();

                            // Titles wrapped in double dashes at both ends are dropped through the
                            // iterator, so the list can shrink during the walk. Server order
                            // counts only the videos kept: titles A, --X--, B get orders 0 and 1.
                            if (video.getTitle().startsWith("--") && video.getTitle().endsWith("--")) {
                                iterator.remove();
                                continue;
                            }
                            video.setServerOrder(i++);
                        }

                        // Subcategories get their own numbering from 0, in list order.
                        i = 0;
                        for (CategoryVo subCategory : categoryVo.getSubcategories()) {
                            subCategory.setServerOrder(i++);
                        }
                    }
                }

                callback.run();
            }
        });
        fetchVideosTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                Util.toaster(context, context.getResources().getString(R.string.error_generic));
            }
        });
        fetchVideosTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
            @Override
            public void onNetworkException(NetworkErrorException e) {
                Util.toaster(context, context.getResources().getString(R.string.error_internet_connection));
            }
        });
        fetchVideosTask.execute();
    }

    /**
     * A category counts as a series here when it has subcategories. getFilmsNames takes the
     * opposite test, so each category lands in exactly one of the two lists.
     */
    public List<String> getSeriesNames() {
        List<String>names = new ArrayList<>();

        for (CategoryVo category : categoryVos) {
            if (category.getSubcategories().size() > 0)
                names.add(category.getName());
        }

        return names;
    }

    public List<String> getFilmsNames() {
        List<String>names = new ArrayList<>();

        for (CategoryVo category : categoryVos) {
            if (category.getSubcategories().size() == 0)
                names.add(category.getName());
        }

        return names;
    }

    /**
     * position indexes the full categoryVos list, not the filtered name lists. A new list is
     * returned, so callers can reorder or trim it without changing the catalogue.
     */
    public List<VodVo> getVideosAtPosition(int position) {
        if (categoryVos == null || categoryVos.isEmpty())
            return new ArrayList<>();

        return new ArrayList<VodVo>(categoryVos.get(position).getVideos());
    }

    public List<CategoryVo> getCategoryVosAtPosition(int position) {
        if (categoryVos == null || categoryVos.isEmpty())
            return new ArrayList<>();

        return new ArrayList<>(categoryVos.get(position).getSubcategories());
    }

    /**
     * Finds the series among the subcategories of series categories and returns it at once. If no
     * series has that id, it returns null and no fetch starts, so the listener is never called.
     * Otherwise the seasons are fetched on a new thread and delivered to seasonsListener on that
     * thread, not the UI thread.
     */
    public CategoryVo getSeasonsOfSeries(final Context context, final int categoryId, final ISeasonsListener seasonsListener) {
        CategoryVo category = null;

        // TROVA LA CATEGORIA A CUI APPARTIENE LA SERIE
        outer:
        for (CategoryVo seriesCategory : categoryVos) {
            if (seriesCategory.isSeries() && !seriesCategory.getSubcategories().isEmpty()) {
                for (CategoryVo tmp : seriesCategory.getSubcategories()) {
                    if (tmp.getCategoryId() == categoryId) {
                        category = tmp;
                        break outer;
                    }
                }
            }
        }

        if (category == null) {
            return null;
        }

        final List<CategoryVo> seasons = new ArrayList<>();

        final CategoryVo finalCategory = category;
        new Thread(new Runnable() {
            BufferedReader seriesEpisodesBufferedReader = null;
            @Override
            public void run() {
                String strJSONSubcategories;

                // The credentials are URI-encoded because they go into both the query string here
                // and the path of each episode stream URL below.
                String username = Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""));
                String password = Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""));

                try {
                    URL urlEpisodes = new URL("http://iptv-server.example:8000/player_api.php?username=" + username + "&password=" + password + "&action=get_series_info&series_id=" + categoryId);
                    seriesEpisodesBufferedReader = new BufferedReader(
                            new InputStreamReader(urlEpisodes.openStream()));
                } catch (Exception e) {
                    if (seriesEpisodesBufferedReader != null)
                        try {
                            seriesEpisodesBufferedReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                }
                // read from the urlconnection via the bufferedreader
                StringBuilder builder = new StringBuilder();
                String str;
                try {
                    while ((str = seriesEpisodesBufferedReader.readLine()) != null) {
                        if (builder.length() != 0) {
                            builder.append("\n");
                        }
                        builder.append(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strJSONSubcategories = builder.toString();
                try {

                    if (seriesEpisodesBufferedReader != null)
                        seriesEpisodesBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // structure data for arraylist of cactegories
                JSONObject jsonEpisodes = null;
                try {
                    // The response is expected to hold an "episodes" object that maps each season
                    // number to an array of episodes. If it does not, jsonEpisodes stays null and
                    // the thread ends without calling the listener.
                    jsonEpisodes = new JSONObject(strJSONSubcategories).optJSONObject("episodes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonEpisodes == null)
                    return;

                // Builds one CategoryVo per key. Its id is the key parsed as an integer and its
                // name is "Season " plus the key, so key "2" gives id 2 named "Season 2". Seasons
                // are added in the JSON object's key order.
                for (final Iterator iterator = jsonEpisodes.keys(); iterator.hasNext(); ) {
                    String subCategoryId = (String)iterator.next();
                    JSONArray episodesSubCategory = null;
                    try {
                        episodesSubCategory = jsonEpisodes.getJSONArray(subCategoryId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject episodeJSONObject;
                    CategoryVo categoryVo = new CategoryVo(Integer.valueOf(subCategoryId), new CategoryItem(Integer.valueOf(subCategoryId), "Season " + subCategoryId, false));

                    for (int i = 0; i < episodesSubCategory.length(); i++) {
                        try {
                            episodeJSONObject = (JSONObject) episodesSubCategory.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            episodeJSONObject = null;
                        }

                        M3UItem channelItem = new M3UItem();
                        int iEpisodeId = episodeJSONObject.optInt("id");
                        channelItem.setId(iEpisodeId);
                        channelItem.setChannelName(episodeJSONObject.optString("title"));
                        try {
                            channelItem.setLogoURL(episodeJSONObject.getJSONObject("info").getString("movie_image"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each episode carries the series id as its category, not the season
                        // number.
                        channelItem.setCategoryId(categoryId);

                        channelItem.setAddedTimeStamp(episodeJSONObject.optLong("added"));
                        channelItem.setHasArchive(false);
                        // The stream URL is built from the encoded credentials, the episode id and
                        // its container extension; id 501 with extension mkv ends in "/501.mkv".
                        channelItem.setStreamURL("http://iptv-server.example:8000/series/" + username + "/" + password+"/" + iEpisodeId + "." + episodeJSONObject.optString("container_extension"));

                        VodVo vodVo = new VodVo();
                        vodVo.setId(channelItem.getId());
                        vodVo.setTitle(channelItem.getChannelName());
                        vodVo.setUrl(channelItem.getStreamURL());
                        vodVo.setAddedTimestamp(channelItem.getAddedTimeStamp());
                        vodVo.setCategoryId(channelItem.getCategoryId());

                        // An episode without its own image falls back to the series cover.
                        if (channelItem.getLogoURL() == null || channelItem.getLogoURL().isEmpty()) {
                            vodVo.setCover(finalCategory.getImage());
                        } else {
                            vodVo.setCover(channelItem.getLogoURL());
                        }

                        categoryVo.getVideos().add(vodVo);
                    }

                    seasons.add(categoryVo);
                }

                // The listener is called once, after every season has been parsed.
                seasonsListener.onSeasonsReceived(seasons);
            }
        }).start();

        return category;
    }

    /**
     * The "favorite" preference is a colon-separated list of video ids, matched against each
     * video's id as a string. Results follow catalogue order, and a video found in several
     * categories is added once per category.
     */
    public List<VodVo> getFavoriteVideos(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        List<VodVo> favoriteVideos = new ArrayList<>();

        String[] favorites = null;
        String preference = sp.getString("favorite",
                "");
        if (!TextUtils.isEmpty(preference)) {
            // A value with no colon is treated as a single id.
            if (preference.contains(":")) {
                favorites = preference.split(":");
            } else {
                favorites = new String[1];
                favorites[0] = preference;
            }
        }

        if (favorites != null) {
            List<String> favoritesIds = new ArrayList<>(Arrays.asList(favorites));

            for(CategoryVo categoryVo : categoryVos) {
                for (VodVo vodVo : categoryVo.getVideos()) {
                    if (favoritesIds.contains(String.valueOf(vodVo.getId())))
                        favoriteVideos.add(vodVo);
                }
            }
        }

        return favoriteVideos;
    }

    /**
     * Uses the same scheme under the "category_favorite_video" key, matched against series inside
     * series categories. Each match is flagged as favourite in place, so the flag stays on the
     * shared catalogue objects. The result is sorted by name.
     */
    public List<CategoryVo> getFavoriteSeries(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        List<String> favorites = null;
        String preference = sp.getString("category_favorite_video",
                "");

        if (preference.isEmpty())
            favorites = new ArrayList<>();
        else if (!preference.contains(":")) {
            favorites = new ArrayList<>();
            favorites.add(preference);
        }
        else
            favorites = Arrays.asList(preference.split(":"));

        List<CategoryVo> favoriteSeries = new ArrayList<>();
        if (favorites.size() > 0) {
            for (CategoryVo categoryVo : categoryVos) {
                if (categoryVo.isSeries()) {
                    if (categoryVo.getSubcategories() != null) {
                        for (CategoryVo series : categoryVo.getSubcategories()) {
                            if (favorites.contains(String.valueOf(series.getCategoryId()))) {
                                series.setFavorite(true);

                                favoriteSeries.add(series);
                            }
                        }
                    }
                }
            }
        }

        Collections.sort(favoriteSeries, new Comparator<CategoryVo>() {
            @Override
            public int compare(CategoryVo categoryVo, CategoryVo t1) {
                return categoryVo.getName().compareTo(t1.getName());
            }
        });

        return favoriteSeries;
    }

    /**
     * Gathers videos from non-series categories, skipping titles that start with "=" or "#". It
     * sorts them newest first by added timestamp and returns at most 50, as a subList view of a
     * fresh list.
     */
    public List<VodVo> getLastFilms() {
        List<VodVo> videos = new ArrayList<>();

        for (CategoryVo category : categoryVos) {
            if (category.isSeries())
                continue;

            for (VodVo video : category.getVideos()) {

                if (video.getTitle().startsWith("="))
                    continue;

                if (video.getTitle().startsWith("#"))
                    continue;

                videos.add(video);
            }
        }

        Collections.sort(videos, new Comparator<VodVo>() {
            @Override
            public int compare(VodVo o, VodVo t1) {
                return (int)(t1.getAddedTimestamp() - o.getAddedTimestamp());
            }
        });

        return videos.subList(0, videos.size()<50?videos.size():50);
    }

    /**
     * Gathers every series from the series categories, sorts them by category id from highest to
     * lowest and returns at most 10.
     */
    public List<CategoryVo> getLastSeries() {
        List<CategoryVo> series = new ArrayList<>();

        for (CategoryVo category : categoryVos) {
            if (!category.isSeries())
                continue;

            series.addAll(category.getSubcategories());
        }

        Collections.sort(series, new Comparator<CategoryVo>() {
            @Override
            public int compare(CategoryVo o, CategoryVo t1) {
                return t1.getCategoryId() - o.getCategoryId();
            }
        });

        return series.subList(0, series.size()<10?series.size():10);
    }

    /**
     * Scans a RecordedVideos folder on each storage volume and turns every non-empty file into a
     * local video. File names are expected in the form title_id.ext, and the underscores in the
     * title become spaces.
     */
    public List<VodVo> getDownloadedVideos(Context context) {
        List<VodVo> videos = new ArrayList<>();

        for (StorageUtils.StorageInfo storageInfo : StorageUtils.getStorageList()) {
            File folder = new File(storageInfo.getPath() + "/" + "RecordedVideos");

            File[] files = folder.listFiles();

            if (files != null) {
                Dictionary<String, Integer> dicoRecord = new Hashtable<>();
                for (File file : files) {
                    if (file.length() > 0) {
                        VodVo video = new VodVo();

                        // For example, "My_Show_12345678.ts" gives the title "My Show".
                        String title = file.getName().substring(0, file.getName().lastIndexOf("_")).replaceAll("_", " ");
                        // Repeated titles are numbered. The counter starts from the count stored
                        // for this title, or 1, and rises for each already-collected video with
                        // the bare title, so three files titled A become A, A 2 and A 3. The
                        // counts are kept per folder.
                        Integer occurrencyCounter = dicoRecord.get(title);
                        if (occurrencyCounter == null) {
                            occurrencyCounter = 1;
                        }

                        for (VodVo vodVo : videos) {
                            if (vodVo.getTitle().equals(title)) {
                                occurrencyCounter++;
                                dicoRecord.put(title, occurrencyCounter);
                            }
                        }
                        if (occurrencyCounter > 1) {
                            title = title + " " + occurrencyCounter;
                        }

                        // The cover comes from a private preferences file named after the numbered
                        // title, under the key "image". If none is stored, the cover is left
                        // unset.
                        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
                        String imageUrl = sp.getString("image", "");
                        if (!imageUrl.isEmpty()) {
                            video.setCover(imageUrl);
                        }

                        video.setTitle(title);
                        video.setUrl("file://" + file.getAbsolutePath());

                        // The id text lies between the last underscore and the last dot, and is
                        // cut at the first dash if there is one. For example, "12345678-1" becomes
                        // "12345678", and dropping its final three characters gives id 12345.
                        String idText = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().lastIndexOf("."));
                        if (idText.contains("-"))
                            idText = idText.substring(0, idText.indexOf("-"));

                        // the last three digits of the id part are not part of the id
                        video.setId(Integer.valueOf(idText.substring(0, idText.length() - 3)));

                        videos.add(video);
                    }
                }
            }
        }

        return videos;
    }

    /**
     * Checks whether videoId appears, as an exact string, in the colon-separated "favorite"
     * preference.
     */
    public boolean isVideoFavorite(Context context, String videoId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String[] favorites = null;
        String preference = sp.getString("favorite", "");
        if (!TextUtils.isEmpty(preference)) {
            favorites = preference.split(":");
        }

        if (favorites != null) {
            List<String> favoritesIds = new ArrayList<>(Arrays.asList(favorites));

            if (favoritesIds.contains(String.valueOf(videoId))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether seriesId appears, as an exact string, in the colon-separated
     * "category_favorite_video" preference.
     */
    public boolean isSeriesFavorite(Context context, String seriesId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String[] favorites = null;
        String preference =  sp.getString("category_favorite_video", "");
        if (!TextUtils.isEmpty(preference)) {
            favorites = preference.split(":");
        }

        if (favorites != null) {
            List<String> favoritesIds = new ArrayList<>(Arrays.asList(favorites));

            if (favoritesIds.contains(String.valueOf(seriesId))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the existing instance, or builds a new one, which the constructor registers as the
     * shared instance.
     */
    public static VodRepository getInstance() {
        return vodRepository == null ? new VodRepository() : vodRepository;
    }

    /**
     * After this call, the next getInstance creates a fresh repository that has no catalogue until
     * load runs again.
     */
    public void dispose() {
        vodRepository = null;
    }

    /**
     * Callback for getSeasonsOfSeries. It is invoked on the background thread with one CategoryVo
     * per season.
     */
    public interface ISeasonsListener {
        public void onSeasonsReceived(List<CategoryVo> seasons);
    }
}
