/*
 * Shows the user's real IM groups and discussion groups as two sections of an expandable list,
 * both read from the ContactFrameworkManager singleton. A worker thread with its own Looper asks
 * IMUtil for the members of each group whose head images are not yet in the static
 * IMGroupInfoActivity.groupHeaderHashMap. Each reply goes to dealWithHeadImg, which builds up to
 * nine member bitmaps, stores them in that shared map and posts a delayed REFUSH_LIST so the UI
 * handler redraws the adapter. Tapping a group opens MessageChatActivity for result, and onDestroy
 * quits the worker's looper.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.GroupAndDiscussChatAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContactGroupActivity extends BaseActivity {
	private static final String TAG = ContactGroupActivity.class
			.getSimpleName();
	/**
	 * Message id for a list redraw, handled in initHandler and posted from dealWithHeadImg.
	 */
	private static final int REFUSH_LIST = 0;
	/**
	 * Request code for the chat screen; onActivityResult acts only on results carrying this code.
	 */
	private static final int TOIMGROUP = 1001;
	private TextView groupText;
	private TagExpandableListView groupList;
	private GroupAndDiscussChatAdapter groupContactAdapter;
	private ArrayList<GetIMGroupResponse.IMGroupInfo> imGroupDetail;
	private ContactFrameworkManager contactFrameworkManager;
	private ArrayList<GetIMGroupResponse.IMGroupInfo> imDiscussGroupDetail;
	/**
	 * Set in setHeader to true when the "newcontact" module is not licensed.
	 */
	private boolean isTreeOrg = false;
	/**
	 * Written by the worker thread and read by onDestroy on the UI thread, hence volatile.
	 */
	private volatile Looper headLooper;
	/**
	 * Lets the worker quit at once if onDestroy ran before the worker had published headLooper.
	 */
	private volatile boolean headDestroyed = false;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static void actionStart(Context context, int request) {
		Intent starter = new Intent(context, ContactGroupActivity.class);
		((Activity) context).startActivityForResult(starter, request);
	}

	/** 开启组织或人的列表 **/
	private ArrayList<OrgLinearBean> mLinearDatas = new ArrayList<OrgLinearBean>();
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void initHandler(Message msg) {
		// Only REFUSH_LIST is handled; other message ids are ignored.
		switch (msg.what) {
		case REFUSH_LIST:
			Log.d("我的群组刷新列表");
			groupContactAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void initLayout() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group);
		this.findAllButton();
		setHeader();
		// initGroupList must run before initData, because setGroupShow and the click listener use
		// groupText and groupList.
		initGroupList();
		initData();
	}

	private void setHeader() {
		isTreeOrg = !MenuUtil.isLicenseModule(this, "newcontact");
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_group_chat));
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactGroupActivity.this,
						StartGroupChatActivity.class);
				intent.putExtra("ORG_LIST", mLinearDatas);
				// Request code 0 is not TOIMGROUP, so onActivityResult does nothing with this
				// screen's result.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initGroupList() {
		groupText = (TextView) $(R.id.contact_group_text);
		groupList = (TagExpandableListView) $(R.id.cantact_group_listview);
	}

	private void initData() {
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		imGroupDetail = contactFrameworkManager.getAllIMGroups();
		imDiscussGroupDetail = contactFrameworkManager.getAllIMDiscussGroups();
		setGroupShow();
		// Looper.prepare() must come first so the Handlers created in
		// showGroupHead/showDiscussGroupHead bind to this worker thread; otherwise their
		// constructors throw. Looper.loop() then keeps the thread dispatching their replies, so
		// dealWithHeadImg runs here and not on the UI thread. A thread of its own, not a pooled
		// one, since onDestroy quits its looper and a looper stays with its thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				headLooper = Looper.myLooper();
				// Without this check, a destroy that happened before headLooper was set would
				// leave Looper.loop() blocking and the thread never ending.
				if (headDestroyed) {
					headLooper.quit();
				}
				showGroupHead();
				showDiscussGroupHead();

				Looper.loop();

			}
		}).start();
		// Section 0 holds the real groups, and only it is expanded, and only when it has entries.
		if (imGroupDetail.size() != 0) {//如果真实群组存在则默认展开
			groupList.expandGroup(0);
		}
		
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				GetIMGroupResponse.IMGroupInfo ig = null;
				// Section 0 maps to imGroupDetail and every other section to imDiscussGroupDetail,
				// so childPosition indexes the matching list.
				if (groupPosition == 0) {
					ig = imGroupDetail.get(childPosition);
				} else {
					ig = imDiscussGroupDetail.get(childPosition);
				}
				if (ig != null) {
					Intent it = new Intent();
					it.setClass(ContactGroupActivity.this,
							MessageChatActivity.class);
					GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
							true, "ContactsFragment", "",
							ig.name, ig.im_groupid);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo",
							msgChatInfo);
					it.putExtras(mBundle);
					// Started for result with TOIMGROUP so a dissolved-group or removed-member
					// result comes back to onActivityResult.
					startActivityForResult(it, TOIMGROUP);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

	}

	private void showGroupHead() {
		for (int i = 0; i < imGroupDetail.size(); i++) {
			final String groupId = imGroupDetail.get(i).group_id;
			if (!IMGroupInfoActivity.groupHeaderHashMap
					.containsKey(groupId)) {
				// Created on the worker thread, so the handler binds to its looper; the captured
				// final groupId ties each reply to its group.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							dealWithHeadImg(msg, groupId);
							break;
						default:
							break;
						}
					}
				};
				// A reply with what == 1 carries the member list in msg.obj and is handed to
				// dealWithHeadImg.
				IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(
						getApplicationContext(), groupId, handler);
			}
		}
	}

	/**
	 * Runs on the worker thread. Members with an empty mShortNamePY are skipped, and a member with
	 * a photo URL gets that image. A member with no photo but an im_account gets a rendered text
	 * avatar, and one with neither adds nothing. At most nine bitmaps are kept: with twelve
	 * members who all have photos, the first nine distinct non-null images are kept, though all
	 * twelve are still loaded.
	 */
	private void dealWithHeadImg(Message msg, String groupId) {
		@SuppressWarnings("unchecked")
		ArrayList<IMGroupMemberInfo> detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;

		ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();
		for (int j = 0; j < detailInfos.size(); j++) {
			if (TextUtils.isEmpty(detailInfos.get(j).info.mShortNamePY)) {
				continue;
			}
			if (!TextUtils.isEmpty(detailInfos.get(j).info.mPhoto)) {
				// 获取群聊头像
				Bitmap loadedImage = imageLoader.loadImageSync(detailInfos.get(j).info.mPhoto);
				// The contains check stops the same Bitmap object, when returned for two members,
				// from taking two of the nine slots.
				if (groupHeaderImg.size() < 9
						&& !groupHeaderImg.contains(loadedImage)) {
					if (loadedImage != null){
						groupHeaderImg.add(loadedImage);
					}
				}
			} else {
				RoundCornerTextView view = new RoundCornerTextView(
						getApplicationContext());
				// The drawing cache must be enabled before getDrawingCache can return a bitmap.
				view.setDrawingCacheEnabled(true);

				view.setGravity(Gravity.CENTER);

				if (!TextUtils.isEmpty(detailInfos.get(j).info.im_account)) {
					view.setPadding(5, 5, 5, 5);
					view.setTextColor(Color.parseColor("#ffffff"));
					view.setTextSize(15);
					IMUtil.setIconText(view, detailInfos.get(j).info);
					// A view that is not attached has no size; UNSPECIFIED specs let it size
					// itself to its text, and layout applies that size so the drawing cache has
					// something to render.
					view.measure(View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED));
					view.layout(0, 0, view.getMeasuredWidth(),
							view.getMeasuredHeight());
					Bitmap bitmap = view.getDrawingCache();

					YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
					mYuntxGroupPersionInfo.setGroupid(groupId);
					mYuntxGroupPersionInfo
							.setImaccount(detailInfos.get(j).info.im_account);
					mYuntxGroupPersionInfo.bitmap = bitmap;
					// Each rendered text avatar is also saved through YuntxMsgManger, keyed by
					// group id and im_account.
					YuntxMsgManger.getInstance(getApplicationContext())
							.saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
					if (groupHeaderImg.size() < 9
							&& !groupHeaderImg.contains(bitmap)) {
						if (bitmap != null){
							groupHeaderImg.add(bitmap);
						}
					}
				}
			}
		}
		// The entry is stored even when the list is empty, so later showGroupHead calls skip this
		// group.
		IMGroupInfoActivity.groupHeaderHashMap.put(groupId, groupHeaderImg);
		if (getmHandler() != null) {
			// Removing the pending message before posting coalesces replies: replies at 0, 200 and
			// 400 ms give a single redraw at 900 ms.
			getmHandler().removeMessages(REFUSH_LIST);
			getmHandler().sendEmptyMessageDelayed(REFUSH_LIST, 500);
		}
	}

	/**
	 * Same request flow as showGroupHead, for discussion groups, sharing the same header map.
	 */
	private void showDiscussGroupHead() {
		for (int i = 0; i < imDiscussGroupDetail.size(); i++) {
			final String groupId = imDiscussGroupDetail.get(i).group_id;

			if (!IMGroupInfoActivity.groupHeaderHashMap
					.containsKey(groupId)) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							dealWithHeadImg(msg, groupId);
							break;
						default:
							break;
						}
					}
				};
				IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(
						getApplicationContext(), groupId, handler);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setGroupShow() {
		// 获取真实群组和讨论组的群聊的信息
		if ((imGroupDetail == null || imGroupDetail.size() == 0)
				&& (imDiscussGroupDetail == null || imDiscussGroupDetail.size() == 0)) {
			groupText.setVisibility(View.VISIBLE);
		} else {
			if (groupContactAdapter == null) {
				groupContactAdapter = new GroupAndDiscussChatAdapter(this,
						groupList);
			}
			groupContactAdapter.setGroupData(imGroupDetail);
			groupContactAdapter.setDiscussGroupData(imDiscussGroupDetail);
			View group = LayoutInflater.from(this).inflate(
					R.layout.mobark_item_groupchat_group, groupList, false);
			groupList.setHeaderView(group);

			groupList.setAdapter(groupContactAdapter);
			groupText.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == TOIMGROUP) {
				// 群聊租解散或者是被踢出，则在群聊列表里删除该群.
				if (data.getBooleanExtra("todeleteandclose",
						false)) {
					imGroupDetail = contactFrameworkManager.getAllIMGroups();
					imDiscussGroupDetail = contactFrameworkManager.getAllIMDiscussGroups();
					groupContactAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before headLooper is read, so a worker that has not yet published its
		// looper still sees the flag and quits itself.
		headDestroyed = true;
		Looper looper = headLooper;
		if (looper != null) {
			// Quitting drops pending replies, so dealWithHeadImg stops running; Looper.loop() then
			// returns and the worker thread ends.
			looper.quit();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "onRestart");
		onLoad();
	}

	private void onLoad() {
		imGroupDetail = contactFrameworkManager.getAllIMGroups();
		imDiscussGroupDetail = contactFrameworkManager.getAllIMDiscussGroups();
		// The adapter is null if the screen opened with no groups; in that case the reloaded lists
		// are not shown.
		if (groupContactAdapter != null) {
			groupContactAdapter.setGroupData(imGroupDetail);
			groupContactAdapter.setDiscussGroupData(imDiscussGroupDetail);
			groupContactAdapter.notifyDataSetChanged();
		}
	}
}
