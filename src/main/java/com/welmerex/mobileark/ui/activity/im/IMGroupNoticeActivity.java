package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * Shows a group's notice ("groupNotice"). The owner ("isowner") may edit it; "Save" returns the
 * text as "groupNoticeEdit" with RESULT_OK. Others only read it.
 */
public class IMGroupNoticeActivity extends BaseActivity {

	private EditText noticeET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_groupnotice_title));
		CharSequence notice = getIntent().getCharSequenceExtra("groupNotice");
		if (notice != null) {
			noticeET.setText(notice);
		}
		boolean isOwner = getIntent().getBooleanExtra("isowner", false);
		noticeET.setEnabled(isOwner);
		if (isOwner) {
			noticeET.setSelection(noticeET.length());
			showRightTxt(getString(R.string.im_save));
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("groupNoticeEdit", noticeET.getText().toString().trim());
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}

	@Override
	public void initHandler(Message msg) {
		// nothing is requested over the network here
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroup_notice);
		noticeET = (EditText) findViewById(R.id.imgroup_notice_et);
	}
}
