// Stand-in for androidx.appcompat.widget.SearchView: the framework's android.widget.SearchView does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
