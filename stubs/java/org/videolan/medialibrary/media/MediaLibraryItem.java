// Stand-in for VLC's media library item: a title and an artwork location.
package org.videolan.medialibrary.media;

public class MediaLibraryItem {

    private final String mTitle;
    private final String mArtworkMrl;

    public MediaLibraryItem(String title, String artworkMrl) {
        mTitle = title;
        mArtworkMrl = artworkMrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtworkMrl() {
        return mArtworkMrl;
    }
}
