/*
 * Streams a video from the URL in the intent, with a snapshot picture laid over the player until
 * playback is ready. onCreate builds a black frame that holds the VideoView and, above it, a
 * full-size ImageView cover. The prepared listener hides the cover; the error listener shows a
 * toast and closes the screen.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mplus.R;

/**
 * Plays a video of the work circle from the server while it downloads (extras "video_url" and
 * "snapshot", the picture shown until the video starts).
 */
public class RealTimeVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("video_url");
		String snapshot = getIntent().getStringExtra("snapshot");
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		final VideoView videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Added after the video view, so it is drawn on top and hides the player until onPrepared
		// removes it.
		final ImageView cover = new ImageView(this);
		cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// With no URL there is nothing to play, so the screen closes at once, before any listener
		// or image load is set up.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		if (!TextUtils.isEmpty(snapshot)) {
			ImageLoader.getInstance().displayImage(snapshot, cover);
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				cover.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(RealTimeVideoActivity.this, R.string.imcore_video_failed, Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own after the toast.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
