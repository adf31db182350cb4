// Stand-in for com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener: shrinks items the further they are from the centre one.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff) * 0.25f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
