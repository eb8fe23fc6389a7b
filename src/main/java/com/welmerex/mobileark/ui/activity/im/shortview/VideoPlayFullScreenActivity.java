package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.welmerex.mplus.R;

/**
 * Plays a recorded short video full screen, over and over, to be used or recorded again. "Use"
 * publishes the paths in videoPath and thumbnailVideoPath, where the screen that asked for the
 * recording reads them, and returns RESULT_OK.
 */
public class VideoPlayFullScreenActivity extends Activity {

	public static final String EXTRA_VIDEO_PATH = "videoPath";
	public static final String EXTRA_THUMBNAIL_PATH = "thumbnailPath";

	/** The video last chosen with "use". */
	public static String videoPath;
	/** Its first frame, saved as a picture. */
	public static String thumbnailVideoPath;

	private VideoView mVideoView;

	public static void actionStart(Activity activity, String video, String thumbnail, int requestCode) {
		Intent intent = new Intent(activity, VideoPlayFullScreenActivity.class);
		intent.putExtra(EXTRA_VIDEO_PATH, video);
		intent.putExtra(EXTRA_THUMBNAIL_PATH, thumbnail);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_video_play_fullscreen);
		final String video = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
		final String thumbnail = getIntent().getStringExtra(EXTRA_THUMBNAIL_PATH);
		mVideoView = (VideoView) findViewById(R.id.video_play_view);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		mVideoView.setVideoPath(video);
		mVideoView.start();
		((TextView) findViewById(R.id.video_play_tv_use)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoPath = video;
				thumbnailVideoPath = thumbnail;
				setResult(RESULT_OK);
				finish();
			}
		});
		((TextView) findViewById(R.id.video_play_tv_redo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
