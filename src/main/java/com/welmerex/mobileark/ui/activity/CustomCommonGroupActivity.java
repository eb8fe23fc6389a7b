/*
 * Shows the user's custom contact groups as an expandable list whose children load per group on
 * demand. reload asks the contact framework for the group list, and a group click or the edit
 * button asks for one group's members. Both replies arrive in groupCallback, which fills groups
 * and the members cache keyed by cgroupid. The adapter callbacks childrenOf, groupView and
 * bindChild read those two structures, so a group has no children until its members reply is
 * cached. pendingEdit links an edit click to its members reply, so the picker opens only once the
 * members are known.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetCustomGroupMemberInsideResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse.CustomGroupData;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse.IMFrequentcontactData;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's custom contact groups. A group opens to its members (fetched from the server when
 * first opened), a member opens the person's card, "edit" picks the group's members, and the
 * title button manages the groups themselves (add, rename, delete) in CustomGroupManageActivity.
 */
public class CustomCommonGroupActivity extends ContactGroupsActivity<CustomGroupData> {

	/**
	 * Request code for CustomGroupManageActivity; onActivityResult takes a list back only when
	 * this code and RESULT_OK both match.
	 */
	private static final int REQUEST_MANAGE = 1;

	/** Members of the groups opened so far, by group id. */
	private final Map<String, List<EnterDetailInfo>> members = new HashMap<String, List<EnterDetailInfo>>();

	/** Id of the group whose members are being fetched so that they can be edited, or null. */
	private String pendingEdit;

