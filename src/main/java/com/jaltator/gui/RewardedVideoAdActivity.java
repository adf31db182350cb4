package com.jaltator.gui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.playerTVPRO.R;

import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.util.Constants;

/**
 * Has no layout of its own; it only loads a rewarded ad, then hands the launching intent on to the
 * video player.
 */
public class RewardedVideoAdActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
		{

			@Override
			public void onRewardedVideoStarted()
			{
				// called when the video begins playing
			}

			@Override
			public void onRewardedVideoAdOpened()
			{
				// called when the ad is shown
			}

			@Override
			public void onRewardedVideoAdLoaded()
			{
				// called when an ad is loaded and shows it
				rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdLeftApplication()
			{
				// called when an ad causes the user to leave the application.
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode)
			{
				// without an ad, go straight to the player
				Intent intent = getIntent();
				// Reuses the launching intent, so its existing extras reach the player together
				// with the contents of its "extras" bundle.
				intent.setAction(Constants.PLAY_FROM_VIDEOGRID);
				intent.setClass(RewardedVideoAdActivity.this, VideoPlayerActivity.class);
				intent.putExtras(getIntent().getBundleExtra("extras"));
				startActivity(intent);
				finish();
			}

			// Closing without a reward only finishes, so playback starts solely from onRewarded or
			// a failed load.
			@Override
			public void onRewardedVideoAdClosed()
			{
				// called when the ad is closed, whether the reward was earned or not
				finish();
			}

			@Override
			public void onRewarded(RewardItem reward)
			{
				// called when the ad is completed and the reward was earned.
				Intent intent = getIntent();
				intent.setAction(Constants.PLAY_FROM_VIDEOGRID);
				intent.setClass(RewardedVideoAdActivity.this, VideoPlayerActivity.class);
				intent.putExtras(getIntent().getBundleExtra("extras"));
				startActivity(intent);
				finish();
			}

			@Override
			public void onRewardedVideoCompleted()
			{
				// called when the video ends playing
			}
		});

		// The ad unit id comes from resources; show() is called from onRewardedVideoAdLoaded, not
		// here.
		rewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded_video_id), new AdRequest.Builder().build());
	}
}
