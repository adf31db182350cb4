// Stand-in for VLC's simple list adapter: only the row click handler that list bindings call.
package org.videolan.vlc.gui;

import org.videolan.medialibrary.media.MediaLibraryItem;

public class SimpleAdapter {

    public interface ClickHandler {
        void onClick(MediaLibraryItem item);
    }
}
