/*
 * Base activity for contact-picking screens: it reads the caller's mode string from the intent,
 * derives a selection cap, and wires a search box to an online person search, a local group-chat
 * search, or both. Selected people, group chats and departments live in lists taken by reference
 * from static fields of StartGroupChatActivity, so nested pages and child screens see and replace
 * the same lists. Results come back asynchronously through two Handlers: searchHandler fills the
 * result adapters, and callback reacts to group creation and custom-group updates. The confirm
 * button then finishes in a way that depends on the mode: it returns the list, forwards content
 * over IM, creates a discussion group, updates a custom group, calls the sprite bridge or sends a
 * disturb-settings request. Subclasses supply getSearchType and getSearchPersonType and may
 * override the selection hooks.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.localability.SpriteBridgeAbilities;
import com.welmerex.mobileark.model.ForwardVideoItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.NotificationObject;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.GroupSelectPersonActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactForwardAdapter;
import com.welmerex.mobileark.ui.adapter.GroupChatAddAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ContactForwardDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ContactForwardHelper;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses must return one of the TYPE_SEARCH_* values from getSearchType before initSearchView
 * runs. isFirstPage is read inside onCreate through initIntentData, so a subclass has to set it in
 * a field initializer or before calling super.onCreate.
 */
public abstract class BaseContactActivity extends BaseActivity {
	
	public final static int TYPE_START_GROUP_CHAT = 1;
	public final static int TYPE_CONTACTS = 2;
	public final static int TYPE_START_GROUP_CHAT_FRIENDS = 3;
	public final static int TYPE_START_CUSTOMGROUP = 11;
	/**
	 * 其他页面请使用该界面
	 */
	public final static int TYPE_OTHER = 11;
	/**
	 * Intent extra key for the caller mode string; its value chooses the cap in initIntentData and
	 * the confirm branch in startChatBN, and several results echo it back to the caller.
	 */
	public final static String COME_FROM_TYPE = "type";
	public static final String IS_CHECK_ACTIVE_USER = "is_check_active_user";
	public final static String NOTIFICATION_MEMBER_SETTING = "notification_member_setting";
	/**
	 * 新消息树形选择时消息分享转发的数据类型
	 */
	public final static String FORWARD_DATA = "forward_data";
	/**
	 * Intent extra key for forwardDataType; the value is compared against the FORWARD_DATA_*
	 * strings in showForwardDialog to pick the send routine.
	 */
	public final static String FORWARD_DATA_TYPE = "forward_data_type";
	public final static String FORWARD_DATA_IM_MESSAGE = "forward_data_im_message";
	public final static String FORWARD_DATA_IM_MOREMESSAGE ="forward_data_im_moremessage";
	public final static String FORWARD_DATA_IMAGE_MESSAGE = "forward_data_image_message";
	public final static String FORWARD_DATA_VIDEO_MESSAGE = "forward_data_video_message";
	public final static String FORWARD_DATA_GIF_MESSAGE = "forward_data_gif_message";
	
