/*
 * An EditText that draws itself as usual and then strokes a one-pixel underline along its bottom
 * edge, in the color read from R.color.m_font_color_normal.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welmerex.mplus.R;

/***
 * 下划线文本框
 */
public class LineEditText extends EditText {
	private Paint mPaint;
	public LineEditText(Context context,AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.m_font_color_normal));
	}

	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		// Using height minus one keeps the line inside the view bounds; for a view 48 pixels tall
		// and 200 wide, the line runs at y 47 from x 0 to x 199.
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
    }
}
