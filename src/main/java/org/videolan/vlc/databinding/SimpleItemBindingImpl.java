/*
 * Binds one list row to a MediaLibraryItem, an optional BitmapDrawable cover and a
 * SimpleAdapter.ClickHandler; the row is a LinearLayout holding an ImageView and a TextView. Each
 * setter stores its value, ORs a bit into mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the lock and updates only the views whose bits are set. A
 * click goes through mCallback1 to _internalCallbackOnClick, which reads mHandler and mItem when
 * the click happens, so a handler set later takes effect without a rebind.
 */
package org.videolan.vlc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.videolan.medialibrary.BR;

public class SimpleItemBindingImpl extends SimpleItemBinding implements org.videolan.vlc.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Bits: 0x1 item, 0x2 cover, 0x4 handler, 0x8 full rebind; 0x10 and 0x20 record which branch
     * the artwork null check took. Starts as -1 (all bits set) until the constructor's
     * invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public SimpleItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the 3 tagged views into an array that the private constructor reads
        // as 0 LinearLayout, 1 ImageView, 2 TextView; both lookup tables are null because no view
        // here is found by id or by included layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SimpleItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new org.videolan.vlc.generated.callback.OnClickListener(this, 1);
        // Sets only 0x8, so the first executeBindings attaches the click listener and fills every
        // view even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing loses nothing: 0x8 is part of every mask tested in
                // executeBindings (0x9, 0xa, 0x8).
                mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches on the BR id; a value of the wrong type for a matching id fails its cast, and
        // an unknown id leaves everything unchanged and returns false.
        if (BR.item == variableId) {
            setItem((org.videolan.medialibrary.media.MediaLibraryItem) variable);
        }
        else if (BR.cover == variableId) {
            setCover((android.graphics.drawable.BitmapDrawable) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((org.videolan.vlc.gui.SimpleAdapter.ClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable org.videolan.medialibrary.media.MediaLibraryItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setCover(@Nullable android.graphics.drawable.BitmapDrawable cover) {
        this.mCover = cover;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.cover);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable org.videolan.vlc.gui.SimpleAdapter.ClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // No mask in executeBindings contains 0x4, so this rebind changes no view; the handler
            // only matters when _internalCallbackOnClick reads mHandler.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during binding adds
            // fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.videolan.medialibrary.media.MediaLibraryItem item = mItem;
        android.graphics.drawable.BitmapDrawable cover = mCover;
        org.videolan.vlc.gui.SimpleAdapter.ClickHandler handler = mHandler;

        java.lang.String itemTitle = null;
        java.lang.String itemArtworkMrl = null;
        boolean itemArtworkMrlJavaLangObjectNull = false;
        int itemArtworkMrlJavaLangObjectNullViewGONEViewVISIBLE = 0;

        // Mask 0x9 is item changed (0x1) or full rebind (0x8). With a null item, the title and
        // artwork both stay null, so the text is cleared and the image is hidden.
        if ((dirtyFlags & 0x9L) != 0) {
                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                    // read item.artworkMrl
                    itemArtworkMrl = item.getArtworkMrl();
                }


                // read item.artworkMrl == null
                itemArtworkMrlJavaLangObjectNull = (itemArtworkMrl) == (null);
            // Example: an item whose artworkMrl is null sets 0x20 and makes the ImageView GONE;
            // any non-null MRL sets 0x10 and makes it VISIBLE.
            if((dirtyFlags & 0x9L) != 0) {
                if(itemArtworkMrlJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read item.artworkMrl == null ? View.GONE : View.VISIBLE
                itemArtworkMrlJavaLangObjectNullViewGONEViewVISIBLE = ((itemArtworkMrlJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Runs for a cover change (0x2) or a full rebind; when the item is also dirty,
            // loadImage below runs after this on the same ImageView.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, cover);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            org.videolan.vlc.gui.helpers.ImageLoaderKt.loadImage(this.mboundView1, item);
            this.mboundView1.setVisibility(itemArtworkMrlJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemTitle);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // localize variables for thread safety
        // handler
        org.videolan.vlc.gui.SimpleAdapter.ClickHandler handler = mHandler;
        // item
        org.videolan.medialibrary.media.MediaLibraryItem item = mItem;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        handlerJavaLangObjectNull = (handler) != (null);
        // A click with no handler does nothing; sourceId is not checked because mCallback1 is the
        // only click callback.
        if (handlerJavaLangObjectNull) {


            handler.onClick(item);
        }
    }
}
