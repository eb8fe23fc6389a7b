// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.constant.RefreshState): the layout's state.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad, Loading
}
