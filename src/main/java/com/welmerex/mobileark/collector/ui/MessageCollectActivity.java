/*
 * Shows the user's collected items from the local CollectDb in a one-column list and syncs them
 * with the server. Each resume requests changes, applies server deletions and insertions to the
 * database, reloads everything and swaps in a fresh adapter. A long-press style popup, shown via
 * showTitlePopup, offers delete, which confirms with the server before removing locally, and
 * forward, which is offered only when the item's content is available. A detail screen can also
 * ask for deletion through its activity result.
 */
package com.welmerex.mobileark.collector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.welmerex.mediaselector.util.GridSpacingItemDecoration;
import com.welmerex.mobileark.collector.adapter.MessageCollectAdapter;
import com.welmerex.mobileark.collector.db.CollectDb;
import com.welmerex.mobileark.collector.http.CollectNetManager;
import com.welmerex.mobileark.collector.http.response.CollectDelResponse;
import com.welmerex.mobileark.collector.http.response.CollectGetResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.collector.util.CollectFileManager;
import com.welmerex.mobileark.collector.util.CollectIMTransformer;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class MessageCollectActivity extends BaseActivity {

	public static void startThis(Context context) {
		Intent intent = new Intent(context, MessageCollectActivity.class);
		context.startActivity(intent);
	}
	
	public static final int GO_DETAIL = 1;
	
	private LoadingRecyclerView recyclerView;
	private MySwipeRefreshLayout refreshLayout;
	
	private MessageCollectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cached items are loaded from the database before the adapter is built, so the list shows
		// stored data while the server sync runs.
		initData();
		super.onCreate(savedInstanceState);
		mAdapter = new MessageCollectAdapter(this, "", items);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,
				Utils.dp2px(15, this), false));
		recyclerView.setAdapter(mAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Pull-to-refresh runs the same sync as onResume. LoadMore does nothing because each sync
		// returns all changes at once.
		recyclerView.initRefreshAndLoadMore(refreshLayout);
		recyclerView.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
			@Override
			public void Refresh() {
				refresh();
			}

			@Override
			public void LoadMore() {
			}
		});

		showLeftBtnLayout();
		 showThirdBtnLayout(R.drawable.mobark_navbar_search_selector);
		 
		setTitle(R.string.collect_title);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCollectSearchActivity.startThis(MessageCollectActivity.this);
			}
		});

		// The popup is sized at 180 by 41 dp, converted to pixels for this screen's density.
		int titleWidth = ActivityUtil.dip2px(MessageCollectActivity.this, 180);
		int titleHeight = ActivityUtil.dip2px(MessageCollectActivity.this, 41);
		titlePopup = new TitlePopup(MessageCollectActivity.this, titleWidth,
				titleHeight);
		// The spinner is cleared when the refresh response arrives.
		refreshLayout.setRefreshing(true);
	}

	private ArrayList<CollectItem> items = new ArrayList<CollectItem>();

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_message_collect);
		recyclerView = (LoadingRecyclerView) findViewById(R.id.rv_collect);
		refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.refreshl_collect);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, including just after onCreate. It is what
		// clears the spinner that onCreate turns on.
		refresh();
	}
	
	private void initData() {
		items = CollectDb
				.getInstance().getAll();
	}

	private void refresh() {
		CollectNetManager.doGetCollect(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				CollectGetResponse response = (CollectGetResponse) msg.obj;
				refreshLayout.setRefreshing(false);
				// An empty timestamp marks a failed or empty reply, and the local data is left
				// untouched. Deletions are applied before insertions, and the new timestamp is
				// stored so the next request can ask only for later changes.
				if (StringUtil.isNotEmpty(response.timeStamp)) {
					CollectDb.getInstance().setTimeStamp(response.timeStamp);
					CollectDb.getInstance().delete(response.getDelList());
					CollectDb.getInstance().insert(response.getCollectList());
					// items is replaced with a fresh list from the database. A new adapter is
					// bound to that same list, so positions used by showTitlePopup and doDel match
					// what is displayed.
					items = CollectDb.getInstance().getAll();
					mAdapter = new MessageCollectAdapter(MessageCollectActivity.this, "", items);
					recyclerView.setAdapter(mAdapter);
				}
			}
		});
	}

	private TitlePopup titlePopup;
	
	public void showTitlePopup(View view, final int itemPosition) {
		final CollectItem item = items.get(itemPosition);

		// 分享链接/文字/位置，或文件已有本地数据
		if (item.type.equals("share") || item.type.equals("txt") ||
				item.type.equals("loc") || CollectFileManager.getInstance(MessageCollectActivity.this).getFile(item) != null) {
			if ((!item.type.equals("smallvideo") && !item.type.equals("video"))
					|| CollectFileManager.getInstance(MessageCollectActivity.this).getThumbFile(item) != null) {
				titlePopup.setBtn2Text(R.string.item_message_forward);
				titlePopup.showBtn2();
			}
		} else {
			titlePopup.hideBtn2();
		}
		
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(int position) {
				// Popup entry 0 deletes the item, and any other entry re-sends it as an IM
				// message.
				if (position == 0) {
					doDel(itemPosition);
				} else {
					CollectIMTransformer.doReSend(MessageCollectActivity.this, item);
				}
				titlePopup.dismiss();
			}
		});
		titlePopup.show(view);
	}
	
	private void doDel(final int position) {
		final String id = items.get(position).id;
		// The local database and list are changed only after the server confirms the deletion.
		CollectNetManager.doDelCollect(id, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (((CollectDelResponse)msg.obj).isOk()) {
					String[] ids = {id};
					CollectDb.getInstance().delete(ids);
					// The item is removed by id rather than by the original position, because a
					// sync may have replaced items while the request was in flight. Only the first
					// match is removed.
					for (int i = 0; i < items.size(); i++) {
						if (id.equals(items.get(i).id)) {
							items.remove(i);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A detail screen returns RESULT_OK with the position of the item to delete. -1 is the
			// default for a missing extra and means nothing is deleted.
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				doDel(position);
			}
		}
	}
}
