// Stand-in for androidx.constraintlayout.widget.Barrier: a layout helper that is never shown.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Barrier extends View {

    public Barrier(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
