// Stand-in for com.azoft.carousellayoutmanager.CenterScrollListener: the stand-in carousel always settles with an item
// at the centre, so there is nothing left to re-centre once scrolling stops.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
}
