/*
 * Lists every message matching a search query within one conversation, as a drill-down reached
 * with the extra type set to "chatMore". onCreate binds views (initId), sets the title (setHeader)
 * and builds rows (initData via getChatMoreMsg), then wires the back, scroll and row-click
 * listeners. getChatMoreMsg fills two lists in step, chatObject with display rows and
 * chatNoticeList with the raw messages, and the click handler reads both at the same position to
 * open MessageChatActivity. getNoticeMap and getChatMsg query the same message store by content
 * and return announcement lists or per-conversation summary rows.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.Notice;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.SearchNoticeAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Expects the launch intent to carry searchData, type, isGroup, title, groupId and from; initData
 * reads them all from the intent saved in the intent field.
 */
public class SearchChatMoreActivity extends BaseActivity {
	
	private ListView search_list;    //搜索结果列表
	private LinearLayout no_search_result_lay,search_img,search_all_layout;	//没有搜索结果背景，搜索备注显示层
	private ImageView contact_info_img;    //只搜索收藏联系人时的圈圈
	private TextView you_can_search_tv, contact_tv, chat_group_tv, chat_history_tv, noSearchResult; //搜索类别，是否有搜索结果
	private View add_member_line1, add_member_line2;	// 搜索时分割线
	
	private EditText searchInput;   //搜索

	private PersonInfo personInfo = null;
	private OaSetInfo settinfo = null;
	private Intent intent = null;	//当前Activity的intent
	private SearchNoticeAdapter searchNoticeAdapter;	//展示消息记录的Adapter
	private ContactFrameworkManager contactFrameworkManager;
	private ArrayList<EnterDetailInfo> contactsFre, contactsAll;
	private ArrayList<GetIMGroupResponse.IMGroupInfo> searchImGroupDetail;
	private RelativeLayout search_lay;   
	String type =null;
	/**
	 * Rows shown in search_list, replaced in initData by the result of getChatMoreMsg; row i here
	 * and message i in chatNoticeList come from the same appended message.
	 */
	ArrayList<EnterDetailInfo>  chatObject=new ArrayList<EnterDetailInfo>();
	private YuntxMsgManger mYuntxMsgManger;
	/**
	 * Raw message behind each row, appended in the same order as chatObject so that a tapped
	 * position can be handed to the chat screen as the "notice" extra.
	 */
	private List<YuntxBaseMsg> chatNoticeList = new ArrayList<YuntxBaseMsg>();//会话记录内容
	private String groupId="";

