package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that takes the full height of its items instead of scrolling, for use inside a scrolling
 * page.
 */
public class FHGridView extends GridView {

	public FHGridView(Context context) {
		super(context);
	}

	public FHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FHGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
