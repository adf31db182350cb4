/*
 * Abstract binding for a simple list item. The media item, cover and click handler sit in
 * protected fields for the subclass to read, and the subclass implements the item and handler
 * setters. The constructor only hands the root view and the observed-field count to
 * ViewDataBinding.
 */
package org.videolan.vlc.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the simple_item binding: the bound variables, which the Impl reads when it binds.
 */
public abstract class SimpleItemBinding extends ViewDataBinding {

    @Nullable
    protected org.videolan.medialibrary.media.MediaLibraryItem mItem;
    @Nullable
    protected android.graphics.drawable.BitmapDrawable mCover;
    @Nullable
    protected org.videolan.vlc.gui.SimpleAdapter.ClickHandler mHandler;

    protected SimpleItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setItem(@Nullable org.videolan.medialibrary.media.MediaLibraryItem item);

    public abstract void setHandler(@Nullable org.videolan.vlc.gui.SimpleAdapter.ClickHandler handler);
}
