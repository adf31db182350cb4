/*
 * Shows one series from VodRepository: its poster, details, a seasons list and an episodes list,
 * with play, download and favorite actions driven by touch or D-pad. onCreate wires the views and
 * listeners; the seasons callback fills categoryVos on the UI thread, marks watched episodes,
 * builds the row lists and restores the last played season and episode from default preferences.
 * selectedSeasonPosition and selectedEpisodePosition are shared by every handler and pick the
 * VodVo that startVideo and download use. Playback passes through a rewarded ad when an ad unit id
 * is configured. Download progress arrives as "download_percentage_changed" broadcasts, received
 * only between onResume and onPause.
 */
package com.jaltator.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.adapters.SeriesInfoAdapter;
import com.jaltator.models.SeriesInfoItem;
import com.jaltator.repo.VodRepository;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.videolan.vlc.gui.video.VideoItem;
import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.util.Util;

public class SeriesInfoActivity extends AppCompatActivity {

    /**
     * Created in initializeAd at the end of onCreate; loadAd is called only when the ad unit id
     * resource is non-empty, and its listener is what starts playback in that case.
     */
    private RewardedVideoAd rewardedVideoAd;
    private VodRepository vodRepository;
    /**
     * Read from the "series_id" extra, 0 when absent; used as the favorites id, as the preference
     * key of the last played position, and to match the "id" of progress broadcasts.
     */
    private int seriesId;
    /**
     * Null until the seasons callback runs; each CategoryVo is one season whose getVideos() are
     * its episodes, so download, startVideo and onResume check it before indexing.
     */
    private List<CategoryVo> categoryVos;
    private SeriesInfoAdapter seasonsAdapter;
    private SeriesInfoAdapter episodesAdapter;
    private ListView seasonsListView;
    private ListView episodesListView;
    private TextView selectedTitleTextView;
    private TextView selectedEpisodeTextView;
    /**
     * Index into categoryVos and into the current season's videos; startVideo stores the pair as
     * "season:episode".
     */
    private int selectedSeasonPosition = 0;
    private int selectedEpisodePosition = 0;
    /**
     * Backing lists of the two adapters, cleared and refilled in place so the same instances stay
     * bound; assigning new lists would leave the adapters showing the old ones.
     */
    private List<SeriesInfoItem> seasonItems = new ArrayList<>();
    private List<SeriesInfoItem> episodeItems = new ArrayList<>();
    private BootstrapProgressBar downloadProgressBar;
    private TextView downloadPercentageTextView;
    private TextView downloadTitleTextView;
    private Button downloadButton;
    private Button pauseButton;
    private Button stopButton;
    /**
     * Title from the last progress broadcast, set to null once a broadcast for this series reports
     * completion or no title; the stop button uses it to find the download's preferences file.
     */
    private String downloadTitle;

    private final BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

