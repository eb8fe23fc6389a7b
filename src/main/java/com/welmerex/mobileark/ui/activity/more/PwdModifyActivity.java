/*
 * Checks a password change on the device, then asks the server to make it and acts on the reply.
 * submit stops with a toast on an empty field, on a confirmation that differs from the new
 * password, or on a new password equal to the old one. Otherwise it keeps the new password in
 * mPendingPwd, shows progress and sends a ModifyPasswdEvent whose response carries MSG_MODIFY.
 * initHandler takes only that tagged reply: on success it stores the pending password and closes
 * with RESULT_OK, and on failure it shows why.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welmerex.mobileark.net.event.more.ModifyPasswdEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

/**
 * Changing the login password: the old one, the new one twice. On success the screen closes with
 * RESULT_OK (the forced change on the main screen waits for it).
 */
public class PwdModifyActivity extends BaseActivity {

	/**
	 * Tag set on the response so that initHandler can pick this reply out of the other messages it
	 * receives.
	 */
	private static final int MSG_MODIFY = 12329;

	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mConfirmPwd;
	/**
	 * Holds the new password until the server answers, so it is stored locally only after a
	 * successful change.
	 */
	private String mPendingPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_pwd_modify_title);
		mOldPwd = (EditText) findViewById(R.id.mobark_pwd_old);
		mNewPwd = (EditText) findViewById(R.id.mobark_pwd_new);
		mConfirmPwd = (EditText) findViewById(R.id.mobark_pwd_confirm);
		findViewById(R.id.mobark_pwd_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String oldPwd = mOldPwd.getText().toString();
		String newPwd = mNewPwd.getText().toString();
		String confirm = mConfirmPwd.getText().toString();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirm)) {
			showToast(R.string.mobark_pwd_modify_empty);
			return;
		}
		if (!newPwd.equals(confirm)) {
			showToast(R.string.mobark_pwd_modify_not_same);
			return;
		}
		if (newPwd.equals(oldPwd)) {
			showToast(R.string.mobark_pwd_modify_same_old);
			return;
		}
		mPendingPwd = newPwd;
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		rsp.setMsgno(MSG_MODIFY);
		showProgressBar();
		sendHttpMsg(new ModifyPasswdEvent(oldPwd, newPwd), rsp);
	}

	@Override
	public void initHandler(Message msg) {
		// Any message without this tag or without a response object is ignored, and only the
		// tagged reply hides the progress bar.
		if (msg.what != MSG_MODIFY || !(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (rsp.isOK()) {
			Utils.savePasswordInfo(mPendingPwd);
			showToast(R.string.mobark_pwd_modify_success);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// Shows the server's own message when it has one, and otherwise the generic failure
			// text.
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_pwd_modify_fail) : rsp.getResultmessage());
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_pwd_modify);
	}
}
