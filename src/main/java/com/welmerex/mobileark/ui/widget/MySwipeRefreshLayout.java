package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh frame of a LoadingRecyclerView (see LoadingRecyclerView.initRefreshAndLoadMore).
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * Whether a request of the list is on its way: while in requestState no further load-more
	 * request is made.
	 */
	public enum LoadingState {
		defaultState,
		requestState
	}

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
