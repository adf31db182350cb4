/*
 * Fetches one movie's details off the UI thread. doInBackground builds a request URL from the
 * given id and the user name and password stored in preferences, reads the whole response and
 * wraps its "info" object in a MovieInfo. onPostExecute then hands that result to the listener
 * given to the constructor. On a malformed URL, an I/O error or a JSON error the task still
 * completes, passing a MovieInfo built from an empty JSON object instead of null.
 */
package com.jaltator.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.MovieInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMovieInfoAsyncTask extends AsyncTask<String, Void, MovieInfo> {
    private Context context;
    private OnCompleteListener onCompleteListener;

    public GetMovieInfoAsyncTask(Context pContext, OnCompleteListener pOnCompleteListener){
        this.onCompleteListener = pOnCompleteListener;
        this.context = pContext;
    }

    @Override
    protected MovieInfo doInBackground(String... strings) {

        // Only the first argument is read, so execute must be called with at least one id.
        String currentId = strings[0];
        MovieInfo value = null;
        String currentString = "";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(generateUrlFromMovieId(currentId)).openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoOutput(true);

            StringBuilder sb = new StringBuilder();
            // Reading the input stream is what sends the request and waits for the reply, within
            // the timeouts set above: 15 s to connect and 10 s per read.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String sResponse;
            // readLine strips line breaks, so lines are joined with nothing between them. An empty
            // body leaves currentString as "", which makes the JSONObject constructor throw and
            // lands in the JSONException branch.
            while ((sResponse = br.readLine()) != null) {
                sb = sb.append(sResponse);
                currentString = sb.toString();
            }
            JSONObject response = new JSONObject(currentString);

            // getJSONObject throws JSONException when "info" is missing or is not an object, so
            // such a reply also yields the empty MovieInfo.
            JSONObject info = response.getJSONObject("info");
             value = new MovieInfo(info);
        }catch (MalformedURLException e){
            e.printStackTrace();
            return new MovieInfo(new JSONObject());
        }catch (IOException e){
            e.printStackTrace();
            return new MovieInfo(new JSONObject());
        }catch (JSONException e){
            e.printStackTrace();
            return new MovieInfo(new JSONObject());
        } finally {
            // This runs on the success path and on every catch path, so the connection is released
            // even when a catch returns early.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return value;

    }

    @Override
    protected void onPostExecute(MovieInfo movieInfo) {
        super.onPostExecute(movieInfo);
        // The listener is optional; when it is null the result is dropped. This method runs on the
        // UI thread.
        if(onCompleteListener != null)
            onCompleteListener.onComplete(movieInfo);
    }

    /**
     * Credentials are read from preferences on each call and URL-encoded, so characters such as &
     * or = in them cannot split the query. Missing values default to empty strings. The movie id
     * is appended as given, without encoding.
     */
    private String generateUrlFromMovieId(String movieId){
        return "http://iptv-server.example:8000/player_api.php?" +
                "username="+ Uri.encode(PreferenceConnector.readString(context, "USER_NAME", "")) +
                "&password="+Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""))+
                "&action=get_vod_info&vod_id=" + movieId;
    }

    /**
     * Receives the result on the UI thread; doInBackground never returns null.
     */
    public interface OnCompleteListener{
        void onComplete(MovieInfo movieInfo);
    }
}
