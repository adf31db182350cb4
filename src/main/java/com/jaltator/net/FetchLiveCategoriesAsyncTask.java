/*
 * Downloads the live-TV category list in the background and turns each element of the returned
 * JSON array into a Category. The constructor fixes the request URL, with URI-encoded stored
 * credentials, so credentials changed later are not seen by this instance. doInBackground then
 * only performs the request and builds the list. No onPostExecute is defined, so the list reaches
 * a caller through an override or AsyncTask.get().
 */
package com.jaltator.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.Category;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchLiveCategoriesAsyncTask extends AsyncTask<Void, Void, List<Category>> {
    private String urlString;


    public FetchLiveCategoriesAsyncTask(Context context) {
        super();

        // Missing preferences fall back to empty strings, which still produce a well-formed URL.
        urlString = "http://iptv.example:8000/player_api.php?username=" + Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""))
                + "&password=" + Uri.encode(PreferenceConnector.readString(context, "PASSWORD", "")) + "&action=get_live_categories";
    }



    @Override
    protected List<Category> doInBackground(Void... params) {

        URL url;
        HttpURLConnection httpURLConnection = null;
        List<Category> categories = new ArrayList<>();

        try {
            url = new URL(urlString);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Connection", "Close");

            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null && !isCancelled()) {
                stringBuilder.append(line);
            }

            JSONArray result = new JSONArray(stringBuilder.toString());

            // Cancellation stops the loop, and the categories built so far are returned.
            for (int i = 0; i < result.length() && !isCancelled(); i++) {
                JSONObject jObj = result.getJSONObject(i);
                categories.add(new Category(jObj));
            }

            return categories;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        return categories;
    }
}
