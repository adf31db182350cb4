/*
 * Shows one movie and lets the user play it, mark it as a favorite, and download, resume, pause or
 * delete it. A "movie_url" that starts with "http" is a remote stream, whose details are fetched
 * by GetMovieInfoAsyncTask. Any other URL is a local recording, whose details are read from a
 * per-title SharedPreferences file saved when its download began. Download state comes from three
 * places: per-title preferences, the static LiveRecordingService.isRecording flag, and
 * "download_percentage_changed" broadcasts. invalidateButtons turns that state into button
 * visibility. Local files named "...encrypted.<ext>" play through a RecordedMovieStreamingServer
 * started in onCreate and closed in onDestroy.
 */
package com.jaltator.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.IPTVApplication;
import com.jaltator.RecordedMovieStreamingServer;
import com.jaltator.models.MovieInfo;
import com.jaltator.net.GetMovieInfoAsyncTask;
import com.jaltator.services.LiveRecordingService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.util.Util;

public class MovieInfoActivity extends AppCompatActivity {

    /**
     * Set only when the fetch in onCreate returns non-null details. The download button saves
     * metadata only when this is set, so a download started before the fetch completes stores no
     * plot, cast or image.
     */
    private MovieInfo movieInfo;
    /**
     * Parsed from the "movie_url" extra. Its scheme decides whether play is blocked during a
     * recording and whether a delete keeps this screen open or closes it.
     */
    private URI uri;
    /**
     * Held as a string; "0" is the default for a local title with no stored id, and
     * invalidateButtons treats "0" as a file-only entry. Download and resume parse it as an int,
     * so it must hold digits there.
     */
    private String movieId;
    private String movieTitle;
    private String downloadPath = "";
    private Button downloadButton;
    private Button deleteButton;
    private Button pauseDownloadButton;
    private BootstrapProgressBar downloadProgressBar;
    /**
     * Non-null only for encrypted local files; startVideo then plays the server's URI instead of
     * the file URI.
     */
    private RecordedMovieStreamingServer recordedMovieStreamingServer;
    private Button resumeDownloadButton;
    /**
     * For streams this starts as the intent URL; for local titles and broadcast updates it is
     * reread from stored "downloadUrl". Resume restarts the service with it.
     */
    private String downloadUrl; //Download Url
    /**
     * Id from the latest service broadcast, 0 before any arrives. invalidateButtons shows progress
     * and pause only when it equals movieId.
     */
    int recordingVideoId;
    private TextView downloadTextView;

