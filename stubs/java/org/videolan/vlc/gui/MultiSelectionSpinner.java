// Stand-in for VLC's multi-selection spinner: a plain framework Spinner.
package org.videolan.vlc.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MultiSelectionSpinner extends Spinner {

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
