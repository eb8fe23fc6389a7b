package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files sent in a group ("group_id"), newest first, with sender and time. A tap opens a
 * downloaded file, as in the chat, or offers to download it.
 */
public class IMGroupFileActivity extends BaseActivity {

	/** Messages read from the store at a time. */
	private static final int PAGE = 200;
	/** Body type of a file message. */
	private static final int TYPE_FILE = 3;

	private ListView listView;
	private TextView emptyTV;
	private final List<YuntxBaseMsg> mFiles = new ArrayList<YuntxBaseMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_groupfile_title));
		String groupId = getIntent().getStringExtra("group_id");
		if (!TextUtils.isEmpty(groupId)) {
			YuntxMsgManger store = YuntxMsgManger.getInstance(this);
			for (int offset = 0;; offset += PAGE) {
				List<YuntxBaseMsg> page = store.getGroupMessageList(groupId, offset, PAGE, 0);
				for (YuntxBaseMsg msg : page) {
					if (msg.getMessagebodytype() == TYPE_FILE) {
						mFiles.add(msg);
					}
				}
				if (page.size() < PAGE) {
					break;
				}
			}
		}
		listView.setEmptyView(emptyTV);
		listView.setAdapter(new FileAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YuntxBaseMsg item = mFiles.get(position);
				String path = item.getLocalpath();
				if (item.getMediadownloadstatus() == 2) {
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						Utils.openFile(new File(path));
					} else {
						IMUtil.fileDoladDialog(IMGroupFileActivity.this, item, true);
					}
				} else if (item.getMediadownloadstatus() != 1) {
					IMUtil.fileDoladDialog(IMGroupFileActivity.this, item);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// files are read from the local store
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroup_file);
		listView = (ListView) findViewById(R.id.imgroup_file_list);
		emptyTV = (TextView) findViewById(R.id.imgroup_file_tv_empty);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public YuntxBaseMsg getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(IMGroupFileActivity.this)
						.inflate(R.layout.mobark_item_imgroup_file, parent, false);
			}
			YuntxBaseMsg item = getItem(position);
			((TextView) view.findViewById(R.id.imgroup_file_item_tv_name)).setText(item.getFilename());
			String sender = TextUtils.isEmpty(item.getSendername()) ? item.getFrom() : item.getSendername();
			((TextView) view.findViewById(R.id.imgroup_file_item_tv_info)).setText(sender + "  "
					+ YuntxImUtil.changeTimeLongToString(item.getTimestamp()));
			return view;
		}
	}
}
