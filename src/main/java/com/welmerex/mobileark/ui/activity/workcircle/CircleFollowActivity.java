/*
 * Lists the circles the user follows, loads them once from the server in onCreate and keeps them
 * current while the screen is open. followList is the one list shared by the adapter, the row tap
 * handler, the event handler and finish. Both network handlers end in showList: success replaces
 * the list's content, failure keeps it. onEventMainThread adds, replaces or removes one circle by
 * id, and finish puts the list in the result. The activity registers on the event bus in onCreate
 * and unregisters in onDestroy, so changes made in circles opened from here arrive while it is
 * alive.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles the user follows ("type": where it was opened from, "More" for the more tab and the
 * work circle tab). A tap opens the circle; following or leaving a circle there updates this list.
 * The list as it stands goes back under "back_list".
 */
public class CircleFollowActivity extends BaseActivity {

	/**
	 * Result extra key, also used by CircleSearchAllActivity for its result.
	 */
	public static final String BACK_LIST = "back_list";

	private ListView listView;
	private TextView emptyTV;
	/**
	 * The list is final and the adapter holds the same reference, so every change is made in place
	 * and then shown with notifyDataSetChanged.
	 */
	private final ArrayList<WorkGroupinfo> followList = new ArrayList<WorkGroupinfo>();
	private CircleAdapter adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_follow);
		listView = (ListView) findViewById(R.id.mobark_circle_follow_list);
		emptyTV = (TextView) findViewById(R.id.mobark_circle_follow_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_follow_title);
		EventBus.getDefault().register(this);
		adapter = new CircleAdapter(this, followList);
		listView.setAdapter(adapter);
		// No header is added to this ListView, so position indexes followList directly.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CircleFollowActivity.this, CircleListActivity.class);
				intent.putExtra("circle_id", followList.get(position).id);
				startActivity(intent);
			}
		});
		showProgressBar();
		// The first handler receives the loaded list and the second receives a failure with an
		// optional message. Both call showList, so the empty text is settled either way.
		MAWorkGroupManager.getMyFollowGroupfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// The list is cleared before adding, so a reply whose obj is not a List leaves it
				// empty and shows the empty text.
				followList.clear();
				if (msg.obj instanceof List) {
					followList.addAll((List<WorkGroupinfo>) msg.obj);
				}
				showList();
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// On failure the list keeps what it had. That is empty on the first load unless an
				// event already added circles.
				if (msg.obj != null) {
					Toast.makeText(CircleFollowActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				showList();
			}
		});
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// The empty text is visible only when no circles are listed, and the list area is
		// otherwise left as it is.
		emptyTV.setVisibility(followList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A circle screen tells what became of the circle: left (followed "0", or disbanded: type 1)
	 * or followed.
	 */
	public void onEventMainThread(CircleFollowObject result) {
		// Events that carry no circle are ignored.
		if (result == null || result.circleInfo == null) {
			return;
		}
		int index = -1;
		for (int i = 0; i < followList.size(); i++) {
			if (followList.get(i).id.equals(result.circleInfo.id)) {
				index = i;
				break;
			}
		}
		// Type 1 counts as not followed, whatever the followed field says. Otherwise any followed
		// value except "0", null included, counts as followed. For example, type 0 with "1" for an
		// id not listed appends the circle, while "0" for a listed id removes it.
		boolean followed = result.type != 1 && !"0".equals(result.circleInfo.followed);
		if (!followed) {
			if (index >= 0) {
				followList.remove(index);
			}
		} else if (index >= 0) {
			// The stored entry is replaced with the event's object, so a changed name, cover or
			// introduction shows at once.
			followList.set(index, result.circleInfo);
		} else {
			followList.add(result.circleInfo);
		}
		showList();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Set in finish, so every way of closing, back included, returns RESULT_OK with the list
		// as it stands.
		intent.putExtra(BACK_LIST, followList);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate; without it the bus would keep delivering to a
		// destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * Rows of circles: cover, name and introduction.
	 */
	static class CircleAdapter extends BaseAdapter {
		private final Context context;
		private final List<WorkGroupinfo> list;
		/**
		 * The same placeholder is used for an empty cover address, while loading and on failure;
		 * images are cached in memory and on disk.
		 */
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
				.showImageOnLoading(R.drawable.mobark_circle_zhanwie)
				.showImageOnFail(R.drawable.mobark_circle_zhanwie)
				.cacheInMemory(true).cacheOnDisk(true).build();

		CircleAdapter(Context context, List<WorkGroupinfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused. All three views are set on every call, so nothing from an
			// earlier circle remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_follow, parent, false);
			}
			WorkGroupinfo info = list.get(position);
			ImageLoader.getInstance().displayImage(info.cover,
					(ImageView) convertView.findViewById(R.id.mobark_circle_follow_cover), options);
			((TextView) convertView.findViewById(R.id.mobark_circle_follow_name)).setText(info.name);
			((TextView) convertView.findViewById(R.id.mobark_circle_follow_remarks)).setText(info.remarks);
			return convertView;
		}
	}
}
