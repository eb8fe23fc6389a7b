package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List that asks for more items when scrolled to its end, and, inside a MySwipeRefreshLayout,
 * for a refresh when pulled down. The caller reports the result of each request with
 * setRequestSuccess or setRequestFail; a page shorter than the page size means there is no more.
 */
public class LoadingRecyclerView extends RecyclerView {

	/**
	 * Called for a pull-to-refresh and for the next page.
	 */
	public interface RefreshInterface {
		void Refresh();

		void LoadMore();
	}

	private RefreshInterface mRefreshInterface;
	private MySwipeRefreshLayout mRefreshLayout;
	private MySwipeRefreshLayout.LoadingState mLoadingState = MySwipeRefreshLayout.LoadingState.defaultState;
	private boolean mHasMore = true;
	private boolean mLoadMoreOn = false;

	public LoadingRecyclerView(Context context) {
		super(context);
	}

	public LoadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshInterface(RefreshInterface refreshInterface) {
		mRefreshInterface = refreshInterface;
	}

	/**
	 * Pull-to-refresh through the given frame, and load-more at the end of the list.
	 */
	public void initRefreshAndLoadMore(MySwipeRefreshLayout refreshLayout) {
		mRefreshLayout = refreshLayout;
		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mHasMore = true;
					if (mRefreshInterface != null) {
						mRefreshInterface.Refresh();
					} else {
						mRefreshLayout.setRefreshing(false);
					}
				}
			});
		}
		initLoadMore();
	}

	/**
	 * Load-more at the end of the list only.
	 */
	public void initLoadMore() {
		if (mLoadMoreOn) {
			return;
		}
		mLoadMoreOn = true;
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy <= 0 || !mHasMore || mLoadingState == MySwipeRefreshLayout.LoadingState.requestState) {
					return;
				}
				if (isLastItemVisible() && mRefreshInterface != null) {
					mLoadingState = MySwipeRefreshLayout.LoadingState.requestState;
					mRefreshInterface.LoadMore();
				}
			}
		});
	}

	/**
	 * Stops loading pictures while the list flings, and resumes when it settles.
	 */
	public void pauseScrollImageLoading() {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_SETTLING) {
					ImageLoader.getInstance().pause();
				} else {
					ImageLoader.getInstance().resume();
				}
			}
		});
	}

	public void setLoadingState(MySwipeRefreshLayout.LoadingState state) {
		mLoadingState = state;
	}

	/**
	 * A request brought count items; fewer than pageSize means the list is complete.
	 */
	public void setRequestSuccess(int count, int pageSize) {
		mHasMore = count >= pageSize;
		finishRequest();
	}

	public void setRequestFail(int pageSize) {
		finishRequest();
	}

	private void finishRequest() {
		mLoadingState = MySwipeRefreshLayout.LoadingState.defaultState;
		if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
			mRefreshLayout.setRefreshing(false);
		}
	}

	private boolean isLastItemVisible() {
		LayoutManager lm = getLayoutManager();
		if (lm == null || getAdapter() == null) {
			return false;
		}
		int last = -1;
		if (lm instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		} else if (lm instanceof StaggeredGridLayoutManager) {
			int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
			for (int p : positions) {
				last = Math.max(last, p);
			}
		}
		return last >= getAdapter().getItemCount() - 1;
	}
}
