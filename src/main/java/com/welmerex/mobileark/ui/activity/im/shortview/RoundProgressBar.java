package com.welmerex.mobileark.ui.activity.im.shortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress over a video or sticker being loaded: a grey ring, the done part of it drawn
 * clockwise from the top in white, and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized int getMax() {
		return mMax;
	}

	/** A max below 1 is taken as 1. */
	public synchronized void setMax(int max) {
		mMax = Math.max(1, max);
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	/** Progress is kept between 0 and max; may be called from any thread. */
	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float stroke = 3 * density;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setColor(Color.WHITE);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);

		int percent = (int) (100L * getProgress() / getMax());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(radius * 0.6f);
		String text = percent + "%";
		float textWidth = mPaint.measureText(text);
		canvas.drawText(text, cx - textWidth / 2, cy + mPaint.getTextSize() / 3, mPaint);
	}
}
