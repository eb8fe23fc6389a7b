/*
 * Shows one work-circle article with its comments and likes, and lets the user comment, reply,
 * like, favorite, pin, forbid comments, share or delete it. Each network call goes through
 * MAWorkGroupManager and reports back to requestSuccessHandler, requestErrorHandler or a one-off
 * Handler. These handlers switch on msg.what and update the shared state: requestResult holds the
 * loaded article, commentList and likeList hold the rows, and commentts and likets are the paging
 * cursors. CircleDetailAdapter shows either the comment tab or the like tab, chosen by
 * setIsShowComment, and article-level changes refresh its row 0. Most click paths read
 * requestResult, so they rely on the first detail load having succeeded; leaving by back key, back
 * image or swipe publishes the article through requestResultForBack with RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleDetailAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.circleat.RichEditBuilder;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.response.GetGroupArticleLikeListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleMoreReplyResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles taps on the comment, like and more buttons in onClick, by view id; all other interaction
 * is wired through anonymous listeners in initEvent.
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Article id read from the DETAIL_CIRCLE_ID extra; it is sent with every request and put into
	 * the share link.
	 */
	private String circleId;
	private MySwipeRefreshLayout refreshView;
	private LoadingRecyclerView contentRV;
	private LinearLayoutManager linearLayoutmanager;
	private CircleDetailAdapter circleDetailAdapter;
	/**
	 * Written with the current requestResult just before the screen finishes, so the article as
	 * changed here (like count, favorite, top, reply count) stays reachable after the activity is
	 * gone.
	 */
	public static WorkGroupArticleinfo requestResultForBack;
	/**
	 * Null until the first WG_GROUP_ARTICLEDETAIL_GET_OK arrives, and replaced on each refresh.
	 * The like, favorite, top and reply handlers edit its string fields in place; for example,
	 * likes "4" becomes "5" after a like.
	 */
	private WorkGroupArticleinfo requestResult;
	/**
	 * isLiked decides between like and unlike on the like button. isLikeListRequested stays false
	 * until the first like page loads and is reset on every detail reload, so the next tap on the
	 * like count fetches page 0 again.
	 */
	private boolean isLiked, isLikeListRequested;
	/**
	 * Page size for the detail request, further comment pages and like pages; it is also passed to
	 * the list widget with each received count.
	 */
	public final int DETAIL_COMMENT_COUNNT = 20;
	public static final String DETAIL_CIRCLE_ID = "detail_circle_id";
	public static final String DETAIL_CIRCLE_RESULT = "detail_circle_result";
	/**
	 * Result code for a deleted article, distinct from RESULT_OK (-1), which every other exit
	 * uses.
	 */
	public static final int DETAIL_CIRCLE_RESULT_DELETE = 3;
	/**
	 * Paging cursors. commentts comes from the detail response and then from each further comment
	 * page. likets is 0 for the first like page and then holds the time of the last like page.
	 */
	private long commentts, likets;
	private TextView commentTV, likesTV;
	/**
	 * Replaced by the detail response's own list on each load; new replies are then prepended to
	 * it and further pages appended.
	 */
	private List<WorkGroupArticleReplayinfo> commentList = new ArrayList<WorkGroupArticleReplayinfo>();
	private List<WorkGroupArticleLikeinfo> likeList = new ArrayList<WorkGroupArticleLikeinfo>();
	/**
	 * Item count of the last comment or like page, or -1 after that page failed. It is replayed
	 * into the list widget when the user switches tabs, so the widget's load state matches the
	 * tab.
	 */
	private int lastCommentRequestState = 0, lastlikeRequestState = 0;
	private ChannelInputLinearlayout commentInputCIL;
	private ClipboardManager mClipboardManager;
	private ActionSheet subjectMenuView;
	private RichEditText work_cirle_edit;
	/**
	 * Handed to the rich-text builder as its user-model list, and read on send to build the
	 * comma-separated @ string and the mention list for the new comment.
	 */
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
	/**
	 * Index of the comment last tapped; the send listener replies to the comment at this index.
	 */
	private int replyPosition;

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_detail);
		findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.work_circle_detail_title);
		commentTV = (TextView) findViewById(R.id.mobark_circle_detail_comment_textview);
		likesTV = (TextView) findViewById(R.id.mobark_circle_detail_likes_textview);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_detailContent_RecyclerView);
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_detailContent_RefreshLayout);
		commentInputCIL = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
		// The at-mode input exposes a RichEditText. The builder links it to selectPersionList and
		// forwards text changes to the input's own watcher.
		commentInputCIL.setAtType();
		work_cirle_edit = commentInputCIL.getCircleEdit();
		RichEditBuilder richEditBuilder = new RichEditBuilder();
		richEditBuilder.setEditText(work_cirle_edit).setUserModels(selectPersionList).setEditTextAtUtilJumpListener(new RichEditText.OnEditTextUtilJumpListener() {

			@Override
			public void notifyAt() {

				// The contact picker opens only while the text is at most 200 characters; its
				// answer comes back in onActivityResult with request code 1204.
				if (work_cirle_edit.getText().length() <= 200) {
					startContact();

				}

			}
		}).setOnTextWatchListener(commentInputCIL.getOnTextWatchListener()).builder();
		// Turns off item animations, so the many notifyDataSetChanged and notifyItemChanged calls
		// redraw rows in place.
		contentRV.setItemAnimator(null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData uses the views looked up in initLayout, so those lookups must already be done
		// when super.onCreate returns.
		super.onCreate(savedInstanceState);
		initData();
		initEvent();
	}

	public void initData() {
		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// CirclePushEvent posts while the screen lives.
		EventBus.getDefault().register(this);
		requestResult = null;
		circleId = getIntent().getStringExtra(DETAIL_CIRCLE_ID);
		circleDetailAdapter = new CircleDetailAdapter(this);
		linearLayoutmanager = new LinearLayoutManager(this);
		contentRV.setLayoutManager(linearLayoutmanager);
		contentRV.setAdapter(circleDetailAdapter);
		contentRV.initRefreshAndLoadMore(refreshView);
		contentRV.pauseScrollImageLoading();
		mClipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
		// The progress bar stays up until the detail response or an error reaches a handler.
		showProgressBar();
		requestCircleDetail();
	}

	public void initEvent() {
		commentTV.setOnClickListener(this);
		likesTV.setOnClickListener(this);
		mobark_img_third.setOnClickListener(this);
		// Adapter callbacks. Most of them read requestResult, commentList or likeList by position,
		// so they assume the detail has loaded.
		circleDetailAdapter.setOnHeadClickListener(new CircleDetailAdapter.OnCircleItemClickListener() {

			@Override
			public void onCircleFromClick(View view, int position) {
				Intent intent = new Intent(CircleDetailActivity.this, CircleListActivity.class);
				intent.putExtra("circle_id", requestResult.groupId);
				startActivity(intent);
			}

			@Override
			public void onMoreClick(View view, int position) {

				// An isfav of "1" means the article is already favorited, so the tap unfavorites
				// it; the success handler then flips isfav and refreshes row 0.
				if ("1".equals(requestResult.isfav)) {
					MAWorkGroupManager.groupArticleUNFavfornet(requestSuccessHandler, requestErrorHandler, circleId);
				} else {
					MAWorkGroupManager.groupArticleFavfornet(requestSuccessHandler, requestErrorHandler, circleId);
				}
			}

			@Override
			public void onCommentCountClick(View view, int position, int offSet) {
				// Switches back to the comment tab without a request and restores the list
				// widget's load state from lastCommentRequestState. The failure state is shown
				// only when comments are allowed and the last comment page failed.
				circleDetailAdapter.setIsShowComment(true);
				if (!"0".equals(requestResult.reply_options)) {
					contentRV.setRequestSuccess(lastCommentRequestState, DETAIL_COMMENT_COUNNT);
				} else if (lastCommentRequestState == -1) {
					contentRV.setRequestFail(DETAIL_COMMENT_COUNNT);
				} else {
					contentRV.setRequestSuccess(lastCommentRequestState, DETAIL_COMMENT_COUNNT);
				}
				circleDetailAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLikesCountClick(View view, int position) {
				// The first switch to the like tab fetches page 0, unless the article reports "0"
				// likes; the response handler then shows the tab. Later switches, and zero-like
				// articles, show the cached likeList and set the empty flag when it has no rows.
				if (!isLikeListRequested && !"0".equals(requestResult.likes)) {
					showProgressBar();
					requestDetailLikeList(0);
				} else {
					circleDetailAdapter.setIsShowComment(false);
					if (likeList.size() == 0) {
						circleDetailAdapter.setIsNoLikeData(true);
					} else {
						circleDetailAdapter.setIsNoLikeData(false);
					}
					if (lastlikeRequestState == -1) {
						contentRV.setRequestFail(DETAIL_COMMENT_COUNNT);
					} else {
						contentRV.setRequestSuccess(lastlikeRequestState, DETAIL_COMMENT_COUNNT);
					}
					circleDetailAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLocationClick(View view, int position) {

				// mars is a coordinate string. CircleUtils.getCoordinate parses it, and its two
				// values go to the map screen along with the location text. Without mars, the tap
				// does nothing.
				if (!TextUtils.isEmpty(requestResult.mars)) {
					double[] mars = CircleUtils.getCoordinate(requestResult.mars);
					String address = requestResult.location;
					DetailActivity.actionStart(CircleDetailActivity.this, mars[0], mars[1], address);
				}

			}

			@Override
			public void onCommentFromItemClick(View view, int position) {
				// A comment posted under a nickname ("1") opens the nickname screen, and only when
				// the policy allows it; any other comment opens the commenter's article list.
				if ("1".equals(commentList.get(position).nicknameReply)) {
					if (GlobalSet.policy.isCanCircleNickName()) {
						Intent intent = new Intent(CircleDetailActivity.this, CircleNicknameActivity.class);
						intent.putExtra("user_info_id", commentList.get(position).getRuid().userid);
						intent.putExtra("user_info_nickname", commentList.get(position).getRuid().nickName);
						startActivity(intent);
					}
				} else {
					Intent commentIntent = new Intent(CircleDetailActivity.this, PersonCircleArticleActivity.class);
					commentIntent.putExtra("person_user_id", commentList.get(position).getRuid());
					startActivity(commentIntent);
				}

			}

			@Override
			public void onCommentToItemClick(View view, int position) {
				// Same rule as the commenter tap, applied to the user being replied to (ouid and
				// originalNicknameReply).
				if ("1".equals(commentList.get(position).originalNicknameReply)) {
					if (GlobalSet.policy.isCanCircleNickName()) {
						Intent intent = new Intent(CircleDetailActivity.this, CircleNicknameActivity.class);
						intent.putExtra("user_info_id", commentList.get(position).getOuid().userid);
						intent.putExtra("user_info_nickname", commentList.get(position).getOuid().nickName);
						startActivity(intent);
					}
				} else {
					Intent commentIntent = new Intent(CircleDetailActivity.this, PersonCircleArticleActivity.class);
					commentIntent.putExtra("person_user_id", commentList.get(position).getOuid());
					startActivity(commentIntent);
				}
			}

			@Override
			public void onCommentItemClick(View view, final int position) {
				boolean isAssist = false;

				// The current account counts as an assistant when it matches any entry of
				// assistUsers, ignoring case.
				for (int i = 0; i < requestResult.assistUsers.size(); i++) {

					if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.assistUsers.get(i))) {
						isAssist = true;

					}
				}

				replyPosition = position;
				// Own comments get copy and delete. Administrators and assistants get reply, copy
				// and delete on other people's comments, and everyone else gets reply and copy. An
				// administrator's own comment takes the first branch.
				if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(commentList.get(position).getRuid().userid)) {
					showReplyMySelfActionSheet(position, false, false);
				} else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.getAdministrator().userid) || isAssist) {
					showReplyMySelfActionSheet(position, true, false);
				} else {
					showReplyMySelfActionSheet(position, false, true);
				}

			}

			@Override
			public void onLikesItemClick(View view, int position) {

				Intent intent = new Intent(CircleDetailActivity.this, PersonCircleArticleActivity.class);
				intent.putExtra("person_user_id", likeList.get(position).getLuid());
				startActivity(intent);

			}

			@Override
			public void onPlayVieoClick(View view, String shortViewPath) {

				// Only types "3" and "6" open the video player; the same two types use the
				// snapshot as the share image.
				if ("3".equals(requestResult.type) || "6".equals(requestResult.type)) {

					Intent intent = new Intent(CircleDetailActivity.this, RealTimeVideoActivity.class);
					intent.putExtra("video_url", requestResult.video);
					intent.putExtra("snapshot", requestResult.snapshot);
					startActivity(intent);

				}
			}

			@Override
			public void onHeadClick(View view, int position) {

				// An articlePrivacyOptions of "1" makes the author tap open the nickname screen
				// (when the policy permits) instead of the author's article list.
				if ("1".equals(requestResult.articlePrivacyOptions)) {
					if (GlobalSet.policy.isCanCircleNickName()) {
						Intent intent = new Intent(CircleDetailActivity.this, CircleNicknameActivity.class);
						intent.putExtra("user_info_id", requestResult.getAuthor_id().userid);
						intent.putExtra("user_info_nickname", requestResult.getAuthor_id().nickName);
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(CircleDetailActivity.this, PersonCircleArticleActivity.class);
					intent.putExtra("person_user_id", requestResult.getAuthor_id());
					startActivity(intent);
				}
			}

			@Override
			public void onShareClick(View view, int position) {
				// The link is the second line of content; for example, "Title\nlink" gives "link".
				// Content with a single line does nothing.
				String[] shareurl = requestResult.content.split("\n");
				if (shareurl.length > 1) {
					AppHtmlPreviewActivity.actionStart(CircleDetailActivity.this, shareurl[1], false, true, true);
				}
			}

			@Override
			public void onHtmlShareClick(View view, int position) {
				// Same as onShareClick, but the content is split on CRLF and the second line is
				// opened through IntentLinkUtil.
				String[] shareurl = requestResult.content.split("\r\n");
				if (shareurl.length > 1) {
					IntentLinkUtil.toLinkActivity(CircleDetailActivity.this, shareurl[1], 3);
				}
			}

			@Override
			public void onSubjectLongClick(View view) {

				showSubjectActionSheet();

			}

			@Override
			public boolean isInterceptionTextClick() {
				// While the subject copy menu is open, text clicks in the adapter are swallowed.
				return subjectMenuView != null && subjectMenuView.isShowing();
			}

			@Override
			public void onFileClick(View v, int filePosition) {
				Intent intent = new Intent(CircleDetailActivity.this, CircleFileActivity.class);
				intent.putExtra("file_id", requestResult.attchlist.get(filePosition).getDocumentid());
				intent.putExtra("file_name", requestResult.attchlist.get(filePosition).getDocumentname());
				intent.putExtra("file_size", requestResult.attchlist.get(filePosition).getSize());
				startActivity(intent);

			}

			@Override
			public void onTopicClick(View v, int position, int topicPosition) {
				Intent intent = new Intent(CircleDetailActivity.this, TopicCircleArticleActivity.class);
				intent.putExtra("person_user_id", requestResult.getAuthor_id());
				// topicPosition indexes articleMarks; the author is passed along with the topic
				// id.
				intent.putExtra("topic_id", requestResult.articleMarks.get(topicPosition));
				startActivity(intent);

			}

			@Override
			public void onAtSubjectClick(View v, WorkGroupPersoninfo userModel) {
				Intent intent = new Intent(CircleDetailActivity.this, PersonCircleArticleActivity.class);
				intent.putExtra("person_user_id", userModel);
				startActivity(intent);

			}
		});

		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {

			@Override
			public void Refresh() {
				// Pull-to-refresh reloads the whole detail, which also resets the like tab state
				// and both cursors.
				requestCircleDetail();
			}

			@Override
			public void LoadMore() {
				// Comment pages are fetched only while comments are allowed ("0"); the like tab
				// continues from likets.
				if (circleDetailAdapter.getIsShowComment()) {
					if ("0".equals(requestResult.reply_options)) {
						requestDetailCommentList();
					}
				} else {
					requestDetailLikeList(likets);
				}

			}
		});

		contentRV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the list hides an open input. Returning false leaves the touch to
				// the list, so scrolling still works.
				if (commentInputCIL.getVisibility() == View.VISIBLE) {
					commentInputCIL.hideEditText();
					commentInputCIL.setVisibility(View.GONE);
				}

				return false;
			}
		});
		commentInputCIL.setOnCircleSendListener(new ChannelInputLinearlayout.OnCircleSendListener() {

			@Override
			public void onCircleSendInput(final String inputText, boolean isReply, boolean isNickname) {
				MobileArkUAAAgent.getInstance(CircleDetailActivity.this).onEvent("MP_COMMENT_CLICK", UAANickNames.MP_COMMENT_CLICK, "CircleDetailActivity");
				// nicknameReply is "1" when the user chose to comment under a nickname.
				String nicknameReply = "0";
				if (isNickname) {
					nicknameReply = "1";
				}
				// Joins the picked usernames with commas and then drops the trailing comma; for
				// example, users a and b give "a,b". With nobody picked, the string stays empty.
				StringBuilder at = new StringBuilder("");
				for (int i = 0; i < selectPersionList.size(); i++) {
					at.append(selectPersionList.get(i).username + ",");
				}

				if (selectPersionList != null && selectPersionList.size() > 0) {
					at = at.deleteCharAt(at.length() - 1);
				}

				final List<String> atlist = new ArrayList<String>();

				for (int i = 0; i < selectPersionList.size(); i++) {

					atlist.add(selectPersionList.get(i).username);
				}
				final String nicknameReplyFlag = nicknameReply;
				if (isReply) {
					// The target comment's id is captured before the request runs, while
					// replyPosition still points at the tapped comment.
					final String circleCommentRuId = commentList.get(replyPosition).id;
					MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// msg.obj's string form becomes the new reply's id. The original comment is
							// looked up again by id, since the list may have changed meanwhile.
							for (int i = 0; i < commentList.size(); i++) {
								if (TextUtils.equals(circleCommentRuId, commentList.get(i).id)) {
									addReplyItem(msg.obj.toString(), i, inputText, nicknameReplyFlag, atlist);
									break;
								}
							}

						};
					}, requestErrorHandler, circleId, circleCommentRuId, inputText, nicknameReply, at.toString());

				} else {
					// A top-level comment passes null as the reply target and -1 as the position,
					// so addReplyItem sets no original user.
					MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							addReplyItem(msg.obj.toString(), -1, inputText, nicknameReplyFlag, atlist);
						};
					}, requestErrorHandler, circleId, null, inputText, nicknameReply, at.toString());
				}

				// The input closes as soon as the request is sent; the new comment appears only
				// when the success Handler runs.
				commentInputCIL.setVisibility(View.GONE);

			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit as the back key and swipe-back: publish the article, report RESULT_OK,
				// hide the keyboard and finish.
				requestResultForBack = requestResult;
				setResult(RESULT_OK);
				ViewUtil.hideKeyboard(CircleDetailActivity.this);
				finish();
			}
		});
		getSwipeBackLayout().setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {

			@Override
			public void onFinish() {
				requestResultForBack = requestResult;
				setResult(RESULT_OK);
				ViewUtil.hideKeyboard(CircleDetailActivity.this);
				finish();
			}
		});
	}

	/**
	 * Shared success Handler for the detail, page, like, favorite, top, delete and forbid
	 * requests, told apart by msg.what.
	 */
	private Handler requestSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.WG_GROUP_ARTICLEDETAIL_GET_OK) {

				if (msg.obj != null) {
					WorkGroupArticleinfo result = (WorkGroupArticleinfo) msg.obj;
					// Reports the received comment count against the page size to the list widget
					// before the adapter is refilled.
					contentRV.setRequestSuccess(result.workGroupArticleReplayinfos.size(), DETAIL_COMMENT_COUNNT);
					requestResult = result;
					// commentList is now the response's own list, so later prepends and appends
					// change that list as well.
					commentList = result.workGroupArticleReplayinfos;
					likeList.clear();
					// A liked value of "0" means not yet liked; the like button icon and isLiked
					// follow the server state.
					if ("0".equals(result.liked)) {
						isLiked = false;
						likesTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mobark_circle_follows), null, null, null);
					} else {
						isLiked = true;
						likesTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mobark_circle_follows_selected), null, null, null);
					}

					boolean isAssist = false;

					for (int i = 0; i < requestResult.assistUsers.size(); i++) {

						if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.assistUsers.get(i))) {
							isAssist = true;
						}
					}

					// The more button appears for the administrator, the author, an assistant, or
					// any article whose groupType is not "3"; nothing in this handler hides it
					// again.
					if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.getAdministrator().userid) || Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.getAuthor_id().userid) || !"3".equals(requestResult.groupType) || isAssist) {

						showThirdBtnLayout(R.drawable.mobark_navbar_more);
					}

					// Each reload starts on the comment tab and forgets any fetched likes.
					isLikeListRequested = false;
					circleDetailAdapter.setIsShowComment(true);
					// Forbidden comments (reply_options not "0") take precedence over the
					// empty-comment flag.
					if (!"0".equals(requestResult.reply_options)) {
						circleDetailAdapter.setIsForbiddenComment(true);
					} else if (commentList == null || commentList.size() == 0) {
						circleDetailAdapter.setIsNoCommentData(true);
					} else {
						circleDetailAdapter.setIsNoCommentData(false);
					}
					circleDetailAdapter.setDatas(requestResult);
					circleDetailAdapter.setCommentList(commentList);
					circleDetailAdapter.setLikeList(likeList);
					// Seeds the comment tab's replayed load state with the size of this first
					// page.
					lastCommentRequestState = commentList.size();
					circleDetailAdapter.notifyDataSetChanged();
					// A fresh detail restarts both cursors: comments continue from ts, and likes
					// start again from 0.
					commentts = result.ts;
					likets = 0;
				}
				// The buttons are re-enabled even when msg.obj is null.
				commentTV.setEnabled(true);
				likesTV.setEnabled(true);
				hideProgressBar();
			} else if (msg.what == Constants.WG_GROUP_ARTICLEMOREREPLY_GET_OK) {

				GetGroupArticleMoreReplyResponse result = (GetGroupArticleMoreReplyResponse) msg.obj;
				// Further comment pages are appended, and commentts moves to the response time for
				// the next LoadMore.
				commentList.addAll(result.getWorkGroupArticleReplayinfo());
				circleDetailAdapter.setCommentList(commentList);
				contentRV.setRequestSuccess(result.getWorkGroupArticleReplayinfo().size(), DETAIL_COMMENT_COUNNT);
				lastCommentRequestState = result.getWorkGroupArticleReplayinfo().size();
				circleDetailAdapter.notifyDataSetChanged();
				commentts = result.getTime();
			} else if (msg.what == Constants.WG_GROUP_ARTICLELIKELIST_GET_OK) {
				hideProgressBar();
				GetGroupArticleLikeListResponse result = (GetGroupArticleLikeListResponse) msg.obj;
				// A null like list leaves everything untouched except the progress bar.
				if (result.getWorkGroupArticleLikeinfo() != null) {

					// A likets of 0 means this was page 0: the total replaces the article's like
					// count, and the cached likes are dropped before adding. Later pages just
					// append.
					if (likets == 0) {
						requestResult.likes = "" + result.getTotal();
						likeList.clear();
					}
					likeList.addAll(result.getWorkGroupArticleLikeinfo());
					contentRV.setRequestSuccess(result.getWorkGroupArticleLikeinfo().size(), DETAIL_COMMENT_COUNNT);
					lastlikeRequestState = result.getWorkGroupArticleLikeinfo().size();
					isLikeListRequested = true;
					circleDetailAdapter.setIsShowComment(false);
					if (likeList == null || likeList.size() == 0) {
						circleDetailAdapter.setIsNoLikeData(true);
					} else {
						circleDetailAdapter.setIsNoLikeData(false);
					}
					circleDetailAdapter.notifyDataSetChanged();
					likets = result.getTime();
				}

			} else if (msg.what == Constants.WG_GROUP_ARTICLLIKE_OK) {
				isLiked = true;
				likesTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mobark_circle_follows_selected), null, null, null);
				// An empty likes string counts as 0, so "" becomes "1" and "7" becomes "8". The
				// user's own entry is put at the head of likeList.
				int likeCount = 0;
				if (!TextUtils.isEmpty(requestResult.likes)) {
					likeCount = Integer.parseInt(requestResult.likes);
				}
				requestResult.likes = "" + (likeCount + 1);
				requestResult.liked = "1";
				WorkGroupArticleLikeinfo item = new WorkGroupArticleLikeinfo();
				item.setLuid(Global.getInstance().getPersonInfo().getAccount());
				likeList.add(0, item);
				// A first like clears the empty-like flag. Otherwise, when the like tab is
				// showing, row 1 is marked inserted before the full refresh.
				if (likeList.size() == 1) {

					circleDetailAdapter.setIsNoLikeData(false);
					circleDetailAdapter.notifyDataSetChanged();

				} else {

					if (!circleDetailAdapter.getIsShowComment()) {
						circleDetailAdapter.notifyItemInserted(1);
					}
					circleDetailAdapter.notifyDataSetChanged();
				}
				hideProgressBar();
				likesTV.setEnabled(true);
			} else if (msg.what == Constants.WG_GROUP_ARTICLUNLIKE_OK) {
				isLiked = false;
				likesTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mobark_circle_follows), null, null, null);
				int likeCount = 0;
				if (!TextUtils.isEmpty(requestResult.likes)) {
					likeCount = Integer.parseInt(requestResult.likes);
				}
				// Mirrors the like case: "5" becomes "4", and the first likeList entry whose user
				// id matches the account, ignoring case, is removed.
				requestResult.likes = "" + (likeCount - 1);
				requestResult.liked = "0";
				for (int i = 0; i < likeList.size(); i++) {
					if (Global.getInstance().getPersonInfo().getAccount()
							.equalsIgnoreCase(likeList.get(i).getLuid().userid)) {
						likeList.remove(i);
						if (likeList.size() == 0) {
							circleDetailAdapter.setIsNoLikeData(true);
						}
						if (!circleDetailAdapter.getIsShowComment()) {
							// Adapter rows are offset by getHeadViewCount, so like i sits at row i
							// plus the head count; the rows from there on are marked changed.
							circleDetailAdapter.notifyItemRemoved(i + circleDetailAdapter.getHeadViewCount());
							circleDetailAdapter.notifyItemRangeChanged(i + circleDetailAdapter.getHeadViewCount(), likeList.size() + circleDetailAdapter.getHeadViewCount());
						}
						break;

					}
				}
				// Row 0 is also the row refreshed after the favorite and top changes.
				circleDetailAdapter.notifyItemChanged(0);
				hideProgressBar();
				likesTV.setEnabled(true);
			} else if (msg.what == Constants.WG_GROUP_ARTICLEUNFAV_OK) {

				requestResult.isfav = "0";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();

			} else if (msg.what == Constants.WG_GROUP_ARTICLEFAV_OK) {

				requestResult.isfav = "1";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();

			} else if (msg.what == Constants.WG_GROUP_ARTICLE_DEL_OK) {
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_detail_delete_success), Toast.LENGTH_SHORT).show();
				// The deleted article is still published in requestResultForBack, together with
				// the delete result code.
				requestResultForBack = requestResult;

				setResult(DETAIL_CIRCLE_RESULT_DELETE);
				finish();
			} else if (msg.what == Constants.WG_GROUP_ARTICLEUNTOP_OK) {

				requestResult.top = "0";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();

			} else if (msg.what == Constants.WG_GROUP_ARTICLETOP_OK) {

				requestResult.top = "1";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();

			} else if (msg.what == Constants.WG_GROUP_REPLY_OPTION_OK) {
				// Local forbid: turns comments off, zeroes the reply count and clears the list.
				showFobiddenComment();
				Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.work_circle_forbidden_comment_success), Toast.LENGTH_SHORT).show();
			}

		};
	};
	/**
	 * Shared error Handler. It shows msg.obj as a toast when present, then clears the waiting
	 * state of the failed request.
	 */
	private Handler requestErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Toast.makeText(CircleDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}

			// Like and unlike disabled the button while they were pending; it is turned back on
			// here.
			if (msg.what == Constants.WG_GROUP_ARTICLUNLIKE_ERROR || msg.what == Constants.WG_GROUP_ARTICLLIKE_ERROR) {
				likesTV.setEnabled(true);
			} else if (msg.what == Constants.WG_GROUP_ARTICLEREPLY_ERROR) {
				// A reply failure with arg1 equal to 121203 switches the screen to the
				// comment-forbidden state.
				if (msg.arg1 == 121203) {
					showFobiddenComment();
				}
			} else if (msg.what == Constants.WG_GROUP_ARTICLEMOREREPLY_GET_ERROR || msg.what == Constants.WG_GROUP_ARTICLELIKELIST_GET_ERROR) {
				contentRV.setRequestFail(DETAIL_COMMENT_COUNNT);
				circleDetailAdapter.notifyDataSetChanged();
			}
			if (msg.what == Constants.WG_GROUP_ARTICLEMOREREPLY_GET_ERROR) {
				lastCommentRequestState = -1;
			} else if (msg.what == Constants.WG_GROUP_ARTICLELIKELIST_GET_ERROR) {
				lastlikeRequestState = -1;
			}
			hideProgressBar();

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1204:
			if (resultCode == RESULT_OK) {
				// Copies the picker's static selection before clearing it, then adds each picked
				// person to the text as an @ mention.
				ArrayList<EnterDetailInfo> addPersonList = new ArrayList<EnterDetailInfo>();
				addPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);

				Log.e("selectPersionList 1", "=" + selectPersionList.size());
				// Stops at the end of the picks, clearing the static selection, or at the first
				// person who would push the text past the limit.
				for (int i = 0; ; i++) {
					if (i >= addPersonList.size()) {

						Log.e("selectPersionList 4", "=" + selectPersionList.size());
						StartGroupChatActivity.groupChatSelectPerson.clear();
						break;
					}

					EnterDetailInfo info = new EnterDetailInfo();
					info.mName = addPersonList.get(i).mName;
					info.username = addPersonList.get(i).username;
					// For example, 190 characters of text plus a 10-character name gives 200,
					// which is more than 198, so that person and all later picks are dropped. If
					// the cursor sits right after an "@", that "@" is removed and the cursor moves
					// back one.
					if ((work_cirle_edit.getText().toString().length() + info.mName.length()) > 198) {
						showToast("评论字数不能超过200");
						StartGroupChatActivity.groupChatSelectPerson.clear();
						int index = work_cirle_edit.getSelectionStart();
						if ("@".equals(work_cirle_edit.getText().subSequence(index - 1, index).toString())) {
							Editable e = work_cirle_edit.getText().replace(index - 1, index, "");
							work_cirle_edit.setText(e);
							work_cirle_edit.setSelection(index - 1);
						}

						break;
					}

					Log.e("selectPersionList 2", "=" + selectPersionList.size());
					// The first pick goes through resolveAtResultByEnterAt, later picks through
					// resolveAtResult.
					if (i == 0) {
						work_cirle_edit.resolveAtResultByEnterAt(info);
					} else {
						work_cirle_edit.resolveAtResult(info);
					}
					Log.e("selectPersionList 3", "=" + selectPersionList.size());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobark_circle_detail_comment_textview:
			// A reply_options other than "0" means comments are forbidden, so only a toast is
			// shown.
			if (!"0".equals(requestResult.reply_options)) {
				showToast(R.string.work_circle_comment_forbidden);
			} else {
				commentInputCIL.setVisibility(View.VISIBLE);
				commentInputCIL.showEditText();
				commentInputCIL.enableCircleButtons(CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(requestResult), CircleUtils.isNowNickName(requestResult));
			}
			break;
		case R.id.mobark_circle_detail_likes_textview:
			showProgressBar();
			// The button stays disabled until a like or unlike success or error reaches a handler,
			// which blocks a second tap in the meantime.
			likesTV.setEnabled(false);
			if (isLiked) {
				MAWorkGroupManager.groupArticleUNLikefromnet(requestSuccessHandler, requestErrorHandler, circleId);
			} else {
				MobileArkUAAAgent.getInstance(this).onEvent("MP_FAVOURITE_CLICK", UAANickNames.MP_FAVOURITE_CLICK, "CircleDetailActivity");
				MAWorkGroupManager.groupArticleLikefromnet(requestSuccessHandler, requestErrorHandler, circleId);
			}
			break;
		case R.id.mobark_img_third:
			// Does nothing before the detail has loaded.
			if (requestResult != null) {
				boolean isAssist = false;

				for (int i = 0; i < requestResult.assistUsers.size(); i++) {

					if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.assistUsers.get(i))) {
						isAssist = true;

					}
				}
				boolean isShare = false;
				// Sharing to chat needs a groupType other than "3" and the "im" module license.
				if (!"3".equals(requestResult.groupType) && MenuUtil.isLicenseModule(this, "im")) {
					isShare = true;
				}
				// The administrator and assistant menu includes pin or unpin, and the author's
				// menu has no pin. Others get only share, and showActionSheet shows nothing when
				// share is off.
				if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.getAdministrator().userid) || isAssist) {

					showActionSheet("1".equals(requestResult.top), true, false, "0".equals(requestResult.reply_options), isShare);
				} else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(requestResult.getAuthor_id().userid)) {

					showActionSheet(false, false, true, "0".equals(requestResult.reply_options), isShare);
				} else {
					showActionSheet(false, false, false, "0".equals(requestResult.reply_options), isShare);
				}
			}
			break;

		}

	}

	public void requestCircleDetail() {

		// Loads the article with its first page of comments; the answer arrives as
		// WG_GROUP_ARTICLEDETAIL_GET_OK.
		MAWorkGroupManager.getGroupArticleDetailfornet(requestSuccessHandler, requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT);
	}

	public void requestDetailCommentList() {
		// Marks the list as loading before fetching the comments after commentts.
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		MAWorkGroupManager.getGroupArticleMoreReplyfornet(requestSuccessHandler, requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT, commentts);
	}

	public void requestDetailLikeList(long ts) {
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		// A ts of 0 asks for the first page; the success handler treats a likets of 0 as a
		// restart.
		MAWorkGroupManager.getGroupArticleLikeListfornet(requestSuccessHandler, requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT, ts);
	}

	@SuppressLint("NewApi")
	public void showReplyMySelfActionSheet(final int replyPosition, final boolean isAdministrator, final boolean isOther) {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		// Item order depends on role, and the click listener maps indices back: administrator gets
		// [reply, copy, delete], other gets [reply, copy], own comment gets [copy, delete]. The
		// first addItems argument equals the delete entry's index, or -1 when there is none.
		if (isAdministrator) {
			menuView.addItems(2, new String[] { Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete) });
		} else if (isOther) {
			menuView.addItems(-1, new String[] { Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy) });
		} else {
			menuView.addItems(1, new String[] { Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete) });
		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// Copy is index 0 of the own-comment menu and index 1 of the other two.
				if ((itemPosition == 0 && !isAdministrator && !isOther) || (itemPosition == 1 && isAdministrator) || (itemPosition == 1 && isOther)) {
					mClipboardManager.setText(commentList.get(replyPosition).rpcontent);
					Toast.makeText(CircleDetailActivity.this, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();

				} else if ((itemPosition == 1 && !isAdministrator && !isOther) || (itemPosition == 2 && isAdministrator)) {

					// Delete is index 1 of the own-comment menu and index 2 of the administrator
					// menu. On success, the comment at the captured index is removed and the reply
					// count drops by one.
					MAWorkGroupManager.groupArticleDelReplyfromnet(new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							commentList.remove(replyPosition);
							requestResult.reply = "" + (Integer.parseInt(requestResult.reply) - 1);
							if (commentList.size() == 0) {
								circleDetailAdapter.setIsNoCommentData(true);
							}
							circleDetailAdapter.notifyDataSetChanged();
						}
					}, requestErrorHandler, circleId, commentList.get(replyPosition).id);

				} else if ((itemPosition == 0 && isAdministrator) || (itemPosition == 0 && isOther)) {
					// Reply is index 0 in the administrator and other menus. The input appears 200
					// ms later, after dismissMenu below has run, prefilled with the commenter's
					// nickname or real name depending on how they commented.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							commentInputCIL.setVisibility(View.VISIBLE);
							if ("1".equals(commentList.get(replyPosition).nicknameReply)) {
								commentInputCIL.showEditText(commentList.get(replyPosition).getRuid().nickName);
							} else {
								commentInputCIL.showEditText(commentList.get(replyPosition).getRuid().name);
							}
							commentInputCIL.enableCircleButtons(CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(requestResult), CircleUtils.isNowNickName(requestResult));

						}
					}, 200);

				}
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@SuppressLint("NewApi")
	public void showSubjectActionSheet() {
		// Kept in a field so that isInterceptionTextClick can check whether it is showing.
		subjectMenuView = new ActionSheet(this);
		subjectMenuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		subjectMenuView.addItems(-1, new String[] { Utils.getString(R.string.work_circle_item_copy) });

		subjectMenuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// The menu has a single entry, so any reported index copies the article subject.
				mClipboardManager.setText(requestResult.subject);
				showToast((R.string.im_chatmessage_hascopy));

				subjectMenuView.dismissMenu();
			}
		});
		subjectMenuView.setCancelableOnTouchMenuOutside(true);
		subjectMenuView.showMenu();
	}

	public void addReplyItem(String id, int position, String rpcontent, String nicknameReply, List<String> atList) {
		WorkGroupArticleReplayinfo item = new WorkGroupArticleReplayinfo();
		// For a reply, the new item records the replied comment's author as ouid and that
		// comment's nickname flag as originalNicknameReply.
		if (position != -1) {
			WorkGroupArticleReplayinfo replayinfo = commentList.get(position);
			item.setOuid(replayinfo.getRuid().userid);
			item.originalNicknameReply = replayinfo.nicknameReply;
			item.nicknameReply = nicknameReply;
		} else {
			item.nicknameReply = nicknameReply;
		}

		// replyAts is set only when someone was mentioned.
		if (atList.size() > 0) {
			item.replyAts = atList;
		}

		item.id = id;

		item.rt = new Date().getTime();
		item.setRuid(Global.getInstance().getPersonInfo().getAccount());
		item.rpcontent = rpcontent;
		// New comments go to the head of the list with the current time and account. The reply
		// count goes up by one, with an empty count read as 0.
		commentList.add(0, item);
		int replyCount = 0;
		if (!TextUtils.isEmpty(requestResult.reply)) {
			replyCount = Integer.parseInt(requestResult.reply);
		}
		requestResult.reply = "" + (replyCount + 1);
		circleDetailAdapter.setIsNoCommentData(false);
		circleDetailAdapter.notifyDataSetChanged();

	}

	public void showActionSheet(boolean isTop, boolean isAdministrator, boolean isAuthor, boolean isCanComment, boolean isCanShare) {
		final ActionSheet menuView = new ActionSheet(this);
		// Indices of the delete, forbid and share entries in the chosen menu. Each branch assigns
		// each of them once, which keeps them effectively final for the listener. An absent entry
		// gets -100, -101 or -102, which no item index matches.
		int deletePosition, forbidCommentItemPosition, shareItemPosition;
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));

		String top;
		if (isTop) {
			top = Utils.getString(R.string.work_circle_item_top_cancel);
		} else {
			top = Utils.getString(R.string.work_circle_item_top);
		}
		// Administrator menus always start with the pin entry at index 0. For example, with
		// comments allowed and share on, [pin, share, forbid, delete] gives share 1, forbid 2 and
		// delete 3.
		if (isAdministrator) {
			if (isCanComment) {
				if (isCanShare) {
					menuView.addItems(3, new String[] { top, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 3;
					shareItemPosition = 1;
					forbidCommentItemPosition = 2;
				} else {
					menuView.addItems(2, new String[] { top, Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 2;
					shareItemPosition = -101;
					forbidCommentItemPosition = 1;
				}
			} else {

				if (isCanShare) {
					menuView.addItems(2, new String[] { top, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 2;

					shareItemPosition = 1;
					forbidCommentItemPosition = -102;
				} else {
					menuView.addItems(1, new String[] { top, Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 1;
					shareItemPosition = -101;
					forbidCommentItemPosition = -102;
				}

			}

		} else if (isAuthor) {
			if (isCanComment) {
				if (isCanShare) {
					menuView.addItems(2, new String[] { Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 2;
					shareItemPosition = 0;
					forbidCommentItemPosition = 1;
				} else {
					menuView.addItems(1, new String[] { Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 1;
					shareItemPosition = -101;
					forbidCommentItemPosition = 0;
				}
			} else {

				if (isCanShare) {
					menuView.addItems(1, new String[] { Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 1;

					shareItemPosition = 0;
					forbidCommentItemPosition = -102;
				} else {
					menuView.addItems(0, new String[] { Utils.getString(R.string.work_circle_item_delete) });
					deletePosition = 0;

					shareItemPosition = -101;
					forbidCommentItemPosition = -102;
				}
			}

		} else {

			if (isCanShare) {
				menuView.addItems(-1, new String[] { Utils.getString(R.string.work_circle_item_share) });
				deletePosition = -100;
				shareItemPosition = 0;
				forbidCommentItemPosition = -102;
			} else {
				// A plain member with sharing off gets no menu.
				return;
			}
		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {

				// Delete is checked first and asks for confirmation before sending the delete
				// request; that request's success finishes the screen.
				if (itemPosition == deletePosition) {
					new CustomDialog.Builder(CircleDetailActivity.this).setIconVisible(false).setTitle(R.string.app_update_tip).setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER).setMessage(R.string.work_circle_dialog_delete_article).setNegativeButton(R.string.work_circle_dialog_delete_ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MAWorkGroupManager.groupArticleDelfromnet(requestSuccessHandler, requestErrorHandler, circleId);

						}
					}).setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).create().show();
				} else if (itemPosition == 0 && isAdministrator) {
					// The pin entry (index 0, administrator only) toggles according to the top
					// flag read when the menu was built.
					if (isTop) {
						MAWorkGroupManager.groupArticleUNTopfromnet(requestSuccessHandler, requestErrorHandler, circleId);
					} else {
						MAWorkGroupManager.groupArticleTopfromnet(requestSuccessHandler, requestErrorHandler, circleId);
					}
				} else if (itemPosition == forbidCommentItemPosition) {
					// Forbidding comments also asks first; its success arrives as
					// WG_GROUP_REPLY_OPTION_OK.
					new CustomDialog.Builder(CircleDetailActivity.this).setIconVisible(false).setTitle(R.string.app_update_tip).setTitleInCenter(true)
							.setMessageTxtGravity(Gravity.CENTER).setMessage(R.string.work_circle_dialog_forbidden_comment)
							.setNegativeButton(R.string.work_circle_dialog_delete_ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MAWorkGroupManager.groupBackgroundSetfornet(requestSuccessHandler, requestErrorHandler, circleId);

								}
							}).setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}).create().show();
				} else if (itemPosition == shareItemPosition) {
					// Builds an in-app link to this article and picks a preview image: the first
					// URL for types 2, 5, 7 and 9 when they have URLs, the snapshot for types 3
					// and 6, and the cover otherwise.
					String linkData = IntentLinkUtil.getInnerAppLinkData("quanzi/", "param?type=quanwen&id=" + circleId + "&articletype=" + requestResult.type);
					String imJsonDataShareUrl;

					if (("2".equals(requestResult.type) || "5".equals(requestResult.type) || "7".equals(requestResult.type) || "9".equals(requestResult.type)) && requestResult.urlslist.size() > 0) {
						imJsonDataShareUrl = requestResult.urlslist.get(0);
					} else if ("3".equals(requestResult.type) || "6".equals(requestResult.type)) {

						imJsonDataShareUrl = requestResult.snapshot;
					} else {
						imJsonDataShareUrl = requestResult.cover;
					}

					String imJsonDataShareTitle;
					// Nickname articles use the author's nickName as the share title; others use
					// the real name.
					if ("1".equals(requestResult.articlePrivacyOptions)) {
						imJsonDataShareTitle = requestResult.getAuthor_id().nickName;
					} else {
						imJsonDataShareTitle = requestResult.getAuthor_id().name;
					}
					Intent intent = new Intent(CircleDetailActivity.this, StartGroupChatActivity.class);
					intent.putExtra("type", "forward_to_im");
					intent.putExtra("forward_data_type", "forward_data_circle_article_message");
					// Opens the chat picker in forward mode, with the article packed as share
					// JSON.
					intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(imJsonDataShareTitle, requestResult.subject, String.format(Utils.getString(R.string.work_circle_article_share_from), GlobalSet.USERNAME),
							Utils.getString(R.string.work_circle_im_share_type), imJsonDataShareUrl, linkData));
					startActivity(intent);

				}
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Request code 1204 routes the picker's result to the @ handling in onActivityResult.
	 */
	private void startContact() {
		Intent intent = new Intent(CircleDetailActivity.this, StartGroupChatActivity.class);
		intent.putExtra("type", "remind_to_see");
		startActivityForResult(intent, 1204);
	}

	/**
	 * Used both after the forbid request succeeds and after a reply is rejected with 121203.
	 */
	public void showFobiddenComment() {
		requestResult.reply_options = "1";
		requestResult.reply = "0";
		commentList.clear();
		circleDetailAdapter.setIsForbiddenComment(true);
		circleDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * EventBus delivers CirclePushEvent here on the main thread. When the event's id matches this
	 * article's group, the current account becomes administrator and the more button appears.
	 * Events that arrive before the detail loads are ignored.
	 */
	public void onEventMainThread(CirclePushEvent result) {
		if (result != null && requestResult != null) {
			if (result.id.equals(requestResult.groupId)) {
				requestResult.setAdministrator(Global.getInstance()
						.getPersonInfo().getAccount());
				showThirdBtnLayout(R.drawable.mobark_navbar_more);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back key event (repeat count 0) exits, by the same path as the back image
		// except that the keyboard is not hidden; other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			requestResultForBack = requestResult;
			setResult(RESULT_OK);
			finish();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}
}
