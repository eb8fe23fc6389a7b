package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.adapter.im.SelectReplyAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * Picks whom to mention (@) in a group chat: everyone (the first row, account "all") or one
 * member other than oneself; the search line filters by name or pinyin. The choice returns as
 * "selectReply" (an EnterDetailInfo) with RESULT_OK, to request code REQUEST_CODE.
 */
public class IMSelectReplyActivity extends IMGroupMemberPickActivity {

	/** Account of the "everyone" row. */
	public static final String ACCOUNT_ALL = "all";

	private SelectReplyAdapter mAdapter;

	public static void startThisForResult(Activity activity, GoMessageChatActivityInfo info) {
		start(activity, IMSelectReplyActivity.class, info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.im_selectreply_title));
		mAdapter = new SelectReplyAdapter(this, groupId);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("selectReply", mAdapter.getPosition(position).info);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				show(s.toString().trim());
			}
		});
		loadMembers();
	}

	@Override
	protected void showMembers() {
		show(searchET.getText().toString().trim());
	}

	/** Everyone first, then the members whose name or pinyin holds key (all of them for ""). */
	private void show(String key) {
		ArrayList<IMGroupMemberInfo> rows = new ArrayList<IMGroupMemberInfo>();
		IMGroupMemberInfo everyone = new IMGroupMemberInfo();
		everyone.info = new EnterDetailInfo();
		everyone.info.im_account = ACCOUNT_ALL;
		everyone.info.mName = getString(R.string.im_selectreply_all);
		everyone.info.mShortNamePY = "";
		rows.add(everyone);
		String lower = key.toLowerCase();
		for (IMGroupMemberInfo member : members) {
			if (TextUtils.isEmpty(key) || contains(member.info.mName, lower)
					|| contains(member.info.mShortNamePY, lower)) {
				rows.add(member);
			}
		}
		mAdapter.setSelectData(rows, !TextUtils.isEmpty(key));
		mAdapter.notifyDataSetChanged();
	}

	private static boolean contains(String text, String lowerKey) {
		return text != null && text.toLowerCase().contains(lowerKey);
	}
}
