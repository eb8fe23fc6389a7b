/*
 * Lays out nine dots in a 3 by 3 grid on a square view and records which dots one finger stroke
 * reaches. Touch events feed addPointAt, which appends at most one newly reached dot each time.
 * onDraw draws lines between the selected dots in order, a line from the last dot to the finger
 * while drawing, and then the dots in their colours. On lift the listener gets the indices as
 * digits, and the selection stays until the next touch-down, a cancel or clear.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The gesture pad of the lock screen: nine points in three rows, numbered 0 to 8 from the top
 * left. A gesture is drawn by moving a finger over the points; each point counts once. When the
 * finger is lifted, the listener gets the points in drawing order (e.g. "0125"). The gesture stays
 * shown, in the error colour after showError, until clear.
 */
public class GesturePatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(String pattern);
	}

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Indices 0 to 8 in the order reached; none repeats, because addPointAt skips indices already
	 * in the list.
	 */
	private final ArrayList<Integer> mSelected = new ArrayList<Integer>();
	private final float[] mCenterX = new float[9];
	private final float[] mCenterY = new float[9];
	private float mRadius;
	/**
	 * -1 means there is no finger position, and onDraw checks it before drawing the trailing line.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;
	private boolean mDrawing;
	private boolean mError;
	private OnPatternListener mListener;

	public GesturePatternView(Context context) {
		this(context, null);
	}

	public GesturePatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** Shows the drawn gesture as wrong. */
	public void showError() {
		mError = true;
		invalidate();
	}

	/** Takes the drawn gesture away. */
	public void clear() {
		mSelected.clear();
		mError = false;
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified height the width alone decides; otherwise the smaller side does, so
		// the view is always square.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A cell is a third of the side, the dot radius a sixth of a cell and the line a third of
		// the radius; a 900 px view gives 300 px cells, dots of radius 50 at 150, 450 and 750, and
		// lines about 16.7 px wide.
		float cell = Math.min(w, h) / 3f;
		mRadius = cell / 6f;
		for (int i = 0; i < 9; i++) {
			// i % 3 is the column and i / 3 the row; for example, point 5 sits in column 2, row 1.
			mCenterX[i] = cell * (i % 3) + cell / 2f;
			mCenterY[i] = cell * (i / 3) + cell / 2f;
		}
		mLinePaint.setStrokeWidth(mRadius / 3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int normal = getResources().getColor(R.color.mobark_gesture_normal);
		int selected = getResources().getColor(mError ? R.color.mobark_gesture_error : R.color.mobark_gesture_selected);
		mLinePaint.setColor(selected);
		for (int i = 1; i < mSelected.size(); i++) {
			int a = mSelected.get(i - 1);
			int b = mSelected.get(i);
			canvas.drawLine(mCenterX[a], mCenterY[a], mCenterX[b], mCenterY[b], mLinePaint);
		}
		if (mDrawing && !mSelected.isEmpty() && mTouchX >= 0) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(mCenterX[last], mCenterY[last], mTouchX, mTouchY, mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			mDotPaint.setColor(mSelected.contains(i) ? selected : normal);
			canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mDotPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch drops the previous gesture and its error colour.
			clear();
			mDrawing = true;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) {
				addPointAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDrawing) {
				// The lift point is checked too, so a dot reached at the very end still counts.
				addPointAt(x, y);
				mDrawing = false;
				// Clearing the touch position, along with mDrawing, stops onDraw from drawing the
				// line to the finger.
				mTouchX = -1;
				invalidate();
				// A stroke that reached no dot is not reported.
				if (mListener != null && !mSelected.isEmpty()) {
					mListener.onPatternDetected(getPattern());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clear();
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the stroke's MOVE and UP events coming to this view.
		return true;
	}

	private void addPointAt(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		for (int i = 0; i < 9; i++) {
			float dx = x - mCenterX[i];
			float dy = y - mCenterY[i];
			// A point is reached within twice its radius.
			if (dx * dx + dy * dy <= 4 * mRadius * mRadius && !mSelected.contains(i)) {
				mSelected.add(i);
				break;
			}
		}
		invalidate();
	}

	private String getPattern() {
		StringBuilder sb = new StringBuilder();
		for (int i : mSelected) {
			sb.append(i);
		}
		return sb.toString();
	}
}
