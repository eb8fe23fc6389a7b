/*
 * Shows the channels the user follows. onCreate sets up the list and requests GetChannelListEvent.
 * initHandler takes the GetChannelListRsp and fills the adapter through showChannels. A tap hands
 * the chosen channel to openChannel, which starts ContentListActivity.
 */
package com.welmerex.mobileark.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.channel.adapter.ChannelSearchListAdapter;
import com.welmerex.mobileark.channel.http.GetChannelListEvent;
import com.welmerex.mobileark.channel.http.GetChannelListRsp;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * 我的订阅号：从频道网关取已关注的频道列表；点按一个频道打开它的内容列表。
 */
public class ChannelListActivity extends BaseActivity {

	protected ListView listView;
	protected TextView emptyView;
	protected ChannelSearchListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.channel_list_title);
		adapter = new ChannelSearchListAdapter(this);
		// listView is assigned only in initLayout, so initLayout must have run before this line or
		// the call fails on null.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every entry on this screen is a followed channel, so isAttended is always passed
				// as true.
				openChannel((CMSChannelInfo) adapter.getItem(position), true);
			}
		});
		showProgressBar();
		sendHttpMsg(new GetChannelListEvent(), new GetChannelListRsp());
	}

	/**
	 * 打开频道的内容列表
	 */
	protected void openChannel(CMSChannelInfo info, boolean isAttended) {
		// A null entry starts nothing.
		if (info == null) {
			return;
		}
		Intent it = new Intent(this, ContentListActivity.class);
		// The extra keys must match the names ContentListActivity reads, such as channelcode and
		// channelname.
		it.putExtra("channelcode", info.channelCode);
		it.putExtra("channelname", info.channelName);
		it.putExtra("channelhead", info.logoUrl);
		it.putExtra("isAttended", isAttended);
		startActivity(it);
	}

	protected void showChannels(ArrayList<CMSChannelInfo> channels) {
		// A null list becomes an empty one, so the adapter never gets null and the empty view
		// shows, for example after a failed request.
		ArrayList<CMSChannelInfo> list = channels == null ? new ArrayList<CMSChannelInfo>() : channels;
		adapter.setData(list);
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
		// Other messages are ignored; the progress bar started in onCreate is hidden whether or
		// not the request succeeded.
		if (msg.obj instanceof GetChannelListRsp) {
			hideProgressBar();
			GetChannelListRsp rsp = (GetChannelListRsp) msg.obj;
			if (rsp.isOK()) {
				showChannels(rsp.getList());
			} else {
				// On failure the list is cleared and the empty view shown; a toast follows only
				// when the server sent a message.
				showChannels(null);
				if (!TextUtils.isEmpty(rsp.getResultmessage())) {
					showToast(rsp.getResultmessage());
				}
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_channel_list);
		listView = (ListView) findViewById(R.id.channel_list_view);
		emptyView = (TextView) findViewById(R.id.channel_list_empty);
	}
}