    /**
     * Takes progress broadcasts from the recording service and rereads this title's stored id,
     * path and URL on each one for this movie. It is registered only between onResume and onPause.
     */
    private final BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String title = intent.getStringExtra("title");
            int percentage = intent.getIntExtra("percentage", 0);
            // A broadcast without "id" yields 0, which matches only a movie whose id is also "0".
            recordingVideoId = intent.getIntExtra("id", 0);
            // Updates for other recordings are ignored; only the recording with this movie's id
            // rereads the stored values and changes the view.
            if (!String.valueOf(recordingVideoId).equals(movieId)) return;
            // Rereading here picks up any values stored after onCreate ran, so the buttons can
            // switch to delete or resume without reopening the screen.
            SharedPreferences sharedPreferences = getSharedPreferences(movieTitle.replaceAll("[_/]", " "), Context.MODE_PRIVATE);
            downloadPath = sharedPreferences.getString("downloadPath", "");
            movieId = sharedPreferences.getString("id", "0");
            downloadUrl = sharedPreferences.getString("downloadUrl", "");
            // The stored id is checked again after rereading; if it no longer equals the broadcast
            // id, the view is left unchanged.
            int currentMovieId = Integer.parseInt(movieId);
            if (currentMovieId == recordingVideoId) {
                // A missing title or a percentage of 100 or more skips the text and bar and only
                // refreshes the buttons. For example, 42 shows "42%" and fills the bar to 42.
                if (title != null && percentage < 100) {
                    downloadTextView.setText(percentage + "%");
                    downloadProgressBar.setProgress(percentage);
                    invalidateButtons();
                } else {
                    invalidateButtons();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);
        downloadTextView = (TextView) findViewById(R.id.movie_info_download_textView);
        downloadProgressBar = (BootstrapProgressBar) findViewById(R.id.movie_info_download_progressBar);
        final ImageView imageView = (ImageView) findViewById(R.id.movie_info_imageView);
        final ImageView backImageView = (ImageView) findViewById(R.id.movie_info_background_imageView);
        final TextView plotTextView = (TextView) findViewById(R.id.movie_info_plot_textView);
        final TextView titleTextView = (TextView) findViewById(R.id.movie_info_title_textView);
        final TextView directorTextView = (TextView) findViewById(R.id.movie_info_director_textView);
        final TextView castTextView = (TextView) findViewById(R.id.movie_info_cast_textView);
        final TextView genreTextView = (TextView) findViewById(R.id.movie_info_genre_textView);
        final TextView releaseTextView = (TextView) findViewById(R.id.movie_info_release_textView);
        final TextView durationTextView = (TextView) findViewById(R.id.movie_info_duration_textView);
        TextView ratingTextView = (TextView) findViewById(R.id.movie_info_rating_textView);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.movie_info_ratingBar);
        downloadButton = (Button) findViewById(R.id.movie_info_download_button);
        resumeDownloadButton = (Button) findViewById(R.id.movie_info_resume_download_button);
        pauseDownloadButton = (Button) findViewById(R.id.movie_info_pause_download_button);
        deleteButton = (Button) findViewById(R.id.movie_info_delete_button);
        movieTitle = getIntent().getStringExtra("movie_title");
        titleTextView.setText(movieTitle);
        // Defaults to 0 without the extra; local titles later overwrite the bar and text with the
        // stored rating.
        double movieRating = getIntent().getDoubleExtra("movie_rating", 0);
        ratingTextView.setText(String.valueOf(movieRating));
        ratingBar.setRating((float)movieRating);
        SharedPreferences sharedPreferences;
        // The "movie_url" extra must be present here. Its "http" prefix picks the stream branch;
        // anything else is treated as a local recording.
        if (getIntent().getStringExtra("movie_url").startsWith("http")) {
            downloadUrl = getIntent().getStringExtra("movie_url");
            movieId = getIntent().getStringExtra("movie_id");
            // The preferences file is named after the title with "_" and "/" as spaces. A non-empty
            // "downloadPath" means a download of this title was started before.
            sharedPreferences = getSharedPreferences(movieTitle.replaceAll("[_/]", " "), Context.MODE_PRIVATE);
            downloadPath = sharedPreferences.getString("downloadPath", "");

            // The listener gets the fetched details for this id. On a null result movieInfo stays
            // null and the views keep their layout text.
            new GetMovieInfoAsyncTask(this, new GetMovieInfoAsyncTask.OnCompleteListener() {
                @Override
                public void onComplete(MovieInfo movieInfo) {
                    if (movieInfo != null) {
                        MovieInfoActivity.this.movieInfo = movieInfo;
                        String imageUrl = movieInfo.getImageUrl();
                        // The foreground and background image views load the same URL; an empty
                        // URL leaves both untouched.
                        if (!imageUrl.isEmpty()) {
                            Picasso.with(MovieInfoActivity.this).load(imageUrl)
                                    .placeholder(R.drawable.no_image)
                                    .into(imageView);
                            Picasso.with(MovieInfoActivity.this).load(imageUrl)
                                    .placeholder(R.drawable.no_image)
                                    .into(backImageView);
                        }
                        plotTextView.setText(movieInfo.getPlot());
                        directorTextView.setText(movieInfo.getDirector());
                        castTextView.setText(movieInfo.getCast());
                        genreTextView.setText(movieInfo.getGenre());
                        releaseTextView.setText(movieInfo.getReleaseInfo());
                        durationTextView.setText(movieInfo.getDuration());
                    }
                }
            }).execute(movieId);
        } else {
            // This branch uses the title unchanged as the file name, while other code replaces "_"
            // and "/"; the two names match only for titles without those characters.
            sharedPreferences = getSharedPreferences(movieTitle, Context.MODE_PRIVATE);
            String plot = sharedPreferences.getString("plot", "Unknown");
            String cast = sharedPreferences.getString("cast", "Unknown");
            String genre = sharedPreferences.getString("genre", "Unknown");
            String releaseInfo = sharedPreferences.getString("releaseInfo", "Unknown");
            String director = sharedPreferences.getString("director", "Unknown");
            String image = sharedPreferences.getString("image", "");
            // Missing keys fall back to "Unknown" for text, "0" for duration, 0 for rating and "0"
            // for id, which hides all download buttons except delete.
            String duration = sharedPreferences.getString("duration", "0");
            float rating = sharedPreferences.getFloat("rating", 0);
            movieId = sharedPreferences.getString("id", "0");
            downloadUrl = sharedPreferences.getString("downloadUrl", "");
            // The local file URL counts as a finished download path, so invalidateButtons and
            // delete act on this file.
            downloadPath = getIntent().getStringExtra("movie_url");
            plotTextView.setText(plot);
            castTextView.setText(cast);
            genreTextView.setText(genre);
            releaseTextView.setText(releaseInfo);
            directorTextView.setText(director);
            durationTextView.setText(duration);
            ratingBar.setRating(rating);
            ratingTextView.setText(String.valueOf(rating));
            if (!image.isEmpty()) {
                Picasso.with(this).load(image)
                        .placeholder(R.drawable.no_image)
                        .into(imageView);
            }
        }

