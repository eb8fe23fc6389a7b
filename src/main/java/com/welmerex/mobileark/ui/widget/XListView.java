/*
 * Adds a pull-down header and a load-more footer to a ListView by driving them from its own touch
 * handling. The header is a LinearLayout whose height starts at 0. While the list is at its top,
 * finger movement grows the header by deltaY / 1.8. Releasing it above 60 dp holds it open and
 * calls onRefresh; releasing it lower collapses it. The footer is added on the first setAdapter
 * call. At the end of the list, upward movement is summed, and releasing after more than 50 px
 * calls onLoadMore. The view listens to its own scroll callbacks to learn the item count and
 * passes them on to any outer scroll listener.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * List with pull-down-to-refresh and load-more. Pulling the top of the list down far enough and
 * letting go calls IXListViewListener.onRefresh(); the head stays open until stopRefresh() or
 * onRefreshComplete(). With load-more on, a footer under the items (tapped, or pulled up at the
 * end of the list) calls onLoadMore() until stopLoadMore() or onLoadMoreComplete().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Receives the refresh and load-more requests.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The finger moves 1.8 times as far as the header grows; for example, a 90 px pull down adds
	 * 50 px of header.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward drag in raw pixels, not dp, that must be exceeded (strictly) at the end of the list
	 * before release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	private AbsListView.OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	/**
	 * -1 means no start point; it is reset by every action other than down and move.
	 */
	private float mLastY = -1;
	private float mPullUp = 0;
	/**
	 * Taken from onScroll; compared with getLastVisiblePosition() to tell whether the last row of
	 * the list is showing.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registered through super because the overridden setOnScrollListener only stores an outer
		// listener and would not hook this view up.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp is both the height of the open header and the height the pull must exceed to start
		// a refresh.
		mHeaderHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		// While the header is shorter than its 60 dp content, bottom gravity shows the lower part
		// of the content first.
		mHeaderView.setGravity(Gravity.BOTTOM);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderHint.setTextColor(getResources().getColor(R.color.m_font_color_normal));
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setTextColor(getResources().getColor(R.color.m_dialog_btn_color));
		mHeaderTime.setVisibility(View.GONE);
		content.addView(mHeaderHint);
		content.addView(mHeaderTime);
		mHeaderView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The header starts at height 0, so nothing of it shows until it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setTextColor(getResources().getColor(R.color.m_font_color_normal));
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be in place before the adapter, so that the list wraps it.
		if (!mFooterAdded) {
			// The flag keeps repeated setAdapter calls from adding the footer twice; its
			// visibility follows the current load-more setting.
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
			mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning refresh off collapses the header at once, whatever its height.
			setHeaderHeight(0);
		}
	}

	/** Takes the pull-to-refresh header out of the list for good (pull refresh turns off). */
	public void removeHeaderView() {
		setPullRefreshEnable(false);
		removeHeaderView(mHeaderView);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		// The footer text is reset whether load-more is being turned on or off.
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * Text shown under the head's hint, e.g. the time of the last refresh.
	 */
	public void setRefreshTime(String time) {
		// The given text is appended to the label string, and the line stays visible from then on.
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	/**
	 * Opens the head and starts a refresh as if the list had been pulled.
	 */
	public void beginRefesh() {
		// Ignored while refreshing, so onRefresh is not called a second time.
		if (mPullRefreshing) {
			return;
		}
		// Jumps to the top so that the opened header can be seen.
		setSelection(0);
		startRefresh();
	}

	/**
	 * Closes the head at once, without a refresh.
	 */
	public void hideHead() {
		// Clears the refreshing state even in the middle of a refresh; the listener is not told.
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		hideHead();
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		// Only the text changes; the footer's visibility is left as setPullLoadEnable set it.
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void onLoadMoreComplete() {
		stopLoadMore();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Holds the header fully open; while mPullRefreshing is set, the touch handling leaves the
		// header alone.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards both the footer tap and the pull-up release, so no second onLoadMore is made
		// while one is running or when load-more is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamps negative heights to 0, as when an open header is pushed back up past closed.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If a move arrives without a preceding down, it becomes the start point, so its delta is
		// 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Runs when the header is already open, so an upward drag shrinks it. For example,
				// a height of 40 with a deltaY of -30 gives 40 - 16.67, truncated to 23.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderView.getLayoutParams().height > 0 || deltaY > 0)) {
					int height = (int) (mHeaderView.getLayoutParams().height + deltaY / OFFSET_RADIO);
					setHeaderHeight(height);
					mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
					// Keeps the list pinned to its top while the header grows, so the items do not
					// scroll under the finger.
					setSelection(0);
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == mTotalItemCount - 1
						&& deltaY < 0) {
					// deltaY is negative here, so subtracting it adds the upward distance to the
					// running total.
					mPullUp -= deltaY;
					mFooterView.setText(mPullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
				}
				break;
			default:
				// Release, cancel and any other action end the gesture.
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& mHeaderView.getLayoutParams().height > 0) {
					// Only a header taller than 60 dp starts a refresh; one at exactly 60 dp or
					// shorter collapses.
					if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				} else if (mEnablePullLoad && !mPullLoading && mPullUp > PULL_LOAD_MORE_DELTA
						&& getLastVisiblePosition() == mTotalItemCount - 1) {
					startLoadMore();
				}
				// The upward total is cleared after every release, whether or not it triggered a
				// load.
				mPullUp = 0;
				break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working
		// alongside the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before forwarding, for the end-of-list checks in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
