/*
 * Lets a group owner choose the member to hand the group to. The base class reads the group id,
 * loads the members other than oneself and calls showMembers. A tap stores the chosen member in
 * mChosen and redraws the list with that member marked. The title-bar button returns the choice,
 * or shows a toast if nothing is chosen yet.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.adapter.im.TransferManageAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

/**
 * Picks the member a group owner hands the group to: a tap marks one member (oneself is not
 * listed), "OK" returns it as "transferManager" (an EnterDetailInfo) with RESULT_OK, to request
 * code REQUEST_CODE.
 */
public class IMTransferManagerActivity extends IMGroupMemberPickActivity {

	private TransferManageAdapter mAdapter;
	/**
	 * Null until a row is tapped; the confirm button refuses to finish while it is null.
	 */
	private EnterDetailInfo mChosen;

	public static void startThisForResult(Activity activity, GoMessageChatActivityInfo info) {
		start(activity, IMTransferManagerActivity.class, info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.im_groupinfo_transfer));
		// This screen does not filter, so the search line the shared layout provides is hidden.
		searchET.setVisibility(View.GONE);
		mAdapter = new TransferManageAdapter(this, groupId);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChosen = mAdapter.getPosition(position).info;
				// The adapter is refilled with the same members plus the choice, so only the
				// tapped row shows as marked.
				mAdapter.setSelectData(members, false, mChosen);
				mAdapter.notifyDataSetChanged();
			}
		});
		showRightTxt(getString(R.string.im_dialog_ensure));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChosen == null) {
					showToast(R.string.im_transfer_choose);
					return;
				}
				Intent data = new Intent();
				data.putExtra("transferManager", mChosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadMembers();
	}

	@Override
	protected void showMembers() {
		// Passing mChosen keeps the mark if members arrive or are reloaded after a row was tapped.
		mAdapter.setSelectData(members, false, mChosen);
		mAdapter.notifyDataSetChanged();
	}
}
