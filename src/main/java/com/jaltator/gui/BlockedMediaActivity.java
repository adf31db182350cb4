/*
 * Lets the user block or unblock live and VOD categories whose names arrive as intent extras. Each
 * list has its own adapter bound to a preference file, "block_live" or "block_vod", holding one
 * boolean per category name. A tap flips that boolean and refreshes the list, and each row reads
 * the same file to set its switch. A switch is on when its category is not blocked.
 */
package com.jaltator.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.playerTVPRO.R;

public class BlockedMediaActivity extends AppCompatActivity {

    private String[] liveCategories;
    private String[] vodCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_media);

        // Both arrays must be supplied, since the adapters read their length and the click
        // handlers index them.
        liveCategories = getIntent().getStringArrayExtra("liveCategories");
        vodCategories = getIntent().getStringArrayExtra("vodCategories");

        ListView live_listview = findViewById(R.id.blocked_live_listView);
        ListView vod_listview = findViewById(R.id.blocked_vod_listView);

        final BlockedAdapter liveAdapter, vodAdapter;

        liveAdapter = new BlockedAdapter(liveCategories,"block_live");
        vodAdapter = new BlockedAdapter(vodCategories, "block_vod");

        live_listview.setAdapter(liveAdapter);
        vod_listview.setAdapter(vodAdapter);

        live_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = liveCategories[position];
                SharedPreferences prefs = getSharedPreferences("block_live",Context.MODE_PRIVATE);
                // A name never tapped reads as false (not blocked), so the first tap stores true.
                boolean value = prefs.getBoolean(key, false);
                // apply() updates the in-memory preferences at once, so the refresh on the next
                // line already sees the new value.
                prefs.edit().putBoolean(key,!value).apply();
                liveAdapter.notifyDataSetChanged();
            }
        });

        vod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = vodCategories[position];
                SharedPreferences prefs = getSharedPreferences("block_vod",Context.MODE_PRIVATE);
                boolean value = prefs.getBoolean(key, false);
                prefs.edit().putBoolean(key,!value).apply();
                vodAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Shared by both lists; the preferences argument selects which file the rows read their switch
     * state from.
     */
    class BlockedAdapter extends BaseAdapter{

        private String[] blockedItems;
        private String preferences;

        public BlockedAdapter(String[] blockedItems, String preferences) {
            this.blockedItems = blockedItems;
            this.preferences = preferences;
        }

        @Override
        public int getCount() {
            return blockedItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the category name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no recycled view can carry over another
            // row's switch state.
            View v = getLayoutInflater().inflate(R.layout.row_blocked,parent,false);
            TextView textView = v.findViewById(R.id.row_blocked_textView);
            Switch mySwitch = v.findViewById(R.id.row_blocked_switch);

            textView.setText(blockedItems[position]);
            SharedPreferences prefs = getSharedPreferences(preferences,Context.MODE_PRIVATE);
            // The switch is the inverse of the stored value: checked means the category is
            // allowed, unchecked means blocked.
            mySwitch.setChecked(!prefs.getBoolean(blockedItems[position], false));
            return v;
        }
    }
}
