// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: a FrameLayout that starts a refresh when its
// content, already at its top, is pulled down far enough, and shows a spinner while refreshing.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            spinner.bringToFront();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !canContentScrollUp()
                && event.getY() - downY > TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            // The refresh starts as soon as the pull passes the trigger distance mid-move, whereas
            // the real layout waits for the finger to lift past it.
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
            return true;
        }
        return false;
    }

    // A pull that no child takes (an empty or short list) comes here.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onInterceptTouchEvent(event);
        return true;
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
