/*
 * Fetches a short programme guide for one stream, capped by the limit given at construction, and
 * passes the resulting EPGItems to a listener. doInBackground reads the stream id from its first
 * argument, requests get_short_epg, and builds one EPGItem per entry of epg_listings.
 * onPostExecute forwards the list unless the task was cancelled.
 */
package com.jaltator.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.EPGItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEPGAsyncTask extends AsyncTask<String, Void, List<EPGItem>> {
    private Context context;
    public OnCompleteListener onCompleteListener;
    private HttpURLConnection httpURLConnection;
    /**
     * Sent as the limit query parameter, appended exactly as given.
     */
    private int limit;

    public GetEPGAsyncTask(Context context, OnCompleteListener onCompleteListener, int limit) {
        this.context = context;
        this.onCompleteListener = onCompleteListener;
        this.limit = limit;
    }

    @Override
    protected List<EPGItem> doInBackground(String... params) {
        // Stays null until epg_listings has been read, so a failed request, bad JSON or a missing
        // key gives the listener null.
        List<EPGItem> programItems = null;
        String movieID = params[0];
        URL url;

        try {
            url = new URL(generateUrlFromMovieId(movieID));

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Connection", "Close");

            StringBuilder stringBuilder = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null && !isCancelled()) {
                stringBuilder.append(line);
            }

            // epg_listings is the key for programs
            JSONObject epg = new JSONObject(stringBuilder.toString());

            JSONArray epgArray = epg.getJSONArray("epg_listings");

            // Once created, the list is returned even if a later entry throws, so a failure inside
            // the loop yields the entries read before it. A non-numeric stream id throws on the
            // first entry and yields an empty list.
            programItems = new ArrayList<>();

            for (int i = 0; i < epgArray.length() && !isCancelled(); i++) {
                JSONObject programItem = epgArray.getJSONObject(i);
                programItems.add(new EPGItem(programItem, Integer.valueOf(movieID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        return programItems;
    }

    @Override
    protected void onPostExecute(List<EPGItem> programItems) {
        super.onPostExecute(programItems);
        // Null results are forwarded too, so the listener must handle null.
        if (onCompleteListener != null)
            if (!isCancelled())
                onCompleteListener.onComplete(programItems);
    }

    /**
     * Each call rereads and encodes the stored credentials; the stream id and limit are appended
     * as given.
     */
    private String generateUrlFromMovieId(String movieID) {
        return "http://iptv.example:8000/player_api.php?username="
                + Uri.encode(PreferenceConnector.readString(context, "USER_NAME", "")) + "&password="
                + Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""))
                + "&action=get_short_epg&stream_id=" + movieID + "&limit=" + limit;
    }

    /** Interface definition for a callback to be invoked when the program list is ready. */
    public interface OnCompleteListener {
        /** Called when the program list is ready. */
        void onComplete(List<EPGItem> programItems);
    }
}
