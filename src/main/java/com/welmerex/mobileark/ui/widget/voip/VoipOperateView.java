/*
 * Inflates one layout that holds two button groups and switches between them. showIncomeView shows
 * accept and reject, and showOperateView shows speaker, mute, camera and hang up, each hiding the
 * other group. Every click is forwarded to the matching listener when one is set. Callers set the
 * toggles' selected looks through enableLoudSpeaker, setMute and controlLocalVideoEnable, and
 * doAnimation slides or fades the whole view according to an int flag.
 */
package com.welmerex.mobileark.ui.widget.voip;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.yuntx.voip.BaseVoIPHelper.CallType;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

/**
 * The buttons of the call screen. An incoming call shows accept and reject; an outgoing or
 * connected call shows speaker, mute, camera (video calls only) and hang up. The toggles show
 * their state as selected.
 */
public class VoipOperateView extends RelativeLayout {

	/**
	 * Kept for the dp-to-pixel conversion in doAnimation.
	 */
	private Context context;
	protected CallType mCallType;
	private LinearLayout incomeLayout;
	private TextView acceptTV;
	private TextView rejectTV;
	private LinearLayout operateLayout;
	private TextView speakerTV;
	private TextView silenceTV;
	private TextView cameraTV;
	private TextView closeTV;
	private OnIncomeViewClickListener mOnIncomeViewClickListener;
	private OnOperateViewClickListener mOnOperateViewClickListener;

	public VoipOperateView(Context context) {
		this(context, null);
	}

	public VoipOperateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoipOperateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
		initEvent();
	}

	private void initView(Context context) {
		// Inflated with no parent, then added below as this layout's only child at full width and
		// its content's height.
		View view = View.inflate(context, R.layout.mobark_layout_voip_operate, null);
		incomeLayout = (LinearLayout) view.findViewById(R.id.mobark_voip_income_layout);
		acceptTV = (TextView) view.findViewById(R.id.mobark_voip_tv_accept);
		rejectTV = (TextView) view.findViewById(R.id.mobark_voip_tv_reject);
		operateLayout = (LinearLayout) view.findViewById(R.id.mobark_voip_operate_layout);
		speakerTV = (TextView) view.findViewById(R.id.mobark_voip_tv_speaker);
		silenceTV = (TextView) view.findViewById(R.id.mobark_voip_tv_silence);
		cameraTV = (TextView) view.findViewById(R.id.mobark_voip_tv_camera);
		closeTV = (TextView) view.findViewById(R.id.mobark_voip_tv_close);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void initEvent() {
		// The listener fields are read at click time, so they can be set or replaced after
		// construction; while one is null, its buttons' clicks do nothing.
		acceptTV.setOnClickListener(v -> {
			if (mOnIncomeViewClickListener != null) {
				mOnIncomeViewClickListener.onAccept(v);
			}
		});
		rejectTV.setOnClickListener(v -> {
			if (mOnIncomeViewClickListener != null) {
				mOnIncomeViewClickListener.onRejectClick(v);
			}
		});
		speakerTV.setOnClickListener(v -> {
			if (mOnOperateViewClickListener != null) {
				mOnOperateViewClickListener.onSpeakerClick(v);
			}
		});
		silenceTV.setOnClickListener(v -> {
			if (mOnOperateViewClickListener != null) {
				mOnOperateViewClickListener.onSilenceClick(v);
			}
		});
		cameraTV.setOnClickListener(v -> {
			if (mOnOperateViewClickListener != null) {
				mOnOperateViewClickListener.onCameraClick(v);
			}
		});
		closeTV.setOnClickListener(v -> {
			if (mOnOperateViewClickListener != null) {
				mOnOperateViewClickListener.onCloseClick(v);
			}
		});
	}

	/** The camera button is offered in video calls only. */
	public void setCallType(CallType type) {
		this.mCallType = type;
		// Calling equals on the constant means a null type hides the camera button instead of
		// throwing.
		cameraTV.setVisibility(CallType.VIDEO.equals(type) ? View.VISIBLE : View.GONE);
	}

	/** Shows accept and reject, moved in with animation flag. */
	public void showIncomeView(int flag) {
		incomeLayout.setVisibility(View.VISIBLE);
		operateLayout.setVisibility(View.GONE);
		// Visibility is switched before the animation is queued, so the animation shows the group
		// that was just made visible.
		doAnimation(flag);
	}

	/** Shows the call buttons, moved in with animation flag. */
	public void showOperateView(int flag) {
		showOperateView();
		doAnimation(flag);
	}

	/** Shows the call buttons in place of accept and reject. */
	public void showOperateView() {
		incomeLayout.setVisibility(View.GONE);
		operateLayout.setVisibility(View.VISIBLE);
	}

	public void enableLoudSpeaker(boolean enable) {
		// Only the button's selected look changes; this method touches no audio setting.
		speakerTV.setSelected(enable);
	}

	public void setMute(boolean mute) {
		silenceTV.setSelected(mute);
	}

	public void controlLocalVideoEnable(boolean enable) {
		cameraTV.setSelected(enable);
	}

	/**
	 * Same flags as VoipHeadInfoView, for the bottom of the screen: 4 does nothing, 5 fades out
	 * and then hides this view, 6 fades it back in, 1 and 3 slide it up from 200dp below into
	 * place, 2 slides it from place to 200dp below.
	 */
	public void doAnimation(final int flag) {
		// Flag 4 returns before anything is posted, so neither the view nor its queue changes.
		if (flag == 4) {
			return;
		}
		// new Handler() binds to the calling thread's looper, so the caller needs a looper; the
		// animation starts after the messages already queued there.
		new Handler().post(new Runnable() {
			public void run() {
				if (flag == 5) {
					AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
					hide.setDuration(500);
					// fillAfter keeps the view transparent once the fade ends; making it INVISIBLE
					// then keeps it hidden while it still holds its place in the layout.
					hide.setFillAfter(true);
					hide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							setVisibility(View.INVISIBLE);
						}
					});
					startAnimation(hide);
				} else if (flag == 6) {
					// The view is made visible before the fade-in starts, since an invisible view
					// would not show the animation.
					setVisibility(View.VISIBLE);
					AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
					show.setDuration(500);
					show.setFillAfter(true);
					startAnimation(show);
				} else {
					// Any flag other than 1, 2, 3, 5 or 6 reaches this branch with from and to
					// both 0, so it runs a one-second move over no distance.
					int from = 0;
					int to = 0;
					if (flag == 1 || flag == 3) {
						from = ViewUtil.dip2px(context, 200);
					} else if (flag == 2) {
						to = ViewUtil.dip2px(context, 200);
					}
					// The Y values are offsets from the view's own position: flags 1 and 3 move
					// from 200dp below up to 0, and flag 2 moves from 0 down to 200dp; fillAfter
					// keeps the view at the end offset.
					TranslateAnimation move = new TranslateAnimation(0, 0, from, to);
					move.setFillAfter(true);
					move.setDuration(1000);
					startAnimation(move);
				}
			}
		});
	}

	public void setOnIncomeViewClickListener(OnIncomeViewClickListener l) {
		this.mOnIncomeViewClickListener = l;
	}

	public void setOnOperateViewClickListener(OnOperateViewClickListener l) {
		this.mOnOperateViewClickListener = l;
	}

	public interface OnIncomeViewClickListener {
		void onAccept(View view);

		void onRejectClick(View view);
	}

	public interface OnOperateViewClickListener {
		void onCloseClick(View view);

		void onSpeakerClick(View view);

		void onSilenceClick(View view);

		void onCameraClick(View view);
	}
}
