package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.im.SelectReplyAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * Picks whom to mention (@) in a group chat: everyone (the first row, account "all") or one
 * member other than oneself; the search line filters by name or pinyin. The choice returns as
 * "selectReply" (an EnterDetailInfo) with RESULT_OK, to request code REQUEST_CODE.
 */
public class IMSelectReplyActivity extends BaseActivity {

	/** The request code MessageChatActivity reads the mention under. */
	public static final int REQUEST_CODE = 4;
	/** Account of the "everyone" row. */
	public static final String ACCOUNT_ALL = "all";

	private ListView listView;
	private EditText searchET;
	private SelectReplyAdapter mAdapter;
	private final ArrayList<IMGroupMemberInfo> mAll = new ArrayList<IMGroupMemberInfo>();

	public static void startThisForResult(Activity activity, GoMessageChatActivityInfo info) {
		Intent intent = new Intent(activity, IMSelectReplyActivity.class);
		intent.putExtra(MessageChatActivity.intentKey, info);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_selectreply_title));
		GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) getIntent()
				.getSerializableExtra(MessageChatActivity.intentKey);
		String groupId = info.getGroupID();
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
		if (GlobalConfig.mdatatypeisonline) {
			IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(this, groupId, new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						setMembers((ArrayList<IMGroupMemberInfo>) msg.obj);
					}
				}
			});
		} else {
			setMembers(IMUtil.getAllIMGroupMemberByGroupId(this, groupId));
		}
	}

	@Override
	public void initHandler(Message msg) {
		// members arrive through their own handler
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_select_member);
		listView = (ListView) findViewById(R.id.im_select_member_list);
		searchET = (EditText) findViewById(R.id.im_select_member_et_search);
	}

	private void setMembers(ArrayList<IMGroupMemberInfo> members) {
		mAll.clear();
		String mine = IMUtil.getMineLoginName();
		if (members != null) {
			for (IMGroupMemberInfo member : members) {
				if (member.info != null && !mine.equals(member.info.im_account)) {
					mAll.add(member);
				}
			}
		}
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
		for (IMGroupMemberInfo member : mAll) {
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
