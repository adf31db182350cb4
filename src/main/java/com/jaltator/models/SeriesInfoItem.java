/*
 * Immutable pair of a title and its watched flag, both fixed at construction with no setters.
 */
package com.jaltator.models;

public class SeriesInfoItem {
    private String title;
    private boolean isWatched;

    public SeriesInfoItem(String title, boolean isWatched) {
        this.title = title;
        this.isWatched = isWatched;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWatched() {
        return isWatched;
    }
}
