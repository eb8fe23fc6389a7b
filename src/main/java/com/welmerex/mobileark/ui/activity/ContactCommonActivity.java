/*
 * Shows the user's frequent contacts in a list with an alphabet index bar on the side. onCreate
 * sets the layout, registers with EventBus, builds the header, wires the listeners and loads the
 * data. Contacts come from ContactFrameworkManager, read online or locally depending on
 * GlobalConfig.mdatatypeisonline. The same reload (fetch, hand to the adapter, update the index
 * and empty text) runs after an OK result for request 1 or 1001 and on each RefreshCommonContact
 * event. The EventBus registration is removed in onDestroy.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.RightIndexListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class ContactCommonActivity extends BaseActivity{

	private ListView commonContactList;
	private CommonContactAdapter commonContactAdapter;
	private ArrayList<EnterDetailInfo> contactsAll;
	private ContactFrameworkManager contactFrameworkManager;
	private TextView commonContactText;
	
	private TextView alphaEffect;
	private RightIndexListView rightListView;
	/**
	 * True when the "newcontact" module is not licensed. It decides which screen the add button
	 * opens.
	 */
	private boolean isTreeOrg=false;
	
	private ArrayList<OrgLinearBean> mLinearDatas = new ArrayList<OrgLinearBean>();
	
	/**
	 * The context is cast to Activity, so it must be one.
	 */
	public static void actionStartForResult(Context ctx, int request) {
		Intent intent = new Intent(ctx, ContactCommonActivity.class);
		((Activity) ctx).startActivityForResult(intent, request);
	}
	
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}
	
	/**
	 * Request code used when opening a contact's personal info page.
	 */
	private final int MY_FRIEND_PHOTO_CHANGE = 4;
	/**
	 * setContentView must come before the view lookups. initData runs last because it needs the
	 * list and index views that initId finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact_common);
		
		EventBus.getDefault().register(this);
		
		findAllButton();
		setHeader();
		initId();
		initEvent();
		initData();
	}
	
	/**
	 * In tree mode the add button opens AddContactActivity. Otherwise it opens
	 * StartGroupChatActivity with request code 1, whose OK result reloads the list in
	 * onActivityResult.
	 */
	private void setHeader() {
		isTreeOrg= !MenuUtil.isLicenseModule(ContactCommonActivity.this, "newcontact");
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_common));
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTreeOrg){
					AddContactActivity.startThisForResult(ContactCommonActivity.this,"contactFre", null, null, false, 0);
				}else{
					Intent it = new Intent(ContactCommonActivity.this, StartGroupChatActivity.class);
					it.putExtra("ORG_LIST", mLinearDatas);
					it.putExtra("type", "contactFre");
					startActivityForResult(it, 1);
				}
			}
		});
	}
	
	private void initId() {
		commonContactList = (ListView)$(R.id.common_cantact_listview);
		commonContactText = (TextView)$(R.id.common_contact_text);
		alphaEffect = (TextView) $(R.id.alpha_effect);
		rightListView = (RightIndexListView) $(R.id.rightListView);
	}
	
	private void initEvent() {
		commonContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The photo URL is passed only in online mode.
				EnterDetailInfo personDetailInfo = commonContactAdapter.getPosition(position);		
				
				Intent intent = new Intent(ContactCommonActivity.this, PersonalInfoActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", personDetailInfo);
				intent.putExtra("memberId", personDetailInfo.mID);
				intent.putExtras(bundle);
				if(GlobalConfig.mdatatypeisonline){
					intent.putExtra("photoUrl",personDetailInfo.mPhoto);
				}
				startActivityForResult(intent,MY_FRIEND_PHOTO_CHANGE);
				
			}
		});
		
		// Returning true consumes the long press, so it does nothing and no click follows.
		commonContactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		
		// A negative position means no contact starts with that letter, so the overlay shows a "no
		// entry" message instead. Otherwise the list jumps to that row, and for "#" the overlay
		// stays hidden.
		rightListView.setOnRightIndexChangeListener(new RightIndexListView.OnRightIndexChangeListener() {
			@Override
			public void onRightIndexChanged(String s) {
				int num = ContactsFragment.searchFirstNamePositionByChar(s, commonContactAdapter.getCommonContacts());
				if(num < 0){
					alphaEffect.setVisibility(View.VISIBLE);
					alphaEffect.setText(Utils.getString(R.string.contact_index_null));
					dismissAlpha();
				}else{
					if (s.equals("#")) {
						alphaEffect.setVisibility(View.GONE);
					}else{
						alphaEffect.setVisibility(View.VISIBLE);
					}
					alphaEffect.setText(s.toUpperCase());
					commonContactList.setSelectionFromTop(num, 0);
					dismissAlpha();
				}
				
			}
		});
	}
	
	/**
	 * Hides the letter overlay after 400 ms. Each index change posts its own delayed hide.
	 */
	private void dismissAlpha(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				alphaEffect.setVisibility(View.GONE);
			}
		}, 400);
	}
	
	private void initData() {
		
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		getContactsAll();
		commonContactAdapter = new CommonContactAdapter(this);
		commonContactAdapter.setContactData(contactsAll);
		commonContactList.setAdapter(commonContactAdapter);
		setRightListView();
		
	}
	/**
	 * Replaces contactsAll with the online or local frequent contacts, depending on the data mode.
	 */
	public void getContactsAll() {
		if (GlobalConfig.mdatatypeisonline) {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
		} else {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
		}
	}
	/**
	 * The index bar is shown only for 20 or more contacts: 19 hides it and 20 shows it. An empty
	 * list hides the bar and shows the empty text.
	 */
	private void setRightListView(){
		if (contactsAll.size()<20) {
			rightListView.setVisibility(View.GONE);
		}else{
			rightListView.setVisibility(View.VISIBLE);
		}
		if (contactsAll != null && contactsAll.size() != 0) {
			commonContactText.setVisibility(View.GONE);
		}else{
			commonContactText.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests 1 and 1001 with RESULT_OK trigger a reload. Other codes, including 4,
		// change nothing here.
		switch (requestCode) {
		case 1:
		case 1001:
			if (RESULT_OK == resultCode) {
				getContactsAll();
				commonContactAdapter.setContactData(contactsAll);
				commonContactAdapter.notifyDataSetChanged();
				setRightListView();
			}
			break;
		}
	}
	
	/**
	 * Called on the main thread by EventBus, so it can update the adapter directly.
	 */
	public void onEventMainThread(RefreshCommonContact refreshCommonContact) {
		getContactsAll();
		commonContactAdapter.setContactData(contactsAll);
		commonContactAdapter.notifyDataSetChanged();
		setRightListView();
	}
	
	/**
	 * Matches the register call in onCreate, so the bus does not keep this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
