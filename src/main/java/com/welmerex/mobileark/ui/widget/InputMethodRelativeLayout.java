package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that reports when its height changes by more than a little, as it does when the soft
 * keyboard opens (smaller) or closes (back to the first height).
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	/**
	 * isChanged is true when the layout shrank below its first height (keyboard up), false when
	 * it is back to it; w and h are the new size.
	 */
	public interface OnSizeChangedListenner {
		void onSizeChange(boolean isChanged, int w, int h);
	}

	private OnSizeChangedListenner mListener;
	private int mFirstHeight = 0;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFirstHeight == 0 || oldw != w) {
			// First layout, or a turn of the screen: take this as the height without keyboard.
			mFirstHeight = h;
		}
		if (mListener == null || oldh == 0) {
			return;
		}
		int threshold = mFirstHeight / 4;
		if (mFirstHeight - h > threshold) {
			mListener.onSizeChange(true, w, h);
		} else {
			mListener.onSizeChange(false, w, h);
		}
	}
}
