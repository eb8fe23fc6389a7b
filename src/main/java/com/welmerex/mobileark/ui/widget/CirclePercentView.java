/*
 * Draws a faint full ring, then a white arc over it in proportion to percent, starting at twelve
 * o'clock, and the percent text centred inside. setPercent clamps the value and triggers a redraw.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 应用下载进度圆环：灰色底环上按百分比（0-100）画出已下载的弧，中间显示百分数。
 * Used over an app's icon while it downloads (AppCategoryGridViewAdapter, AppSimpleAdapter).
 */
public class CirclePercentView extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int percent;

	public CirclePercentView(Context context) {
		this(context, null);
	}

	public CirclePercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(Color.parseColor("#66FFFFFF"));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	/** 设置进度，超出 0-100 的值按边界处理 */
	public void setPercent(int percent) {
		// Clamping keeps the sweep within 0 to 360 degrees: -5 becomes 0 and 130 becomes 100.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = arcPaint.getStrokeWidth();
		// The stroke width is taken off so the stroke, drawn centred on the oval, stays inside the
		// view: a 48 px view with a 6 px stroke gives a 42 px oval inset 3 px.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// -90 degrees is the top, and the arc sweeps clockwise: 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * percent / 100, false, arcPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Subtracting half of ascent plus descent shifts the baseline so the text's vertical
		// middle lands on the view's centre.
		canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
