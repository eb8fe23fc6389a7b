/*
 * Shows one level of a contact directory and lets the user pick people, and departments when
 * allowed, or open a person's details. The level is an organisation branch fetched online, a
 * friend group read locally, or a custom group passed in the intent. The TYPE extra sets the mode,
 * which decides which widgets are visible and which click paths run. Org levels load through
 * getOnlineGroupOrMember, and the result arrives in OnLinehandler, which replaces the rows and
 * updates the breadcrumb tabs. The inherited selection lists persist across levels, while the id
 * lists here mirror them for the rows on screen and are rebuilt each time those rows change.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.adapter.ContactsListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mobileark.ui.widget.NavigationHorizontalScrollView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsListActivity extends BaseContactActivity {

	/**
	 * Intent extra key for the mode: 1 is an org branch, 3 a friend group, 11 a custom group
	 * (these three allow selection), and 2 is browsing with details.
	 */
	public final static String TYPE = "type_data";

	public final static String COSTOM_GROUP_ID = "costom_group_id";

	public final static String FRIEND_GROUP_ID = "friend_group_id";

	public final static String GROUP_ITEM = "group_item";

	public final static String COMPANY_NAME = "company_name";

	public static final String CONTACTS_ALL = "contactsAll";

	public static final String TITLE = "title";

	/**
	 * Request code for GroupSelectPersonActivity, checked in onActivityResult together with
	 * RESULT_OK.
	 */
	public final static int REQUEST_CODE_SELECT_PERSON = 4;

	public final static int RESULT_CODE_FINISH = 4;

	/**
	 * Result set before finishing when the offline directory answers a type 2 fetch with error
	 * 1117, so the caller can react.
	 */
	public final static int RESULT_CODE_CONTACT_FRESH = 6;

	/**
	 * Request code for PersonalInfoActivity in online mode; its result may carry a new photo URL
	 * for the row at myOrgPosition.
	 */
	private final int MY_ORG_PHOTO_CHANGE = 5;

	private int type; // ---1:选人模式 2:搜索后联系人模式

	private View chatNumView;

	private RelativeLayout contentNoDataLayout;
	// 导航
	private NavigationHorizontalScrollView orgListScrollview;

	// 选择全体复选框
	private CheckBox selectAllCheckBox;

	private RelativeLayout selectAllRL;

	private ListView contentLV;

	private ContactsListAdapter contentAdapter;

	/**
	 * Rows of the current level: type "1" rows are departments and type "2" rows are people; each
	 * successful fetch swaps in a new list object, so the adapter must be handed the new
	 * reference.
	 */
	private List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> contentDatas = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();

	/**
	 * Breadcrumb entries backing orgListScrollview; index 0 is the company head tab with an empty
	 * groupId, and the last entry is the level on screen.
	 */
	private List<TabBean> groupTabList = new ArrayList<TabBean>();

	/**
	 * Ids of person rows on this level that appear in selectPersionList; rebuilt for each level
	 * and given to the adapter.
	 */
	List<String> contentSelectId = new ArrayList<String>();

	// 默认里的
	List<String> defaultContentSelectId = new ArrayList<String>();

	/**
	 * Ids of department rows on this level that appear in selectDepartmentList.
	 */
	List<String> departmentSelectId = new ArrayList<String>();

	/**
	 * Mirrors the select-all checkbox; its click handler reads it to choose between clearing and
	 * selecting.
	 */
	private boolean isSelectAll = false;

	/**
	 * Frequent contacts from the intent, read only in type 2 to flag the person being opened.
	 */
	private ArrayList<EnterDetailInfo> contactsAll;

	/**
	 * Group id of the fetch in flight; copied to oldId on success so a data-change broadcast
	 * reloads the level actually shown.
	 */
	private String requestId;

	/**
	 * Tab for a department row just tapped; it is appended to the breadcrumb only when its fetch
	 * succeeds and is dropped on failure.
	 */
	private TabBean clickTab;

	private String oldId;

	/**
	 * Breadcrumb index tapped to go back up, or -1; on success every tab after it is removed.
	 */
	private int topTabPosition = -1;

	/**
	 * Row whose details were opened, so a returned photo URL updates that row.
	 */
	private int myOrgPosition;

	private BroadcastReceiver broadcastReceive;

	private ImageView waterMark;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_groupchat_myfriend_select);
	}

	@Override
	protected int getSearchType() {
		return "forward_to_im".equals(comefromType) ? 3 : 1;
	}

	@Override
	protected int getSearchPersonType() {
		return type;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so base-class setup that calls getSearchPersonType already
		// sees the mode.
		type = getIntent().getIntExtra(TYPE, 0);
		super.onCreate(savedInstanceState);
		isContactList = true;
		// Order matters: views must be found before initDatas attaches adapters and fills the
		// breadcrumb, and initClick relies on those views.
		initId();
		initDatas();
		initView();
		initClick();
	}

	/*
	 * 初始化获取id
	 */
	private void initId() {
		orgListScrollview = (NavigationHorizontalScrollView) findViewById(R.id.search_contact_groupchat_myfriend_organization_chart_relativeLayout);
		selectAllRL = (RelativeLayout) findViewById(R.id.search_contact_groupchat_myfriend_check_all_relativeLayout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBox);
		contentLV = (ListView) findViewById(R.id.search_contact_groupchat_myfriend_listview);
		chatNumView = findViewById(R.id.mobark_groupchat_myfriend_counterbar);
		contentNoDataLayout = (RelativeLayout) findViewById(R.id.no_content_data_layout);
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();

	}

	/**
	 * 根据取得的数据初始化画面
	 */
	private void initDatas() {
		if (getIntent() != null) {
			// Only the non-selection modes set the title here, from TITLE when it is non-empty or
			// else a default search title.
			if (type != 1 && type != 3
					&& type != 11) {
				if (!TextUtils.isEmpty(getIntent().getStringExtra(TITLE))) {
					setTitle(getIntent().getStringExtra(TITLE));
				} else {
					setTitle(Utils.getString(R.string.contact_search_contact));
				}
			}
			// 点自定义组或好友g返回的数据
			if (type == 3) {
				String typeId = getIntent().getStringExtra(FRIEND_GROUP_ID);
				initFriendList(typeId);
				contentAdapter = new ContactsListAdapter(this, contentDatas,
						type);
				contentAdapter.setDisplayType(displayType);
				notifyListViewSelect();
				contentLV.setAdapter(contentAdapter);
			} else if (type == 11) {
				String typeId = getIntent().getStringExtra(COSTOM_GROUP_ID);
				initCustomgroupMembersList(typeId);
				contentAdapter = new ContactsListAdapter(this, contentDatas,
						type);
				contentAdapter.setDisplayType(displayType);
				notifyListViewSelect();
				contentLV.setAdapter(contentAdapter);
			} else {
				// Org mode; with no GROUP_ITEM the method returns before the receiver below is
				// registered, which is why onDestroy checks broadcastReceive for null.
				OrgLinearChildBean item = (OrgLinearChildBean) getIntent()
						.getSerializableExtra(GROUP_ITEM);
				if (item == null)
					return;
				if (!TextUtils.isEmpty(item.contactid)) {
					// Starts the online fetch for this group; the rows arrive later through
					// OnLinehandler.
					setText(item.contactid);
				}
				String companyName = getIntent().getStringExtra(COMPANY_NAME);
				contactsAll = (ArrayList<EnterDetailInfo>) getIntent()
						.getSerializableExtra(CONTACTS_ALL);
				// Breadcrumb is built immediately from the item's path, independent of the fetch
				// result.
				initGroupTabList(companyName, item);

			}
		}
		// Reloads the level last loaded when a sync reports changed data, but only in type 2 with
		// the offline data source.
		IntentFilter filter = new IntentFilter();
		filter.addAction("contact.datachange.notify");
		broadcastReceive = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				if (intent.getAction().equals(
						"contact.datachange.notify")
						&& intent.getBooleanExtra(
								"syncdatechange",
								false) && type == 2
						&& !GlobalConfig.mdatatypeisonline) {
					getOnlineGroupOrMember(oldId);
				}
			}
		};
		registerReceiver(broadcastReceive, filter);
	}

	/*
	 * 根据取得的type来初始化view的视图
	 */
	private void initView() {
		waterMark = (ImageView) findViewById(R.id.watermark_background);
		// Watermark is drawn only when the client policy value is "1".
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			Bitmap bitmap = Watermark.getInstance().createWatermark(this,
					GaeaMain.WATER_MASK_TEXT);
			waterMark.setImageBitmap(bitmap);
		}
		contentLV.setVisibility(View.VISIBLE);
		// Type 1 shows breadcrumb, counter and select-all; 3 and 11 hide the breadcrumb; 2 shows
		// only the breadcrumb, since no selection happens there.
		if (type == 1) {
			orgListScrollview.setVisibility(View.VISIBLE);
			chatNumView.setVisibility(View.VISIBLE);
			selectAllRL.setVisibility(View.VISIBLE);
		} else if (type == 3 || type == 3
				|| type == 11) {
			orgListScrollview.setVisibility(View.GONE);
			chatNumView.setVisibility(View.VISIBLE);
			selectAllRL.setVisibility(View.VISIBLE);
			orgListScrollview.setVisibility(View.GONE);

		} else if (type == 2) {
			orgListScrollview.setVisibility(View.VISIBLE);
			chatNumView.setVisibility(View.GONE);
			selectAllRL.setVisibility(View.GONE);

		}
		// Online mode has no local record, so myinfo holds just the display name; offline it is
		// looked up by IM account.
		if (GlobalConfig.mdatatypeisonline) {
			myinfo = new EnterDetailInfo();
			myinfo.mName = GlobalConfig.user_displayname;
		} else {
			myinfo = contactFrameworkManager
					.getMemberByIMAccount(GlobalConfig.im_account);
		}
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		setSelectNum();
	}

	private void initClick() {
		// Select-all and the counter are wired only in the selection modes; row clicks below are
		// wired for every mode.
		if (type == 1 || type == 3
				|| type == 11) {
			selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					// When no person here can be picked, because only self or default rows exist,
					// the click is undone by restoring the previous checked state.
					if (!checkIsCanSelectAll()) {
						selectAllCheckBox.setChecked(isSelectAll);
					} else {
						// Clearing removes this level's departments and people from both the id
						// lists and the shared lists; self and default rows are skipped because
						// they were never added. Each inner loop stops right after its remove, so
						// the for-each never continues over a changed list.
						if (isSelectAll) {
							for (int i = 0; i < contentDatas.size(); i++) {
								if (isDepartmentSelectable && "1"
										.equals(contentDatas.get(i).type)) {
									if (departmentSelectId
											.contains(contentDatas.get(i).contactid)) {
										departmentSelectId
												.remove(contentDatas.get(i).contactid);
										for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : selectDepartmentList) {
											if (item.contactid
													.equals(contentDatas
															.get(i).contactid)) {
												selectDepartmentList
														.remove(item);
												break;
											}
										}
									}
								}
								if ("2".equals(contentDatas.get(i).type)) {
									if (contentDatas.get(i).contactid
											.equals(myId)) {
										continue;
									}
									if (defaultContentSelectId
											.contains(contentDatas.get(i).contactid)) {
										continue;
									}
									if (contentSelectId
											.contains(contentDatas.get(i).contactid)) {
										contentSelectId
												.remove(contentDatas.get(i).contactid);
										for (EnterDetailInfo item : selectPersionList) {
											if (item.mID
													.equals(contentDatas
															.get(i).contactid)) {
												selectPersionList.remove(item);
												break;
											}
										}

									}
								}
							}

							isSelectAll = false;
							selectAllCheckBox.setChecked(isSelectAll);
						} else {
							// Refuses when unpicked people exceed the room left; maxSelectNum -1
							// means no limit. Example: max 10, 2 defaults and 5 picked leave 3, so
							// 4 unpicked rows are refused.
							if ((getUnselectedPersonNum() > (maxSelectNum
									- defaultSelectPersionList.size() - selectPersionList
									.size()))
									&& maxSelectNum != -1) {
								showToast(R.string.contact_common_add_fail);
								selectAllCheckBox.setChecked(false);
								return;
							}
							// Adds every department when departments are selectable, and every
							// eligible person, copying row fields into a new EnterDetailInfo so
							// the pick outlives this level's rows.
							for (int i = 0; i < contentDatas.size(); i++) {
								if (isDepartmentSelectable && "1"
										.equals(contentDatas.get(i).type)) {
									if (!departmentSelectId
											.contains(contentDatas.get(i).contactid)) {
										departmentSelectId
												.add(contentDatas.get(i).contactid);
										selectDepartmentList
												.add(contentDatas.get(i));
									}

								}

								if ("2".equals(contentDatas.get(i).type)) {
									if (contentSelectId
											.contains(contentDatas.get(i).contactid)) {
										continue;
									}
									if (contentDatas.get(i).contactid
											.equals(myId)) {
										continue;
									}
									if (defaultContentSelectId
											.contains(contentDatas.get(i).contactid)) {
										continue;
									}
									// Inactive users stay unpicked when active-user checking is
									// on, matching the single-row click rule.
									if (isCheckActiveUser
											&& contentDatas.get(i).activeuser == false) {
										continue;
									}
									contentSelectId.add(contentDatas.get(i).contactid);
									EnterDetailInfo item = new EnterDetailInfo();
									item.mID = contentDatas.get(i).contactid;
									item.mName = contentDatas.get(i).displayname;
									item.mPhoto = contentDatas.get(i).photo;
									item.mShortNamePY = contentDatas.get(i).jianpin;
									item.im_account = contentDatas.get(i).im_account;
									item.username = contentDatas.get(i).username;
									item.mMobile = contentDatas.get(i).mobile;
									item.activeuser = contentDatas.get(i).activeuser;
									item.mEmails.add(contentDatas.get(i).mail);
									item.mPhones
											.add(contentDatas.get(i).telephonenumber);
									selectPersionList.add(item);
								}
							}
							isSelectAll = true;
							selectAllCheckBox.setChecked(isSelectAll);
						}
						contentAdapter.setSelectId(contentSelectId);
						contentAdapter.notifyDataSetChanged();
						setSelectNum();
					}
				}
			});
			// Opens the full selection screen; the list travels through a static field of
			// StartGroupChatActivity and is read back from there in onActivityResult.
			selectNumTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsListActivity.this,
							GroupSelectPersonActivity.class);
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra("person_disply_info", displayType);
					startActivityForResult(intent,
							REQUEST_CODE_SELECT_PERSON);
				}
			});
		}

		contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击件根据件来区分进入子选项() 或显示条目信息
				if ("1".equals(contentDatas.get(position).type)) {
					if (!departmentSelectId.contains(contentDatas
							.get(position).contactid)) {
						getOnlineGroupOrMember(contentDatas.get(position).contactid);
						clickTab = new TabBean(
								contentDatas.get(position).displayname,
								contentDatas.get(position).contactid);
					}

				} else if (type == 1 || type == 3
						|| type == 11) {
					// Self, default and, under active-user checking, inactive rows ignore taps, so
					// they never enter the selection.
					if (contentDatas.get(position).contactid.equals(myId)) {
						return;
					}
					if (defaultContentSelectId
							.contains(contentDatas.get(position).contactid)) {
						return;
					}
					if (isCheckActiveUser
							&& contentDatas.get(position).activeuser == false) {
						return;
					}
					if (contentSelectId
							.contains(contentDatas.get(position).contactid)) {
						contentSelectId
								.remove(contentDatas.get(position).contactid);
						for (EnterDetailInfo item : selectPersionList) {
							if (item.mID
									.equals(contentDatas.get(position).contactid)) {
								selectPersionList.remove(item);
								break;
							}
						}
					} else {
						// Room left is maxSelectNum minus defaults minus selectGroupChatList
						// entries. Example: max 10 with 2 defaults and 1 group chat stops adding
						// once 7 people are picked.
						if ((selectPersionList.size() >= (maxSelectNum
								- defaultSelectPersionList.size() - selectGroupChatList
								.size()))
								&& maxSelectNum != -1) {
							showToast(R.string.contact_common_add_fail);
							return;
						}
						contentSelectId
								.add(contentDatas.get(position).contactid);
						EnterDetailInfo item = new EnterDetailInfo();
						item.mID = contentDatas.get(position).contactid;
						item.mName = contentDatas.get(position).displayname;
						item.mPhoto = contentDatas.get(position).photo;
						item.mShortNamePY = contentDatas.get(position).jianpin;
						item.im_account = contentDatas.get(position).im_account;
						item.username = contentDatas.get(position).username;
						item.mMobile = contentDatas.get(position).mobile;
						item.mEmails.add(contentDatas.get(position).mail);
						item.mPhones
								.add(contentDatas.get(position).telephonenumber);
						item.activeuser = contentDatas.get(position).activeuser;
						// Records the current level's name, which is the last breadcrumb tab, as
						// the person's full_name.
						if (groupTabList != null
								&& groupTabList.size() >= 1) {
							item.full_name = groupTabList.get(groupTabList
									.size() - 1).groupName;
						}
						selectPersionList.add(item);
					}
					// Recomputed after each toggle so the next select-all click takes the right
					// branch.
					isSelectAll = checkListIsSelected();
					selectAllCheckBox.setChecked(checkListIsSelected());
					contentAdapter.setSelectId(contentSelectId);
					contentAdapter.notifyDataSetChanged();
					setSelectNum();
				} else if (type == 2) {
					// Online mode passes the member id and photo URL and waits for a result that
					// may change the photo; offline mode sends the full record from the local
					// directory and expects no result.
					if (GlobalConfig.mdatatypeisonline) {
						EnterDetailInfo personDetailInfo = new EnterDetailInfo();
						Intent intent = new Intent(ContactsListActivity.this,
								PersonalInfoActivity.class);
						if (contactsAll != null
								&& contactsAll.contains(personDetailInfo)) {
							personDetailInfo.isFrequentcontacts = true;
						} else {
							personDetailInfo.isFrequentcontacts = false;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo",
								personDetailInfo);
						intent.putExtra("memberId",
								contentDatas.get(position).contactid);
						intent.putExtra("photoUrl",
								contentDatas.get(position).photo);
						myOrgPosition = position;
						intent.putExtras(bundle);
						startActivityForResult(intent, MY_ORG_PHOTO_CHANGE);
					} else {
						EnterDetailInfo personDetailInfo = contactFrameworkManager
								.getMemberByMemberID(contentDatas
										.get(position).contactid);
						Intent intent = new Intent(ContactsListActivity.this,
								PersonalInfoActivity.class);
						if (contactsAll != null
								&& contactsAll.contains(personDetailInfo)) {
							personDetailInfo.isFrequentcontacts = true;
						} else {
							personDetailInfo.isFrequentcontacts = false;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo",
								personDetailInfo);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Handles the select button on department rows; it is re-registered after every successful
	 * fetch. The iterator removes every matching entry rather than stopping at the first.
	 */
	public void initAdapterClick() {
		contentAdapter
				.setOnItemViewClickListener(new ContactsListAdapter.OnItemViewClickListener() {

					@Override
					public void onSelectButtonClick(View view, int position) {
						if ("1".equals(contentDatas.get(position).type)
								&& isDepartmentSelectable) {
							if (departmentSelectId
									.contains(contentDatas.get(position).contactid)) {
								departmentSelectId
										.remove(contentDatas.get(position).contactid);
								for (Iterator<GetOnlineGroupOrMemberResponse.GroupOrMemberData> iterator = selectDepartmentList
										.iterator(); iterator.hasNext();) {

									GetOnlineGroupOrMemberResponse.GroupOrMemberData item = iterator
											.next();
									if (item.contactid
											.equals(contentDatas.get(position).contactid)) {
										iterator.remove();
									}

								}
							} else {
								departmentSelectId.add(contentDatas
										.get(position).contactid);
								selectDepartmentList.add(contentDatas
										.get(position));
							}
							isSelectAll = checkListIsSelected();
							selectAllCheckBox.setChecked(checkListIsSelected());
							contentAdapter
									.setDepartmentSelectId(departmentSelectId);
							contentAdapter.notifyDataSetChanged();
							setSelectNum();
						}
					}
				});

	}

	/**
	 * Builds the breadcrumb from the company head tab plus the item's path: fullName is split on
	 * single backslashes and groupfullid on "@", paired up to the shorter length. Example:
	 * "Sales\East" with "g1@g2@g3" gives the company tab, Sales/g1 and East/g2. When either path
	 * is empty, the item alone becomes the second tab.
	 */
	private void initGroupTabList(String companyName, OrgLinearChildBean item) {
		groupTabList.clear();
		TabBean headTab = new TabBean(companyName, "");
		groupTabList.add(headTab);
		if (TextUtils.isEmpty(item.fullName)
				|| TextUtils.isEmpty(item.groupfullid)) {
			groupTabList.add(new TabBean(item.displayname, item.contactid));
		} else {
			String[] nameStr = item.fullName.split("\\\\");
			String[] groupId = item.groupfullid.split("@");
			int length = Math.min(nameStr.length, groupId.length);
			for (int i = 0; i < length; i++) {
				TabBean tab = new TabBean(nameStr[i], groupId[i]);
				groupTabList.add(tab);
			}
		}
		orgListScrollview.initdata(groupTabList);
		orgListScrollview
				.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Tapping the current level does nothing, the company head tab goes back,
						// and any other tab reloads that group and remembers its index so the tabs
						// after it are trimmed on success.
						if (position == groupTabList.size() - 1) {
							return;
						} else if (position == 0
								&& TextUtils.isEmpty(groupTabList
										.get(position).groupId)) {
							back();
						} else if (position < groupTabList.size() - 1) {
							topTabPosition = position;
							getOnlineGroupOrMember(groupTabList.get(position).groupId);
						}
					}
				});

	}

	private void setText(String groupId) {
		// Fetch is attempted only when the login status is 2; otherwise nothing is loaded.
		if (ContactFrameworkManager.getContactInstance().getLoginstatus() != 2) {
		} else {
			this.getOnlineGroupOrMember(groupId);
		}
	}

	// 从本地取得好友的数据
	private void initFriendList(String groupId) {

		// Converts local friend records into person rows; no telephone number is available, so it
		// is set to empty.
		ArrayList<GetMyFriendResponse.FriendInfo> friend = contactFrameworkManager
				.queryIMFriendInfos(groupId);
		String[] online = new String[friend.size()];
		for (int i = 0; i < friend.size(); i++) {
			GetOnlineGroupOrMemberResponse.GroupOrMemberData item = new GetOnlineGroupOrMemberResponse.GroupOrMemberData();
			item.displayname = friend.get(i).reqname;
			item.username = friend.get(i).reqloginid;
			item.contactid = friend.get(i).reqmemberid;
			item.photo = friend.get(i).reqphoto;
			item.jianpin = friend.get(i).reqjianpin;
			item.type = "2";
			item.im_account = friend.get(i).reqimaccount;
			item.mail = friend.get(i).reqmail;
			item.mobile = friend.get(i).reqmobile;
			item.telephonenumber = "";
			online[i] = friend.get(i).reqimaccount;
			contentDatas.add(item);
		}
	}

	// 从本地获取自定义组的数据
	private void initCustomgroupMembersList(String groupId) {
		// Members come from the "grouplist" extra; only the first email and first phone of each
		// member are kept.
		ArrayList<EnterDetailInfo> transdata = (ArrayList<EnterDetailInfo>) getIntent()
				.getSerializableExtra("grouplist");
		for (int i = 0; i < transdata.size(); i++) {
			GetOnlineGroupOrMemberResponse.GroupOrMemberData item = new GetOnlineGroupOrMemberResponse.GroupOrMemberData();
			item.displayname = transdata.get(i).mName;
			item.username = transdata.get(i).username;
			item.contactid = transdata.get(i).mID;
			item.photo = transdata.get(i).mPhoto;
			item.jianpin = transdata.get(i).mShortNamePY;
			item.mobile = transdata.get(i).mMobile;
			if (transdata.get(i).mEmails != null
					&& transdata.get(i).mEmails.size() > 0) {
				item.mail = transdata.get(i).mEmails.get(0);
			}
			if (transdata.get(i).mPhones != null
					&& transdata.get(i).mPhones.size() > 0) {
				item.telephonenumber = transdata.get(i).mPhones.get(0);
			}
			item.type = "2";
			item.im_account = transdata.get(i).im_account;
			contentDatas.add(item);
		}
	}

	// 根据选种的企业的群组id获取企业下的人
	private void getOnlineGroupOrMember(String grpupid) {
		// Requests members of the group for the account written as lowercase account, "@", and
		// ecid; the reply is posted to OnLinehandler as what 1105 on success or 1106 on failure.
		showProgressBar();
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		requestId = grpupid;
		ContactFrameworkManager.getContactInstance().getOnlineGroupOrMember(
				OnLinehandler,
				personInfo.getAccount().toLowerCase() + "@"
						+ settinfo.getEcid(), grpupid, 0, 0);
	}

	// 接受通过网络获取的数据并刷新画面
	Handler OnLinehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so rows, selection ids and breadcrumb are updated together
			// with no other click handled in between.
			switch (msg.what) {
			case 1105:
				oldId = requestId;
				// The old list object is emptied before the reference is swapped for the new rows
				// in msg.obj.
				contentDatas.clear();
				contentSelectId.clear();
				defaultContentSelectId.clear();
				departmentSelectId.clear();
				contentDatas = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
				if (contentDatas != null) {
					// The user's own row, unless forwarding or selecting for sprite, records myId
					// and is not matched further; other rows are marked as default, selected or
					// selected department from the shared lists.
					for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : contentDatas) {
						// 发送IM消息界面
						if (!"forward_to_im".equals(comefromType)
								&& !"select_person_from_sprite"
										.equals(comefromType)
								&& personInfo.getAccount().equalsIgnoreCase(
										gd.username)) {
							myId = gd.contactid;
							continue;
						}
						for (EnterDetailInfo info : defaultSelectPersionList) {
							if (info.mID.equals(gd.contactid)) {
								defaultContentSelectId.add(gd.contactid);
								break;
							}
						}
						for (EnterDetailInfo info : selectPersionList) {
							if (info.mID.equals(gd.contactid)) {
								contentSelectId.add(gd.contactid);
								break;
							}
						}
						for (GetOnlineGroupOrMemberResponse.GroupOrMemberData department : selectDepartmentList) {
							if (department.contactid.equals(gd.contactid)) {
								departmentSelectId.add(gd.contactid);
								break;
							}
						}

					}
				}
				// Shows the empty-state layout when the fetch returned no rows or null.
				if (contentDatas == null || contentDatas.size() == 0) {
					contentNoDataLayout.setVisibility(View.VISIBLE);
				} else {
					contentNoDataLayout.setVisibility(View.GONE);
				}
				try {
					// In org mode the adapter is first created here, since initDatas builds none
					// for that mode.
					if (contentAdapter == null) {
						contentAdapter = new ContactsListAdapter(
								ContactsListActivity.this, contentDatas, type);
						contentLV.setAdapter(contentAdapter);
					} else {
						contentAdapter.setData(contentDatas);

					}
					contentAdapter.setMyId(myId);
					contentAdapter.setSelectId(contentSelectId);
					contentAdapter.setDefaultSelectId(defaultContentSelectId);
					contentAdapter.setIsDepartmentSelectable(isDepartmentSelectable);
					contentAdapter.setIsCheckActiveUser(isCheckActiveUser);
					contentAdapter.setDisplayType(displayType);
					contentAdapter.setDepartmentSelectId(departmentSelectId);
					contentAdapter.notifyDataSetChanged();
					initAdapterClick();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Only type 1 syncs select-all here; friend and custom group modes set it in
				// notifyContentListSelect.
				if (type == 1) {
					selectAllCheckBox.setChecked(checkListIsSelected());
					isSelectAll = checkListIsSelected();
				}
				setSelectNum();
				contentLV.setSelection(0);
				// Breadcrumb update. Example: tabs Co, A, B, C with A tapped (index 1) trims to
				// Co, A and removes the views after index 1; a drill-down instead appends the
				// tapped tab.
				if (clickTab != null) {
					groupTabList.add(clickTab);
					orgListScrollview.addView(clickTab);
					clickTab = null;
				}
				while (!(topTabPosition + 1 >= groupTabList.size() || topTabPosition == -1)) {
					groupTabList.remove(topTabPosition + 1);
				}
				if (topTabPosition != -1) {
					orgListScrollview.removeAfterView(topTabPosition + 1);
				}
				topTabPosition = -1;
				hideProgressBar();
				break;

			case 1106:
				// A privilege error (arg1 1117) in offline type 2 closes the screen with
				// RESULT_CODE_CONTACT_FRESH; every other failure only shows a toast.
				if (type == 2
						&& GlobalConfig.mdatatypeisonline == false
						&& msg.arg1 == 1117) {
					new MessageDialog.Builder(ContactsListActivity.this)
							.setTitle(Utils.getString(R.string.contact_tip))
							.setContent(
									Utils.getString(R.string.contact_error_noprivilege))
							.setOKButton(R.string.contact_sure,
									new MessageDialog.Builder.OnOKClickListener() {

										@Override
										public void onOKClick(View v) {
											setResult(RESULT_CODE_CONTACT_FRESH);
											finish();
										}
									}).create().show();
				} else {
					showToast(Utils.getString(R.string.get_contact_error));
				}
				// Pending breadcrumb changes are dropped so the tabs keep matching the rows still
				// on screen.
				clickTab = null;
				topTabPosition = -1;
				hideProgressBar();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_ORG_PHOTO_CHANGE && resultCode == RESULT_OK) {
			if (data != null) {
				String photoUrl = data.getStringExtra("photoUrl");
				// Writes the returned photo URL into the row that was opened, then refreshes the
				// adapter.
				contentDatas.get(myOrgPosition).photo = photoUrl;
				contentAdapter.setData(contentDatas);
				contentAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_SELECT_PERSON
				&& resultCode == RESULT_OK) {

			if (data != null && (type == 1 || type == 3 || type == 11)) {// 新增群组界面选人

				// Takes back the selection edited on GroupSelectPersonActivity, then re-marks the
				// visible rows.
				selectPersionList = StartGroupChatActivity.groupChatSelectPerson;// 获取选择的结果

				notifyListViewSelect();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * True when every selectable department and every eligible person row is picked; self, default
	 * and, under active-user checking, inactive rows don't count. An empty list yields true.
	 */
	public boolean checkListIsSelected() {
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if ((isDepartmentSelectable && "1".equals(item.type))
					&& !departmentSelectId.contains(item.contactid)) {
				return false;
			}
			if ("2".equals(item.type)) {
				if (item.contactid.equals(myId)) {
					continue;
				}
				if (defaultContentSelectId.contains(item.contactid)) {
					continue;
				}
				if (isCheckActiveUser && item.activeuser == false) {
					continue;
				}
				if (!contentSelectId.contains(item.contactid)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when at least one person row is neither self nor a default; department and inactive
	 * rows are not considered here.
	 */
	public boolean checkIsCanSelectAll() {
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if ("2".equals(item.type)) {
				if (item.contactid.equals(myId)) {
					continue;
				}
				if (defaultContentSelectId.contains(item.contactid)) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void notifyContentListSelect() {
		contentSelectId.clear();
		defaultContentSelectId.clear();
		departmentSelectId.clear();
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if ("2".equals(item.type)) {
				for (EnterDetailInfo selectItem : selectPersionList) {
					if (item.contactid.equals(selectItem.mID)) {
						contentSelectId.add(item.contactid);
					}
				}
			}
		}
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if ("2".equals(item.type)) {
				for (EnterDetailInfo selectItem : defaultSelectPersionList) {
					if (item.contactid.equals(selectItem.mID)) {
						defaultContentSelectId.add(item.contactid);
					}
				}
			}
		}
		if (isDepartmentSelectable) {
			for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
				for (GetOnlineGroupOrMemberResponse.GroupOrMemberData selectItem : selectDepartmentList) {
					if ("1".equals(item.type)
							&& item.contactid.equals(selectItem.contactid)) {
						departmentSelectId.add(item.contactid);
					}
				}
			}
		}

		contentAdapter.setSelectId(contentSelectId);
		contentAdapter.setDefaultSelectId(defaultContentSelectId);
		contentAdapter.setDepartmentSelectId(departmentSelectId);
		contentAdapter.notifyDataSetChanged();
		selectAllCheckBox.setChecked(checkListIsSelected());
		isSelectAll = checkListIsSelected();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is missing when org mode started without GROUP_ITEM, so unregistering is
		// skipped.
		if (broadcastReceive != null) {
			unregisterReceiver(broadcastReceive);
		}
	}

	/**
	 * Counts person rows not yet picked, excluding self and defaults; inactive users are still
	 * counted.
	 */
	private int getUnselectedPersonNum() {
		int count = 0;
		for (int i = 0; i < contentDatas.size(); i++) {
			// 筛选未选择的人加overall上
			if ("2".equals(contentDatas.get(i).type)
					&& (!contentSelectId.contains(contentDatas.get(i).contactid))
					&& !(contentDatas.get(i).contactid.equals(myId))
					&& !(defaultContentSelectId
							.contains(contentDatas.get(i).contactid))) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onPersonSelectChanged(boolean isAdd,
			EnterDetailInfo clickItem) {
		if (isAdd) {
			if (!contentSelectId.contains(clickItem.mID)) {
				contentSelectId.add(clickItem.mID);
			}
		} else {
			contentSelectId.remove(clickItem.mID);
		}

		if (contentAdapter != null) {
			contentAdapter.setSelectId(contentSelectId);
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One breadcrumb entry: a display name plus the group id to fetch, empty for the company head
	 * tab.
	 */
	public static class TabBean {
		public TabBean(String groupName, String groupId) {
			this.groupName = groupName;
			this.groupId = groupId;
		}

		public String groupName;

		public String groupId;
	}

}
