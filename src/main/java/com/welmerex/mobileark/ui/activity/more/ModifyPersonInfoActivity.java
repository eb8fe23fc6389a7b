/*
 * Edits one profile attribute passed in the "attr" extra and saves it through a request built in
 * this class. The attribute's name titles the screen and its value fills the edit box; a positive
 * max length becomes an input limit. The title-bar save button sends the trimmed text with the
 * attribute key. The reply carries MSG_SAVE, and initHandler finishes with RESULT_OK on success or
 * shows a toast and stays open on failure.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Edits one free-text attribute of the user's profile (extra "attr", an AttrOrderPojo) and sends
 * it to the server; RESULT_OK when saved, so the profile page reloads.
 */
public class ModifyPersonInfoActivity extends BaseActivity {

	/**
	 * This is the reply code set in save; the same number is passed to the request's constructor
	 * below.
	 */
	private static final int MSG_SAVE = 36870;

	private AttrOrderPojo mAttr;
	private EditText mValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAttr = (AttrOrderPojo) getIntent().getSerializableExtra("attr");
		// Without an attribute there is nothing to edit, so the screen closes and the return skips
		// all view setup.
		if (mAttr == null) {
			finish();
			return;
		}
		setTitle(mAttr.getAttrName());
		mValue = (EditText) findViewById(R.id.mobark_modify_value);
		mValue.setText(mAttr.getAttrValue());
		// A max length of zero or less leaves the input unlimited.
		if (mAttr.getMaxLength() > 0) {
			mValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAttr.getMaxLength())});
		}
		showRightTxt(getString(R.string.mobark_save));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// The value is sent trimmed; an empty value is not refused.
		String value = mValue.getText().toString().trim();
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		rsp.setMsgno(MSG_SAVE);
		showProgressBar();
		sendHttpMsg(new SetUserAttributeEvent(mAttr.getAttrKey(), value), rsp);
	}

	@Override
	public void initHandler(Message msg) {
		// Any message other than this save reply is ignored and the progress bar is left alone.
		if (msg.what != MSG_SAVE || !(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (rsp.isOK()) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_modify_fail) : rsp.getResultmessage());
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_modify_person_info);
	}

	/**
	 * Saves one attribute of the logged-in user (command SETUSERATTRIBUTE).
	 */
	static class SetUserAttributeEvent extends BaseRequest {
		private final String mKey;
		private final String mValue;

		SetUserAttributeEvent(String key, String value) {
			super(36870);
			mKey = key;
			mValue = value;
		}

		@Override
		public ArrayList<Header> getHttpReqHead() {
			// The base call runs first, then the cmd header is appended to headList.
			super.getHttpReqHead();
			headList.add(new BasicHeader("cmd", "SETUSERATTRIBUTE"));
			return headList;
		}

		@Override
		public String getHttpReqBody() {
			// The base call runs first, then version, key and value are added to json. A
			// JSONException is only printed, and the body built so far is still returned.
			super.getHttpReqBody();
			try {
				json.put("version", "4.0");
				json.put("attrkey", mKey);
				json.put("attrvalue", mValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}
}
