/*
 * Lists the friend requests from FriendHelper.queryIMUndealFriendInfos through a BaseAdapter over
 * requests. A row can be seen from either side: a request the user sent names the receiver, any
 * other names the requester, and the state text follows isdeal. Clicking a request that someone
 * else sent and that is still "0" opens PersonalInfoActivity to answer it, and any return from
 * that screen reloads the list. myUsername and isWaitingForMe decide the side for both the click
 * and the row.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests kept in the local table: who asked, their message and where the request
 * stands. A request waiting for the user opens the requester's card with accept and reject
 * (PersonalInfoActivity with "accorreject"); the list is read again when that card answers.
 */
public class NewFriendActivity extends BaseActivity {

	/**
	 * Request code for the answer card; any result under it reloads the list.
	 */
	private static final int REQUEST_ANSWER = 1;

	private ListView requestList;
	private TextView emptyText;
	private final List<FriendInfo> requests = new ArrayList<FriendInfo>();
	private RequestAdapter adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_new_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_new_friend));
		requestList = (ListView) findViewById(R.id.new_friend_list);
		emptyText = (TextView) findViewById(R.id.new_friend_empty);
		adapter = new RequestAdapter(this);
		requestList.setAdapter(adapter);
		requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the user's own requests or on answered ones do nothing.
				FriendInfo request = requests.get(position);
				if (isWaitingForMe(request)) {
					answer(request);
				}
			}
		});
		// Called only for its effect, before the table is read.
		ImFriendsManger.getInstance(this);
		loadRequests();
	}

	private static String myUsername() {
		// Both account and getEcid() are lowercased, and comparisons use equalsIgnoreCase, so the
		// case of reqloginid never matters.
		return Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
				+ Global.getInstance().getSettinfo().getEcid().toLowerCase();
	}

	/** A request from someone else that is not answered yet. */
	private static boolean isWaitingForMe(FriendInfo request) {
		// isdeal "0" counts as unanswered, and the request must also come from a login other than
		// the user's.
		return "0".equals(request.isdeal) && !myUsername().equalsIgnoreCase(request.reqloginid);
	}

	private void loadRequests() {
		// Cleared first so a reload replaces the rows rather than appending to them.
		requests.clear();
		List<FriendInfo> stored = FriendHelper.queryIMUndealFriendInfos();
		if (stored != null) {
			requests.addAll(stored);
		}
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void answer(FriendInfo request) {
		// Prefers the local contact record; otherwise the card is built from the requester's
		// fields.
		EnterDetailInfo person = MemberHelper.getInstance(this).getMemberByUsername(request.reqloginid);
		if (person == null) {
			person = new EnterDetailInfo();
			person.mID = request.reqmemberid;
			person.username = request.reqloginid;
			person.mName = request.reqname;
			person.mShortNamePY = request.reqjianpin;
			person.mPhoto = request.reqphoto;
			person.im_account = request.reqimaccount;
			person.mMobile = request.reqmobile;
		}
		Intent intent = new Intent(this, PersonalInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personDetailInfo", person);
		intent.putExtras(bundle);
		intent.putExtra("memberId", person.mID);
		intent.putExtra("isFriend", true);
		// accorreject asks the card for accept and reject buttons; friendid and typeid are passed
		// along with it.
		intent.putExtra("accorreject", true);
		intent.putExtra("friendid", request.friendid);
		intent.putExtra("typeid", request.typeid);
		startActivityForResult(intent, REQUEST_ANSWER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code, so a card closed without an answer also rereads the
		// table.
		if (requestCode == REQUEST_ANSWER) {
			loadRequests();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}

	private class RequestAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		RequestAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobark_new_friend_item, parent, false);
			}
			FriendInfo request = requests.get(position);
			TextView header = (TextView) convertView.findViewById(R.id.new_friend_header);
			TextView name = (TextView) convertView.findViewById(R.id.new_friend_name);
			TextView message = (TextView) convertView.findViewById(R.id.new_friend_msg);
			TextView state = (TextView) convertView.findViewById(R.id.new_friend_state);
			// mine means the user sent this request, so the row names the receiver instead of the
			// requester.
			boolean mine = myUsername().equalsIgnoreCase(request.reqloginid);
			String who = mine ? request.accname : request.reqname;
			// Falls back to the login when the name is missing, e.g. a null accname shows
			// accloginid.
			if (who == null) {
				who = mine ? request.accloginid : request.reqloginid;
			}
			name.setText(who);
			IMUtil.setIconText(header, mine ? request.accjianpin : request.reqjianpin, who);
			message.setText(request.reqmsg == null ? "" : request.reqmsg);
			int stateText;
			// "1" reads as accepted and "3" as rejected; any other value reads as waiting on the
			// other side when mine, or as awaiting the user's answer otherwise.
			if ("1".equals(request.isdeal)) {
				stateText = R.string.contact_new_friend_accepted;
			} else if ("3".equals(request.isdeal)) {
				stateText = R.string.contact_new_friend_rejected;
			} else if (mine) {
				stateText = R.string.contact_new_friend_waiting;
			} else {
				stateText = R.string.contact_new_friend_answer;
			}
			state.setText(stateText);
			// Selected marks the rows the user can still answer, by the same test the click uses.
			state.setSelected(isWaitingForMe(request));
			return convertView;
		}
	}
}
