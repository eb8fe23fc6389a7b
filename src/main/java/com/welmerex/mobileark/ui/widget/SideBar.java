/*
 * Draws a column of letters, each in an equal slice of the view's height, and maps the touch's y
 * position to a slice index. A change of index is highlighted and passed to the listener, and a
 * lift or cancel clears the highlight. mChoose is the state shared between touch handling and
 * drawing.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.mplus.R;

/**
 * Letter index down the side of a list. Touching or sliding over a letter reports it; letting go
 * reports that no letter is chosen.
 */
public class SideBar extends View {

	/**
	 * Receives the letter under the finger.
	 */
	public interface OnChooseLetterChangedListener {
		void onChooseLetter(String s);

		void onNoChooseLetter();
	}

	/** The letters shown, top to bottom; callers may replace them with the ones their list has. */
	public String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnChooseLetterChangedListener mListener;
	/**
	 * Index of the highlighted letter, -1 for none; onDraw gives only that one the title colour.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 12 sp turned into pixels with the font scale, so the letters follow the user's text size
		// setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void setOnTouchingLetterChangedListener(OnChooseLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters == null || letters.length == 0) {
			return;
		}
		int width = getWidth();
		// Equal slices: 27 letters in a 540 px view give 20 px each.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			mPaint.setColor(i == mChoose ? getResources().getColor(R.color.m_dialog_title_color) : Color.GRAY);
			float x = width / 2f - mPaint.measureText(letters[i]) / 2f;
			// Ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the glyph's middle sits at the slice centre.
			float y = singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(letters[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters == null || letters.length == 0) {
			return false;
		}
		// Same slicing as onDraw: y 105 in a 540 px view with 27 letters gives 105 / 540 * 27 =
		// 5.25, index 5. Indices outside the array are rejected below.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mChoose = -1;
				invalidate();
				if (mListener != null) {
					mListener.onNoChooseLetter();
				}
				break;
			default:
				// Only a change of letter is reported, so sliding within one slice gives no
				// repeated callbacks.
				if (index != mChoose && index >= 0 && index < letters.length) {
					mChoose = index;
					invalidate();
					if (mListener != null) {
						mListener.onChooseLetter(letters[index]);
					}
				}
				break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
