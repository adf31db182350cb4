// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: its RecyclerView lays every item out in one column.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
