// Stand-in for androidx.recyclerview.widget.RecyclerView: a GridLayout that creates, binds and lays out a child view
// for each item its LayoutManager shows, anew whenever the adapter, layout manager, decorations or data change.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridLayout {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        layoutItems();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        layoutItems();
    }

    /**
     * Only a hint for the real view's layout passes; here every change lays the items out anew.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        layoutItems();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (layout != null) {
            layout.scrollToPosition(position);
        }
    }

    /**
     * Moves at once, reporting the scroll as settling, and as idle once the main looper has run on.
     */
    public void smoothScrollToPosition(int position) {
        if (layout == null) {
            return;
        }
        dispatchScrollState(SCROLL_STATE_SETTLING);
        layout.scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                dispatchScrollState(SCROLL_STATE_IDLE);
            }
        });
    }

    private void dispatchScrollState(int newState) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    /**
     * Unlike the real view, which recycles holders and binds only the items that fit, each call
     * drops every child and creates and binds a fresh holder for each position the manager lists.
     */
    void layoutItems() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        removeAllViews();
        if (adapter == null || layout == null) {
            return;
        }
        // A vertical list fills each row with spanCount items; a horizontal one each column.
        boolean horizontal = layout.canScrollHorizontally();
        int spans = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 1;
        setOrientation(horizontal ? VERTICAL : HORIZONTAL);
        setColumnCount(horizontal ? UNDEFINED : spans);
        setRowCount(horizontal ? spans : UNDEFINED);
        for (int position : layout.layoutPositions(adapter.getItemCount())) {
            // The view type is always 0 here, whereas the real view passes the adapter's
            // getItemViewType for the position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            View view = holder.itemView;
            addView(view);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            // An item that fills its parent shares the cross axis with the other items of its row or column.
            if (!horizontal && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = 0;
                params.columnSpec = spec(UNDEFINED, FILL, 1f);
            } else if (horizontal && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height = 0;
                params.rowSpec = spec(UNDEFINED, FILL, 1f);
            }
            for (ItemDecoration decoration : decorations) {
                Rect offsets = new Rect();
                decoration.getItemOffsets(offsets, view, this, state);
                // Offsets are folded into the item's margins, whereas the real view keeps
                // decoration insets apart from margins.
                params.setMargins(margin(params.leftMargin) + offsets.left, margin(params.topMargin) + offsets.top,
                        margin(params.rightMargin) + offsets.right, margin(params.bottomMargin) + offsets.bottom);
            }
            view.setLayoutParams(params);
        }
        layout.onLayoutCompleted(state);
    }

    private static int margin(int margin) {
        return margin == UNDEFINED ? 0 : margin;
    }

    public static class State {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Lays out every attached view at once, unlike the real adapter, which only schedules a
         * new layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.layoutItems();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * The item's position, or NO_POSITION once the holder is no longer laid out.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public void scrollToPosition(int position) {
        }

        /**
         * The adapter positions to lay out, in child order: all of them, unless a manager shows fewer.
         */
        protected int[] layoutPositions(int itemCount) {
            int[] positions = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                positions[i] = i;
            }
            return positions;
        }

        public void onLayoutCompleted(State state) {
        }

        /**
         * Rebuilds the items at once, while the real manager's requestLayout only schedules a
         * layout pass.
         */
        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.layoutItems();
            }
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }
    }
}
