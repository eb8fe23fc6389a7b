/*
 * Draws a 270-degree arc. While the view is VISIBLE, each onDraw turns the start angle by 8
 * degrees and asks for another frame, so the drawing itself drives the spin.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.mplus.R;

/**
 * Small turning arc shown while a list loads; it turns only while visible.
 */
public class CircularProgress extends View {

	private static final int SWEEP = 270;
	private static final int STEP = 8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mStartAngle = 0;

	public CircularProgress(Context context) {
		this(context, null);
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(getResources().getColor(R.color.m_dialog_title_color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mPaint.getStrokeWidth();
		// The oval is inset by the stroke width so the centred stroke is not clipped at the edges.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mRect.set(left, top, left + size, top + size);
		canvas.drawArc(mRect, mStartAngle, SWEEP, false, mPaint);
		if (getVisibility() == VISIBLE) {
			// The modulo keeps the angle within 0 to 359: 352 + 8 wraps to 0, and a full turn
			// takes 45 frames.
			mStartAngle = (mStartAngle + STEP) % 360;
			postInvalidateOnAnimation();
		}
	}
}
