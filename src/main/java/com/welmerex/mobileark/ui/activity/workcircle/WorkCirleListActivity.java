/*
 * Fills one list of circles and returns the one the user taps. It copies the work circle
 * fragment's static circleSelectList when that has entries, and otherwise fetches the followed
 * circles from the server. Both the success and the error handler end in showList, so the empty
 * text also appears after a failed or empty fetch. A tap sets the result and closes the screen.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the circle to post to among the followed ones (those the work circle tab holds, or the
 * server's list when it holds none). RESULT_OK carries the circle under "workGroupinfo".
 */
public class WorkCirleListActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyTV;
	/**
	 * Shared with the adapter, which reads it directly; it is filled once, in onCreate.
	 */
	private final ArrayList<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();
	private CircleFollowActivity.CircleAdapter adapter;

	/**
	 * The result comes back under request.
	 */
	public static void actionStart(Activity context, int request) {
		context.startActivityForResult(new Intent(context, WorkCirleListActivity.class), request);
	}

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
		setTitle(R.string.circle_post_to);
		adapter = new CircleFollowActivity.CircleAdapter(this, circles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes circles directly, as this list adds no header rows.
				intent.putExtra("workGroupinfo", circles.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The entries are copied into circles, so later changes to the fragment's list do not
		// reach this screen.
		if (WorkCircleFragment.circleSelectList != null && !WorkCircleFragment.circleSelectList.isEmpty()) {
			circles.addAll(WorkCircleFragment.circleSelectList);
			showList();
		} else {
			showProgressBar();
			MAWorkGroupManager.getMyFollowGroupfromnet(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					hideProgressBar();
					// A reply that is not a list adds nothing and leaves the empty text showing.
					if (msg.obj instanceof List) {
						circles.addAll((List<WorkGroupinfo>) msg.obj);
					}
					showList();
				}
			}, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					hideProgressBar();
					if (msg.obj != null) {
						Toast.makeText(WorkCirleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					showList();
				}
			});
		}
	}

	/**
	 * Redraws the rows and shows the empty text only when no circle was loaded.
	 */
	private void showList() {
		adapter.notifyDataSetChanged();
		emptyTV.setVisibility(circles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
