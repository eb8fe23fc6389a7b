package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Text with a thin line along its bottom edge, used for the rows of option lists.
 */
public class LineTextView extends TextView {
	private Paint mPaint;

	public LineTextView(Context context) {
		this(context, null);
	}

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.m_divider_line_color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
