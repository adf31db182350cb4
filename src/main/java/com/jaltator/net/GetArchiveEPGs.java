/*
 * Loads the full listing table for one stream and keeps only programmes that have an archive.
 * doInBackground takes the stream id as its first argument, parses epg_listings into EPGItems
 * flagged as archive, and sorts them by full start time. The connection is held in a field so
 * onCancelled can disconnect it from the main thread. onPostExecute reports through
 * GetEPGAsyncTask's listener type.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetArchiveEPGs extends AsyncTask<String, Void, List<EPGItem>> {
    /**
     * Typed with GetEPGAsyncTask's listener, so one implementation can receive both current and
     * archive lists.
     */
    public GetEPGAsyncTask.OnCompleteListener onCompleteListener;
    private Context context;
    private HttpURLConnection httpURLConnection;

    public GetArchiveEPGs(Context context, GetEPGAsyncTask.OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        this.context = context;
    }

    @Override
    protected List<EPGItem> doInBackground(String... params) {
        List<EPGItem> programItems = new ArrayList<>();
        // Only params[0] is read. It must be a numeric stream id, because each item is built with
        // Integer.valueOf of it.
        String movieID = params[0];
        URL url;

        try {
            url = new URL(generateUrlFromMovieId(movieID));

            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The limits are short: 1 s for reads and 1.5 s to connect. A slow server ends in a
            // caught exception and an empty list.
            httpURLConnection.setReadTimeout(1000);
            httpURLConnection.setConnectTimeout(1500);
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

            for (int i = 0; i < epgArray.length() && !isCancelled(); i++) {
                try {
                    JSONObject programItem = epgArray.getJSONObject(i);
                    // has_archive is compared as the string "1". Any other value, or a missing key
                    // that throws, skips only this item.
                    if (programItem.getString("has_archive").equals("1")) {
                        EPGItem item = new EPGItem(programItem, Integer.valueOf(movieID));
                        item.setIsArchive(true);
                        programItems.add(item);
                    }
                } catch (Exception e) {
                    // skip program items that fail to parse
                    e.printStackTrace();
                }
            }

            // sort items in ascending order

            Collections.sort(programItems, new Comparator<EPGItem>() {
                @Override
                public int compare(EPGItem lhs, EPGItem rhs) {
                    try {

                        // Start times are parsed as yyyy-MM-dd HH:mm:ss in the default zone; if
                        // either fails to parse, the comparison returns -1.
                        long leftStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .parse(lhs.getFullStartTime()).getTime();
                        long rightStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .parse(rhs.getFullStartTime()).getTime();

                        return (int) (leftStart - rightStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return -1;
                }
            });
        } catch (Exception e) {
            // Errors before or during the loop keep the items collected so far, so a failed
            // request yields an empty list rather than null.
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        return programItems;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (httpURLConnection != null)
            httpURLConnection.disconnect();
    }

    @Override
    protected void onCancelled(List<EPGItem> programItems) {
        super.onCancelled(programItems);

        if (httpURLConnection != null)
            httpURLConnection.disconnect();
    }

    @Override
    protected void onPostExecute(List<EPGItem> programItems) {
        super.onPostExecute(programItems);
        // The listener receives a list only when it is non-null and the task was not cancelled.
        if (onCompleteListener != null)
            if (programItems != null && !isCancelled())
                onCompleteListener.onComplete(programItems);
    }

    /**
     * Credentials are reread from preferences on each call and URI-encoded; the stream id is
     * appended as given.
     */
    private String generateUrlFromMovieId(String movieID) {
        return "http://iptv.example:8000/player_api.php?username="
                + Uri.encode(PreferenceConnector.readString(context, "USER_NAME", "")) + "&password="
                + Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""))
                + "&action=get_simple_data_table&stream_id=" + movieID;
    }
}
