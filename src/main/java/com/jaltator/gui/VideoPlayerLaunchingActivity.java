/*
 * Opens the right player for a stream after a 200 ms delay and handles what follows once the
 * player returns. Without a "baseUrl" extra it starts LivePlayerActivity with the stream item and
 * then just closes. With a "baseUrl" extra it plays the URL in VideoPlayerActivity, and on return
 * it closes and starts VideoPlayerActivity on the base URL with its base title.
 */
package com.jaltator.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import org.videolan.vlc.gui.video.VideoPlayerActivity;

public class VideoPlayerLaunchingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// once recreated, the player is already launched and its result comes back here
		if (savedInstanceState != null) return;
		final Uri uri = Uri.parse(getIntent().getStringExtra("url"));
		final String title = getIntent().getStringExtra("title");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// without a base URL the stream is played live
				boolean isLive = getIntent().getStringExtra("baseUrl") == null;
				Intent intent = new Intent(VideoPlayerLaunchingActivity.this,
						isLive ? LivePlayerActivity.class : VideoPlayerActivity.class);
				intent.putExtra("item_location", uri);
				intent.putExtra("title", title);
				if (isLive) {
					intent.putExtra("stream_item", getIntent().getSerializableExtra("stream_item"));
				}
				// onActivityResult doesn't check code 111, so any returning result triggers its
				// follow-up.
				startActivityForResult(intent, 111);
			}
		}, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getIntent().getStringExtra("baseUrl") != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// finish() only marks the activity as finishing, so it can still serve as the
					// context for the start call that follows.
					finish();
					VideoPlayerActivity.start(VideoPlayerLaunchingActivity.this,
							Uri.parse(getIntent().getStringExtra("baseUrl")),
							getIntent().getStringExtra("baseTitle"));
				}
			}, 200);
		} else {
			finish();
		}
	}
}
