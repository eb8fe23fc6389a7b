/*
 * Draws round progress. The constructor sets up two stroke paints of equal width. setProgress
 * clamps the value and asks for a redraw. onDraw lays down a full background ring, then an arc
 * whose sweep is the progress times 360 degrees.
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
 * Round progress: a faint ring with an arc over it for the part done, 0 to 1.
 */
public class HoloCircularProgressBar extends View {

	private float mProgress = 0f;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mStrokeWidth;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Two dp turned into pixels by the screen density, so density 3 gives 6 px; the same width
		// also shrinks the ring square in onDraw.
		mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(getResources().getColor(R.color.m_divider_line_color));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(getResources().getColor(R.color.m_dialog_title_color));
	}

	/**
	 * Part done, from 0 (nothing) to 1 (all); values outside are clamped.
	 */
	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring square is the shorter side less one stroke width, because the stroke is centred
		// on the path and half of it lies outside. A 100x80 view with a 6 px stroke gives side 74,
		// left 13, top 3, so the stroke reaches exactly from 0 to 80 vertically.
		float size = Math.min(getWidth(), getHeight()) - mStrokeWidth;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mRect.set(left, top, left + size, top + size);
		canvas.drawArc(mRect, 0, 360, false, mBackgroundPaint);
		// Starting at -90 degrees puts the arc's start at twelve o'clock, and it sweeps clockwise:
		// progress 0.25 draws a quarter ring ending at three o'clock.
		canvas.drawArc(mRect, -90, 360 * mProgress, false, mProgressPaint);
	}
}
