// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.listener.OnRefreshListener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** Called with the state Refreshing; the owner calls finishRefresh when done. */
    void onRefresh(RefreshLayout refreshlayout);
}
