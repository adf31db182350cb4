/*
 * Hosts the main screen, which shows a single module tab, either live TV or VOD, chosen from the
 * intent's "mode" extra. loadModules builds the tab button and its fragment and hands them to a
 * FragmentTabBar kept in a static field. Back presses and new intents are routed to the fragment
 * found under the first tab id. Between onStart and onStop the activity is bound to the playback
 * service through a client. After creation, a background request may open an advertising web page.
 */
package com.jaltator.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.gui.fragments.LiveColumnFragment;
import com.jaltator.gui.fragments.VodColumnFragment;
import com.jaltator.gui.utils.FragmentTabBar;
import com.jaltator.gui.utils.callback.TipCallBack;
import com.jaltator.util.ModuleUtil;
import com.jaltator.vos.Module;
import com.jaltator.vos.VodVo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.util.Util;

/**
 * 主Activity,显示LiveTV或VOD模块内容
 */
public class MainActivity extends AppCompatActivity implements TipCallBack, PlaybackService.Client.Callback {
    /**
     * Static so that other classes can reach the tab bar without an activity reference. It is
     * replaced each time loadModules runs.
     */
    public static FragmentTabBar tabBar;
    /**
     * The client reports back through onConnected and onDisconnected. mService is therefore
     * non-null only between those callbacks.
     */
    private PlaybackService.Client mClient = new PlaybackService.Client(this, this);
    private PlaybackService mService;
    protected SharedPreferences mSettings;
    private int mVersionNumber = -1;
    public RelativeLayout layout;
    private TextView tips;
    private boolean mFirstRun = false;
    private String channelPackage = "";
    private String videoPackage = "";
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered with the application here and removed in onDestroy, so the application's
        // activity list matches this activity's lifetime.
        IPTVApplication.getInstance().addActivity(this);

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        tips = findViewById(R.id.top_tips);
        layout = findViewById(R.id.gudie_bg);

