/*
 * Lists a circle's members in pages, lets the user mark one and, after a confirmation dialog,
 * sends the transfer to the server. load fetches each page at offset members.size() and appends
 * it, so members only grows and selected always indexes into it. The loading flag keeps one page
 * request out at a time. errorHandler is shared by the page fetch and the transfer, and undoes the
 * waiting state of either. A successful transfer stores the new administrator in the manager's
 * person map before the result is returned.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.TransferAdminAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the administrator role of a circle ("circle_id") to one of its members: pick a member
 * (not oneself), confirm, and the server is told. RESULT_OK carries the new administrator's id
 * under "trans_id".
 */
public class TransferAdminActivity extends BaseActivity {

	public static final String CIRCLE_ID = "circle_id";
	public static final String TRANS_ID = "trans_id";
	/**
	 * Page length asked of the server; a page shorter than this tells that no more members remain.
	 */
	private static final int PAGE_SIZE = 30;

	private XListView memberList;
	private final List<WorkGroupPersoninfo> members = new ArrayList<WorkGroupPersoninfo>();
	private TransferAdminAdapter adapter;
	private String circleId;
	/**
	 * Index into members of the marked row; -1 until a row is tapped.
	 */
	private int selected = -1;
	/**
	 * Set while a page request is out; cleared by both the page handler and errorHandler.
	 */
	private boolean loading = false;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_transfer_admin);
		memberList = (XListView) findViewById(R.id.mobark_transfer_admin_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.work_circle_item_transfer_administrator);
		circleId = getIntent().getStringExtra(CIRCLE_ID);
		showRightTxt(getString(R.string.item_ok));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		adapter = new TransferAdminAdapter(this, members);
		// Load-more stays off until a full first page arrives; pull-to-refresh is not used here.
		memberList.setPullRefreshEnable(false);
		memberList.setPullLoadEnable(false);
		memberList.setAdapter(adapter);
		memberList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				load();
			}
		});
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's positions count its header rows, so these are taken off to index
				// members; taps on a header or footer fall outside the range and are ignored.
				int index = position - memberList.getHeaderViewsCount();
				if (index < 0 || index >= members.size()) {
					return;
				}
				// One's own row cannot be chosen.
				if (members.get(index).userid.equalsIgnoreCase(Global.getInstance().getPersonInfo().getAccount())) {
					return;
				}
				selected = index;
				adapter.setSelectedPosition(index);
				adapter.notifyDataSetChanged();
			}
		});
		showProgressBar();
		load();
	}

	/**
	 * Example: after two full pages members holds 60, so the next call asks for 30 from offset 60;
	 * a reply of 12 rows then turns load-more off.
	 */
	private void load() {
		// A load-more that arrives while a request is out is dropped rather than asking for the
		// same offset twice.
		if (loading) {
			return;
		}
		loading = true;
		MAWorkGroupManager.getGroupFollowusersfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading = false;
				hideProgressBar();
				memberList.onLoadMoreComplete();
				// Any reply that is not the expected response counts as an empty page, which also
				// turns load-more off.
				List<WorkGroupPersoninfo> page = msg.obj instanceof GetGroupFollowusersResponse
						? ((GetGroupFollowusersResponse) msg.obj).getWorkGroupPersoninfoData()
						: new ArrayList<WorkGroupPersoninfo>();
				members.addAll(page);
				memberList.setPullLoadEnable(page.size() >= PAGE_SIZE);
				adapter.notifyDataSetChanged();
			}
		}, errorHandler, "", PAGE_SIZE, members.size(), circleId);
	}

	/**
	 * Serves both load and transfer, so it resets the paging state even when it was the transfer
	 * that failed; the message text, if any, is shown as a toast.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loading = false;
			hideProgressBar();
			memberList.onLoadMoreComplete();
			if (msg.obj != null) {
				Toast.makeText(TransferAdminActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void confirm() {
		// With no row marked, a toast asks the user to choose a member.
		if (selected < 0 || selected >= members.size()) {
			showToast(R.string.circle_transfer_choose);
			return;
		}
		final WorkGroupPersoninfo person = members.get(selected);
		new CustomDialog.Builder(this).setIconVisible(false).setTitle(R.string.app_update_tip)
				.setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
				.setMessage(String.format(getString(R.string.circle_transfer_confirm), person.name))
				.setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
					// This is the negative button's handler: it closes the dialog and then runs
					// the transfer.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						transfer(person);
					}
				})
				.setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
					// The positive button only closes the dialog; nothing is sent.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void transfer(final WorkGroupPersoninfo person) {
		showProgressBar();
		// The success handler does not look at the message; reaching it counts as a completed
		// transfer.
		MAWorkGroupManager.groupPasstofromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// The circle page shows its administrator by the id through the person map.
				MAWorkGroupManager.getInstance().getPersoninfoMap().put(person.userid, person);
				Intent intent = new Intent();
				intent.putExtra(TRANS_ID, person.userid);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, errorHandler, circleId, person.userid);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