	public final static String FORWARD_DATA_H5_MESSAGE = "forward_data_h5_message";
	public final static String FORWARD_DATA_CIRCLE_MESSAGE = "forward_data_circle_message";
	public final static String FORWARD_DATA_CIRCLE_ARTICLE_MESSAGE = "forward_data_circle_article_message";
	public final static String FORWARD_DATA_CHANNEL_MESSAGE = "forward_data_channel_message";
	/**
	 * im消息转发跳转标识
	 */
	public static final String FORWARD_TO_IM = "forward_to_im";
	/**
	 * 是区分是否是第一个页面
	 */
	protected boolean isFirstPage;
	/**
	 * Intent extra key holding one of the TYPE_PERSON_DISPLAY_* values; when the extra is absent,
	 * 0 is used, and the value is passed to the person adapter and to GroupSelectPersonActivity.
	 */
	public static final String PERSON_DISPLAY_INFO = "person_disply_info";
	public final static String REMIND_TO_SEE = "remind_to_see";
	public final static int TYPE_PERSON_DISPLAY_DEFAULT = 0;
	public final static int TYPE_PERSON_DISPLAY_MAIL = 1;//人员显示邮箱姓名
	public final static int TYPE_PERSON_DISPLAY_MOBILE = 2;//人员显示手机 姓名
	public final static int TYPE_PERSON_DISPLAY_TELEPHONE_NUM = 3;//人员显示 电话 姓名
	public static final String IS_DISCUSS_CHAT = "is_discuss_chat";
	public final static String SELECT_PERSON_FROM_SPRITE = "select_person_from_sprite";
	public final static String SELECT_PERSON_FROM_NOTICE = "select_person_from_notice";
	protected int displayType ;
	/**
	 * When maxSelectNum equals -1, the cap check on the confirm button and in changePersonSelect
	 * is skipped; only the notice mode sets it.
	 */
	public static final int NO_MAX_SELECT_NUM = -1;
	public static final String IS_DEPARTMENT_SELECTABLE = "is_department_selectable";
	/**
	 * Given to ContactForwardAdapter in combined search mode.
	 */
	public static final int SEARCH_PERSON_COUNT=3;
	/**
	 * In combined mode addSearchGroupChatId checks only this many leading group results against
	 * the current selection.
	 */
	public static final int SEARCH_GROUPCHAT_COUNT=3;
	public final static String SEND_MULTIPLE_IMAGE = "send_images";
	/***
	 * 是否可以选择公司部门
	 */
	protected boolean isDepartmentSelectable;
	/**
	 * Possible return values of getSearchType; with TYPE_SEARCH_NO no search adapter is built and
	 * getOnlineSearch does nothing.
	 */
	protected final int TYPE_SEARCH_PERSON = 1;
	protected final int TYPE_SEARCH_GROUP_CHAT = 2;
	protected final int TYPE_SEARCH_GROUP_CHAT_AND_PERSON = 3;
	protected final int TYPE_SEARCH_NO = 0;
	protected int searchType;
	/**
	 * When 2, a tapped person opens PersonalInfoActivity instead of toggling selection, and
	 * searches go through getOnlineSearchOlnyOrg.
	 */
	protected int searchPersonType;
	protected EditText searchInput;
	protected String searchKeyWord;
	protected TextView searchDele;
	protected XListView searchPersonLV;
	private GroupChatAddAdapter searchPersonAdapter;
	protected ContactForwardAdapter forwardSearchAdapter;
	protected LinearLayout searchNoResultLay;
	protected TextView noResultTV;
	/**
	 * Holds the accumulated person results: it is cleared for each new search and appended on each
	 * load-more page, and list positions from click listeners index into it.
	 */
	protected ArrayList<EnterDetailInfo> searchData = new ArrayList<EnterDetailInfo>();
	protected ArrayList<YuntxGroupInfo> searchGroupChatData = new ArrayList<YuntxGroupInfo>();
	/**
	 * onCreate replaces this list with the shared StartGroupChatActivity.groupChatSelectPerson
	 * reference, so edits here are visible to every other screen that holds that static.
	 */
	protected ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
	/**
	 * Members that are already chosen (also shared via a static); they can't be toggled and count
	 * against maxSelectNum.
	 */
	protected ArrayList<EnterDetailInfo> defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
	protected ArrayList<YuntxGroupInfo> selectGroupChatList = new ArrayList<YuntxGroupInfo>();
	protected ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData> selectDepartmentList = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
	/**
	 * mID of the current user, found when the user's own record appears in search results;
	 * changePersonSelect ignores taps on it.
	 */
	protected String myId = "";
	protected String comefromType = "";
	protected RecyclerView searchForwardRV;
	/**
	 * These three ID lists mirror, for the visible search results only, which groups or persons
	 * are selected or default; addSearchPersonId and addSearchGroupChatId rebuild them from the
	 * select lists.
	 */
	protected List<String> searchGroupChatSelectID = new ArrayList<String>();
	protected List<String> defaultSearchSelectID = new ArrayList<String>();
	protected List<String> searchSelectID = new ArrayList<String>();
	protected Button startChatBN;
	protected TextView selectNumTV;
	private AddContactDialog startGroupChatDialog;
	/**
	 * Set false when a load-more request is sent and true when results arrive, so repeated pull
	 * events don't send overlapping page requests.
	 */
	private boolean onLoadMoreComplete;
	private boolean hasMore;
	protected ContactFrameworkManager contactFrameworkManager;
	protected PersonInfo personInfo;
	protected OaSetInfo settinfo;
	protected EnterDetailInfo myinfo;
	/**
	 * Copy of the selection as it was on entry in contactFre mode, kept so that clearing every
	 * member can still send the old list with operation "3".
	 */
	private ArrayList<EnterDetailInfo> oldselectPersionList = new ArrayList<EnterDetailInfo>();
	/**
	 * Passed to doCreateGroup as the public/private flag; this class never changes it.
	 */
	private boolean isDiscuss = true;// 公开or私有标识
	protected boolean isDiscussAddPerson = true;//是否支持该功能
	/**
	 * Upper bound on persons plus group chats, after subtracting defaultSelectPersionList;
	 * initIntentData sets it per mode.
	 */
	protected int maxSelectNum;
	private ContactForwardDialog forwardDialog;
	/**
	 * Static so nested selection pages share one forward payload; only the first page reads it
	 * from the intent, and later pages reuse whatever is already stored.
	 */
	public static Object forwardObject;
	public static String forwardDataType;
	/**
	 * For the sprite mode; when it holds an Integer that value is handed back to the bridge
	 * callback, otherwise -1 is used.
	 */
	public static Object spriteObject;
	protected boolean isCheckActiveUser;
	/***
	 * 是否是面对面建群/群聊创建人员选择/添加人员（普通联系人列表）
	 */
	protected boolean isContactList;
	/**
	 * Only a NotificationObject here lets the notification-setting confirm send its request; any
	 * other value leaves the screen open with nothing sent.
	 */
	public static Object notificationObject;
	/**
	 * 免打扰开始结束时间回调
	 * @param msg
	 */
	@Override
	public void initHandler(Message msg) {
		// Handles the response to the SetDisturbDetailsReq sent from the confirm button. On
		// success it publishes the selection to the static list and returns
		// NOTIFICATION_MEMBER_SETTING; otherwise it shows the server message and stays.
		if (msg.what == 1077 &&msg.obj instanceof SetDisturbDetailsResp){
			SetDisturbDetailsResp resp = (SetDisturbDetailsResp) msg.obj;
			if (resp.isOK()){
				Intent intent = new Intent();
				StartGroupChatActivity.groupChatSelectPerson =selectPersionList;
				intent.putExtra(COME_FROM_TYPE, NOTIFICATION_MEMBER_SETTING);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Toast.makeText(this,resp.getResultmessage(),Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void initLayout() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the extra is missing; every comparison calls equals on a constant, so a
		// null mode falls through to the default branches.
		comefromType = getIntent().getStringExtra(COME_FROM_TYPE);
		displayType = getIntent().getIntExtra(PERSON_DISPLAY_INFO,TYPE_PERSON_DISPLAY_DEFAULT);
		isDepartmentSelectable = getIntent().getBooleanExtra(IS_DEPARTMENT_SELECTABLE,false);
		// Set before any hook runs, so changePersonSelect rejects inactive users unless a subclass
		// changes this flag later.
		isCheckActiveUser = true;
		// Both values are fetched before initSearchView, which uses searchType to decide which
		// result view and adapter to set up.
		searchType = getSearchType();
		searchPersonType = getSearchPersonType();
		// The four lists are taken by reference from the statics; most later code calls size() on
		// them, and only circleMember mode replaces a null person list with an empty one.
		selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
		selectGroupChatList = StartGroupChatActivity.groupChatSelect;
		defaultSelectPersionList = StartGroupChatActivity.groupChatDefaultPerson;
		selectDepartmentList = StartGroupChatActivity.departmentSelect;
		// Base cap parsed from a string resource (a non-numeric resource would throw
		// NumberFormatException); initIntentData may override or increment it.
		maxSelectNum = Integer.parseInt(getString(R.string.max_select_person));
		setTitle(R.string.contact_select_title);
		// Order matters: initIntentData settles maxSelectNum before initSearchView calls
		// setSelectNum to show it, and initSearchView creates the views and forwardSearchAdapter
		// that initSearchEvent attaches listeners to.
		initIntentData();
		showLeftBtnLayout();
		initSearchView();
		initSearchEvent();
	}


	public void initIntentData(){
		if(getIntent()!=null){
			// Forward mode: the cap comes from max_share_person, and the payload and its type are
			// read from the intent only on the first page.
			if(FORWARD_TO_IM.equals(comefromType)){
				maxSelectNum = Integer.parseInt(getString(R.string.max_share_person));
				if(isFirstPage){
					forwardDataType = getIntent().getStringExtra(FORWARD_DATA_TYPE);
					forwardObject  = getIntent().getSerializableExtra(FORWARD_DATA);
				}
				// For any forward type other than the multi-message one, an ArrayList payload
				// (several IM messages) switches the cap to max_im_share_person.
				if(!FORWARD_DATA_IM_MOREMESSAGE.equals(forwardDataType)){
					if(forwardObject instanceof ArrayList){
						maxSelectNum = Integer.parseInt(getString(R.string.max_im_share_person));
					}
				}
			}else if("imgrouppersonal".equals(comefromType)){
				// In discussion-group mode the cap grows by one, so a base of N allows N+1.
				// Otherwise it follows GlobalConfig.im_grouptype: "1" gives 100, "2" gives 300,
				// "3" gives 500, "4" gives 2000, and anything else gives 500.
				isDiscussAddPerson = getIntent().getBooleanExtra(IS_DISCUSS_CHAT, true);
				if(isDiscussAddPerson){
					maxSelectNum++;
				}else{
					if("1".equals(GlobalConfig.im_grouptype)){
						maxSelectNum = 100;
					}else if("2".equals(GlobalConfig.im_grouptype)){
						maxSelectNum = 300;
					}else if("3".equals(GlobalConfig.im_grouptype)){
						maxSelectNum = 500;
					}else if("4".equals(GlobalConfig.im_grouptype)){
						maxSelectNum = 2000;
					}else{
						maxSelectNum = 500;
					}
				}
			}else if("contactFre".equals(comefromType)){
				// Snapshot taken before the user edits the shared list, so the removal call later
				// still has the original members.
				oldselectPersionList=new ArrayList<EnterDetailInfo>();
				oldselectPersionList.addAll(selectPersionList);
				if (selectPersionList == null) {
					selectPersionList =new ArrayList<EnterDetailInfo>(); 
				}
				maxSelectNum = Integer.parseInt(getString(R.string.max_collect_person));
			}else if("circleMember".equals(comefromType)){
				maxSelectNum = Integer.parseInt(getString(R.string.max_circle_person));
				if (selectPersionList == null) {
					selectPersionList = new ArrayList<EnterDetailInfo>();
				}
			}else if(REMIND_TO_SEE.equals(comefromType)){
				maxSelectNum = Integer.parseInt(getString(R.string.max_circle_person));
			}else if(NOTIFICATION_MEMBER_SETTING.equals(comefromType)){
				maxSelectNum = Integer.parseInt(getString(R.string.max_circle_person));
			}else if(SELECT_PERSON_FROM_SPRITE.equals(comefromType)){
				// Sprite mode raises the resource cap by one.
				maxSelectNum++;
			} else if (SELECT_PERSON_FROM_NOTICE.equals(comefromType)) {
				// Notice mode removes the cap entirely.
				maxSelectNum = NO_MAX_SELECT_NUM;
			}
		}
		
	}
	
	public void initSearchView(){
		searchInput=(EditText)findViewById(R.id.search_groupchat_select_input);
		searchDele=(TextView)findViewById(R.id.search_groupchat_select_dele);
		searchForwardRV= (RecyclerView)findViewById(R.id.mobark_rv_search_forward);
		searchPersonLV=(XListView)findViewById(R.id.search_add_list);
		searchNoResultLay=(LinearLayout)findViewById(R.id.no_search_result_lay);
		noResultTV=(TextView)findViewById(R.id.no_search_result_text_center);
		selectNumTV=(TextView)findViewById(R.id.add_member_counter_textView);
		startChatBN=(Button)findViewById(R.id.add_member_counter_button);
		
		// Combined mode gives the adapter its type and SEARCH_PERSON_COUNT; group-only mode passes
		// -1, -1. Person-only mode uses the XListView, whose adapter is created when the first
		// results arrive.
		if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON){
			forwardSearchAdapter = new ContactForwardAdapter(this,TYPE_SEARCH_GROUP_CHAT_AND_PERSON,SEARCH_PERSON_COUNT);
			searchForwardRV.setLayoutManager(new LinearLayoutManager(this));
			searchForwardRV.setAdapter(forwardSearchAdapter);
		}else if(searchType == TYPE_SEARCH_PERSON){
			//屏蔽头部
			searchPersonLV.removeHeaderView();
		}else if(searchType == TYPE_SEARCH_GROUP_CHAT){
			forwardSearchAdapter = new ContactForwardAdapter(this,-1,-1);
			searchForwardRV.setLayoutManager(new LinearLayoutManager(this));
			searchForwardRV.setAdapter(forwardSearchAdapter);
		}
		
		// Sets the counter text and the confirm button's enabled state for the initial selection.
		setSelectNum();
	}
	
	public void initSearchEvent(){
		// The back image, swipe-to-finish and the hardware back key all call back(), which
		// publishes the selection and returns RESULT_OK.
		backImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				back();
			}
		});
		getSwipeBackLayout().setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {
			@Override
			public void onFinish() {
				back();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ishandled = false;
		    	// Fires on the IME send action or an Enter key. When a key event is present, only
		    	// ACTION_UP searches, so one key press triggers one search. Both the down and up
		    	// events are consumed.
		    	if ((actionId == EditorInfo.IME_ACTION_SEND) ||  
		                ((event != null) && 
		                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
		 
		    		// 软键盘动作可能不带按键事件
		    		if (event == null || event.getAction() == KeyEvent.ACTION_UP){
				    	if(TextUtils.isEmpty(searchInput.getText().toString())){
							showToast(Utils.getString(R.string.contact_search_not_empty));
						}else{
							searchKeyWord  = searchInput.getText().toString();
							// In group-only mode the search just queues message 1109 on
							// searchHandler, so it is handled after the clears below have emptied
							// the result and ID lists.
							showProgressBar();
							getOnlineSearch(searchKeyWord);
							searchData.clear();
							searchGroupChatData.clear();
							searchGroupChatSelectID.clear();
							defaultSearchSelectID.clear();
							searchSelectID.clear();
							ViewUtil.hideKeyboard(searchInput);
			                
						}
				    	
		    		}
		    		ishandled = true;  
		    	}
		    	return ishandled;
		    }
		});
		searchDele.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Hides the result view, empties the input and hides the clear button and
				// no-result layout.
				hideSearchView(false);
			}
		});
		
		if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_GROUP_CHAT){
			forwardSearchAdapter.setOnSearchItemClickListener(new ContactForwardAdapter.OnSearchItemClickListener(){
				@Override
				public void onPersonClick(View v, int position) {
					// Toggles the tapped person in both the shared list and the search ID list,
					// refreshes the adapter and clears the input text.
					changePersonSelect(searchSelectID,defaultSearchSelectID,searchData.get(position),true);
					forwardSearchAdapter.setSelectPersonId(searchSelectID);
					forwardSearchAdapter.notifyDataSetChanged();
					searchInput.setText("");
					setSelectNum();
				}
				@Override
				public void onGroupChatClick(View v, int position) {
					changeGroupChatSelect(searchGroupChatSelectID, searchGroupChatData.get(position),true);
					forwardSearchAdapter.setSelectGroupChatId(searchGroupChatSelectID);
					forwardSearchAdapter.notifyDataSetChanged();
					searchInput.setText("");
					setSelectNum();
				}
				@Override
				public void onPersonMoreClick(View v) {
					// Opens the full search screen for the same keyword, passing the selection
					// through the statics; its result comes back to onActivityResult under
					// REQUESTCODE_SELECT_PERSON.
					Intent intent= new Intent(BaseContactActivity.this, GroupChatSearchActivity.class);
					StartGroupChatActivity.groupChatSelectPerson=selectPersionList;
					StartGroupChatActivity.groupChatSelect = selectGroupChatList;
					intent.putExtra(COME_FROM_TYPE, comefromType);
					intent.putExtra("search_key_word", searchKeyWord);
					intent.putExtra("search_type", "search_type_person");
					startActivityForResult(intent, REQUESTCODE_SELECT_PERSON);
				}
				@Override
				public void onGroupChatMoreClick(View v) {
					Intent intent= new Intent(BaseContactActivity.this, GroupChatSearchActivity.class);
					StartGroupChatActivity.groupChatSelectPerson=selectPersionList;
					StartGroupChatActivity.groupChatSelect = selectGroupChatList;
					intent.putExtra(COME_FROM_TYPE, comefromType);
					intent.putExtra("search_key_word", searchKeyWord);
					intent.putExtra("search_type", "search_type_group_chat");
					startActivityForResult(intent, REQUESTCODE_SELECT_PERSON);
				}
				
			});
		}else if(searchType == TYPE_SEARCH_PERSON){
			searchPersonLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With searchPersonType 2 a tap shows the person's profile, passing the record
					// and its mID; selection is not touched.
					if(searchPersonType == 2){
						EnterDetailInfo personDetailInfo=searchData
								.get(position);
						Intent intent=new Intent(BaseContactActivity.this,PersonalInfoActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("personDetailInfo", personDetailInfo);
						intent.putExtra("memberId", personDetailInfo.mID);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						changePersonSelect(searchSelectID,defaultSearchSelectID,searchData.get(position),true);
						searchPersonAdapter.setSelectId(searchSelectID);
						searchPersonAdapter.notifyDataSetChanged();
						searchInput.setText("");
						setSelectNum();
					}
				}
			});
			searchPersonLV.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// Any change of scroll state hides the soft keyboard.
					ViewUtil.hideKeyboard(searchPersonLV);
				}
				
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
					
					
				}
			});
			searchPersonLV.setXListViewListener(new XListView.IXListViewListener(){
				@Override
				public void onRefresh() {
					
				}
				@Override
				public void onLoadMore() {
					// The page offset is the number of results already held, with 15 per page;
					// after two full pages the next request starts at 30. personInfo and settinfo
					// were set by the first getOnlineSearch call.
					if(hasMore){
						int pageNumber=searchData.size();
						if(onLoadMoreComplete){
							if(searchPersonType == 2){
								contactFrameworkManager.getOnlineSearchOlnyOrg(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, pageNumber,
										searchKeyWord);
							}else{
								contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, pageNumber,
										searchKeyWord);
							}
							onLoadMoreComplete=false;
						}
					}else{
						showToast(Utils.getString(R.string.contact_search_no_more));
					}
				}
			});
		}
		
		selectNumTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the review screen for the current selection, handing all three lists over
				// through the statics.
				Intent intent = new Intent(BaseContactActivity.this,GroupSelectPersonActivity.class);
				StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
				StartGroupChatActivity.groupChatSelect = selectGroupChatList;
				StartGroupChatActivity.departmentSelect  = selectDepartmentList;
				intent.putExtra(PERSON_DISPLAY_INFO, displayType);
				startActivityForResult(intent, REQUESTCODE_SELECT_PERSON);
				"".split(".");
			}
		});
		
		startChatBN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty person selection blocks confirmation, except in the contactFre,
				// circleMember, forward, notification-setting and notice modes, where an empty
				// result is allowed.
				if ((selectPersionList.size()==0)&&!("contactFre".equals(comefromType))&&!("circleMember".equals(comefromType))&&!(FORWARD_TO_IM.equals(comefromType))&&!(NOTIFICATION_MEMBER_SETTING.equals(comefromType))
						&&!(SELECT_PERSON_FROM_NOTICE.equals(comefromType))){
					Toast.makeText(BaseContactActivity.this, Utils.getString(R.string.contact_not_add_contact),
							Toast.LENGTH_SHORT).show();
				}
				else if(selectPersionList.size() + selectGroupChatList.size() > maxSelectNum - defaultSelectPersionList.size() && maxSelectNum != NO_MAX_SELECT_NUM){
					Toast.makeText(BaseContactActivity.this, Utils.getString(R.string.contact_common_add_maxnum), Toast.LENGTH_SHORT).show();
				}else if("imgrouppersonal".equals(comefromType)){
					Intent intent = new Intent();
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra("imgroupnewname", "imgroupnewname");
					setResult(RESULT_OK, intent);
					finish();
				}else if(FORWARD_TO_IM.equals(comefromType)){
					showForwardDialog();
				}else if (SELECT_PERSON_FROM_NOTICE.equals(comefromType)){
					Intent intent = new Intent();
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					StartGroupChatActivity.departmentSelect  = selectDepartmentList;
					intent.putExtra(COME_FROM_TYPE, SELECT_PERSON_FROM_NOTICE);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// Created lazily here, and createDisscussChat and the callback handler rely on
					// it existing, so those paths must be reached only through this branch.
					if(startGroupChatDialog == null){
						startGroupChatDialog = new AddContactDialog(BaseContactActivity.this);
					}
					// Custom-group mode: when the list was emptied and had members on entry, the
					// old list is sent with operation "3"; otherwise the current list is sent with
					// "2". The response arrives on callback.
					if ("contactFre".equals(comefromType)) {
						String groupid = getIntent().getStringExtra("customgroupid");
						if (selectPersionList != null&& selectPersionList.size() == 0){
							if (oldselectPersionList != null&& oldselectPersionList.size() != 0) {
								// 删除成员页面
								startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
								contactFrameworkManager.customGroupsMemberHandle(personInfo.getAccount()+ "@" + settinfo.getEcid(), oldselectPersionList, callback, groupid, "3");
							}else {
								Toast.makeText(BaseContactActivity.this, R.string.contact_not_add_contact,Toast.LENGTH_SHORT).show();
							}
						}else {
							startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
							contactFrameworkManager.customGroupsMemberHandle(personInfo.getAccount()+ "@" + settinfo.getEcid(), selectPersionList, callback, groupid, "2");
						}
					}else if ("circleMember".equals(comefromType)||REMIND_TO_SEE.equals(comefromType)) {
						Intent intent = new Intent();
						StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
						intent.putExtra(COME_FROM_TYPE, "circleMember");
						setResult(RESULT_OK, intent);
						finish();
					}else if(SELECT_PERSON_FROM_SPRITE.equals(comefromType)){
						// Sprite mode: the bridge callback receives the selection and backId, then
						// the page finishes with result code 4.
						int backId= -1;
						if(spriteObject instanceof Integer){
							backId = (Integer) spriteObject;
						}else{
							backId = -1;//null的情况下强制给-1  ，默认为-1
						}
						SpriteBridgeAbilities.callback.onFinish(true, 2, backId, selectPersionList);
						StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
						setResult(4);
						finish();
					}else if(NOTIFICATION_MEMBER_SETTING.equals(comefromType)){
						// Builds one ConcermedUser per selected person from their username; the
						// response is handled in initHandler.
						ArrayList<ConcermedUser> concermedUsers = new ArrayList<ConcermedUser>();
						for (int i = 0; i < selectPersionList.size(); i++) {
							ConcermedUser concermedUser =new ConcermedUser();
							concermedUser.setLoginid(selectPersionList.get(i).username);
							concermedUsers.add(concermedUser);
						}
						if (notificationObject!=null&&notificationObject instanceof NotificationObject){
							NotificationObject object = (NotificationObject) notificationObject;
							SetDisturbDetailsReq req = new SetDisturbDetailsReq("1",object.startTime,object.endTime,object.concermedLists,concermedUsers);
							SetDisturbDetailsResp resp = new SetDisturbDetailsResp();
							sendHttpMsg(req,resp);
						}
					}else{
						createDisscussChat();
					}
				}
			}
		});
	}
	
	public void showForwardDialog(){
		// Sorts the selection by mShortNamePY before it is shown, so every selected person needs a
		// non-null value there.
		Collections.sort(selectPersionList, new Comparator<EnterDetailInfo>() {
			@Override
			public int compare(EnterDetailInfo lhs, EnterDetailInfo rhs) {
				return lhs.mShortNamePY.compareTo(rhs.mShortNamePY);
			}
		});
		String shareData ="";
		int dialogType;
		String name = "";
		// IM message kinds (text, multi-message, image, video, gif) use dialog type 1. Every other
		// kind uses type 2 with the string payload as share text and the first recipient's name.
		if(FORWARD_DATA_IM_MOREMESSAGE.equals(forwardDataType) || FORWARD_DATA_IM_MESSAGE.equals(forwardDataType) || FORWARD_DATA_IMAGE_MESSAGE.equals(forwardDataType) || FORWARD_DATA_VIDEO_MESSAGE.equals(forwardDataType) || FORWARD_DATA_GIF_MESSAGE.equals(forwardDataType)){
			dialogType = 1;
		}else{
			dialogType = 2;
			if(forwardObject instanceof String){
				shareData = (String) forwardObject;
			}
			
			// The first person's name is preferred, then the first group chat's name; setNameMore
			// is set when two or more recipients are chosen.
			if(selectPersionList.size() > 0){
				name = selectPersionList.get(0).mName;
			}else if(selectGroupChatList.size() > 0){
				name = selectGroupChatList.get(0).getName();
			}
		}
		forwardDialog = new ContactForwardDialog.Builder(this,dialogType)
				.setGroupChatList(selectGroupChatList)
				.setPersonList(selectPersionList)
				.setShareData(shareData)
				.setName(name)
				//真正选择的人数大于1 才显示等
				.setNameMore((selectPersionList.size()+selectGroupChatList.size())>=2)
				.setOnDialogClickListener(new ContactForwardDialog.OnDialogClickListener() {
					@Override
					public void onSendClick(View view, String message) {
						// result starts at 2 and is replaced by each helper's return value. For a
						// list of IM messages only the last send's value is kept, and extra text
						// typed in the dialog is sent last and overrides it.
						int result = 2;
						if(FORWARD_DATA_IM_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof ArrayList){
								for( YuntxBaseMsg yuntxBaseMsg : (ArrayList<YuntxBaseMsg>) forwardObject){
									result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendIMMessageToIM(yuntxBaseMsg,selectPersionList,selectGroupChatList);
								}
							}else if(forwardObject instanceof YuntxBaseMsg){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendIMMessageToIM((YuntxBaseMsg)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_IM_MOREMESSAGE.equals(forwardDataType)) {
							if(forwardObject instanceof ArrayList){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendIMMoreMessageToIM((ArrayList)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_CIRCLE_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendCircleMessageToIM(getString(R.string.work_circle_im_share),(String)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_CIRCLE_ARTICLE_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendCircleMessageToIM(getString(R.string.work_circle_im_article_share),(String)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_CHANNEL_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendChannelMessageToIM(getString(R.string.work_circle_im_channel_share),(String) forwardObject, selectPersionList, selectGroupChatList);
							}
						}else if(FORWARD_DATA_H5_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendHtml5MessageToIM(getString(R.string.share_im_tip),(String) forwardObject, selectPersionList, selectGroupChatList);
							}
						}else if(FORWARD_DATA_IMAGE_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendImageMessageToIM((String)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_VIDEO_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof ForwardVideoItem){
								result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendVideoMessageToIM((ForwardVideoItem)forwardObject,selectPersionList,selectGroupChatList);
							}
						}else if(FORWARD_DATA_GIF_MESSAGE.equals(forwardDataType)){
							if(forwardObject instanceof String){
								// The gif payload is sent as an emoji message to each person's
								// im_account and each group id directly; result is left unchanged
								// here.
								if (!(selectPersionList==null)||!(selectPersionList.size()==0)){
									for (int i = 0; i < selectPersionList.size(); i++) {
										ImCoreHelperManger.getInstance().sendMessage_emoji(GlobalConfig.im_account,
												selectPersionList.get(i).im_account, (String)forwardObject, "","",0);
									}
								}
								if (!(selectGroupChatList==null)||!(selectGroupChatList.size()==0)){
									for (int i = 0; i < selectGroupChatList.size(); i++) {
										ImCoreHelperManger.getInstance().sendMessage_emoji(GlobalConfig.im_account,
												selectGroupChatList.get(i).getGroupid(), (String)forwardObject, "","",0);
									}
								}
							}
						}
						if(!TextUtils.isEmpty(message)){
							result = ContactForwardHelper.getInstance(BaseContactActivity.this).sendTextMessageToIM(message,selectPersionList,selectGroupChatList);
						}
						Intent intent = new Intent();
						intent.putExtra("result", result);
						// The first page returns RESULT_OK; nested pages return 4, which makes the
						// parent page's onActivityResult finish too.
						if(isFirstPage){
							setResult(RESULT_OK,intent);
						}else{
							setResult(4,intent);
						}
						forwardDialog.dismiss();
						finish();
					}
					@Override
					public void onCancelClick(View view) {
						forwardDialog.dismiss();
					}
				})
				.create();
		forwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		forwardDialog.show();
	}
	
	// 创建讨论组
	public void createDisscussChat() {
		// In personal mode the default members are added to the shared list so they join the new
		// group, and they are removed again once doCreateGroup has been called.
		if("personal".equals(comefromType)){
			for (EnterDetailInfo item : defaultSelectPersionList) {
				selectPersionList.add(item);
			}
		}
		startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
		// 自动设置群名
		StringBuffer nameAll = new StringBuffer();
		String groupNameText = "";
		boolean isEmptyName = TextUtils.isEmpty(groupNameText);
		MobileArkUAAAgent.getInstance(this).onEvent("MP_GROUP_CREATE", UAANickNames.MP_GROUP_CREATE, getClass().getSimpleName());
		if (TextUtils.isEmpty(groupNameText)) {
			if (myinfo != null&& !TextUtils.isEmpty(myinfo.mName)&& nameAll.indexOf(myinfo.mName) < 0) {
				nameAll.append(myinfo.mName);
				if (selectPersionList != null && selectPersionList.size() > 0){
					nameAll.append("、");
				}
			}
			for (int i = 0; i < selectPersionList.size(); i++) {
				String name = selectPersionList.get(i).mName;
				if (myinfo != null&& !TextUtils.isEmpty(myinfo.mName)) {
					if (selectPersionList.size() == 0){
						nameAll.append(name);
					}else if (i == selectPersionList.size() - 1){
						nameAll.append(name);
					}else{
						nameAll.append(name + "、");
					}
				}
			}
			if (myinfo != null&& !TextUtils.isEmpty(myinfo.mName)&& nameAll.indexOf(myinfo.mName) < 0) {
				nameAll.append("、"+myinfo.mName);
			}
			groupNameText = nameAll.toString();
		}
		String discussGroupName = groupNameText;
		// Names longer than 50 characters are cut to the first 30 plus "..."; a 60-character name
		// becomes 33 characters.
		if (discussGroupName.length() > 50) {
			discussGroupName = discussGroupName.substring(0, 30) + "...";
		}
		
		// Parallel arrays of IM accounts and display names, one entry per selected person, in list
		// order.
		String[] groupMember = new String[selectPersionList.size()];
		String[] names = new String[selectPersionList.size()];
		int i = 0;
		for (EnterDetailInfo item:selectPersionList) {
			if(i < groupMember.length){
				groupMember[i] = item.im_account;
				names[i] = item.mName;
				i++;
			}
		}
		
		// The outcome is delivered to callback by message code.
		ImCoreHelperManger.getInstance().doCreateGroup(isEmptyName, discussGroupName,"", 1,
				1, isDiscuss,
			1, groupMember, callback, names);
		if("personal".equals(comefromType)){
			for (EnterDetailInfo item : defaultSelectPersionList) {
				selectPersionList.remove(item);
			}
		}
	}
	
	
	/**
	 * Receives results from ContactFrameworkManager and ImCoreHelperManger. The branches that
	 * finish set result code 4 on nested pages so the chain of selection pages closes.
	 */
	Handler callback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1054:
				// Marks the contacts list for reloading and posts RefreshCommonContact on the
				// EventBus before closing.
				startGroupChatDialog.dismiss();
				//刷新列表标示
				ContactsFragment.addContact=true;
				EventBus.getDefault().post(new RefreshCommonContact());
				
				if (!isFirstPage){
					setResult(4);
				}
				finish();
				
				break;
			case 1056://已成功添加联系人，如果同步失败，继续同步
				contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()+"@"+settinfo.getEcid(), callback);
				break;
			case 1057:
				startGroupChatDialog.dismiss();
				showToast(Utils.getString(R.string.contact_common_add_error) + ":" + msg.obj);
				break;
			case 1058:
				// Runs the same sync again with this handler, then closes the progress dialog.
				contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()+"@"+settinfo.getEcid(), callback);
				startGroupChatDialog.dismiss();
				break;
			case 1059:
				startGroupChatDialog.dismiss();
				showToast(Utils.getString(R.string.mobark_dele_fail) + ":" + msg.obj);
				break;
				case 10014:
					showToast(Utils.getString(R.string.contact_add_group_mem_error) + ":" + msg.obj);
					break;
				case 1060:
					// The later setResult(4) replaces RESULT_OK on nested pages.
					setResult(RESULT_OK);
					startGroupChatDialog.dismiss();
					if (!isFirstPage){
						setResult(4);
					}
					finish();
					break;
				case 1125:
					startGroupChatDialog.dismiss();
					showToast(Utils.getString(R.string.contact_common_add_error) + ":" + msg.obj);
					break;
				case 10016:
					startGroupChatDialog.dismiss();
					// Opens the chat screen for the group described in msg.obj, then clears the
					// shared person list so the next picker starts empty; a different object type
					// leaves the page open.
					if(msg.obj instanceof GetIMGroupResponse.IMGroupInfo){
						GetIMGroupResponse.IMGroupInfo ginfo = (GetIMGroupResponse.IMGroupInfo) msg.obj;
						Intent it = new Intent();
						it.setClass(BaseContactActivity.this, MessageChatActivity.class);
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true, "ContactsFragment", myinfo != null ? myinfo.im_account : "", ginfo.name, ginfo.im_groupid);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgChatInfo);
						it.putExtras(mBundle);
						startActivity(it);
						if (!isFirstPage){
							setResult(4);
						}
						StartGroupChatActivity.groupChatSelectPerson.clear();
						finish();
					}
					break;
				case 1061:
					startGroupChatDialog.dismiss();
					showToast(Utils.getString(R.string.contact_get_imgroup_erro_text));
					if (!isFirstPage){
						setResult(4);
					}
					finish();
					break;
				case 1124:
					startGroupChatDialog.dismiss();
					if (msg.getData()!=null) {
						// When isContactList is set, the selection and type are returned with code
						// 4; otherwise the page finishes and the locally stored custom group is
						// updated with the selection.
						if(isContactList){
							String type = msg.getData().getString(COME_FROM_TYPE);
							String groupid = getIntent().getStringExtra("customgroupid");
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("select_list", selectPersionList);
							intent.putExtras(bundle);
							intent.putExtra(COME_FROM_TYPE, type);
							intent.putExtra("customgroupid", groupid);
							setResult(4, intent);
							finish();
						}else{
							//更新数据库数据
						 	String groupid = getIntent().getStringExtra("customgroupid");
							finish();
							Util.refreshMyCustomGroup(selectPersionList, groupid);
						}
					}
					break;
				case 10017:
					startGroupChatDialog.dismiss();
					showToast(Utils.getString(R.string.contact_add_group_error) + ":" + msg.obj);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Person searches ask ContactFrameworkManager for the first page (offset 0, size 15) under the
	 * lowercased account plus "@" plus ecid. Group-only search posts 1109 with no payload, so only
	 * the local group lookup runs.
	 */
	protected void getOnlineSearch(String search){
		if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_PERSON){
			if(contactFrameworkManager==null){
				contactFrameworkManager = ContactFrameworkManager.getContactInstance();
			}
			personInfo = Global.getInstance().getPersonInfo();
			settinfo=Global.getInstance().getSettinfo();
			// personInfo and settinfo are reloaded from Global on every new search; load-more uses
			// these copies.
			if(searchPersonType == 2){
				contactFrameworkManager.getOnlineSearchOlnyOrg(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, 0, search);
			}else{
				contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, 0, search);
			}
		}else if(searchType == TYPE_SEARCH_GROUP_CHAT){
			searchHandler.sendEmptyMessage(1109);
		}
	}
	
	protected abstract int getSearchType();
	
	protected abstract int getSearchPersonType();
	
	/**
	 * Message 1109 carries a page of person results, or none in group-only mode; 1110 reports a
	 * failed lookup.
	 */
	Handler searchHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1109:
					List<EnterDetailInfo> lists=new ArrayList<EnterDetailInfo>();
					// Group results come from the local message store and replace the previous
					// list, while person results are appended to support paging.
					if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_GROUP_CHAT){
						searchGroupChatData.clear();
						searchGroupChatData.addAll(YuntxMsgManger.getInstance(BaseContactActivity.this).searchGroupByKey(searchKeyWord,false));
						addSearchGroupChatId(searchGroupChatData);
					}
					
					if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_PERSON){
						// msg.obj is cast to a person list; a null payload adds nothing.
						lists=(List<EnterDetailInfo>) msg.obj;
						if(lists!=null){
							searchData.addAll(lists);
							addSearchPersonId(lists);
						}
					}
					// Any person or group result shows the result view; no results at all show the
					// no-result layout with the keyword.
					if(searchData.size() != 0 || searchGroupChatData.size() != 0){
						if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_GROUP_CHAT){
							// Created here when initSearchView built no adapter, with the same
							// arguments initSearchView would use for each mode.
							if(forwardSearchAdapter == null){
								if(searchType == TYPE_SEARCH_GROUP_CHAT){
									forwardSearchAdapter = new ContactForwardAdapter(BaseContactActivity.this,-1,-1);
								}else{
									forwardSearchAdapter = new ContactForwardAdapter(BaseContactActivity.this,TYPE_SEARCH_GROUP_CHAT_AND_PERSON,SEARCH_PERSON_COUNT);
								}
								searchForwardRV.setLayoutManager(new LinearLayoutManager(BaseContactActivity.this));
								searchForwardRV.setAdapter(forwardSearchAdapter);
							}
							forwardSearchAdapter.setMyId(myId);
							forwardSearchAdapter.setPersonData(searchData);
							forwardSearchAdapter.setGroupChatData(searchGroupChatData);
							forwardSearchAdapter.setSelectPersonId(searchSelectID);
							forwardSearchAdapter.setSelectGroupChatId(searchGroupChatSelectID);
							forwardSearchAdapter.setDefaultSelectPersonId(defaultSearchSelectID);
							forwardSearchAdapter.notifyDataSetChanged();
							
							searchForwardRV.setVisibility(View.VISIBLE);
							searchNoResultLay.setVisibility(View.GONE);
							searchDele.setVisibility(View.VISIBLE);
						}else if(searchType == TYPE_SEARCH_PERSON){
							if (searchPersonAdapter ==null) {
								searchPersonAdapter = new GroupChatAddAdapter(BaseContactActivity.this,searchPersonType);
								searchPersonLV.setAdapter(searchPersonAdapter);
							}
							searchPersonAdapter.setMyId(myId);
							searchPersonAdapter.setDisplayType(displayType);
							searchPersonAdapter.setData(searchData);
							searchPersonAdapter.setSelectId(searchSelectID);
							searchPersonAdapter.setDefaultSelectId(defaultSearchSelectID);
							searchPersonAdapter.setIsCheckActiveUser(isCheckActiveUser);
							// A page shorter than 15 is taken as the last one: 15 results keep
							// pull-to-load enabled, while 7 disable it and make further pulls show
							// the no-more toast.
							if(lists.size()<15){
								searchPersonLV.setPullLoadEnable(false);
								hasMore=false;
							}else{
								searchPersonLV.setPullLoadEnable(true);
								hasMore=true;
							}
							searchPersonAdapter.notifyDataSetChanged();
							
							searchPersonLV.setVisibility(View.VISIBLE);
							searchNoResultLay.setVisibility(View.GONE);
							searchDele.setVisibility(View.VISIBLE);
							// Allows the next load-more request.
							onLoadMoreComplete=true;
						}
					}else{
						hideSearchView(true);
					}
					setSelectNum();
					hideProgressBar();
					break;
				case 1110:
					// On failure the adapters are still attached, so the views stay usable; in
					// person mode loading is re-enabled so the user can pull again.
					showToast(Utils.getString(R.string.get_contact_error)+":"+msg.obj);
					if(searchType == TYPE_SEARCH_GROUP_CHAT){//对群聊进行搜索
						if(forwardSearchAdapter  == null){
							forwardSearchAdapter = new ContactForwardAdapter(BaseContactActivity.this,-1,-1);
						}
						searchForwardRV.setLayoutManager(new LinearLayoutManager(BaseContactActivity.this));
						searchForwardRV.setAdapter(forwardSearchAdapter);
					}else if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON){
						if(forwardSearchAdapter == null){
							forwardSearchAdapter = new ContactForwardAdapter(BaseContactActivity.this,TYPE_SEARCH_GROUP_CHAT_AND_PERSON,SEARCH_PERSON_COUNT);
						}
						searchForwardRV.setLayoutManager(new LinearLayoutManager(BaseContactActivity.this));
						searchForwardRV.setAdapter(forwardSearchAdapter);
					}else{
						if (searchPersonAdapter ==null) {
							searchPersonAdapter = new GroupChatAddAdapter(BaseContactActivity.this,searchPersonType);
							searchPersonLV.setAdapter(searchPersonAdapter);
						}
						searchPersonAdapter.setData(searchData);
						searchPersonAdapter.notifyDataSetChanged();
						onLoadMoreComplete=true;
						searchPersonLV.setPullLoadEnable(true);
					}
					hideProgressBar();
					
					break;
			}
		}
	};
	
	/**
	 * For each result, the current user (matched case-insensitively by account) only sets myId,
	 * except in forward and sprite modes where the user can be picked like anyone else. Other
	 * results have their mID recorded as default or selected when it matches an entry in those
	 * lists.
	 */
	private void addSearchPersonId(List<EnterDetailInfo> lists){
		for(EnterDetailInfo gd : lists){
			if(!FORWARD_TO_IM.equals(comefromType) && !SELECT_PERSON_FROM_SPRITE.equals(comefromType) && personInfo.getAccount().equalsIgnoreCase(gd.username)){
				myId = gd.mID;
			}else{
				for(EnterDetailInfo info : defaultSelectPersionList){
					if(info.mID.equals(gd.mID)){
						defaultSearchSelectID.add(gd.mID);
						break;
					}
				}
				for(EnterDetailInfo info : selectPersionList){
					if(info.mID.equals(gd.mID)){
						if(!searchSelectID.contains(gd.mID)){
							searchSelectID.add(gd.mID);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * In combined mode only the first SEARCH_GROUPCHAT_COUNT group results are checked, so 5
	 * results check 3; group-only mode checks all of them. Each match is added once.
	 */
	private void  addSearchGroupChatId(List<YuntxGroupInfo> lists){
		int count = 0;
		if(searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON){
			if(searchGroupChatData.size() >= SEARCH_GROUPCHAT_COUNT){
				count = SEARCH_GROUPCHAT_COUNT;
			}else{
				count = searchGroupChatData.size();
			}
		}else if(searchType == TYPE_SEARCH_GROUP_CHAT){
			count = searchGroupChatData.size();
		}
		for(int i = 0 ; i < count ; i++){
			for(YuntxGroupInfo item : selectGroupChatList){
				if(item.getGroupid().equals(searchGroupChatData.get(i).getGroupid()) && !searchGroupChatSelectID.contains(item.getGroupid())){
					searchGroupChatSelectID.add(searchGroupChatData.get(i).getGroupid());
					break;
				}
			}
		}
	}
	
	/**
	 * With true, shows the no-result layout with the keyword and keeps the clear button. With
	 * false, empties the input and hides both.
	 */
	public void hideSearchView(boolean showNoResultView){
		if(searchType == TYPE_SEARCH_GROUP_CHAT  || searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON){
			searchForwardRV.setVisibility(View.GONE);
		}else{
			searchPersonLV.setVisibility(View.GONE);
		}
		if(showNoResultView){
			searchNoResultLay.setVisibility(View.VISIBLE);
			searchDele.setVisibility(View.VISIBLE);
			noResultTV.setText(searchKeyWord);
		}else{
			searchInput.setText("");
			searchDele.setVisibility(View.GONE);
			searchNoResultLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Toggles a group chat. Adding is refused once groups reach the cap minus defaults minus
	 * persons: with cap 10, 2 defaults and 5 persons, room is 3, so a fourth group is rejected.
	 * Hooks run only when isNotifyChild is true.
	 */
	public void changeGroupChatSelect(List<String> selectIdList, YuntxGroupInfo clickItem,boolean isNotifyChild){
		if(selectIdList.contains(clickItem.getGroupid())){
			selectIdList.remove(clickItem.getGroupid());
			if(selectGroupChatList.contains(clickItem)){
				selectGroupChatList.remove(clickItem);
			}
			if(isNotifyChild){
				onGroupChatSelectChanged(false,clickItem);
			}
		}else if((selectGroupChatList.size())>=(maxSelectNum-defaultSelectPersionList.size()-selectPersionList.size())){
			showToast(R.string.contact_common_add_fail);
		}else{
			selectIdList.add(clickItem.getGroupid());
			if(!selectGroupChatList.contains(clickItem)){
				selectGroupChatList.add(clickItem);
			}
			if(isNotifyChild){
				onGroupChatSelectChanged(true,clickItem);
			}
		}
	}

	/**
	 * Hook for subclasses to refresh their main list after the selection changed on another
	 * screen; empty by default.
	 */
	protected void notifyContentListSelect(){
		
	}
	//自己  的ID，默认加入  群的ID，选中的人的ID  ，选中的人
	public void changePersonSelect(List<String> selectID,List<String> defaultSelectID,EnterDetailInfo clickItem,boolean isNotifyChild){
		if(clickItem.mID.equals(myId) || defaultSelectID.contains(clickItem.mID)){//该成员不允许选择
		}else if(isCheckActiveUser && !clickItem.activeuser){//检测活跃用户，非活跃用户不允许选取
		}else{
			if(selectID.contains(clickItem.mID)){
				selectID.remove(clickItem.mID);
				if(selectPersionList.contains(clickItem)){
					selectPersionList.remove(clickItem);
				}
				if(isNotifyChild){
					onPersonSelectChanged(false,clickItem);
				}
				
			}else if(selectPersionList.size()>=(maxSelectNum-defaultSelectPersionList.size()-selectGroupChatList.size()) && maxSelectNum != NO_MAX_SELECT_NUM){
				showToast(R.string.contact_common_add_fail);
			}else{
				selectID.add(clickItem.mID);
				if(!selectPersionList.contains(clickItem)){
					selectPersionList.add(clickItem);
					onPersonSelectChanged(true,clickItem);
				}
				
			}
		}
	}
	
	/**
	 * Subclass hooks called after a person or group chat is added or removed.
	 */
	protected void onPersonSelectChanged(boolean isAdd,EnterDetailInfo clickItem){
		
	}
	
	protected void onGroupChatSelectChanged(boolean isAdd,YuntxGroupInfo clickItem){
		
	}
	
	protected void setSelectNum(){
		// Forward mode counts persons and groups separately and shows total/cap on the button, for
		// example "3/9"; with nothing chosen the button is disabled.
		if(FORWARD_TO_IM.equals(comefromType)){
			StringBuilder num = new StringBuilder("");
			startChatBN.setEnabled(true);
			if(selectPersionList.size() == 0 && selectGroupChatList.size() == 0){
				num.append(getString(R.string.contact_add_group_member_no_person));
				startChatBN.setEnabled(false);
			}else if(selectPersionList.size() == 0){
				num.append(Utils.getStringWithKey(R.string.contact_add_group_group_chat_checked, ""+selectGroupChatList.size()));
			}else if(selectGroupChatList.size() == 0){
				num.append(Utils.getStringWithKey(R.string.contact_add_group_member_checked, ""+selectPersionList.size()));
			}else{
				num.append(Utils.getStringWithKey(R.string.contact_add_group_member_group_chat_checked, ""+selectPersionList.size(), ""+selectGroupChatList.size()));
			}
			selectNumTV.setText(num);
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure,""+(selectPersionList.size() + selectGroupChatList.size()),""+maxSelectNum));
		}else if(isDepartmentSelectable){
			StringBuilder num = new StringBuilder("");
			startChatBN.setEnabled(true);
			if(selectPersionList.size() == 0 && selectDepartmentList.size() == 0){
				num.append(getString(R.string.contact_add_group_member_no_person));
				startChatBN.setEnabled(false);
			}else if(selectPersionList.size() == 0){
				num.append(Utils.getStringWithKey(R.string.contact_add_group_department_checked, ""+selectDepartmentList.size()));
			}else if(selectDepartmentList.size() == 0){
				num.append(Utils.getStringWithKey(R.string.contact_add_group_member_checked, ""+selectPersionList.size()));
			}else{
				num.append(Utils.getStringWithKey(R.string.contact_add_group_member_department_checked, ""+selectPersionList.size(), ""+selectDepartmentList.size()));
			}
			selectNumTV.setText(num);
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_sure));
		} else if(selectPersionList==null||selectPersionList.size() == 0){
			selectNumTV.setText(R.string.contact_add_group_member_no_person);
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure,""+selectPersionList.size(),""+(maxSelectNum-defaultSelectPersionList.size())));
			selectNumTV.setEnabled(false);
			if(!("contactFre".equals(comefromType))&&!("circleMember".equals(comefromType)) && !(NOTIFICATION_MEMBER_SETTING.equals(comefromType))){
				startChatBN.setEnabled(false);
			}else {
				startChatBN.setEnabled(true);
			}
		}else{
			selectNumTV.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked, ""+selectPersionList.size()));
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure,""+selectPersionList.size(),""+(maxSelectNum-defaultSelectPersionList.size())));
			selectNumTV.setEnabled(true);
			startChatBN.setEnabled(true);
		}
	}
	/**
	 * Request code for every child screen launched from this page.
	 */
	protected final int REQUESTCODE_SELECT_PERSON = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUESTCODE_SELECT_PERSON ){
			// Result code 4 from a child closes this page as well. In forward mode the result is
			// passed on, with the first page turning it into RESULT_OK. Otherwise the shared list
			// is re-read and returned, and when a customgroupid is present the local custom group
			// is refreshed. No return follows, so the block below also runs when data is non-null.
			if(4 ==resultCode){
				if(FORWARD_TO_IM.equals(comefromType)){
					if(isFirstPage){
						setResult(RESULT_OK,data);
					}else{
						setResult(resultCode,data);
					}
					
				}else if(data!=null){
					selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
					String type = data.getStringExtra(COME_FROM_TYPE);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("select_list", selectPersionList);
					intent.putExtras(bundle);
					intent.putExtra(COME_FROM_TYPE, type);
					if (data.hasExtra("customgroupid")) {
						String groupid = data.getStringExtra("customgroupid");
						intent.putExtra("customgroupid", groupid);
						Util.refreshMyCustomGroup(selectPersionList,groupid);
					}
					setResult(RESULT_OK,intent);
				}
				else{
					setResult(4);
				}
				finish();
			}
			// The child screen may have replaced the statics, so both lists are re-read before
			// checking which marker it returned; without a marker only the adapters and counter
			// are refreshed.
			if(data != null) {
				selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
				selectGroupChatList = StartGroupChatActivity.groupChatSelect;
				if("imgroupnewname".equals(data.getStringExtra("imgroupnewname"))) {
					Intent intent = new Intent();
					selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
					intent.putExtra("imgroupnewname", "imgroupnewname");
					setResult(RESULT_OK,intent);
					finish();
					
				}else if("circleMember".equals(data.getStringExtra(COME_FROM_TYPE))){
					Intent intent = new Intent();
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra(COME_FROM_TYPE, "circleMember");
					setResult(RESULT_OK, intent);
					finish();
					
				}else if(NOTIFICATION_MEMBER_SETTING.equals(data.getStringExtra(COME_FROM_TYPE))) {
					Intent intent = new Intent();
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra(COME_FROM_TYPE, NOTIFICATION_MEMBER_SETTING);
					setResult(RESULT_OK, intent);
					finish();
				}else if (SELECT_PERSON_FROM_NOTICE.equals(data.getStringExtra(COME_FROM_TYPE))){
					Intent intent = new Intent();
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra(COME_FROM_TYPE, SELECT_PERSON_FROM_NOTICE);
					setResult(RESULT_OK, intent);
					finish();
				}
				else {
					notifyListViewSelect();
				}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Rebuilds the search ID lists from the current selection so visible results match edits made
	 * on other screens, then calls the subclass hook and updates the counter.
	 */
	public void notifyListViewSelect(){
		if(searchPersonAdapter != null && searchType == TYPE_SEARCH_PERSON){
			searchSelectID.clear();
			defaultSearchSelectID.clear();
			addSearchPersonId(searchData);
			searchPersonAdapter.setSelectId(searchSelectID);
			searchPersonAdapter.setDefaultSelectId(defaultSearchSelectID);
			searchPersonAdapter.notifyDataSetChanged();
		}else if(forwardSearchAdapter != null && (searchType == TYPE_SEARCH_GROUP_CHAT_AND_PERSON || searchType == TYPE_SEARCH_GROUP_CHAT)){
			searchSelectID.clear();
			defaultSearchSelectID.clear();
			searchGroupChatSelectID.clear();
			
			addSearchPersonId(searchData);
			addSearchGroupChatId(searchGroupChatData);
			
			forwardSearchAdapter.setGroupChatData(searchGroupChatData);
			forwardSearchAdapter.setPersonData(searchData);
			forwardSearchAdapter.setSelectPersonId(searchSelectID);
			forwardSearchAdapter.setSelectGroupChatId(searchGroupChatSelectID);
			forwardSearchAdapter.notifyDataSetChanged();
		}
		notifyContentListSelect();
		setSelectNum();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed (a repeat count of 0); repeats from holding the
		// key go to the superclass.
		boolean isQuit = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK )
				&& event.getRepeatCount() == 0) {
			back();
			isQuit = true;
		}
		return isQuit ? true : super.onKeyDown(keyCode, event);
	}
	/**
	 * Publishes the current lists to the statics and returns RESULT_OK with an empty intent, so
	 * the caller reads the selection from StartGroupChatActivity.
	 */
	public void back(){
		Intent intent = new Intent();
		StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
		StartGroupChatActivity.groupChatSelect = selectGroupChatList;
		setResult(RESULT_OK,intent);
		finish();
	}
}
