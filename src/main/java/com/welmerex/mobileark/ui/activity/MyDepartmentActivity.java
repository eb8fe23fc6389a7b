/*
 * Lists the people in the user's department, with an empty view when there are none. Offline,
 * loadMembers finds the user by GlobalConfig.im_account, takes their first department from the
 * local contacts and shows its members at once. Online, it asks the contact framework for
 * GlobalConfig.groupId and returns; the answer reaches initHandler, which keeps entries of type
 * "2". Both paths end in show, which refreshes the adapter and the empty view.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the user's own (main) department, from the local contacts (online: the department
 * of the contact login, read as the online tree reads it); a member opens the person's card.
 */
public class MyDepartmentActivity extends BaseActivity {

	private ListView memberList;
	private TextView emptyText;
	private CommonContactAdapter adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_contact_simple_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.my_department_text));
		memberList = (ListView) findViewById(R.id.contact_simple_list);
		emptyText = (TextView) findViewById(R.id.contact_simple_empty);
		adapter = new CommonContactAdapter(this);
		memberList.setAdapter(adapter);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's person goes to PersonalInfoActivity both whole and as its id.
				EnterDetailInfo person = adapter.getPosition(position);
				Intent intent = new Intent(MyDepartmentActivity.this, PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", person);
				intent.putExtras(bundle);
				intent.putExtra("memberId", person.mID);
				startActivity(intent);
			}
		});
		loadMembers();
	}

	private void loadMembers() {
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		if (GlobalConfig.mdatatypeisonline) {
			// Online, the title becomes the group name kept in GlobalConfig when one is set;
			// otherwise the default title stays.
			if (!TextUtils.isEmpty(GlobalConfig.groupname)) {
				titleText.setText(GlobalConfig.groupname);
			}
			// The login is the lowercased account, "@", then getEcid() of the settings; the two 0
			// arguments are passed as they stand.
			manager.getOnlineGroupOrMember(getmHandler(), Global.getInstance().getPersonInfo().getAccount().toLowerCase()
					+ "@" + Global.getInstance().getSettinfo().getEcid(), GlobalConfig.groupId, 0, 0);
			// The list is filled later by initHandler, not here.
			return;
		}
		// Offline, a user missing from the local contacts, or with no department, gets the empty
		// list and so the empty view.
		EnterDetailInfo me = manager.getMemberByIMAccount(GlobalConfig.im_account);
		if (me != null) {
			List<GetGroupResponse.GroupData> departments = manager.getGroupInfoByMemberID(me.mID);
			if (departments != null && !departments.isEmpty()) {
				// The first department of a member is the main one.
				GetGroupResponse.GroupData department = departments.get(0);
				if (department.mName != null) {
					titleText.setText(department.mName);
				}
				// A null result leaves the list empty.
				ArrayList<EnterDetailInfo> found = manager.getChildMembersByGroupID(department.group_id);
				if (found != null) {
					members.addAll(found);
				}
			}
		}
		show(members);
	}

	private void show(ArrayList<EnterDetailInfo> members) {
		adapter.setContactData(members);
		adapter.notifyDataSetChanged();
		// The empty view shows exactly when there is no member, e.g. after a failed online load.
		emptyText.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** The online answer: the department's members (type "2"), or none on a failure. */
	@Override
	@SuppressWarnings("unchecked")
	public void initHandler(Message msg) {
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		// Messages other than ONLINE_GET_OK and ONLINE_GET_ERROR return early and leave the list
		// as it was.
		if (msg.what == Constants.ONLINE_GET_OK) {
			for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data
					: (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj) {
				// Entries of any other type are skipped; only id, name, short name and photo are
				// copied.
				if ("2".equals(data.type)) {
					EnterDetailInfo member = new EnterDetailInfo();
					member.mID = data.contactid;
					member.mName = data.displayname;
					member.mShortNamePY = data.jianpin;
					member.mPhoto = data.photo;
					members.add(member);
				}
			}
		} else if (msg.what != Constants.ONLINE_GET_ERROR) {
			return;
		}
		show(members);
	}
}
