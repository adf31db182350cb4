/*
 * Immutable holder pairing a display name and an image resource id with the click listener for
 * that entry; all three are set once in the constructor.
 */
package com.jaltator.models;

import android.view.View;

public class MoviesLandingItem {
    private int imageResId;
    private String name;
    private View.OnClickListener onClickListener;

    public MoviesLandingItem(String name, int imageResId, View.OnClickListener onClickListener) {
        this.name = name;
        this.imageResId = imageResId;
        this.onClickListener = onClickListener;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