	/**
	 * This screen posts no handler messages, so the base-class hook has an empty body.
	 */
	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_contact_search);
		// 公共的TItleBar
		findAllButton();
		// 初始化控件
		initId();
		// 设置头部
		setHeader();
		// 设置数据
		initData();
		
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		
		// Any change of scroll state hides the soft keyboard opened from searchInput, leaving the
		// list uncovered while it scrolls.
		search_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ViewUtil.hideKeyboard(search_list);

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
					
			}
		});
		
		// Opens the chat for the tapped row, passing both the conversation info and the matched
		// message so the chat screen receives the hit itself.
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The same position indexes chatNoticeList below, which holds only because
				// getChatMoreMsg appends to both lists together.
				EnterDetailInfo personDetailInfo = chatObject.get(position);
				// Reuses the intent this activity was started with, so the extras it arrived with
				// (searchData, type and the rest) are sent along with the new bundle.
				intent.setClass(SearchChatMoreActivity.this,
						MessageChatActivity.class);
				// Group rows pass groupMID as the group id; single-chat rows pass an empty group
				// id and rely on im_account alone.
				if (personDetailInfo.isGroupChat) {
					if (personDetailInfo != null) {
						GoMessageChatActivityInfo msgchatinfo = new GoMessageChatActivityInfo(
								true, "Search", personDetailInfo.im_account,
								personDetailInfo.mName,
								personDetailInfo.groupMID);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgchatinfo);
						mBundle.putSerializable("notice", 
								(Serializable)chatNoticeList.get(position));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				} else {
					if (personDetailInfo != null) {
						GoMessageChatActivityInfo msgchatinfo = new GoMessageChatActivityInfo(
								false, "Search", personDetailInfo.im_account,
								personDetailInfo.mName, "");
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgchatinfo);
						mBundle.putSerializable("notice", 
								(Serializable)chatNoticeList.get(position));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				}

			}
		});
		
	}
	
	/**
	 * Binds the layout views and fetches the shared singletons: the logged-in person info,
	 * settings, the contact manager and the message store used for every query.
	 */
	private void initId(){
		search_list = (ListView) findViewById(R.id.search_add_list);
		no_search_result_lay = (LinearLayout) findViewById(R.id.no_search_result_lay);
		contact_info_img = (ImageView) findViewById(R.id.contact_info_img);
		you_can_search_tv = (TextView) findViewById(R.id.you_can_search_tv);
		contact_tv = (TextView) findViewById(R.id.contact_tv);
		chat_group_tv = (TextView) findViewById(R.id.chat_group_tv);
		chat_history_tv = (TextView) findViewById(R.id.chat_history_tv);
		add_member_line1 = findViewById(R.id.add_member_line1);
		add_member_line2 = findViewById(R.id.add_member_line2);
		search_img = (LinearLayout)$(R.id.search_img);
		search_all_layout = (LinearLayout)$(R.id.search_all_layout);
		noSearchResult = (TextView) findViewById(R.id.no_search_result_text);
		searchInput = (EditText) findViewById(R.id.search_input);
		search_lay = (RelativeLayout) $(R.id.search_lay);
		searchNoticeAdapter = new SearchNoticeAdapter(this);
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		mYuntxMsgManger = YuntxMsgManger.getInstance(this);
	}
	
	private void setHeader(){
		backImage.setVisibility(View.VISIBLE);
		titleText.setText("搜索");
	}
	
	/**
	 * Hides every search-category and empty-result view, then fills the list only when searchData
	 * is non-empty and type equals "chatMore"; any other input leaves the screen with no results
	 * shown.
	 */
	private void initData(){
		intent = getIntent();
		no_search_result_lay.setVisibility(View.GONE);
		noSearchResult.setVisibility(View.GONE);
		contact_info_img.setVisibility(View.GONE);
		you_can_search_tv.setVisibility(View.GONE);
		contact_tv.setVisibility(View.GONE);
		chat_group_tv.setVisibility(View.GONE);
		chat_history_tv.setVisibility(View.GONE);
		add_member_line1.setVisibility(View.GONE);
		add_member_line2.setVisibility(View.GONE);
		search_img.setVisibility(View.GONE);
		search_all_layout.setVisibility(View.GONE);
		String searchData = intent.getStringExtra("searchData");
		type = intent.getStringExtra("type");
	      	      
		if (intent != null && !TextUtils.isEmpty(searchData)) {
			searchInput.setText(searchData);
			searchInput.setSelection(searchData.length());
			searchInput.clearFocus();
			chatObject=new ArrayList<EnterDetailInfo>();
			
		   // In this mode the search box row is hidden, since the query was entered on the
		   // previous screen and only its hits are listed.
		   if("chatMore".equals(type)){		//点击查看更多消息页面
				search_lay.setVisibility(View.GONE);
				search_list.setVisibility(View.VISIBLE);
				searchNoticeAdapter.setSearchData(searchData);
				chatObject = getChatMoreMsg(searchData,intent.getBooleanExtra("isGroup", false),intent.getStringExtra("title"));
				// The title becomes the first row's mName: the session name for group rows, or the
				// contact's name for single-chat rows taken from the contact tree or the online
				// list.
				if(chatObject.size()>0){										
					titleText.setText(chatObject.get(0).mName);

				}
				searchNoticeAdapter.setChatObject(chatObject);
				search_list.setAdapter(searchNoticeAdapter);
			}
		}

	}
	
	/**
	 * 得到公告记录
	 */
	public List<Notice> getNoticeMap(String searchaData){
		
		List<Notice> searchNoticeList = new ArrayList<Notice>();	//公告列表
		Map<GoMessageChatActivityInfo, List<Notice> > noticeMap = mYuntxMsgManger.getImNoticeByContent(searchaData);		
		//获取记录内容
		for(Map.Entry<GoMessageChatActivityInfo, List<Notice> > entry : noticeMap.entrySet()){
			if(entry.getKey().isGongGao()){	//公告
				searchNoticeList = entry.getValue();
			}
		}
		return searchNoticeList;
	}
	
	/**
	 * 得到聊天记录的实体
	 */
	public ArrayList<EnterDetailInfo> getChatMsg(String searchaData){
		ArrayList<EnterDetailInfo>  chatObject=new ArrayList<EnterDetailInfo>();
		Map<GoMessageChatActivityInfo, List<Notice> > noticeMap = mYuntxMsgManger.getImNoticeByContent(searchaData);
		//获取记录内容
		for(Map.Entry<GoMessageChatActivityInfo, List<Notice> > entry : noticeMap.entrySet()){
			if(!entry.getKey().isGongGao()){	//非公告
				
				if(entry.getKey().isGroup()){	//群聊天
					if(entry.getValue().size()>1){								
						// Splitting the sender on "@" keeps the account part: a sender "abc@host"
						// is looked up as "abc".
						String imacount[]=entry.getValue().get(0).getFrom().split("@");
						EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imacount[0]);
						personDetailInfo.groupMID=entry.getValue().get(0).getGroupId();
						personDetailInfo.mName=entry.getValue().get(0).getTitle();
						// With three matching messages the content reads "3条相关聊天记录" and chatNum is
						// 3; single-hit group rows set neither count.
						personDetailInfo.content=entry.getValue().size()+"条相关聊天记录";
						personDetailInfo.chatNum = entry.getValue().size();
						personDetailInfo.isGroupChat=true;
						chatObject.add(personDetailInfo);
					}else if(entry.getValue().size()>0){
						String imacount[]=entry.getValue().get(0).getFrom().split("@");
						EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imacount[0]);
						personDetailInfo.groupMID = entry.getValue().get(0).getGroupId();
						// Single-hit group rows take their name from the intent's title extra,
						// while multi-hit rows use the first message's title.
						personDetailInfo.mName = intent.getStringExtra("title");
						personDetailInfo.content=entry.getValue().get(0).getContent();
						personDetailInfo.isGroupChat = true;
						chatObject.add(personDetailInfo);
						
					}
				}else{//单聊天
					
					if(entry.getValue().size()>1){
						
						String imacount[] = entry.getValue().get(0).getFrom().split("@");
						// When the current user sent the first message, the recipient's account is
						// used instead, so the row names the other party of the chat.
						if(imacount[0].equals(personInfo.getAccount()) && entry.getValue().get(0).getTo() != null){
							imacount = entry.getValue().get(0).getTo().split("@");
						}
						EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imacount[0]);
						
						personDetailInfo.chatNum=entry.getValue().size();
						personDetailInfo.content=entry.getValue().size()+"条相关聊天记录";
						chatObject.add(personDetailInfo);
					}else if(entry.getValue().size()>0){
						
						String imacount[]=entry.getValue().get(0).getFrom().split("@");
						if(imacount[0].equals(personInfo.getAccount()) && entry.getValue().get(0).getTo() != null){
							imacount = entry.getValue().get(0).getTo().split("@");
						}
						EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imacount[0]);
						personDetailInfo.content=entry.getValue().get(0).getContent();
						chatObject.add(personDetailInfo);
					}
				}
			}
		}
		return chatObject;
	}
	/**
	 * 得到聊天记录的实体
	 */
	public ArrayList<EnterDetailInfo> getChatMoreMsg(String searchaData,boolean isGroup,String groupTitle){
		List<YuntxBaseMsg> searchChatList = new ArrayList<YuntxBaseMsg>();
		List<YuntxBaseMsg> searchGroupChatList = new ArrayList<YuntxBaseMsg>();
		ArrayList<EnterDetailInfo>  chatObject=new ArrayList<EnterDetailInfo>();
		// Unlike getImNoticeByContent in the two methods above, this query yields YuntxBaseMsg
		// lists, which supply session id, session name, text and timestamp for each row.
		Map<GoMessageChatActivityInfo, List<YuntxBaseMsg> > noticeMap = mYuntxMsgManger.getImNoticeByContent2(searchaData);
		//获取记录内容
		for(Map.Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg> > entry : noticeMap.entrySet()){
			
			// Announcement entries are excluded in both branches, and only one branch can add rows
			// because each checks isGroup the opposite way.
			if(!entry.getKey().isGongGao() && isGroup){	//群聊天
				if(entry.getKey().isGroup() && entry.getKey().getGroupID().equals(intent.getStringExtra("groupId"))){

				searchGroupChatList = entry.getValue();
				if(entry.getValue().size() > 0){
					for(int i=0;i<searchGroupChatList.size();i++){
					EnterDetailInfo	personDetailInfo = new EnterDetailInfo();
						if(personDetailInfo!=null){
							personDetailInfo.groupMID = entry.getValue().get(i).getSessionid();
							personDetailInfo.mName = entry.getValue().get(i).getSessionname();
							personDetailInfo.content = entry.getValue().get(i).getText();
							// The long timestamp is turned into a string, parsed back to a Date
							// and then described in the chat list's time style for chatTime.
							java.util.Date date = DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(entry.getValue().get(i).getTimestamp()));
							DateUtil.generateTimeDescriptionforimchat(date);
							personDetailInfo.chatTime = DateUtil.generateTimeDescriptionforimchat(date);
							DateUtil.generateTimeDescription(date);
							personDetailInfo.isGroupChat = true;
							if(isGroup){
									chatObject.add(personDetailInfo);
									chatNoticeList.add(entry.getValue().get(i));
									
							}
						}
					}
				}	
				}
			}
			
			// Matching goes by the entry key's account against the from extra, and entries with no
			// messages are passed over.
			if(!entry.getKey().isGroup() && !entry.getKey().isGongGao()){	//单聊天
				if(entry.getKey().getImAccount().equals(intent.getStringExtra("from")) && entry.getValue().size() > 0){
				searchChatList = entry.getValue();
				for(int i=0;i<searchChatList.size();i++){
					// The static list kept by SearchAllActivity is read only when
					// GlobalConfig.mdatatypeisonline is true.
					ArrayList<EnterDetailInfo> onLineObject = SearchAllActivity.onLineObject;
					// Two lookup modes: the contact tree through ContactFrameworkManager, or a
					// scan of the online contact list by im_account.
					if(!GlobalConfig.mdatatypeisonline){//只按照tree型查找人员									
							// Every message in a single chat shares the same session id, so the
							// first message identifies the contact; each lookup gives a new row.
							EnterDetailInfo	personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(entry.getValue().get(0).getSessionid());
							// A message whose session id finds no contact in the tree adds no row,
							// and no message to chatNoticeList, so both lists stay aligned.
							if(personDetailInfo != null){
								personDetailInfo.content = entry.getValue().get(i).getText();
								java.util.Date date = DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(entry.getValue().get(i).getTimestamp()));
								personDetailInfo.chatTime = DateUtil.generateTimeDescriptionforimchat(date);
								if(!isGroup){
									chatObject.add(personDetailInfo);
									chatNoticeList.add(entry.getValue().get(i));
								}
							}
					}else{
						// Every online entry whose im_account equals the session id adds its own
						// row, so duplicate entries for one account give duplicate rows for the
						// same message.
						for(EnterDetailInfo person : onLineObject){
							if(person.im_account.equals(entry.getValue().get(0).getSessionid())){
								EnterDetailInfo	personDetailInfo = new EnterDetailInfo(person);
								// chatNum is 1 because each row here stands for a single message
								// rather than a conversation summary.
								personDetailInfo.chatNum = 1;
								personDetailInfo.content = entry.getValue().get(i).getText();
								long timeTemp = entry.getValue().get(i).getTimestamp();
								personDetailInfo.chatTime = DateUtil.generateTimeDescriptionforimchat(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(timeTemp)));
								if(!isGroup){
									chatObject.add(personDetailInfo);
									chatNoticeList.add(entry.getValue().get(i));
								}

							}
						}
					}
			     }
				}
			}
		}
		return chatObject;
	}
	

}