        //清除fragment缓存
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            fragmentList.clear();
        }

        loadModules();

        FirebaseMessaging.getInstance().subscribeToTopic("add_episode");

        // Started once per creation. Its result is handled on the main thread in onPostExecute.
        new AdsRequest().execute();
    }

    //初始化模块TAB
    private void loadModules() {
        RadioGroup tabBarView = findViewById(R.id.tabbar);
        ViewGroup container = findViewById(R.id.container);
        List<Module> modules = new ArrayList<>();
        // A missing mode or "live" selects the live module. Any other non-null value, not only
        // "vod", selects the VOD module. The list therefore always holds exactly one module.
        if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equals("live")) {
            modules.add(ModuleUtil.getVodColumnFragment());
        } else {
            modules.add(ModuleUtil.getLiveColumnFragment());
        }

        List<Fragment> modulesFragment = new ArrayList<>();
        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            // Each module gets a radio button inflated from tab_item. Its id is the module id,
            // which ties the button to the tab entry added later.
            RadioButton moduleTab = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_item, tabBarView, false);
            moduleTab.setText(m.getName().toUpperCase());
            moduleTab.setHint(m.getName());
            moduleTab.setGravity(Gravity.CENTER);
            moduleTab.setCompoundDrawablesWithIntrinsicBounds(0, m.getIcon(), 0, 0);

            // The icon set on the line above is replaced by this copy, resized from dip resources
            // to pixels so all tabs share one icon size.
            Drawable img = getResources().getDrawable(m.getIcon());
            img.setBounds(0, 0, Util.dip2px(this, getResources().getInteger(R.integer.top_bar_img_width)), Util.dip2px(this, getResources().getInteger(R.integer.top_bar_img_height)));
            moduleTab.setCompoundDrawables(null, img, null, null);
            moduleTab.setId(m.getId());

            int pH = Util.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_hor));
            int pV = Util.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_ver));
            moduleTab.setPadding(pH, pV, pH, pV);

            // A weight of 1 lets tabs share the bar width equally when there is more than one.
            RadioGroup.LayoutParams moduleTablp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            moduleTablp.setMargins(0, 0, 0, 0);
            tabBarView.addView(moduleTab, moduleTablp);

            // Fragment
            if (m.getType() == 1) {
                try {
                    // The fragment is created by reflection from its class. If instantiation
                    // fails, the error is printed and the module is left without a fragment
                    // instead of crashing.
                    Fragment fragment = (Fragment) m.getFragment().newInstance();
                    if (fragment instanceof VodColumnFragment) {
                        // The VOD fragment receives the filter and subcategory extras unchanged.
                        // Either may be null when the intent lacks them.
                        Bundle bundle = new Bundle();
                        bundle.putString("filter_videos", getIntent().getStringExtra("filter_videos"));
                        bundle.putString("subcategory", getIntent().getStringExtra("subcategory"));
                        fragment.setArguments(bundle);
                    }
                    modulesFragment.add(fragment);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        Fragment[] modulesFragmentArray = new Fragment[modulesFragment.size()];
        modulesFragment.toArray(modulesFragmentArray);

        tabBar = new FragmentTabBar(this, modules.size(), tabBarView, container, modulesFragmentArray);
        // Tabs are registered in module order, so index 0 in tabIds is the single module built
        // above.
        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            tabBar.addTabIntent(m.getId(), m.getName(), null);
        }

        tabBar.setTabAnimation(-1, -1);

        // Select one module
        tabBar.setSelectedItem(0);
    }

    //初始化tips信息
    public void changeTipsVod(VodVo streamVo) {
        // The tip text reflects the selected VOD item: one string when it is a favorite, another
        // when it is not.
        if (streamVo.isFavorite()) {
            tips.setText(R.string.tips5);
        } else {
            tips.setText(R.string.tips4);
        }
    }

    public void switchTips(String tag) {
        // The tips bar is shown only for the "live" and "vod" tags and hidden for any other tag.
        if (tag.equals("live") || tag.equals("vod")) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop keeps the service binding limited to
        // the time the activity is visible.
        mClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        IPTVApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In VOD mode, the fragment may consume Back only when filter_videos is absent or one of
        // the three listed values. Other filters go straight to the default behaviour.
        if (getIntent().getStringExtra("mode") != null && getIntent().getStringExtra("mode").equals("vod")) {
            VodColumnFragment fragment = (VodColumnFragment) getSupportFragmentManager().findFragmentByTag(tabBar.tabIds.get(0));
            if ((getIntent().getStringExtra("filter_videos") == null
                    || getIntent().getStringExtra("filter_videos").equals("last_series")
                    || getIntent().getStringExtra("filter_videos").equals("tv_archive")
                    || getIntent().getStringExtra("filter_videos").equals("favorite_subCategories"))) {
                if (fragment.backPressed()) return;
            }
        } else if (getIntent().getStringExtra("mode") == null || getIntent().getStringExtra("mode").equals("live")) {
            // without a mode the live module is loaded
            LiveColumnFragment fragment = (LiveColumnFragment) getSupportFragmentManager().findFragmentByTag(tabBar.tabIds.get(0));
            if (fragment.backPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The mode is read from getIntent(), the intent the activity currently holds. The VOD
        // fragment is then asked to refresh its watched-category state.
        if ("vod".equals(getIntent().getStringExtra("mode"))) {
            VodColumnFragment fragment = (VodColumnFragment) getSupportFragmentManager().findFragmentByTag(tabBar.tabIds.get(0));
            fragment.notifyIfCategoryWatched();
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;

    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    private class AdsRequest extends AsyncTask<Void, Void, Void> {
        /**
         * "false" is the value kept when the request fails. It does not start with "http", so no
         * page is opened in that case.
         */
        String responseString = "false";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread. Any exception, including a missing body, is caught and
                // leaves responseString unchanged.
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                Request request = new Request.Builder().url("http://ads.example:8000/nuovo.php")
                        .get().build();
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.i("LeafLET", "=" + responseString);
            // A body starting with "http" is treated as a URL and passed unchanged to the web view
            // activity. Any other body is only logged.
            if (responseString.startsWith("http")) {
                Intent intent = new Intent(MainActivity.this, ActCommonWebView.class);
                intent.putExtra("urlWebView", responseString);
                startActivity(intent);
            }

        }
    }
}
