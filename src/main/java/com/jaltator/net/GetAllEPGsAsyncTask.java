/*
 * Downloads the full XMLTV guide and groups upcoming programmes by channel id. doInBackground
 * pull-parses the stream in two passes over one parser. The first pass registers an empty list for
 * each channel tag until the first programme tag. The second reads each programme's times, title
 * and description into EPGItems via getEpgItem. Programmes that have already ended are dropped,
 * and each list is sorted by start time. onPostExecute passes the map, or null after a network or
 * XML error, to the listener.
 */
package com.jaltator.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.EPGItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetAllEPGsAsyncTask extends AsyncTask<Void, Void, Map<String, List<EPGItem>>> {
    private Context context;
    private OnCompleteListener onCompleteListener;
    /**
     * Kept as a field so the finally block can disconnect it whichever step fails.
     */
    private HttpURLConnection httpURLConnection;

    public GetAllEPGsAsyncTask(Context context, OnCompleteListener onCompleteListener) {
        this.context = context;
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected Map<String, List<EPGItem>> doInBackground(Void... params) {
        String userName = Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""));
        String password = Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""));

        Map<String, List<EPGItem>> finalList = null;

        try {
            URL url = new URL("http://iptv.example:8000/xmltv.php?username=" + userName
                    + "&password=" + password);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Connection", "Close");

            // pull parser needed entities
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            // A null encoding lets the parser detect the encoding from the XML declaration.
            parser.setInput(httpURLConnection.getInputStream(), null);

            String name;
            int event = parser.getEventType();
            finalList = new HashMap<>();

            // collect channels until the first programme tag
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name != null) {
                        if (name.equals("programme"))
                            break;

                        if (name.equals("channel"))
                            finalList.put(parser.getAttributeValue(null, "id"), new ArrayList<EPGItem>());
                    }
                }

                event = parser.next();
            }

            // read programmes until the end of the document
            do {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();

                    if (name != null && name.equals("programme")) {
                        EPGItem temp;

                        String startTime = parser.getAttributeValue(null, "start");
                        String endTime = parser.getAttributeValue(null, "stop");
                        String channelID = parser.getAttributeValue(null, "channel");
                        String epgName = "Not available";
                        String epgDescription;

                        List<EPGItem> epgItems = finalList.get(channelID);

                        // A programme whose channel was not declared earlier still gets its own
                        // list under that id.
                        if (epgItems == null) {
                            epgItems = new ArrayList<>();
                            finalList.put(channelID, epgItems);
                        }

                        // move to the title tag
                        parser.nextTag();

                        // If the programme has no title, nextTag lands on another tag and epgName
                        // stays "Not available".
                        if (parser.getName().equals("title"))
                            epgName = parser.nextText();

                        // move to the next tag, or stop at the programme's end when no tag follows
                        for (event = parser.getEventType(); event != XmlPullParser.START_TAG && !(event == XmlPullParser.END_TAG && parser.getName().equals("programme")); event = parser.next());

                        // After a title, the loop above moves from the title's end tag to the next
                        // start tag. If nextTag had already landed on desc, the event is START_TAG
                        // and the loop exits at once. When the programme ends first, getName is
                        // "programme" and the description keeps its default.
                        epgDescription = parser.getName().equals("desc") ?
                                                            parser.nextText() : "Not available";
                        // A stop time that fails to parse becomes 0, which is never after now, so
                        // that programme is dropped below.
                        temp = getEpgItem(epgName, epgDescription, startTime, endTime, channelID);

                        // Keeps programmes that are still running or in the future; ones that
                        // ended before this moment are skipped.
                        if (temp.getEndTimeStamp() > System.currentTimeMillis())
                            epgItems.add(temp);
                    }
                }

                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download or malformed guide discards any partial map, so the listener sees
            // null rather than an incomplete guide.
            finalList = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            finalList = null;
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        if (finalList != null) {
            // Programmes are added in feed order, so each channel list is sorted ascending by
            // start timestamp before returning.
            for (String s : finalList.keySet()) {
                Collections.sort(finalList.get(s), new Comparator<EPGItem>() {
                    @Override
                    public int compare(EPGItem lhs, EPGItem rhs) {
                        return (int) (lhs.getStartTimeStamp() - rhs.getStartTimeStamp());
                    }
                });
            }
        }

        return finalList;
    }

    @Override
    protected void onPostExecute(Map<String, List<EPGItem>> epgItems) {
        super.onPostExecute(epgItems);

        // The listener is called without a null check, so it must be supplied; on failure it also
        // receives null.
        onCompleteListener.onComplete(epgItems);
    }

    /**
     * Parses XMLTV timestamps of the form yyyyMMddHHmmss followed by a numeric zone offset such as
     * +0100 into epoch milliseconds. A value that fails to parse is left at 0.
     */
    private EPGItem getEpgItem(String epgName, String epgDescription ,String startTime, String endTime, String channelID) {
        long tempStartTime = 0;
        long tempEndTime = 0;

        try {
            tempStartTime = new SimpleDateFormat("yyyyMMddHHmmss Z").parse(startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            tempEndTime = new SimpleDateFormat("yyyyMMddHHmmss Z").parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new EPGItem(epgName, epgDescription, tempStartTime, tempEndTime, channelID);
    }



    /** Interface definition for a callback to be invoked when map is ready. */
    public interface OnCompleteListener {
        /** Called when the map is ready. */
        void onComplete(Map<String, List<EPGItem>> epgItems);
    }
}
