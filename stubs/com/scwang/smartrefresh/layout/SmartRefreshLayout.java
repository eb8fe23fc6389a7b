// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout): wraps one
// scrolling content view; pulling down past the header's height at the top refreshes, pulling up at
// the bottom (when load-more is on) loads more, and the listeners are called in state Refreshing /
// Loading until the owner calls finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Lays out a header, one content child and a text footer in a vertical LinearLayout, and resizes
 * the header or footer to half the finger's travel as the user drags past the content's top or
 * bottom. Releasing past 60dp calls the refresh or load-more listener, and finishRefresh or
 * finishLoadMore sets the state back to None. The real SmartRefreshLayout extends ViewGroup,
 * accepts set footer views, and animates the header or footer back, while this stub snaps them to
 * zero height at once.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int mTouchSlop;
    /** How far the header or footer must be pulled (60dp) to refresh or load on release. */
    private final int mTriggerHeight;
    private ClassicsHeader mHeader;
    private TextView mFooter;
    private View mContent;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private float mDownY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUp();
    }

    /** Takes a ClassicsHeader child as the header (or adds one) and the first other child as the content. */
    private void setUp() {
        if (mHeader != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader && mHeader == null) {
                mHeader = (ClassicsHeader) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
        } else {
            removeView(mHeader);
        }
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeader.setVisibility(GONE);
        if (mContent != null) {
            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        mFooter = new TextView(getContext());
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setVisibility(GONE);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ClassicsHeader getRefreshHeader() {
        setUp();
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    /** Starts a refresh, as if pulled down and released, once the layout is shown. */
    public void autoRefresh() {
        post(() -> {
            if (mState == RefreshState.None) {
                startRefresh();
            }
        });
    }

    /**
     * The header and footer shrink to zero height at once here, whereas the real finishRefresh()
     * and finishLoadMore() close them with an animation, which can start after a short delay.
     */
    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            mHeader.onFinish();
        }
        reset();
    }

    public void finishLoadMore() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == RefreshState.None && mContent != null) {
            float dy = ev.getY() - mDownY;
            mDragging = (dy > mTouchSlop && !mContent.canScrollVertically(-1))
                    || (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1));
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (mState == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad) {
                    reset();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Shows the header (dy > 0) or footer (dy < 0) at half the finger's travel. */
    private void pull(float dy) {
        if (mState == RefreshState.Refreshing || mState == RefreshState.Loading || mContent == null) {
            return;
        }
        int distance = (int) Math.abs(dy / 2);
        if (dy > 0 && !mContent.canScrollVertically(-1)) {
            setState(distance >= mTriggerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            setHeight(mHeader, distance);
        } else if (dy < 0 && mEnableLoadMore && !mContent.canScrollVertically(1)) {
            setState(distance >= mTriggerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            setHeight(mFooter, distance);
        }
    }

    private void startRefresh() {
        setUp();
        setHeight(mHeader, mTriggerHeight);
        setState(RefreshState.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setHeight(mFooter, mTriggerHeight);
        setState(RefreshState.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        setUp();
        setHeight(mHeader, 0);
        setHeight(mFooter, 0);
        setState(RefreshState.None);
    }

    private void setState(RefreshState state) {
        mState = state;
        mHeader.onStateChanged(state);
        mFooter.setText(state == RefreshState.ReleaseToLoad ? "释放立即加载"
                : state == RefreshState.Loading ? "正在加载..." : "上拉加载更多");
    }

    private static void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.setVisibility(height > 0 ? VISIBLE : GONE);
        view.requestLayout();
    }
}
