package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside a scroll view (the picture grid
 * of the post screen) without a scroll bar of its own.
 */
public class AutoExpandGridView extends GridView {

	public AutoExpandGridView(Context context) {
		super(context);
	}

	public AutoExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoExpandGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
