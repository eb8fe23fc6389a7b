package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the user's own (main) department, from the local contacts; a member opens the
 * person's card.
 */
public class MyDepartmentActivity extends BaseActivity {

	private ListView memberList;
	private TextView emptyText;
	private CommonContactAdapter adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_contact_simple_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.my_department_text));
		memberList = (ListView) findViewById(R.id.contact_simple_list);
		emptyText = (TextView) findViewById(R.id.contact_simple_empty);
		adapter = new CommonContactAdapter(this);
		memberList.setAdapter(adapter);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnterDetailInfo person = adapter.getPosition(position);
				Intent intent = new Intent(MyDepartmentActivity.this, PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", person);
				intent.putExtras(bundle);
				intent.putExtra("memberId", person.mID);
				startActivity(intent);
			}
		});
		loadMembers();
	}

	private void loadMembers() {
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		EnterDetailInfo me = manager.getMemberByIMAccount(GlobalConfig.im_account);
		if (me != null) {
			List<GetGroupResponse.GroupData> departments = manager.getGroupInfoByMemberID(me.mID);
			if (departments != null && !departments.isEmpty()) {
				// The first department of a member is the main one.
				GetGroupResponse.GroupData department = departments.get(0);
				if (department.mName != null) {
					titleText.setText(department.mName);
				}
				ArrayList<EnterDetailInfo> found = manager.getChildMembersByGroupID(department.group_id);
				if (found != null) {
					members.addAll(found);
				}
			}
		}
		adapter.setContactData(members);
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
