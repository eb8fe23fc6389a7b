/*
 * Runs a phone-code check in two server round trips. getCode sends the account, number and type,
 * and on success locks the "get code" button for 60 seconds. checkCode sends the entered code, and
 * onCodeChecked routes its reply by type. Each request shows the progress bar; each reply reaches
 * initHandler, keyed by msg.what, which hides it. For a password reset a third request follows,
 * using the reload id saved from the code check, and the submit button switches from checking to
 * resetting once the password fields are shown.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.CheckIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.GetIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.ReloadPasswdReq;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.CheckIdentifyCodeResponse;
import com.welmerex.mobileark.net.rsp.GetIdentifyCodeResponse;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.mplus.R;

/**
 * Verification by a code sent to a mobile phone: account and phone number, "get code", the code.
 * The type says what follows a correct code:
 * "msg_login" logs in with the one-time key the server returns for the code;
 * "forget_pwd" asks for a new password and sets it with the server's reload id;
 * "phone_modify" binds the verified number to the account (RESULT_OK).
 */
public class PhoneBindActivity extends BaseActivity {

	public static final String TYPE_MSG_LOGIN = "msg_login";
	public static final String TYPE_FORGET_PWD = "forget_pwd";
	public static final String TYPE_PHONE_MODIFY = "phone_modify";

	/**
	 * Reply kinds that initHandler tells apart by msg.what; only MSG_RELOAD_PWD is set on a
	 * response in this class, in resetPassword.
	 */
	private static final int MSG_GET_CODE = 1069;
	private static final int MSG_CHECK_CODE = 1070;
	private static final int MSG_RELOAD_PWD = 36881;
	/**
	 * Wait before another code can be asked for: 60000 ms, counted down in one-second ticks.
	 */
	private static final long RESEND_WAIT = 60 * 1000;

	protected String mType;
	private EditText mLoginId;
	private EditText mPhone;
	private EditText mCode;
	private TextView mGetCode;
	private View mPwdLayout;
	private EditText mNewPwd;
	private EditText mConfirmPwd;
	private TextView mSubmit;
	/**
	 * Set from the code check's reply in forget_pwd mode and sent with the new password; null
	 * until then.
	 */
	private String mReloadId;
	/**
	 * Kept so onDestroy can cancel the countdown; each code sent replaces it.
	 */
	private CountDownTimer mTimer;

