/*
 * Home screen with a three-tile grid for live TV, video on demand and settings. onCreate also
 * starts a background version check that may download and install an update APK, and a channel
 * fetch that rebuilds the "live" column list in AppModel. Tapping live TV reloads data if it is
 * not loaded yet; otherwise it refetches channels and picks a channel to play. That is the last
 * one played, from the "stream" preferences, or else the first channel of the first live category
 * that has channels. onResume refreshes the user name, the decrypted expiry date and the upcoming
 * saved EPG items, and prunes past ones from preferences.
 */
package com.jaltator.gui;

import android.accounts.NetworkErrorException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.business.FetchChannelsTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.models.Category;
import com.jaltator.models.EPGItem;
import com.jaltator.net.FetchLiveCategoriesAsyncTask;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.util.NetworkUtil;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;
import com.jaltator.vos.VodGenreVo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;

import org.videolan.vlc.util.Util;

public class LandingActivity extends AppCompatActivity {

    /**
     * Filled in onResume with at most five upcoming EPG titles.
     */
    private TextView epgsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        epgsTextView = findViewById(R.id.epgs_textView);


        GridView gridView = (GridView) findViewById(R.id.landing_gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Fixed count of three. getView and the click listener both map position 0 to live
                // TV, 1 to video on demand and anything else to settings.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(LandingActivity.this);
                // A new view is inflated on every call instead of reusing convertView, so each
                // call yields a fresh tile.
                convertView = inflater.inflate(R.layout.item_landing_grid, parent, false);

                ImageView imageView = convertView.findViewById(R.id.item_landing_grid_imageView);
                TextView textView = convertView.findViewById(R.id.item_landing_grid_textView);
                if (position == 0) {
                    imageView.setImageResource(R.drawable.live_tv);
                    textView.setText("Live TV");


                } else if (position == 1) {
                    imageView.setImageResource(R.drawable.video_on_demand);
                    textView.setText("Video On Demand");
                } else {
                    imageView.setImageResource(R.drawable.ic_settings);
                    textView.setText("Settings");

                    // Converts 12dp to pixels using the screen density; for example, 12 * 2.0
                    // gives 24px on a density-2.0 screen. Only the settings icon gets this
                    // padding.
                    int padding = (int) (12 * getResources().getDisplayMetrics()
                            .density);
                    imageView.setPadding(padding, padding, padding, padding);
                }
                return convertView;
            }
        });


        // Gives the grid focus so key navigation starts on the tiles.
        gridView.requestFocus();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {

                    // When live data is not loaded, the tap only triggers a reload (or a toast
                    // without internet) and returns, so the user has to tap again after loading.
                    if (!AppModel.getInstance().isLiveLoaded()) {
                        if (NetworkUtil.hasInternetAccess(LandingActivity.this))
                            AppModel.getInstance().reloadData(LandingActivity.this);
                        else
                            Toast.makeText(LandingActivity.this, "Data not loaded, please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FetchChannelsTask task = new FetchChannelsTask();
                    task.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
                        @Override
                        public void onComplete(List<VodGenreVo> genres) {

                            // Builds one empty column per genre, with the genre id turned into a
                            // string, then appends a FAVORITE column with id "-1".
                            List<ColumnRoot> columnRoots = new ArrayList<>();
                            for (VodGenreVo genre : genres) {
                                ArrayList<CategoryVo> categoryVos = new ArrayList<>();

                                ColumnRoot columnRoot = new ColumnRoot();
                                columnRoot.setCaption(genre.getName());
                                columnRoot.setId(genre.getId() + "");
                                columnRoot.setMovieItems(categoryVos);
                                columnRoots.add(columnRoot);

                                // The put runs inside the loop but always stores the same list
                                // object, so the map also sees the FAVORITE column appended
                                // afterwards; with no genres, no "live" entry is stored.
                                AppModel.getInstance().getColumnMap().put("live", columnRoots);
                            }

                            ColumnRoot columnRoot = new ColumnRoot();
                            columnRoot.setCaption("FAVORITE");
                            columnRoot.setIcon_url("1.0.0");
                            columnRoot.setId("-1");
                            columnRoot.setMovieItems(new ArrayList<CategoryVo>());
                            columnRoots.add(columnRoot);

                            M3UItem m3UItem = null;

                            // -1 means no channel was saved, and the loop below then never runs.
                            int channelId = getSharedPreferences("stream", MODE_PRIVATE).getInt("last_channel", -1);
                            if (channelId >= 0) {
                                // Categories whose name maps to true in "block_live" are skipped.
                                // The break leaves only the inner loop, so if the id appears in
                                // several unblocked categories, the last match is kept.
                                for (CategoryItem categoryItem : AppModel.getInstance().getM3UChannelsItems()) {
                                    SharedPreferences sharedPref = getSharedPreferences(
                                            "block_live", MODE_PRIVATE);
                                    boolean isBlocked = sharedPref.getBoolean(categoryItem.getName(), false);
                                    if (!isBlocked) {
                                        for (M3UItem item : categoryItem.getEpisodes()) {
                                            if (item.getId() == channelId) {
                                                m3UItem = item;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // The fallback fetch runs off the main thread; the player or the dialog
                            // follows on it.
                            final M3UItem savedItem = m3UItem;
                            // A separate thread is needed because the fallback waits on get(),
                            // which must not block the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    M3UItem m3UItem = savedItem;
                                    if (m3UItem == null) {
                                        try {
                                            // get() blocks this worker thread until the categories
                                            // are returned; an interruption or execution failure
                                            // is only logged and leaves m3UItem null.
                                            List<Category> tvCategories = new FetchLiveCategoriesAsyncTask(LandingActivity.this).execute().get();
                                            // Categories are tried in the returned order, and the
                                            // first one whose channel group has any channel
                                            // supplies the channel to play.
                                            for (Category category : tvCategories) {
                                                // only the first channel group of the category is considered
                                                CategoryItem foundCat = null;
                                                for (CategoryItem categoryItem : AppModel.getInstance().getM3UChannelsItems()) {
                                                    if (categoryItem.getCategoryId() == category.getId()) {
                                                        foundCat = categoryItem;
                                                        break;
                                                    }
                                                }
                                                if (foundCat != null && !foundCat.getEpisodes().isEmpty()) {
                                                    m3UItem = foundCat.getEpisodes().get(0);
                                                    break;
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Copied into a final local so the UI-thread runnable can read
                                    // it.
                                    final M3UItem foundItem = m3UItem;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            M3UItem m3UItem = foundItem;
                                            // While a recording runs, the chosen channel is not
                                            // played; the dialog instead offers to start
                                            // LiveRecordingService with "play_recording". With no
                                            // recording and no channel found, nothing happens.
                                            if (!LiveRecordingService.isRecording) {
                                                ChannelVo channelVo = new ChannelVo();
                                                if (m3UItem != null) {
                                                    channelVo.setName(m3UItem.getChannelName());
                                                    channelVo.setLive(m3UItem.getStreamURL());
                                                    channelVo.setLogo(m3UItem.getLogoURL());
                                                    channelVo.setId(m3UItem.getId());
                                                    channelVo.setCategoryId(m3UItem.getCategoryId());
                                                    // The category-index field is fixed to -1 here,
                                                    // while the channel's own category goes through
                                                    // setCategoryId above.
                                                    channelVo.setIdcategory(Integer.valueOf("-1"));
                                                    LivePlayerActivity.start(LandingActivity.this, channelVo, false);
                                                }
                                            } else {
                                                new AlertDialog.Builder(LandingActivity.this).setTitle("Record in progress").setMessage("You can only play the stream that is being recorded").setNegativeButton("Cancel", null).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(LandingActivity.this, LiveRecordingService.class);
                                                        intent.putExtra("play_recording", true);
                                                        startService(intent);
                                                    }
                                                }).create().show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                    // Both failure listeners only show a toast, so no playback is attempted.
                    task.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
                        public void onException(Exception exception) {
                            Util.toaster(LandingActivity.this, getString(R.string.error_generic));
                        }
                    });

                    task.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
                        @Override
                        public void onNetworkException(final NetworkErrorException ex) {
                            Util.toaster(LandingActivity.this, getString(R.string.error_internet_connection));
                        }
                    });

                    task.execute();
                } else if (position == 1) {
                    Intent intent = new Intent(LandingActivity.this, MoviesLandingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LandingActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });


        // The version check reads one integer from a remote text file and compares it with the
        // installed versionCode; only a newer value starts the download. Network, parse or
        // package-lookup errors are only logged, and nothing is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // check version
                    String url = "http://cdn.iptvhost.example/app/version.txt?";
                    URL url1 = new URL(url);
                    Scanner s = new Scanner(url1.openStream());
                    // Non-numeric or empty content makes nextInt throw a NoSuchElementException
                    // subtype, which the last catch below handles.
                    int version = s.nextInt();
                    s.close();
                    int ActualVersion = getPackageManager().getPackageInfo(LandingActivity.this.getPackageName(), 0).versionCode;
                    // For example, a remote 42 against an installed 41 starts the update, while 41
                    // against 41 does nothing.
                    if (version > ActualVersion) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.downloading_update_view).setVisibility(View.VISIBLE);
                            }
                        });
                        // download apk
                        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

                        if (!direct.exists()) {
                            direct.mkdir();
                        }
                        final File apk = new File(direct, "update.apk");


                        HttpURLConnection c = null;
                        FileOutputStream f = null;
                        try {
                            URL u = new URL(getResources().getString(R.string.update_apk_url));
                            c = (HttpURLConnection) u.openConnection();
                            c.connect();
                            if (c.getInputStream().available() > -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LandingActivity.this, "Started downloading", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Copies the response to the file in chunks of up to 8192 bytes
                                // until read returns -1.
                                f = new FileOutputStream(apk);
                                byte[] buffer = new byte[8192];
                                DataInputStream inputStream = new DataInputStream(c.getInputStream());
                                int len1;
                                len1 = inputStream.read(buffer);
                                while (len1 != -1) {
                                    f.write(buffer, 0, len1);
                                    len1 = inputStream.read(buffer);

                                }
                                f.close();
                                inputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) c.disconnect();
                            if (f != null) try { f.close(); } catch (IOException e) { e.printStackTrace(); }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.downloading_update_view).setVisibility(View.VISIBLE);

                            }
                        });
                        // The update is installed only when the archive parses, has this app's
                        // package name and carries signing certificates equal to the installed
                        // ones. Otherwise the file is deleted, the banner is hidden and the thread
                        // ends.
                        if (!hasSameSignature(apk)) {
                            apk.delete();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.downloading_update_view).setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        // install the downloaded apk
                        Uri data = Uri.fromFile(apk);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            data = FileProvider.getUriForFile(
                                    LandingActivity.this, getPackageName() + ".provider",
                                    apk);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, data);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                        // The installer starts in a fresh task, the read grant lets it open the
                        // content URI, and this activity then finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        finish();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // Startup fetch that builds the same columns as the live TV tap handler, but sets no
        // failure listeners and plays nothing.
        FetchChannelsTask task = new FetchChannelsTask();
        task.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
            @Override
            public void onComplete(List<VodGenreVo> genres) {

                List<ColumnRoot> columnRoots = new ArrayList<>();
                for (VodGenreVo genre : genres) {
                    ArrayList<CategoryVo> categoryVos = new ArrayList<>();

                    ColumnRoot columnRoot = new ColumnRoot();
                    columnRoot.setCaption(genre.getName());
                    columnRoot.setId(genre.getId() + "");
                    columnRoot.setMovieItems(categoryVos);
                    columnRoots.add(columnRoot);

                    AppModel.getInstance().getColumnMap().put("live", columnRoots);
                }

                ColumnRoot columnRoot = new ColumnRoot();
                columnRoot.setCaption("FAVORITE");
                columnRoot.setIcon_url("1.0.0");
                columnRoot.setId("-1");
                columnRoot.setMovieItems(new ArrayList<CategoryVo>());
                columnRoots.add(columnRoot);
            }
        });
        task.execute();
    }

    /**
     * Returns false for an unparseable archive, a different package name, an empty signature list
     * or a failed lookup of the installed package. Otherwise Arrays.equals compares both signature
     * arrays element by element, in order.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) return false;
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes a View parameter, as a view click handler does, and asks for confirmation before
     * finishing the activity.
     */
    public void close(View view) {
        new AlertDialog.Builder(this).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("No", null).setTitle("Exit").setMessage("Do you really want to exit?").create().show();
    }

    /**
     * The empty body makes the back key do nothing, so the screen is left only through close.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView currentUserTextView = findViewById(R.id.current_user_textView);
        // Shows the part after the first underscore: "abc_john_x" splits into ["abc","john","x"]
        // and displays "john". A name without an underscore is shown whole.
        String username = PreferenceConnector.readString(this, "USER_NAME", "NewLook");
        currentUserTextView.setText(username.contains("_") ? username.split("_", -1)[1] : username);

        TextView dateTextView = findViewById(R.id.expires_textView);
        // The stored expiry is decrypted through IPTVApplication.crypto, and a decrypted text of
        // "null" is shown as "Never".
        String date = IPTVApplication.crypto(Cipher.DECRYPT_MODE, PreferenceConnector.readString(this, "EXPIRATION_DATE", "null"));
        dateTextView.setText("(Expires: " + (date.equals("null") ? "Never" : date) + ")");


        // Each stored value is parsed as JSON into an EPGItem. Items whose start time is already
        // past are removed under the key title followed by end timestamp, so only entries stored
        // under that key form are deleted.
        Map<String, ?> all = getSharedPreferences("epg_items", MODE_PRIVATE).getAll();
        List<EPGItem> epgItems = new ArrayList<>();
        for (Object o : all.values()) {
            String str = (String) o;
            EPGItem item = new Gson().fromJson(str, EPGItem.class);
            if (item.getStartTimeStamp() >= System.currentTimeMillis()) {
                epgItems.add(item);
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("epg_items", MODE_PRIVATE).edit();
                editor.remove(item.getTitle() + item.getEndTimeStamp());
                editor.apply();
            }
        }

        // Sorted by ascending start time, so the soonest programmes come first.
        Collections.sort(epgItems, new Comparator<EPGItem>() {
            @Override
            public int compare(EPGItem o1, EPGItem o2) {
                return Long.compare(o1.getStartTimeStamp(), o2.getStartTimeStamp());
            }
        });


        // The heading is set only when there is at least one upcoming item.
        if (epgItems.size() > 0)
            epgsTextView.setText("EPGs in programming started soon: ");
        int i = 1;
        // Takes at most the first five items; for example, seven items give subList(0, 5),
        // appended on new lines and numbered 1 to 5.
        for (EPGItem epgItem : epgItems.subList(0, epgItems.size() < 5 ? epgItems.size() : 5)) {
            epgsTextView.setText(epgsTextView.getText() + "\n" + i++ + ". " + epgItem.getTitle());
        }


    }
}
