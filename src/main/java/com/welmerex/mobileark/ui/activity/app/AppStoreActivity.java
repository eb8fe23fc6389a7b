/*
 * Runs an app store screen with three pager pages: a paged app library, a category list, and
 * installed apps with their available updates. Each user action posts a local message number (2001
 * to 2005) to the activity handler, where initHandler builds a request and response pair and
 * passes them to sendHttpMsg. The reply comes back to the same handler under another number (1002,
 * 1003, 1010 or 1012), with the response object as msg.obj. Library paging shares page_index and
 * hasMore between the refresh listener, the load-more listener and the reply case. The library
 * entries themselves are held in AppManager.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppCategoryListEvent;
import com.welmerex.mobileark.net.event.app.GetAppListEvent;
import com.welmerex.mobileark.net.event.app.GetAppUpdateListEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.ApplicationCategory;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppCategoryListRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.ViewPagerAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppBaseAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppCategoryRecyclerAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppInstalledAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppListRecyclerAdapter;
import com.welmerex.mobileark.ui.adapter.app.DetachAdapter;
import com.welmerex.mobileark.ui.widget.AnimManager;
import com.welmerex.mobileark.ui.widget.NoTouchViewPage;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppStoreActivity extends
		BaseActivity {

	protected static final String TAG = AppStoreActivity.class.getSimpleName();
	
	/**
	 * Request message numbers; they must not collide with the reply numbers handled in
	 * initHandler.
	 */
	private static final int CATEGORY_MSGNO = 2001; // 分类
	private static final int APPALL_MSGNO = 2003; // 应用库
	private static final int GETUPDATEAPP_MSGNO = 2004; // 更新应用列表
	/**
	 * Public, so other code holding this activity's handler can post it with an AppDataInfo as
	 * msg.obj.
	 */
	public static final int CHECKAPP_MSGNO = 2005; // 下载（安装）应用，首先检查
	private RecyclerView appAllList; // 应用
	private TextView mobark_app_category; // 分类
	private RecyclerView category_list; // 应用分类的列表
	
	private TextView mobark_app_installed; // 已安装
	private TextView mobark_app_all; // 应用库
	private ListView installed_list; // 已安装应用的列表

	private DetachAdapter adapter;
	private AppCategoryRecyclerAdapter cAdapter;
	private AppBaseAdapter installedAdapter;
	private NoTouchViewPage tabPager;
	/**
	 * Tab button currently shown as selected; changeSelected unselects it first, so it must never
	 * be null.
	 */
	private View currentBtn;

	/**
	 * 1-based number of the last library page asked for: reset to 1 on refresh, raised on
	 * load-more, and lowered again if that page fails.
	 */
	private int page_index = 1;
	private final int page_size;
	private SmartRefreshLayout mRefreshLayout;
	/**
	 * Copied from the last successful library reply; it gates load-more and is restored to the
	 * layout after a failed page.
	 */
	private boolean hasMore = true;
	private SmartRefreshLayout mRefreshCategoryLayout;
	/**
	 * App of the latest check request, handed to AppBiz together with the check reply.
	 */
	private AppDataInfo currentDataInfo;
	
	public AppStoreActivity() {
		// Page size is fixed at construction and comes out as 15 for either result of the HD
		// check.
		boolean isPhoneHD = ActivityUtil.isPhoneHD(Global.getInstance().getContext());
		if(isPhoneHD){
			page_size = 15;
		} else {
			page_size = 15;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_store);
		// currentBtn and mobark_app_all are assigned in findAllButton and mRefreshLayout in
		// initAllAppList, so they must be set by this point; autoRefresh then loads library page 1
		// through the refresh listener.
		this.changeSelected(mobark_app_all);
		mRefreshLayout.autoRefresh();
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(AppBroadcastType event){
		if(event.getTypeString().equals("com.fh.refresh.action") || event.getTypeString().equals("com.fh.refresh.complex.action")){
			// The update list is fetched only while the installed page (index 2) is showing; the
			// event object travels as msg.obj and is read as a list of AppDataInfo.
			if(this.tabPager.getCurrentItem() == 2){
				getmHandler().obtainMessage(GETUPDATEAPP_MSGNO, event.getObj()).sendToTarget();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshDownloadAppNum();
		
	}
	
	

	/*
	 * 刷新应用小红点
	 */
	public void refreshDownloadAppNum() {
		int size = AppDownloadManager.getInstance().getDownloadAppCount(this);
		showNumTxt(size);
	}


	/*
	 * 加载布局
	 */
	@Override
	public void initLayout() {
		this.setContentView(R.layout.mobark_activity_appstore);
	}

	/*
	 * 初始化视图组件:三个TabButton以及下面的ViewPager
	 */
	@Override
	public void findAllButton() {
		super.findAllButton(); 
		mobark_app_all = (TextView)this.$(R.id.mobark_app_all);
		mobark_app_category = (TextView)this.$(R.id.mobark_app_category);
		mobark_app_installed = (TextView)this.$(R.id.mobark_app_installed);

		// Must be set before onCreate calls changeSelected, which dereferences currentBtn.
		currentBtn = mobark_app_all;
		showRightBtnLayout();
		mobark_img_second.setImageResource(R.drawable.mobark_navbar_downloadlist_selector);

		
		showLeftBtnLayout();
		tabPager = (NoTouchViewPage)$(R.id.vPager);
		this.initViewPagers();
	}

	/**
	 * 初始化ViewPager的三个页面
	 */
	private void initViewPagers(){
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View page1 = inflater.inflate(R.layout.mobark_app_page_all, null);
		this.initAllAppList(page1);
		View page2 = inflater.inflate(R.layout.mobark_category_page, null);
		this.initCategoryList(page2);
		View page3 = inflater.inflate(R.layout.mobark_installed_page, null);
		this.initInstalledList(page3);
		// The page order fixes the indexes used in the tab clicks, onPageSelected and the
		// broadcast check: 0 library, 1 categories, 2 installed.
		tabPager.setAdapter(new ViewPagerAdapter(page1, page2, page3));
		
		tabPager.setOffscreenPageLimit(1);
		
	}
	/**
	 * 初始化正常应用列表
	 * @param page
	 */
	private void initAllAppList(View page){
		mRefreshLayout = (SmartRefreshLayout) page.findViewById(R.id.refreshLayout);
		ClassicsHeader mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
		mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm:ss"));
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (refreshlayout.getState() == RefreshState.Refreshing) {
					// A pull-down always restarts at page 1, so the reply clears the stored list
					// before adding to it.
					page_index = 1;
					getmHandler().sendEmptyMessage(APPALL_MSGNO);
				}
			}
		});
		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if (hasMore && refreshlayout.getState() == RefreshState.Loading) {
					// Load-more stays off until the reply turns it back on, so a second swipe
					// cannot raise page_index while a page is still in flight.
					refreshlayout.setEnableLoadMore(false);
					page_index += 1;
					getmHandler().sendEmptyMessage(APPALL_MSGNO);
				}
			}
		});
		appAllList = (RecyclerView)page.findViewById(R.id.app_all_list);
		// Built with (short) 2, the same number the reply handling passes to AppManager.clear and
		// size for this list.
		adapter = new AppListRecyclerAdapter(this, (short) 2);
		appAllList.setAdapter((AppListRecyclerAdapter) adapter);
		appAllList.setLayoutManager(new LinearLayoutManager(this));
		appAllList.setItemAnimator(new DefaultItemAnimator());
	}
	
	/**
	 * 初始化应用分类列表
	 * @param page
	 */
	private void initCategoryList(View page){
		mRefreshCategoryLayout = (SmartRefreshLayout) page.findViewById(R.id.refreshCategoryLayout);
		ClassicsHeader mClassicsHeader = (ClassicsHeader)mRefreshCategoryLayout.getRefreshHeader();
		mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm:ss"));
		mRefreshCategoryLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (refreshlayout.getState() == RefreshState.Refreshing) {
					getmHandler().sendEmptyMessage(CATEGORY_MSGNO);
				}
			}
		});
		mRefreshCategoryLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Categories are not paged, so a load-more gesture is closed at once.
				mRefreshCategoryLayout.finishLoadMore();
			}
		});
		category_list = (RecyclerView)page.findViewById(R.id.category_list);
		cAdapter = new AppCategoryRecyclerAdapter(this);
		category_list.setAdapter(cAdapter);
		category_list.setLayoutManager(new LinearLayoutManager(this));
		category_list.setItemAnimator(new DefaultItemAnimator());
	}
	
	/**
	 * 初始化已安装应用列表
	 * @param page3
	 */
	private void initInstalledList(View page3){
		installed_list = (ListView)page3.findViewById(R.id.appinstalled_listview);
		// The installed-list adapter gets this activity's handler, so it can post messages back
		// into initHandler.
		installedAdapter = new AppInstalledAdapter(this, getmHandler());
		installed_list.setAdapter(installedAdapter);
	}

	/*
	 * 三个TabButton及标题栏按钮的回调事件
	 */
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		
		/**
		 * 搜索按钮
		 */
		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppStoreActivity.this,
						AppSearchActivity.class);
				AppStoreActivity.this.startActivity(intent);
			}
		});
		
		/**
		 * 应用库的TabButton
		 */
		mobark_app_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab switches are ignored while the progress bar is up, which covers update-list
				// and check requests in flight.
				if (!isProgressBarShown()) {
					changeSelected(v);
					tabPager.setCurrentItem(0);
				}
			}
		});
		
		/**
		 * 应用分类的TabButton
		 */
		mobark_app_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown()) {
					changeSelected(v);
					tabPager.setCurrentItem(1);
				}
			}
		});
		
		/**
		 * 已安装应用的TabButton
		 */
		mobark_app_installed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown()) {
					changeSelected(v);
					tabPager.setCurrentItem(2);
					// Posted with no obj, so the update request is built with a null list.
					getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
				}
			}
		});
		
		/**
		 * ViewPager的事件监听
		 */
		tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageScrollStateChanged: position:" + position);
				// Selecting the library page always reloads it from page 1; the category page
				// loads only while it has no items, so its list persists between visits.
				if(position == 0){
					mRefreshLayout.autoRefresh();
				} else if(position == 1 && (cAdapter == null || cAdapter.getItemCount() == 0)){
					mRefreshCategoryLayout.autoRefresh();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		/**
		 * 右上角的下载列表
		 */
		mobark_img_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppStoreActivity.this,
						AppDownloadMActivity.class);
				AppStoreActivity.this.startActivity(intent);
			}
		});

	}

	private void changeSelected(View v) {
		currentBtn.setSelected(false);
		v.setSelected(true);
		currentBtn = v;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
	
		case CATEGORY_MSGNO://GetAppCategoryListEvent
			GetAppCategoryListEvent req2 = new GetAppCategoryListEvent();
			GetAppCategoryListRsp rsp2 = new GetAppCategoryListRsp();
			sendHttpMsg(req2, rsp2);
			break;
		case APPALL_MSGNO://GetAppListEvent
			GetAppListEvent req = new GetAppListEvent();
			req.pageIndex = page_index;
			req.pageSize = page_size;
			GetAppListRsp rsp = new GetAppListRsp();
			sendHttpMsg(req, rsp);
			break;
		case GETUPDATEAPP_MSGNO: //GetAppUpdateListEvent
			showProgressBar();
			@SuppressWarnings("unchecked")
			GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(this, (msg.obj != null) ? (ArrayList<AppDataInfo>) msg.obj : null);
			GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
			sendHttpMsg(uReq, uRes);
			break;
		case CHECKAPP_MSGNO: //CheckAppInfoReqEvent
			Object obj = msg.obj;
			// Any other obj is ignored: no progress bar is shown and no request is sent.
			if(obj instanceof AppDataInfo) {
				currentDataInfo = (AppDataInfo) obj;
				showProgressBar();
				CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
				cReq.appid_ = currentDataInfo.appid_;
				cReq.appVersion = currentDataInfo.version_;
				cReq.apptype = currentDataInfo.apptype;
				CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
				sendHttpMsg(cReq, cRsp);
			}
			break;
		case 1002: //GetAppListRsp
			if(msg.obj instanceof GetAppListRsp) {
				GetAppListRsp listRsp = (GetAppListRsp) msg.obj;
				if(listRsp.isOK()){
					refreshAllList(listRsp);
				} else {
					// A failed first page empties the library list; a failed load-more keeps it.
					if(page_index == 1){
						AppManager.getInstance().clear(2);
					}
					showToast(listRsp.getResultmessage());
				}
				appAllList.getAdapter().notifyDataSetChanged();
				// Example: a refresh sets page_index to 1 and ends with finishRefresh. A load-more
				// from page 2 to 3 that fails ends with finishLoadMore, page_index back at 2, and
				// load-more re-enabled from the unchanged hasMore, since onLoadMore had turned it
				// off.
				if(page_index == 1){
					mRefreshLayout.finishRefresh();
				} else {
					mRefreshLayout.finishLoadMore();
					if(!listRsp.isOK()){
						// The failed page can be asked for again on the next load-more.
						page_index -= 1;
						mRefreshLayout.setEnableLoadMore(hasMore);
					}
				}
			} 
			break;
		case 1003: //GetAppUpdateListRsp
			// Hidden before the type check, so the bar goes away even when msg.obj is not the
			// expected response.
			hideProgressBar();
			if(msg.obj instanceof GetAppUpdateListRsp) {
				GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
				if(r.isOK()){
					refreshUpdateList(r.getUpdateAppList());
				} else {
					String resultmessage = r.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		case 1010: //CheckAppInfoRsp
			hideProgressBar();
			if(msg.obj instanceof CheckAppInfoRsp) {
				CheckAppInfoRsp cir = (CheckAppInfoRsp)msg.obj;
				if(cir.isOK()){
					// currentDataInfo is the app from the most recent CHECKAPP_MSGNO request.
					AppBiz.doCheckAppBiz(this, cir, currentDataInfo);
				} else {
					String resultmessage = cir.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		case 1012: //GetAppCategoryListRsp
			if(msg.obj instanceof GetAppCategoryListRsp) {
				GetAppCategoryListRsp r = (GetAppCategoryListRsp) msg.obj;
				if(r.isOK()){
					ArrayList<ApplicationCategory> getfCategoryList = r.getfCategoryList();
					cAdapter.setData(getfCategoryList);
				} else {
					cAdapter.clear();
					showToast(r.getResultmessage());
				}
				// Called only when msg.obj is the expected response; the same holds for the list
				// update.
				mRefreshCategoryLayout.finishRefresh();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新已安装应用列表
	 * @param updateAppList
	 */
	private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
		// A null or empty update list changes nothing and skips the adapter refresh.
		if(updateAppList != null && updateAppList.size()>0){
			for(AppDataInfo appDataInfo: updateAppList){
				// The installed list is fetched again for each update entry, and only the first
				// installed entry equal to it takes the update data through $Extends.
				ArrayList<AppDataInfo> installedWidgets = AppManager.getInstance().getCompeleteInstalledApp();
				for(AppDataInfo installApp : installedWidgets){
					if(appDataInfo.equals(installApp)){
						installApp.$Extends(appDataInfo);
						break;
					}
				}
			}
			if(installedAdapter != null) installedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新应用库应用列表
	 * @param listRsp
	 */
	private void refreshAllList(GetAppListRsp listRsp) {
		ArrayList<AppDataInfo> apps = listRsp.getAppList();
		// The size is read before page 1 clears the list, so the fade plays only when the list was
		// already empty (such as the first load), not on later refreshes or pages.
		if(AppManager.getInstance().size(2) == 0) {
			appAllList.setLayoutAnimation(AnimManager.getInstance().getFadeAnim(250));
		} else {
			appAllList.clearAnimation();
		}
		if(page_index == 1){
			AppManager.getInstance().clear(2);
		}
		if(apps != null && apps.size() > 0){
			AppManager.getInstance().addServerList(apps);
		}
		hasMore = listRsp.isHasMore();
		// On success this turns load-more back on after onLoadMore disabled it, unless the server
		// reports no further pages.
		mRefreshLayout.setEnableLoadMore(hasMore);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Both adapters get onDetach when the activity is destroyed, and the EventBus registration
		// from onCreate is undone first.
		adapter.onDetach();
		installedAdapter.onDetach();
	}
	
}
