/*
 * Plain mutable record of one stream, filled field by field through setters with no validation, so
 * an unset field reads as 0, false or null. VodVo.fromM3UItem copies its id, name, stream and logo
 * URLs, added timestamp, category id and rating, while the archive flag, EPG channel id and type
 * stay only here.
 */
package com.brivetor.parser;

/**
 * One stream of the panel: a live channel, a film or a series episode.
 */
public class M3UItem {
    private int id;
    private String channelName;
    private String logoURL;
    private String streamURL;
    /**
     * Copied as is into VodVo's category id; nothing here checks that a category with this id
     * exists.
     */
    private int categoryId;
    private long addedTimeStamp;
    private boolean hasArchive;
    private String epgChannelId;
    /**
     * 1 for a live stream, 2 for anything else.
     */
    private int type;
    private double rating;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getAddedTimeStamp() {
        return addedTimeStamp;
    }

    public void setAddedTimeStamp(long addedTimeStamp) {
        this.addedTimeStamp = addedTimeStamp;
    }

    public boolean hasArchive() {
        return hasArchive;
    }

    public void setHasArchive(boolean hasArchive) {
        this.hasArchive = hasArchive;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int; a new item holds 0, which is neither 1 nor 2, until this is called.
     */
    public void setType(int type) {
        this.type = type;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
