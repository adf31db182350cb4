/*
 * Builds a carousel entry from a parsed stream and carries the per-user state that the carousel
 * changes. fromM3UItem copies the item's identity, title, URLs, timestamp, category and rating
 * once, so later changes to the item do not reach this object. Favourite, watched and server order
 * are not taken from the item; they start as false, false and 0 until the carousel's setters run.
 */
package com.jaltator.vos;

import com.brivetor.parser.M3UItem;
import com.jaltator.models.ICarouselItem;

/**
 * Contains data for a single video: a film, a series episode, an archived programme or a live
 * channel shown in a column.
 */
public class VodVo implements ICarouselItem {

    private Integer id;
    private String title;
    private String url;
    private String cover;
    private String description;
    private long addedTimestamp;
    private int categoryId;
    private double rating;

    /**
     * The panel gives no genre for a stream, so every video is in the default "Misc" genre.
     */
    private String genre = "Misc";

    private boolean isFavourite;
    private boolean isWatched;
    private int serverOrder;

    /**
     * The int id is boxed here, so an object made this way never has a null id, while one made
     * with the plain constructor does until setId is called.
     */
    public static VodVo fromM3UItem(M3UItem item) {
        VodVo vodVo = new VodVo();
        vodVo.setId(item.getId());
        vodVo.setTitle(item.getChannelName());
        vodVo.setUrl(item.getStreamURL());
        vodVo.setCover(item.getLogoURL());
        vodVo.setAddedTimestamp(item.getAddedTimeStamp());
        vodVo.setCategoryId(item.getCategoryId());
        // Assigned directly because the class offers no rating setter.
        vodVo.rating = item.getRating();
        return vodVo;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Reads the same field as getId, under the name ICarouselItem asks for.
     */
    @Override
    public Integer getID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * The carousel's image is the cover, so setCover changes what both getters return.
     */
    @Override
    public String getImageUrl() {
        return cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(long addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getRating() {
        return rating;
    }

    public String getGenre() {
        return genre;
    }

    @Override
    public void setFavorite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public boolean isFavorite() {
        return isFavourite;
    }

    /**
     * One-way: nothing in this class clears the watched flag once it is set.
     */
    @Override
    public void setWatched() {
        isWatched = true;
    }

    @Override
    public boolean isWatched() {
        return isWatched;
    }

    public void setServerOrder(int serverOrder) {
        this.serverOrder = serverOrder;
    }

    @Override
    public int getServerOrder() {
        return serverOrder;
    }
}
