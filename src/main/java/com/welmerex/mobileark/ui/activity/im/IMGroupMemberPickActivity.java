package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * The screens that pick a member of a group chat (the GoMessageChatActivityInfo under
 * MessageChatActivity.intentKey) from the member list: the members other than oneself, from the
 * server online or from the local contacts offline.
 */
abstract class IMGroupMemberPickActivity extends BaseActivity {

	/** The request code the choice returns to (MessageChatActivity reads the mention, IMGroupInfoActivity the new owner under it). */
	public static final int REQUEST_CODE = 4;

	protected ListView listView;
	protected EditText searchET;
	protected String groupId;
	/** The group's members other than oneself. */
	protected final ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>();

	static void start(Activity activity, Class<? extends IMGroupMemberPickActivity> screen,
			GoMessageChatActivityInfo info) {
		Intent intent = new Intent(activity, screen);
		intent.putExtra(MessageChatActivity.intentKey, info);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) getIntent()
				.getSerializableExtra(MessageChatActivity.intentKey);
		groupId = info.getGroupID();
	}

	/** Reads the members, then shows them. */
	protected void loadMembers() {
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

	private void setMembers(ArrayList<IMGroupMemberInfo> all) {
		members.clear();
		String mine = IMUtil.getMineLoginName();
		if (all != null) {
			for (IMGroupMemberInfo member : all) {
				if (member.info != null && !mine.equals(member.info.im_account)) {
					members.add(member);
				}
			}
		}
		showMembers();
	}

	protected abstract void showMembers();

	@Override
	public void initHandler(Message msg) {
		// members arrive through their own handler
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_select_member);
		listView = (ListView) findViewById(R.id.im_select_member_list);
		searchET = (EditText) findViewById(R.id.im_select_member_et_search);
	}
}
