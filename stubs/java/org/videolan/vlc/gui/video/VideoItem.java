// Stand-in for VLC's queued video entry: the id, location and title of a video to play next.
package org.videolan.vlc.gui.video;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private final String id;
    private final String url;
    private final String title;
    private String categoryId;

    public VideoItem(String id, String url, String title) {
        this.id = id;
        this.url = url;
        this.title = title;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
