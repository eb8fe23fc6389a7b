/*
 * Shows mNotices, a copy of NotifyDb's notices that reload refills, and keeps the store in step
 * with the server. requestNotices asks for notices newer than NotifyDb's stored timestamp. Each
 * GetNoticeListRsp that reaches initHandler triggers a reload, and while the response is OK and
 * reports more, another request follows. onResume also reloads, so coming back from the detail or
 * publish screen shows the store's current state. A successful publish starts a new fetch as well.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.CheckNoticeReq;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.CheckNoticeRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.notice.NoticeListAdapter;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices kept in NotifyDb, newest first. On opening, the notices published since the last
 * sync are fetched (GetNoticeListEvent from the stored timestamp, page after page while the
 * server has more) and the list is read again. A tap shows the notice and reports it read.
 * Where the policy lets users publish, "publish" opens NoticePublishActivity.
 */
public class NoticeActivity extends BaseActivity {

	public static final String EXTRA_FROM = "from";
	/**
	 * Lets onActivityResult recognise the publish screen's answer.
	 */
	private static final int REQUEST_PUBLISH = 1;

	private ListView listView;
	private TextView emptyTV;
	/**
	 * The same list instance is given to NoticeListAdapter, so reload must change it in place
	 * rather than replace it.
	 */
	private final List<NotifyEventInfo> mNotices = new ArrayList<NotifyEventInfo>();
	private NoticeListAdapter mAdapter;

	/** from: where the list is opened from ("push" for a notification), kept as EXTRA_FROM. */
	public static void startThis(Context context, String from) {
		Intent intent = new Intent(context, NoticeActivity.class);
		intent.putExtra(EXTRA_FROM, from);
		// Starting an activity from a non-Activity context such as a service or receiver requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_notice_title));
		mAdapter = new NoticeListAdapter(this, mNotices);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(emptyTV);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mNotices.get(position));
			}
		});
		// The publish button appears only when hiddensendnotice is exactly "0". Any other value,
		// null included, hides it.
		if ("0".equals(GlobalSet.policy.hiddensendnotice)) {
			showRightTxt(getString(R.string.im_notice_publish));
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(NoticeActivity.this,
							NoticePublishActivity.class), REQUEST_PUBLISH);
				}
			});
		}
		// The fetch starts here, while the first reading of the store happens in onResume, which
		// runs after onCreate.
		requestNotices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
			requestNotices();
		}
	}

	@Override
	public void initHandler(Message msg) {
		// Only the notice list response is handled here. Any other message is ignored.
		if (msg.obj instanceof GetNoticeListRsp) {
			GetNoticeListRsp rsp = (GetNoticeListRsp) msg.obj;
			// The list is reloaded even when the response failed, so it always shows whatever is
			// stored.
			reload();
			// Paging keeps no counter: each follow-up call reads NotifyDb's timestamp again,
			// exactly as the first request did.
			if (rsp.isOK() && rsp.hasMore()) {
				requestNotices();
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_notice);
		listView = (ListView) findViewById(R.id.notice_list);
		emptyTV = (TextView) findViewById(R.id.notice_tv_empty);
	}

	private void requestNotices() {
		GetNoticeListEvent req = new GetNoticeListEvent();
		req.setTimeStamp(NotifyDb.getInstance().getTimeStamp());
		sendHttpMsg(req, new GetNoticeListRsp());
	}

	private void reload() {
		mNotices.clear();
		mNotices.addAll(NotifyDb.getInstance().queryAllNotify());
		mAdapter.notifyDataSetChanged();
	}

	private void open(NotifyEventInfo notice) {
		// The detail screen opens first and the read report is sent after it. CheckNoticeRsp
		// receives the notice itself.
		NoticeDetailActivity.startThis(this, notice);
		CheckNoticeReq req = new CheckNoticeReq();
		req.noticeId = notice.noticeuuid;
		sendHttpMsg(req, new CheckNoticeRsp(notice, null));
	}
}
