/*
 * Loads the server's app list fifteen at a time into AppManager's SERVICE_WIDGET list and shows it
 * in a RecyclerView inside a SmartRefreshLayout. Pull to refresh and load more only set mPageIndex
 * and post APPALL_MSGNO. The handler then sends the request, and the GetAppListRsp that comes back
 * under APPALL_RSP updates the list and ends the pull. The view opens with autoRefresh, so page 1
 * is the first request. Both pulls and the response share mPageIndex, and the response reads it to
 * tell whether a refresh or a page load has ended.
 */
package com.welmerex.mobileark.pad.fragment.app;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.app.GetAppListEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppListRsp;
import com.welmerex.mobileark.ui.adapter.app.AppListRecyclerAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The pad store's app library: the server's apps page by page (AppManager list key 2), pulled
 * down to reload and up for the next page, with the store's app rows.
 */
public class AppStoreListPadFragment extends BaseFragment {

	private static final int APPALL_MSGNO = 2003;
	private static final int APPALL_RSP = 1002;
	private static final int PAGE_SIZE = 15;

	private SmartRefreshLayout mRefreshLayout;
	private RecyclerView mList;
	private AppListRecyclerAdapter mAdapter;
	/**
	 * The page asked for last, counted from 1; a successful page 1 clears the list first.
	 */
	private int mPageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobark_app_page_all, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
		mList = (RecyclerView) view.findViewById(R.id.app_all_list);
		mAdapter = new AppListRecyclerAdapter(mActivity, AppManager.SERVICE_WIDGET);
		mList.setAdapter(mAdapter);
		mList.setLayoutManager(new LinearLayoutManager(mActivity));
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				mPageIndex = 1;
				getmHandler().sendEmptyMessage(APPALL_MSGNO);
			}
		});
		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Load more is switched off before the page is counted up, so another pull cannot
				// ask for a further page while this one is pending. The response switches it back
				// according to isHasMore.
				refreshlayout.setEnableLoadMore(false);
				mPageIndex++;
				getmHandler().sendEmptyMessage(APPALL_MSGNO);
			}
		});
		mRefreshLayout.autoRefresh();
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case APPALL_MSGNO:
			GetAppListEvent req = new GetAppListEvent();
			req.pageIndex = mPageIndex;
			req.pageSize = PAGE_SIZE;
			sendHttpMsg(req, new GetAppListRsp());
			break;
		case APPALL_RSP:
			if (msg.obj instanceof GetAppListRsp) {
				GetAppListRsp rsp = (GetAppListRsp) msg.obj;
				if (rsp.isOK()) {
					// The list is cleared only when the first page succeeds, so a failed reload
					// keeps the old rows.
					if (mPageIndex == 1) {
						AppManager.getInstance().clear(AppManager.SERVICE_WIDGET);
					}
					ArrayList<AppDataInfo> apps = rsp.getAppList();
					if (apps != null && apps.size() > 0) {
						AppManager.getInstance().addServerList(apps);
					}
					mRefreshLayout.setEnableLoadMore(rsp.isHasMore());
				} else {
					showToast(rsp.getResultmessage());
				}
				mAdapter.notifyDataSetChanged();
				if (mPageIndex == 1) {
					mRefreshLayout.finishRefresh();
				} else {
					mRefreshLayout.finishLoadMore();
					// A failed page is counted back so that the next pull asks for it again. If
					// page 3 fails, mPageIndex returns to 2 and the next load more asks for 3.
					if (!rsp.isOK()) {
						mPageIndex--;
						mRefreshLayout.setEnableLoadMore(true);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is made in onViewCreated, so it is null and skipped when the view was never
		// created.
		if (mAdapter != null) {
			mAdapter.onDetach();
		}
	}
}
