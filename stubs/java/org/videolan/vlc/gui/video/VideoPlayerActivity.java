// Stand-in for VLC's video player screen: a renderer, so it only shows the title and location it was asked to play.
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.videolan.vlc.util.Constants;

public class VideoPlayerActivity extends Activity {

    protected View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri location = getIntent().getParcelableExtra("item_location");
        String title = getIntent().getStringExtra("title");
        TextView info = new TextView(this);
        info.setText((title != null ? title : "") + "\n" + (location != null ? location : ""));
        FrameLayout root = new FrameLayout(this);
        root.addView(info);
        mRootView = root;
        setContentView(mRootView);
    }

    /**
     * Called when playback ends or fails: hands the result code back and closes the player.
     */
    public void exit(int resultCode) {
        if (isFinishing())
            return;
        setResult(resultCode);
        finish();
    }

    public void stopPlayback() {
        // nothing is rendered beyond the text, so there is nothing to stop
    }

    public static void start(Context context, Uri uri, String title) {
        context.startActivity(getIntent(context, uri, title));
    }

    public static void start(Context context, Uri uri, String title, VideoItem[] nextItems) {
        Intent intent = getIntent(context, uri, title);
        intent.putExtra("next_movie_items", nextItems);
        context.startActivity(intent);
    }

    private static Intent getIntent(Context context, Uri uri, String title) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setAction(Constants.PLAY_FROM_VIDEOGRID);
        intent.putExtra("item_location", uri);
        intent.putExtra("title", title);
        return intent;
    }
}
