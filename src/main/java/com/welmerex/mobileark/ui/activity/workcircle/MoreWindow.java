package com.welmerex.mobileark.ui.activity.workcircle;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welmerex.mplus.R;

/**
 * A full-screen pop-up with the post types (word, picture, video, file, location, long article)
 * and a close button. A tap on a type goes to the activity when it listens for clicks; the
 * buttons slide up one after the other when the window opens.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	private final Activity mContext;
	private final Handler mHandler = new Handler();
	private ViewGroup layout;
	private ViewGroup itemLayout;

	public MoreWindow(Activity context) {
		mContext = context;
	}

	public void init() {
		layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.mobark_more_window, null);
		itemLayout = (ViewGroup) layout.findViewById(R.id.more_window_items);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		layout.findViewById(R.id.center_music_window_close).setOnClickListener(this);
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			itemLayout.getChildAt(i).setOnClickListener(this);
		}
	}

	/**
	 * Shows the window over the whole screen of the anchor's window, the buttons bottomMargin px
	 * above the bottom edge.
	 */
	public void showMoreWindow(View anchor, int bottomMargin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams();
		lp.bottomMargin = bottomMargin;
		itemLayout.setLayoutParams(lp);
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		showAnimation();
	}

	private void showAnimation() {
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			final View child = itemLayout.getChildAt(i);
			child.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
					fadeAnim.setDuration(300);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
				}
			}, i * 50);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.center_music_window_close && mContext instanceof View.OnClickListener) {
			((View.OnClickListener) mContext).onClick(v);
		}
		dismiss();
	}
}
