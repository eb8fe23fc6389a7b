/*
 * Shifts the whole drawing of text and left drawable sideways so the pair is centred; when there
 * is no left drawable, it draws as a plain TextView.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a left drawable where the two together are centred in the view, as on a button.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable left = drawables[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			int drawablePadding = getCompoundDrawablePadding();
			float bodyWidth = textWidth + left.getIntrinsicWidth() + drawablePadding;
			canvas.save();
			// The shift is half the free width minus the left padding. For example, with width
			// 300, text 100, icon 24 and padding 6, bodyWidth is 130 and the shift is 85 minus
			// paddingLeft. The text is measured as one line, so this suits single-line text.
			canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
