/*
 * Hosts the activity's content and lets a ViewDragHelper drag it sideways. The helper's callback
 * records the content's left offset and drag fraction, which onLayout and drawChild use to place
 * it and fade a scrim over the uncovered area. On release the content settles either off screen or
 * back at 0, and reaching the full width ends the screen through the listener or Activity.finish.
 * attachToActivity has to run first, because touch handling returns false while there is no
 * content view.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the left edge to the right closes the
 * screen. Past a third of the width (or on a quick fling) the content slides out and the screen
 * finishes; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

	/** Edge flag: drags may start at the left edge. */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	/** Edge flag: drags may start at the right edge. */
	public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

	/**
	 * Fraction a release with no fling speed must pass to slide out: on a 1080 px screen, more
	 * than 324 px.
	 */
	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

	private Activity mActivity;
	private View mContentView;
	private final ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	private int mEdgeFlags = EDGE_LEFT;
	private int mScrimColor = DEFAULT_SCRIM_COLOR;
	/**
	 * 0 with the content in place, 1 when it is fully off screen; drives the scrim alpha and the
	 * finish.
	 */
	private float mScrollPercent;
	/**
	 * Kept so that a layout pass during a drag leaves the content where the drag put it instead of
	 * snapping it back to 0.
	 */
	private int mContentLeft;
	private OnScrollToFinishListener mFinishListener;

	/**
	 * Called instead of finishing the activity once the content has slid out.
	 */
	public interface OnScrollToFinishListener {
		void onFinish();
	}

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
		// 400 dp per second; the helper reports slower releases as speed 0, which sends
		// onViewReleased to the threshold test.
		mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the activity's content into this layout, which takes its place in the decor view.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		// The decor's first child comes out and goes inside this layout, and this layout goes into
		// the decor, so a drag moves the whole window content.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * EDGE_LEFT and/or EDGE_RIGHT.
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
		mDragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	/**
	 * Colour drawn over the uncovered part while dragging; 0 draws nothing.
	 */
	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void setOnScrollToFinishListener(OnScrollToFinishListener listener) {
		mFinishListener = listener;
	}

	/**
	 * Slides the content out and then finishes, as a completed swipe does.
	 */
	public void scrollToFinishActivity() {
		if (mContentView == null) {
			return;
		}
		// Slides leftward only when right-edge tracking is the sole edge set, otherwise rightward.
		int left = (mEdgeFlags & EDGE_RIGHT) != 0 && (mEdgeFlags & EDGE_LEFT) == 0
				? -mContentView.getWidth() : mContentView.getWidth();
		// This only starts the slide; invalidate leads to computeScroll, which steps it, and
		// onViewPositionChanged ends the screen at full width.
		mDragHelper.smoothSlideViewTo(mContentView, left, 0);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		try {
			return mDragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mContentView != null) {
			// The content is placed at the drag offset, with its top at 0.
			mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(),
					mContentView.getMeasuredHeight());
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = super.drawChild(canvas, child, drawingTime);
		if (child == mContentView && mScrollPercent > 0 && mScrimColor != 0) {
			// The alpha fades as the drag grows: base 0x99 (153) at fraction 0.5 gives 76, joined
			// to the original RGB.
			int baseAlpha = (mScrimColor & 0xff000000) >>> 24;
			int alpha = (int) (baseAlpha * (1 - mScrollPercent));
			int color = alpha << 24 | (mScrimColor & 0xffffff);
			// The scrim covers only the strip left bare: left of the content after a right drag,
			// right of it after a left drag.
			if (child.getLeft() > 0) {
				canvas.save();
				canvas.clipRect(0, 0, child.getLeft(), getHeight());
				canvas.drawColor(color);
				canvas.restore();
			} else if (child.getRight() < getWidth()) {
				canvas.save();
				canvas.clipRect(child.getRight(), 0, getWidth(), getHeight());
				canvas.drawColor(color);
				canvas.restore();
			}
		}
		return ret;
	}

	@Override
	public void computeScroll() {
		// Posting another frame while settling returns true keeps the slide animation running.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void finishScreen() {
		if (mFinishListener != null) {
			mFinishListener.onFinish();
		} else if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		private boolean mDraggingFromEdge;

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			// Latched flag: once a pointer touched a tracked edge, capture stays allowed until the
			// helper goes idle.
			boolean edge = mDragHelper.isEdgeTouched(mEdgeFlags, pointerId);
			if (edge) {
				mDraggingFromEdge = true;
			}
			return view == mContentView && mDraggingFromEdge;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A range of 0 would keep the helper from treating horizontal moves as drags.
			return (mEdgeFlags & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? child.getWidth() : 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			// Direction is ignored: left -540 at width 1080 gives 0.5.
			mScrollPercent = Math.abs((float) left / mContentView.getWidth());
			invalidate();
			if (mScrollPercent >= 1f) {
				finishScreen();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			int left = 0;
			// The content settles on the side it is on. For example, left 400 of 1080 (0.37) with
			// no fling slides out, and a fling back the other way returns it to 0.
			if (releasedChild.getLeft() > 0) {
				left = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? width : 0;
			} else if (releasedChild.getLeft() < 0) {
				left = xvel < 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? -width : 0;
			}
			mDragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Offsets stay within one width, and only on the side of a tracked edge; with
			// EDGE_LEFT alone, a leftward drag stays at 0.
			if ((mEdgeFlags & EDGE_LEFT) != 0 && left >= 0) {
				return Math.min(child.getWidth(), left);
			}
			if ((mEdgeFlags & EDGE_RIGHT) != 0 && left <= 0) {
				return Math.max(-child.getWidth(), left);
			}
			return 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return 0;
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				// Clearing the latch makes the next gesture start at an edge again.
				mDraggingFromEdge = false;
			}
		}
	}
}
