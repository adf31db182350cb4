// Stand-in for com.azoft.carousellayoutmanager.CarouselLayoutManager: keeps a centre item, lays out it and up to three
// items on each side (wrapping round the ends in a circle layout), and moves the centre on scrollToPosition.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private static final int SIDE_ITEMS = 3;

    private final int orientation;
    private final boolean circleLayout;
    private int centerPosition;
    private int centerIndex;
    private PostLayoutListener postLayoutListener;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        centerPosition = position;
        requestLayout();
    }

    @Override
    protected int[] layoutPositions(int itemCount) {
        if (itemCount == 0) {
            return new int[0];
        }
        int count = Math.min(itemCount, 2 * SIDE_ITEMS + 1);
        int center = circleLayout ? Math.floorMod(centerPosition, itemCount) : Math.max(0, Math.min(centerPosition, itemCount - 1));
        int first = center - count / 2;
        if (!circleLayout) {
            first = Math.max(0, Math.min(first, itemCount - count));
        }
        centerIndex = center - first;
        int[] positions = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = Math.floorMod(first + i, itemCount);
        }
        return positions;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        if (postLayoutListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // i minus centerIndex is always a whole number here, unlike the library, which
                // passes fractional offsets while a scroll is between items.
                postLayoutListener.transformChild(getChildAt(i), i - centerIndex, orientation);
            }
        }
    }

    public interface PostLayoutListener {
        /**
         * Adjusts a laid out item by its distance in items from the centre one.
         */
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
