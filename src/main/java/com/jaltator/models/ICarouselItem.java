/*
 * Contract for listable media items: image URL, title, favourite and watched flags, server order
 * and ID.
 */
package com.jaltator.models;

public interface ICarouselItem {
    String getImageUrl();
    String getTitle();
    void setFavorite(boolean favorite);
    boolean isFavorite();
    void setWatched();
    boolean isWatched();
    int getServerOrder();
    Integer getID();
}
