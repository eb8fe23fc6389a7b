/*
 * Reads the do-not-disturb status, its daily start and end times and the people who still notify,
 * and writes the whole state back on each change. load sends the get request, and its reply
 * (DisturbDetailsRsp, code MSG_GET) fills the fields and views. Toggling the switch or picking a
 * time calls save. The member list is edited on the contact screen and read back with load when
 * that screen returns RESULT_OK. mLoading stops the switch update made from a server reply from
 * being sent back as a save.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.welmerex.mobileark.net.event.more.GetDisturbDetailsReq;
import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.NotificationObject;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Message settings: do-not-disturb on the server (on/off and its daily period) and the people
 * whose messages still notify during it. Every change is sent at once.
 */
public class MsgSettingActivity extends BaseActivity {

	/**
	 * MSG_GET is the code DisturbDetailsRsp carries, so initHandler can tell the get reply from
	 * save replies.
	 */
	private static final int MSG_GET = 1078;
	private static final int MSG_SET = 1077;
	private static final int REQUEST_MEMBERS = 1;

	private ToggleButton mDisturb;
	private View mPeriodLayout;
	private TextView mStart;
	private TextView mEnd;
	private TextView mMembers;
	/**
	 * These defaults show until the server answers; an empty time from the server keeps the
	 * current value.
	 */
	private String mStartTime = "22:00";
	private String mEndTime = "08:00";
	private ArrayList<ConcermedUser> mConcermed = new ArrayList<ConcermedUser>();
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_more_msg_setting);
		mDisturb = (ToggleButton) findViewById(R.id.mobark_msgsetting_disturb);
		mPeriodLayout = findViewById(R.id.mobark_msgsetting_period_layout);
		mStart = (TextView) findViewById(R.id.mobark_msgsetting_start);
		mEnd = (TextView) findViewById(R.id.mobark_msgsetting_end);
		mMembers = (TextView) findViewById(R.id.mobark_msgsetting_members);
		mDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The period rows are visible only while the switch is on.
				mPeriodLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				// Updates from a server reply set mLoading first, so only the user's own toggles
				// save.
				if (!mLoading) {
					save();
				}
			}
		});
		findViewById(R.id.mobark_msgsetting_start_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(true);
			}
		});
		findViewById(R.id.mobark_msgsetting_end_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(false);
			}
		});
		findViewById(R.id.mobark_msgsetting_members_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMembers();
			}
		});
		// The defaults appear at once, before the server reply replaces them.
		showValues();
		load();
	}

	private void load() {
		showProgressBar();
		sendHttpMsg(new GetDisturbDetailsReq(), new DisturbDetailsRsp());
	}

	private void showValues() {
		mStart.setText(mStartTime);
		mEnd.setText(mEndTime);
		mMembers.setText(String.valueOf(mConcermed.size()));
		mPeriodLayout.setVisibility(mDisturb.isChecked() ? View.VISIBLE : View.GONE);
	}

	private void pickTime(final boolean start) {
		// Splits "HH:mm" into the picker's start values. Any part that fails to parse (no colon,
		// not a number) stays 0. Example: "22:00" gives 22 and 0.
		String[] hm = (start ? mStartTime : mEndTime).split(":");
		int hour = 0;
		int minute = 0;
		try {
			hour = Integer.parseInt(hm[0]);
			minute = Integer.parseInt(hm[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int h, int m) {
				// Zero-padded 24-hour text, so 8:05 becomes "08:05", the form pickTime splits.
				String time = String.format(Locale.US, "%02d:%02d", h, m);
				if (start) {
					mStartTime = time;
				} else {
					mEndTime = time;
				}
				showValues();
				save();
			}
		}, hour, minute, true).show();
	}

	private void save() {
		showProgressBar();
		// Sends status "1" or "0" with both current times and the current member list; the last
		// argument is null.
		sendHttpMsg(new SetDisturbDetailsReq(mDisturb.isChecked() ? "1" : "0", mStartTime, mEndTime, mConcermed, null),
				new SetDisturbDetailsResp());
	}

	private void chooseMembers() {
		NotificationObject object = new NotificationObject();
		object.startTime = mStartTime;
		object.endTime = mEndTime;
		// The picker gets a copy of the list, not mConcermed itself.
		object.concermedLists = new ArrayList<ConcermedUser>(mConcermed);
		Intent it = new Intent(this, StartGroupChatActivity.class);
		it.putExtra("type", "notification_member_setting");
		// An empty selection list is passed along with the notification object.
		it.putExtra(StartGroupChatActivity.SELECT_LIST, new ArrayList<EnterDetailInfo>());
		it.putExtra("notification_object", object);
		startActivityForResult(it, REQUEST_MEMBERS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MEMBERS && resultCode == Activity.RESULT_OK) {
			// The contact screen saved the new list on the server: read it back.
			load();
		}
	}

	@Override
	public void initHandler(Message msg) {
		if (!(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (!rsp.isOK()) {
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_phone_failed) : rsp.getResultmessage());
			return;
		}
		if (msg.what == MSG_GET && rsp instanceof DisturbDetailsRsp) {
			DisturbDetailsRsp details = (DisturbDetailsRsp) rsp;
			// setChecked fires the change listener. mLoading makes that listener skip save, so
			// showing the server state does not write it back.
			mLoading = true;
			mDisturb.setChecked("1".equals(details.status));
			mLoading = false;
			if (!TextUtils.isEmpty(details.startTime)) {
				mStartTime = details.startTime;
			}
			if (!TextUtils.isEmpty(details.endTime)) {
				mEndTime = details.endTime;
			}
			// The parsed list replaces the old one; it is empty when the reply names no users.
			mConcermed = details.users;
			showValues();
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_msg_setting);
	}

	/**
	 * Reply of GETDISTURBDETAILS: disturbstatus, starttime, endtime and concermedusers (login ids,
	 * or objects with a loginid).
	 */
	static class DisturbDetailsRsp extends BaseJsonResponseMsg {
		/**
		 * Defaults for a failed reply: status off, both times null, users empty. After a
		 * successful parse, a missing time field becomes an empty string.
		 */
		String status = "0";
		String startTime;
		String endTime;
		ArrayList<ConcermedUser> users = new ArrayList<ConcermedUser>();

		DisturbDetailsRsp() {
			setMsgno(MSG_GET);
		}

		@Override
		public void init(HttpResponse httpresponse) {
			super.init(httpresponse);
			// On failure or without a JSON body the defaults stay.
			if (!isOK() || jso == null) {
				return;
			}
			status = jso.optString("disturbstatus", "0");
			startTime = jso.optString("starttime", "");
			endTime = jso.optString("endtime", "");
			JSONArray array = jso.optJSONArray("concermedusers");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					// Each entry is either an object with a loginid or a bare string, and entries
					// with an empty id are skipped. Example: ["a", {"loginid":"b"}, {}] gives
					// users a and b.
					String loginid = item != null ? item.optString("loginid", "") : array.optString(i, "");
					if (!TextUtils.isEmpty(loginid)) {
						ConcermedUser user = new ConcermedUser();
						user.setLoginid(loginid);
						users.add(user);
					}
				}
			}
		}
	}
}
