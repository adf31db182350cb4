/*
 * Records a live stream to a file as a started service. Each start command opens an HTTP
 * connection on a new thread and copies the response into a file in the recording folder,
 * encrypted with AES through a CipherOutputStream, while a foreground notification shows progress.
 * A preferences file for each title remembers the file path and whether it finished, so an
 * unfinished recording is resumed with a Range request. The stream, connection, title and end time
 * are fields shared by the worker thread, the cancel receiver and onDestroy, and a counter lets an
 * older thread notice that a newer start has replaced them. Progress goes out as
 * "download_percentage_changed" broadcasts.
 */
package com.jaltator.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.gui.LivePlayerActivity;
import com.jaltator.vos.ChannelVo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class LiveRecordingService extends Service {
    /**
     * Static, so it can be read without an instance; onBind returns null, so the service cannot be
     * bound. Set once data arrives and cleared on each stop path.
     */
    public static boolean isRecording;
    /**
     * percentage, id and title are static so the static sendUpdateBroadcast can send them; each
     * start overwrites them, so they describe only the latest recording.
     */
    private static int percentage;
    private static int id;
    private static String title;
    /**
     * Intent extra keys read by onStartCommand and by the cancel receiver.
     */
    public static String ID = "id";
    public static String NAME = "name";
    public static String URL = "url";
    public static String END_TIME = "";
    private HttpURLConnection httpURLConnection = null;
    /**
     * Raised by each start command. A worker thread keeps its own value and stops touching shared
     * fields once the two differ; volatile so the worker sees increments made on the main thread.
     */
    private volatile int recordings;
    private NotificationManager notificationManager;
    private CipherOutputStream cipherOutputStream;
    private Handler handler;
    /**
     * Handles the "cancel" action. A broadcast with no name, such as the one from the
     * notification's Cancel button, stops any recording; one with a name stops only when it equals
     * the current title, ignoring case.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "cancel":
                    String name = intent.getStringExtra(NAME);
                    if (name == null || name.equalsIgnoreCase(title)) {
                        if (cipherOutputStream != null) {
                            try {
                                // After this the field is null, so the worker's next write throws
                                // and the thread leaves through its catch block.
                                cipherOutputStream.close();
                                cipherOutputStream = null;
                                if (httpURLConnection != null) {
                                    httpURLConnection.disconnect();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        removeEpgFromPreferences();
                        isRecording = false;
                        stopSelf();
                    }
                    break;
            }
        }
    };
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private File file;
    private long startTime, endTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so runOnUiThread posts to the main looper.
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cancel");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The "epg_items" entry is keyed by the title followed by the end time, e.g. "News" and 5000
     * give "News5000".
     */
    private void removeEpgFromPreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("epg_items", MODE_PRIVATE).edit();
        editor.remove(title + endTime);
        editor.apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A playback request opens the player on the most recent recording's file instead of
        // recording. It relies on file and startTime having been set by an earlier recording in
        // this service instance. The id is startTime modulo 1000, so 1234567 gives 567.
        if (intent.getBooleanExtra("play_recording", false)) {
            ChannelVo r = new ChannelVo();
            r.setName(title);
            r.setLive("file://" + file.getAbsolutePath());
            r.setId((int)(startTime % 1000));
            r.setIdcategory(Integer.valueOf("-1"));
            LivePlayerActivity.start(LiveRecordingService.this, r, false);
            return START_NOT_STICKY;
        }

        // counted before the running recording's stream and connection are closed, so its thread sees it is superseded
        final int recording = ++recordings;
        if (cipherOutputStream != null) {
            try {
                cipherOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        // The local title is captured by the worker lambda, while the static copy is what the
        // receiver compares and the broadcasts send.
        String title = intent.getStringExtra(NAME);
        LiveRecordingService.title = title;
        String urlString = intent.getStringExtra(URL);
        endTime = intent.getLongExtra(END_TIME, 0);
        id = intent.getIntExtra(ID, 0);
        // Network and file work run off the main thread; startTime is taken here, when the worker
        // begins.
        new Thread(() -> {
            startTime = System.currentTimeMillis();
            String encryptedPath = title.replaceAll(" ", "_");
            // Spaces become underscores, then come the start time and the URL text after its last
            // dot. For example, "My Show" at 1000 from ".../live.ts" gives
            // "My_Show_1000-encrypted.ts". With no dot, the whole URL becomes the suffix.
            encryptedPath = encryptedPath + "_" + startTime + "-encrypted." + urlString.substring(urlString.lastIndexOf(".") + 1, urlString.length());
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O; the builder below names the same
            // channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "iptv_001";
                String name = "IPTV";
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle("IPTV")
                    .setContentText("Recording " + title)
                    .setSmallIcon(R.mipmap.ic_down)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setOngoing(true)
                    .setChannelId("iptv_001")
                    .addAction(0, "Cancel", PendingIntent.getBroadcast(this, 111111, new Intent("cancel"), PendingIntent.FLAG_CANCEL_CURRENT));

            // Id 111 is reused for the progress updates and cancelled when the recording ends.
            startForeground(111, notificationBuilder.build());
            // The preferences file is named by the title with underscores turned back into spaces.
            // isTemp means a path was stored but the recording never reached its finished state.
            SharedPreferences preferences = getSharedPreferences(title.replaceAll("_", " "), MODE_PRIVATE);
            boolean isTemp = preferences.contains("downloadPath") && !preferences.getBoolean("finished", false);
            SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
            String path = settings.getString("recording_path", "/storage/emulated/0/RecordedVideos");
            File recordingFolder;
            // An empty setting falls back to RecordedVideos under external storage. mkdir creates
            // only the last folder, so a missing parent ends the recording here.
            if (path.isEmpty()) {
                recordingFolder = new File(Environment.getExternalStorageDirectory(), "RecordedVideos");
            } else {
                recordingFolder = new File(path);
            }
            if (!recordingFolder.exists()) {
                if (!recordingFolder.mkdir()) {
                    if (cipherOutputStream != null) {
                        try {
                            cipherOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    cipherOutputStream = null;
                    removeEpgFromPreferences();
                    isRecording = false;
                    stopSelf();
                    return;
                }
            }
            // A fresh recording gets a new timestamped file; a resumed one reuses the stored path.
            if (!isTemp) {
                file = new File(recordingFolder, encryptedPath);
            } else {
                file = new File(preferences.getString("downloadPath", ""));
            }
            try {
                downloadedLength = 0;
                URL url = new URL(urlString);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                if (isTemp) {
                    // resume an unfinished recording where the file ends
                    httpURLConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    // Counting starts from the bytes already on disk, so percentages cover the
                    // whole recording.
                    downloadedLength = file.length();
                }
                httpURLConnection.connect();
                if (!(httpURLConnection.getInputStream().available() > -1)) {
                    return;
                }
                runOnUiThread(() -> Toast.makeText(LiveRecordingService.this, "Started recording " + title, Toast.LENGTH_SHORT).show());
                Cipher cipher;
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(IPTVApplication.getCipherKey(), "AES"));
                // The file is opened in append mode, so a resumed recording adds to its existing
                // bytes.
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);
                byte[] byteArray = new byte[1024];
                DataInputStream dataInputStream = new DataInputStream(httpURLConnection.getInputStream());
                // The first chunk is read before the loop. Each pass writes the chunk in hand,
                // then reads the next one.
                int length = dataInputStream.read(byteArray);
                downloadedLength += length;
                long contentLength = 0;
                isRecording = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentLength = httpURLConnection.getContentLengthLong();
                } else {
                    contentLength = httpURLConnection.getContentLength();
                }

                // Under a Range request the content length covers only the remaining bytes, so the
                // bytes already counted are added. For example, 5000 bytes on disk, a first read
                // of 1024 and a length of 20000 give 6024 counted and a total of 26024.
                long totalLength = downloadedLength + contentLength;
                SharedPreferences.Editor editor = preferences.edit();
                // Stored before any data is written, so an interrupted recording stays unfinished
                // and the next start with this title resumes it.
                editor.putString("downloadPath", file.getAbsolutePath());
                editor.putBoolean("finished", false);
                editor.apply();
                int oldPercentage = -1;
                sendUpdateBroadcast(LiveRecordingService.this);
                while (true) {
                    // a newer start has taken over the stream, the connection and the service
                    if (recording != recordings) return;
                    // Ends at end of stream or once the end time has passed. Without an end-time
                    // extra, endTime is 0 and the first pass ends the recording before the first
                    // chunk is written.
                    if (length <= -1 || endTime <= System.currentTimeMillis()) {
                        editor.putBoolean("finished", true);
                        editor.apply();
                        percentage = 0;
                        notificationManager.cancel(111);
                        downloadedLength = 0;
                        cipherOutputStream.close();
                        cipherOutputStream = null;
                        removeEpgFromPreferences();
                        isRecording = false;
                        stopSelf();
                        return;
                    }
                    cipherOutputStream.write(byteArray, 0, length);
                    length = dataInputStream.read(byteArray);
                    if (totalLength > 0) {
                        downloadedLength += length;
                        // For example, 13006 of 26024 bytes gives 49. The notification is rebuilt
                        // only when the whole-number percentage rises and the server sent a
                        // length, so there is at most one update per percent.
                        percentage = (int) (((double) downloadedLength / (double) totalLength) * 100);
                        if (percentage > oldPercentage && contentLength > 0) {
                            oldPercentage = percentage;
                            // Posted to the main thread. The lambda reads the static percentage
                            // when it runs, which can be newer than the value that triggered it.
                            runOnUiThread(() -> {
                                notificationBuilder.setContentTitle("IPTV - Recording " + title);
                                notificationBuilder.setContentText("Downloaded " + percentage + "%");
                                notificationManager.notify(111, notificationBuilder.build());
                                sendUpdateBroadcast(LiveRecordingService.this);

                            });
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A superseded thread leaves the shared stream, preferences and flag to the newer
                // recording.
                if (recording != recordings) return;
                if (cipherOutputStream != null) {
                    try {
                        cipherOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                cipherOutputStream = null;
                removeEpgFromPreferences();
                isRecording = false;
                stopSelf();
            } finally {
                // Only the current thread disconnects, because a newer start has already put its
                // own connection in the field.
                if (httpURLConnection != null && recording == recordings) {
                    httpURLConnection.disconnect();
                }
            }
        }).start();

        return START_NOT_STICKY;
    }

    /**
     * Reports the recording as over with percentage 100. It is sent from onDestroy, so it follows
     * every stopSelf.
     */
    private void sendCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction("download_percentage_changed");
        intent.putExtra("title", title);
        intent.putExtra("percentage", 100);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    /**
     * Sends the latest static title, percentage and id. The worker calls it once when data starts
     * and on each percent rise.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("download_percentage_changed");
        intent.putExtra("title", title);
        intent.putExtra("percentage", percentage);
        intent.putExtra("id", id);
        context.sendBroadcast(intent);
    }

    /**
     * Runs after stopSelf. It releases the stream and connection, clears the notification and the
     * "epg_items" entry, and unregisters the receiver from onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cipherOutputStream != null) {
            try {
                cipherOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        sendCancelBroadcast();
        if (notificationManager != null) {
            notificationManager.cancel(111);
        }
        removeEpgFromPreferences();
        isRecording = false;
        unregisterReceiver(broadcastReceiver);
        stopForeground(true);

    }

    /**
     * Not the Activity method: it posts to the handler created in onCreate.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Bytes counted for the current recording, including those already in a resumed file. Reset to
     * 0 at each worker start and at a normal finish.
     */
    long downloadedLength = 0;
}
