package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v4.widget.NestedScrollView;

/**
 * Scroll view of the pad workspace. It leaves touches that start in its top bar band (the height
 * given by setMobark_topbar_height) to its children instead of starting a scroll, so the grids
 * under the bar can be dragged.
 */
public class ScrollViewExtend extends NestedScrollView {

	private int mTopbarHeight = 0;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMobark_topbar_height(int height) {
		mTopbarHeight = height;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < mTopbarHeight) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