        uri = URI.create(getIntent().getStringExtra("movie_url"));
        // Ads are requested only when play is pressed and an ad unit id is configured; a loaded ad
        // is shown at once from onRewardedVideoAdLoaded.
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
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
                // Playback starts only on a reward or a load failure, so closing the ad before the
                // reward does not start the video.
                startVideo();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Toast.makeText(MovieInfoActivity.this, "Ad Failed to load " + i, Toast.LENGTH_SHORT).show();
                // A failed load still plays the movie, after a toast with the error code.
                startVideo();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        Button playButton = (Button) findViewById(R.id.movie_info_play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveRecordingService.isRecording && !uri.toString().startsWith("file://")) {
                    Toast.makeText(MovieInfoActivity.this,
                            "You can only play local files while a stream is being recorded",
                            Toast.LENGTH_SHORT).show();
                } else if (getResources().getString(R.string.ad_rewarded_video_id).isEmpty()) {
                    startVideo();
                }
                else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    rewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded_video_id), adRequest);
                }
            }
        });
        Button favoriteButton = (Button) findViewById(R.id.movie_info_favorite_button);
        // The initial label reflects the stored favorites list.
        if (isMovieFavorite()) {
            favoriteButton.setText("Rimuovi dai favoriti");
        } else {
            favoriteButton.setText("Aggiungi ai favoriti");
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is flipped from the state before this click; the stored list is
                // rewritten afterwards.
                if (!isMovieFavorite())
                    favoriteButton.setText("Rimuovi dai favoriti");
                else
                    favoriteButton.setText("Aggiungi ai favoriti");
                final String favorites = PreferenceManager.getDefaultSharedPreferences(MovieInfoActivity.this).getString("favorite", "");
                // An empty value gives null, so the set starts empty; "3:9" gives {"3","9"}, and
                // repeated ids collapse to one entry.
                String[] favoriteIds = TextUtils.isEmpty(favorites) ? null : favorites.split(":");
                Set<String> movies = new HashSet<>();
                if (favoriteIds != null && favoriteIds.length > 0) {
                    for (int i = 0; i < favoriteIds.length; i++) {
                        movies.add(favoriteIds[i]);
                    }
                }
                if (!isMovieFavorite()) {
                    // When the id is already in the set, the click returns without saving, but the
                    // label has already flipped above.
                    if (movies.contains("" + movieId))
                        return;
                    movies.add("" + movieId);
                } else {
                    movies.remove("" + movieId);
                }
                // The set is rejoined with ":". HashSet keeps no order, so {"3","9"} may be saved
                // as "9:3", and removing the only id saves "".
                Object[] movieArray = movies.toArray();
                StringBuilder builder = new StringBuilder();
                builder.append("");
                if (movieArray != null && movieArray.length > 0) {
                    for (int i = 0; i < movieArray.length - 1; i++) {
                        builder.append((String) movieArray[i] + ":");
                    }
                    builder.append((String) movieArray[movieArray.length - 1]);
                }
                Util.savePreference(PreferenceManager.getDefaultSharedPreferences(MovieInfoActivity.this), "favorite", builder.toString());
            }
        });

        // A final copy lets the listener store the intent rating.
        final double finalMovieRating = movieRating;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one recording runs at a time, so a new download is refused while
                // isRecording is set.
                if (!LiveRecordingService.isRecording) {
                    if (movieInfo != null) {
                        SharedPreferences sharedPreferences1;
                        // This file name is the title with "_" and "/" replaced by spaces;
                        // invalidateButtons and delete read the "finished" flag from the same
                        // name.
                        sharedPreferences1 = getSharedPreferences(movieTitle.replaceAll("[_/]", " "), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences1.edit();
                        editor.putString("id", movieId);
                        editor.putString("plot", movieInfo.getPlot());
                        editor.putString("image", movieInfo.getImageUrl());
                        editor.putString("director", movieInfo.getDirector());
                        editor.putString("genre", movieInfo.getGenre());
                        editor.putString("cast", movieInfo.getCast());
                        editor.putString("releaseInfo", movieInfo.getReleaseInfo());
                        editor.putString("duration", movieInfo.getDuration());
                        // The intent URL stored here becomes downloadUrl for resume and for the
                        // receiver's reread.
                        editor.putString("downloadUrl", getIntent().getStringExtra("movie_url"));
                        editor.putFloat("rating", (float)finalMovieRating);
                        editor.apply();
                    }
                    Intent intent = new Intent(MovieInfoActivity.this, LiveRecordingService.class);
                    // The name uses "/" as spaces; the id is parsed as an int, and END_TIME
                    // Long.MAX_VALUE gives the recording no time limit.
                    intent.putExtra(LiveRecordingService.NAME, movieTitle.replace("/", " "));
                    intent.putExtra(LiveRecordingService.URL, getIntent().getStringExtra("movie_url"));
                    intent.putExtra(LiveRecordingService.ID, Integer.parseInt(movieId));
                    intent.putExtra(LiveRecordingService.END_TIME, Long.MAX_VALUE);
                    startService(intent);
                } else {
                    Toast.makeText(MovieInfoActivity.this, "You need to cancel the current recording in order download this video.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(MovieInfoActivity.this)
                        .setTitle("Delete")
                        .setMessage("Do you really want to delete " + movieTitle + "?")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With no download path, confirming does nothing beyond closing
                                // the dialog.
                                if (!downloadPath.isEmpty()) {
                                    String path = downloadPath;
                                    if (path.startsWith("file://")) {
                                        path = path.substring(7, path.length());
                                    }
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // After the file is removed, "finished" is set in the
                                        // per-title preferences so the resume button stays hidden.
                                        file.delete();
                                        SharedPreferences sharedPreferences1;
                                        sharedPreferences1 = getSharedPreferences(movieTitle.replaceAll("[_/]", " "), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences1.edit();
                                        editor.putBoolean("finished", true);
                                        editor.apply();
                                    }
                                    // Takes the file name up to its last "_", then turns "_" into
                                    // spaces. For example, "Movie_Name_12.ts" gives "Movie Name",
                                    // and that preferences file is cleared. This expects at least
                                    // one "_" in the file name.
                                    String fileName = file.getName().substring(0, file.getName().lastIndexOf("_"));
                                    fileName = fileName.replaceAll("_", " ");
                                    getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
                                    // A stream screen stays open and shows download again, while a
                                    // local-file screen closes because its file is gone.
                                    if (uri.toString().startsWith("http")) {
                                        downloadPath = "";
                                        invalidateButtons();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        }).create();
                alertDialog.show();
            }
        });
        resumeDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieInfoActivity.this, LiveRecordingService.class);
                intent.putExtra(LiveRecordingService.NAME, movieTitle.replace("/", " "));
                // Resume uses the stored downloadUrl rather than the intent URL, so it also works
                // when opened from a local entry.
                intent.putExtra(LiveRecordingService.URL, downloadUrl);
                intent.putExtra(LiveRecordingService.END_TIME, Long.MAX_VALUE);
                intent.putExtra(LiveRecordingService.ID, Integer.valueOf(movieId));
                startService(intent);
            }
        });
        pauseDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause sends an app-wide broadcast with action "cancel" instead of stopping the
                // service directly. downloadPath is kept, so resume can show once recording stops.
                Intent intent = new Intent("cancel");
                sendBroadcast(intent);
            }
        });

        // Sets the initial visibility before any progress broadcast arrives.
        invalidateButtons();

        // Encrypted local recordings are played through a local decrypting server
        final String st = uri.toString();
        if (st.startsWith("file://")) {
            final String relativePath = st.substring(0, st.lastIndexOf("."));
            if (relativePath.endsWith("encrypted")) {
                // The application's cipher key and the file URI are handed to the server, which is
                // started here so play can use its URI.
                final byte[] key = IPTVApplication.getCipherKey();
                recordedMovieStreamingServer = new RecordedMovieStreamingServer();
                recordedMovieStreamingServer.setPlayUrl(uri, key);
                try {
                    recordedMovieStreamingServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void startVideo() {
        // RESULT_OK is set before the player launches, so the caller sees a result even when this
        // screen is left later.
        setResult(RESULT_OK);
        VideoPlayerActivity.start(this, (recordedMovieStreamingServer != null) ?
                recordedMovieStreamingServer.getServerUri(this) : Uri.parse(uri.toString()), movieTitle);
        // The play is counted as watched when the player launches, not when playback ends.
        addVideoToWatched();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes connections of the decrypting server, which exists only for encrypted local
        // files.
        if (recordedMovieStreamingServer != null) {
            recordedMovieStreamingServer.closeAllConnections();
        }

    }

    private void invalidateButtons() {

        // States: id "0" shows only delete; an active recording hides download, delete and resume;
        // otherwise downloadPath and the "finished" flag decide. For example, a path with
        // "finished" false shows delete and resume.
        if (!movieId.equals("0")) {
            if (LiveRecordingService.isRecording) {
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                resumeDownloadButton.setVisibility(View.GONE);

                // For another movie's recording, progress and pause keep whatever visibility they
                // had before.
                if (String.valueOf(recordingVideoId).equals(movieId)) {
                    ((View) downloadProgressBar.getParent()).setVisibility(View.VISIBLE);
                    pauseDownloadButton.setVisibility(View.VISIBLE);
                }

            } else {

                if (!downloadPath.isEmpty()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    SharedPreferences sharedPreferences;
                    sharedPreferences = getSharedPreferences(movieTitle.replaceAll("[_/]", " "), Context.MODE_PRIVATE);
                    boolean finished = sharedPreferences.getBoolean("finished", false);
                    // A stored "finished" true hides resume; a missing flag counts as false and
                    // shows it.
                    resumeDownloadButton.setVisibility(finished ? View.GONE : View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);

                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    resumeDownloadButton.setVisibility(View.GONE);
                }
                ((View) downloadProgressBar.getParent()).setVisibility(View.GONE);
                pauseDownloadButton.setVisibility(View.GONE);
            }
        } else {
            downloadButton.setVisibility(View.GONE);
            resumeDownloadButton.setVisibility(View.GONE);
            pauseDownloadButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            ((View) downloadProgressBar.getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * Appends the movie id to "watched_episodes" on every play, keeping duplicates.
     * For example, "" becomes "7", then "7:7".
     */
    private void addVideoToWatched() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String watchedEpisodes = preferences.getString("watched_episodes", "");
        if (!watchedEpisodes.isEmpty()) {
            watchedEpisodes += ":";
        }
        // A movie with no stored id is recorded as "0".
        watchedEpisodes += movieId;
        preferences.edit().putString("watched_episodes", watchedEpisodes).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // The action must equal the one the receiver's broadcasts use, or progress never arrives.
        intentFilter.addAction("download_percentage_changed");

        registerReceiver(downloadBroadcastReceiver, intentFilter);
        if (LiveRecordingService.isRecording) {
            // Asks the service for a fresh update so a running download's progress appears right
            // away on return.
            LiveRecordingService.sendUpdateBroadcast(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters to match onResume, so no updates reach the views while this screen is
        // paused.
        unregisterReceiver(downloadBroadcastReceiver);
    }

    /**
     * Compares stored ids with the movie id.
     */
    private boolean isMovieFavorite() {
        final String favorites = PreferenceManager.getDefaultSharedPreferences(this).getString("favorite", "");
        String[] favoriteIds = TextUtils.isEmpty(favorites) ? null : favorites.split(":");
        if (favoriteIds != null) {
            for (String favoriteId : favoriteIds) {
                // Entries are compared whole; for example, "3:19" does not match id "1".
                if (favoriteId.equals("" + movieId))
                    return true;
            }
        }
        return false;
    }
}
