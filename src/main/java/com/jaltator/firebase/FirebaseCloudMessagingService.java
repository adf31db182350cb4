/*
 * Turns a push message into a "new episode" notification. onMessageReceived takes the "categoryID"
 * value from the data payload, sends it as a form-encoded body to the category endpoint and joins
 * the reply into one string. A non-empty reply is parsed as JSON. A new thread then downloads the
 * category image with Picasso and posts the notification, so the blocking image fetch runs off the
 * thread that handled the message. Messages without the key are ignored, and URL, I/O and JSON
 * failures are only printed to the log.
 */
package com.jaltator.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.gui.SplashActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For every incoming FCM data message with a "categoryID", this posts that id to the media server,
 * reads back a JSON object with "Name" and "Image", and shows a "New episode" notification for
 * that category.
 */
public class FirebaseCloudMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // A null here means the data payload has no such key; the method then returns before any
        // network work.
        String mediaID = remoteMessage.getData().get("categoryID");
        if (mediaID == null) return;
        try {
            // For an id of "42" this gives the body category_id=42. Encoding both parts keeps
            // characters such as spaces or '&' in the id from splitting the key/value pair.
            String data = URLEncoder.encode("category_id", "UTF-8")+"="+URLEncoder.encode(mediaID,"UTF-8");
            URL url = new URL("http://media-server.example:8000/getcategory.php");
            URLConnection conn = url.openConnection();
            // Enabling output makes the connection send the written body, which turns the request
            // into a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // The body has to be fully written before getInputStream, which sends the request and
            // waits for the reply.
            wr.close();

            StringBuilder sb = new StringBuilder();
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // Line breaks are dropped while joining, which does not change how the JSON parser
            // reads the reply.
            while((line=reader.readLine())!=null) {
                // Append server response in string
                sb.append(line);
            }
            reader.close();
            String text = sb.toString();
            // An empty reply posts nothing. A non-empty reply that is not JSON, or lacks "Name" or
            // "Image", throws JSONException and ends up in the catch below.
            if (!text.isEmpty()) {
                JSONObject responseJSON = new JSONObject(text);
                String name = responseJSON.getString("Name");
                final String imageUrl = responseJSON.getString("Image");
                // load the image and post the notification off the calling thread
                Thread backgroundThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Notification.Builder builder = new Notification.Builder(FirebaseCloudMessagingService.this);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        try {
                            // Picasso's get() blocks until the bitmap is downloaded and scaled to
                            // 144 by 144 pixels. If it throws IOException, the notification still
                            // goes out with only the small icon.
                            builder.setLargeIcon(Picasso.with(FirebaseCloudMessagingService.this).load(imageUrl).resize(144,144).get());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        builder.setContentTitle("New episode");
                        builder.setContentText(name+" got a new episode!");
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(alarmSound);
                        Intent mainIntent = new Intent(FirebaseCloudMessagingService.this, SplashActivity.class);
                        // Tapping the notification opens SplashActivity; 11 is the request code of
                        // this PendingIntent.
                        PendingIntent mainPendingIntent = PendingIntent.getActivity(FirebaseCloudMessagingService.this,11,mainIntent,0);
                        builder.setContentIntent(mainPendingIntent);
                        Notification notification;
                        // build() exists from API 16 (Jelly Bean); older releases only offer
                        // getNotification().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            notification = builder.build();
                        }else{
                            notification = builder.getNotification();
                        }
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Each post uses id 0, so a newer notification replaces one still showing
                        // from an earlier message.
                        nm.notify(0,notification);
                    }
                });
                backgroundThread.start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
