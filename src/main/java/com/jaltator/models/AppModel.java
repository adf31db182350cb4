/*
 * Holds app-wide data behind one lazily created instance: column lists, channel and video maps,
 * the VOD and live category lists, and a static EPG map. fetchM3uItems builds two player API
 * requests from the stored, URL-encoded user name and password and runs both. Each result is
 * stored in its list before it is passed to the caller's listener. isVodLoaded and isLiveLoaded
 * report whether those lists hold data, and reloadData restarts the app flow through
 * SplashActivity.
 */
package com.jaltator.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivetor.parser.CategoryItem;
import com.jaltator.business.FetchM3uItemsTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.SplashActivity;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;
import com.jaltator.vos.VodVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the concept of Singleton pattern.
 */
public class AppModel {
    private static AppModel instance;
    /**
     * Kept so that a new fetchM3uItems call can abort whichever request of the previous call is
     * still running.
     */
    private FetchM3uItemsTask fetchM3uItemsTask, liveTask;
    private HashMap<String, List<ColumnRoot>> columnMap = new HashMap<>();
    private HashMap<String, ChannelVo> channelsMap = new HashMap<>();
    private HashMap<String, VodVo> videosMap = new HashMap<>();
    private List<CategoryItem> m3UChannelsItems = new ArrayList<>();
    private List<CategoryItem> m3UVideosItems = new ArrayList<>();
    /**
     * Static, so it is shared apart from the instance; it stays null until setEPGItems is called.
     */
    private static Map<String, List<EPGItem>> epgItemMap;

    private AppModel() {

    }

    /**
     * Public static method to fetch the instance of this class.
     *
     * @return AppModel instance
     */
    public static AppModel getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new AppModel();
        }
        return instance;
    }

    public HashMap<String, List<ColumnRoot>> getColumnMap() {
        return columnMap;
    }

    public List<CategoryItem> getM3UChannelsItems() {
        return m3UChannelsItems;
    }

    /**
     * Replaces the list reference; passing null or an empty list makes isLiveLoaded return false.
     */
    public void setM3UChannelsItems(List<CategoryItem> m3UChannelsItems) {
        this.m3UChannelsItems = m3UChannelsItems;
    }

    public List<CategoryItem> getM3UVideosItems() {
        return m3UVideosItems;
    }

    public void setM3UVideosItems(List<CategoryItem> m3UVideosItems) {
        this.m3UVideosItems = m3UVideosItems;
    }
    public static void setEPGItems(Map<String, List<EPGItem>> epgItemMap) {
        AppModel.epgItemMap = epgItemMap;
    }

    public static Map<String, List<EPGItem>> getEpgItemMap() {
        return epgItemMap;
    }
    /**
     * False when the list is null or empty, e.g. before the VOD request started by fetchM3uItems
     * has completed.
     */
    public boolean isVodLoaded() {
        return m3UVideosItems != null && !m3UVideosItems.isEmpty();
    }

    public boolean isLiveLoaded() {
        return m3UChannelsItems != null && !m3UChannelsItems.isEmpty();
    }

    /**
     * Shows a short toast, opens SplashActivity and finishes the current activity so it is removed
     * from the back stack.
     */
    public void reloadData(Activity activity) {
        Toast.makeText(activity, "Loading data", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }

    /**
     * The caller's onCompleteListener runs once for each request that completes, so up to twice:
     * once with the VOD list and once with the live list, in whatever order they finish. Both
     * requests share the same exception and network-unavailable listeners.
     */
    public void fetchM3uItems(Context context, NetworkTask.OnCompleteListener<List<CategoryItem>> onCompleteListener, NetworkTask.OnExceptionListener onExceptionListener, NetworkTask.OnNetworkUnavailableListener onNetworkUnavailableListener) {
        // Requests from an earlier call that have not completed are aborted first, so only this
        // call's requests keep running.
        if (fetchM3uItemsTask != null && !fetchM3uItemsTask.isComplete()) {
            fetchM3uItemsTask.abort();
        }
        if (liveTask != null && !liveTask.isComplete()) {
            liveTask.abort();
        }

        // Values are URL-encoded because they go into a query string; a missing preference gives
        // an empty string.
        final String username = Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""));
        final String password = Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""));

        String vodUrl = "http://iptv.example:8000/player_api.php?username=" + username + "&password=" + password + "&action=get_vod_streams";
        fetchM3uItemsTask = new FetchM3uItemsTask(context, vodUrl, null);
        fetchM3uItemsTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<CategoryItem>>() {
            @Override
            public void onComplete(List<CategoryItem> m3uItems) {
                // The list is stored before the caller is notified, so the listener can already
                // read it through getM3UVideosItems or isVodLoaded.
                AppModel.this.setM3UVideosItems(m3uItems);
                onCompleteListener.onComplete(m3uItems);
            }
        });
        fetchM3uItemsTask.setOnExceptionListener(onExceptionListener);
        fetchM3uItemsTask.setOnNetworkUnavailableListener(onNetworkUnavailableListener);
        fetchM3uItemsTask.execute();

        String liveUrl = "http://iptv.example:8000/player_api.php?username=" + username + "&password=" + password + "&action=get_live_streams";
        liveTask = new FetchM3uItemsTask(context, liveUrl, null);
        liveTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<CategoryItem>>() {
            @Override
            public void onComplete(List<CategoryItem> m3uItems) {
                // Stored before notifying, for the same reason as the VOD result, so isLiveLoaded
                // is already true inside the listener for a non-empty list.
                AppModel.this.setM3UChannelsItems(m3uItems);
                onCompleteListener.onComplete(m3uItems);
            }
        });
        liveTask.setOnExceptionListener(onExceptionListener);
        liveTask.setOnNetworkUnavailableListener(onNetworkUnavailableListener);
        liveTask.execute();
    }

}
