/*
 * Shows the content items of one channel. onCreate first fills the list from ChannelDB, then
 * requests fresh items with GetContentEvent. When no name was passed, it also sends a
 * QueryChannelEvent to title the page. initHandler saves the returned items to ChannelDB and calls
 * reload again. A tap opens the item's mUrl in AppHtmlPreviewActivity.
 */
package com.welmerex.mobileark.channel.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.channel.adapter.NewChannelAdapter;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.channel.http.QueryChannelEvent;
import com.welmerex.mobileark.channel.http.QueryChannelRsp;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * 一个频道（订阅号）的内容列表。extras："channelcode" 频道编号（必需），"channelname" 频道名
 * （没有时向频道网关查询），"channelhead" 频道图标，"isAttended" 是否已关注。
 * 先显示本地保存的内容，再从频道网关取新内容；点按一条内容打开它的页面。
 */
public class ContentListActivity extends BaseActivity {

	private String channelCode;
	private ListView listView;
	private TextView emptyView;
	private NewChannelAdapter adapter;
	/**
	 * The list handed to the adapter; it is final, so this field keeps referring to that same
	 * list.
	 */
	private final ArrayList<ContentInfo> contents = new ArrayList<ContentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelCode = getIntent().getStringExtra("channelcode");
		String channelName = getIntent().getStringExtra("channelname");
		showLeftBtnLayout();
		// Without a passed name, the generic channel list title is used until the channel query
		// supplies one.
		setTitle(TextUtils.isEmpty(channelName) ? getString(R.string.channel_list_title) : channelName);

		adapter = new NewChannelAdapter(this, contents);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentInfo info = (ContentInfo) adapter.getItem(position);
				// Items with no URL do nothing on tap.
				if (info != null && !TextUtils.isEmpty(info.mUrl)) {
					AppHtmlPreviewActivity.actionStart(ContentListActivity.this, info.mUrl);
				}
			}
		});

		// Stored items are shown before any network request, so the screen has content at once.
		reload();
		// Without a channel code, no request is made and only the stored items show.
		if (!TextUtils.isEmpty(channelCode)) {
			if (TextUtils.isEmpty(channelName)) {
				sendHttpMsg(new QueryChannelEvent(channelCode), new QueryChannelRsp());
			}
			GetContentEvent req = new GetContentEvent();
			req.setChannelCode(channelCode);
			// The progress bar covers only the content request; the title query never hides it.
			showProgressBar();
			sendHttpMsg(req, new GetContentListRsp());
		}
	}

	private void reload() {
		ArrayList<ContentInfo> list = ChannelDB.getInstance().queryContents(channelCode);
		adapter.addData(list);
		// The empty view follows the list just read from the database.
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.obj instanceof GetContentListRsp) {
			hideProgressBar();
			GetContentListRsp rsp = (GetContentListRsp) msg.obj;
			if (rsp.isOK()) {
				// Only a non-empty list is written to the database, but reload runs on every
				// success so the view matches the stored items.
				if (rsp.getList() != null && rsp.getList().size() > 0) {
					ChannelDB.getInstance().insertContents(rsp.getList());
				}
				reload();
			} else if (!TextUtils.isEmpty(rsp.getResultmessage())) {
				showToast(rsp.getResultmessage());
			}
		} else if (msg.obj instanceof QueryChannelRsp) {
			QueryChannelRsp rsp = (QueryChannelRsp) msg.obj;
			// The title is taken from the first returned channel, and only when its name is
			// non-empty.
			if (rsp.isOK() && rsp.getChannelList() != null && !rsp.getChannelList().isEmpty()
					&& !TextUtils.isEmpty(rsp.getChannelList().get(0).channelName)) {
				setTitle(rsp.getChannelList().get(0).channelName);
			}
		}
	}

	@Override
	public void initLayout() {
		// Reuses the channel list layout and its list and empty-view ids.
		setContentView(R.layout.mobark_activity_channel_list);
		listView = (ListView) findViewById(R.id.channel_list_view);
		emptyView = (TextView) findViewById(R.id.channel_list_empty);
	}
}
