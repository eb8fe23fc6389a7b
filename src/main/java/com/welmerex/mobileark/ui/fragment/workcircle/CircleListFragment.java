/*
 * Shows one tab of work-circle articles as a paged, pull-to-refresh list whose header can carry
 * recommended circles. Tab 0 loads the latest articles and starts from the copy cached by
 * MAWorkGroupManager. Tab 1 loads a hot list paged by both ts and heat, and other tabs load the
 * articles of the circle in circleTabInfo. Adapter callbacks either open activities or call
 * MAWorkGroupManager with Handlers, and those Handlers patch circleList in place and notify the
 * adapter with the header count added to each index. Shared fields (replyPosition,
 * replyToPosition, detailPosition, isRefrsh, ts, heat) carry state between a user action and its
 * later response. onViewCreated must run initView, initData, requestDatas and initEvent in that
 * order, because listeners are set on the adapter that initData creates.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleDetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleFileActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleListActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleNicknameActivity;
import com.welmerex.mobileark.ui.activity.workcircle.PersonCircleArticleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.TopicCircleArticleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListHomeAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Build instances through newInstance, because onAttach reads the "position" and "tabItem"
 * arguments with no null check on getArguments().
 */
public class CircleListFragment extends BaseFragment {

	private LinearLayoutManager linearLayoutmanager;
	private LoadingRecyclerView circleListRV;
	private CircleListWithHeadAdapter circleListAdapter;
	private LinearLayout noArticleLayout;
	/**
	 * Chooses the request in requestDatas: 0 for latest, 1 for hot, -1 for no request, and any
	 * other value for the circle in circleTabInfo. It also decides caching, header options and
	 * empty-state handling.
	 */
	private int circleTabPosition;
	/**
	 * Supplies the circle id for tabs other than 0, 1 and -1. onCommentClick also compares its
	 * administrator with the current account to grant comment deletion.
	 */
	private WorkGroupinfo circleTabInfo;
	/**
	 * Sent as the page size with every list request. The same value goes to setRequestSuccess and
	 * setRequestFail with the returned count.
	 */
	private final int PAGE_LIMIT = 10;
	/**
	 * Passed with every list request next to PAGE_LIMIT.
	 */
	private final int REPLYS_LIMIT = 8;
	/**
	 * Request code used when CircleDetailActivity is opened through the parent WorkCircleFragment.
	 * onActivityResult acts only on this code.
	 */
	public final static int REQUEST_CIRCLE_ARTICLE_DETAIL = 0x10;
	/**
	 * Feeds the adapter header. initData replaces it with the manager's cached list, and each
	 * first-page response on tabs 0 and 1 refills it. Cover clicks index into it directly.
	 */
	private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<WorkGroupinfo>();
	/**
	 * The same list object is handed to the adapter by setdatas, so every in-place change here
	 * must be followed by a notify call that adds the header count.
	 */
	private ArrayList<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
	private ClipboardManager mClipboardManager;
	/**
	 * Article row targeted by the next send from the input window, set by onCommentCountClick and
	 * onCommentClick before the window opens.
	 */
	private int replyPosition;
	/**
	 * Index of the comment inside replyPosition's article that a reply answers. commentListener
	 * reads it only when the input window reports isReply.
	 */
	private int replyToPosition;
	/**
	 * True while a first-page request (ts 0) is pending. It blocks a second first-page request,
	 * and notifyCircleList uses it to choose between replacing and appending.
	 */
	private boolean isRefrsh = false;
	private MySwipeRefreshLayout refreshLayout;
	/**
	 * Paging cursor copied from the last successful response. LoadMore sends it back; refreshes
	 * send 0.
	 */
	private long ts = 0;
	/**
	 * Second cursor from the last response, sent only by the hot-list request on tab 1.
	 */
	private long heat = 0;
	/**
	 * Row that was opened in CircleDetailActivity. onActivityResult matches the returned article
	 * against this row by id before touching it.
	 */
	private int detailPosition = 0;
	/**
	 * Makes tab 0 copy the cached latest articles only once per fragment instance, even though
	 * initData runs each time the view is created.
	 */
	private boolean isInit = false;
	private CircleListHomeAdapter.OnCircleHeadClickListener circleHeadClickListener;
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();

