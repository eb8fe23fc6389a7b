/*
 * Keeps mMsgs as a local copy of PushMsgManager's messages, and the adapter reads nothing else.
 * refresh fills the copy again after the first load and after every delete, so the list and the
 * store agree right after each refresh. A long press points the single shared TitlePopup at the
 * pressed row. The chosen popup item then deletes through PushMsgManager, closes the popup and
 * calls refresh.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mplus.R;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.Notify;

import java.util.ArrayList;
import java.util.List;

/**
 * The system messages (pushed notices) kept by PushMsgManager, newest first. Opening the list
 * marks them read and tells the badges (EventRefreshSysMsg). A long press offers delete and
 * delete all.
 */
public class SysMsgActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyTV;
	/**
	 * The adapter's only data source. refresh clears and refills it in place, so the adapter never
	 * needs a new list reference.
	 */
	private final List<Notify> mMsgs = new ArrayList<Notify>();
	private SysMsgAdapter mAdapter;
	private TitlePopup mTitlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_sysmsg_title));
		mAdapter = new SysMsgAdapter();
		listView.setAdapter(mAdapter);
		listView.setEmptyView(emptyTV);
		mTitlePopup = new TitlePopup(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The click listener is set again on every long press, so its callback captures
				// the position of the row pressed this time.
				mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(int which) {
						// Index 0 deletes only the pressed row and index 1 deletes everything. Any
						// other index just closes the popup and refreshes.
						if (which == 0) {
							PushMsgManager.getInstance(SysMsgActivity.this).deleteMsg(mMsgs.get(position));
						} else if (which == 1) {
							PushMsgManager.getInstance(SysMsgActivity.this).deleteAllMsg();
						}
						mTitlePopup.dismiss();
						refresh();
					}
				});
				mTitlePopup.show(view);
				// Returning true marks the long press as handled, so the list does not also treat
				// it as an ordinary click.
				return true;
			}
		});
		refresh();
	}

	@Override
	public void initHandler(Message msg) {
		// the list is read from PushMsgManager
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_sysmsg);
		listView = (ListView) findViewById(R.id.sysmsg_list);
		emptyTV = (TextView) findViewById(R.id.sysmsg_tv_empty);
	}

	/**
	 * The list is read and redrawn before everything is marked read. EventRefreshSysMsg is posted
	 * last, so listeners that count unread messages see the store after setAllRead.
	 */
	private void refresh() {
		PushMsgManager manager = PushMsgManager.getInstance(this);
		mMsgs.clear();
		mMsgs.addAll(manager.getAllMsg());
		mAdapter.notifyDataSetChanged();
		// Runs on every refresh, including the one after a delete, so any message still listed
		// counts as read.
		manager.setAllRead();
		EventBus.getDefault().post(new EventRefreshSysMsg());
	}

	private class SysMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMsgs.size();
		}

		@Override
		public Notify getItem(int position) {
			return mMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the row index, not a message key, so it changes whenever rows are
			// deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are inflated only when the ListView has no recycled view to offer. A reused row
			// just gets its two texts replaced.
			if (view == null) {
				view = LayoutInflater.from(SysMsgActivity.this).inflate(R.layout.mobark_item_sysmsg,
						parent, false);
			}
			Notify msg = getItem(position);
			((TextView) view.findViewById(R.id.sysmsg_item_tv_head)).setText(msg.getTitleHead());
			((TextView) view.findViewById(R.id.sysmsg_item_tv_title)).setText(msg.getTitle());
			return view;
		}
	}
}
