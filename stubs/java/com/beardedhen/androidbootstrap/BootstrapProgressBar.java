// Stand-in for com.beardedhen.androidbootstrap.BootstrapProgressBar: a horizontal framework ProgressBar.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A framework ProgressBar here, not the library's self-drawn View.
 */
public class BootstrapProgressBar extends ProgressBar {

    public BootstrapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
