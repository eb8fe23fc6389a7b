package com.welmerex.mobileark.pad.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welmerex.mplus.R;

/**
 * Comment input of the tablet's channel and circle lists, shown as a dialog. "isReply" with
 * "accepterName" makes it a reply to that person. Sending returns the trimmed text as "content"
 * together with "isReply", with RESULT_OK; empty text is not sent.
 */
public class ChannelCommentInputPadActivity extends Activity {

	public static final String RESULT_CONTENT = "content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_pad_activity_comment_input);
		final boolean isReply = getIntent().getBooleanExtra("isReply", false);
		String accepterName = getIntent().getStringExtra("accepterName");
		final EditText inputET = (EditText) findViewById(R.id.pad_comment_et_input);
		if (isReply && !TextUtils.isEmpty(accepterName)) {
			inputET.setHint(getString(R.string.pad_comment_reply_hint, accepterName));
		} else {
			inputET.setHint(R.string.pad_comment_hint);
		}
		((Button) findViewById(R.id.pad_comment_btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputET.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra(RESULT_CONTENT, text);
				data.putExtra("isReply", isReply);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
