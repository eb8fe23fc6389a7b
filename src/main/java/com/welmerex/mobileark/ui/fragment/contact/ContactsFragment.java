/*
 * Shows the contacts home screen: an organization list, rows leading to friends, groups, frequent
 * contacts, custom groups and channels, and a top bar with search and an "add" popup. The
 * organization list is either a tree (ListView with SimpleTreeAdapter, rows in mDatas) or a linear
 * expandable list (ContactsLinearAdapter over mLinearDatas, where index 0 is "my department" and
 * index 1 the organization). onCreate fixes which one is used, and it must run before
 * onViewCreated inflates the matching page. Data comes from the ContactFrameworkManager singleton,
 * read from local storage or requested online. Replies reach the shared `handler`, whose message
 * codes switch the list, the failure layer, the reload dialog and the spinner. Login results reach
 * `logincallback`, which can be triggered by the reload button, by onLoad or by the login
 * broadcast.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.channel.ui.ChannelListIndexActivity;
import com.welmerex.mobileark.channel.ui.ChannelSearchActivity;
import com.welmerex.mobileark.manager.FileBean;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.manager.TreeListViewAdapter;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.service.NotifyService;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.ContactCommonActivity;
import com.welmerex.mobileark.ui.activity.ContactGroupActivity;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.activity.CustomCommonGroupActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.MyDepartmentActivity;
import com.welmerex.mobileark.ui.activity.MyFriendActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.SearchMyFriendActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.adapter.SimpleTreeAdapter;
import com.welmerex.mobileark.ui.adapter.ViewPagerAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.CircularProgress;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.StickyNavLayout;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshContact;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.EventBusMap;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.ScanUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Request code for ContactsListActivity launches; onActivityResult pairs it with result 6 to
	 * rebuild offline linear data.
	 */
	private static final int REQUEST_CODE_TO_CONTACTS = 1002;
	/**
	 * Request code checked in onActivityResult: when the returned intent carries a true
	 * "todeleteandclose" extra, onLoad runs again.
	 */
	private static final int TOIMGROUP = 1001;
	private static final String TAG = ContactsFragment.class.getSimpleName();

	/**
	 * Both are read once in onCreate; their account and ecid are joined as "account@ecid" to
	 * identify the user in online requests and frequent-contact syncs.
	 */
	private PersonInfo personInfo = null;
	private OaSetInfo settinfo = null;

	/**
	 * One-shot receiver set up by onClikRefresh when a sync is already running; each new setup
	 * unregisters the previous one, and it unregisters itself after the first
	 * "contact.datachange.notify" it sees, or in onDestroy.
	 */
	private BroadcastReceiver broadcastReceive = null;
	private BroadcastReceiver imgroupbroadcastReceive = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy; reacts to the contact login broadcasts
	 * only while the failure layer or the reload dialog is showing.
	 */
	private BroadcastReceiver reloginReceive = null;

	/**
	 * Taken lazily from ContactFrameworkManager.getContactInstance(); several methods re-fetch it
	 * when null before use.
	 */
	private ContactFrameworkManager contactFrameworkManager;

	// 通讯录
	public static boolean addContact = false;
	public static boolean photoIsChanged = false;// 个人信息中的头像是否改变

	/**
	 * Set true by the offline tree click handler when an expanded group lists a member whose
	 * username matches the current account, ignoring case.
	 */
	public static boolean isMySelfExpand = false;

	public RelativeLayout big_lay;
	private RelativeLayout load_false_lay;// 功能:图片放大,故障层
	private LinearLayout my_friend_layout, my_group_layout,
			my_contact_common_layout, my_contact_customcommongroup_layout,
			channel_layout, add_friend_lay, group_img_lay, contact_img_lay;

	private Context context;
	private AddContactDialog addContactDialog;
	/**
	 * Works as a flag: it starts at 10, handler message 1 sets it to 102, and message 0 reveals
	 * the list only once that has happened.
	 */
	private int i = 10;
	private CircularProgress circularProgress_contact;
	private TextView reload_btn;
	private RelativeLayout reload_dialog;
	private RelativeLayout my_department_layout;
	private TextView company_name, company_num;
	public ArrayList<GetGroupResponse.GroupData> group = new ArrayList<GetGroupResponse.GroupData>();
	/**
	 * contactsAll holds the frequent contacts from getCommonContact and is passed to
	 * ContactsListActivity and used to mark people as frequent; member holds the members of the
	 * tree group clicked last.
	 */
	private ArrayList<EnterDetailInfo> contactsAll, member = new ArrayList<EnterDetailInfo>();

	/**
	 * Rows of the tree view, rebuilt by initDatas from local groups or by initDatasOnLine from an
	 * online reply; each SimpleTreeAdapter built here reads this list.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private ArrayList<GetMyFriendResponse.FriendInfo> myFriend = new ArrayList<GetMyFriendResponse.FriendInfo>();
	private boolean isTreeOrg = false;// 是否为树形结构，true为是，false为否
	/**
	 * Rows of the linear view; after initLinearDatas it holds exactly two entries, so code that
	 * writes organization data checks size() >= 2 before using index 1.
	 */
	private ArrayList<OrgLinearBean> mLinearDatas = new ArrayList<OrgLinearBean>();
	private ListView orgList;
	/**
	 * orgAdapter drives the offline tree; onLineAdapter is created on each online reply (handler
	 * 1105) and is the one whose rows get photo refreshes.
	 */
	private SimpleTreeAdapter<FileBean> orgAdapter, onLineAdapter;
	private TagExpandableListView orgLinearList;
	private ContactsLinearAdapter orgLinearAdapter;
	private ArrayList<FriendtypeHandleResponse.TypeInfo> myFriendGroup = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	private StickyNavLayout id_stickynavlayout_contain;
	private ChoicePopupWindow addPopWindow;
	private RelativeLayout company_department_layout;
	private ImageView waterMark;
	private View orgPage;
	private ViewPager tabPager;
	private List<View> tabViews;

	/**
	 * Request codes for PersonalInfoActivity; onActivityResult handles both the same way,
	 * refreshing a row's photo in the online tree.
	 */
	private final int MY_FRIEND_PHOTO_CHANGE = 4;
	private final int MY_ORG_PHOTO_CHANGE = 5;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Read before super.onCreate so both are set before any later lifecycle step builds the
		// "account@ecid" id from them.
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		super.onCreate(savedInstanceState);
		// Registers on the default bus here and on bus 1 further down; onDestroy unregisters from
		// both.
		EventBus.getDefault().register(this);
		// isTreeOrg is assigned only here, so the view type stays fixed for the fragment's life:
		// without the license module the tree layout is used, otherwise the linear one.
		isTreeOrg = !MenuUtil.isLicenseModule(mActivity, "newcontact");
		IntentFilter imgroupfilter = new IntentFilter();
		imgroupfilter.addAction("im_groupdisdeldis");

		// 会话的时候广播
		IntentFilter reloginfilter = new IntentFilter();
		reloginfilter.addAction(mActivity.getApplicationContext()
				.getPackageName() + ".contactloginok");
		// On a login-ok broadcast, the current login status is sent to logincallback as the
		// message code, so the same code path handles a reload button press and a login finished
		// elsewhere.
		reloginReceive = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {

				if (intent
						.getAction()
						.equals(mActivity.getApplicationContext()
								.getPackageName() + ".contactloginok")) {
					if ((load_false_lay.getVisibility() == View.VISIBLE || reload_dialog
							.getVisibility() == View.VISIBLE)
							&& logincallback != null) {
						logincallback.sendEmptyMessage(ContactFrameworkManager
								.getContactInstance().getLoginstatus());
					}

				} else if (intent.getAction().equals(
						mActivity.getApplicationContext().getPackageName()
								+ ".contactloginfail")) {
					// On a login-fail broadcast, the list comes back and both the failure layer
					// and the reload dialog are hidden; reload_btn is made clickable again.
					if (load_false_lay.getVisibility() == View.VISIBLE
							|| reload_dialog.getVisibility() == View.VISIBLE) {
						if (isTreeOrg == true) {
							orgList.setVisibility(View.VISIBLE);
						} else {
							orgLinearList.setVisibility(View.VISIBLE);
						}
						reload_btn.setClickable(true);
						load_false_lay.setVisibility(View.GONE);
						reload_dialog.setVisibility(View.GONE);

					}
				}
			}

		};
		// Registered on the host activity rather than the fragment, so onDestroy must unregister
		// it through mActivity as well.
		mActivity.registerReceiver(reloginReceive, reloginfilter);
		// Bus 1 carries ScreenRecordEvent; the starting projection state is taken from
		// NotifyService.sIsRunning so the popup is right before any event arrives.
		EventBusMap.get(1).register(this);
		isScreenProjecting = NotifyService.sIsRunning;
	}

	private boolean isScreenProjecting = false;
	/**
	 * Status 0 marks projection as running and any other status as stopped; initPopWindow reads
	 * the flag to choose between the stop item and the scan item.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenLogoutEvent(ScreenRecordEvent screenRecordEvent) {
		if (screenRecordEvent.status == 0){
			isScreenProjecting = true;
		}else {
			isScreenProjecting = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Only inflates the layout; all view lookups happen in onViewCreated through initId and
		// initViewPagers.
		View rootView = inflater.inflate(R.layout.mobark_fragment_contactsmain,
				container, false);
		return rootView;
	}
   // 注册回调
	@Override
	public void onAttach(Activity activity) {
		// context is set before super.onAttach and is what getContext() returns.
		context = activity;
		super.onAttach(activity);
		MainActivity mainActivity;
		// The handler is given to MainActivity so messages posted there reach this fragment; when
		// hosted elsewhere, the main activity kept by ActivityManager is used instead, and nothing
		// is set if none exists.
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		} else {
			mainActivity = (MainActivity) ActivityManager.getScreenManager()
					.getMainActivity();
		}
		if (mainActivity != null) {
			mainActivity.setHandler(handler);// 把handler传入MainActivity
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		// getArguments() is read directly, so hosts are expected to pass arguments; with
		// isShowleftBtn true the fragment shows a title and a back button that finishes the host.
		if (getArguments().getBoolean("isShowleftBtn", false) == true) {
			setTitle(Utils.getString(R.string.contact_search_contact));
			showLeftBtnLayout();
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
		// initId must come first: initViewPagers uses load_false_lay, reload_btn, tabPager,
		// tabViews and the row layouts that initId looks up.
		initId(view);
		initViewPagers();
		// Uses the stored policy: policy "1" or no im license hides the friend row; policy "2"
		// with the im license hides the organization pager; any other value with the license
		// changes nothing here.
		if (!getOldContactpolicy().equals("1")
				&& MenuUtil.isLicenseModule(mActivity, "im")) {
			if (getOldContactpolicy().equals("2")) {
				setOrgGone();
			}
		} else {
			setFriendGone();
		}
		// A one-off Handler re-posts itself every 100 ms only while the manager reports it is not
		// initialized and mActivity is null; in every other case it decides once what to show and
		// then wires the top buttons.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (contactFrameworkManager == null) {
					contactFrameworkManager = ContactFrameworkManager
							.getContactInstance();
				}
				if (contactFrameworkManager != null
						&& !contactFrameworkManager.isHasinit()
						&& mActivity == null) {
					sendEmptyMessageDelayed(0, 100);
					return;
				} else {
					if (MainActivity.contactIsOk) {
						// Offline tree mode: an empty local root-group list with login not OK
						// shows the failure layer; with local groups present the view is rebuilt
						// from storage.
						if (!GlobalConfig.mdatatypeisonline && isTreeOrg) {
							if (contactFrameworkManager
									.getChildGroupsByGroupID(null).size() == 0) {
								if (contactFrameworkManager.getLoginstatus() != ContactFrameworkManager.STATUS_OK) {
									if (isTreeOrg == true) {
										orgList.setVisibility(View.GONE);
									} else {
										orgLinearList.setVisibility(View.GONE);
									}
									load_false_lay.setVisibility(View.VISIBLE);
									reload_dialog.setVisibility(View.GONE);
									reload_btn.setClickable(true);
								}
								if (isTreeOrg == true) {
									company_num.setVisibility(View.VISIBLE);
								}
							} else {
								setOrgOrFriend();
								refreshOrgStructure();
							}
						} else {		//在线

							// setFriendVisble hides orgPage and setOrgVisble shows it, so order
							// matters: with policy "0" both run and the organization page ends up
							// visible; with "2" only the first runs and it stays hidden.
							if(! GlobalConfig.contactpolicy.equals("1")){
								setFriendVisble();
							}
							if(! GlobalConfig.contactpolicy.equals("2")){
								setOrgVisble();
							}
							// With login OK the spinner blocks the list and the root request goes
							// out; the reply arrives at handler as 1105 or 1106.
							if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
								showProgressBarUnBlock();// 显示圈圈
								getOnlineGroupOrMember();
							} else {// 重新登录
								if (isTreeOrg == true) {
									orgList.setVisibility(View.GONE);
								} else {
									orgLinearList.setVisibility(View.GONE);
								}
								load_false_lay.setVisibility(View.VISIBLE);
								reload_dialog.setVisibility(View.GONE);
								reload_btn.setClickable(true);
							}
						}
					} else {// 还未拿到通讯录数据，先从本地取
						// Contact data not ready yet: an empty local store only shows the spinner
						// and waits for sendHandlerMsg to post 1223 or 1225, otherwise the stored
						// data is shown right away.
						if (contactFrameworkManager
								.getChildGroupsByGroupID(null).size() == 0) {
							showProgressBarUnBlock();// 显示圈圈
						} else {
							refreshOrgStructure();
						}
					}
					// Top-bar listeners are wired only here, so the search and add buttons do
					// nothing until this delayed step has run.
					initTopBtnListener();
				}
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	private void initId(View view) {
		waterMark = (ImageView) view.findViewById(R.id.watermark_background);
		// The watermark is drawn only when the client watermark policy is "1"; otherwise the image
		// view keeps its layout content.
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			Bitmap bitmap = Watermark.getInstance()
					.createWatermark(context, GaeaMain.WATER_MASK_TEXT);
			waterMark.setImageBitmap(bitmap);
		}
		big_lay = (RelativeLayout) view.findViewById(R.id.big_lay);
		load_false_lay = (RelativeLayout) view.findViewById(R.id.load_false_lay);
		reload_btn = (TextView) view.findViewById(R.id.reload_btn);
		reload_dialog = (RelativeLayout) view.findViewById(R.id.reload_dialog);
		group_img_lay = (LinearLayout) view.findViewById(R.id.group_img_lay);
		contact_img_lay = (LinearLayout) view.findViewById(R.id.contact_img_lay);
		add_friend_lay = (LinearLayout) view.findViewById(R.id.add_friend_lay);

		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		id_stickynavlayout_contain = (StickyNavLayout) view
				.findViewById(R.id.id_stickynavlayout_contain);
		mobark_img_first.setVisibility(View.VISIBLE);

		// The add button appears with either the mrs or the im license; initPopWindow builds its
		// items from the same licenses.
		if (MenuUtil.isLicenseModule(mActivity, "mrs")
				|| MenuUtil.isLicenseModule(mActivity, "im")) {
			mobark_img_third.setVisibility(View.VISIBLE);
		}

		tabPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
		tabViews = new ArrayList<>();
		circularProgress_contact = (CircularProgress) view
				.findViewById(R.id.circularProgress_contact);

		my_friend_layout = (LinearLayout) view.findViewById(R.id.my_friend_layout);
		my_group_layout = (LinearLayout) view.findViewById(R.id.my_group_layout);
		my_contact_common_layout = (LinearLayout) view
				.findViewById(R.id.my_contact_common_layout);
		my_contact_customcommongroup_layout = (LinearLayout) view
				.findViewById(R.id.my_contact_customcommongroup_layout);
		// The custom common group row follows the GlobalSet flag on every view creation.
		if (GlobalSet.contactscustomgroup) {
			my_contact_customcommongroup_layout.setVisibility(View.VISIBLE);
		} else {
			my_contact_customcommongroup_layout.setVisibility(View.GONE);
		}
		channel_layout = (LinearLayout) view.findViewById(R.id.channel_layout);

		my_friend_layout.setOnClickListener(this);
		my_group_layout.setOnClickListener(this);
		my_contact_common_layout.setOnClickListener(this);
		my_contact_customcommongroup_layout.setOnClickListener(this);
		channel_layout.setOnClickListener(this);
		// The sticky layout is told whether it sits in MainActivity (false) or
		// ContactsHomeActivity (true); other hosts leave it unchanged.
		if (getActivity() != null) {
			if (getActivity() instanceof MainActivity) {
				id_stickynavlayout_contain.isCourseOffLine(false);
			} else if (getActivity() instanceof ContactsHomeActivity) {
				id_stickynavlayout_contain.isCourseOffLine(true);
			}
		}

		// Holiday skin icons apply only inside MainActivity and only while the helper reports the
		// skin as valid.
		if (HolidaySkinHelper.getInstance(mActivity).checkValid()
				&& (getActivity() != null)
				&& (getActivity() instanceof MainActivity)
		) {
			changeSkin();
		}
	}

	/**
	 * Each icon is replaced only when the helper returns a drawable; a null keeps the default set
	 * in initId.
	 */
	public void changeSkin() {
		if (HolidaySkinHelper.getInstance(mActivity).getAddImage(mActivity) != null) {
			mobark_img_third.setImageDrawable(HolidaySkinHelper.getInstance(
					mActivity).getAddImage(mActivity));
		}

		if (HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity) != null) {
			mobark_img_first.setImageDrawable(HolidaySkinHelper.getInstance(
					mActivity).getSearchImage(mActivity));
		}
	}

	private void initTopBtnListener() {
		// Search opens SearchAllActivity and then sends a long click to whichever organization
		// list is in use.
		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, SearchAllActivity.class));
				if (isTreeOrg) {
					orgList.performLongClick();
				} else {
					orgLinearList.performLongClick();
				}
			}
		});
		// The back behaviour is switched off before the popup opens; onClick restores it when the
		// big_lay overlay is closed.
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDefaultBack(false);
				initPopWindow(mobark_img_third);
				// With policy "1" the add-friend layout is hidden whenever the popup is opened.
				if(GlobalConfig.contactpolicy.equals("1")){
					add_friend_lay.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onCustomBackPressed() {
		// Returning false leaves the back press to the host.
		return false;
	}

	private void initViewPagers() {
		LayoutInflater mLi = LayoutInflater.from(mActivity);
		// The page layout follows isTreeOrg; initOrgStructure then looks up the views that exist
		// only in that layout.
		if (isTreeOrg) {
			orgPage = mLi.inflate(R.layout.mobark_org_structure, null);
		} else {
			orgPage = mLi.inflate(R.layout.mobark_org_structure_linear, null);
		}

		initOrgStructure(orgPage);
		boolean isneedlogin = false;
		// Login is counted as needed whenever the status is not STATUS_OK, but the failure layer
		// is shown only when the status is exactly STATUS_FAILED at this moment.
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager
					.getContactInstance();
			if (contactFrameworkManager.getLoginstatus() != ContactFrameworkManager.STATUS_OK) {
				isneedlogin = true;
			}
		} else if (contactFrameworkManager.getLoginstatus() != ContactFrameworkManager.STATUS_OK) {
			isneedlogin = true;
		}

		if (isneedlogin
				&& contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_FAILED) {
			load_false_lay.setVisibility(View.VISIBLE);
		}

		// The reload button disables itself and shows the reload dialog until logincallback or the
		// login broadcast makes it clickable again.
		reload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reload_btn.setClickable(false);
				reload_dialog.setVisibility(View.VISIBLE);
				InitUtil.reLonginContactandIM(mActivity, logincallback, null);
			}
		});
		if (!MenuUtil.isLicenseModule(mActivity, "im")) {// 没有im模块，隐藏群组入口
			my_group_layout.setVisibility(View.GONE);
		}

		if (!MenuUtil.isLicenseModule(mActivity, "im")) {// 没有im模块，隐藏好友入口
			my_friend_layout.setVisibility(View.GONE);
		}

		if (!MenuUtil.isLicenseModule(mActivity, "mrs")) {
			channel_layout.setVisibility(View.GONE);
		}

		// The pager holds this single organization page.
		tabViews.add(orgPage);

		tabPager.setAdapter(new ViewPagerAdapter(tabViews));
		initBtnListener();
	}

	/**
	 * Rebuilds offline data; getCommonContact runs first so contactsAll is current for later
	 * clicks. Linear mode only clears the organization children and re-requests them online, with
	 * the reply arriving at handler as 1105.
	 */
	private void initDatas() {
		getCommonContact();
		if (isTreeOrg == false) {
			companyNum = contactFrameworkManager.getALLMembersCount();
			if (mLinearDatas != null && mLinearDatas.size() >= 2) {
				mLinearDatas.get(1).childList.clear();
			}
			getOnlineGroupOrMember();
		} else {
			// This overwrites the shared group field, which the offline tree click handler also
			// writes.
			group = contactFrameworkManager.getChildGroupsByGroupID(null);
			if (group != null && group.size() == 0) {

			}
			companyNum = 0;
			mDatas.clear();
			companyNum = contactFrameworkManager.getALLMembersCount();
			for (int i = 0; i < group.size(); i++) {
				// Root groups get parent id "-1" so FileBean treats them as top-level rows; this
				// changes the objects the manager returned.
				if (group.get(i).mParentgroupId == null) {
					group.get(i).mParentgroupId = "-1";
				}
				// Only groups with has_privilege > 0 become rows; the count is 0 when mCountAll is
				// null, otherwise its text is parsed, e.g. "12" gives 12.
				if (group.get(i).has_privilege > 0) {
					mDatas.add(new FileBean(group.get(i).group_id,
							group.get(i).mParentgroupId, group.get(i).mName,
							group.get(i).mPinYin, "group",
							group.get(i).mCountAll == null ? 0 : Integer
									.valueOf(group.get(i).mCountAll.toString())));
				}
			}
		}
	}

	private void initDatasOnLine(
			List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> onlineGroupOrMemberList) {

		// A null reply leaves the current rows untouched; otherwise the old rows are dropped
		// before the new ones are added.
		if (onlineGroupOrMemberList != null) {
			if (isTreeOrg == true) {
				mDatas.clear();
			} else {
				if (mLinearDatas != null && mLinearDatas.size() >= 2) {// mLinearDatas第二个child存放组织数据
					mLinearDatas.get(1).childList.clear();
				}
			}
			for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : onlineGroupOrMemberList) {
				if (isTreeOrg == true) {
					String type;
					// In this online list, type "2" marks a member and any other type a group;
					// every row is placed at root level with parent "-1" and count 0.
					if (gd.type.equals("2")) {
						type = "member";
					} else {
						type = "group";
					}
					mDatas.add(new FileBean(gd.contactid, "-1", gd.displayname,
							gd.jianpin, type, Integer.parseInt("0")));
				} else {
					// Linear rows are appended to the organization entry at index 1, so
					// initLinearDatas must have run first, as handler 1105 ensures.
					if (mLinearDatas != null && mLinearDatas.size() >= 2) {// mLinearDatas第二个child存放组织数据
						mLinearDatas.get(1).childList
								.add(new OrgLinearChildBean(gd.type, gd.photo,
										gd.contactid, gd.displayname, gd.jianpin,
										gd.memberCountAll, gd.im_account,
										gd.username, gd.mail, gd.mobile,
										gd.telephonenumber,gd.activeuser));
					}
				}
			}
		}
	}

	/**
	 * Collects the IM account of every friend in every friend type and asks for their online state
	 * through the shared handler; it runs on a worker thread from handler 1223.
	 */
	private void getOnline() {// 我的好友获取在线信息
		List<String> onLine = new ArrayList<String>();
		if (contactFrameworkManager.isHasinit()) {
			myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
		}
		if (myFriendGroup != null) {
			for (int i = 0; i < myFriendGroup.size(); i++) {
				myFriend = contactFrameworkManager
						.queryIMFriendInfos(myFriendGroup.get(i).typeid);
				for (int y = 0; y < myFriend.size(); y++) {
					onLine.add(myFriend.get(y).reqimaccount);
				}
			}
		}
		// With no accounts, message 1024 goes to handler, which has no case for it and ignores it.
		if (onLine.size() == 0) {
			handler.sendEmptyMessage(1024);// nodata
		} else {
			// Empty or null accounts become "", so the array keeps the same length and order as
			// the list, e.g. ["a", null, "b"] becomes ["a", "", "b"].
			String[] onLinePer = new String[onLine.size()];
			for (int i = 0; i < onLine.size(); i++) {
				if (!TextUtils.isEmpty(onLine.get(i))) {
					onLinePer[i] = onLine.get(i);
				}
			}
			for (int i = 0; i < onLinePer.length; i++) {
				if (onLinePer[i] == null) {
					onLinePer[i] = "";
				}
			}
			yuntxImGroup.getFhimOnLine(onLinePer, handler, true);
		}
	}

	private void initOrgStructure(View v) {
		// Tree mode binds the list and the company header views; linear mode adds a header and
		// builds the adapter over mLinearDatas, which may still be empty at this point.
		if (isTreeOrg == true) {
			orgList = (ListView) v.findViewById(R.id.id_stickynavlayout_innerscrollview);
			company_name = (TextView) v.findViewById(R.id.company_name);
			company_num = (TextView) v.findViewById(R.id.company_num);
			my_department_layout = (RelativeLayout) orgPage.findViewById(R.id.my_department_layout);
			company_department_layout = (RelativeLayout) v.findViewById(R.id.company_department_layout);
		} else {
			orgLinearList = (TagExpandableListView) v
					.findViewById(R.id.id_stickynavlayout_innerscrollview);
			orgLinearList.setHeaderView(LayoutInflater.from(mActivity).inflate(
					R.layout.mobark_org_structure_linear_header, orgLinearList, false));
			initOrgLinearAdapter();
		}
	}

	private void initBtnListener() {
		// Only the tree layout has a "my department" row; it opens MyDepartmentActivity.
		if (isTreeOrg == true) {
			my_department_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mydepartmentintent = new Intent(mActivity,
							MyDepartmentActivity.class);
					startActivity(mydepartmentintent);
				}
			});
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart visible:" + isVisible());
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		Log.d(TAG, "visible:" + isVisible());
		// onLoad runs only while the fragment is visible, and before super.onResume.
		if (isVisible()) {
			onLoad();
		}
		super.onResume();
	}

	private void getCommonContact() {
		// The frequent contacts come from the online or the local source, following the global
		// data mode.
		if (GlobalConfig.mdatatypeisonline) {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
		} else {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode. Result 6 rebuilds offline linear data only for requests
		// from the contact list. RESULT_OK and PHOTO_CHANGE_OK share one path that branches on requestCode.
		switch (resultCode) {
			case 6:// 群部门变更
				if(requestCode == REQUEST_CODE_TO_CONTACTS) {
					if (!GlobalConfig.mdatatypeisonline && !isTreeOrg) {
						initDatas();
						onClickStructureList();
					}
				}
				break;
			case Activity.RESULT_OK:
			case PersonalInfoActivity.PHOTO_CHANGE_OK:
				Log.d(TAG, "切换fragment");
				if (data != null) {
					// Both photo request codes update the online tree row named by the "memberId"
					// extra; in linear mode they do nothing.
					if (requestCode == MY_FRIEND_PHOTO_CHANGE) {
						String photoUrl = data.getStringExtra("photoUrl");
						if (isTreeOrg) {
							onLineAdapter.refreshPhoto(
									data.getStringExtra("memberId"), photoUrl);
						}
					} else if (requestCode == MY_ORG_PHOTO_CHANGE) {
						String photoUrl = data.getStringExtra("photoUrl");
						if (isTreeOrg) {
							onLineAdapter.refreshPhoto(
									data.getStringExtra("memberId"), photoUrl);
						}
					} else if(requestCode == TOIMGROUP){
						// TOIMGROUP results reload the screen only when the extra is true.
						boolean todeleteandclose = data.getBooleanExtra("todeleteandclose",false);//要不要关闭
						if(todeleteandclose){
							onLoad();
						}
					}
				}

				break;
			default:
				break;
		}

	}

	public void onLoad() {
		Log.d(TAG, "onLoad");
		// Group puzzle images are requested with the shared handler; their reply (1027) is only
		// logged.
		IMUtil.getPuzzle(handler);

		// 拿到组织名称和人数
		if (contactFrameworkManager != null) {
			// The manager's name is replaced by the stored "contact.organizationname" preference,
			// which defaults to GlobalConfig.mOrgName.
			String companyName = contactFrameworkManager.getOrgName();
			companyName = ActivityUtil.getPreference(mActivity,
					"contact.organizationname",
					GlobalConfig.mOrgName, false);
			if (companyName != null) {
				if (isTreeOrg) {
					// companyNum is shown as text; it only holds a count after initDatas or
					// refreshOrgStructure has filled it, and is 0 before that.
					company_name.setText(companyName);
					company_num.setText("" + companyNum);
				} else {
					setCompanyName(companyName);
					setCompanyNum("" + companyNum);
				}
			}
			// Missing, failed or offline login triggers a contact and IM re-login, with the result
			// going to logincallback.
			switch (contactFrameworkManager.getLoginstatus()) {// 重新登录
				case ContactFrameworkManager.STATUS_NONE:
				case ContactFrameworkManager.STATUS_FAILED:
				case ContactFrameworkManager.STATUS_OFFLINE:
					InitUtil.reLonginContactandIM(mActivity, logincallback, null);
					break;
				case ContactFrameworkManager.STATUS_OK:
					if (GlobalConfig.mdatatypeisonline) {

					}
					break;
				default:
					break;
			}
		}
		// Offline mode with contact data ready asks for a refresh; onClikRefresh itself returns
		// early unless 30 minutes have passed since the last sync.
		if (!GlobalConfig.mdatatypeisonline  && MainActivity.contactIsOk) {
			onClikRefresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {// 界面没创建的时候，不会调用次方法
		Log.d(TAG, "onHiddenChanged," + hidden);
		Log.d(TAG, "onHiddenChanged,isVisible:" + isVisible());
		// Reloads only when the fragment is shown again and is visible.
		if (!hidden&& isVisible()) {// 当fragment可见时
			onLoad();
		}
		super.onHiddenChanged(hidden);

	}

	@Override
	public void initHandler(Message msg) {

	}

	private View currentBtn;

	private void changeSelected(View btn) {
		// currentBtn has to be set before the first call, because the previous selection is
		// cleared first.
		currentBtn.setSelected(false);
		btn.setSelected(true);
		currentBtn = btn;
	}

	/**
	 * Returns the index of the first entry whose mShortNamePY starts with the given letter,
	 * ignoring case. A null, blank or "#" index or an empty list gives 0; no match gives -1.
	 * Example: "b" against ["ZS", "BL"] gives 1.
	 */
	public static int searchFirstNamePositionByChar(String index,
														ArrayList<EnterDetailInfo> vcards) {
		int position = 0;
		if (index != null && index.trim().length() != 0
				&& !"#".equalsIgnoreCase(index) && vcards != null
				&& !vcards.isEmpty()) {
			try {
				String s = index.toUpperCase();
				for (int i = 0; i < vcards.size(); i++) {
					ContactsInfo pv = vcards.get(i);
					// An entry with an empty mShortNamePY throws here; the catch logs it and the
					// method returns -1.
					String startchar = pv.mShortNamePY.substring(0, 1)
							.toUpperCase();
					// The whole uppercased index is compared with one letter, so an index of two
					// or more letters never matches and the result is -1.
					if (startchar.equals(s)) {
						return i;
					}
				}
			} catch (Exception e) {
				Log.e("error", "ContactsActivity.searchFirstNamePositionByChar(): "
						+ e.getMessage());
			}
			position = -1;
		}
		return position;
	}

	@Override
	public void onClick(View view) {
		// Any click first closes the big_lay overlay if it is showing and restores the default
		// back handling.
		if (big_lay != null && big_lay.isShown()) {
			big_lay.setVisibility(View.GONE);
			setDefaultBack(true);
		}
		switch (view.getId()) {
			case R.id.my_friend_layout:
				MyFriendActivity.actionStart(getActivity(), 0);
				break;
			case R.id.my_group_layout:
				ContactGroupActivity.actionStart(getActivity(), 0);
				break;
			case R.id.my_contact_common_layout:
				ContactCommonActivity.actionStartForResult(getActivity(), 0);
				break;
			case R.id.my_contact_customcommongroup_layout:
				CustomCommonGroupActivity.actionStart(getActivity(), 0);
				break;
			case R.id.channel_layout:
				ChannelListIndexActivity.actionStart(getActivity(), 0);
				break;
			default:
				break;
		}

	}

	/**
	 * Wires row clicks for data loaded online. Linear clicks are accepted only for valid positions
	 * in an expanded group; tree clicks expand groups by asking the server for their children.
	 */
	public void onClickStructureListOnLine() {
		if (isTreeOrg == false) {
			orgLinearList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
					if (groupPosition < mLinearDatas.size()
							&& childPosition < mLinearDatas.get(groupPosition).childList.size()
							&& !orgLinearAdapter.isCollapseGroup(groupPosition)) {
						OrgLinearChildBean orgLinearChildBean = mLinearDatas.get(
								groupPosition).childList.get(childPosition);
						// Linear child type "2" opens the person page with only the contact id
						// set; any other type opens ContactsListActivity for that group.
						if ("2".equals(orgLinearChildBean.type)) {
							EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
							enterDetailInfo.mID = orgLinearChildBean.contactid;
							PersonalInfoActivity.actionStart(getActivity(),
									enterDetailInfo);
						} else {
							Intent intent = new Intent(mActivity,
									ContactsListActivity.class);
							intent.putExtra("group_item", orgLinearChildBean);
							// The company name passed on is the last entry's name, which
							// setCompanyName writes into index 1.
							intent.putExtra("company_name", mLinearDatas
									.get(mLinearDatas.size() - 1).name);
							intent.putExtra("contactsAll", contactsAll);
							intent.putExtra("type_data", 2);
							String menuid = getArguments().getString("menuid");
							if (StringUtils.isNotEmpty(menuid)) {
								intent.putExtra("title", MenuUtil.getMenuById(
										mActivity, menuid).getHeadTitle());
							}
							startActivityForResult(intent, REQUEST_CODE_TO_CONTACTS);
						}
					}
					// Returning false lets the list run its default child-click handling as well.
					return false;
				}
			});
		} else {
			onLineAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, final int position,
										View view) {
					// Nodes that already have children are toggled locally without a request.
					if (!node.isLeaf()) {
						node.setExpand(node.isExpand() ? false : true);
						onLineAdapter.expandOrCollapse(position);
					} else if (!node.getType().equals("member")) {
						final int pos = position;
						final Node nodeCopy = node;
						// A new reply handler is made for each click, capturing the clicked
						// position and node so the children go under the right parent.
						Handler OnLinehandler = new Handler() { // 请求在线通讯录名单
							@SuppressLint("ShowToast")
							@SuppressWarnings("unchecked")
							public void handleMessage(android.os.Message msg) {
								switch (msg.what) {
									case 1105:
										// Here type "1" means group and anything else member; the
										// reply is walked from last to first, as in the offline
										// tree branch.
										List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> member = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
										if (member != null) {
											for (int i = member.size() - 1; i >= 0; i--) {
												String type;
												if (member.get(i).type
														.equals("1")) {
													type = "group";
												} else {
													type = "member";
												}
												onLineAdapter.addExtraNode(pos,
														member.get(i).contactid,
														nodeCopy.getId(),
														member.get(i).displayname,
														member.get(i).jianpin, type, -1,
														false, member.get(i).photo,
														false);

											}
										}
										// An empty or missing reply still marks the node through
										// setNodeExpand, so it is not left waiting for children.
										if (member == null || member.size() == 0) {
											onLineAdapter
													.setNodeExpand(nodeCopy);
										}
										onLineAdapter.notifyDataSetChanged();
										hideProgressBar();
										break;
									case 1106:
										showToast(Utils
												.getString(R.string.get_contact_error));
										hideProgressBar();
										break;
									default:
										break;
								}
							}
						};
						// A collapsed node fetches its direct children for the "account@ecid" id,
						// lowercasing the account first; an expanded node is only handed to
						// setNodeExpand.
						if (!node.isExpand()) {
							showProgressBar();// 显示圈圈
							contactFrameworkManager.getOnlineGroupOrMember(
									OnLinehandler,
									personInfo.getAccount().toLowerCase() + "@"
											+ settinfo.getEcid(), node.getId(), 0, 0);
						} else {
							onLineAdapter.setNodeExpand(nodeCopy);
							onLineAdapter.notifyDataSetChanged();
						}
					} else {
						// A member opens PersonalInfoActivity for result MY_ORG_PHOTO_CHANGE,
						// passing the node id and photo URL that onActivityResult uses to refresh
						// the row.
						EnterDetailInfo personDetailInfo = new EnterDetailInfo();
						Intent intent = new Intent(context,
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
						intent.putExtra("memberId", node.getId());
						intent.putExtra("photoUrl", node.getPhotoUrl());
						intent.putExtras(bundle);
						startActivityForResult(intent, MY_ORG_PHOTO_CHANGE);
					}
				}
			});
		}
	}

	/**
	 * Wires row clicks for locally stored data. Linear clicks open ContactsListActivity for valid
	 * expanded rows; tree clicks on group leaves load their children from local storage.
	 */
	public void onClickStructureList() {
		if (isTreeOrg == false) {
			orgLinearList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
					if ((groupPosition < mLinearDatas.size())
							&& (childPosition < mLinearDatas.get(groupPosition).childList
							.size())
							&& !orgLinearAdapter.isCollapseGroup(groupPosition)) {

						Intent intent = new Intent(mActivity,
								ContactsListActivity.class);
						intent.putExtra("group_item",
								mLinearDatas.get(groupPosition).childList
										.get(childPosition));
						intent.putExtra(
								"company_name",
								mLinearDatas.get(mLinearDatas.size() - 1).name);
						intent.putExtra("contactsAll", contactsAll);
						intent.putExtra("type_data", 2);
						String menuid = getArguments().getString("menuid");
						if (StringUtils.isNotEmpty(menuid)) {
							intent.putExtra("title", MenuUtil.getMenuById(
									mActivity, menuid).getHeadTitle());
						}
						startActivityForResult(intent, REQUEST_CODE_TO_CONTACTS);
					}
					return false;
				}
			});
		} else {
			orgAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, final int position, View view) {
					// Nodes that already have children are not handled here.
					if (!node.isLeaf()) {// 有子组织时不处理

					} else {
						// 点击区域到组
						if (!node.getType().equals("member")) {
							// Overwrites the shared group and member fields with the clicked
							// group's direct subgroups and members.
							group = contactFrameworkManager
									.getChildGroupsByGroupID(node.getId());
							member = contactFrameworkManager
									.getChildMembersByGroupID(node.getId());
							ArrayList<String> rootGroupNum = new ArrayList<String>();
							for (GetGroupResponse.GroupData gd : group) {
								rootGroupNum.add(gd.group_id);
							}
							int groupNum = 0;
							Log.d(TAG, "onClickStructureList()-!node.getType().equals(member)--="
									+ node.getId());
							// Subgroups are added from last to first; the loop needs rootGroupNum
							// and group to be the same size, which holds because the list is built
							// from group just above.
							for (int i = group.size() - 1; i >= 0 && i < rootGroupNum.size(); i--) {// 降序添加----反转
								if (rootGroupNum.size() != group.size()) {
									continue;
								}
								// A subgroup's count is 0 when mCountAll is null, otherwise its
								// parsed text.
								if (group.get(i).mCountAll == null) {
									groupNum = 0;
								} else {
									groupNum = Integer.valueOf(group.get(i).mCountAll.toString());
								}
								orgAdapter.addExtraNode(position, group.get(i).group_id, node.getId(),
										group.get(i).mName.toString(), group.get(i).mPinYin, "group", groupNum,
										false, "", false);
							}
							for (int i = member.size() - 1; i >= 0; i--) {// 降序添加----反转
								// Finding the current account among the members sets
								// isMySelfExpand.
								if (personInfo.getAccount().equalsIgnoreCase(member.get(i).username)) {// 判断直属组织下出现"我"的情况
									isMySelfExpand = true;
								}
								orgAdapter.addExtraNode(position, member.get(i).mID, member.get(i).mGroupID,
										member.get(i).mName.toString(), member.get(i).mShortNamePY, "member", -1, false,
										member.get(i).mPhoto, false);

							}
							orgAdapter.notifyDataSetChanged();
							// The node is marked expanded only after its children are added and
							// the adapter is notified.
							node.setExpand(true);

						} else {
							// A member leaf opens PersonalInfoActivity with the stored record,
							// flagged as frequent when contactsAll contains it.
							EnterDetailInfo personDetailInfo = contactFrameworkManager
									.getMemberByMemberID(node.getId());
							Intent intent = new Intent(context,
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
	}

	/**
	 * Offline only: starts a contact sync at most once per 30 minutes, or reacts to a sync that is
	 * already running.
	 */
	public void onClikRefresh() {
		if (!GlobalConfig.mdatatypeisonline) {// 判断是否是离线模式
			Calendar nowc = Calendar.getInstance();
			// 两次刷新通讯录时间要超过30分钟
			if (ContactFrameworkManager.getContactInstance().getLastSyncTime() == null
					|| nowc.getTimeInMillis()
					- ContactFrameworkManager.getContactInstance().getLastSyncTime()
					.getTimeInMillis() > 1000 * 60 * 30) {
				// A new sync starts only when none is running and login is neither in progress nor
				// syncing. Otherwise the else branch waits for the running sync's broadcast.
				if (!ContactFrameworkManager.getContactInstance().isdataonsync()
						&& ContactFrameworkManager.getContactInstance().getLoginstatus() != ContactFrameworkManager.STATUS_LOGGING
						&& ContactFrameworkManager.getContactInstance().getLoginstatus() != ContactFrameworkManager.STATUS_SYNCING) {
					ContactFrameworkManager.getContactInstance().tosyncdata(
							new Handler() {
								@SuppressLint("ShowToast")
								@SuppressWarnings("unused")
								@Override
								public void handleMessage(Message msg) {
									// Replies that arrive after the activity is gone or destroyed
									// only dismiss the dialog.
									if(mActivity == null){
										dismissDialog();
										return;
									} else if(Build.VERSION.SDK_INT >= 19 && mActivity.isDestroyed()){
										dismissDialog();
										return;
									}
									Util.changeImConnect(false);
									switch (msg.what) {
										case -1:

											// Results -1 and 1 with arg2 == 1 both rebuild the
											// rows, create a fresh tree adapter, re-wire clicks
											// and call onLoad; other results change nothing.
											if (msg.arg2 == 1) {
												try {
													Log.d(TAG,
															"onClikRefresh() case -1 ");
													showDialog();
													// 要重新加载listview mDatas
													if (isTreeOrg) {
														mDatas.clear();
													} else {
														if (mLinearDatas != null
																&& mLinearDatas
																.size() >= 2) {
															mLinearDatas
																	.get(1).childList
																	.clear();
														}
													}
													companyNum = 0;
													initDatas();

													if (isTreeOrg) {
														orgAdapter = new SimpleTreeAdapter<FileBean>(
																orgList,
																context,
																mDatas,
																10,
																0,
																contactFrameworkManager,
																true);
														// The SimpleTreeAdapter constructor declares
														// IllegalArgumentException and
														// IllegalAccessException; the catches log them and
														// the clicks are still re-wired below.
														orgList.setAdapter(orgAdapter);
														orgAdapter.notifyDataSetChanged();
														orgAdapter.notifyDataSetInvalidated();
													}
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalAccessException e) {
													e.printStackTrace();
												}
												onClickStructureList();
												dismissDialog();
												// onLoad can call this method again; the 30-minute
												// and sync-state checks decide whether another sync
												// starts.
												onLoad();
											}
											break;
										case 1:

											if (msg.arg2 == 1) {
												try {
													Log.d(TAG,
															"onClikRefresh() case 1 ");

													showDialog();
													// 要重新加载listview mDatas
													if (isTreeOrg) {
														mDatas.clear();
													} else {
														if (mLinearDatas != null
																&& mLinearDatas
																.size() > 2) {
															mLinearDatas
																	.get(1).childList
																	.clear();
														} // mLinearDatas第二个child存放组织数据
													}
													companyNum = 0;
													initDatas();

													if (isTreeOrg) {
														orgAdapter = new SimpleTreeAdapter<FileBean>(
																orgList,
																context,
																mDatas,
																10,
																0,
																contactFrameworkManager,
																true);
														orgList.setAdapter(orgAdapter);
														orgAdapter.notifyDataSetChanged();
														orgAdapter.notifyDataSetInvalidated();
													}
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalAccessException e) {
													e.printStackTrace();
												}
												onClickStructureList();
												dismissDialog();
												onLoad();
											}
											if (msg.arg2 == -1) {
											}
											break;
										default:
											break;
									}
								}
							},
							ContactFrameworkManager.getContactInstance().getLoginstatus() == ContactFrameworkManager.STATUS_OK
									|| ContactFrameworkManager.getContactInstance().getLoginstatus() == ContactFrameworkManager.STATUS_OFFLINE ? false
									: true);
				} else {
					IntentFilter filter = new IntentFilter();
					filter.addAction("contact.datachange.notify");
					// Only one data-change receiver is kept: the earlier one is unregistered
					// before the new one replaces it.
					if (broadcastReceive != null) {
						mActivity.unregisterReceiver(broadcastReceive);
					}
					broadcastReceive = new BroadcastReceiver() {
						@Override
						public void onReceive(Context arg0, Intent intent) {

							if (intent
									.getAction()
									.equals("contact.datachange.notify")) {
								// Rows are rebuilt only when the broadcast carries syncdatechange
								// true; in linear mode the adapter is only created if it does not
								// exist yet.
								if (intent
										.getBooleanExtra(
												"syncdatechange",
												false)) {
									try {
										showDialog();
										Log.d(TAG, "onClikRefresh() onReceive syncdatechange false");
										// 要重新加载listview mDatas
										if (isTreeOrg) {
											mDatas.clear();
										} else {
											if (mLinearDatas != null && mLinearDatas.size() > 2) {
												mLinearDatas.get(1).childList.clear();// mLinearDatas第二个child存放组织数据
											}
										}
										companyNum = 0;
										initDatas();
										if (isTreeOrg) {
											orgAdapter = new SimpleTreeAdapter<FileBean>(
													orgList, context, mDatas, 10,
													0, contactFrameworkManager, true);
											orgList.setAdapter(orgAdapter);
											orgAdapter.notifyDataSetChanged();
											orgAdapter.notifyDataSetInvalidated();
										} else {
											if (orgLinearAdapter == null) {
												orgLinearAdapter = new ContactsLinearAdapter(mActivity);
												if (GlobalConfig.mdatatypeisonline) {
													orgLinearAdapter
															.setIsShowNum(false);
												} else {
													orgLinearAdapter
															.setIsShowNum(true);
												}
											}
										}
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									onClickStructureList();
									dismissDialog();
									onLoad();
								}

								// The receiver unregisters itself after any matching broadcast,
								// whether or not data changed.
								if (broadcastReceive != null) {
									mActivity.unregisterReceiver(broadcastReceive);
									broadcastReceive = null;
								}
							}
						}
					};
					mActivity.registerReceiver(broadcastReceive, filter);
				}
			}
		}
	}

	public void showDialog() {
		if(addContactDialog == null && mActivity != null) {
			addContactDialog = new AddContactDialog(mActivity);
		}
		if(addContactDialog != null && !mActivity.isFinishing()) {
		}
	}

	/**
	 * Dismisses only while the dialog exists and the activity is not finishing.
	 */
	public void dismissDialog() {
		if(addContactDialog != null && !mActivity.isFinishing()) {
			addContactDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters both buses and every receiver still held, all through mActivity where they
		// were registered.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (broadcastReceive != null) {
			mActivity.unregisterReceiver(broadcastReceive);
			broadcastReceive = null;
		}
		if (imgroupbroadcastReceive != null) {
			mActivity.unregisterReceiver(imgroupbroadcastReceive);
		}

		if (reloginReceive != null) {
			mActivity.unregisterReceiver(reloginReceive);
		}

		EventBusMap.get(1).unregister(this);

	}

	/**
	 * Requests the root level (null group id) for the current user. For example account "UserA"
	 * and ecid "e9" give "usera@e9". The reply arrives at handler as 1105 or 1106.
	 */
	private void getOnlineGroupOrMember() {
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager
					.getContactInstance();
		}
		contactFrameworkManager.getOnlineGroupOrMember(handler, personInfo
						.getAccount().toLowerCase() + "@" + settinfo.getEcid(), null, 0,
				0);
	}

	private void refreshOrgStructure() {
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		String companyName = contactFrameworkManager.getOrgName();
		// As in onLoad, the stored preference replaces the manager's organization name.
		companyName = ActivityUtil.getPreference(mActivity,
				"contact.organizationname",
				GlobalConfig.mOrgName, false);
		if (isTreeOrg == true) {
			if (companyName != null) {
				company_name.setText(companyName);
			}
			company_name.setVisibility(View.VISIBLE);
			company_num.setVisibility(View.VISIBLE);
			orgList.setVisibility(View.VISIBLE);
		} else {
			if (companyName != null) {
				setCompanyName(companyName);
			}
			orgLinearList.setVisibility(View.VISIBLE);
		}
		// Only offline tree mode reloads rows here; online and linear modes keep the rows already
		// filled and only refresh the member count for linear.
		if (!GlobalConfig.mdatatypeisonline && isTreeOrg) {
			initDatas();
		} else {
			if (isTreeOrg == false) {
				companyNum = contactFrameworkManager.getALLMembersCount();
			}
		}
		try {
			if (isTreeOrg) {// 树形
				// A new tree adapter is built over mDatas on every call, and the click listener is
				// attached to it at the end of this method.
				orgAdapter = new SimpleTreeAdapter<FileBean>(orgList, context,
						mDatas, 10, 0, contactFrameworkManager, true);
				orgList.setAdapter(orgAdapter);
			} else {// 排行
				initOrgLinearAdapter();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (isTreeOrg) {
			company_num.setText("" + companyNum);
		} else {
			setCompanyNum("" + companyNum);
		}

		// Clicks are re-wired last because the listener is attached to the adapter that was just
		// created.
		onClickStructureList();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after the activity is gone or destroyed are dropped.
			if(mActivity == null){
				return;
			} else if(Build.VERSION.SDK_INT >= 19 && mActivity.isDestroyed()){
				return;
			}
			switch (msg.what) {
				case 0:
					if (i == 102) {
						if (isTreeOrg == true) {
							orgList.setVisibility(View.VISIBLE);
							company_name.setVisibility(View.VISIBLE);
						} else {
							orgLinearList.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 1027:// 重新加载群拼图
					Log.e(TAG, "GROUP_PUZZLE_SUCESS_REFRESH");
					break;
				// Message 1 sets the flag that later lets message 0 reveal the list, and shows the
				// company count.
				case 1:// 业务数据可用
					i = 102;
					if (isTreeOrg == true) {
						orgList.setVisibility(View.VISIBLE);
						company_name.setVisibility(View.VISIBLE);
						company_num.setVisibility(View.VISIBLE);
						company_num.setText(companyNum + "");
					} else {
						orgLinearList.setVisibility(View.VISIBLE);
						setCompanyNum(companyNum + "");
					}
					break;
				// Request failure: toast, all spinners and the dialog hidden, list hidden, failure
				// layer shown and reload re-enabled.
				case 1106:
					showToast(Utils.getString(R.string.get_contact_error));
					dismissDialog();
					hideProgressBar();
					hideProgressBarUnBlock();
					if (isTreeOrg == true) {
						orgList.setVisibility(View.GONE);
					} else {
						orgLinearList.setVisibility(View.GONE);
					}
					load_false_lay.setVisibility(View.VISIBLE);
					reload_dialog.setVisibility(View.GONE);
					reload_btn.setClickable(true);
					break;
				case 1105:
					dismissDialog();
					// Linear mode first rebuilds mLinearDatas from comma lists in the bundle; if
					// any of the three id or name keys is missing, the department entry is left
					// empty. This must precede initDatasOnLine, which writes into index 1.
					if (isTreeOrg == false) {// 树形结构的界面，获取在线组织通讯录时不需要展示数据
						Bundle bundle = msg.getData();
						if (bundle != null && bundle.get("groupId") != null
								&& bundle.get("groupfullid") != null
								&& bundle.get("groupname") != null) {
							initLinearDatas(bundle.get("groupId")
											.toString(), bundle
											.get("groupfullid").toString(),
									bundle.get("groupname").toString(), bundle
											.get("groupcount"));
						} else {
							initLinearDatas("", "", "", null);
						}
					}
					List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
					// The root reply fills the rows, refreshOrgStructure rebuilds the adapters,
					// and then a separate onLineAdapter replaces the tree adapter so that online
					// clicks and photo refreshes use it.
					initDatasOnLine(list);
					refreshOrgStructure();
					if (isTreeOrg == true) {
						orgList.setVisibility(View.VISIBLE);
						company_name.setVisibility(View.VISIBLE);
						// In online tree mode the count is hidden even though its text is updated.
						company_num.setVisibility(View.GONE);
						company_num.setText(companyNum + "");
					} else {
						orgLinearList.setVisibility(View.VISIBLE);
						setCompanyNum(companyNum + "");
					}
					load_false_lay.setVisibility(View.GONE);

					try {
						if (isTreeOrg) {// 树形
							onLineAdapter = new SimpleTreeAdapter<FileBean>(
									orgList, context, mDatas, 10, 0,
									contactFrameworkManager, true);
							orgList.setAdapter(onLineAdapter);
						} else {// 排行
							initOrgLinearAdapter();
						}
						onClickStructureListOnLine();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					hideProgressBar();
					hideProgressBarUnBlock();
					break;
				case 1223:// 通讯录数据已就绪
					// Offline tree mode rebuilds from storage. Every other mode applies the policy
					// visibility and requests the root online; offline linear mode with policy
					// other than "1" also queries friend states on a worker thread.
					if (!GlobalConfig.mdatatypeisonline && isTreeOrg) {
						hideProgressBarUnBlock();
						setOrgOrFriend();
						refreshOrgStructure();
					} else {
						if(! GlobalConfig.contactpolicy.equals("1")){
							setFriendVisble();
						}
						if(! GlobalConfig.contactpolicy.equals("2")){
							setOrgVisble();
						}
						getOnlineGroupOrMember();
						if (!isTreeOrg && !GlobalConfig.mdatatypeisonline
								&& !GlobalConfig.contactpolicy.equals("1")) {
							ThreadManager.executeOnSubThread(new Runnable() {
								@Override
								public void run() {
									getOnline();
								}
							});
						}
					}
					break;
				case 1225:
					hideProgressBarUnBlock();
					// Reached when contact data is reported not ready: the failure layer shows
					// only if there are no local root groups.
					if (contactFrameworkManager
							.getChildGroupsByGroupID(null).size() == 0) {
						if (isTreeOrg == true) {
							orgList.setVisibility(View.GONE);
						} else {
							orgLinearList.setVisibility(View.GONE);
						}
						load_false_lay.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	// 通讯录登录结果回调
	final Handler logincallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Spinners and the dialog are hidden before the activity check, so they are cleared
			// even when the rest is skipped.
			Log.d(TAG, "login ok");
			dismissDialog();
			hideProgressBar();
			hideProgressBarUnBlock();
			if(mActivity == null){
				return;
			} else if(Build.VERSION.SDK_INT >= 19 && mActivity.isDestroyed()){
				return;
			}
			// The message code is ignored; the manager's current login status decides the branch.
			if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
				if (mLinearDatas.size() == 0 && !isTreeOrg) {
				}
				reload_btn.setClickable(true);
				if (isTreeOrg == true) {
					orgList.setVisibility(View.VISIBLE);
				} else {
					orgLinearList.setVisibility(View.VISIBLE);
				}
				load_false_lay.setVisibility(View.GONE);
				reload_dialog.setVisibility(View.GONE);
				String companyName = contactFrameworkManager.getOrgName();
				if (companyName != null) {
					if (isTreeOrg) {
						company_name.setText(companyName);
					} else {
						setCompanyName(companyName);
					}
				}
				// Offline tree mode loads rows on a worker thread and then posts 1223 so the view
				// is rebuilt on the main thread; the frequent-contact sync uses the account
				// without lowercasing.
				if (!GlobalConfig.mdatatypeisonline && isTreeOrg) {
					ThreadManager.executeOnSubThread(new Runnable() {
						@Override
						public void run() {
							initDatas();
							handler.sendEmptyMessage(1223);
							contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()
									+ "@" + settinfo.getEcid(), callback);
						}
					});
				} else {
					showProgressBarUnBlock();
					getOnlineGroupOrMember();
					contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()
							+ "@" + settinfo.getEcid(), callback);
				}
			} else if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_FAILED) {
				showToast(Utils.getString(R.string.login_contact_error));
				reload_btn.setClickable(true);
				reload_dialog.setVisibility(View.GONE);
			} else if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OFFLINE) {
				reload_btn.setClickable(true);
				showToast(Utils.getString(R.string.get_contact_error));
				reload_dialog.setVisibility(View.GONE);
			}
			// The contact type change runs after every login result, as long as the host still
			// exists and has the im license.
			if (getActivity() != null
					&& MenuUtil.isLicenseModule(getActivity(), "im")) {
				IMUtil.changeContactTypeOnlne();
			}
		}
	};

	/**
	 * Receives frequent-contact sync replies and does nothing with them.
	 */
	private Handler callback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Ready data posts 1223 (rebuild or re-request) and not-ready data posts 1225 (show failure if
	 * there are no local groups).
	 */
	public void sendHandlerMsg(
			boolean contactIsOk){
		if(handler != null){
			if(contactIsOk){
				handler.sendEmptyMessage(1223);
			}else {
				handler.sendEmptyMessage(1225);
			}
		}

	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * The spinner shows while the active list and the add button are disabled;
	 * hideProgressBarUnBlock undoes all three.
	 */
	public void showProgressBarUnBlock() {
		circularProgress_contact.setVisibility(View.VISIBLE);
		if (isTreeOrg == true) {
			orgList.setEnabled(false);
		} else {
			orgLinearList.setEnabled(false);
		}
		mobark_img_third.setEnabled(false);
	}

	public void hideProgressBarUnBlock() {
		circularProgress_contact.setVisibility(View.GONE);
		if (isTreeOrg == true) {
			orgList.setEnabled(true);
		} else {
			orgLinearList.setEnabled(true);
		}
		mobark_img_third.setEnabled(true);
	}

	/**
	 * Same rule as in onViewCreated, but it reads GlobalConfig.contactpolicy instead of the stored
	 * preference.
	 */
	public void setOrgOrFriend() {
		if(!GlobalConfig.contactpolicy.equals("1")
				&& MenuUtil.isLicenseModule(mActivity, "im")){
			if(GlobalConfig.contactpolicy.equals("2")){
				setOrgGone();
			}
		}else{
			setFriendGone();
		}
	}

	private void setOrgGone() {
		// Hiding the pager also clears the spinner and re-enables the list and the add button.
		hideProgressBarUnBlock();
		tabPager.setVisibility(View.GONE);
	}

	private void setFriendGone() {
		my_friend_layout.setVisibility(View.GONE);
	}

	private String contactpolicy = "";
	private int companyNum = 0;

	private String getOldContactpolicy(){
		// Reads the stored policy, defaulting to GlobalConfig.contactpolicy, and keeps the result
		// in contactpolicy.
		contactpolicy = ActivityUtil.getPreference(mActivity, "contactpolicy", GlobalConfig.contactpolicy, false);

		return contactpolicy;
	}

	private void setOrgVisble(){
		orgPage.setVisibility(View.VISIBLE);
	}

	private void setFriendVisble(){
		// The friend row reappears only with the im license, and the organization page is hidden
		// in every case.
		if (MenuUtil.isLicenseModule(mActivity, "im")) {
			my_friend_layout.setVisibility(View.VISIBLE);
		}
		orgPage.setVisibility(View.GONE);
	}

	public void refreshOnLine(Handler handler) {
		Calendar nowc = Calendar.getInstance();
	}

	public void refreshOnLineIM(Handler handler) {

	}

	public void refreshAddfriend() {

	}

	/**
	 * Asks for the online state of all friends and reports to the given handler. Online mode uses
	 * each friend's IM account; offline mode looks the friend up by login id and uses the member's
	 * im_account, skipping friends not found.
	 */
	@SuppressWarnings("unused")
	public void getOnLineRefresh(Handler onLineHandler) {

		List<String> onLine = new ArrayList<String>();
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager
					.getContactInstance();
		}
		myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
		if (myFriendGroup != null) {
			for (int i = 0; i < myFriendGroup.size(); i++) {
				myFriend = contactFrameworkManager
						.queryIMFriendInfos(myFriendGroup.get(i).typeid);
				for (int y = 0; y < myFriend.size(); y++) {
					if (GlobalConfig.mdatatypeisonline) {
						onLine.add(myFriend.get(y).reqimaccount);
					} else {
						EnterDetailInfo enterDetaiInfo = contactFrameworkManager
								.getMemberByUsername(myFriend.get(y).reqloginid);
						if (enterDetaiInfo != null) {
							onLine.add(enterDetaiInfo.im_account);
						}
					}
				}
			}
		}
		// With no accounts the caller's handler gets message 0 and no request is made.
		if (onLine.size() == 0) {
			onLineHandler.sendEmptyMessage(0);
		} else {
			// As in getOnline, empty accounts become "" so positions stay aligned with the list.
			String[] onLinePer = new String[onLine.size()];
			for (int i = 0; i < onLine.size(); i++) {
				if (!TextUtils.isEmpty(onLine.get(i))) {
					onLinePer[i] = onLine.get(i);
				}
			}
			for (int i = 0; i < onLinePer.length; i++) {
				if (onLinePer[i] == null) {
					onLinePer[i] = "";
				}
			}
			yuntxImGroup.getUsersState(onLinePer, onLineHandler, true);
		}

	}

	public void refreshMySlef() {
		// Only tree adapters refresh the user's own photo; linear mode does nothing.
		if (isTreeOrg) {
			if (onLineAdapter != null) {
				onLineAdapter.refreshMySelfPhoto();
			}
			if (orgAdapter != null) {
				orgAdapter.refreshMySelfPhoto();
			}
		}
	}

	public void refreshPhoto(String memberId, String photoUrl) {
	}

	/** The groups changed (pad): the shown contacts are loaded again. */
	public void refreshGroupToLeft() {
		if (isVisible()) {
			onLoad();
		}
	}

	/** The groups' head pictures changed (pad): they are read again. */
	public void refreshGroupPuzzle() {
		IMUtil.getPuzzle(handler);
	}

	/** The friends changed (pad): the friend lists reload. */
	public void refreshMyFriend() {
		Util.refreshMyFriend();
	}

	private void setCompanyName(String name) {
		// The name goes to the organization entry at index 1 and is ignored until initLinearDatas
		// has created it.
		if (mLinearDatas != null && mLinearDatas.size() >= 2) {
			mLinearDatas.get(1).name = name;
		}
	}

	private void setCompanyNum(String num) {
		// An empty count is ignored, so the previous value stays.
		if (mLinearDatas != null && mLinearDatas.size() >= 2 && !TextUtils.isEmpty(num)) {
			mLinearDatas.get(1).num = num;
		}
	}

	/**
	 * A new adapter is built on each call because initLinearDatas replaces the list object; counts
	 * are shown only in offline mode. Every group is expanded and given a header click with 1.
	 */
	private void initOrgLinearAdapter() {
		orgLinearAdapter = new ContactsLinearAdapter(mActivity);
		if (GlobalConfig.mdatatypeisonline) {
			orgLinearAdapter.setIsShowNum(false);
		} else {
			orgLinearAdapter.setIsShowNum(true);
		}
		orgLinearAdapter.setOrgDatas(mLinearDatas);
		orgLinearList.setAdapter(orgLinearAdapter);
		for (int i = 0; i < orgLinearAdapter.getGroupCount(); i++) {
			orgLinearList.expandGroup(i);
			orgLinearAdapter.onHeadViewClick(i, 1);
		}
	}

	/**
	 *
	 * @param groupIdStr
	 * @param groupfullidStr
	 * @param groupnameStr
	 * @param groupCountStr 部门数量 为了方便直接赋值，类型为 Object
	 */
	public void initLinearDatas(String groupIdStr, String groupfullidStr,
									String groupnameStr, Object groupCountStr) {
		// The list is replaced, not cleared, so any adapter still holding the old list must be
		// rebuilt; initOrgLinearAdapter does that.
		mLinearDatas = new ArrayList<OrgLinearBean>();
		OrgLinearBean item1 = new OrgLinearBean();
		item1.imgResId = R.drawable.mobark_contacts_wdbm;
		item1.name = Utils.getString(R.string.my_department_text);
		// Departments are added only when all three strings are non-empty; otherwise the
		// department entry has no children.
		if (!TextUtils.isEmpty(groupIdStr) && !TextUtils.isEmpty(groupfullidStr)
				&& !TextUtils.isEmpty(groupnameStr)) {
			String[] groupId = groupIdStr.split(",");// 部门id或群id
			String[] groupfullid = groupfullidStr.split(",");// 部门id全路径或id-1
			String[] groupname = groupnameStr.split(",");// 部门name全路径
			String[] groupCount = null;// 组成员数量
			if (groupCountStr != null) {
				groupCount = groupCountStr.toString().split(",");
			}
			// Entries pair up by index and stop at the shortest of the three lists. For example
			// ids "10,11", full ids "f1,f2" and names "A\B,A\C" give two children named "B" and
			// "C".
			int minSize = Math.min(groupId.length, groupfullid.length);
			minSize = Math.min(minSize, groupname.length);
			for (int i = 0; i < minSize; i++) {
				OrgLinearChildBean child = new OrgLinearChildBean();
				child.contactid = groupId[i];
				child.groupfullid = groupfullid[i];
				child.fullName = groupname[i];
				// The name path is split on single backslashes and its last segment is shown;
				// fullName keeps the whole path.
				String[] displaynameStr = groupname[i].split("\\\\");
				child.displayname = displaynameStr[displaynameStr.length - 1];
				// The count list is optional and may be shorter; children past its end get no
				// count.
				if (groupCount != null && groupCount.length > 0
						&& i < groupCount.length) {
					child.num = groupCount[i];
				}
				item1.childList.add(child);
			}
		}
		// The organization entry starts with an empty name, which setCompanyName fills later.
		OrgLinearBean item2 = new OrgLinearBean();
		item2.imgResId = R.drawable.mobark_contacts_jg;
		item2.name = "";
		mLinearDatas.add(item1);
		mLinearDatas.add(item2);
	}
	public void onEventMainThread(RefreshContact refreshContact) {
		// Forwards data readiness to sendHandlerMsg, so the handler decides what to show.
		if (refreshContact.contactIsOk){
			sendHandlerMsg(true);
		}else{
			sendHandlerMsg(false);
		}
	}

	public void onEventMainThread(String groupId) {
		// Only the "delete" value triggers the friend and friend-group reloads; every other string
		// is ignored.
		if ("delete".equals(groupId)) {
			Util.refreshMyFriend();
			Util.refreshMyFriendGroup();
			Util.deleMyFriendGroup();
			Util.reNameRootFriend();
		}
	}

	/**
	 * Builds the add popup from licenses and policies, in a fixed order: channel request, screen
	 * projection, add friend and start group chat. The background is dimmed while the popup is
	 * open.
	 */
	public void initPopWindow(View view) {
		ChoicePopupWindow.Builder builder = new ChoicePopupWindow.Builder(getActivity());
		ActivityUtil.getPreference(getActivity(), "language", "", false);

		if (MenuUtil.isLicenseModule(mActivity, "mrs")) { //申请专栏
			builder.addItemNormal(getString(R.string.contact_channel_add),
					R.color.black, getResources().getDrawable(R.drawable.mobark_pop_bg_bottom_click),
					42,
					getResources().getDrawable(R.drawable.mobark_pop_tjdyh),
					new ChoicePopupWindow.Builder.OnItemClickListener() {
						@Override
						public void onItemClick(View v) {
							ChannelSearchActivity.actionStart(getActivity(), 0, false);
						}
					});
		}
		//共享录屏
		if (Boolean.valueOf(getString(R.string.screen_replay_enable)) && "1".equals(GlobalSet.policy.screenreplay)) {
			Drawable projectionDrawable = getResources().getDrawable(R.drawable.mobark_pop_bg_mid_click);
			if (isScreenProjecting) {
				builder.addItemWithDivLine(getString(R.string.im_message_screen_stop),
						R.color.black, projectionDrawable,
						42,
						getResources().getDrawable(R.drawable.mobark_screen_out),
						new ChoicePopupWindow.Builder.OnItemClickListener() {
							@Override
							public void onItemClick(View v) {
								ScreenRecordEvent screenRecordEvent = new ScreenRecordEvent(1, 0);
								EventBusMap.get(1).post(screenRecordEvent);
							}
						});
			} else {
				builder.addItemWithDivLine(getString(R.string.im_pop_projection),
						R.color.black, projectionDrawable,
						42,
						getResources().getDrawable(R.drawable.mobark_screen_scan),
						new ChoicePopupWindow.Builder.OnItemClickListener() {
							@Override
							public void onItemClick(View v) {
								ScanUtil.startScanQRCodeCamera(getActivity());
							}
						});
			}
		}
		// 添加好友
		if (MenuUtil.isLicenseModule(mActivity, "im")) {//先判断是否有im模块
			// Add friend needs the im license, dontaddfriends "0" and a policy other than "1";
			// start group chat only needs the im license.
			if ("0".equals(GlobalSet.policy.dontaddfriends)
					&& !GlobalConfig.contactpolicy.equals("1")) {
				builder.addItemWithDivLine(getString(R.string.contact_friend_add),
						R.color.black,
						getResources().getDrawable(R.drawable.mobark_pop_bg_center_click),
						42,
						getResources().getDrawable(R.drawable.mobark_pop_tjhy),
						new ChoicePopupWindow.Builder.OnItemClickListener() {
							@Override
							public void onItemClick(View v) {
								Intent intent = new Intent(mActivity, SearchMyFriendActivity.class);
								startActivity(intent);
							}
						});
			}
			builder.addItemWithDivLine(getString(R.string.contact_launch_group),
					R.color.black,
					getResources().getDrawable(R.drawable.mobark_pop_bg_top_click),
					42,
					getResources().getDrawable(R.drawable.mobark_pop_fqyl),
					new ChoicePopupWindow.Builder.OnItemClickListener() {
						@Override
						public void onItemClick(View v) {
							Intent intent = new Intent(mActivity, StartGroupChatActivity.class);
							// The linear organization data is passed on so the group chat picker
							// can list departments.
							intent.putExtra("ORG_LIST", mLinearDatas);
							intent.putExtra("is_check_active_user", true);
							startActivityForResult(intent, 0);
						}
					});

		}

		addPopWindow = builder.showCancel(false).create(5);
		// Dismissing restores the background, undoing the 0.5 dimming applied just before the
		// popup is shown.
		addPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ContactsFragment.this.backgroundAlpha(1f);
			}
		});

		backgroundAlpha(0.5f);

		addPopWindow.showAsDropDown(view);
	}

	/**
	 * Only the exact value 1 clears the half background; any other value shows it, in MainActivity
	 * or in ContactsHomeActivity.
	 */
	public void backgroundAlpha(float bgAlpha) {
		if (getActivity() instanceof MainActivity) {
			if (bgAlpha == 1) {
				((MainActivity) getActivity()).showHalfBackground(false);
			} else {
				((MainActivity) getActivity()).showHalfBackground(true);
			}
		}
		if (getActivity() instanceof ContactsHomeActivity) {
			if (bgAlpha == 1) {
				((ContactsHomeActivity) getActivity()).showHalfBackground(false);
			} else {
				((ContactsHomeActivity) getActivity()).showHalfBackground(true);
			}
		}
	}
}
