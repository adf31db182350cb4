/*
 * Offers two blocking connectivity probes. One runs the system ping binary against a fixed host;
 * the other issues an HTTP request to a given URL. Both report failure as false rather than
 * throwing.
 */
package com.jaltator.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtil {

    /**
     * Ping a server to see if internet is accessible.
     */
    public static boolean hasInternetAccess(Context context) {
        Runtime runtime = Runtime.getRuntime();
        try {
            String server = "status-server.example";
            // Spawns a single-packet ping; waitFor then blocks the calling thread until the
            // process exits, so the call can take as long as ping's own timeout.
            Process ipProcess = runtime.exec("ping -c 1 "+ server);
            int     exitValue = ipProcess.waitFor();
            ipProcess.destroy();

            // ping exits with 0 only when a reply came back; any other exit code, and either
            // caught exception, ends in false.
            return exitValue==0;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Check if internet that is accessible on current network can connect to given url.
     */
    public static boolean hasAccessToUrl(String url) {
        HttpURLConnection urlc = null;
        boolean result = false;

        try {
            urlc = (HttpURLConnection) (new URL(url).openConnection());
            // getResponseCode sends the request, and only status 200 counts as access, so a
            // redirect or 204 yields false.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // urlc stays null when URL parsing or openConnection throws, so the check guards
            // disconnect in those cases.
            if(urlc != null) {
                urlc.disconnect();
            }
        }

        return result;
    }
}