	/**
	 * Stores titleId under "position" and the tab under "tabItem" in the arguments, which survive
	 * fragment recreation. onAttach reads them back.
	 */
	public static CircleListFragment newInstance(int titleId,
			WorkGroupinfo circleTabInfo) {
		CircleListFragment fragment = new CircleListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", titleId);
		bundle.putSerializable("tabItem", circleTabInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CircleListFragment newInstance(int titleId,
			WorkGroupinfo circleTabInfo,
			ArrayList<WorkGroupinfo> circleRecommendList) {
		CircleListFragment fragment = new CircleListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", titleId);
		bundle.putSerializable("tabItem", circleTabInfo);
		bundle.putSerializable("recList", circleRecommendList);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The arguments are read before super.onAttach, so both fields are already set for every later
	 * lifecycle step.
	 */
	@Override
	public void onAttach(Activity activity) {
		circleTabPosition = getArguments().getInt("position");
		circleTabInfo = (WorkGroupinfo) getArguments().getSerializable(
				"tabItem");
		super.onAttach(activity);
	}

	/**
	 * Empty override: this fragment receives results through the Handlers it passes to
	 * MAWorkGroupManager, not through this hook.
	 */
	@Override
	public void initHandler(Message msg) {

	}

	/**
	 * Replaces circleTabInfo with tabItem when a tab is already held, whether or not the ids
	 * match. Nothing changes while circleTabInfo is null, and no request is made, so the caller
	 * reloads separately.
	 */
	public void refreshData(WorkGroupinfo tabItem) {
		if (circleTabInfo != null && !(circleTabInfo.id.equals(tabItem.id))) {
			circleTabInfo = tabItem;
		} else if (circleTabInfo != null && circleTabInfo.id.equals(tabItem.id)) {
			circleTabInfo = tabItem;
		}
	}

	// 有圈子切换刷新
	public void reloadData() {
		refreshLayout.setRefreshing(true);
		requestDatas(0, 0);
	}

	// 点击圈子列表回到顶
	public void scrollToTop() {
		// Scrolls the layout manager to adapter position 0, which is the header when one is shown.
		linearLayoutmanager.scrollToPosition(0);
	}

	// 切换圈子时刷新
	public void clearAndReloadData() {
		if (circleList != null && circleListRV != null) {
			circleList.clear();
			circleListRV.setVisibility(View.GONE);
		}
	}

	/**
	 * Only inflates the layout. The work that needs the inflated views waits for onViewCreated.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobark_fragment_circle_list,
				container, false);
		return view;
	}

	/**
	 * The order matters: views must exist before initData builds the adapter on them, and
	 * initEvent sets listeners on that adapter. The first request is issued before the listeners
	 * are set, but its response arrives later on a Handler.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
		requestDatas(0, 0);
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Caches the swipe layout, the list and the empty-state layout that the rest of the fragment
	 * shows and hides.
	 */
	public void initView(View v) {
		refreshLayout = (MySwipeRefreshLayout) v
				.findViewById(R.id.mobark_circle_list_swiperefreshlayout);
		circleListRV = (LoadingRecyclerView) v
				.findViewById(R.id.mobark_circle_list_recyclerview);
		noArticleLayout = (LinearLayout) v
				.findViewById(R.id.mobark_circle_no_article_layout);
		// Set up here so that image loading follows the list's scroll state from the start.
		circleListRV.pauseScrollImageLoading();
	}

	/**
	 * Builds the layout manager and the adapter, shows cached data when there is some, and links
	 * the list to the swipe layout for refresh and load-more.
	 */
	public void initData() {
		circleListRV.setItemAnimator(new NoAlphaItemAnimator());
		linearLayoutmanager = new LinearLayoutManager(getActivity());
		circleListRV.setLayoutManager(linearLayoutmanager);

		// The header starts from the manager's cached recommendations. The first-page response on
		// tabs 0 and 1 replaces them.
		circleRecommendList = MAWorkGroupManager.getInstance()
				.getWorkRecinfos();
		circleListAdapter = new CircleListWithHeadAdapter(getActivity(),
				4, circleRecommendList);
		// On tab 0 the cached latest articles are shown at once, before the network answers. Later
		// view creations keep whatever circleList already holds.
		if (circleTabPosition == 0 && !isInit) {
			circleList.clear();
			circleList.addAll(MAWorkGroupManager.getInstance()
					.getLastestGroupArticleinfos());
			isInit = true;
		}
		// Tabs 0 and 1 turn off the circle-top header, which stays on for single-circle tabs.
		if (circleTabPosition < 2) {
			circleListAdapter.setIsShowCircleTop(false);
		}
		circleListAdapter.setdatas(circleList);
		circleListRV.setAdapter(circleListAdapter);
		// Links the swipe layout to the list so pull and scroll gestures reach the
		// RefreshInterface set in initEvent.
		circleListRV.initRefreshAndLoadMore(refreshLayout);
		circleListAdapter.notifyDataSetChanged();
		// Used by the copy action in showReplyMySelfActionSheet.
		mClipboardManager = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Keeps the caller's list object as it is. The next comment sent reads its current contents.
	 */
	public void setSelectPerson(ArrayList<EnterDetailInfo> userModels) {
		Log.e("nameList userModels", "=" + userModels.size());
		selectPersionList = userModels;
	}

	/**
	 * Sets every adapter and input callback. It must run after initData, because it dereferences
	 * circleListAdapter and circleListRV.
	 */
	public void initEvent() {
		circleListRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
					@Override
					public void Refresh() {
						circleListRV
								.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
						requestDatas(0, 0);
					}

					@Override
					public void LoadMore() {
						if (circleListAdapter.getFootViewState() != null) {
							circleListRV
									.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
							requestDatas(ts, heat);
						}
					}
				});

		circleListAdapter
				.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {
					@Override
					public void onCircleFromClick(View v, int position) {
						Intent intent = new Intent(getActivity(),
								CircleListActivity.class);
						intent.putExtra("circle_id",
								circleList.get(position).groupId);
						startActivity(intent);
					}

					@Override
					public void onMoreClick(View v, final int position) {
						boolean isAssist = false;
						// Account names are compared with equalsIgnoreCase against each assistant.
						// A single match is enough to grant management rights.
						for (int i = 0; i < circleList.get(position).assistUsers
								.size(); i++) {
							if (Global
									.getInstance()
									.getPersonInfo()
									.getAccount()
									.equalsIgnoreCase(
											circleList.get(position).assistUsers
													.get(i))) {
								isAssist = true;
							}
						}
						final boolean isCanComment;
						// reply_options "0" means comments are open. showFobiddenComment sets it
						// to "1" when comments are turned off.
						if ("0".equals(circleList.get(position).reply_options)) {
							isCanComment = true;
						} else {
							isCanComment = false;
						}
						final boolean isShare;
						// 全员圈不可分享。同时没有IM License
						if (!"3".equals(circleList.get(position).groupType) && MenuUtil.isLicenseModule(mActivity, "im")) {
							isShare = true;
						} else {
							isShare = false;
						}

						if (Global.getInstance().getPersonInfo().getAccount()
								.equalsIgnoreCase(
										circleList.get(position)
												.getAdministrator().userid)
								|| isAssist) {
							// Tabs 0 and 1 show articles from several circles, so pinning is not
							// offered there even to the circle's administrator.
							if (circleTabPosition == 0 || circleTabPosition == 1) {
								showActionSheet(position, ("1"
										.equals(circleList.get(position).isfav))? true:false ,
										("1"
										.equals(circleList.get(position).top))? true: false,
										false, true, isCanComment, isShare);
							} else {
								showActionSheet(position, ("1"
										.equals(circleList.get(position).isfav))? true: false,
										("1"
										.equals(circleList.get(position).top))? true: false,
										true, false, isCanComment, isShare);
							}
						} else if (Global
								.getInstance()
								.getPersonInfo()
								.getAccount()
								.equalsIgnoreCase(
										circleList.get(position).getAuthor_id().userid)) {
							// The author who does not manage the circle can delete, and forbid
							// comments when comments are open, but cannot pin.
							showActionSheet(position, ("1"
									.equals(circleList.get(position).isfav))? true: false,
									false, false, true, isCanComment, isShare);
						} else {
							showActionSheet(position, (("1"
									.equals(circleList.get(position).isfav))? true: false),
									false, false, false, isCanComment, isShare);
						}
					}

					@Override
					public void onCommentCountClick(View v, int position,
							int offset) {
						if ("0".equals(circleList.get(position).reply_options)) {
							replyPosition = position;

							if (getActivity() instanceof MainActivity) {
								((MainActivity) getActivity()).showInputWindow(
										commentListener,
										CircleUtils.getCircleMyPersonInfo(),
										CircleUtils
												.isCanNicknameComment(circleList
														.get(position)),
										CircleUtils.isNowNickName(circleList
												.get(position)));

							} else if (getActivity() instanceof WorkCircleActivity) {
								((WorkCircleActivity) getActivity())
										.showInputWindow(commentListener,
												CircleUtils
														.getCircleMyPersonInfo(),
												CircleUtils
														.isCanNicknameComment(circleList
																.get(position)),
												CircleUtils
														.isNowNickName(circleList
																.get(position)));
							}
						} else {
							showToast(Utils
									.getString(R.string.work_circle_comment_forbidden));
						}
					}

					@Override
					public void onLikesCountClick(View v, final int position) {
						showProgressBar();
						// liked "0" means the current account has not liked the article yet, so
						// the like request is sent. Any other value sends the unlike request.
						if ("0".equals(circleList.get(position).liked)) {
							MobileArkUAAAgent.getInstance(getActivity()).onEvent("MP_FAVOURITE_CLICK",
									UAANickNames.MP_FAVOURITE_CLICK,"CircleListFragment");
							MAWorkGroupManager.groupArticleLikefromnet(
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											changeCircleLiked(position, true);
											hideProgressBar();
										}
									}, requestErrorHandler,
									circleList.get(position).id);
						} else {
							MAWorkGroupManager.groupArticleUNLikefromnet(
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											changeCircleLiked(position, false);
											hideProgressBar();
										}
									}, requestErrorHandler,
									circleList.get(position).id);
						}
					}

