/*
 * Lets the user pick one of their custom contact groups and then opens the contact list for that
 * group's members. onCreate asks ContactFrameworkManager for the group list, and every reply comes
 * back through the customGroupCallback Handler. What 1134 fills mContentDatas and builds the list
 * and its click handling. A click requests that group's members, and what 1130 turns them into
 * EnterDetailInfo entries and starts ContactsListActivity. What 1131 and 1135 only show the error
 * text.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.adapter.CustomGroupSelectAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetCustomGroupMemberInsideResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

public class CustomGroupSeleteActivity extends BaseContactActivity {
	private ListView contentLV;
	/**
	 * Group rows shown by the list; the 1134 reply replaces this reference, and the click lambda
	 * reads the field at click time, so it always sees the current list.
	 */
	private List<GetCustomGroupResponse.CustomGroupData>  mContentDatas= new ArrayList<GetCustomGroupResponse.CustomGroupData>();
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
		// The request must be sent after initId, since the list view it fills is only bound there;
		// initClickEvent runs again once the groups arrive.
		isContactList = true;
		initId();
		togetallgroupinfo();
		initClickEvent();
	}
	
	public void initId() {
		contentLV = (ListView) findViewById(R.id.mobark_content_list);
	}

	private void togetallgroupinfo() {
		// personInfo and settinfo are kept in fields because the item click builds the same
		// account@ecid key from them for the member request.
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		showProgressBar();
		// Sends the request with "1" as the last argument; the answer arrives as message 1134 or
		// 1135 on customGroupCallback.
		ContactFrameworkManager.getContactInstance().getCustomGroups(customGroupCallback, personInfo.getAccount()+"@"+settinfo.getEcid(), "1");
	}
	
	/**
	 * Runs only after the group list reply, so the adapter wraps the list from that reply; it also
	 * sets contactFrameworkManager, which the offline branch of the 1130 handler depends on.
	 */
	public void initDatas() {
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		
		// Online mode builds a minimal self entry from the display name, while offline mode looks
		// the user up locally by IM account.
		if (GlobalConfig.mdatatypeisonline){
			myinfo = new EnterDetailInfo();
			myinfo.mName = GlobalConfig.user_displayname;
		}else {
			myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
		}
		CustomGroupSelectAdapter contentAdapter= new CustomGroupSelectAdapter(CustomGroupSeleteActivity.this, mContentDatas);
		contentLV.setAdapter(contentAdapter);
		
		waterMark = (ImageView) findViewById(R.id.watermark_background);
		// The watermark is drawn only when the client watermark policy value is "1".
		if ("1".equals(GlobalSet.policy.clientwatermark)){
			Bitmap bitmap = Watermark.getInstance().createWatermark(this, GaeaMain.WATER_MASK_TEXT);
			waterMark.setImageBitmap(bitmap);
		}

		setSelectNum();
	}
	
	public void initClickEvent() {
		
		contentLV.setOnItemClickListener((parent, view, position, id) -> {
            // A group whose mcount is 0 only shows a toast; any other count sends a member request
            // for its cgroupid, answered by message 1130.
            if (mContentDatas.get(position).mcount==0) {
                Toast.makeText(CustomGroupSeleteActivity.this,getString(R.string.contact_no_contains_customgroup), Toast
                        .LENGTH_SHORT)
                        .show();
            } else {
                showProgressBar();
                ContactFrameworkManager
                        .getContactInstance()
                        .getCustomGroupsMembersInside(customGroupCallback,personInfo.getAccount() + "@" + settinfo.getEcid(), mContentDatas.get
                                (position).cgroupid);

            }
        });
	}
	/**
	 * Every reply hides the progress bar first, so both the group list load and a member load
	 * clear it whatever the result.
	 */
	@SuppressLint("HandlerLeak")
    Handler customGroupCallback = new Handler() {
		public void handleMessage(Message message) {
			hideProgressBar();
			GetCustomGroupResponse tempGetFriendListResponse=null;
			switch (message.what) {
			case 1130:
				if (message.obj instanceof GetCustomGroupMemberInsideResponse) {
					GetCustomGroupMemberInsideResponse getCustomGroupMemberInsideResponse = (GetCustomGroupMemberInsideResponse) message.obj;
					List<GetCustomGroupResponse.CustomGroupData> gourpList = getCustomGroupMemberInsideResponse.getCgroups();
					// Only the first group in the member reply is used, and nothing happens unless
					// both the reply and the current list are non-empty.
					if (gourpList != null && gourpList.size() > 0 && mContentDatas !=null && mContentDatas.size()>0) {
						for (int i = 0; i < mContentDatas.size(); i++) {
							// Replaces the cached members of the matching row in place, creating
							// the list if needed, so the row reflects the latest member reply.
							if(mContentDatas.get(i).cgroupid.equals(gourpList.get(0).cgroupid)){
								if (mContentDatas.get(i).members != null) {
									mContentDatas.get(i).members.clear();
								} else {
									mContentDatas.get(i).members = new ArrayList<GetIMFrequentcontactsResponse.IMFrequentcontactData>();
								}
								if (gourpList.get(0).members != null) {
									mContentDatas.get(i).members
											.addAll(gourpList.get(0).members);
								}
							}
						}
						ArrayList<GetIMFrequentcontactsResponse.IMFrequentcontactData> friend = (ArrayList<GetIMFrequentcontactsResponse.IMFrequentcontactData>) gourpList
								.get(0).members;
						ArrayList<EnterDetailInfo> myMember = new ArrayList<EnterDetailInfo>();
						if (friend != null) {
							for (int i = 0; i < friend.size(); i++) {
								EnterDetailInfo enterDetaiInfo;
								// Online mode copies every field from the reply; offline mode
								// takes the locally stored member with that username. Both mark
								// the entry as online.
								if (GlobalConfig.mdatatypeisonline) {
									enterDetaiInfo = new EnterDetailInfo();
									enterDetaiInfo.mName = friend.get(i).display_name;
									enterDetaiInfo.username = friend.get(i).username;
									enterDetaiInfo.mID = friend.get(i).member_id;
									enterDetaiInfo.mPhoto = friend.get(i).photo;
									enterDetaiInfo.mMobile = friend.get(i).phone;
									enterDetaiInfo.mEmails.add(friend.get(i).mail);
									enterDetaiInfo.mPhones.add(friend.get(i).telephone);
									if (enterDetaiInfo.mPhoto != null) {
										// Relative photo paths get the PHOTOMOSURL prefix, are
										// kept whole as the big photo, and get "_min" added before
										// the last dot for the thumbnail, e.g. "p/a.jpg" becomes
										// prefix+"p/a_min.jpg". A path that already has the prefix
										// keeps the reply's bigphoto.
										if (!enterDetaiInfo.mPhoto.startsWith(Constants.PHOTOMOSURL)) {
											enterDetaiInfo.mPhoto = Constants.PHOTOMOSURL + enterDetaiInfo.mPhoto;
											enterDetaiInfo.mbigPhoto = enterDetaiInfo.mPhoto;
											enterDetaiInfo.mPhoto = enterDetaiInfo.mPhoto.substring(0,
													enterDetaiInfo.mPhoto.lastIndexOf("."))
													+ "_min"
													+ enterDetaiInfo.mPhoto.substring(enterDetaiInfo.mPhoto
															.lastIndexOf("."));
										}else {
											enterDetaiInfo.mbigPhoto = friend.get(i).bigphoto;
										}
									}
									enterDetaiInfo.mShortNamePY = friend.get(i).jianpin;
									enterDetaiInfo.im_account = friend.get(i).im_account;
									enterDetaiInfo.isOnLine = true;
								} else {
									enterDetaiInfo = contactFrameworkManager.getMemberByUsername(friend.get(i).username);
									enterDetaiInfo.isOnLine = true;
								}
								myMember.add(enterDetaiInfo);
							}
						}
						Intent intent = new Intent(CustomGroupSeleteActivity.this, ContactsListActivity.class);
						intent.putExtra("type_data", 11);
						intent.putExtra("costom_group_id", gourpList.get(0).cgroupid);
						intent.putExtra("customgroupid",getIntent().getStringExtra("customgroupid"));
						intent.putExtra("type", comefromType);
						intent.putExtra("person_disply_info", displayType);
						intent.putExtra("is_discuss_chat", isDiscussAddPerson);
						Bundle bundle = new Bundle();
						bundle.putSerializable("grouplist", myMember);
						intent.putExtras(bundle);
						// The current and default selections are handed to the next screen through
						// static fields on StartGroupChatActivity rather than through the intent.
						StartGroupChatActivity.groupChatSelectPerson=selectPersionList;
						StartGroupChatActivity.groupChatDefaultPerson=defaultSelectPersionList;
						startActivityForResult(intent, 1);
					}
				}
				break;
			case 1131:
				String memserrInfo = "";
				// A null or blank error text falls back to an empty toast message.
				if (message.obj != null && ((String) message.obj).trim().length() > 0)
					memserrInfo = (String) message.obj;
				Toast.makeText(CustomGroupSeleteActivity.this, memserrInfo, Toast.LENGTH_LONG).show();
				break;
			case 1134:
				if(mContentDatas==null){
					mContentDatas=new ArrayList<GetCustomGroupResponse.CustomGroupData>();
				}
				// If the reply has no groups, the list stays cleared and initDatas shows an empty
				// list.
				if(mContentDatas.size()>0){
					mContentDatas.clear();
				}
				tempGetFriendListResponse = (GetCustomGroupResponse)message.obj;
				if (tempGetFriendListResponse.getCgroups() != null&&tempGetFriendListResponse.getCgroups().size()>0) {
					mContentDatas = tempGetFriendListResponse.getCgroups();
				}

				initDatas();
				initClickEvent();
				break;
			case 1135:
				String cgerrInfo = "";
				if (message.obj != null && ((String) message.obj).trim().length() > 0)
					cgerrInfo = (String) message.obj;
				Toast.makeText(CustomGroupSeleteActivity.this, cgerrInfo, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			
			}
		}
	};


}
