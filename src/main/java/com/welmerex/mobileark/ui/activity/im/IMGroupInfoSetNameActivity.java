package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * Edits a group's name. Opened with "imgroupname" (the current name); "Save" returns the trimmed
 * new name as "imgroupnewname" with RESULT_OK. An empty name is refused.
 */
public class IMGroupInfoSetNameActivity extends BaseActivity {

	private EditText nameET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_groupname_title));
		CharSequence name = getIntent().getCharSequenceExtra("imgroupname");
		if (name != null) {
			nameET.setText(name);
			nameET.setSelection(nameET.length());
		}
		showRightTxt(getString(R.string.im_save));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// nothing is requested over the network here
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroup_setname);
		nameET = (EditText) findViewById(R.id.imgroup_setname_et);
	}

	private void save() {
		String name = nameET.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.im_groupname_empty);
			return;
		}
		Intent data = new Intent();
		data.putExtra("imgroupnewname", name);
		setResult(RESULT_OK, data);
		finish();
	}
}
