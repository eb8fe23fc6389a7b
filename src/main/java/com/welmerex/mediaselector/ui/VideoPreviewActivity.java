/*
 * Plays a video full screen from a serialized MediaItem, whether it is a plain path or a URI. The
 * screen closes itself when the item or its path is missing, or when playback fails.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mplus.R;

/**
 * Plays a video file full screen (extra "media": the MediaItem; its mediaPath is played).
 */
public class VideoPreviewActivity extends Activity {

	public static final String EXTRA_MEDIA = "media";

	/**
	 * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
	 * so the flag is added only in that case.
	 */
	public static void startThisForPlayVideo(Context context, MediaItem item) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra(EXTRA_MEDIA, item);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaItem item = (MediaItem) getIntent().getSerializableExtra(EXTRA_MEDIA);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		if (item == null || item.mediaPath == null) {
			finish();
			return;
		}
		MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPreviewActivity.this, R.string.imcore_video_failed, Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so VideoView adds no dialog of its
				// own after the toast.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(item.mediaPath.contains("://") ? item.mediaPath : "file://" + item.mediaPath));
		videoView.start();
	}
}
