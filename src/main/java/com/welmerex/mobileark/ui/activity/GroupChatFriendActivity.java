/*
 * Lets the user pick one of their IM friend groups and opens the contact list filtered to that
 * group. Groups are read with ContactFrameworkManager.queryIMTypeInfos during onCreate with no
 * callback. A click on a non-empty group starts ContactsListActivity with type_data 3 and the
 * group's typeid. The current selection lists are handed over through static fields on
 * StartGroupChatActivity.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.adapter.GroupChatFriendsAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatFriendActivity extends BaseContactActivity {
	
	private List<FriendtypeHandleResponse.TypeInfo> mContentDatas=new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	private ListView contentLV;
	private ImageView waterMark;
	
	@Override
	public void initLayout() {
		
		setContentView(R.layout.mobark_activity_group_chat_friends);
	}

	@Override
	protected int getSearchType() {
		// Returns 3 when opened for forwarding to IM, otherwise 1.
		if ("forward_to_im".equals(comefromType)) {
			return 3;
		}
		
		return 1;
	}
	
	@Override
	protected int getSearchPersonType() {
		
		return 11;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initDatas needs contentLV from initId, and initClickEvent needs the list it fills, so
		// the three calls must stay in this order.
		initId();
		initDatas();
		initClickEvent();
	}
	
	public void initId() {
		contentLV = (ListView) findViewById(R.id.mobark_content_list);
	}
	
	public void initDatas() {
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		
		// The adapter below is built on this returned list, and the click lambda reads the same
		// field.
		mContentDatas =contactFrameworkManager.queryIMTypeInfos();
		// Online mode builds a minimal self entry from the display name, while offline mode looks
		// the user up locally by IM account.
		if (GlobalConfig.mdatatypeisonline){
			myinfo = new EnterDetailInfo();
			myinfo.mName = GlobalConfig.user_displayname;
		}else {
			myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
		}
		GroupChatFriendsAdapter contentAdapter= new GroupChatFriendsAdapter(GroupChatFriendActivity.this, mContentDatas);
		contentLV.setAdapter(contentAdapter);
		
		waterMark = (ImageView) findViewById(R.id.watermark_background);
		// The watermark is drawn only when the client watermark policy value is "1".
		if ("1".equals(GlobalSet.policy.clientwatermark)){
			Bitmap bitmap = Watermark.getInstance().createWatermark(this, GaeaMain.WATER_MASK_TEXT);
			waterMark.setImageBitmap(bitmap);
		}
	}
	
	public void initClickEvent() {
		
		contentLV.setOnItemClickListener((parent, view, position, id) -> {
            // A group whose allcount is 0 only shows a toast and opens nothing.
            if (mContentDatas.get(position).allcount==0) {
                Toast.makeText(GroupChatFriendActivity.this,getString(R.string.contact_no_contains_friend), Toast
                        .LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(GroupChatFriendActivity.this,ContactsListActivity.class);
                intent.putExtra("type_data",3);
                intent.putExtra("friend_group_id",mContentDatas.get(position).typeid);
                intent.putExtra("type", comefromType);
                intent.putExtra("person_disply_info", displayType);
                intent.putExtra("is_discuss_chat", isDiscussAddPerson);

                // Selections are shared by assigning these static fields before the start, rather
                // than putting them in the intent.
                StartGroupChatActivity.groupChatSelectPerson=selectPersionList;
                StartGroupChatActivity.groupChatDefaultPerson=defaultSelectPersionList;
                startActivityForResult(intent, 1);
            }
        });
	}
	
	@Override
	public void initHandler(Message message) {
		
	}

}
