/*
 * Shows a work-circle nickname and lets it be edited and saved only when the shown user is the
 * signed-in account. onCreate compares the user id from the intent with the account, ignoring
 * case, to set isMine. Only then is the field enabled and a save button added to the title bar.
 * save trims the text, refuses an empty value and sends it through MAWorkGroupManager. The success
 * handler stores it, returns RESULT_OK and closes; the failure handler only shows the message and
 * leaves the screen open.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mplus.R;

/**
 * The nickname someone uses in the work circles ("user_info_id", "user_info_nickname"). On one's
 * own nickname it can be changed: "save" sends it to the server, keeps it in GlobalSet.NICKNAME
 * and returns RESULT_OK. Other people's nicknames are only shown.
 */
public class CircleNicknameActivity extends BaseActivity {

	public static final String USER_INFO_ID = "user_info_id";
	public static final String USER_INFO_NICKNAME = "user_info_nickname";

	private EditText nicknameET;
	private boolean isMine;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_nickname);
		nicknameET = (EditText) findViewById(R.id.mobark_circle_nickname_edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_nickname_title);
		String userId = getIntent().getStringExtra(USER_INFO_ID);
		String nickname = getIntent().getStringExtra(USER_INFO_NICKNAME);
		nicknameET.setText(nickname);
		// A missing user id counts as someone else's nickname, so it can only be viewed.
		isMine = userId != null && userId.equalsIgnoreCase(Global.getInstance().getPersonInfo().getAccount());
		nicknameET.setEnabled(isMine);
		if (isMine) {
			// Puts the cursor after the current nickname so typing continues it.
			nicknameET.setSelection(nicknameET.getText().length());
			showRightTxt(getString(R.string.circle_save));
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
	}

	private void save() {
		// Trimmed, so "  abc " is saved as "abc" and input of only spaces counts as empty.
		final String nickname = nicknameET.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			showToast(R.string.circle_nickname_empty);
			return;
		}
		showProgressBar();
		MAWorkGroupManager.groupNickSetfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// Only the trimmed value sent is stored, and only after the server accepts it.
				GlobalSet.NICKNAME = nickname;
				setResult(RESULT_OK);
				finish();
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// The screen stays open with the edited text, so saving can be tried again.
				if (msg.obj != null) {
					Toast.makeText(CircleNicknameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}, nickname);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
