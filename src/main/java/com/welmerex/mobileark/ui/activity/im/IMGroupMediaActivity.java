/*
 * Holds the list screen shared by the group file and picture pages. Each subclass fixes the body
 * type, title, layout, list view and empty view, and draws and opens items. onCreate reads every
 * message of the group from the local store in pages, keeps those of the wanted body type in
 * items, and binds items to the AbsListView through an adapter that delegates rows to itemView and
 * taps to open. All items are read once, when the screen is created.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one body type sent in a group ("group_id"), newest first, read from the local
 * store into a list or grid; a tap opens the item.
 */
abstract class IMGroupMediaActivity extends BaseActivity {

	/** Messages read from the store at a time. */
	private static final int PAGE = 200;

	private final int bodyType;
	private final int title;
	private final int layout;
	private final int listId;
	private final int emptyId;
	/**
	 * Filled only in onCreate; the adapter and the click listener index into it by position, so
	 * both see the same order.
	 */
	protected final List<YuntxBaseMsg> items = new ArrayList<YuntxBaseMsg>();

	/**
	 * title and layout are resource ids, and layout must contain an AbsListView with id listId and
	 * a view with id emptyId.
	 */
	IMGroupMediaActivity(int bodyType, int title, int layout, int listId, int emptyId) {
		this.bodyType = bodyType;
		this.title = title;
		this.layout = layout;
		this.listId = listId;
		this.emptyId = emptyId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(title));
		String groupId = getIntent().getStringExtra("group_id");
		// With no group id nothing is read, so the list stays empty and the empty view shows.
		if (!TextUtils.isEmpty(groupId)) {
			YuntxMsgManger store = YuntxMsgManger.getInstance(this);
			// Reads pages until one comes back short: with 450 messages the reads return 200, 200
			// and 50, and the loop stops after the third. With exactly 400, a third read returns 0
			// and ends it.
			for (int offset = 0;; offset += PAGE) {
				List<YuntxBaseMsg> page = store.getGroupMessageList(groupId, offset, PAGE, 0);
				for (YuntxBaseMsg msg : page) {
					if (msg.getMessagebodytype() == bodyType) {
						items.add(msg);
					}
				}
				if (page.size() < PAGE) {
					break;
				}
			}
		}
		// findViewById needs the layout set by initLayout to be in place by now.
		AbsListView list = (AbsListView) findViewById(listId);
		list.setEmptyView(findViewById(emptyId));
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public YuntxBaseMsg getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are plain positions, which is enough because items never change after
				// onCreate.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return itemView(items.get(position), convertView, parent);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});
	}

	protected abstract View itemView(YuntxBaseMsg item, View convertView, ViewGroup parent);

	protected abstract void open(YuntxBaseMsg item);

	@Override
	public void initHandler(Message msg) {
		// the items are read from the local store
	}

	@Override
	public void initLayout() {
		setContentView(layout);
	}
}
