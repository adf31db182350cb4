// Stand-in for androidx.constraintlayout.widget.Group: draws nothing, takes no room and passes its visibility on to the sibling views
// whose id names its app:constraint_referenced_ids attribute lists, comma-separated.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Group extends View {
    private final String[] referencedIds;

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ids = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "constraint_referenced_ids");
        referencedIds = ids == null || ids.isEmpty() ? new String[0] : ids.split(",");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (referencedIds == null || !(getParent() instanceof View)) {
            return;
        }
        for (String name : referencedIds) {
            View view = ((View) getParent()).findViewById(getResources().getIdentifier(name.trim(), "id", getContext().getPackageName()));
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
