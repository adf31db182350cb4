/*
 * Wraps a parsed category as a carousel item. It copies descriptive fields from a CategoryItem,
 * converts its episodes to VodVo entries and, for series only, recursively wraps subcategories.
 * The favourite, watched and server-order state lives only in this object and starts as false or 0
 * until the setters run.
 */
package com.jaltator.vos;

import android.text.format.DateFormat;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.models.ICarouselItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Contains data for a specific category.
 *
 */
public class CategoryVo implements ICarouselItem {

    /**
     * Taken from the parsed item; this is what getID exposes to the carousel interface, unlike id.
     */
    private int categoryId;
    private String name;

    /**
     * Supplied by the caller rather than the parsed item, so it can differ from categoryId.
     */
    private int id;

    private boolean inProgress;

    private ArrayList<VodVo> videos;

    private int serverOrder;

    private boolean isFavourite;

    private boolean isSeries;

    private String image;

    private boolean isWatched;
    private List<CategoryVo> subcategories;

    private String plot;

    private String cast;

    private String director;

    private String genre;

    private int duration;

    private long date;

    private double rating;

    /**
     * Every episode becomes a VodVo in its original order. Subcategories are wrapped only when the
     * item is a series and its list is non-null; otherwise the list stays empty, never null.
     */
    public CategoryVo(int id, CategoryItem categoryItem) {
        this.id = id;
        categoryId = categoryItem.getCategoryId();
        name = categoryItem.getName();
        inProgress = categoryItem.isInProgress();
        isSeries = categoryItem.getIsSeries();
        videos = new ArrayList<>();
        image = categoryItem.getImage();
        for(M3UItem episode : categoryItem.getEpisodes()) {
            videos.add(VodVo.fromM3UItem(episode));
        }

        subcategories = new ArrayList<>();
        if(categoryItem.getIsSeries() && categoryItem.getSubCategories() != null) {
            for(CategoryItem subCategory : categoryItem.getSubCategories()) {
                // Each child receives the parent's categoryId as its id, so child.getId() equals
                // the parent's getCategoryId().
                subcategories.add(new CategoryVo(categoryItem.getCategoryId(), subCategory));
            }
        }
        plot = categoryItem.getPlot();
        cast = categoryItem.getCast();
        director = categoryItem.getDirector();
        genre = categoryItem.getGenre();
        duration = categoryItem.getDuration();
        date = categoryItem.getDate();
        rating = categoryItem.getRating();
    }

    public List<CategoryVo> getSubcategories() {
        return subcategories;
    }

    public int getId() {
        return id;
    }

    /**
     * Carousel identity uses categoryId, not the constructor's id argument.
     */
    @Override
    public Integer getID() {
        return categoryId;
    }

    @Override
    public String getTitle() {
        return name;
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

    public ArrayList<VodVo> getVideos() {
        return videos;
    }

    @Override
    public void setFavorite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public boolean isFavorite() {
        return isFavourite;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public String getImage() {
        return image;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * Integer division truncates: a duration of 5430 gives "90 minutes", and anything under 60
     * gives "0 minutes".
     */
    public String getDuration() {
        return (duration / 60) + " minutes";
    }

    /**
     * Treats date as epoch milliseconds in the device's default time zone; for example, 0 formats
     * as "01-01-1970" in UTC.
     */
    public String getFormattedDate() {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(date);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    public double getRating() {
        return rating;
    }

    /**
     * Watched can only be raised to true; no method here clears it.
     */
    @Override
    public void setWatched() {
        isWatched = true;
    }

    @Override
    public boolean isWatched() {
        return isWatched;
    }
    /**
     * Returns the same value as getImage.
     */
    @Override
    public String getImageUrl() {
        return image;
    }

    /**
     * Not set by the constructor, so getServerOrder returns 0 until this is called.
     */
    public void setServerOrder(int serverOrder) {
        this.serverOrder = serverOrder;
    }

    @Override
    public int getServerOrder() {
        return serverOrder;
    }
}
