/*
 * An Activity built around a single-choice list of friend groups: onCreate reads the mode from the
 * intent, loadGroups fills the list from FriendHelper's stored groups and ticks a preset row, and
 * the title's right button runs submit. submit sends one FriendHelper request, checking accept
 * first, then move, then add; each reply comes back through getmHandler() to initHandler.
 * initHandler turns success into a result and finish, and failure into a toast that keeps the
 * screen open. checkedPosition is the selection shared by the click listener, loadGroups and
 * submit.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the friend group for a friend, then sends the request:
 * <ul>
 * <li>adding a friend ("personDetailInfo", "checkmsg" from FriendVerifyActivity): the request
 * goes to the person, and "addok" true comes back;</li>
 * <li>accepting a request ("accorreject" true, "friendid", "accorrejectusername", "typeid"): the
 * requester is accepted into the group, and "accorreject" (an int, 1) comes back;</li>
 * <li>moving a friend ({@link #startThis} with type "moveFriend"): the friend changes group.</li>
 * </ul>
 */
public class AddFriendActivity extends BaseActivity {

	/**
	 * Any other type, null included, means add, or accept when "accorreject" is true.
	 */
	public static final String TYPE_MOVE_FRIEND = "moveFriend";

	private ListView groupList;
	private List<TypeInfo> groups = new ArrayList<TypeInfo>();
	/**
	 * Index into groups, whose order matches the rows of the list adapter; -1 means no row.
	 */
	private int checkedPosition = -1;

	private EnterDetailInfo personDetailInfo;
	private boolean accorreject;
	private String type;
	/** The friend record of the person being moved. */
	private FriendInfo movingFriend;

	/**
	 * personDetailInfo is put even when null; in move mode loadGroups needs its username.
	 */
	public static void startThis(Context context, String type, EnterDetailInfo personDetailInfo) {
		Intent intent = new Intent(context, AddFriendActivity.class);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personDetailInfo", personDetailInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_add_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		personDetailInfo = (EnterDetailInfo) intent.getSerializableExtra("personDetailInfo");
		// When true, accepting wins in submit over whatever type says.
		accorreject = intent.getBooleanExtra("accorreject", false);
		type = intent.getStringExtra("type");

		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.mobark_add_friend_select_group));
		showRightTxt(Utils.getString(R.string.contact_sure));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		groupList = (ListView) findViewById(R.id.add_friend_group_list);
		// The mode only draws the tick; the chosen row is tracked in checkedPosition by the click
		// listener.
		groupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkedPosition = position;
			}
		});
		loadGroups();
	}

	/** account@ecid of the user in lower case. */
	private static String myUsername() {
		// For account "Ann" and ecid "AB12" this gives "ann@ab12".
		return Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
				+ Global.getInstance().getSettinfo().getEcid().toLowerCase();
	}

	private void loadGroups() {
		// Called before reading the groups; its return value is not used.
		ImFriendsManger.getInstance(this);
		List<TypeInfo> stored = FriendHelper.queryIMTypeInfos();
		groups.clear();
		if (stored != null) {
			groups.addAll(stored);
		}
		if (TYPE_MOVE_FRIEND.equals(type) && personDetailInfo != null) {
			// May be null when the friend is not stored; submit then shows the move error.
			movingFriend = FriendHelper.queryIMFriendInfo(personDetailInfo.username);
		}
		// The group ticked at first: the one named by the caller, the moved friend's own, or the
		// default group (whose id is the user's name).
		String preset = getIntent().getStringExtra("typeid");
		// Preset order: the "typeid" extra, else the moved friend's group, else the user's name,
		// which matches the default group.
		if (TextUtils.isEmpty(preset) && movingFriend != null) {
			preset = movingFriend.typeid;
		}
		if (TextUtils.isEmpty(preset)) {
			preset = myUsername();
		}
		List<String> names = new ArrayList<String>();
		checkedPosition = -1;
		for (int i = 0; i < groups.size(); i++) {
			names.add(groups.get(i).typename);
			// Matching ignores case, and a later match overwrites an earlier one, so with two rows
			// whose ids match, the second is ticked.
			if (preset.equalsIgnoreCase(groups.get(i).typeid)) {
				checkedPosition = i;
			}
		}
		// No match ticks the first row; an empty list leaves -1, so submit only shows the toast.
		if (checkedPosition == -1 && !groups.isEmpty()) {
			checkedPosition = 0;
		}
		groupList.setAdapter(new ArrayAdapter<String>(this, R.layout.mobark_add_friend_group_item,
				R.id.add_friend_group_name, names));
		if (checkedPosition >= 0) {
			groupList.setItemChecked(checkedPosition, true);
		}
	}

	private void submit() {
		// Guards both -1 and an index past the end of groups.
		if (checkedPosition < 0 || checkedPosition >= groups.size()) {
			showToast(Utils.getString(R.string.mobark_add_friend_select_group));
			return;
		}
		String typeid = groups.get(checkedPosition).typeid;
		if (accorreject) {
			showProgressBar();
			// The last two arguments are passed as the fixed values "" and "1".
			FriendHelper.accorRejectFriend(getmHandler(), myUsername(),
					getIntent().getStringExtra("accorrejectusername"),
					getIntent().getStringExtra("friendid"), typeid, "", "1");
		} else if (TYPE_MOVE_FRIEND.equals(type)) {
			if (movingFriend == null || movingFriend.friendid == null) {
				showToast(Utils.getString(R.string.mobark_add_friend_move_error));
				return;
			}
			// Choosing the current group closes without a request; no result is set, so the caller
			// gets RESULT_CANCELED.
			if (typeid.equals(movingFriend.typeid)) {
				finish();
				return;
			}
			showProgressBar();
			FriendHelper.changetypeFriend(getmHandler(), myUsername(), movingFriend.friendid, typeid,
					movingFriend.typeid);
		} else if (personDetailInfo != null) {
			showProgressBar();
			FriendHelper.addorDelFriend(getmHandler(), myUsername(), personDetailInfo.username, null, typeid,
					"0", getIntent().getStringExtra("checkmsg"), personDetailInfo.im_account);
		}
	}

	@Override
	public void initHandler(Message msg) {
		// Runs for every message, including ones that fall through to default.
		hideProgressBar();
		switch (msg.what) {
		case Constants.ADDORDEL_MYFRIEND_OK: {// 好友申请已发出
			showToast(Utils.getString(R.string.mobark_add_friend_sent));
			Intent data = new Intent();
			data.putExtra("addok", true);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		case Constants.ACCORREJECT_MYFRIEND_OK: {// 已接受
			// Friend data is refreshed before returning so the caller sees the accepted friend.
			Util.refreshMyFriend();
			ImFriendsManger.getInstance(this).getFriendAndFriendgroup();
			Intent data = new Intent();
			data.putExtra("accorreject", 1);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		case Constants.CHANGETYPE_MYFRIEND_OK:// 已移动
			Util.refreshMyFriendGroupChangePhone();
			setResult(RESULT_OK);
			finish();
			break;
		case Constants.ADDORDEL_MYFRIEND_ERROR:
		case Constants.ACCORREJECT_MYFRIEND_ERROR:
		case Constants.CHANGETYPE_MYFRIEND_ERROR: {
			String error = Utils.getString(R.string.contact_common_add_error);
			// A non-blank reply text is appended: the error text plus ":" plus, say, "full" gives
			// "<error>:full".
			if (msg.obj instanceof String && ((String) msg.obj).trim().length() > 0) {
				error = error + ":" + msg.obj;
			}
			showToast(error);
			break;
		}
		default:
			break;
		}
	}
}
