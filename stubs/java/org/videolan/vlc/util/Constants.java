// Stand-in for VLC's constants: the player actions its callers use.
package org.videolan.vlc.util;

public class Constants {

    public static final String PLAY_FROM_VIDEOGRID = "org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID";
}
