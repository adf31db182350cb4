/*
 * Holds movie details read from a JSON object, with empty or missing fields replaced by "Unknown",
 * and trims a colon-separated duration for display.
 */
package com.jaltator.models;

import org.json.JSONObject;

public class MovieInfo {
    private String imageUrl;
    private String director;
    private String cast;
    private String genre;
    private String releaseInfo;
    private String plot;
    private String duration;

    /**
     * optString gives an empty string for a missing key, so the checks below cover both absent and
     * blank values; imageUrl gets no "Unknown" default.
     */
    public MovieInfo(JSONObject jsonObject) {
        imageUrl = jsonObject.optString("movie_image");
        director = jsonObject.optString("director");
        cast = jsonObject.optString("cast");
        genre = jsonObject.optString("genre");
        releaseInfo = jsonObject.optString("releasedate");
        plot = jsonObject.optString("plot");
        duration = jsonObject.optString("duration");

        if (director.equals("")) director = "Unknown";
        if (cast.equals("")) cast = "Unknown";
        if (genre.equals("")) genre = "Unknown";
        if (releaseInfo.equals("")) releaseInfo = "Unknown";
        if (plot.equals("")) plot = "Unknown";
        if (duration.equals("")) duration = "Unknown";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDirector() {
        return director;
    }

    public String getCast() {
        return cast;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseInfo() {
        return releaseInfo;
    }

    public String getPlot() {
        return plot;
    }

    /**
     * Skips "00" parts at the start, and keeps a later "00" only when the last part is not "00".
     * For example, "00:45:00" gives "45", "01:00:30" stays "01:00:30", and "00:00:00" gives "0".
     * The field itself is overwritten, so later calls work on the trimmed value.
     */
    public String getDuration() {
        if (!duration.equalsIgnoreCase("Unknown")) {
            String durationArr[] = duration.split(":");
            duration = "";

            for (String d : durationArr) {
                if (!d.equals("00") || (!duration.isEmpty() && !durationArr[durationArr.length - 1].equals("00"))) {
                    if (!duration.isEmpty()) duration += ":";
                    duration += d;
                }
            }

            if (duration.isEmpty()) duration = "0";
        }

        return duration;
    }

}
