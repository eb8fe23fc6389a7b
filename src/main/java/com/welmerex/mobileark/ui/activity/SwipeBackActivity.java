package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;

import com.welmerex.mobileark.ui.widget.SwipeBackLayout;

/**
 * Screen that can be closed by dragging it from the left edge. The swipe can be switched off with
 * setSwipeBackEnable(false).
 */
public class SwipeBackActivity extends BaseBaseActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The content view is set by now, so the layout can take it over.
		if (mSwipeBackLayout.getParent() == null) {
			mSwipeBackLayout.attachToActivity(this);
		}
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	/**
	 * Slides the screen out and finishes it.
	 */
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
