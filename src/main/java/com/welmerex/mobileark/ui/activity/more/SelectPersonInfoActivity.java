/*
 * Lists the fixed values of one profile attribute with the current value ticked, and saves a
 * tapped value at once. The attribute comes in the intent under "attr". A tap shows progress and
 * sends a SetUserAttributeEvent with the attribute key and the chosen value, with the response
 * tagged MSG_SAVE. initHandler takes that reply and closes with RESULT_OK on success, or stays
 * open with a message on failure.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * Chooses the value of a profile attribute that has a fixed list of values (extra "attr", an
 * AttrOrderPojo with a range); the choice is sent to the server and RESULT_OK returned.
 */
public class SelectPersonInfoActivity extends BaseActivity {

	private static final int MSG_SAVE = 36870;

	private AttrOrderPojo mAttr;

	public static void actionStart(Activity context, int requestCode, AttrOrderPojo attr) {
		Intent intent = new Intent(context, SelectPersonInfoActivity.class);
		intent.putExtra("attr", attr);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an attribute there is nothing to list, so the screen closes before any view is
		// set up.
		mAttr = (AttrOrderPojo) getIntent().getSerializableExtra("attr");
		if (mAttr == null) {
			finish();
			return;
		}
		setTitle(mAttr.getAttrName());
		// A missing range gives an empty list instead of a null adapter source; range is final so
		// that the click listener can read it.
		final ArrayList<String> range = mAttr.getRange() == null ? new ArrayList<String>() : mAttr.getRange();
		ListView list = (ListView) findViewById(R.id.mobark_select_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, range));
		// indexOf returns -1 when the stored value is not among the choices, and then no row is
		// ticked.
		int current = range.indexOf(mAttr.getAttrValue());
		if (current >= 0) {
			list.setItemChecked(current, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
				rsp.setMsgno(MSG_SAVE);
				showProgressBar();
				// The value is taken from range by the tapped position, which matches the
				// adapter's rows one to one.
				sendHttpMsg(new ModifyPersonInfoActivity.SetUserAttributeEvent(mAttr.getAttrKey(), range.get(position)), rsp);
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.what != MSG_SAVE || !(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (rsp.isOK()) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// A failure keeps the screen open so that another value can be tapped.
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_modify_fail) : rsp.getResultmessage());
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_select_person_info);
	}
}
