/*
 * Shows the work-circle message list, with a filter panel, pull-to-refresh, paged load-more and an
 * inline comment and reply box that supports @-mentions. Each page request goes through
 * MAWorkGroupManager with the current filter code, the page size and a ts cursor. A first-page
 * result replaces cmList and increments refreshGeneration. A load-more result is appended only if
 * no list replacement happened after it was requested. Adapter callbacks open related screens, and
 * Reply stores replyPosition, which the send listener reads later. People picked in
 * StartGroupChatActivity come back through onActivityResult and are inserted as @-names into the
 * comment box.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.workcircle.Filter;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleMessageAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.FilterAdapter;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.circleat.RichEditBuilder;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.DateUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleMessageActivity extends BaseActivity implements View.OnClickListener{
	private ListView filterList;
	private TextView filterType;
	private RelativeLayout filterRl;
	private XListView msgList;
	private RelativeLayout topRl;
	private CircleMessageAdapter cmAdapter;
	private ChannelInputLinearlayout commentInputCIL;
	private RichEditText work_cirle_edit;//评论输入框
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Backing list for the message adapter, filled by the two success handlers. Adapter callbacks
	 * index it directly, while the list view's item listener subtracts one from its position
	 * first.
	 */
	private List<WorkGroupMessageinfo> cmList = new ArrayList<WorkGroupMessageinfo>();
	/**
	 * Holds the most recent page. It is reassigned to each response's list after cmList has copied
	 * the previous one.
	 */
	private ArrayList<WorkGroupMessageinfo> insertList = new ArrayList<WorkGroupMessageinfo>();
	private List<Filter> filter = new ArrayList<Filter>();
	private FilterAdapter filterAdapter;
	/**
	 * Filter code from 0 to 4, in the order getFilter builds its entries. It is sent to the server
	 * as a string.
	 */
	private int filterPosition = 0;
	/**
	 * Paging cursor copied from the last response and passed on load-more. Zero is used to ask for
	 * the first page.
	 */
	private long ts = 0;
	/**
	 * Set to false when a response's hasMore equals "1". While false, onLoadMore only shows a
	 * toast.
	 */
	private boolean LoadMore = true;
	private String refreshMore = "";

	private int loadSize = 15;
	private int refreshSize = 0;
	private static final int LOAD = 1001;// 加载数据
	/**
	 * False while a load-more request is in flight, so repeated footer pulls do not send duplicate
	 * requests. The success handlers and the error handler set it back to true.
	 */
	private boolean onLoadMoreComplete = true;
	// Counts list replacements, so a load-more page requested before the latest replacement is dropped.
	private int refreshGeneration = 0;
	/**
	 * Index into cmList set by the Reply callback and read by the send listener to find the target
	 * article.
	 */
	private int replyPosition;
	/**
	 * Given to RichEditBuilder as the user model list. The send listener joins its usernames into
	 * the @ parameter.
	 */
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setHeader uses backImage and titleText from BaseActivity, so it runs after
		// super.onCreate.
		super.onCreate(savedInstanceState);
		setHeader();
		
		showProgressBar();
		// Requests the first page for filter 0 with cursor 0. The result goes to
		// requestMegSuccessHandler.
		MAWorkGroupManager.geWorkGroupMsgListfornet(requestMegSuccessHandler,
				requestMsgErrorHandler, filterPosition + "", loadSize, 0);
		filter = getFilter();
		filterAdapter = new FilterAdapter(this, filter);
		filterList.setAdapter(filterAdapter);
		msgList.setPullRefreshEnable(true);
		// Load-more stays off until the first response's hasMore decides it. This also guarantees
		// cmAdapter exists before requestOnLoadSuccessHandler can use it.
		msgList.setPullLoadEnable(false);
		MyXListViewListener listener = new MyXListViewListener();
		msgList.setXListViewListener(listener);
	}
	/**
	 * Reloads the first page for the current filter through the replace path.
	 */
	public void refresh(){
			MAWorkGroupManager.geWorkGroupMsgListfornet(requestMegSuccessHandler,
					requestMsgErrorHandler, filterPosition + "", loadSize, 0);
	}
	private class MyXListViewListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			MAWorkGroupManager.geWorkGroupMsgListfornet(requestMegSuccessHandler,
					requestMsgErrorHandler, filterPosition + "", loadSize, 0);
			// The refresh header is stopped as soon as the request is sent, not when the response
			// arrives.
			msgList.stopRefresh();
			msgList.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}

		@Override
		public void onLoadMore() {
			if (LoadMore) {
				if (onLoadMoreComplete) {
					// Captures the current list generation so the reply can be checked against
					// later replacements.
					final int requestGeneration = refreshGeneration;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Example: a load-more is sent at generation 3, then the user
									// changes the filter and that refresh raises the generation to
									// 4. When the old page arrives, 3 != 4, so it is dropped and
									// only the footer is reset.
									if (requestGeneration == refreshGeneration) {
										requestOnLoadSuccessHandler.dispatchMessage(msg);
									} else {
										msgList.onLoadMoreComplete();
									}
									super.handleMessage(msg);
								}
							}, requestMsgErrorHandler,
							filterPosition + "", loadSize, ts);
					// Set only after the request has been sent. Any success or error handler
					// resets it.
					onLoadMoreComplete = false;
				}
			} else {
				// No more pages are available, so the footer is disabled until a later response
				// enables it again.
				showToast(Utils
						.getString(R.string.contact_search_no_more));
				msgList.setPullLoadEnable(false);
			}				
		}
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_circle_message);
	}
	/**
	 * Handles first-page results for onCreate, refresh, pull-to-refresh and filter changes. It
	 * replaces the list contents and builds a new adapter.
	 */
	private Handler requestMegSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			if (msg.obj != null) {
				insertList.clear();
				// The cast requires the response list to be an ArrayList.
				insertList = (ArrayList<WorkGroupMessageinfo>) ((GetWorkGroupMsgListResponse) msg.obj).mWorkGroupMessageinfo;
				ts = ((GetWorkGroupMsgListResponse) msg.obj).ts;
				refreshMore = ((GetWorkGroupMsgListResponse) msg.obj).hasMore;
				// Incremented on every replacement so that any load-more still pending from before
				// is discarded.
				refreshGeneration++;
				cmList.clear();
				cmList.addAll(insertList);
				if("1".equals(refreshMore)){
					msgList.setPullLoadEnable(false);					
					LoadMore = false;				
				}else{
					msgList.setPullLoadEnable(true);					
					LoadMore = true;				
				}
				// A fresh adapter is bound on each replacement, and load-more later calls
				// notifyDataSetChanged on this instance.
				cmAdapter = new CircleMessageAdapter(
						CircleMessageActivity.this, cmList, msgCallBack);
				msgList.setAdapter(cmAdapter);
				cmAdapter.notifyDataSetChanged();
				
			}
			// Reset even when msg.obj is null, so a later load-more is not blocked.
			onLoadMoreComplete = true;
			super.handleMessage(msg);
		}

	};
	/**
	 * Appends a load-more page to cmList. It is reached only through the generation check in
	 * onLoadMore.
	 */
	private Handler requestOnLoadSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				insertList.clear();
				insertList = (ArrayList<WorkGroupMessageinfo>) ((GetWorkGroupMsgListResponse) msg.obj).mWorkGroupMessageinfo;
				// Moves the cursor forward so the next load-more continues after this page.
				ts = ((GetWorkGroupMsgListResponse) msg.obj).ts;
				refreshMore = ((GetWorkGroupMsgListResponse) msg.obj).hasMore;
				cmList.addAll(insertList);
				if("1".equals(refreshMore)){
					msgList.setPullLoadEnable(false);					
					LoadMore = false;				
				}else{
					msgList.setPullLoadEnable(true);					
					LoadMore = true;				
				}
				cmAdapter.notifyDataSetChanged();
			}
			// The footer is reset whether or not the response carried data.
			msgList.onLoadMoreComplete();
			onLoadMoreComplete = true;
			super.handleMessage(msg);
		}

	};
	/**
	 * Shared error path for page requests and comment posts. It requires msg.obj to be non-null
	 * because toString is called on it.
	 */
	private Handler requestMsgErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(CircleMessageActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			// Also resets the load-more footer and flag when a refresh or post fails, leaving
			// paging usable.
			msgList.onLoadMoreComplete();
			onLoadMoreComplete = true;
			super.handleMessage(msg);
		}
	};

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		topRl = (RelativeLayout) $(R.id.top_rl);
		filterType = (TextView) $(R.id.msg_type);
		filterRl = (RelativeLayout) $(R.id.filter_rl);
		msgList = (XListView) $(R.id.msg_list);
		filterList = (ListView) $(R.id.filter_list);
		commentInputCIL = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
		// Tapping the panel backdrop hides the filter list without changing the filter.
		filterRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterRl.setVisibility(View.GONE);
			}
		});
		topRl.setOnClickListener(this);
		// The comment box is switched to @ mode before its edit text is taken and wired to the
		// RichEditBuilder.
		commentInputCIL.setAtType();
		work_cirle_edit = commentInputCIL.getCircleEdit();
		RichEditBuilder richEditBuilder = new RichEditBuilder();
		richEditBuilder
				.setEditText(work_cirle_edit)
				.setUserModels(selectPersionList)
				.setEditTextAtUtilJumpListener(
						new RichEditText.OnEditTextUtilJumpListener() {

							@Override
							public void notifyAt() {
								// The contact picker opens only while the text is at most 200
								// characters.
								if(work_cirle_edit.getText().length() <= 200){
								startContact();										
								}
							}
						})
				.setOnTextWatchListener(commentInputCIL.getOnTextWatchListener())
				.builder();
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position n maps to cmList index n-1. Types "1" and "2" open the article detail
				// and "3" and "4" open the circle. Any other type does nothing.
				if (cmList.get(position - 1).msgtype.equals("1")
						|| cmList.get(position - 1).msgtype.equals("2")) {
					Intent intent = new Intent(CircleMessageActivity.this,
							CircleDetailActivity.class);
					intent.putExtra(
							"detail_circle_id",
							cmList.get(position - 1).getWorkGroupArticleinfo().id);
					startActivity(intent);
				} else if (cmList.get(position - 1).msgtype.equals("3")
						|| cmList.get(position - 1).msgtype.equals("4")) {
					Intent intent = new Intent(CircleMessageActivity.this,
							CircleListActivity.class);
					intent.putExtra("circle_id", cmList
							.get(position - 1).getWorkGroupinfo().id);
					startActivity(intent);
				}
			}
		});
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each branch updates the label and the adapter selection, stores the code and
				// reloads page one for that code. A position outside 0 to 4 sends no request.
				showProgressBar();
				if (position == 0) {
					filterType.setText(Utils
							.getString(R.string.circle_all_message));
					filterAdapter.setSelected(position);
					filterPosition = 0;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							requestMegSuccessHandler, requestMsgErrorHandler,
							0 + "", loadSize, 0);
				} else if (position == 1) {
					filterType.setText(Utils
							.getString(R.string.work_circle_detail_comment));
					filterAdapter.setSelected(position);
					filterPosition = 1;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							requestMegSuccessHandler, requestMsgErrorHandler,
							1 + "", loadSize, 0);
				} else if (position == 2) {
					filterType.setText(Utils
							.getString(R.string.circle_remind));
					filterAdapter.setSelected(position);
					filterPosition = 2;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							requestMegSuccessHandler, requestMsgErrorHandler,
							2 + "", loadSize, 0);
				} else if(position == 3){
					filterType.setText(Utils
							.getString(R.string.circle_invite));
					filterAdapter.setSelected(position);
					filterPosition = 3;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							requestMegSuccessHandler, requestMsgErrorHandler,
							3 + "", loadSize, 0);
				} else if(position == 4){
					filterType.setText(Utils
							.getString(R.string.circle_management));
					filterAdapter.setSelected(position);
					filterPosition = 4;
					MAWorkGroupManager.geWorkGroupMsgListfornet(
							requestMegSuccessHandler, requestMsgErrorHandler,
							4 + "", loadSize, 0);
				}
				// The panel is hidden and the selection is redrawn whatever position was tapped.
				filterRl.setVisibility(View.GONE);
				filterAdapter.notifyDataSetChanged();
			}
		});
		commentInputCIL.setOnCircleSendListener(new ChannelInputLinearlayout.OnCircleSendListener() {
			
			@Override
			public void onCircleSendInput(String inputText, boolean isReply,
					boolean isNickname) {
				// 统计评论与回复
				MobileArkUAAAgent.getInstance(CircleMessageActivity.this)
				.onEvent("MP_COMMENT_CLICK", UAANickNames.MP_COMMENT_CLICK,"CircleMessageActivity");
				// 评论发送
				String circleCommentId = cmList
						.get(replyPosition).getWorkGroupArticleinfo().id;
				// The nickname choice is sent as "1" or "0".
				String nicknameReply = "";
				if (isNickname) {
					nicknameReply = "1";
				} else {
					nicknameReply = "0";
				}
				
				// Joins the mention usernames with commas. For example, users a and b give "a,b,"
				// and the trailing comma is removed to give "a,b". An empty list gives "".
				StringBuilder at = new StringBuilder("");
				for(int i=0;i<selectPersionList.size();i++){
					at.append(selectPersionList.get(i).username+",");
				}
				if(selectPersionList != null && selectPersionList.size() > 0){
					at.deleteCharAt(at.length()-1);
				}
				
				// A reply targets the id of the article's first reply entry. A plain comment
				// passes null for that id.
				if (isReply) {
					// 回复
					String circleCommentRuId = cmList.get(replyPosition).getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).id;
					// On success only a toast is shown, and the message list is not reloaded.
					MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							Toast.makeText(
									CircleMessageActivity.this,
									R.string.work_circle_item_reply_success, Toast.LENGTH_SHORT)
									.show();
							super.handleMessage(msg);
						}
					}, requestMsgErrorHandler, circleCommentId,
							circleCommentRuId, inputText, nicknameReply,at.toString());
				} else {
					// 评论
					
					MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							Toast.makeText(
									CircleMessageActivity.this,
									R.string.work_circle_item_reply_success, Toast.LENGTH_SHORT)
									.show();
							super.handleMessage(msg);
						}
					}, requestMsgErrorHandler, circleCommentId, null,
							inputText, nicknameReply,at.toString());
				}
				// The input box is hidden right after the post is sent, before any response
				// arrives.
				commentInputCIL.setVisibility(View.GONE);
			}
		});
	}
    /**
     * Request code 1204 is the code onActivityResult handles.
     */
    private void startContact() {
        Intent intent = new Intent(this, StartGroupChatActivity.class);
        intent.putExtra("type", "remind_to_see");
        startActivityForResult(intent, 1204);
   }
	public void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.work_circle_message));
	}

	@Override
	public void onClick(View v) {
		// Toggles the filter panel between VISIBLE and GONE. Any other visibility state is left
		// unchanged.
		if (v.equals(topRl)) {
			if(filterRl.getVisibility() == View.VISIBLE){
				filterRl.setVisibility(View.GONE);
			}else if(filterRl.getVisibility() == View.GONE){
				filterRl.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * 提醒看我结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1204:
			if (resultCode == RESULT_OK) {
				ArrayList<EnterDetailInfo> addPersonList = new ArrayList<EnterDetailInfo>();
				// Copies the picker's static selection, which this method clears on both exit
				// paths.
				addPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);
				Log.e("selectPersionList 1","="+selectPersionList.size());
				for (int i = 0; i < addPersonList.size(); i++) {// 已选择数据显示
					EnterDetailInfo info = new EnterDetailInfo();
					info.mName = addPersonList.get(i).mName;
					info.username = addPersonList.get(i).username;
					// Each name must fit within 198 characters together with the current text. For
					// example, 190 characters of text plus a 6-character name gives 196 and is
					// inserted, while a 9-character name gives 199 and is rejected.
					if (work_cirle_edit.getText().toString()
							.length() + info.mName.length() <= 198) {
						Log.e("selectPersionList 2","="+selectPersionList.size());
						// The first chosen person goes through resolveAtResultByEnterAt, and every
						// later person goes through resolveAtResult.
						if(i == 0){
							work_cirle_edit.resolveAtResultByEnterAt(info);
						}else{
							work_cirle_edit.resolveAtResult(info);
						}
						Log.e("selectPersionList 3","="+selectPersionList.size());
					} else {
						showToast("\u8bc4\u8bba\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7200");
						// On overflow the selection is cleared and a lone "@" just before the
						// cursor is removed. Names inserted earlier in this loop stay in the text.
						StartGroupChatActivity.groupChatSelectPerson.clear();
						// index - 1 needs the cursor to be at least one character in; at position
						// 0 subSequence would throw.
						int index = work_cirle_edit.getSelectionStart();
						if ("@".equals(work_cirle_edit.getText()
								.subSequence(index - 1, index).toString())) {
							Editable et = work_cirle_edit.getText().replace(
									index - 1, index, "");
							work_cirle_edit.setText(et);
							work_cirle_edit.setSelection(index - 1);
						}
						return;
					}
				}
				Log.e("selectPersionList 4","="+selectPersionList.size());
				ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();						
				list.addAll(work_cirle_edit.getRealUserList());
				Log.e("selectPersionList 5","="+list.size());
				// Clears the shared static selection so the next picker session starts empty.
				StartGroupChatActivity.groupChatSelectPerson.clear();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The entry order defines the filter codes: index 0 to 4 is sent as filterPosition.
	 */
	private List<Filter> getFilter() {
		List<Filter> fList = new ArrayList<Filter>();
		fList.add(new Filter(Utils
				.getString(R.string.circle_all_message)));
		fList.add(new Filter(Utils
				.getString(R.string.work_circle_detail_comment)));
		fList.add(new Filter(Utils
				.getString(R.string.circle_remind)));
		fList.add(new Filter(Utils
				.getString(R.string.circle_invite)));
		fList.add(new Filter(Utils
				.getString(R.string.circle_management)));
		return fList;
	}

	/**
	 * Row actions from the adapter. Here, unlike the list item listener, position indexes cmList
	 * directly.
	 */
	private CircleMessageAdapter.msgCallBack msgCallBack = new CircleMessageAdapter.msgCallBack() {

		@Override
		public void from(View view, int position) {// 消息来源
			// Opens the circle that owns the message's article, using its groupId.
			Intent intent = new Intent(CircleMessageActivity.this,
					CircleListActivity.class);
			intent.putExtra("circle_id",
					cmList.get(position).getWorkGroupArticleinfo().groupId);
			startActivity(intent);
		}
		@Override
		public void Reply(View view, int position) {// 点击评论按钮
			// Stores the row so the send listener posts against the same article.
			replyPosition = position;
			commentInputCIL.setVisibility(View.VISIBLE);	
			
			// With two reply entries the prompt uses entry 0's nicknameReply flag, and with one
			// entry it uses originalNicknameReply. The flag picks nickName or name of the
			// replied-to user. Any other count shows the box with no prefilled name.
			if (cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos.size() == 2) {
				if("1".equals(cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos.get(0).nicknameReply)){
					commentInputCIL.showEditText(cmList.get(position)
							.getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getRuid().nickName);
				}else{
					commentInputCIL.showEditText(cmList.get(position)
							.getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getRuid().name);
				}
			}else if(cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos.size() == 1){
				if("1".equals(cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos.get(0).originalNicknameReply)){
					commentInputCIL.showEditText(cmList.get(position)
							.getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getRuid().nickName);
				}else{
					commentInputCIL.showEditText(cmList.get(position)
							.getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getRuid().name);
				}
			}
			
			// Sets up the nickname buttons from the current user's info, the group's privacy
			// options and the article's current nickname state.
			commentInputCIL.enableCircleButtons(CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(cmList.get(position).getWorkGroupArticleinfo().groupPrivacyOptions), CircleUtils.isNowNickName(cmList.get(position).getWorkGroupArticleinfo()));
		
		}
		@Override
		public void name(View view, int position) {//点击回复人名字
			// A nickname-marked original replier opens the nickname screen only if the global
			// policy allows it. Otherwise the user's article page opens.
			if("1".equals(cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos.get(0).originalNicknameReply)){
				if(GlobalSet.policy.isCanCircleNickName()){
					Intent intent = new Intent(CircleMessageActivity.this,
			                CircleNicknameActivity.class);
			        intent.putExtra(
			                "user_info_id", cmList
							.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getOuid().userid);
			        intent.putExtra(
			                "user_info_nickname", cmList
							.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos
							.get(0).getOuid().nickName);
			        startActivity(intent);
				}
			}else{
				Intent intent = new Intent(CircleMessageActivity.this,
						PersonCircleArticleActivity.class);
				intent.putExtra("person_user_id", cmList.get(position).getWorkGroupArticleinfo().workGroupArticleReplayinfos
						.get(0).getOuid());
				startActivity(intent);	
			}
				
			
		}
		@Override
		public void head(View view, int position) {
			// Avatar taps follow the same nickname rule, using the message sender.
			if("1".equals(cmList.get(position).fromNicknameUser)){
				if(GlobalSet.policy.isCanCircleNickName()){
					Intent intent = new Intent(CircleMessageActivity.this,
			                CircleNicknameActivity.class);
			        intent.putExtra(
			                "user_info_id", cmList
							.get(position).getFrom().userid);
			        intent.putExtra(
			                "user_info_nickname", cmList
							.get(position).getFrom().nickName);
			        startActivity(intent);
				}
			}else{
				Intent intent = new Intent(CircleMessageActivity.this,
						PersonCircleArticleActivity.class);
				// Types "1" and "2" pass the sender, and "3" and "4" pass the circle
				// administrator. Any other type starts the page with no user extra.
				if (cmList.get(position).msgtype.equals("1")
						|| cmList.get(position).msgtype.equals("2")) {
					intent.putExtra("person_user_id", cmList.get(position).getFrom());
				} else if (cmList.get(position).msgtype.equals("3")
						|| cmList.get(position).msgtype.equals("4")) {
					intent.putExtra("person_user_id", cmList
							.get(position).getWorkGroupinfo().getAdministrator());
				}
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch that starts outside the visible comment box closes the box and is consumed, so
		// the view underneath does not receive it.
		if(commentInputCIL!=null&&commentInputCIL.getVisibility()==View.VISIBLE&&ev.getAction() == MotionEvent.ACTION_DOWN&&!CircleUtils.inRangeOfView(commentInputCIL, ev)){
			hideInputWindow();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}	
	
	/**
	 * 隐藏键盘
	 */
	public void hideInputWindow() {
		// Hides the edit text first, then collapses the whole input row.
		if(commentInputCIL!=null&&commentInputCIL.getVisibility()==View.VISIBLE){
			commentInputCIL.hideEditText();
			commentInputCIL.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		// Before closing, a task is posted to MainService with this bundle, and RESULT_OK is
		// returned to the caller.
		Bundle yxBundle = new Bundle();
		yxBundle.putInt("type", 5);
		yxBundle.putString("onlyDots", "true");
		yxBundle.putString("time", "-1");
		yxBundle.putString("text", "");
		MainService.doTask(this, "200",yxBundle);
		setResult(RESULT_OK);
		super.finish();
	}
}
