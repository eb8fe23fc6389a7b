/*
 * Pager that reports every touch as neither handled nor intercepted, so a swipe never turns the
 * page. Its one-argument setCurrentItem switches pages without the scroll animation.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager that cannot be swiped; pages change only through setCurrentItem (e.g. from tabs).
 */
public class NoTouchViewPage extends ViewPager {

	public NoTouchViewPage(Context context) {
		super(context);
	}

	public NoTouchViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false in both methods leaves each gesture to the children or the parents; the
	 * pager itself never scrolls from a touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
