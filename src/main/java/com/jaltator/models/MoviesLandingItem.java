package com.jaltator.models;

import android.view.View;

public class MoviesLandingItem {
    private int imageUrl;
    private String name;
    private View.OnClickListener onClickListener;

    public MoviesLandingItem(String name, int imageUrl, View.OnClickListener onClickListener) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.onClickListener = onClickListener;
    }

    public String getName() {
        return name;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
