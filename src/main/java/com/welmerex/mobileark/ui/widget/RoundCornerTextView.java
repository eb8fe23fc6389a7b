package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text on a background with rounded corners: the name pictures drawn in place of a missing head
 * picture. Background and text are both clipped to the rounded shape.
 */
public class RoundCornerTextView extends TextView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundCornerTextView(Context context) {
		this(context, null);
	}

	public RoundCornerTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
