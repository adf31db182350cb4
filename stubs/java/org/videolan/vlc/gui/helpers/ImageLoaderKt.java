// Stand-in for VLC's artwork loader: loads an item's artwork into an ImageView through Picasso.
package org.videolan.vlc.gui.helpers;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.videolan.medialibrary.media.MediaLibraryItem;

public class ImageLoaderKt {

    public static void loadImage(ImageView view, MediaLibraryItem item) {
        if (item == null || item.getArtworkMrl() == null)
            return;
        // the view keeps what it shows (a cover) until the artwork arrives
        Picasso.with(view.getContext()).load(item.getArtworkMrl()).noPlaceholder().into(view);
    }
}