	/** ctx must be an Activity when request is not 0. */
	public static void actionStart(Context ctx, int request) {
		start(ctx, CustomCommonGroupActivity.class, request);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_custom_common_group);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUp gets the title, the title-button text and listener, and the ids of the list and
		// its empty view. The title button hands the current groups to the manage screen, which
		// returns the edited list under REQUEST_MANAGE.
		setUp(R.string.contact_custom_group, R.string.contact_custom_group_manage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomGroupManageActivity.startThisForResult(CustomCommonGroupActivity.this, REQUEST_MANAGE, groups);
			}
		}, R.id.custom_group_list, R.id.custom_group_empty);
		// Returning true marks the click as handled, so the list does not toggle on its own and
		// each branch decides what happens.
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CustomGroupData group = groups.get(groupPosition);
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else if (members.containsKey(group.cgroupid)) {
					parent.expandGroup(groupPosition);
				} else if (group.mcount == 0) {
					Toast.makeText(CustomCommonGroupActivity.this,
							getString(R.string.contact_no_contains_customgroup), Toast.LENGTH_SHORT).show();
				} else {
					// Not cached yet: fetch, and let the members reply in groupCallback expand the
					// group, since the click itself does not.
					showProgressBar();
					ContactFrameworkManager.getContactInstance().getCustomGroupsMembersInside(groupCallback,
							myAccount(), group.cgroupid);
				}
				return true;
			}
		});
	}

	@Override
	protected void openChild(int groupPosition, int childPosition) {
		// Child positions index the cached member list, the same list childrenOf gives the
		// adapter, so a child row exists only once that group's members are cached.
		openCard(members.get(groups.get(groupPosition).cgroupid).get(childPosition), false);
	}

	private static String myAccount() {
		// The login is the account, "@", then getEcid() of the settings, with no change of case.
		return Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
	}

	@Override
	protected void reload() {
		showProgressBar();
		// The reply is handled in groupCallback, where a list result replaces groups and clears
		// the members cache.
		ContactFrameworkManager.getContactInstance().getCustomGroups(groupCallback, myAccount(), "1");
	}

	/** Picks the members of group anew: its members come preselected. */
	private void editMembers(CustomGroupData group) {
		List<EnterDetailInfo> current = members.get(group.cgroupid);
		// Members not cached but the group has some: fetch first and remember the group in
		// pendingEdit, and the members reply calls editMembers again with the cache filled. A
		// group with mcount 0 skips the fetch and opens the picker with nobody preselected.
		if (current == null && group.mcount > 0) {
			pendingEdit = group.cgroupid;
			showProgressBar();
			ContactFrameworkManager.getContactInstance().getCustomGroupsMembersInside(groupCallback,
					myAccount(), group.cgroupid);
			return;
		}
		// The picker reads its preselection from static fields, so they are set just before it
		// starts; it gets a copy, so changes there leave the cached list as it is.
		StartGroupChatActivity.groupChatSelectPerson = current != null ? new ArrayList<EnterDetailInfo>(current)
				: new ArrayList<EnterDetailInfo>();
		StartGroupChatActivity.groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
		Intent intent = new Intent(this, StartGroupChatActivity.class);
		intent.putExtra("type", "contactFre");
		intent.putExtra("customgroupid", group.cgroupid);
		startActivity(intent);
	}

	/** The member as a contact card: from the reply online, from the local contacts offline. */
	private static EnterDetailInfo toPerson(IMFrequentcontactData data) {
		// Offline, the locally stored contact for the username is used; online, or when the
		// username is not found locally, the card is built from the reply's fields.
		EnterDetailInfo person = null;
		if (!GlobalConfig.mdatatypeisonline) {
			person = ContactFrameworkManager.getContactInstance().getMemberByUsername(data.username);
		}
		if (person == null) {
			person = new EnterDetailInfo();
			person.mName = data.display_name;
			person.username = data.username;
			person.mID = data.member_id;
			person.mPhoto = data.photo;
			person.mbigPhoto = data.bigphoto;
			person.mMobile = data.phone;
			// Mail and telephone each become one list entry.
			person.mEmails.add(data.mail);
			person.mPhones.add(data.telephone);
			person.mShortNamePY = data.jianpin;
			person.im_account = data.im_account;
			// A photo path relative to the photo server gets its address.
			if (person.mPhoto != null && person.mPhoto.length() > 0 && !person.mPhoto.startsWith("http")
					&& !person.mPhoto.startsWith(Constants.PHOTOMOSURL)) {
				// For example a photo of "a/b.jpg" becomes PHOTOMOSURL followed by "a/b.jpg",
				// while an address starting with "http" or with PHOTOMOSURL is kept as it is.
				person.mPhoto = Constants.PHOTOMOSURL + person.mPhoto;
			}
		}
		return person;
	}

	@SuppressLint("HandlerLeak")
	private final Handler groupCallback = new Handler() {
		@Override
		public void handleMessage(Message message) {
			hideProgressBar();
			switch (message.what) {
			case Constants.CUSTOMGROUP_LIST_GET_OK: {// 分组
				GetCustomGroupResponse response = (GetCustomGroupResponse) message.obj;
				// The new list replaces groups outright, so a null reply or a null group list
				// shows as no groups.
				groups = new ArrayList<CustomGroupData>();
				if (response != null && response.getCgroups() != null) {
					groups.addAll(response.getCgroups());
				}
				// Cached members belong to the old list, so they are dropped and every group
				// collapsed; each group fetches again when next opened.
				members.clear();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					groupList.collapseGroup(i);
				}
				showGroups();
				break;
			}
			case Constants.CUSTOMGROUP_MMEMBER_INSIDEGET_GET_OK: {// 分组成员
				// A reply of another type, or one without any group, changes nothing.
				if (!(message.obj instanceof GetCustomGroupMemberInsideResponse)) {
					break;
				}
				List<CustomGroupData> replied = ((GetCustomGroupMemberInsideResponse) message.obj).getCgroups();
				if (replied == null || replied.isEmpty()) {
					break;
				}
				// Only the first group of the reply is read.
				CustomGroupData group = replied.get(0);
				List<EnterDetailInfo> people = new ArrayList<EnterDetailInfo>();
				if (group.members != null) {
					for (IMFrequentcontactData data : group.members) {
						people.add(toPerson(data));
					}
				}
				// Cached under the reply's id, and notifyDataSetChanged lets childrenOf see the
				// new list before the group is expanded.
				members.put(group.cgroupid, people);
				adapter.notifyDataSetChanged();
				// Every row whose id matches is expanded, so a click on an uncached group opens it
				// once its members arrive.
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).cgroupid.equals(group.cgroupid)) {
						groupList.expandGroup(i);
					}
				}
				// An edit click waiting on these members now goes on; pendingEdit is cleared first
				// so a later reply for the same group does not open the picker again.
				if (group.cgroupid != null && group.cgroupid.equals(pendingEdit)) {
					pendingEdit = null;
					editMembers(group);
				}
				break;
			}
			// Either failure drops a waiting edit; a non-blank string in obj is shown as a long
			// toast, anything else passes silently.
			case Constants.CUSTOMGROUP_MMEMBER_INSIDEGET_GET_ERROR:
			case Constants.CUSTOMGROUP_LIST_GET_ERROR:
				pendingEdit = null;
				if (message.obj instanceof String && ((String) message.obj).trim().length() > 0) {
					Toast.makeText(CustomCommonGroupActivity.this, (String) message.obj, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the manage screen carrying "grouplist" replaces groups;
		// the members cache, keyed by group id, is kept.
		if (requestCode == REQUEST_MANAGE && resultCode == RESULT_OK && data != null) {
			ArrayList<CustomGroupData> managed = (ArrayList<CustomGroupData>) data.getSerializableExtra("grouplist");
			if (managed != null) {
				groups = managed;
				showGroups();
			}
		}
	}

	@Override
	protected List<EnterDetailInfo> childrenOf(int groupPosition) {
		List<EnterDetailInfo> list = members.get(groups.get(groupPosition).cgroupid);
		// A group not opened yet reports no children.
		return list != null ? list : new ArrayList<EnterDetailInfo>();
	}

	@Override
	protected View groupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full, including a new edit listener for this row's group.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.mobark_custom_group_item, parent, false);
		}
		final CustomGroupData group = groups.get(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.custom_group_name);
		TextView count = (TextView) convertView.findViewById(R.id.custom_group_count);
		TextView edit = (TextView) convertView.findViewById(R.id.custom_group_edit);
		name.setText(group.cgroupname);
		name.setSelected(isExpanded);
		// The count shown is mcount from the group list, not the size of the cached members.
		count.setText(String.valueOf(group.mcount));
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMembers(group);
			}
		});
		return convertView;
	}

	@Override
	protected void bindChild(View view, int groupPosition, int childPosition) {
		// Reads through childrenOf, the same source the list sizes its children from.
		EnterDetailInfo person = childrenOf(groupPosition).get(childPosition);
		IMUtil.setIconText((TextView) view.findViewById(R.id.contact_header), person);
		((TextView) view.findViewById(R.id.contact_name)).setText(person.mName);
		((TextView) view.findViewById(R.id.contact_department))
				.setText(person.mDepartment == null ? "" : person.mDepartment);
	}
}
