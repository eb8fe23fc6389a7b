/*
 * Shows the details of a one-to-one chat from the GoMessageChatActivityInfo in the intent.
 * initLayout binds the views, and onCreate uses them after super.onCreate, so it relies on that
 * order. showPerson looks the account up among the contacts and fills the name, head and stick
 * state. initEvent then wires the head to the profile screen, the toggle to
 * ImMsgModify.setNoticeStick, and the clear row to a confirmation that runs clearHistory.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;

/**
 * Details of a one-to-one chat (MessageChatActivity.intentKey carries the chat): the other
 * person, whose profile opens from the head, sticking the chat to the top of the list, and
 * clearing its history. After a clear the result is RESULT_OK, and the chat screen closes.
 */
public class ChatInfoActivity extends BaseActivity {

	/**
	 * Must be present in the intent, because account() dereferences it on every use.
	 */
	private GoMessageChatActivityInfo mChatInfo;
	/**
	 * Null when the IM account matches no contact.
	 */
	private EnterDetailInfo mPerson;
	private ImageView headIV;
	private TextView headTV;
	private TextView nameTV;
	private ToggleButton stickTB;
	private RelativeLayout clearRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChatInfo = (GoMessageChatActivityInfo) getIntent().getSerializableExtra(
				MessageChatActivity.intentKey);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_chatinfo_title));
		// Runs before initEvent, so setting the stored stick state here fires no listener and
		// writes nothing back.
		showPerson();
		initEvent();
	}

	@Override
	public void initHandler(Message msg) {
		// replies of this screen come back through listeners, not through the handler
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_chat_info);
		headIV = (ImageView) findViewById(R.id.chat_info_iv_head);
		headTV = (TextView) findViewById(R.id.chat_info_tv_head);
		nameTV = (TextView) findViewById(R.id.chat_info_tv_name);
		stickTB = (ToggleButton) findViewById(R.id.chat_info_tb_stick);
		clearRL = (RelativeLayout) findViewById(R.id.chat_info_rl_clear);
	}

	private String account() {
		return mChatInfo.getImAccount();
	}

	private void showPerson() {
		mPerson = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(account());
		// The name comes from the contact's name, then the chat's name, then the account itself;
		// with no contact and an empty chat name the account is shown.
		String name = mChatInfo.getUserOrGroupName();
		if (mPerson != null && !TextUtils.isEmpty(mPerson.mName)) {
			name = mPerson.mName;
		}
		nameTV.setText(TextUtils.isEmpty(name) ? account() : name);
		// Three cases: a contact with a photo shows the picture, a contact without one shows a
		// text icon, and no contact shows the image view with no photo address.
		if (mPerson != null && !TextUtils.isEmpty(mPerson.mPhoto)) {
			IMUtil.setimage(mPerson.mPhoto, headIV);
			headIV.setVisibility(View.VISIBLE);
			headTV.setVisibility(View.GONE);
		} else if (mPerson != null) {
			IMUtil.setIconText(headTV, mPerson);
			headTV.setVisibility(View.VISIBLE);
			headIV.setVisibility(View.GONE);
		} else {
			IMUtil.setimage("", headIV);
			headIV.setVisibility(View.VISIBLE);
			headTV.setVisibility(View.GONE);
		}
		// The chat counts as stuck only when a session notice exists and its stick type is
		// non-zero.
		YuntxNoticeMsg notice = YuntxMsgManger.getInstance(this).getSessionNoticeById(account(), 0);
		stickTB.setChecked(notice != null && notice.getStickType() != 0);
	}

	private void initEvent() {
		View.OnClickListener openPerson = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatInfoActivity.this,
						com.welmerex.mobileark.ui.activity.PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				// With no contact, or a contact without an ID, the profile screen receives null;
				// fromchat is set to 1.
				bundle.putSerializable("personDetailInfo",
						mPerson == null || TextUtils.isEmpty(mPerson.mID) ? null : mPerson);
				bundle.putInt("fromchat", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		// Both head views get the listener, since only one of them is visible.
		headIV.setOnClickListener(openPerson);
		headTV.setOnClickListener(openPerson);
		stickTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Uses the name as shown, which may be the account when no name was found.
				ImMsgModify.setNoticeStick(account(), nameTV.getText().toString(), isChecked);
			}
		});
		clearRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting history asks first; the cancel button has no listener and only closes
				// the dialog.
				new AlertDialog.Builder(ChatInfoActivity.this)
						.setMessage(R.string.im_chatinfo_clear_confirm)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.im_chatinfo_clear,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										clearHistory();
									}
								}).show();
			}
		});
	}

	private void clearHistory() {
		// Deletes the stored messages of this session.
		YuntxMsgManger.getInstance(this).deleteSessionMessages(account(), false);
		// Broadcasts a refresh so other screens reload their chat data.
		YuntxImUtil.sendBroadCastRefresh(this);
		showToast(R.string.im_chatinfo_cleared);
		// RESULT_OK tells the caller that history was cleared.
		setResult(RESULT_OK);
		finish();
	}
}
