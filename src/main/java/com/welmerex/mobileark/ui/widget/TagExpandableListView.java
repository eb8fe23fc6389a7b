package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;

/**
 * Expandable list whose current group stays pinned at the top while its children scroll, like the
 * section headers of an iPhone list. The adapter (an IphoneTreeHeaderAdapter) tells for each row
 * whether the pinned header is hidden, shown, or being pushed up by the next group, and fills the
 * header view. A tap on the pinned header opens or closes its group.
 */
public class TagExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** Header states returned by getTreeHeaderState. */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Adapter side of the pinned header.
	 */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * State of the pinned header when the first visible row is this child (-1 for the group
		 * row itself): PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP.
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header view for this group.
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Records that the header of this group was tapped: status 1 opened, 0 closed.
		 */
		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	/**
	 * Replaces the open/close of a tapped group row; a ContactsLinearAdapter's group still folds or unfolds.
	 */
	public interface OnGroupClickListener {
		void onGroupClick(View v, int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private IphoneTreeHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private float mDownX;
	private float mDownY;
	private OnGroupClickListener mMyGroupClickListener;

	public TagExpandableListView(Context context) {
		super(context);
		init();
	}

	public TagExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (mMyGroupClickListener != null) {
					mMyGroupClickListener.onGroupClick(v, groupPosition);
					if (mAdapter instanceof ContactsLinearAdapter) {
						((ContactsLinearAdapter) mAdapter).setIsCollapseGroup(groupPosition);
						((ContactsLinearAdapter) mAdapter).notifyDataSetChanged();
					}
					return true;
				}
				if (mAdapter != null) {
					mAdapter.onHeadViewClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
				}
				return false;
			}
		});
	}

	public void setOnMyGroupClickListener(OnGroupClickListener listener) {
		mMyGroupClickListener = listener;
	}

	/**
	 * The view pinned at the top; filled by the adapter's configureTreeHeader.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPos = ExpandableListView.getPackedPositionChild(flatPos);
		if (mHeaderView != null && mAdapter != null && getPackedPositionType(flatPos) != PACKED_POSITION_TYPE_NULL) {
			configureHeaderView(groupPos, childPos);
		}
	}

	/**
	 * Places and fills the pinned header for the first visible row.
	 */
	public void configureHeaderView(int groupPosition, int childPosition) {
		if (mHeaderView == null || mAdapter == null || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0
				|| groupPosition < 0) {
			return;
		}
		int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
		switch (state) {
			case PINNED_HEADER_GONE:
				mHeaderVisible = false;
				break;
			case PINNED_HEADER_PUSHED_UP: {
				View firstView = getChildAt(0);
				int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
				int y;
				int alpha;
				if (bottom < mHeaderViewHeight) {
					y = bottom - mHeaderViewHeight;
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
				} else {
					y = 0;
					alpha = MAX_ALPHA;
				}
				mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderVisible = true;
				break;
			}
			default:
				mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				mHeaderVisible = true;
				break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && mHeaderView != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					mDownY = ev.getY();
					if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					float x = ev.getX();
					float y = ev.getY();
					float offsetX = Math.abs(x - mDownX);
					float offsetY = Math.abs(y - mDownY);
					if (x <= mHeaderViewWidth && y <= mHeaderViewHeight && offsetX <= mHeaderViewWidth
							&& offsetY <= mHeaderViewHeight) {
						headerViewClick();
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		if (mMyGroupClickListener != null) {
			mMyGroupClickListener.onGroupClick(mHeaderView, groupPosition);
			return;
		}
		if (mAdapter.getHeadViewClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 1);
		}
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		configureHeaderView(groupPosition, childPosition);
	}
}