					@Override
					public void onLocationClick(View v, int position) {
						// Articles without a mars string have no location and ignore the tap. The
						// string is turned into a coordinate pair whose first and second values go
						// to DetailActivity with the place name.
						if (!TextUtils.isEmpty(circleList.get(position).mars)) {
							double[] mars = CircleUtils
									.getCoordinate(circleList.get(position).mars);
							String address = circleList.get(position).location;
							DetailActivity.actionStart(mActivity, mars[0],
									mars[1], address);
						}
					}

					@Override
					public void onCommentClick(View v, int position,
							int commentPosition) {
						boolean isAssist = false;
						for (int i = 0; i < circleList.get(position).assistUsers
								.size(); i++) {
							if (Global
									.getInstance()
									.getPersonInfo()
									.getAccount()
									.equalsIgnoreCase(
											circleList.get(position).assistUsers
													.get(i))) {
								isAssist = true;
							}
						}
						replyPosition = position;
						replyToPosition = commentPosition;

						if (Global
								.getInstance()
								.getPersonInfo()
								.getAccount()
								.equalsIgnoreCase(
										circleList.get(position).workGroupArticleReplayinfos
												.get(commentPosition)
												.getRuid().userid)) {
							showReplyMySelfActionSheet(position, commentPosition,
									false, false);
						} else if (Global
								.getInstance()
								.getPersonInfo()
								.getAccount()
								.equalsIgnoreCase(circleTabInfo.getAdministrator().userid)
								|| isAssist) {
							showReplyMySelfActionSheet(position, commentPosition,
									true, false);
						} else {
							showReplyMySelfActionSheet(position, commentPosition,
									false, true);
						}
					}

