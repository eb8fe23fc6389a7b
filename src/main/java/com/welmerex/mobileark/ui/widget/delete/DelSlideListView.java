/*
 * Lets a row be swiped left by scrolling the row's own content with View.scrollTo, which reveals
 * the children lying past its right edge. mTouchView is the row under the current gesture and
 * mOpenView is the row left open. mSliding marks a horizontal drag in progress. mClosing marks a
 * gesture whose down event closed another row; the rest of that gesture is swallowed. On release,
 * a row scrolled past half its reveal width snaps open; otherwise it snaps shut, and onBack is
 * called if it had been open. Taps are also reported through a GestureDetector.
 */
package com.welmerex.mobileark.ui.widget.delete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List whose rows can be swiped to the left to show the buttons placed past their right edge
 * (delete, stick to top). One row at a time is open; a swipe to the right, a tap elsewhere or
 * deleteItem() closes it. Rows for which OnDeleteListioner.isCandelete is false do not open.
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner mDeleteListener;
	private ListViewonSingleTapUpListenner mTapListener;
	private final GestureDetector mDetector;
	private final int mTouchSlop;
	/**
	 * 150 dp, used when a row has no child reaching past its right edge.
	 */
	private final int mDefaultReveal;

	private View mOpenView;
	private View mTouchView;
	/**
	 * Position in the whole list, header views included.
	 */
	private int mTouchPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private boolean mSliding;
	private boolean mClosing;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DelSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDefaultReveal = (int) (150 * context.getResources().getDisplayMetrics().density);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onSingleTapUp();
				}
				// The tap is only reported; what onTouchEvent does with the event does not depend
				// on this result.
				return false;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mDeleteListener = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		mTapListener = listener;
	}

	/**
	 * Closes the open row (after one of its buttons did its work).
	 */
	public void deleteItem() {
		// Closes at once, without animation, and does not call onBack.
		if (mOpenView != null) {
			mOpenView.scrollTo(0, 0);
			mOpenView = null;
		}
	}

	/** How far a row opens: the part of its children lying past its right edge. */
	private int revealWidth(View row) {
		// For example, a row 400 px wide with a child whose right edge is at 560 opens by 160. A
		// row that is not a ViewGroup, or has no overflow, uses the 150 dp default.
		if (row instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) row;
			int right = 0;
			for (int i = 0; i < group.getChildCount(); i++) {
				right = Math.max(right, group.getChildAt(i).getRight());
			}
			if (right > row.getWidth()) {
				return right - row.getWidth();
			}
		}
		return mDefaultReveal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mClosing = false;
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// The child index is the list position minus the first visible position.
			mTouchView = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
			// A touch on another row, or on no row at all, while a row is open closes that row and
			// takes over the whole gesture.
			if (mOpenView != null && mOpenView != mTouchView) {
				// A touch on another row only closes the open one.
				deleteItem();
				mClosing = true;
				return true;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
			// Intercepting from here on hands the rest of the drag to onTouchEvent instead of the
			// row's children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Counts as horizontal only past the touch slop and more sideways than vertical. A left
		// drag counts only on a row that may open; a right drag counts only on the open row.
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchView != null
				&& (dx < 0 ? canOpen() : mTouchView == mOpenView);
	}

	private boolean canOpen() {
		// Header rows are subtracted before the listener is asked; with no listener, every row may
		// open.
		int position = mTouchPosition - getHeaderViewsCount();
		return mDeleteListener == null || mDeleteListener.isCandelete(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Swallows the rest of a closing gesture until it ends.
		if (mClosing) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mClosing = false;
			}
			return true;
		}
		mDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mSliding && isHorizontalDrag(ev)) {
					mSliding = true;
				}
				if (mSliding && mTouchView != null) {
					int reveal = revealWidth(mTouchView);
					// An open row starts from its full reveal, so a right drag closes it
					// gradually.
					int start = mTouchView == mOpenView ? reveal : 0;
					// Clamped to 0..reveal. With a reveal of 160, a closed row dragged 100 px left
					// scrolls to 100, and one dragged 200 px left stops at 160. An open row
					// dragged 60 px right goes to 100.
					int scroll = (int) Math.max(0, Math.min(reveal, start + (mDownX - ev.getX())));
					mTouchView.scrollTo(scroll, 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSliding && mTouchView != null) {
					mSliding = false;
					int reveal = revealWidth(mTouchView);
					boolean wasOpen = mTouchView == mOpenView;
					// More than half open snaps fully open: with a reveal of 160, a scrollX of 81
					// opens and 80 closes.
					if (mTouchView.getScrollX() > reveal / 2) {
						mTouchView.scrollTo(reveal, 0);
						mOpenView = mTouchView;
					} else {
						mTouchView.scrollTo(0, 0);
						if (wasOpen) {
							mOpenView = null;
							if (mDeleteListener != null) {
								mDeleteListener.onBack();
							}
						}
					}
					// ListView gets a cancel instead of the release, so it drops the press it
					// started and no item click fires for the swipe.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
