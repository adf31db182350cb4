/*
 * Checks a user's credentials against the player API on a background thread and reports the
 * account's expiry date to a listener on the main thread. doInBackground sends the username and
 * password as query parameters and reads the whole JSON reply. It turns user_info.exp_date into
 * dd-MM-yyyy text through getDate. onPostExecute then hands the listener that text, the literal
 * string "null", or null.
 */
package com.jaltator.net;

import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationAsyncTask extends AsyncTask<String, Void, String> {

    // these params are send in each request and identify the client
    private String username;
    private String password;

    // callback
    private AuthenticationListener authenticationListener;


    public AuthenticationAsyncTask(String username, String password, AuthenticationListener listener) {
        this.username = username;
        this.password = password;
        this.authenticationListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        HttpURLConnection httpURLConnection = null;

        try {
            // The varargs params passed to execute are not read; only the credentials given to the
            // constructor go into the query.
            url = new URL("http://iptv.example:8000/player_api.php?username=" + username + "&password=" + password);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Connection", "Close");

            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            String line;
            // Lines are joined without separators, which JSON parsing tolerates. A body cut short
            // by cancellation that no longer parses ends in JSONException and a null result.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                stringBuilder.append(line);
            }

            httpURLConnection.disconnect();
            JSONObject authenticationResult = new JSONObject(stringBuilder.toString());
            String exp_date = authenticationResult.getJSONObject("user_info").getString("exp_date");
            // There are three outcomes. An empty value gives null, and the JSON text "null" is
            // passed through unchanged. Anything else is read as Unix seconds, for example "86400"
            // becomes 86400000 ms, shown as 02-01-1970 in a UTC zone.
            if (exp_date != null && !exp_date.equals(""))
                if (exp_date.equals("null"))
                    return exp_date;
                else
                    return getDate(Long.parseLong(exp_date) * 1000);
            else
                return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception, because the success path disconnects and returns
        // earlier; it closes a connection left open by a failed read or parse.
        if (httpURLConnection != null)
            httpURLConnection.disconnect();

        return null;
    }



    /**
     * Converts epoch milliseconds to day-month-year text using the device's default time zone and
     * locale.
     */
    private String getDate(long timeStamp){
        Calendar calo = Calendar.getInstance(Locale.getDefault());
        calo.setTimeInMillis(timeStamp);
        return DateFormat.format("dd-MM-yyyy", calo).toString();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // A null listener is allowed; the result is then dropped.
        if (authenticationListener != null)
            authenticationListener.onResult(s);
    }

    /** Interface definition for a callback to be invoked when authentication result arrives. */
    public interface AuthenticationListener {
        /** Called when the authentication result is ready. */
        void onResult(String result);
    }
}
