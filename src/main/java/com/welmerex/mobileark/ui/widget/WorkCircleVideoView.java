/*
 * Shows a video as a centre-cropped snapshot picture loaded through Universal Image Loader, with a
 * play label centred over it and a duration label in the bottom-right corner. A tap anywhere on
 * the view goes to the listener's onVideoBeforePlayClick when a listener is set. showVideo and
 * setVideoDuration only change what the labels and picture show, so they can be called in any
 * order after construction.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mplus.R;

/**
 * The video of a work-circle post as its snapshot with a play mark and the duration. A tap is
 * reported to the OnVideoClickListener, which plays it.
 */
public class WorkCircleVideoView extends FrameLayout {

	/**
	 * onVideoBeforePlayClick: tapped while showing the snapshot. onVideoPlayingClick: tapped while
	 * the video plays in place, with its path.
	 */
	public interface OnVideoClickListener {
		void onVideoBeforePlayClick(View v);

		void onVideoPlayingClick(View v, String shortViewPath);
	}

	private final ImageView mSnapshot;
	private final TextView mDuration;
	private OnVideoClickListener mListener;
	/**
	 * The same default drawable shows while loading, for a null or empty address and when loading
	 * fails; loaded pictures are cached both in memory and on disk.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mobark_work_img_default)
			.showImageForEmptyUri(R.drawable.mobark_work_img_default)
			.showImageOnFail(R.drawable.mobark_work_img_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public WorkCircleVideoView(Context context) {
		// Delegates with null attributes so that the child views are built in one place.
		this(context, null);
	}

	public WorkCircleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSnapshot = new ImageView(context);
		mSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mSnapshot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView play = new TextView(context);
		play.setText(R.string.mobark_video_play);
		play.setTextColor(Color.WHITE);
		play.setTextSize(28);
		// Added after the snapshot so that it is drawn above it, since FrameLayout draws its
		// children in the order they were added.
		addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mDuration = new TextView(context);
		mDuration.setTextColor(Color.WHITE);
		// Padding is in raw pixels, not dp.
		mDuration.setPadding(8, 4, 8, 4);
		addView(mDuration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if (mListener != null) {
					mListener.onVideoBeforePlayClick(v);
				}
			}
		});
	}

	public void setOnVideoClickListener(OnVideoClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the snapshot picture (an address).
	 */
	public void showVideo(String snapshot) {
		ImageLoader.getInstance().displayImage(snapshot, mSnapshot, mOptions);
	}

	public void setVideoDuration(String duration) {
		// A null duration becomes empty text; for example, "01:20" shows the label, while null or
		// "" hides it.
		mDuration.setText(duration == null ? "" : duration);
		mDuration.setVisibility(TextUtils.isEmpty(duration) ? GONE : VISIBLE);
	}
}
