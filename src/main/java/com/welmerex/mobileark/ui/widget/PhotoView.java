/*
 * Shows a picture through two matrices multiplied together. mBaseMatrix fits the drawable centred
 * in the view and is rebuilt when the drawable or size changes; mSuppMatrix holds the user's zoom
 * and pan. The two detectors change mSuppMatrix and then call applyMatrix. applyMatrix keeps a
 * zoomed picture in bounds, clears zoom at or under 1x, and sets the product as the image matrix.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that fits the view and can be zoomed with two fingers (up to 4x) or a double tap, and
 * moved while zoomed.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect in MATRIX scale type, so it is set once here through
		// super.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				if ((scale < MAX_SCALE && factor > 1f) || (scale > 1f && factor < 1f)) {
					// Clamps the step so total zoom stays between 1x and 4x: at 3x, a pinch factor
					// of 1.5 is cut to 4/3, landing exactly on 4.
					factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
					mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: when zoomed it drops back to the fit; otherwise it zooms
				// 2x around the tapped point.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/**
	 * Reads only mSuppMatrix, so this is zoom relative to the fitted picture. mSuppMatrix is only
	 * ever scaled uniformly and moved, so the X scale entry is the whole zoom.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts unzoomed and is fitted again to the current size.
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Before layout the size is zero and there is nothing to fit into. onSizeChanged calls
		// this again once a size exists.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null && getScale() > 1f) {
			// keep the zoomed picture covering the view where it can
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// A picture narrower than the view is centred. A wider one has its edge pulled to the
			// view side so no gap shows. Example: a 1000 px view with the rect spanning 50 to 1850
			// gets dx -50.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		} else if (getScale() <= 1f) {
			mSuppMatrix.reset();
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// The parent is kept off the touch stream only while zoomed, so panning a zoomed
			// picture is not taken as a page swipe. At 1x the parent can still swipe.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		return true;
	}
}