              @Override
              public void onReceive(Context context, Intent intent) {
                  // Each broadcast overwrites downloadTitle, even one for another series. Example:
                  // 42 percent with a title for this series hides the download button, shows "42%"
                  // and sets the bar to 42; 100 percent, or no title, shows the download button
                  // again and hides the progress row.
                  downloadTitle = intent.getStringExtra("title");
                  int percentage = intent.getIntExtra("percentage", 0);
                  int id = intent.getIntExtra("id", 0);
                  // A missing "id" extra defaults to 0, so it matches only when seriesId is also
                  // 0.
                  if (seriesId == id) {
                      if (downloadTitle != null && percentage < 100) {
                          downloadButton.setVisibility(View.GONE);
                          downloadPercentageTextView.setText(percentage + "%");
                          downloadProgressBar.setProgress(percentage);
                          downloadTitleTextView.setText(downloadTitle);
                          ((View) downloadTitleTextView.getParent()).setVisibility(View.VISIBLE);
                      } else {
                          downloadButton.setVisibility(View.VISIBLE);
                          ((View) downloadTitleTextView.getParent()).setVisibility(View.GONE);
                          downloadTitle = null;
                      }
                  }
              }

          };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);
        seriesId = getIntent().getIntExtra("series_id", 0);
        seasonsListView = (ListView) findViewById(R.id.series_info_seasons_listView);
        episodesListView = (ListView) findViewById(R.id.series_info_episodes_listView);
        downloadButton = (Button) findViewById(R.id.series_info_download_button);
        pauseButton = (Button) findViewById(R.id.series_info_pause_button);
        stopButton = (Button) findViewById(R.id.series_info_stop_button);
        downloadProgressBar = (BootstrapProgressBar) findViewById(R.id.series_info_download_progressBar);
        downloadPercentageTextView = (TextView) findViewById(R.id.series_info_download_textView);
        downloadTitleTextView = (TextView) findViewById(R.id.series_info_download_title_textView);
        vodRepository = VodRepository.getInstance();
        // The returned CategoryVo supplies the poster, title and details below right away, while
        // the seasons arrive later through the listener; it is final because the favorite,
        // download and long-click handlers read and change it.
        final CategoryVo categoryVo = vodRepository.getSeasonsOfSeries(this, seriesId, new VodRepository.ISeasonsListener() {
            @Override
            public void onSeasonsReceived(final List<CategoryVo> categoryVos) {
                // The view and list updates are posted with runOnUiThread, so they run on the main
                // thread whichever thread calls the listener.
                SeriesInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SeriesInfoActivity.this.categoryVos = categoryVos;
                        // Must run before the rows are built, because updateEpisodeItems copies
                        // each VodVo's watched flag into its row.
                        getWatchedEpisodes();
                        updateSeasonItems();
                        updateEpisodeItems();
                        // The adapters exist only from here on, so the season selection listener
                        // and onResume, which call notifyDataSetChanged, depend on this callback
                        // having run.
                        seasonsAdapter = new SeriesInfoAdapter(SeriesInfoActivity.this, seasonItems);
                        seasonsListView.setAdapter(seasonsAdapter);
                        episodesAdapter = new SeriesInfoAdapter(SeriesInfoActivity.this, episodeItems);
                        episodesListView.setAdapter(episodesAdapter);
                        // The Handler is created on the main thread here, so updateSelectedItems
                        // runs there 300 ms after both adapters are set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSelectedItems();
                            }
                        }, 300);
                    }
                });

            }
        });
        // A new season rebuilds the episode rows and keeps selectedEpisodePosition where the new
        // season has that episode, else takes its last one, then replays the episode selection so
        // the labels follow.
        seasonsListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSeasonPosition = position;
                updateEpisodeItems();
                // Example: with the seventh episode selected (position 6) and a new season of four
                // episodes, min(6, 3) gives 3, its last episode.
                selectedEpisodePosition = Math.min(selectedEpisodePosition, episodeItems.size() - 1);
                episodesAdapter.notifyDataSetChanged();
                episodesListView.setItemChecked(selectedEpisodePosition, true);
                // The episode listener sets selectedEpisodePosition and both labels; it uses only
                // the position, so passing the seasons list's parent, view and id does not matter.
                episodesListView.getOnItemSelectedListener().onItemSelected(parent, view,
                        selectedEpisodePosition, id);
                episodesListView.smoothScrollToPosition(selectedEpisodePosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        seasonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click goes through the same selection logic as D-pad movement, then focus
                // moves on to the episodes.
                seasonsListView.getOnItemSelectedListener().onItemSelected(parent, view, position, 0);
                episodesListView.requestFocus();
            }
        });

        episodesListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEpisodePosition = position;
                // The title comes from categoryVos rather than episodeItems, so this listener
                // needs categoryVos to be set.
                selectedTitleTextView.setText(categoryVos.get(selectedSeasonPosition)
                        .getVideos().get(position).getTitle());
                // Positions are zero-based, so position 0 shows "Episode 1".
                selectedEpisodeTextView.setText("Episode " + (position + 1));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        episodesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position becomes the episode to play. With no ad unit id the video
                // starts at once; otherwise the ad loads and the listener from initializeAd starts
                // playback after the reward or a load failure.
                selectedEpisodePosition = position;
                if (getResources().getString(R.string.ad_rewarded_video_id).isEmpty()) {
                    startVideo();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    rewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded_video_id), adRequest);
                }
            }
        });

        episodesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting first sets selectedEpisodePosition, which download reads; returning
                // true consumes the long press so no click follows it.
                episodesListView.getOnItemSelectedListener().onItemSelected(parent, view, position, id);
                download(categoryVo);
                return true;
            }
        });


        final ImageView posterBackgroundImageView = (ImageView) findViewById(R.id.series_info_background_imageView);
        ImageView posterImageView = (ImageView) findViewById(R.id.series_info_imageView);
        TextView titleTextView = (TextView) findViewById(R.id.series_info_title_textView);
        final Button playButton = (Button) findViewById(R.id.series_info_watch_button);
        selectedTitleTextView = (TextView) findViewById(R.id.series_info_selected_title_textView);
        selectedEpisodeTextView = (TextView) findViewById(R.id.series_info_selected_episode_textView);
        // an empty url is passed as null so Picasso shows the placeholder
        String imageUrl = categoryVo.getImageUrl() == null || !categoryVo.getImageUrl().isEmpty() ? categoryVo.getImageUrl() : null;
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.no_image).into(posterBackgroundImageView);
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.no_image).into(posterImageView);
        titleTextView.setText(categoryVo.getName());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad rule as an episode click, but it plays whichever episode is currently
                // selected, restored or last chosen.
                if (getResources().getString(R.string.ad_rewarded_video_id).isEmpty()) {
                    startVideo();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    rewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded_video_id), adRequest);
                }
            }
        });
        final ImageView favoriteImageButton = (ImageView) findViewById(R.id.series_info_favorite_imageButton);
        // The star and the CategoryVo flag start from the stored favorites, so the first click
        // toggles from the right state.
        if (vodRepository.isSeriesFavorite(this, String.valueOf(seriesId))) {
            favoriteImageButton.setImageResource(R.drawable.ic_star_filled);
            categoryVo.setFavorite(true);
        }
        favoriteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SeriesInfoActivity.this);
                String favorites = sharedPreferences.getString("category_favorite_video", "");
                // Favorites are one colon-separated string of series ids; an empty string is
                // turned into an empty array because splitting it would give one empty element.
                final String[] favoritesArray = favorites.isEmpty() ? new String[0] : favorites.split(":");
                final List<String> favoritesList = new ArrayList<>(Arrays.asList(favoritesArray));
                final String id = String.valueOf(seriesId);
                // The contains checks keep each id at most once. Example: stored "12:40", seriesId
                // 40 and currently a favorite, so the list becomes [12] and "12" is saved.
                if (categoryVo.isFavorite() == false) {
                    categoryVo.setFavorite(true);
                    favoriteImageButton.setImageResource(R.drawable.ic_star_filled);
                    if (!favoritesList.contains(id)) {
                        favoritesList.add(id);
                    }
                } else {
                    categoryVo.setFavorite(false);
                    favoriteImageButton.setImageResource(R.drawable.ic_star_bordered);
                    if (favoritesList.contains(id)) {
                        favoritesList.remove(id);
                    }
                }
                // Rebuilds the colon-separated form with no trailing separator; an empty list
                // saves an empty string.
                StringBuilder builder = new StringBuilder();
                if (!favoritesList.isEmpty()) {
                    builder.append(favoritesList.get(0));
                    for (int i = 1; i < favoritesList.size(); i++) {
                        builder.append(":");
                        builder.append(favoritesList.get(i));
                    }
                }
                Util.savePreference(sharedPreferences, "category_favorite_video", builder.toString());
            }
        });
        TextView genreTextView = (TextView) findViewById(R.id.series_info_property_genre_textView);
        TextView durationTextView = (TextView) findViewById(R.id.series_info_property_duration_textView);
        TextView dateTextView = (TextView) findViewById(R.id.series_info_property_date_textView);
        TextView directorTextView = (TextView) findViewById(R.id.series_info_property_director_textView);
        TextView plotTextView = (TextView) findViewById(R.id.series_info_property_plot_textView);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.series_info_ratingBar);
        genreTextView.setText(categoryVo.getGenre());
        durationTextView.setText(String.valueOf(categoryVo.getDuration()));
        dateTextView.setText(categoryVo.getFormattedDate());
        directorTextView.setText(categoryVo.getDirector());
        plotTextView.setText(categoryVo.getPlot());
        ratingBar.setRating((float) categoryVo.getRating());

        // Only ACTION_DOWN is handled, and returning true consumes the key so default focus movement
        // does not run.
        episodesListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        playButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        seasonsListView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && selectedEpisodePosition == 0) {
                        favoriteImageButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        seasonsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        episodesListView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && selectedSeasonPosition == 0) {
                        favoriteImageButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        playButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        episodesListView.requestFocus();
                        // Focus returns with the list's selection put back on the current episode.
                        episodesListView.setSelection(selectedEpisodePosition);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down goes to whichever of the download or pause buttons is visible; when
                        // neither is, the key falls through to return false.
                        if (downloadButton.getVisibility() == View.VISIBLE) {
                            downloadButton.requestFocus();
                            return true;
                        } else if (pauseButton.getVisibility() == View.VISIBLE) {
                            pauseButton.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        favoriteImageButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        favoriteImageButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Both Down and Left send focus back to the play button; other keys are left
                    // to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        playButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(categoryVo);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and stop send the same "cancel" broadcast; stop also deletes the stored
                // file and clears its preferences.
                Intent intent = new Intent("cancel");
                sendBroadcast(intent);
                episodesListView.requestFocus();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cancel");
                sendBroadcast(intent);
                episodesListView.requestFocus();
                // The preferences file is the one named by the title from the last progress
                // broadcast, with underscores as spaces as the recording service names it. Its
                // entries are cleared only when the file at "downloadPath" existed.
                SharedPreferences sharedPreferences = getSharedPreferences(downloadTitle.replaceAll("_", " "), Context.MODE_PRIVATE);
                String downloadPath = sharedPreferences.getString("downloadPath", "");
                if (!downloadPath.isEmpty()) {
                    File downloadedFile = new File(downloadPath);
                    if (downloadedFile.exists()) {
                        downloadedFile.delete();
                        sharedPreferences.edit().clear().apply();
                    }
                }
            }
        });

        // Unlike the stop button, pause also maps Up back to the play button.
        pauseButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        episodesListView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        favoriteImageButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        playButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Only Left and Right are handled; other keys use the default focus search.
        stopButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        episodesListView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        favoriteImageButton.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        // The play button gets initial focus, and the ad object is created before any click can
        // reach loadAd.
        playButton.requestFocus();
        initializeAd();
    }

    /**
     * Stores the series details and the episode url in a preferences file named after the episode
     * title, with underscores and slashes turned into spaces. It then starts LiveRecordingService
     * for that episode, with END_TIME set to Long.MAX_VALUE rather than a real end time. Refused
     * while a recording is already running.
     */
    private void download(CategoryVo categoryVo) {
        // When no seasons have arrived yet, only a toast is shown.
        if (categoryVos != null && categoryVos.size() > 0 ) {
            if (!LiveRecordingService.isRecording) {
                // The episode comes from the two shared positions, so a long click or a selection
                // must have set them first.
                VodVo vodVo = categoryVos.get(selectedSeasonPosition).getVideos().get(selectedEpisodePosition);
                if (vodVo != null) {
                    // Example: the title "Show_S01/E02" gives the preferences file "Show S01 E02".
                    SharedPreferences sharedPreferences = getSharedPreferences(vodVo.getTitle().replaceAll("[_/]", " "), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("plot", categoryVo.getPlot());
                    editor.putString("image", categoryVo.getImageUrl());
                    editor.putString("director", categoryVo.getDirector());
                    editor.putString("genre", categoryVo.getGenre());
                    editor.putString("cast", categoryVo.getCast());
                    editor.putString("releaseInfo", categoryVo.getFormattedDate());
                    editor.putString("duration", categoryVo.getDuration());
                    editor.putFloat("rating", (float) categoryVo.getRating());
                    editor.putString("downloadUrl", vodVo.getUrl());
                    editor.putString("id", String.valueOf(seriesId));
                    editor.apply();
                }
                Intent intent = new Intent(this, LiveRecordingService.class);
                // The service name replaces only slashes, so "Show_S01/E02" is sent as "Show_S01
                // E02".
                intent.putExtra(LiveRecordingService.NAME, vodVo.getTitle().replace("/", " "));
                intent.putExtra(LiveRecordingService.URL, vodVo.getUrl());
                intent.putExtra(LiveRecordingService.ID, seriesId);
                intent.putExtra(LiveRecordingService.END_TIME, Long.MAX_VALUE);
                startService(intent);
                episodesListView.requestFocus();
            } else {
                Toast.makeText(this, "You need to cancel the current recording in order download this video.",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No episodes available to download", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the selected episode with the rest of its season queued, then saves the position and
     * marks the episode watched. The position is stored as "season:episode" under the series id,
     * such as "1:4" for the fifth episode of the second season, which updateSelectedItems reads
     * back. A toast is shown instead while a recording runs or before seasons have loaded.
     */
    private void startVideo() {
        if (categoryVos != null && categoryVos.size() > 0) {
            if (!LiveRecordingService.isRecording) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPreferences.edit().putString(String.valueOf(seriesId), selectedSeasonPosition + ":" + selectedEpisodePosition).apply();
                final VodVo vo = categoryVos.get(selectedSeasonPosition).getVideos().get(selectedEpisodePosition);
                VideoItem[] videosArray = getNextVideoItems();
                VideoPlayerActivity.start(this, Uri.parse(vo.getUrl()), vo.getTitle(), videosArray);
                // Ids are appended with no check for repeats, so replaying an episode adds its id
                // again; getWatchedEpisodes only sets flags, so repeats mark the same episode
                // twice.
                String watchedEpisodes = sharedPreferences.getString("watched_episodes", "");
                if (!watchedEpisodes.isEmpty()) {
                    watchedEpisodes += ":";
                }
                watchedEpisodes += vo.getId();
                sharedPreferences.edit().putString("watched_episodes", watchedEpisodes).apply();
            } else {
                Toast.makeText(this, "You can only play local files while a stream is being recorded", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No episodes available to watch", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so the two calls stay paired.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_percentage_changed");
        registerReceiver(downloadBroadcastReceiver, intentFilter);
        // After returning from the player, the watched marks and the restored position are
        // refreshed; this is skipped until the seasons arrive, since the adapters are still null
        // then.
        if (categoryVos != null && !categoryVos.isEmpty()) {
            getWatchedEpisodes();
            updateSeasonItems();
            updateEpisodeItems();
            seasonsAdapter.notifyDataSetChanged();
            episodesAdapter.notifyDataSetChanged();
            updateSelectedItems();
        }
        // Broadcasts sent while paused were not received; this call is made only while a recording
        // is running.
        if (LiveRecordingService.isRecording) {
            LiveRecordingService.sendUpdateBroadcast(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadBroadcastReceiver);
    }

    // Restores the last played position, stored as "season:episode" under the series id.
    private void updateSelectedItems() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0:0", the first episode of the first season, is used when nothing has been played.
        String selectedItems = sharedPreferences.getString(String.valueOf(seriesId), "0:0");
        String[] selectedItemsArray = selectedItems.split(":");
        int newSeasonPosition = Integer.valueOf(selectedItemsArray[0]);
        int newEpisodePosition = Integer.valueOf(selectedItemsArray[1]);
        // Lists are checked, scrolled and relabelled only when the stored pair differs; on a
        // match, such as "0:0" on a first visit, the labels are left to the selection listeners.
        // Example: stored "2:3" against 0:0 checks the third season and shows "Episode 4".
        // updateEpisodeItems runs after the season changes because it reads that season.
        if (newSeasonPosition != selectedSeasonPosition || newEpisodePosition != selectedEpisodePosition) {
            selectedSeasonPosition = newSeasonPosition;
            seasonsListView.setItemChecked(selectedSeasonPosition, true);
            seasonsListView.smoothScrollToPosition(selectedSeasonPosition);
            selectedEpisodePosition = newEpisodePosition;
            updateEpisodeItems();
            episodesAdapter.notifyDataSetChanged();
            episodesListView.setItemChecked(selectedEpisodePosition, true);
            episodesListView.smoothScrollToPosition(selectedEpisodePosition);
            selectedEpisodeTextView.setText("Episode " + (selectedEpisodePosition + 1));
            selectedTitleTextView.setText(categoryVos.get(selectedSeasonPosition)
                    .getVideos().get(selectedEpisodePosition).getTitle());
        }
    }

    /**
     * One row per season, never marked watched.
     */
    private void updateSeasonItems() {
        seasonItems.clear();
        for (CategoryVo categoryVo : categoryVos) {
            seasonItems.add(new SeriesInfoItem(categoryVo.getName(), false));
        }
    }

    /**
     * Rows for the current season only; it reads selectedSeasonPosition, so it must run after that
     * changes.
     */
    private void updateEpisodeItems() {
        episodeItems.clear();
        for (VodVo vodVo : categoryVos.get(selectedSeasonPosition).getVideos()) {
            episodeItems.add(new SeriesInfoItem(vodVo.getTitle(), vodVo.isWatched()));
        }
    }

    /**
     * For each stored id, the labeled continue moves on after the first matching video across all
     * seasons, so one id marks at most one VodVo. Flags are only set, never cleared. Example:
     * "17:52" marks the videos with ids 17 and 52.
     */
    private void getWatchedEpisodes() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String watchedEpisodes = sharedPreferences.getString("watched_episodes", "");
        if (!watchedEpisodes.equals("")) {
            List<String> watchedEpisodesList = new ArrayList<>(Arrays.asList(watchedEpisodes.split(":")));
            Outer: for (String id : watchedEpisodesList) {
                for (CategoryVo categoryVo : categoryVos) {
                    for (VodVo video : categoryVo.getVideos()) {
                        if (String.valueOf(video.getId()).equals(id)) {
                            video.setWatched();
                            continue Outer;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the play queue of episodes after the selected one in the same season, each tagged
     * with the series id as its category. Example: 10 episodes at position 6 give remainingItems
     * 3, copying indices 7, 8 and 9 into slots 0, 1 and 2; the last episode gives an empty array.
     */
    private VideoItem[] getNextVideoItems() {
        int totalItems = categoryVos.get(selectedSeasonPosition).getVideos().size();
        int remainingItems = totalItems - (selectedEpisodePosition + 1);
        VideoItem[] videoItems = new VideoItem[remainingItems];

        for (int i = selectedEpisodePosition + 1; i < totalItems; i++){
            final VodVo vo = categoryVos.get(selectedSeasonPosition).getVideos().get(i);
            VideoItem videoItem = new VideoItem(String.valueOf(vo.getId()), vo.getUrl(), vo.getTitle());
            videoItem.setCategoryId(String.valueOf(seriesId));
            videoItems[i - (selectedEpisodePosition + 1)] = videoItem;
        }
        return videoItems;
    }
    /**
     * The ad is shown as soon as it loads. Playback starts on the reward, or after a toast with
     * the error code when loading fails; closing the ad before the reward starts nothing.
     */
    private void initializeAd () {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                startVideo();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Toast.makeText(SeriesInfoActivity.this, "Ad Failed to load " + i, Toast.LENGTH_SHORT).show();
                startVideo();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

    }
}
