/*
 * Mutable holder for one category and what it contains. The constructor fixes the id, name and
 * in-progress flag, which have no setters. Everything else is filled in afterwards through
 * setters, so a category that is built but not yet filled has false for isSeries, null text fields
 * and zero numbers. Items accumulate one at a time through addEpisode, while sub categories arrive
 * as a whole list through setSubCategories. Both list getters hand out the stored list itself, so
 * a caller that changes it changes this category.
 */
package com.brivetor.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the panel, holding its parsed items as episodes. For series, the series of the
 * category are held as sub categories, each with its own details.
 */
public class CategoryItem {
    private int categoryId;
    private String name;
    /**
     * Set only by the constructor; nothing in this class changes it later.
     */
    private boolean inProgress;
    private boolean isSeries;
    private List<M3UItem> episodes = new ArrayList<>();
    private List<CategoryItem> subCategories;

    private String image;
    private String plot;
    private String cast;
    private String director;
    private String genre;
    private int duration;
    private long date;
    /**
     * Stored as given; no range is enforced.
     */
    private double rating;

    public CategoryItem(int categoryId, String name, boolean inProgress) {
        this.categoryId = categoryId;
        this.name = name;
        this.inProgress = inProgress;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean getIsSeries() {
        return isSeries;
    }

    public void setIsSeries(boolean isSeries) {
        this.isSeries = isSeries;
    }

    /**
     * Never null: a new category starts with an empty list.
     */
    public List<M3UItem> getEpisodes() {
        return episodes;
    }

    public void addEpisode(M3UItem episode) {
        // There is no duplicate check: adding the same item twice lists it twice, in the order
        // added.
        episodes.add(episode);
    }

    /**
     * Null until setSubCategories is called.
     */
    public List<CategoryItem> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<CategoryItem> subCategories) {
        // Keeps the caller's list, not a copy; passing null leaves the category with no sub
        // categories again.
        this.subCategories = subCategories;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * In epoch milliseconds.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
