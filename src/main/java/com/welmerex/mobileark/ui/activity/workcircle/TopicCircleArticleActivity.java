/*
 * Shows a paged, pull-to-refresh list of the circle articles in one topic, with the topic name and
 * article total shown in a list header. The topic arrives as a "name#id" string extra, which
 * initData splits before asking for the first page. Each refresh or load-more goes through
 * requestPersonCircle, and the success handler replaces or appends to circleList, which the
 * adapter also holds, then stores the paging cursor ts. Row clicks open detail, video, file, map,
 * person or topic screens, and the more button opens an action sheet whose save, delete,
 * forbid-comment and share actions patch circleList in place. Positions in circleList are shifted
 * by the adapter's header count before any adapter notification.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 话题文章列表
 *
 */
public class TopicCircleArticleActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Extra key whose value is a "name#id" string, not a bare id; onTopicClick passes an
	 * articleMarks entry through it, so those entries must use the same form.
	 */
	public static final String TOPIC_ID="topic_id";
	/**
	 * Extra key for a serialized WorkGroupPersoninfo; the same literal key is also written
	 * directly in onAtSubjectClick for PersonCircleArticleActivity.
	 */
	public static final String PERSON_USER_INFO="person_user_id";
	/**
	 * Request code for the detail screen; onActivityResult pairs it with detailPosition to write
	 * the returned article back into the list.
	 */
	public static final int REQUEST_CIRCLE_ARTICLE_DETAIL = 16;

	/**
	 * Page size, sent with each request and also given to setRequestSuccess and setRequestFail so
	 * the list and the server use the same value.
	 */
	private final int PAGE_LIMIT = 10;
	//获取0条评论
	private final int REPLYS_LIMIT = 0;

	/**
	 * Paging cursor: 0 asks for the first page; after each successful response it holds
	 * circleListInfo.ts, which LoadMore sends back to get the next page.
	 */
	private long ts = 0;
	/**
	 * Set by requestPersonCircle before each request and read by the success handler to choose
	 * between replacing and appending the rows.
	 */
	private boolean isRefrsh = false;
	/**
	 * Index into circleList, not an adapter position, of the row whose detail screen was opened
	 * last; onActivityResult replaces or removes that entry.
	 */
	private int detailPosition = 0;
	/**
	 * Records which back icon is set, so onScrolled only swaps the drawable when the state changes
	 * rather than on every scroll event.
	 */
	private boolean topbarBlueStyle = false;
	private MySwipeRefreshLayout refreshView;
	private LoadingRecyclerView contentRV;
	private LinearLayoutManager linearLayoutmanager;
	private CircleListWithHeadAdapter circleArticleListAdapter;
	private RelativeLayout topbarLayout;
	private ImageView backIV;
	private TextView noArticleTV;
	
	
	@Override
	public void initHandler(Message msg) {
		
	}
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_person_circle_article);
		findAllButton();
		
		refreshView = (MySwipeRefreshLayout)findViewById(R.id.mobark_person_circle_article_RefreshLayout);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_person_circle_article_RecyclerView);
		topbarLayout = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
		backIV = (ImageView) findViewById(R.id.mobark_img_back);
		noArticleTV = (TextView) findViewById(R.id.mobark_circle_no_article_tv);
		
		// The top bar's height is the status bar height plus topbar_height, so it also covers the
		// transparent status bar set in onCreate; for example 24 px plus 48 px gives a 72 px bar.
		topbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				CircleUtils.getStatusBarHeigh(this) + getResources().getDimensionPixelOffset(R.dimen.topbar_height)));
		topbarLayout.setBackgroundResource(R.color.white);

	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CircleUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
		CircleUtils.StatusBarLightMode(this);
		// initData and initEvent both read views assigned in initLayout, so those fields must
		// already be set when these two calls run.
		initData();
		initEvent();
	}

	
	public void initData() {
		contentRV.setItemAnimator(new NoAlphaItemAnimator());
		String TopicInfo = getIntent().getStringExtra(TOPIC_ID);
		//格式: 话题名#话题id
		int start = TopicInfo.indexOf("#");
		if (start != -1) {
			topicName = TopicInfo.substring(0, start);
			topicId = TopicInfo.substring(start + 1, TopicInfo.length());
			Log.e("@id ", topicId);
		}

		userInfo = (WorkGroupPersoninfo) getIntent().getSerializableExtra(
				PERSON_USER_INFO);

		circleArticleListAdapter = new CircleListWithHeadAdapter(this,  5,null);
		
		linearLayoutmanager = new LinearLayoutManager(this);
		contentRV.setLayoutManager(linearLayoutmanager);
		circleArticleListAdapter.setIsShowCircleTop(false);
		circleArticleListAdapter.setIsCanReplyAndLike(false);
		contentRV.setAdapter(circleArticleListAdapter);
		// Hooks the swipe layout into the list, so the Refresh and LoadMore callbacks set in
		// initEvent are fired.
		contentRV.initRefreshAndLoadMore(refreshView);
		contentRV.pauseScrollImageLoading();
		showProgressBar();
		// ts is still 0 here, so this first call counts as a refresh: the success handler clears
		// the list and sets the topic header.
		requestPersonCircle(ts);
	} 
	public void initEvent() {
		backIV.setOnClickListener(this);
		// Refresh passes 0 to restart paging from the top; LoadMore passes the cursor stored by
		// the last success.
		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
			
			@Override
			public void Refresh() { 
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(0);
			}
			
			@Override
			public void LoadMore() {
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(ts);
			}
		});
		
		circleArticleListAdapter.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {
			
			@Override
			public void onSubjectClick(View view, int position) {
				// The position is saved before the detail screen starts, because onActivityResult
				// only gets the request code and needs it to find the row.
				detailPosition = position;
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent,REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
			
			@Override
			public void onShareClick(View v, int position) {
				// The link is the second line of the article content; content with only one line
				// opens nothing.
				String[] shareurl = circleList.get(position).content.split("\n");
				if(shareurl.length > 1){
					AppHtmlPreviewActivity.actionStart(TopicCircleArticleActivity.this, shareurl[1], false, true, true);
				}
			}
			
			@Override
			public void onPlayVieoClick(View v, String shortViewPath, int position) {
				 Intent intent = new Intent(TopicCircleArticleActivity.this,  RealTimeVideoActivity.class);
				 intent.putExtra("video_url", circleList.get(position).video);
				 intent.putExtra("snapshot", circleList.get(position).snapshot);
				 startActivity(intent); 
			}
			
			@Override
			public void onMoreClick(View view, int position) {
				// Every assistant is compared with the current account ignoring case; one match is
				// enough to set isAssist.
				boolean isAssist = false;
				for(int i = 0; i < circleList.get(position).assistUsers.size(); i++) {
					if(Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).assistUsers.get(i))) {
						isAssist = true;
					}
				}
				boolean isShare;
				// Articles with groupType "3" never offer share; the rest offer it only when the
				// "im" module is licensed.
				if("3".equals(circleList.get(position).groupType)){
					isShare = false;
				}else{
					isShare = MenuUtil.isLicenseModule(TopicCircleArticleActivity.this, "im");
				}
					
				// reply_options "0" means comments are still allowed, which is what lets the
				// forbid-comment item appear; showFobiddenComment sets it to "1".
				boolean isCanComment  = "0".equals(circleList.get(position).reply_options);
				// The author-level menu, with delete and forbid comments, goes to the article's
				// administrator, to the article's author, and to
				// assistants.
				if(Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).getAdministrator().userid) 
						|| Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).getAuthor_id().userid)  || isAssist){
					// Both branches pass isTop and isAdministrator as false, so the author flag
					// alone decides whether delete and forbid-comment are offered.
					showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, true, isCanComment, isShare);
				}else{
					showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, false, isCanComment, isShare); 
				}
			}
			
			@Override
			public void onLocationClick(View view, int position) {
				// Rows without a mars value ignore the tap; otherwise its two parsed coordinates
				// go to the map screen in the order getCoordinate returns them.
				if(!TextUtils.isEmpty(circleList.get(position).mars)){
					double[] location = CircleUtils.getCoordinate(circleList.get(position).mars);
					String title = circleList.get(position).location;
					DetailActivity.actionStart(TopicCircleArticleActivity.this, location[0], location[1], title);
				}
			}
			
			@Override
			public void onLikesCountClick(View view, int position) {
				detailPosition = position;
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent,REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
			
			@Override
			public void onHeadClick(View v, int position) {
				detailPosition = position;
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent,REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
			
			@Override
			public void onFileClick(View v, int position, int fileNum) {
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleFileActivity.class);
				// fileNum indexes the row's attchlist, and the id, name and size all come from
				// that same attachment.
				intent.putExtra("file_id", circleList.get(position).attchlist.get(fileNum).getDocumentid());
				intent.putExtra("file_name", circleList.get(position).attchlist.get(fileNum).getDocumentname());
				intent.putExtra("file_size", circleList.get(position).attchlist.get(fileNum).getSize());
				startActivity(intent);
				
			}
			
			@Override
			public void onCommentToClick(View v, int position, int commentPosition) {
				
			}
			
			@Override
			public void onCommentFromClick(View v, int position,
					int commentPosition) {
				
			}
			
			@Override
			public void onCommentCountClick(View view, int position, int commentPosition) {
				detailPosition = position;
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
			
			@Override
			public void onCommentClick(View v, int position, int commentPosition) {
				
			}
			
			@Override
			public void onAtSubjectClick(View view, WorkGroupPersoninfo userModel) {
				Intent intent = new Intent(TopicCircleArticleActivity.this, PersonCircleArticleActivity.class);
				intent.putExtra("person_user_id", userModel);
				startActivity(intent);
				
			}
			
			@Override
			public void onHtmlShareClick(View v, int position) {
				//webview网页分享
				String[] shareurl = circleList.get(position).content.split("\r\n");
				if(shareurl.length > 1){
					IntentLinkUtil.toLinkActivity(TopicCircleArticleActivity.this,shareurl[1],3);
				}
			}
			
			@Override
			public void onTopicClick(View v, int position, int topicPosition) {
				// Opens a new copy of this screen for the tapped topic, stacked on top of the
				// current one.
				Intent intent = new Intent(TopicCircleArticleActivity.this, TopicCircleArticleActivity.class);
				intent.putExtra(TopicCircleArticleActivity.PERSON_USER_INFO, circleList.get(position).getAuthor_id());
				intent.putExtra(TopicCircleArticleActivity.TOPIC_ID, circleList.get(position).articleMarks.get(topicPosition));
				startActivity(intent);
			}
			@Override
			public void onCircleFromClick(View v, int position) {
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleListActivity.class);
				intent.putExtra("circle_id", circleList.get(position).groupId);
				startActivity(intent);
			}
		});
		
		circleArticleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Plain row taps open the same detail screen for result as the subject, head,
				// likes and comment-count taps above.
				detailPosition = position;
				Intent intent = new Intent(TopicCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent,REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
		});

		contentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Fades the top bar in while the header scrolls away. startY is the bar height and
				// finishY is the first child's height minus the bar height; sumdy is how far that
				// child has scrolled off the top. With a 100 px bar and a 500 px header, startY is
				// 100 and finishY is 400, so sumdy 250 gives alpha (250-100)/(400-100) = 0.5.
				// Below 100 the bar is clear, and at 400 or more, or once row 0 is off screen, it
				// is opaque.
				int startY = topbarLayout.getHeight();
				int finishY = recyclerView.getChildAt(0).getHeight() - topbarLayout.getHeight();
				int sumdy = -recyclerView.getChildAt(0).getTop();
				if(sumdy < finishY && linearLayoutmanager.findFirstVisibleItemPosition() == 0){
					if(sumdy < startY){
						if(topbarLayout.getAlpha() != 0f){
							topbarLayout.setAlpha(0f);
						}
					}else{
						topbarLayout.setAlpha((float) (sumdy - startY) / (finishY - startY));
					}
				}else{
					if(topbarLayout.getAlpha() != 1f){
						topbarLayout.setAlpha(1f);
					}
				}
				
				// Keeps the white back icon only while row 0 is visible and scrolled by no more
				// than the bar height; past that point the navbar icon is shown.
				if(sumdy <= startY && linearLayoutmanager.findFirstVisibleItemPosition() == 0){
					if (topbarBlueStyle) {
						topbarBlueStyle = false;
						backIV.setImageResource(R.drawable.mobark_circle_back_white);
					}
				}else{
					if (!topbarBlueStyle) {
						topbarBlueStyle = true;
						backIV.setImageResource(R.drawable.mobark_navbar_back);
					}
				}
			}
		});
	}
	

	/**
	 * Filled by initData only when the extra holds a '#'; it is sent with every page request.
	 */
	private String topicId = "";//话题id
	private String topicName ="";
	private WorkGroupPersoninfo userInfo; //用户信息
	
	/**
	 * The same list object is passed to the adapter by setdatas and is only changed in place, so
	 * its indexes match adapter positions minus the header count.
	 */
	private List<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
	/**
	 * The ts parameter hides the field: Refresh passes 0, which marks a refresh, and any other
	 * value marks a load-more. The result arrives on requestSuccessHandler or requestErrorHandler.
	 */
	public  void requestPersonCircle(long ts) {
		if(ts == 0) { 
			isRefrsh = true;
		} else {
			isRefrsh = false;  
		} 
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		MAWorkGroupManager.getGroupTopicArticleListfromnet(requestSuccessHandler, requestErrorHandler, topicId,PAGE_LIMIT, ts,REPLYS_LIMIT);
	}

	/**
	 * Hides the progress bar on any success; a null result leaves the list, the flags and the
	 * cursor as they were.
	 */
	private Handler requestSuccessHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			if(msg.obj != null){
				WorkGroupArticlesinfo circleListInfo = (WorkGroupArticlesinfo) msg.obj;
				// Reports the returned row count against PAGE_LIMIT to the list before the rows
				// are merged.
				contentRV.setRequestSuccess(circleListInfo.workGroupArticleinfos.size(), PAGE_LIMIT);
				if(isRefrsh){
					// A refresh throws away all old rows, shows the empty text when none came
					// back, and resets the header with the topic name and the server's total.
					circleList.clear();
					isRefrsh = false;
					circleList.addAll(circleListInfo.workGroupArticleinfos);
					if(circleList.size() == 0){
						noArticleTV.setVisibility(View.VISIBLE);
					}else{
						noArticleTV.setVisibility(View.GONE);
					}
					circleArticleListAdapter.setdatas(circleList);
					circleArticleListAdapter.setTopicHead(topicName, circleListInfo.total);
				}else{
					if(circleListInfo.workGroupArticleinfos != null){
						circleList.addAll(circleListInfo.workGroupArticleinfos);	
					}
				}
				circleArticleListAdapter.notifyDataSetChanged();
				// The cursor moves on after every success, refresh or append, so the next LoadMore
				// continues after the rows just shown.
				ts = circleListInfo.ts;
			}
		};
		
	};
	/**
	 * A failed page request shows the server message if there is one, reports the failure to the
	 * list against PAGE_LIMIT, and hides the progress bar.
	 */
	private Handler requestErrorHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				Toast.makeText(TopicCircleArticleActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			contentRV.setRequestFail(PAGE_LIMIT);
			circleArticleListAdapter.notifyDataSetChanged();
			hideProgressBar();
		};
	};	
	/** A failed save, top, delete or forbid only says why; the list's load state is left alone. */
	private Handler actionErrorHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				Toast.makeText(TopicCircleArticleActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	/**
	 * 
	 * 显示动态列表底部弹出框 因为top和save可能同时存在调用此方法
	 * @param isSave 是否显示已收藏还是收藏
	 * @param isTop 是否显示已置顶还是置顶
	 * @param isAdministrator 是否显示已管理员操作
	 * void
	 */
	public void showActionSheet(final int position,final boolean isSave, boolean isTop, boolean isAdministrator, final boolean isAuthor, final boolean isCancomment, final boolean isCanShare) {
		// shareItem, fobidCommentItem and deleteItem hold the index of each entry in this sheet.
		// Entries that are not offered get -100, -101 or -102, which no tapped index can match, so
		// their branches never run.
		ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(com.welmerex.mplus.R.string.more_exit_cancel));
		int shareItem;
		int deleteItem;
		int fobidCommentItem;
		// Despite its name, Istop is the save or unsave label, and it is always item 0.
		String Istop = isSave ? Utils.getString(R.string.work_circle_item_save_cancel) : Utils.getString(R.string.work_circle_item_save);
		// For example, an author on an article that allows comments and can be shared gets [save,
		// share, forbid, delete], so share is 1, forbid is 2 and delete is 3. Without share the
		// later items each move up by one.
		if(isAuthor || isAdministrator){
			if(isCancomment){
				if(isCanShare){
					menuView.addItems(3, new String[]{Istop,Utils.getString(R.string.work_circle_item_share) ,Utils.getString(com.welmerex.mplus.R.string.work_circle_item_forbidden_comment),Utils.getString(R.string.work_circle_item_delete)});
					shareItem = 1;
					fobidCommentItem = 2;
					deleteItem = 3;
				}else{
					menuView.addItems(2, new String[]{Istop,Utils.getString(com.welmerex.mplus.R.string.work_circle_item_forbidden_comment),Utils.getString(R.string.work_circle_item_delete)});
					shareItem = -101;
					fobidCommentItem = 1;
					deleteItem = 2;
				}
			}else{
				if(isCanShare){
					menuView.addItems(2, new String[]{Istop,Utils.getString(R.string.work_circle_item_share) ,Utils.getString(R.string.work_circle_item_delete)});
					shareItem = 1;
					fobidCommentItem = -102;
					deleteItem = 2;
				}else{
					menuView.addItems(1, new String[]{Istop,Utils.getString(R.string.work_circle_item_delete)});
					shareItem = -101;
					fobidCommentItem = -102;
					deleteItem = 1;
				}
			}
		}else{
			if(isCanShare){
				menuView.addItems(new String[]{Istop,Utils.getString(R.string.work_circle_item_share)});
				shareItem = 1;
				fobidCommentItem = -102;
				deleteItem = -100;
			}else{
				menuView.addItems(new String[]{Istop});
				shareItem = -101;
				fobidCommentItem = -102;
				deleteItem = -100;
			}
		} 
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) { 
					// A saved article is unsaved and an unsaved one saved; only the server's
					// success handler flips isfav and redraws the row.
					if(isSave){
						MAWorkGroupManager.groupArticleUNFavfornet(new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).isfav = "0";
								notifyItemChanged(position);
								Toast.makeText(TopicCircleArticleActivity.this,  Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();
							}
						}, actionErrorHandler, circleList.get(position).id);
					}else{
						MAWorkGroupManager.groupArticleFavfornet(new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).isfav = "1";
								notifyItemChanged(position);
								Toast.makeText(TopicCircleArticleActivity.this, Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();
							}
						}, actionErrorHandler, circleList.get(position).id);
					}
					
				}else if(itemPosition == deleteItem){
					// Delete asks first; the negative button is the confirm button, and only the
					// success handler removes the row and shows the empty text when the list
					// becomes empty.
					new CustomDialog.Builder(TopicCircleArticleActivity.this)  
		            .setIconVisible(false).setTitle(R.string.app_update_tip)  
		            .setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
		            .setMessage(R.string.work_circle_dialog_delete_article).setNegativeButton(  
		            		R.string.work_circle_dialog_delete_ok,new DialogInterface.OnClickListener() {  
		                        public void onClick(DialogInterface dialog,  
		                                int which) {  
		                        	dialog.dismiss();
									// The article id is read when confirm is tapped, before the
									// success handler removes the entry at that position.
									MAWorkGroupManager.groupArticleDelfromnet(new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											circleList.remove(position);
											notifyItemRemoved(position);
											if(circleList.size() == 0){
												noArticleTV.setVisibility(View.VISIBLE);
											}
										}
									}, actionErrorHandler, circleList.get(position).id);
		                        }  
		                    })  
		            .setPositiveButton(R.string.work_circle_dialog_delete_cancel,  
		                    new DialogInterface.OnClickListener() {  
		                        public void onClick(DialogInterface dialog,  
		                                int which) {  
		                        	dialog.dismiss();
		                        }  
		                    }).create().show();  
				}else if (position == 1 && isAdministrator) {
					if(isTop){
						MAWorkGroupManager.groupArticleTopfromnet(new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "1";
								Toast.makeText(TopicCircleArticleActivity.this,  Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();
							}
						}, actionErrorHandler, circleList.get(position).id);
					}else{
						MAWorkGroupManager.groupArticleUNTopfromnet(new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "0";
								Toast.makeText(TopicCircleArticleActivity.this,  Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();
							}
						}, actionErrorHandler, circleList.get(position).id);
					}
			    }else if(itemPosition == fobidCommentItem){
					// Forbid-comment also asks first; on success showFobiddenComment updates the
					// row and a toast confirms it.
					new CustomDialog.Builder(TopicCircleArticleActivity.this)  
		            .setIconVisible(false).setTitle(R.string.app_update_tip)  
		            .setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
		            .setMessage(R.string.work_circle_dialog_forbidden_comment).setNegativeButton(  
		            		R.string.work_circle_dialog_delete_ok,new DialogInterface.OnClickListener() {  
		                        public void onClick(DialogInterface dialog,  
		                                int which) {  
		                        	dialog.dismiss();
									MAWorkGroupManager.groupBackgroundSetfornet(new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											showFobiddenComment(position);
											showToast(Utils.getString(R.string.work_circle_forbidden_comment_success));
										}
									}, actionErrorHandler, circleList.get(position).id);
		                        }  
		                    })  
		            .setPositiveButton(R.string.work_circle_dialog_delete_cancel,  
		                    new DialogInterface.OnClickListener() {  
		                        public void onClick(DialogInterface dialog,  
		                                int which) {  
		                        	dialog.dismiss();
		                        }  
		                    }).create().show();  
				}else if (itemPosition == shareItem) {
					WorkGroupArticleinfo data = circleList.get(position);
					String linkData = IntentLinkUtil.getInnerAppLinkData("quanzi/",
							"param?type=quanwen&id=" + data.id+"&articletype="+data.type);
					String pic = "";
					// The share picture depends on type: types 2, 5, 7 and 9 use the first image
					// when urlslist is non-empty, types 3 and 6 use the snapshot, and all other
					// cases use the cover.
					if(("2".equals(data.type) || "5".equals(data.type)|| "7".equals(data.type) || "9".equals(data.type)) && data.urlslist.size() > 0){
						pic = data.urlslist.get(0);
					}else if("3".equals(data.type)|| "6".equals(data.type)){
						pic = data.snapshot;
					}else{
						pic = data.cover;
					}
					// The share is sent as a JSON payload to the group-chat screen, carrying an
					// in-app link back to this article's full text.
					Intent intent = new Intent(TopicCircleArticleActivity.this,
							StartGroupChatActivity.class);
					intent.putExtra("type", "forward_to_im");
					intent.putExtra("forward_data_type", "forward_data_circle_article_message");
					intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(data.getAuthor_id().name, data.subject,
							String.format(Utils.getString(R.string.work_circle_article_share_from), GlobalSet.USERNAME),
							Utils.getString(R.string.work_circle_im_share_type), pic, linkData));
					startActivity(intent);
				}
				// The sheet closes right after any tap, while the network calls it started are
				// still pending.
				menuView.dismissMenu();
			}
		});

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		 switch (requestCode) {
		/*文章详情界面*/
		 case  REQUEST_CIRCLE_ARTICLE_DETAIL:
			 // The detail screen returns its article through the static requestResultForBack
			 // rather than the intent. The row's replies are cleared and its isSeeAll state is
			 // kept before it replaces the old entry. The static is then reset to null so it is
			 // not used again.
			 if(resultCode == RESULT_OK ) { 
				 WorkGroupArticleinfo resultInfo = CircleDetailActivity.requestResultForBack;
				 if(resultInfo != null) {
					if(resultInfo.workGroupArticleReplayinfos!=null){
						resultInfo.workGroupArticleReplayinfos.clear();
					}
					resultInfo.isSeeAll = circleList.get(detailPosition).isSeeAll;
					circleList.set(detailPosition, resultInfo);
					notifyItemChanged(detailPosition);
					CircleDetailActivity.requestResultForBack = null;
				 } else {
					// When no article was left behind, this return also skips the super call at
					// the end of the method.
					return;
				 }
			 } else if(resultCode == CircleDetailActivity.DETAIL_CIRCLE_RESULT_DELETE) {
				 circleList.remove(detailPosition);
				 notifyItemRemoved(detailPosition);
			} 
			break; 
		 default:
			break;   
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Parses the like count, treating empty as 0, then adds or removes one: "7" becomes "8" on
	 * like and "6" on unlike. The liked flag is set to match and the row is redrawn.
	 */
	public void changeCircleLiked(int postion, boolean isLike) {
		int likesNum = 0;
		if(!TextUtils.isEmpty(circleList.get(postion).likes)){
			likesNum = Integer.parseInt(circleList.get(postion).likes);
		}
		if(isLike) {
			circleList.get(postion).liked = "1";
			circleList.get(postion).likes = "" + (likesNum + 1);
		} else { 
			circleList.get(postion).liked = "0";
			circleList.get(postion).likes = "" + (likesNum-1);
		}
		notifyItemChanged(postion);
	}
	

	/**
	 * 禁止评论
	 * @param position
	 */
	public void showFobiddenComment(int position) {
		// Marks the article as closed to comments, sets its reply count to "0" and empties its
		// reply list, so the row is drawn with no comments.
		circleList.get(position).reply_options = "1";
		circleList.get(position).reply = "0";
		circleList.get(position).workGroupArticleReplayinfos.clear();
		notifyItemChanged(position);
	}
	
	/**
	 * Turns a circleList index into an adapter position by adding the header count: with one
	 * header, list index 3 is adapter position 4.
	 */
	public void notifyItemChanged(int position) {
		circleArticleListAdapter.notifyItemChanged(circleArticleListAdapter.getHeadViewCount()+position);
	}
	
	/**
	 * After the removal, the rows from that position on are also rebound so they pick up their new
	 * positions; the count passed is the list size plus the header count.
	 */
	public void notifyItemRemoved(int position) {
		circleArticleListAdapter.notifyItemRemoved(circleArticleListAdapter.getHeadViewCount()+position);
		circleArticleListAdapter.notifyItemRangeChanged(circleArticleListAdapter.getHeadViewCount()+position, circleList.size()+circleArticleListAdapter.getHeadViewCount());
	} 

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener; tapping it closes the screen.
		switch (v.getId()) {
		case R.id.mobark_img_back:
			finish();
			break;

		default:
			break;
		}
	}
	 
	
}
