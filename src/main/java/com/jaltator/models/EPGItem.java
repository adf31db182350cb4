/*
 * Represents one programme-guide entry built from a JSON object or from plain values, and can be
 * passed between Android components as a Parcelable. Times are kept twice: as millisecond
 * timestamps, formatted as HH:mm for display, and as full start and end strings. getDuration
 * parses those strings to minutes, and getArchiveUrl turns them into a timeshift request URL with
 * the stored credentials. The archive flag chooses which form of the start time getTimeFrame
 * shows.
 */
package com.jaltator.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.jaltator.gui.utils.PreferenceConnector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EPGItem implements Parcelable {
    private String channel;
    private String title;
    private String description;
    private String fullStartTime;
    private String fullEndTime;
    private long startTimeStamp;
    private long endTimeStamp;
    private boolean isArchive;
    private int channelId;

    /**
     * Title and description arrive Base64-encoded and are decoded with the platform default
     * charset. The JSON timestamps are in seconds and are multiplied to milliseconds, e.g. 90
     * becomes 90000; a missing key gives 0.
     */
    public EPGItem(JSONObject jsonObject, int channelId) {
        this.channelId = channelId;
        channel = jsonObject.optString("channel_id");
        title = new String(Base64.decode(jsonObject.optString("title"), Base64.DEFAULT));
        description = new String(Base64.decode(jsonObject.optString("description"), Base64.DEFAULT));
        fullStartTime = jsonObject.optString("start");
        fullEndTime = jsonObject.optString("end");

        startTimeStamp = jsonObject.optLong("start_timestamp") * 1000;
        endTimeStamp = jsonObject.optLong("stop_timestamp") * 1000;
    }

    /**
     * Leaves channelId at 0 and fullStartTime and fullEndTime null, so only the timestamp-based
     * getters have data for items made this way.
     */
    public EPGItem(String title, String description, long startTimeStamp, long endTimeStamp, String channel) {
        this.title = title;
        this.description = description;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.channel = channel;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    private EPGItem(Parcel source) {
        title = source.readString();
        description = source.readString();
        startTimeStamp = source.readLong();
        endTimeStamp = source.readLong();
        isArchive = source.readInt() == 1;
        channel = source.readString();
        fullStartTime = source.readString();
        fullEndTime = source.readString();
        channelId = source.readInt();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Archive entries show the full start string instead of HH:mm, e.g. "YYYY-MM-DD 10:30:00 -
     * 11:30".
     */
    public String getTimeFrame() {
        if (isArchive) {
            return fullStartTime + " - " + getEndTime();
        }

        return getStartTime() + " - " + getEndTime();
    }

    public String getStartTime() {
        Date date = new Date(startTimeStamp);
        // A new formatter is built on each call, and the result uses the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public String getEndTime() {
        Date date = new Date(endTimeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }
    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getFullStartTime() {
        return fullStartTime;
    }

    /**
     * Parses both full strings with the pattern yyyy-MM-dd HH:mm:ss and returns the whole minutes
     * between them, truncated; e.g. a start of 10:00:00 and an end of 11:30:45 on the same day
     * give 90. Returns 0 when either string fails to parse.
     */
    public long getDuration() {
        try {
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long startTimeStamp = simpleDateFormat.parse(fullStartTime).getTime();

            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long endTimeStamp = simpleDateFormat.parse(fullEndTime).getTime();
            return TimeUnit.MILLISECONDS.toMinutes(endTimeStamp - startTimeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The start parameter comes from fullStartTime: drop the last three characters, turn each ':'
     * into '-', then turn the space into ':'. For example, "YYYY-MM-DD 10:30:00" becomes
     * "YYYY-MM-DD:10-30". The duration parameter is getDuration's minute count.
     */
    public String getArchiveUrl(Context context) {
        return "http://iptv.example:8000/streaming/timeshift.php?username="
                + Uri.encode(PreferenceConnector.readString(context, "USER_NAME", "")) + "&password="
                + Uri.encode(PreferenceConnector.readString(context, "PASSWORD", "")) + "&stream=" + channelId + "&start="
                + fullStartTime.substring(0, fullStartTime.length() - 3).replaceAll(":", "-").replace(" ", ":") + "&duration=" + getDuration();
    }

    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    public boolean isArchive() {
        return isArchive;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeLong(startTimeStamp);
        dest.writeLong(endTimeStamp);
        dest.writeInt(isArchive ? 1 : 0);
        dest.writeString(channel);
        dest.writeString(fullStartTime);
        dest.writeString(fullEndTime);
        dest.writeInt(channelId);
    }

    public static final Parcelable.Creator<EPGItem> CREATOR = new Parcelable.Creator<EPGItem>() {
        @Override
        public EPGItem createFromParcel(Parcel source) {
            return new EPGItem(source);
        }

        @Override
        public EPGItem[] newArray(int size) {
            return new EPGItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
