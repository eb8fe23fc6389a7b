/*
 * Lists the apps of one category, taken from the starting intent, ten per request, with
 * pull-to-refresh and load-more. The refresh and load-more listeners set page_index_ByCategory and
 * post message 4004. initHandler turns that message into a category request through sendHttpMsg,
 * and the reply arrives as 1037. Results are stored in AppManager under key 3, which is cleared on
 * entry and on every first page. hasMore_ByCategory from the last successful reply decides whether
 * load-more stays enabled.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.app.GetAppListByCategoryEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppListByCategoryRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.app.AppListRecyclerAdapter;
import com.welmerex.mobileark.ui.adapter.app.DetachAdapter;
import com.welmerex.mplus.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AppStoreListActivity extends BaseActivity {
	private String categoryId;
	private String categoryName;
	private static final int GETSERVERAPPBYCAATEGOTY_MSGNO = 4004; //服务端应用根据分类来请求
	
	private DetachAdapter adapter_ByCategory;
	private RecyclerView appstorelist_ByCategory_listview;
	private int page_index_ByCategory = 1;
	private final int page_size_ByCategory = 10;
	private boolean hasMore_ByCategory = true;
	private SmartRefreshLayout smartRefreshLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.categoryName = getIntent().getStringExtra("categoryName");
		titleText.setText(categoryName);
		this.categoryId = getIntent().getStringExtra("categoryId");
		// Cleared before the first load so entries from an earlier category do not show while page
		// 1 is loading.
		AppManager.getInstance().clear(3);
		// smartRefreshLayout is assigned in findAllButton, so it must already be set here.
		smartRefreshLayout.autoRefresh();//第一次进入触发自动刷新
	}
	
	@Override
	public void initLayout() {
		 this.setContentView(R.layout.mobark_activity_appstorelist);
		
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		smartRefreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
		appstorelist_ByCategory_listview= (RecyclerView)this.findViewById(R.id.appstorelist_listview);
		ClassicsHeader mClassicsHeader = (ClassicsHeader)smartRefreshLayout.getRefreshHeader();
		mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm:ss"));
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (refreshlayout.getState() == RefreshState.Refreshing) {
					page_index_ByCategory = 1;
					getmHandler().sendEmptyMessage(GETSERVERAPPBYCAATEGOTY_MSGNO);
				}
			}
		});
		smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if (hasMore_ByCategory && refreshlayout.getState() == RefreshState.Loading) {
					// Load-more stays off until the reply turns it back on, so
					// page_index_ByCategory cannot run ahead of an unanswered request.
					refreshlayout.setEnableLoadMore(false);
					page_index_ByCategory += 1;
					getmHandler().sendEmptyMessage(GETSERVERAPPBYCAATEGOTY_MSGNO);
				}
			}
		});
		showLeftBtnLayout();
		initAppList();
	}

	private void initAppList(){
		// Built with (short) 3, the same number passed to AppManager.clear for this list.
		adapter_ByCategory = new AppListRecyclerAdapter(this, (short) 3);
		appstorelist_ByCategory_listview.setAdapter((AppListRecyclerAdapter) adapter_ByCategory);
		appstorelist_ByCategory_listview.setLayoutManager(new LinearLayoutManager(this));
		appstorelist_ByCategory_listview.setItemAnimator(new DefaultItemAnimator());
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
	}

	@Override
	public void initHandler(Message msg) {
		
		switch (msg.what) {
		case GETSERVERAPPBYCAATEGOTY_MSGNO:
			// The category id is sent as read from the intent; a missing extra gives null.
			GetAppListByCategoryEvent req = new GetAppListByCategoryEvent(categoryId);
			req.pageIndex = page_index_ByCategory;
			req.pageSize = page_size_ByCategory;
			GetAppListByCategoryRsp rsp = new GetAppListByCategoryRsp();
			sendHttpMsg(req, rsp);
			break;
		case 1037://GetAppListByCategoryRsp
			if(msg.obj instanceof GetAppListByCategoryRsp) {
				GetAppListByCategoryRsp listRsp = (GetAppListByCategoryRsp) msg.obj;
				if(listRsp.isOK()){
					refreshServerList(listRsp);
				} else {
					// A failed first page empties the category list; a failed load-more keeps it.
					if(page_index_ByCategory == 1){
						AppManager.getInstance().clear(3);
					}
					String resultmessage = listRsp.getResultmessage();
					// A null or empty result message shows no toast.
					if(StringUtils.isNotEmpty(resultmessage)){
						Toast.makeText(this, resultmessage, Toast.LENGTH_SHORT).show();
					}
				}
				appstorelist_ByCategory_listview.getAdapter().notifyDataSetChanged();
				// Example: page 1 ends with finishRefresh. A failed load-more from page 3 to 4
				// ends with finishLoadMore, the index back at 3, and load-more re-enabled from the
				// unchanged hasMore_ByCategory.
				if(page_index_ByCategory == 1){
					smartRefreshLayout.finishRefresh();
				} else {
					smartRefreshLayout.finishLoadMore();
					if(!listRsp.isOK()){
						// The failed page can be asked for again on the next load-more.
						page_index_ByCategory -= 1;
						smartRefreshLayout.setEnableLoadMore(hasMore_ByCategory);
					}
				}
			} 
			break;
		default:
			break;
		}
	}





	private void refreshServerList(GetAppListByCategoryRsp listRsp) {
		ArrayList<AppDataInfo> apps = listRsp.getAppList();
		// A successful first page replaces the stored list, and later pages append to it.
		if(page_index_ByCategory == 1){
			AppManager.getInstance().clear(3);
		}
		if(apps != null && apps.size() > 0){
			AppManager.getInstance().addResultList2(apps);
		}
		hasMore_ByCategory = listRsp.isHasMore();
		// This also turns load-more back on after onLoadMore disabled it, unless the server
		// reports no further pages.
		smartRefreshLayout.setEnableLoadMore(hasMore_ByCategory);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter_ByCategory.onDetach();
	}
}
