package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import android.support.v7.widget.RecyclerView;

/**
 * Vertical layout of three parts: a top part, a navigation bar and a content part (a pager of
 * lists). Scrolling up first moves the top part out of sight, after which the bar sticks at the
 * top and the list scrolls; scrolling down with the list at its start brings the top part back.
 * The content part is sized to the height under the bar.
 */
public class StickyNavLayout extends LinearLayout {

	private View mTop;
	private View mNav;
	private View mContent;
	private int mTopHeight;
	private boolean mTopFixed = false;
	private final OverScroller mScroller;
	private final int mTouchSlop;
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * true when the layout stands on a screen of its own: the top part then stays in place; false
	 * on the main screen's tab, where it scrolls away.
	 */
	public void isCourseOffLine(boolean offLine) {
		mTopFixed = offLine;
		if (offLine) {
			scrollTo(0, 0);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() >= 3) {
			mTop = getChildAt(0);
			mNav = getChildAt(1);
			mContent = getChildAt(2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mContent != null && mNav != null) {
			ViewGroup.LayoutParams params = mContent.getLayoutParams();
			params.height = getMeasuredHeight() - mNav.getMeasuredHeight();
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mTop != null) {
			mTopHeight = mTop.getMeasuredHeight();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTop == null || mTopFixed) {
			return super.onInterceptTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = y;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = y - mLastY;
				if (Math.abs(dy) > mTouchSlop) {
					boolean topVisible = getScrollY() < mTopHeight;
					if ((topVisible && dy < 0) || (getScrollY() > 0 && dy > 0 && !contentCanScrollUp(mContent))) {
						mDragging = true;
						mLastY = y;
						return true;
					}
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTop == null || mTopFixed) {
			return super.onTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = y - mLastY;
				if (!mDragging && Math.abs(dy) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					scrollBy(0, (int) -dy);
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, mTopHeight)));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/** Whether the list shown in the content part can still scroll towards its start. */
	private static boolean contentCanScrollUp(View view) {
		if (view == null || view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view instanceof AbsListView || view instanceof RecyclerView || view instanceof ScrollView) {
			return view.canScrollVertically(-1);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// the pager's current page is the one lying in its visible area
				if (child.getLeft() - group.getScrollX() < group.getWidth() && child.getRight() - group.getScrollX() > 0
						&& contentCanScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}
}
