// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api.RefreshLayout): the layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshLayout {
    RefreshState getState();

    RefreshLayout setEnableLoadMore(boolean enabled);
}
