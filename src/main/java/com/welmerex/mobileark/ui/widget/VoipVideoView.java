package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

/**
 * One participant of a call: the video when it is on, otherwise the head picture (or the name
 * picture under it), with a waiting spinner until the participant answers and a mark when the
 * microphone is off.
 */
public class VoipVideoView extends FrameLayout {

	/** Mode of a single call's full-screen or small window: video only. */
	public static final int VIEW_MODE_VIDEO = 1;
	/** Mode of a tile in a group call: head picture and name under the video. */
	public static final int VIEW_MODE_TILE = 2;

	private final ImageView mFrameView;
	private final TextView mTextView;
	private final ImageView mImageView;
	private final ProgressBar mWaiting;
	private final TextView mMute;
	private ECOpenGlView mGlView;
	private int mViewMode = VIEW_MODE_VIDEO;
	private boolean mVideoShow = false;

	public VoipVideoView(Context context) {
		this(context, null);
	}

	public VoipVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setVisibility(GONE);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFrameView = new ImageView(context);
		mFrameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mFrameView.setVisibility(GONE);
		addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWaiting = new ProgressBar(context);
		mWaiting.setVisibility(GONE);
		addView(mWaiting, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mMute = new TextView(context);
		mMute.setText(R.string.mobark_voip_mute);
		mMute.setTextColor(Color.WHITE);
		mMute.setBackgroundColor(0x88000000);
		mMute.setVisibility(GONE);
		addView(mMute, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	/** Name picture shown when there is no head picture. */
	public TextView getMTextView() {
		return mTextView;
	}

	/** Head picture. */
	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * The view the video is drawn in: the GL view once one of setGlTypePreview or setGlTypeRemote
	 * made it, otherwise the picture that setImageBitmap fills with frames.
	 */
	public View getVideoView() {
		return mGlView != null ? mGlView : mFrameView;
	}

	/** Prepares a GL view for the local camera preview. */
	public void setGlTypePreview() {
		ensureGlView();
		mGlView.setZOrderMediaOverlay(true);
	}

	/** Prepares a GL view for the remote video. */
	public void setGlTypeRemote() {
		ensureGlView();
	}

	private void ensureGlView() {
		if (mGlView == null) {
			mGlView = new ECOpenGlView(getContext());
			mGlView.setVisibility(mVideoShow ? VISIBLE : GONE);
			addView(mGlView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** A video frame. */
	public void setImageBitmap(Bitmap bitmap) {
		mFrameView.setImageBitmap(bitmap);
	}

	/** Video on (true) or the participant's pictures (false). */
	public void setVideoShow(boolean show) {
		mVideoShow = show;
		getVideoView().setVisibility(show ? VISIBLE : GONE);
		if (mGlView != null && getVideoView() != mFrameView) {
			mFrameView.setVisibility(GONE);
		}
	}

	/** The participant's microphone is off. */
	public void setMuteShow(boolean show) {
		mMute.setVisibility(show ? VISIBLE : GONE);
	}

	/** The participant has not answered yet. */
	public void setWaitingShow(boolean show) {
		mWaiting.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * VIEW_MODE_VIDEO shows the video alone; VIEW_MODE_TILE shows the name and head pictures
	 * under it, for a group call's grid.
	 */
	public void showViewByViewMode(int mode) {
		mViewMode = mode;
		int pictures = mode == VIEW_MODE_TILE ? VISIBLE : GONE;
		mTextView.setVisibility(pictures);
	}

	public int getViewMode() {
		return mViewMode;
	}
}
