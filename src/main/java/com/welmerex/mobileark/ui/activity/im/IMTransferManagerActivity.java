package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.im.TransferManageAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * Picks the member a group owner hands the group to: a tap marks one member (oneself is not
 * listed), "OK" returns it as "transferManager" (an EnterDetailInfo) with RESULT_OK, to request
 * code REQUEST_CODE.
 */
public class IMTransferManagerActivity extends BaseActivity {

	/** The request code IMGroupInfoActivity reads the new owner under. */
	public static final int REQUEST_CODE = 4;

	private ListView listView;
	private TransferManageAdapter mAdapter;
	private final ArrayList<IMGroupMemberInfo> mMembers = new ArrayList<IMGroupMemberInfo>();
	private EnterDetailInfo mChosen;

	public static void startThisForResult(Activity activity, GoMessageChatActivityInfo info) {
		Intent intent = new Intent(activity, IMTransferManagerActivity.class);
		intent.putExtra(MessageChatActivity.intentKey, info);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_groupinfo_transfer));
		findViewById(R.id.im_select_member_et_search).setVisibility(View.GONE);
		GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) getIntent()
				.getSerializableExtra(MessageChatActivity.intentKey);
		String groupId = info.getGroupID();
		mAdapter = new TransferManageAdapter(this, groupId);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChosen = mAdapter.getPosition(position).info;
				mAdapter.setSelectData(mMembers, false, mChosen);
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
		if (GlobalConfig.mdatatypeisonline) {
			IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(this, groupId, new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						setMembers((ArrayList<IMGroupMemberInfo>) msg.obj);
					}
				}
			});
		} else {
			setMembers(IMUtil.getAllIMGroupMemberByGroupId(this, groupId));
		}
	}

	@Override
	public void initHandler(Message msg) {
		// members arrive through their own handler
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_select_member);
		listView = (ListView) findViewById(R.id.im_select_member_list);
	}

	private void setMembers(ArrayList<IMGroupMemberInfo> members) {
		mMembers.clear();
		String mine = IMUtil.getMineLoginName();
		if (members != null) {
			for (IMGroupMemberInfo member : members) {
				if (member.info != null && !mine.equals(member.info.im_account)) {
					mMembers.add(member);
				}
			}
		}
		mAdapter.setSelectData(mMembers, false, mChosen);
		mAdapter.notifyDataSetChanged();
	}
}