	/**
	 * Packs title, type and account for onCreate; a type other than msg_login or forget_pwd is
	 * handled like phone_modify once the code is accepted.
	 */
	public static void actionStart(Context context, String title, String type, String loginId) {
		Intent it = new Intent(context, PhoneBindActivity.class);
		it.putExtra("title", title);
		it.putExtra("type", type);
		it.putExtra("loginid", loginId);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getStringExtra("type");
		setTitle(getIntent().getStringExtra("title"));
		mLoginId = (EditText) findViewById(R.id.mobark_phone_loginid);
		mPhone = (EditText) findViewById(R.id.mobark_phone_number);
		mCode = (EditText) findViewById(R.id.mobark_phone_code);
		mGetCode = (TextView) findViewById(R.id.mobark_phone_get_code);
		mPwdLayout = findViewById(R.id.mobark_phone_pwd_layout);
		mNewPwd = (EditText) findViewById(R.id.mobark_phone_new_pwd);
		mConfirmPwd = (EditText) findViewById(R.id.mobark_phone_confirm_pwd);
		mSubmit = (TextView) findViewById(R.id.mobark_phone_submit);

		// A missing or empty extra falls back to the logged-in account, so the field is prefilled
		// either way.
		String loginId = getIntent().getStringExtra("loginid");
		if (TextUtils.isEmpty(loginId)) {
			loginId = Global.getInstance().getPersonInfo().getAccount();
		}
		mLoginId.setText(loginId);
		// Changing the bound phone is done while logged in: the account is known.
		mLoginId.setEnabled(!TYPE_PHONE_MODIFY.equals(mType));
		// The password fields stay hidden until a forget_pwd code is accepted; the submit click
		// chooses its step from their visibility.
		mPwdLayout.setVisibility(View.GONE);

		mGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPwdLayout.getVisibility() == View.VISIBLE) {
					resetPassword();
				} else {
					checkCode();
				}
			}
		});
	}

	/**
	 * Both fields are trimmed, so text of only spaces counts as empty; the first empty field stops
	 * the request with its own toast.
	 */
	private boolean checkInputs() {
		if (TextUtils.isEmpty(mLoginId.getText().toString().trim())) {
			showToast(R.string.mobark_phone_loginid_empty);
			return false;
		}
		if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
			showToast(R.string.mobark_phone_number_empty);
			return false;
		}
		return true;
	}

	private void getCode() {
		if (!checkInputs()) {
			return;
		}
		GetIdentifyCodeEvent req = new GetIdentifyCodeEvent();
		req.setLoginId(mLoginId.getText().toString().trim());
		req.setPhoneNumber(mPhone.getText().toString().trim());
		req.setType(mType);
		// Hidden again in initHandler when the reply comes back.
		showProgressBar();
		sendHttpMsg(req, new GetIdentifyCodeResponse());
	}

	private void checkCode() {
		if (!checkInputs()) {
			return;
		}
		// Checking also needs the code itself, which getting a code does not.
		if (TextUtils.isEmpty(mCode.getText().toString().trim())) {
			showToast(R.string.more_phone_bind_code);
			return;
		}
		CheckIdentifyCodeEvent req = new CheckIdentifyCodeEvent();
		req.setLoginId(mLoginId.getText().toString().trim());
		req.setPhoneNumber(mPhone.getText().toString().trim());
		req.setType(mType);
		req.setIdentityCode(mCode.getText().toString().trim());
		showProgressBar();
		sendHttpMsg(req, new CheckIdentifyCodeResponse());
	}

	private void resetPassword() {
		// Unlike the other fields the password is not trimmed; it must match the confirmation
		// exactly, spaces included.
		String pwd = mNewPwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			showToast(R.string.mobark_pwd_modify_empty);
			return;
		}
		if (!pwd.equals(mConfirmPwd.getText().toString())) {
			showToast(R.string.mobark_pwd_modify_not_same);
			return;
		}
		ReloadPasswdReq req = new ReloadPasswdReq();
		req.setmNewpasswd(pwd);
		req.setmReloadid(mReloadId);
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		// A plain response object carries no message number of its own here, so it is set for
		// initHandler to route the reply to the MSG_RELOAD_PWD case.
		rsp.setMsgno(MSG_RELOAD_PWD);
		showProgressBar();
		sendHttpMsg(req, rsp);
	}

	private void startResendWait() {
		// Disabled for the whole wait, so a second timer cannot be started from the button while
		// one runs.
		mGetCode.setEnabled(false);
		mTimer = new CountDownTimer(RESEND_WAIT, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Seconds left by integer division: 45300 ms left shows 45.
				mGetCode.setText(getString(R.string.mobark_phone_resend_wait, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.mobark_get_sms_code);
			}
		}.start();
	}

	@Override
	public void initHandler(Message msg) {
		// Other messages are left alone, and the progress bar stays up for them.
		if (!(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		// A failure shows the server's text, or a generic message when it has none, and the page
		// stays in its current step.
		if (!rsp.isOK()) {
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_phone_failed) : rsp.getResultmessage());
			return;
		}
		switch (msg.what) {
			case MSG_GET_CODE:
				showToast(R.string.mobark_phone_code_sent);
				startResendWait();
				break;
			case MSG_CHECK_CODE:
				// The code check sends a CheckIdentifyCodeResponse, so the cast holds for this
				// message.
				onCodeChecked((CheckIdentifyCodeResponse) rsp);
				break;
			case MSG_RELOAD_PWD:
				showToast(R.string.mobark_pwd_modify_success);
				finish();
				break;
			default:
				break;
		}
	}

	private void onCodeChecked(CheckIdentifyCodeResponse rsp) {
		if (TYPE_FORGET_PWD.equals(mType)) {
			// Saved for resetPassword; the submit button now reads OK and its next tap resets the
			// password.
			mReloadId = rsp.getReloadid();
			mPwdLayout.setVisibility(View.VISIBLE);
			mSubmit.setText(R.string.mobileark_ok_string);
		} else if (TYPE_MSG_LOGIN.equals(mType)) {
			final String loginId = mLoginId.getText().toString().trim();
			// The server's key from the code check stands in for the password; the page is not
			// finished here and only shows the login's progress text.
			LoginManager.getInstance(this).doLogin(loginId, rsp.getCheckCode(), new LoginManager.LoginListener() {
				@Override
				public void onProgress(String msg) {
					showProgressBar(msg);
				}
			});
		} else {
			// Any other type, phone_modify included, ends here: the caller gets the trimmed number
			// as the "phone" extra with RESULT_OK.
			Intent data = new Intent();
			data.putExtra("phone", mPhone.getText().toString().trim());
			setResult(Activity.RESULT_OK, data);
			showToast(R.string.mobark_phone_bound);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer touch the button after the page is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_phone_bind);
	}
}
