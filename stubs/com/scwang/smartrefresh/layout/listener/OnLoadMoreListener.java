// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.listener.OnLoadMoreListener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** Called with the state Loading; the owner calls finishLoadMore when done. */
    void onLoadMore(RefreshLayout refreshlayout);
}
