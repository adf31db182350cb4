package com.jaltator.gui.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Untitled dialog over a transparent window that shows the given layout, such as a progress
 * spinner. Its views can be looked up as soon as it is constructed.
 */
public class CustomeProgressDialog extends Dialog {

    public CustomeProgressDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