					@Override
					public void onCommentFromClick(View v, int position,
							int commentPosition) {
						if (getActivity() != null) {
							if ("1".equals(circleList.get(position).workGroupArticleReplayinfos
									.get(commentPosition).nicknameReply)) {
								if (GlobalSet.policy.isCanCircleNickName()) {
									Intent intent = new Intent(getActivity(),
											CircleNicknameActivity.class);
									intent.putExtra(
											"user_info_id",
											circleList
													.get(position)
													.workGroupArticleReplayinfos
													.get(commentPosition).getRuid().userid);
									intent.putExtra(
											"user_info_nickname",
											circleList
													.get(position)
													.workGroupArticleReplayinfos
													.get(commentPosition).getRuid().nickName);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(getActivity(),
										PersonCircleArticleActivity.class);
								intent.putExtra(
										"person_user_id",
										circleList
												.get(position)
												.workGroupArticleReplayinfos
												.get(commentPosition).getRuid());
								startActivity(intent);
							}
						}
					}

					@Override
					public void onCommentToClick(View v, int position,
							int commentPosition) {
						if (getActivity() != null) {
							if ("1".equals(circleList.get(position).workGroupArticleReplayinfos
									.get(commentPosition).originalNicknameReply)) {
								if (GlobalSet.policy.isCanCircleNickName()) {
									Intent intent = new Intent(getActivity(),
											CircleNicknameActivity.class);
									intent.putExtra(
											"user_info_id",
											circleList
													.get(position)
													.workGroupArticleReplayinfos
													.get(commentPosition).getOuid().userid);
									intent.putExtra(
											"user_info_nickname",
											circleList
													.get(position)
													.workGroupArticleReplayinfos
													.get(commentPosition).getOuid().nickName);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(getActivity(),
										PersonCircleArticleActivity.class);
								intent.putExtra(
										"person_user_id",
										circleList
												.get(position)
												.workGroupArticleReplayinfos
												.get(commentPosition).getOuid());
								startActivity(intent);
							}
						}
					}

					@Override
					public void onPlayVieoClick(View v, String shortViewPath,
							int position) {
						// Only article types "3" and "6" open the video player, with the article's
						// video and snapshot. The shortViewPath argument is not used for the
						// intent.
						if (getActivity() != null
								&& ("3".equals(circleList.get(position).type) || "6"
										.equals(circleList.get(position).type))) {
							Intent intent = new Intent(getActivity(),
									RealTimeVideoActivity.class);
							intent.putExtra("video_url",
									circleList.get(position).video);
							intent.putExtra("snapshot",
									circleList.get(position).snapshot);
							startActivity(intent);
						}
					}

					@Override
					public void onHeadClick(View v, int position) {
						// articlePrivacyOptions "1" marks an article posted under a nickname. Its
						// author opens the nickname page, and only when policy allows nicknames.
						if (getActivity() != null) {
							if ("1".equals(circleList.get(position).articlePrivacyOptions)) {
								if (GlobalSet.policy.isCanCircleNickName()) {
									Intent intent = new Intent(getActivity(),
											CircleNicknameActivity.class);
									intent.putExtra("user_info_id", circleList
											.get(position).getAuthor_id().userid);
									intent.putExtra("user_info_nickname",
											circleList.get(position).getAuthor_id().nickName);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(getActivity(),
										PersonCircleArticleActivity.class);
								intent.putExtra("person_user_id", circleList
										.get(position).getAuthor_id());
								startActivity(intent);
							}
						}
					}

					@Override
					public void onShareClick(View v, int position) {
						if (getActivity() != null) {
							// The URL is taken as the second line of content. Example: content
							// "Title\nTarget" opens "Target"; single-line content gives one
							// element and nothing opens.
							String[] shareurl = circleList.get(position).content
									.split("\n");
							if (shareurl.length > 1) {
								AppHtmlPreviewActivity.actionStart(
										getActivity(), shareurl[1], false,
										true, true);
							}
						}
					}

					@Override
					public void onHtmlShareClick(View v, int position) {
						// Same idea as onShareClick, but the content is split on "\r\n" and the
						// link goes to IntentLinkUtil with mode 3. There is no null check on the
						// activity here.
						String[] shareurl = circleList.get(position).content
								.split("\r\n");
						if (shareurl.length > 1) {
							IntentLinkUtil.toLinkActivity(getActivity(),
									shareurl[1], 3);
						}
					}

					@Override
					public void onFileClick(View v, int position,
							int filePosition) {
						if (getActivity() != null) {
							Intent intent = new Intent(getActivity(),
									CircleFileActivity.class);
							intent.putExtra(
									"file_id",
									circleList.get(position).attchlist
											.get(filePosition).getDocumentid());
							intent.putExtra("file_name", circleList
									.get(position).attchlist.get(filePosition)
									.getDocumentname());
							intent.putExtra("file_size", circleList
									.get(position).attchlist.get(filePosition)
									.getSize());
							startActivity(intent);
						}
					}

					@Override
					public void onTopicClick(View v, int position,
							int topicPosition) {
						// Sends the article author and the chosen topic mark, taken by index from
						// articleMarks.
						Intent intent = new Intent(getActivity(),
								TopicCircleArticleActivity.class);
						intent.putExtra("person_user_id",
								circleList.get(position).getAuthor_id());
						intent.putExtra("topic_id",
								circleList.get(position).articleMarks
										.get(topicPosition));
						startActivity(intent);
					}

					@Override
					public void onSubjectClick(View v, int position) {
						// detailPosition is set before launch so onActivityResult can find the row
						// again. The launch goes through the parent so the result returns to this
						// fragment. If the parent is not a WorkCircleFragment, nothing opens.
						if (getActivity() != null) {
							detailPosition = position;
							Intent intent = new Intent(getActivity(),
									CircleDetailActivity.class);
							intent.putExtra("detail_circle_id",
									circleList.get(position).id);
							if (getParentFragment() instanceof WorkCircleFragment) {
								WorkCircleFragment parent = (WorkCircleFragment) getParentFragment();
								parent.startActivityForResultFromChild(
										CircleListFragment.this, intent,
										REQUEST_CIRCLE_ARTICLE_DETAIL);
							}
						}
					}

					@Override
					public void onAtSubjectClick(View v,WorkGroupPersoninfo userModel1) {
							Intent intent = new Intent(getActivity(),
									PersonCircleArticleActivity.class);
							intent.putExtra(
									"person_user_id",userModel1);
							startActivity(intent);
					}

				});
		// Sends a new comment or a reply for the article at replyPosition, then closes the input
		// window without waiting for the server.
		commentListener = new ChannelInputLinearlayout.OnCircleSendListener() {
			@Override
			public void onCircleSendInput(final String inputText,
					boolean isReply, boolean isNickname) {

				MobileArkUAAAgent.getInstance(getActivity()).onEvent("MP_COMMENT_CLICK",
						UAANickNames.MP_COMMENT_CLICK,"CircleListFragment");
				String circleCommentId = circleList.get(replyPosition).id;
				// The article object is captured so the response Handlers can find its current row
				// with indexOf. If the article has left circleList by then, the result is dropped.
				final WorkGroupArticleinfo sentArticle = circleList.get(replyPosition);
				String nicknameReply;
				if (isNickname) {
					nicknameReply = "1";
				} else {
					nicknameReply = "0";
				}
				final String sentNicknameReply = nicknameReply;
				// Usernames are joined with commas and the trailing comma is removed. Example:
				// "amy" and "bo" give "amy,bo," and then "amy,bo"; an empty selection sends "".
				StringBuilder AtName = new StringBuilder("");
				for (int i = 0; i < selectPersionList.size(); i++) {
					AtName.append(selectPersionList.get(i).username + ",");
				}
				if (selectPersionList != null && selectPersionList.size() > 0) {
					AtName.deleteCharAt(AtName.length() - 1);
				}
				// A plain list of the same usernames. addReplyItem stores it on the local reply so
				// the new comment can show its mentions.
				final List<String> atlist = new ArrayList<String>();
				for (int i = 0; i < selectPersionList.size(); i++) {
					atlist.add(selectPersionList.get(i).username);
				}
				// isReply comes from the input window. When it is true, the target comment is also
				// captured as an object and found again by indexOf in the response.
				if (isReply) {
					final WorkGroupArticleReplayinfo sentReply = sentArticle.workGroupArticleReplayinfos
							.get(replyToPosition);
					String circleCommentRuId = sentReply.id;
					MAWorkGroupManager.getGroupArticleReplyfromnet(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// The row is looked up by the article and comment the
									// comment was sent on.
									int position = circleList.indexOf(sentArticle);
									int toPosition = position == -1 ? -1 : sentArticle.workGroupArticleReplayinfos.indexOf(sentReply);
									if (position != -1 && toPosition != -1) {
										addReplyItem(msg.obj.toString(),
												position, toPosition,
												inputText, sentNicknameReply, atlist);
									}
								}
							}, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									int position = circleList.indexOf(sentArticle);
									// When the error's arg1 is 121203, the local article switches
									// to the comments-off state. The error text is shown as a
									// toast in every case.
									if(msg.arg1 == 121203 && position != -1){
									showFobiddenComment(position);
									}
									showToast(msg.obj.toString());
								}
							}, circleCommentId, circleCommentRuId, inputText,
							nicknameReply, AtName.toString());
				} else {
					// A top-level comment sends null as the replied-to id and adds the new comment
					// with replyPosition -1.
					MAWorkGroupManager.getGroupArticleReplyfromnet(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									int position = circleList.indexOf(sentArticle);
									if (position != -1) {
										addReplyItem(msg.obj.toString(),
												position, -1, inputText, sentNicknameReply,
												atlist);
									}
								}
							}, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									int position = circleList.indexOf(sentArticle);
									if(msg.arg1 == 121203 && position != -1){
									showFobiddenComment(position);
									}
									showToast(msg.obj.toString());
								}
							}, circleCommentId, null, inputText, nicknameReply,
							AtName.toString());
				}
				// The input window is hidden right after the request is queued, whatever its
				// outcome.
				if (getActivity() != null) {
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).hideInputWindow();
					} else if (getActivity() instanceof WorkCircleActivity) {
						((WorkCircleActivity) getActivity()).hideInputWindow();
					}
				}
			}
		};
		circleListAdapter
				.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
					// Tapping anywhere on a row opens the same detail screen as onSubjectClick,
					// through the parent, and stores detailPosition the same way.
					@Override
					public void onItemClick(View v, int position) {
						if (getActivity() != null) {
							detailPosition = position;
							Intent intent = new Intent(getActivity(),
									CircleDetailActivity.class);
							intent.putExtra("detail_circle_id",
									circleList.get(position).id);
							if (getParentFragment() instanceof WorkCircleFragment) {
								WorkCircleFragment parent = (WorkCircleFragment) getParentFragment();
								parent.startActivityForResultFromChild(
										CircleListFragment.this, intent,
										REQUEST_CIRCLE_ARTICLE_DETAIL);
							}
						}
					}
				});
		circleHeadClickListener = new CircleListHomeAdapter.OnCircleHeadClickListener() {
			@Override
			public void onCircleCoverClick(View v, int position) {
				Intent intent = new Intent(getActivity(),	CircleListActivity.class);
				intent.putExtra("circle_id", circleRecommendList.get(position).id);
				startActivity(intent);
			}
		};
		circleListAdapter.setOnCircleCoverClickListerner(circleHeadClickListener);

	}

	/**
	 * Assigned in initEvent and handed to the host activity's input window, which calls it when
	 * the user sends.
	 */
	private ChannelInputLinearlayout.OnCircleSendListener commentListener;

	/**
	 * The edited article comes from the static CircleDetailActivity.requestResultForBack, not from
	 * the Intent. A row is touched only when detailPosition is still in range and its id matches.
	 * RESULT_OK updates the row, or reloads when the pin state changed; resultCode 3 removes it.
	 * When nothing matches, the early return skips super.onActivityResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CIRCLE_ARTICLE_DETAIL: {
				if (resultCode == Activity.RESULT_OK) {
					WorkGroupArticleinfo requestResultForBack = CircleDetailActivity.requestResultForBack;
					if (requestResultForBack != null && detailPosition < circleList.size() &&
							requestResultForBack.id.equals(circleList.get(detailPosition).id)) {
						// A changed top value triggers a full first-page reload instead of an
						// in-place update.
						if (!requestResultForBack.top.equals(circleList.get(detailPosition).top)) {
							showProgressBar();
							requestDatas(0, 0);
						} else {
							// Keeps the expansion flag of the displayed row on the replacement
							// object, so the row does not collapse or expand on return.
							requestResultForBack.isSeeAll = circleList.get(detailPosition).isSeeAll;
							circleList.set(detailPosition, requestResultForBack);
							circleListAdapter.notifyItemChanged(detailPosition
									+ circleListAdapter.getHeadViewCount());
						}
						// Cleared after use, so a later result cannot apply the same article
						// again.
						CircleDetailActivity.requestResultForBack = null;
					} else {
						return;
					}
				} else if (resultCode == 3) {
					WorkGroupArticleinfo requestResultForBack = CircleDetailActivity.requestResultForBack;
					if (requestResultForBack != null && detailPosition < circleList.size() &&
							requestResultForBack.id.equals(circleList.get(detailPosition).id)) {
						// The row is removed locally with no server call here, because the detail
						// screen has already acted. Tab 1 never shows the empty layout.
						circleList.remove(detailPosition);
						notifyItemRemoved(detailPosition);
						if (circleList.size() == 0 &&
								circleTabPosition != 1) {
							noArticleLayout.setVisibility(View.VISIBLE);
						}
					} else {
						return;
					}
				}
			}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared failure Handler for like, favourite, delete, pin, forbid and reply-delete calls. It
	 * shows the server text and hides the progress bar.
	 */
	private Handler requestErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showQuestErrorMsg(msg);
		}
	};

	/**
	 * Turns a circleList index into an adapter position by adding the header count. Example: with
	 * one header view, list index 3 becomes adapter position 4.
	 */
	public void notifyItemChanged(int i) {
		circleListAdapter.notifyItemChanged(circleListAdapter.getHeadViewCount()
				+ i);
	}

	/**
	 * Redraws only the recommendation header, leaving article rows alone.
	 */
	public void notifyRecHeadDataSetChanged() {
		circleListAdapter.notifyRecHeadDataSetChanged();
	}

	/**
	 * Builds the article menu from role flags. Item 0 is always save or unsave. The index of each
	 * other action depends on which items are present, and an absent action gets a negative
	 * placeholder so its branch is not taken for any listed row. Example: administrator, comments
	 * open, sharing allowed gives save 0, top 1, share 2, forbid 3, delete 4.
	 */
	public void showActionSheet(final int position, final boolean isSave,
			final boolean isTop, final boolean isAdministrator,
			final boolean isAuthor, final boolean isCancomment, final boolean isCanShare) {
		final ActionSheet menuView = new ActionSheet(mActivity);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		// The save label toggles on isSave, which the caller derives from isfav "1". The top label
		// toggles the same way on isTop.
		String save;
		if (isSave) {
			save = Utils.getString(R.string.work_circle_item_save_cancel);
		} else {
			save = Utils.getString(R.string.work_circle_item_save);
		}
		String top;
		if (isTop) {
			top = Utils.getString(R.string.work_circle_item_top_cancel);
		} else {
			top = Utils.getString(R.string.work_circle_item_top);
		}
		final int forbidCommentItem;
		final int deleteItem;
		final int shareItem;
		if (isAdministrator) {
			if (isCancomment) {
				if (isCanShare) {
					menuView.addItems(4, new String[]{save, top,
							Utils.getString(R.string.work_circle_item_share),
							Utils.getString(R.string.work_circle_item_forbidden_comment),
							Utils.getString(R.string.work_circle_item_delete)});
					deleteItem = 4;
					shareItem = 2;
					forbidCommentItem = 3;
				} else {
					menuView.addItems(3, new String[]{save, top,
							Utils.getString(R.string.work_circle_item_forbidden_comment),
							Utils.getString(R.string.work_circle_item_delete)});
					deleteItem = 3;
					shareItem = -101;
					forbidCommentItem = 2;
				}
			} else {
				if (isCanShare) {
					menuView.addItems(3, new String[]{save, top,
							Utils.getString(R.string.work_circle_item_share),
							Utils.getString(R.string.work_circle_item_delete)});
					deleteItem = 3;
					shareItem = 2;
					forbidCommentItem = -102;
				} else {
					menuView.addItems(2, new String[]{save, top,
							Utils.getString(R.string.work_circle_item_delete)});
					deleteItem = 2;
					shareItem = -101;
					forbidCommentItem = -102;
				}
			}
		} else {
			if (isAuthor) {
				if (isCancomment) {
					if (isCanShare) {
						menuView.addItems(3, new String[]{save,
								Utils.getString(R.string.work_circle_item_share),
								Utils.getString(R.string.work_circle_item_forbidden_comment),
								Utils.getString(R.string.work_circle_item_delete)});
						deleteItem = 3;
						shareItem = 1;
						forbidCommentItem = 2;
					} else {
						menuView.addItems(2, new String[]{save,
								Utils.getString(R.string.work_circle_item_forbidden_comment),
								Utils.getString(R.string.work_circle_item_delete)});
						deleteItem = 2;
						shareItem = -101;
						forbidCommentItem = 1;
					}
				} else {
					if (isCanShare) {
						menuView.addItems(2, new String[]{save,
								Utils.getString(R.string.work_circle_item_share),
								Utils.getString(R.string.work_circle_item_delete)});
						deleteItem = 2;
						shareItem = 1;
						forbidCommentItem = -102;
					} else {
						menuView.addItems(1, new String[]{save,
								Utils.getString(R.string.work_circle_item_delete)});
						deleteItem = 1;
						shareItem = -101;
						forbidCommentItem = -102;
					}
				}
			} else {
				if (isCanShare) {
					menuView.addItems(new String[]{save,Utils.getString(
							R.string.work_circle_item_share)});
					shareItem = 1;
				} else {
					menuView.addItems(new String[]{save});
					shareItem = -101;
				}
				deleteItem = -100;
				forbidCommentItem = -102;
			}
		}
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// The local isfav flag changes only in the success Handler, and the row is redrawn
				// with its header offset.
				if (itemPosition == 0) {
					if (isSave) {
						MAWorkGroupManager.groupArticleUNFavfornet(
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										circleList.get(position).isfav = "0";
										notifyItemChanged(position);
										Toast toast = Toast.makeText(Global
												.getInstance().getContext(),
												Utils.getString(R.string.work_circle_item_save_cancel_success),
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}, requestErrorHandler,
								circleList.get(position).id);
					} else {
						MAWorkGroupManager.groupArticleFavfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).isfav = "1";
								notifyItemChanged(position);
								Toast toast = Toast.makeText(Global
										.getInstance().getContext(), Utils.getString(R.string.work_circle_item_save_success),
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}, requestErrorHandler,
								circleList.get(position).id);
					}
				} else if (itemPosition == deleteItem) {
					if (getActivity() == null) {
						return;
					}
					new CustomDialog.Builder(getActivity())
							.setIconVisible(false)
							.setTitle(R.string.app_update_tip)
							.setTitleInCenter(true).setMessageTxtGravity(17)
							.setMessage(R.string.work_circle_dialog_delete_article)
							.setNegativeButton(
									R.string.work_circle_dialog_delete_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											MAWorkGroupManager
													.groupArticleDelfromnet(
															new Handler() {
																@Override
																public void handleMessage(
																		Message msg) {
																	super.handleMessage(msg);
																	// Removes by the position captured when the menu
																	// opened. notifyItemRemoved then also rebinds the
																	// rows after it.
																	circleList
																			.remove(position);
																	notifyItemRemoved(position);
																	if (circleList
																			.size() == 0 && 
																			circleTabPosition != 1) {
																		noArticleLayout
																				.setVisibility(View.VISIBLE);
																	}
																}
															},
															requestErrorHandler,
															circleList
																	.get(position).id);
										}
									})
							.setPositiveButton(
									R.string.work_circle_dialog_delete_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else if (itemPosition == 1 && isAdministrator) {
                    if (isTop) {
                        MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "0";
                                Toast toast = Toast.makeText(Global.getInstance().getContext(),Utils.getString(R.string.work_circle_item_top_cancel_success),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                showProgressBar();
                                requestDatas(0, 0);
                            }
                        }, requestErrorHandler,
                                circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "1";
                                Toast toast = Toast.makeText(Global.getInstance().getContext(),
                                                Utils.getString(R.string.work_circle_item_top_success),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                showProgressBar();
                                requestDatas(0, 0);
                            }
                        }, requestErrorHandler,
                                circleList.get(position).id);
                    }
                } else if (itemPosition == forbidCommentItem) {
					if (getActivity() == null) {
						return;
					}
					new CustomDialog.Builder(getActivity())
							.setIconVisible(false)
							.setTitle(R.string.app_update_tip)
							.setTitleInCenter(true).setMessageTxtGravity(17)
							.setMessage(R.string.work_circle_dialog_forbidden_comment)
							.setNegativeButton(
									R.string.work_circle_dialog_delete_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											MAWorkGroupManager
													.groupBackgroundSetfornet(
															new Handler() {
																@Override
																public void handleMessage(
																		Message msg) {
																	super.handleMessage(msg);
																	showFobiddenComment(position);
																	showToast(Utils.getString(R.string.work_circle_forbidden_comment_success));
																}
															},
															requestErrorHandler,
															circleList
																	.get(position).id);
										}
									})
							.setPositiveButton(
									R.string.work_circle_dialog_delete_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else if (itemPosition == shareItem) {
					if (getActivity() == null) {
						return;
					}
					WorkGroupArticleinfo circleModel = circleList.get(position);
					String shareUrl = IntentLinkUtil
							.getInnerAppLinkData(
									"quanzi/",
									"param?type=quanwen&id="
											+ circleModel.id
											+ "&articletype="
											+ circleModel.type);
					String shareImg;
					if (("2".equals(circleModel.type)
							|| "5".equals(circleModel.type)
							|| "7".equals(circleModel.type) || "9"
								.equals(circleModel.type))
							&& circleModel.urlslist.size() > 0) {
						shareImg = circleModel.urlslist.get(0);
					} else if ("3".equals(circleModel.type)
							|| "6".equals(circleModel.type)) {
						shareImg = circleModel.snapshot;
					} else {
						shareImg = circleModel.cover;
					}
					String shareTitle;
					if ("1".equals(circleModel.articlePrivacyOptions)) {
						shareTitle = circleModel.getAuthor_id().nickName;
					} else {
						shareTitle = circleModel.getAuthor_id().name;
					}
					Intent intent = new Intent(getActivity(), StartGroupChatActivity.class);
					intent.putExtra("type", "forward_to_im");
					intent.putExtra("forward_data_type",
							"forward_data_circle_article_message");
					intent.putExtra(
							"forward_data",
							IntentLinkUtil.getAppShareJsonData(
									shareTitle,
									circleModel.subject,
									String.format(
											Utils.getString(R.string.work_circle_article_share_from),
											GlobalSet.USERNAME),
									Utils.getString(R.string.work_circle_im_share_type),
									shareImg, shareUrl));
					startActivity(intent);

				}
				// Closes the sheet after any handled choice. The early returns for a missing
				// activity skip this call.
				menuView.dismissMenu();

			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@SuppressLint("NewApi")
	public void showReplyMySelfActionSheet(final int replyPosition,
			final int replyToPosition, final boolean isAdministrator,
			final boolean isOther) {
		final ActionSheet menuView = new ActionSheet(mActivity);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		// Layouts: management gives reply 0, copy 1, delete 2; isOther gives reply 0, copy 1; your
		// own comment gives copy 0, delete 1. The click branches below repeat this mapping, so
		// both places must change together.
		if (isAdministrator) {
			menuView.addItems(2, new String[] {
					Utils.getString(R.string.work_circle_item_reply),
					Utils.getString(R.string.work_circle_item_copy),
					Utils.getString(R.string.work_circle_item_delete) });
		}else if(isOther){
			menuView.addItems(-1, new String[] {
					Utils.getString(R.string.work_circle_item_reply),
					Utils.getString(R.string.work_circle_item_copy)
			});
		} else {
			menuView.addItems(1, new String[] {
					Utils.getString(R.string.work_circle_item_copy),
					Utils.getString(R.string.work_circle_item_delete) });
		}
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if ((itemPosition == 0 && !isAdministrator && !isOther)
						|| (itemPosition == 1 && isAdministrator)|| (itemPosition == 1 && isOther)) {

					// Copies the comment text through the clipboard service obtained in initData.
					mClipboardManager.setText(circleList
							.get(replyPosition).workGroupArticleReplayinfos
							.get(replyToPosition).rpcontent);
					Toast toast = Toast.makeText(Global
							.getInstance().getContext(), Utils.getString(R.string.im_chatmessage_hascopy),
							Toast.LENGTH_SHORT);
					toast.show();
				} else if ((itemPosition == 1 && !isAdministrator && !isOther)
						|| (itemPosition == 2 && isAdministrator)) {
					MAWorkGroupManager
							.groupArticleDelReplyfromnet(
									new Handler() {
										@Override
										public void handleMessage(
												Message msg) {
											super.handleMessage(msg);
											// After the server confirms, the comment is removed
											// from the article's list and
											// CircleUtils.changeStringCount is given -1 for the
											// reply count string before the row is redrawn.
											circleList
													.get(replyPosition).workGroupArticleReplayinfos
													.remove(replyToPosition);
											circleList.get(
													replyPosition).reply = CircleUtils
													.changeStringCount(
															circleList.get(
																	replyPosition).reply,
															-1);
											notifyItemChanged(replyPosition);
										}
									},
									requestErrorHandler,
									circleList
											.get(replyPosition).id,
									circleList
											.get(replyPosition).workGroupArticleReplayinfos
											.get(replyToPosition).id);
				} else if ((itemPosition == 0 && isAdministrator)||(itemPosition == 0 && isOther)) {
					if (getActivity() == null) {
						return;
					}
					final String hint;
					// The input hint shows the nickname when the target comment was posted under a
					// nickname, and the real name otherwise.
					if ("1"
							.equals(circleList
									.get(replyPosition).workGroupArticleReplayinfos
									.get(replyToPosition).nicknameReply)) {
						hint = circleList.get(replyPosition).workGroupArticleReplayinfos
								.get(replyToPosition).getRuid().nickName;
					} else {
						hint = circleList.get(replyPosition).workGroupArticleReplayinfos
								.get(replyToPosition).getRuid().name;
					}

					if (getActivity() instanceof MainActivity) {
						// The input window opens after a 200 ms delay on a new Handler. The return
						// skips the dismissMenu call below.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((MainActivity) getActivity())
										.showInputWindow(
												hint,
												commentListener,
												CircleUtils
														.getCircleMyPersonInfo(),
												CircleUtils
														.isCanNicknameComment(circleList
																.get(replyPosition)),
												CircleUtils
														.isNowNickName(circleList
																.get(replyPosition)));
							}
						}, 200);
						return;
					} else if (getActivity() instanceof WorkCircleActivity) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((WorkCircleActivity) getActivity())
										.showInputWindow(
												hint,
												commentListener,
												CircleUtils
														.getCircleMyPersonInfo(),
												CircleUtils
														.isCanNicknameComment(circleList
																.get(replyPosition)),
												CircleUtils
														.isNowNickName(circleList
																.get(replyPosition)));
							}
						}, 200);
						return;
					}
				}
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * ts 0 asks for the first page and is ignored while another first-page request is pending. A
	 * nonzero ts asks for the next page. Every response Handler clears isRefrsh for first-page
	 * requests, so a failure does not block later refreshes. Position -1, or a circle tab without
	 * circleTabInfo, sends nothing and only clears the flag and the progress bar.
	 */
	public void requestDatas(final long ts, final long heat) {
		if (isRefrsh && ts == 0) {
			return;
		}
		if (ts == 0) {
			isRefrsh = true;
		} else {
			isRefrsh = false;
		}
		if (circleTabPosition == -1) {
			isRefrsh = false;
			hideProgressBar();
		} else {
			if (circleTabPosition == 0) {
				// null fills the circle-id slot that circle tabs fill with circleTabInfo.id.
				MAWorkGroupManager.getGroupArticleListfromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						notifyCircleList(msg);

						if (ts == 0) {
							isRefrsh = false;
						}
					}
				}, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						showQuestErrorMsg(msg);

						if (ts == 0) {
							isRefrsh = false;
						}
					}
				}, null, PAGE_LIMIT, ts, REPLYS_LIMIT);
			} else if (circleTabPosition == 1) {
				// The hot list is the only request that also sends the heat cursor.
				MAWorkGroupManager.getGroupArticleHotListfromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						notifyCircleList(msg);

						if (ts == 0) {
							isRefrsh = false;
						}
					}
				}, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						showQuestErrorMsg(msg);
						if (ts == 0) {
							isRefrsh = false;
						}
					}
				}, PAGE_LIMIT, ts, REPLYS_LIMIT, heat);
			} else {
				if (circleTabInfo != null) {
					MAWorkGroupManager.getGroupArticleListfromnet(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							notifyCircleList(msg);

							if (ts == 0) {
								isRefrsh = false;
							}
						}
					}, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// When arg1 is 120101, a CircleFollowObject of type 1 for this tab's
							// circle is passed to the parent fragment's onEventMainThread before
							// the error is shown.
							if (120101 == msg.arg1) {
								WorkCircleFragment parent = (WorkCircleFragment) getParentFragment();
								if (null != circleTabInfo) {
									CircleFollowObject event = new CircleFollowObject(circleTabInfo);
									event.type = 1;
									parent.onEventMainThread(event);
								}
							}
							showQuestErrorMsg(msg);
							if (ts == 0) {
								isRefrsh = false;
							}
						}
					}, circleTabInfo.id, PAGE_LIMIT, ts, REPLYS_LIMIT);
				} else {
					isRefrsh = false;
					hideProgressBar();
				}
			}

		}
	}

	/**
	 * Builds the new comment locally from the id the server returned, so no reload is needed. For
	 * a reply, the replied-to user and that comment's nickname flag are copied from the target
	 * comment. The new entry goes in at index 0 and the reply count string is passed to
	 * changeStringCount with +1.
	 */
	public void addReplyItem(String id, int position, int replyPosition,
			String rpcontent, String nicknameReply, List<String> atlist) {
		WorkGroupArticleReplayinfo replyItem = new WorkGroupArticleReplayinfo();

		if (replyPosition != -1) {
			WorkGroupArticleReplayinfo replyToItem = circleList.get(position).workGroupArticleReplayinfos
					.get(replyPosition);
			replyItem.setOuid(replyToItem.getRuid().userid);
			replyItem.originalNicknameReply = replyToItem.nicknameReply;
			replyItem.nicknameReply = nicknameReply;
		} else {
			replyItem.nicknameReply = nicknameReply;
		}
		// With no mentions, replyAts is left as the new object set it.
		if (atlist.size() > 0) {
			replyItem.replyAts = atlist;
		}
		replyItem.id = id;
		replyItem.setRuid(Global.getInstance().getPersonInfo().getAccount());
		replyItem.rpcontent = rpcontent;
		circleList.get(position).workGroupArticleReplayinfos.add(0,
				replyItem);
		circleList.get(position).reply = CircleUtils.changeStringCount(
				circleList.get(position).reply, 1);
		notifyItemChanged(position);
	}

	/**
	 * Applies a list response. A non-null result reports its size to the list for paging, then
	 * replaces circleList on a first page or appends on a later page, and saves the new cursors. A
	 * null result only resets the loading state. Either way the list is made visible again.
	 */
	public void notifyCircleList(Message msg) {
		hideProgressBar();
		if (msg.obj != null) {
			WorkGroupArticlesinfo circleListModel = (WorkGroupArticlesinfo) msg.obj;
			circleListRV.setRequestSuccess(
					circleListModel.workGroupArticleinfos.size(), PAGE_LIMIT);
			// isRefrsh is still true only for a first-page response. It is cleared here as well as
			// in the request Handlers.
			if (isRefrsh) {
				circleList.clear();
				isRefrsh = false;
				circleList.addAll(circleListModel.workGroupArticleinfos);
				circleListAdapter.setdatas(circleList);
				// Only tab 0 writes the fresh first page back to the manager's cache that initData
				// reads on the next start.
				if(circleTabPosition == 0){
				MAWorkGroupManager.getInstance().insertGroupArticleinfos(circleList);
				}

				// Circle tabs pass an empty recommendation list. Tabs 0 and 1 refill the shared
				// list, cache it, and hand it to the adapter.
				if (circleTabPosition >= 2) {
					setCircleRecommendList(new ArrayList<WorkGroupinfo>());
				} else {
					circleRecommendList.clear();
					circleRecommendList.addAll(circleListModel.mRecommendWorkGroupinfos);
					MAWorkGroupManager.getInstance().insertWorkRecinfos(circleRecommendList);
					setCircleRecommendList(circleRecommendList);
				}

				// Tab 1 never shows the empty layout. When recommendations are shown above it, the
				// empty layout's top margin is set to 90 dp so it sits below the header.
				if (circleList.size() == 0 && 
						circleTabPosition != 1) {
					if (circleTabPosition < 2 && circleRecommendList.size() > 0) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noArticleLayout
								.getLayoutParams();
						params.topMargin = Utils.dip2px(getActivity(), 90);
						noArticleLayout.setLayoutParams(params);
					}

					noArticleLayout.setVisibility(View.VISIBLE);
				} else {
					noArticleLayout.setVisibility(View.GONE);
				}

			} else {
				// Later pages are appended after the rows already shown. The saved cursors then
				// move to this response's values.
				if (circleListModel.workGroupArticleinfos != null) {
					int index = circleList.size();
					circleList.addAll(circleListModel.workGroupArticleinfos);
				}
			}

			circleListAdapter.notifyDataSetChanged();
			ts = circleListModel.ts;
			heat = circleListModel.heat;
		} else {
			circleListRV
					.setLoadingState(MySwipeRefreshLayout.LoadingState.defaultState);
		}
		circleListRV.setVisibility(View.VISIBLE);
	}

	public void setCircleRecommendList(
			ArrayList<WorkGroupinfo> circleRecommendList) {
		circleListAdapter.setCircleRecommendList(circleRecommendList);
	}

	public void setNoCircleRecommendList() {
		circleListAdapter.setNoCircleRecommendList();
	}

	public void setHomeHeadPosition() {
		circleListAdapter.setHomeHeadPosition();
	}

	/**
	 * Shows the server text when there is one. Only list-loading errors mark the list request as
	 * failed and redraw the list. The progress bar is hidden for every error.
	 */
	public void showQuestErrorMsg(Message msg) {
		if (msg.obj != null) {
			Toast toast = Toast.makeText(Global.getInstance().getContext(),
					msg.obj.toString(), Toast.LENGTH_SHORT);
			toast.show();
		}
		if (msg.what == Constants.WG_GROUP_ARTICLELIST_GET_ERROR
				|| msg.what == Constants.WG_GROUP_ARTICLEHOTLIST_GET_ERROR) {
			circleListRV.setRequestFail(PAGE_LIMIT);
			circleListAdapter.notifyDataSetChanged();
		}
		hideProgressBar();
	}

	/**
	 * Mirrors comment closing locally: comments are marked closed, the count string becomes "0"
	 * and all loaded comments are dropped before the row is redrawn.
	 */
	public void showFobiddenComment(int position) {
		circleList.get(position).reply_options = "1";
		circleList.get(position).reply = "0";
		circleList.get(position).workGroupArticleReplayinfos.clear();
		notifyItemChanged(position);
	}

	/**
	 * An empty likes string counts as 0. Example: likes "4" becomes "5" on like, and "5" becomes
	 * "4" on unlike. The liked flag is set to "1" or "0" to match.
	 */
	public void changeCircleLiked(int position, boolean isLiked) {
		int likes = 0;
		if (!TextUtils.isEmpty(circleList.get(position).likes)) {
			likes = Integer.parseInt(circleList.get(position).likes);
		}
		if (isLiked) {
			circleList.get(position).liked = "1";
			circleList.get(position).likes = (likes + 1) + "";
		} else {
			circleList.get(position).liked = "0";
			circleList.get(position).likes = (likes - 1) + "";
		}
		notifyItemChanged(position);
	}


	/**
	 * Removes the row at its header-offset position, then rebinds the rows from there on, because
	 * rows below it now sit one index lower than when they were bound.
	 */
	public void notifyItemRemoved(int position) {
		circleListAdapter.notifyItemRemoved(circleListAdapter.getHeadViewCount()
				+ position);
		circleListAdapter.notifyItemRangeChanged(
				circleListAdapter.getHeadViewCount() + position, circleList.size()+ circleListAdapter.getHeadViewCount());
	}

	public int getCircleTabPosition() {
		return circleTabPosition;
	}

	/**
	 * Changes which request requestDatas makes next, but does not reload by itself.
	 */
	public void setCircleTabPosition(int circleTabPosition) {
		this.circleTabPosition = circleTabPosition;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
