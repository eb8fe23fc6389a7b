/*
 * Shows one work circle: a header with the circle's cover, follow state and admin, and below it a
 * paged list of articles. Each article can be liked, saved, pinned, deleted, closed to comments,
 * shared or commented on, and comments can carry @-mentions. Every server call goes through
 * MAWorkGroupManager with Handler callbacks. Most calls share requestSuccessHandler, which
 * dispatches on msg.what, and requestErrorHandler. Results change circleList in place, the list
 * the adapter reads, and then notify the adapter with the header offset added. onActivityResult
 * merges what the child screens return, and EventBus events keep other screens in step until
 * onDestroy unregisters.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.circleat.RichEditBuilder;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupDetailResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, more and add-article views. The activity owns all list
 * state, and every adapter, input and scroll callback is registered on it in initEvent.
 */
public class CircleListActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Intent extra key. It is read in initData to get the circle id, and it is written when the id
     * is passed on to TransferAdminActivity and CircleBgEditActivity.
     */
    public static final String CIRCLE_ID = "circle_id";
    /**
     * Request codes that onActivityResult switches on. The @-mention contact picker uses the
     * literal 1204 rather than a named constant here.
     */
    public static final int REQUEST_TRANSFER_ADMIN = 21;
    public static final int REQUEST_CIRCLE_ARTICLE_DETAIL = 22;
    public static final int REQUEST_CIRCLE_EDIT = 23;
    public static final int REQUEST_CIRCLE_BG_EDIT = 24;
    public static final int REQUEST_TRANSFER_ADMIN_WITH_FOLLOW = 25;
    //话题选中
    public static final int REQUEST_CIRCLE_TOPIC = 32;
    private MySwipeRefreshLayout refreshView;
    private LoadingRecyclerView contentRV;
    private LinearLayoutManager linearLayoutmanager;
    /**
     * Paging cursor taken from each article response. It stays 0 until the first detail load
     * succeeds, and requestArticleList refuses to load more while it is 0.
     */
    private long ts;
    /**
     * Page size sent with every detail and list request. It is also given to setRequestSuccess and
     * setRequestFail together with the returned article count, so the list view can decide whether
     * load-more should continue.
     */
    private final int PAGE_LIMIT = 10;
    /**
     * Number of replies requested for each article in the detail and list calls.
     */
    private final int REPLYS_LIMIT = 8;

    private String circleId;
    private WorkGroupinfo circleInfo;
    /**
     * This one instance is handed to the adapter and never replaced. It is changed in place with
     * clear, addAll, set and remove. Indices into it are article indices, without the adapter's
     * header rows.
     */
    private List<WorkGroupArticleinfo> circleList = new ArrayList<>();

    private CircleListWithHeadAdapter circleListAdapter;

    private ChannelInputLinearlayout commentInputCIL;
    /**
     * Article index, and below it the comment index, that the next sent comment targets. Both are
     * set when the input or the reply sheet opens and are read in onCircleSendInput. Parameters of
     * showReplyMySelfActionSheet and addReplyItem shadow these names, so inside those methods they
     * refer to the arguments.
     */
    private int replyPosition; //用户回复circle
    private int replyToPosition; //用户回复comment
    /**
     * Rich edit inside the comment input. The @ picker inserts chosen people here, and its text
     * length is checked against the 200-character comment limit.
     */
    private RichEditText work_cirle_edit;

    private LinearLayout noArticleRL;
    private TextView addArticleTV;
    
    private View halfBlackBg;
    
    private ChoicePopupWindow addPopWindow;

    private ClipboardManager mClipboardManager;

    private RelativeLayout topbarLayout;
    private ImageView backIV;
    private ImageView moreIV;
    /**
     * Index of the article opened in CircleDetailActivity. When that screen returns, the result is
     * merged into or removed from the list at this index.
     */
    private int detailPosition = 0;
    /**
     * Tracks which icon set the top bar shows, so the scroll listener swaps the drawables only
     * when the state actually flips instead of on every scroll event.
     */
    private boolean topbarBlueStyle = false;
    /**
     * Cover image key, kept only when ImageLoader already has that image on disk or in memory, so
     * the header can show it before the detail request returns.
     */
    private String circleImgCache;
    
    /**
     * Shared with RichEditBuilder through setUserModels. The send listener reads the usernames of
     * the mentioned people from it to build the @ string and the reply's @ list.
     */
    private ArrayList<EnterDetailInfo> selectPersionList=new ArrayList<EnterDetailInfo>();

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        // Binds the views. initData and initEvent read these fields, so they must be assigned
        // before those methods run.
        setContentView(R.layout.mobark_activity_circle_list);
        refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_circle_list_RefreshLayout);
        contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_circle_list_recyclerview);
        commentInputCIL = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
        halfBlackBg = findViewById(R.id.half_background);
        noArticleRL = (LinearLayout) findViewById(R.id.mobark_circle_no_article_layout);
        addArticleTV = (TextView) findViewById(R.id.mobark_circle_list_add_article);
        topbarLayout = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
        backIV = (ImageView) findViewById(R.id.mobark_img_back);
        moreIV = (ImageView) findViewById(R.id.mobark_img_more);

        // The top bar's height is the status bar height plus the topbar dimension. For example, a
        // 24 px status bar and a 48 px topbar give 72 px, so the bar reaches under the transparent
        // status bar that initData sets.
        topbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                CircleUtils.getStatusBarHeigh(this) + CircleListActivity.this.getResources().getDimensionPixelOffset(R.dimen.topbar_height)));

        topbarLayout.setBackgroundResource(R.color.white);
        RelativeLayout.LayoutParams backlp = (RelativeLayout.LayoutParams)backIV.getLayoutParams();
        RelativeLayout.LayoutParams morelp = (RelativeLayout.LayoutParams)moreIV.getLayoutParams();
        // The back and more icons are pushed down by the status bar height so they sit below it
        // while the bar's background extends under it.
        backlp.topMargin = CircleUtils.getStatusBarHeigh(this);
        morelp.topMargin = CircleUtils.getStatusBarHeigh(this);

        backIV.setLayoutParams(backlp);
        moreIV.setLayoutParams(morelp);


        // Switches the input into @-capable mode before its edit text is fetched and wired to the
        // builder below.
        commentInputCIL.setAtType();
        work_cirle_edit = commentInputCIL.getCircleEdit();

        // Connects the rich edit to selectPersionList and to the input's own text watcher. Typing
        // @ calls notifyAt, which opens the contact picker only while the text is at most 200
        // characters long.
        RichEditBuilder richEditBuilder = new RichEditBuilder();
        richEditBuilder.setEditText(work_cirle_edit)
                .setUserModels(selectPersionList)
                .setEditTextAtUtilJumpListener(new RichEditText.OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyAt() {
                        int edit_len = work_cirle_edit.getText().length();
                        if(edit_len <= 200){
                            startContact();
                        }
                    }
                })
                .setOnTextWatchListener(commentInputCIL.getOnTextWatchListener())
                .builder();
    }
    
    /**
     * Opens the person picker with type "remind_to_see" under request code 1204. onActivityResult
     * reads the picked people from StartGroupChatActivity.groupChatSelectPerson.
     */
    private void startContact(){
        Intent intent = new Intent(this, StartGroupChatActivity.class);
        intent.putExtra("type", "remind_to_see");
        startActivityForResult(intent, 1204);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData creates circleListAdapter, and initEvent sets listeners on it, so this order is
        // required.
        initData();
        initEvent();
    }

    public void initData() {
        contentRV.setItemAnimator(new NoAlphaItemAnimator());
        // Registers for the onEventMainThread handlers further down. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        circleId = getIntent().getStringExtra(CIRCLE_ID);

        // Looks up the saved cover key for this circle, which is written by saveCircleCover after
        // each detail load or background edit. It is used only when ImageLoader still holds that
        // image in its disk or memory cache.
        String cacheImage = CircleUtils.getCircleCover(this, circleId);
        if (ImageLoader.getInstance().getDiskCache().get(cacheImage) != null
                ||ImageLoader.getInstance().getMemoryCache().get(cacheImage) != null) {
            circleImgCache = cacheImage;
        }

        circleListAdapter = new CircleListWithHeadAdapter(this);
        circleListAdapter.setdatas(circleList);
        if (!TextUtils.isEmpty(circleImgCache)) {
            circleListAdapter.setCircleImgCache(circleImgCache);

        }
        circleListAdapter.setIsShowCircleFrom(false);

        linearLayoutmanager = new LinearLayoutManager(this);

        contentRV.setLayoutManager(linearLayoutmanager);
        contentRV.setAdapter(circleListAdapter);
        // The recycler drives the swipe-refresh and load-more callbacks that initEvent registers
        // through setRefreshInterface.
        contentRV.initRefreshAndLoadMore(refreshView);
        contentRV.pauseScrollImageLoading();
        circleListAdapter.notifyDataSetChanged();
        // Shows the progress bar and fetches the circle detail together with the first page.
        // requestSuccessHandler hides the bar and fills the list.
        showProgressBar();
        requestCircleDetail();

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Makes the status bar transparent with dark icons, which matches the top bar height and
        // margin settings in initLayout.
        CircleUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        CircleUtils.StatusBarLightMode(this);

    }

    public void initEvent() {
        addArticleTV.setOnClickListener(this);

        backIV.setOnClickListener(this);
        moreIV.setOnClickListener(this);

        // Finishing by swipe-back also goes through back(false), so the CircleFollowObject event
        // is posted on every exit path.
        getSwipeBackLayout().setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {
            @Override
            public void onFinish() {
                back(false);
            }
        });

        // Pull-to-refresh reloads the detail and replaces the whole list. Load-more appends the
        // page after the current ts cursor.
        contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
            @Override
            public void Refresh() {

                contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                requestCircleDetail();
            }

            @Override
            public void LoadMore() {
                requestArticleList(ts);
            }
        });
        circleListAdapter.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {

            @Override
            public void onHeadClick(View v, int position) {
                // If the article was posted under a nickname ("1"), the nickname screen opens only
                // when the policy allows nicknames, and otherwise nothing happens. Any other value
                // opens the author's own article list.
                if ("1".equals(circleList.get(position).articlePrivacyOptions)) {
                    if(GlobalSet.policy.isCanCircleNickName()){
                        Intent intent = new Intent(CircleListActivity.this, CircleNicknameActivity.class);
                        intent.putExtra("user_info_id", circleList.get(position).getAuthor_id().userid);
                        intent.putExtra("user_info_nickname", circleList.get(position).getAuthor_id().nickName);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CircleListActivity.this, PersonCircleArticleActivity.class);
                    intent.putExtra("person_user_id", circleList.get(position).getAuthor_id());
                    startActivity(intent);
                }

            }

            @Override
            public void onTopicClick(View v, int position, int topicPostion) {
                Intent intent = new Intent(CircleListActivity.this, TopicCircleArticleActivity.class);
                intent.putExtra("person_user_id", circleList.get(position).getAuthor_id());
                intent.putExtra("topic_id", circleList.get(position).articleMarks.get(topicPostion));
                startActivity(intent);
            }

            @Override
            public void onCommentFromClick(View v, int position, int commentPosition) {
                // Same rule for the comment's author: nicknameReply "1" leads to the nickname
                // screen when the policy allows it, and otherwise the person's article list opens.
                if ("1".equals(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).nicknameReply)) {
                    if (GlobalSet.policy.isCanCircleNickName()) {
                        Intent intent = new Intent(CircleListActivity.this, CircleNicknameActivity.class);
                        intent.putExtra("user_info_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().userid);
                        intent.putExtra("user_info_nickname", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().nickName);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CircleListActivity.this, PersonCircleArticleActivity.class);
                    intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid());
                    startActivity(intent);
                }
            }

            @Override
            public void onCommentToClick(View v, int position, int commentPosition) {
                // Same rule for the person being replied to, read from originalNicknameReply and
                // getOuid instead of the comment's author.
                if ("1".equals(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).originalNicknameReply)) {
                    if (GlobalSet.policy.isCanCircleNickName()) {
                        Intent intent = new Intent(CircleListActivity.this, CircleNicknameActivity.class);
                        intent.putExtra("user_info_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid().userid);
                        intent.putExtra("user_info_nickname", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid().nickName);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CircleListActivity.this, PersonCircleArticleActivity.class);
                    intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid());
                    startActivity(intent);
                }
            }

            @Override
            public void onFileClick(View v, int position, int filePosition) {
                Intent intent = new Intent(CircleListActivity.this, CircleFileActivity.class);
                intent.putExtra("file_id", circleList.get(position).attchlist.get(filePosition).getDocumentid());
                intent.putExtra("file_name", circleList.get(position).attchlist.get(filePosition).getDocumentname());
                intent.putExtra("file_size", circleList.get(position).attchlist.get(filePosition).getSize());
                startActivity(intent);
            }

            @Override
            public void onPlayVieoClick(View v, String shortViewPath, int position) {
                Intent intent = new Intent(CircleListActivity.this, RealTimeVideoActivity.class);
                intent.putExtra("video_url", circleList.get(position).video);
                intent.putExtra("snapshot", circleList.get(position).snapshot);
                startActivity(intent);
            }

            @Override
            public void onCommentCountClick(View v, final int position, int offset) {
                // Comments are allowed only when reply_options is exactly "0". Otherwise a
                // forbidden toast is shown. When allowed, it records the target, scrolls the
                // article into view and opens the input with the nickname options that apply to
                // this article.
                if (!"0".equals(circleList.get(position).reply_options)) {
                    showToast(R.string.work_circle_comment_forbidden);
                } else {
                    replyPosition = position;
                    linearLayoutmanager.scrollToPosition(position);
                    commentInputCIL.setVisibility(View.VISIBLE);
                    commentInputCIL.showEditText();
                    commentInputCIL.enableCircleButtons(CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(position)), CircleUtils.isNowNickName(circleList.get(position)));
                }
            }

            @Override
            public void onCommentClick(View v, int position, int commentPosition) {

                // Checks whether the current account is one of the article's assist users. The
                // first case that matches picks the sheet: the comment's own author gets copy and
                // delete, the circle admin or an assist user gets reply, copy and delete, and
                // anyone else gets reply and copy.
                boolean isAssist = false;

                for (int i = 0; i < circleList.get(position).assistUsers.size(); i++) {
                    if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).assistUsers.get(i))) {
                        isAssist = true;
                    }
                }

                // Stored first so that choosing reply in the sheet sends the comment to this
                // article and comment.
                replyPosition = position;
                replyToPosition = commentPosition;
                if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().userid)) {
                    showReplyMySelfActionSheet(position, commentPosition, false, false);
                } else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleInfo.getAdministrator().userid) || isAssist) {
                    showReplyMySelfActionSheet(position, commentPosition, true, false);
                } else {
                    showReplyMySelfActionSheet(position, commentPosition, false, true);
                }

            }

            @Override
            public void onMoreClick(View v, int position) {

                // Positions at or beyond the end of the list are ignored.
                if (position < circleList.size()) {

                    boolean isAssist = false;
                    for (int i = 0; i < circleList.get(position).assistUsers.size(); i++) {
                        if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).assistUsers.get(i))) {
                            isAssist = true;
                        }
                    }

                    // isShare requires a groupType other than "3" and a licensed "im" module.
                    // isCanComment decides whether the close-comments item appears.
                    boolean isCanComment = "0".equals(circleList.get(position).reply_options);
                    boolean isShare = !"3".equals(circleList.get(position).groupType) && MenuUtil.isLicenseModule(CircleListActivity.this, "im");
                    // Because && binds tighter than ||, this reads as (circleInfo loaded and
                    // current user is admin) or isAssist. Admins and assist users get the pin and
                    // delete items, the article's author gets delete without pin, and everyone
                    // else gets only save and share.
                    if (circleInfo != null && Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleInfo.getAdministrator().userid) || isAssist) {
                        showActionSheet(position, "1".equals(circleList.get(position).isfav), "1".equals(circleList.get(position).top)
                                , true, false, isCanComment, isShare);
                    } else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).getAuthor_id().userid)) {
                        showActionSheet(position, "1".equals(circleList.get(position).isfav), false
                                , false, true, isCanComment, isShare);
                    } else {
                        showActionSheet(position, "1".equals(circleList.get(position).isfav), false
                                , false, false, isCanComment, isShare);
                    }
                }
            }

            @Override
            public void onShareClick(View v, int position) {
                String []shareurl = circleList.get(position).content.split("\n");
                if(shareurl.length>1){
                    AppHtmlPreviewActivity.actionStart(CircleListActivity.this,shareurl[1],false,true,true);
                }
            }

            @Override
            public void onHtmlShareClick(View v, int position) {
                // Same idea, but the content is split on "\r\n" and the second line is opened
                // through IntentLinkUtil with link type 3.
                String []shareurl = circleList.get(position).content.split("\r\n");
                if(shareurl.length>1){
                    IntentLinkUtil.toLinkActivity(CircleListActivity.this,shareurl[1],3);
                }
            }

            @Override
            public void onCircleFromClick(View v, int position) {

            }

            // Does the same as a plain item click: it records detailPosition and opens the detail
            // screen for a result.
            public void onSubjectClick(View v, int position) {
                detailPosition = position;
                Intent intent = new Intent(CircleListActivity.this, CircleDetailActivity.class);
                intent.putExtra("detail_circle_id", circleList.get(position).id);
                CircleListActivity.this.startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
            }

            @Override
            public void onAtSubjectClick(View v, WorkGroupPersoninfo userModel) {
                Intent intent = new Intent(CircleListActivity.this, PersonCircleArticleActivity.class);
                intent.putExtra("person_user_id", userModel);
                startActivity(intent);
            }

            @Override
            public void onLocationClick(View v, int position) {
                // The mars string is turned into coordinates, and elements 0 and 1 are passed to
                // the map screen with the address text. Articles without mars do nothing.
                if (!TextUtils.isEmpty(circleList.get(position).mars)) {
                    double[] mars = CircleUtils.getCoordinate(circleList.get(position).mars);
                    String address = circleList.get(position).location;
                    DetailActivity.actionStart(CircleListActivity.this, mars[0], mars[1], address);
                }
            }


            @Override
            public void onLikesCountClick(View v, final int position) {

                // The progress bar stays up until the like or unlike request finishes. Success
                // updates the count locally through changeCircleLiked, and failure goes to
                // requestErrorHandler, which hides the bar. liked "0" means not yet liked, so a
                // like is sent and logged.
                showProgressBar();

                if ("0".equals(circleList.get(position).liked)) {
                    MobileArkUAAAgent.getInstance(CircleListActivity.this).onEvent("MP_FAVOURITE_CLICK", UAANickNames.MP_FAVOURITE_CLICK, "CircleListActivity");
                    MAWorkGroupManager.groupArticleLikefromnet(new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, true);
                            hideProgressBar();
                        }

                    }, requestErrorHandler, circleList.get(position).id);
                } else {
                    MAWorkGroupManager.groupArticleUNLikefromnet(new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, false);
                            hideProgressBar();
                        }
                    }, requestErrorHandler, circleList.get(position).id);

                }
            }


        });
        commentInputCIL.setOnCircleSendListener(new ChannelInputLinearlayout.OnCircleSendListener() {
            @Override
            public void onCircleSendInput(final String inputText, boolean isReply, boolean isNickname) {
                MobileArkUAAAgent.getInstance(CircleListActivity.this).onEvent("MP_COMMENT_CLICK", UAANickNames.MP_COMMENT_CLICK, "CircleListActivity");

                // The article is taken from replyPosition as it stands when send is pressed, not
                // when the input was opened.
                String circleCommentId = circleList.get(replyPosition).id;
                final String nicknameReply = isNickname ? "1" : "0";
				
				// Joins the mentioned usernames with commas and drops the trailing comma. For
				// example, ["a","b"] gives "a,b,", which becomes "a,b". An empty list leaves "".
				StringBuilder at=new StringBuilder("");
				for (int i = 0; i < selectPersionList.size(); i++) {
					at.append(selectPersionList.get(i).username+",");
				}
				if(selectPersionList!=null&&selectPersionList.size()>0){
					at.deleteCharAt(at.length()-1);
				}
				
				//返回数据结构体
				final List<String> atlist=new ArrayList<String>();
				for (int i = 0; i < selectPersionList.size(); i++) {
					 atlist.add(selectPersionList.get(i).username);
				}
				
                // Both handlers look up, when the response arrives, the article and comment that
                // were targeted when the comment was sent.
                final WorkGroupArticleinfo sentArticle = circleList.get(replyPosition);
                if (isReply) {
                    final WorkGroupArticleReplayinfo sentReply = sentArticle.workGroupArticleReplayinfos.get(replyToPosition);
                    String circleCommentRuId = sentReply.id;
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                                                                       @Override
                                                                       public void handleMessage(Message msg) {
                                                                           super.handleMessage(msg);
                                                                           // Returns -1 if a refresh or removal has taken the
                                                                           // article, or the targeted comment, out of the lists
                                                                           // since sending. In that case the reply is not
                                                                           // inserted locally.
                                                                           int position = circleList.indexOf(sentArticle);
                                                                           int toPosition = position == -1 ? -1 : sentArticle.workGroupArticleReplayinfos.indexOf(sentReply);
                                                                           if (position != -1 && toPosition != -1) {
                                                                               addReplyItem(msg.obj.toString(), position, toPosition, inputText, nicknameReply,atlist);
                                                                           }
                                                                       }
                                                                   }, new Handler() {
                                                                       @Override
                                                                       public void handleMessage(Message msg) {
                                                                           super.handleMessage(msg);
                                                                           int position = circleList.indexOf(sentArticle);
                                                                           // An error whose arg1 is 121203 closes comments on
                                                                           // the article locally through showFobiddenComment.
                                                                           // The server's message is shown as a toast in every
                                                                           // error case.
                                                                           if (msg.arg1 == 121203 && position != -1) {
                                                                               showFobiddenComment(position);
                                                                           }
                                                                           showToast(msg.obj.toString());
                                                                       }
                                                                   }, circleCommentId, circleCommentRuId, inputText, nicknameReply,at.toString()
                                                                   
                    );

                } else {
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                                                                       @Override
                                                                       public void handleMessage(Message msg) {
                                                                           super.handleMessage(msg);
                                                                           int position = circleList.indexOf(sentArticle);
                                                                           if (position != -1) {
                                                                               // -1 tells addReplyItem this is a top-level comment,
                                                                               // so no original author is copied.
                                                                               addReplyItem(msg.obj.toString(), position, -1, inputText, nicknameReply,atlist);
                                                                           }
                                                                       }
                                                                   }, new Handler() {
                                                                       @Override
                                                                       public void handleMessage(Message msg) {
                                                                           super.handleMessage(msg);
                                                                           int position = circleList.indexOf(sentArticle);
                                                                           if (msg.arg1 == 121203 && position != -1) {
                                                                               showFobiddenComment(position);
                                                                           }
                                                                           showToast(msg.obj.toString());
                                                                       }
                                                                   }, circleCommentId, null, inputText,nicknameReply,at.toString()

                    );
                }
                // The input is hidden as soon as the request is sent, without waiting for the
                // response.
                commentInputCIL.setVisibility(View.GONE);
            }

        });

        // Any touch on the list closes an open comment input. Returning false lets the recycler
        // still handle the scroll or click.
        contentRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentInputCIL.getVisibility() == View.VISIBLE) {
                    commentInputCIL.hideEditText();
                    commentInputCIL.setVisibility(View.GONE);
                }
                return false;
            }
        });

        circleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Records which article is open so the REQUEST_CIRCLE_ARTICLE_DETAIL result can be
                // applied at the same index.
                detailPosition = position;
                Intent intent = new Intent(CircleListActivity.this, CircleDetailActivity.class);
                intent.putExtra("detail_circle_id", circleList.get(position).id);
                CircleListActivity.this.startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
            }
        });

        circleListAdapter.setOnCircleHeadClickListener(new CircleListWithHeadAdapter.OnCircleHeadClickListener() {
            @Override
            public void onCircleBgClick(View v) {
                Intent intent = new Intent(CircleListActivity.this, CircleBgEditActivity.class);
                intent.putExtra("circle_bg_url", circleInfo.bgImg);
                intent.putExtra(CircleListActivity.CIRCLE_ID, circleInfo.id);
                intent.putExtra("type_edit_bg", "type_circle_bg");
                startActivityForResult(intent, REQUEST_CIRCLE_BG_EDIT);
            }

            @Override
            public void onFollowClick(View v) {
                // When the user already follows ("1") and is the admin, unfollowing first requires
                // handing over the admin role. The default circle, type "2", only shows a toast. A
                // follower who is not admin gets a confirm dialog, and a user who does not follow
                // sends a follow request that comes back as WG_GROUP_FOLLOW_OK.
                if ("1".equals(circleInfo.followed))//关注
                {
                    if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleInfo.getAdministrator().userid)) {

                        if ("2".equals(circleInfo.type)) {
                            showToast(R.string.work_circle_default_toast);
                        } else {
                            Intent intent = new Intent(CircleListActivity.this, TransferAdminActivity.class);
                            intent.putExtra(CIRCLE_ID, circleId);
                            // REQUEST_TRANSFER_ADMIN also cancels the follow when it returns,
                            // unlike the more-menu transfer, which uses
                            // REQUEST_TRANSFER_ADMIN_WITH_FOLLOW.
                            startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
                        }
                    } else {
                        showActionSheet(circleId);
                    }

                } else//未关注
                {
                    MAWorkGroupManager.groupFollowfromnet(requestSuccessHandler, requestErrorHandler, circleId);
                }

            }

            @Override
            public void onMemberClick(View v) {
                Intent intent = new Intent(CircleListActivity.this, FollowMemberActivity.class);
                intent.putExtra("circle_id", circleId);
                intent.putExtra("circleInfo", circleInfo);
                startActivity(intent);
            }

            @Override
            public void onAdminClick(View v) {
                EnterDetailInfo info = new EnterDetailInfo();
                info.mID = circleInfo.getAdministrator().memberid;
                PersonalInfoActivity.actionStart(CircleListActivity.this, info);
            }
        });

        contentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fades the top bar in while the header scrolls. For example, with a bar height of
                // 100 and a header height of 600, startY is 100 and finishY is 500. A scroll of
                // 300 gives an alpha of (300-100)/(500-100) = 0.5. Below 100 the alpha is 0, and
                // from 500 on, or once the header is off screen, it is 1.
                int startY = topbarLayout.getHeight();
                int finishY = recyclerView.getChildAt(0).getHeight() - topbarLayout.getHeight();
                // Child 0 is the first visible row. Both checks below also require
                // findFirstVisibleItemPosition to be 0, so these sizes are used only while that
                // row is the header.
                int scrollY = -recyclerView.getChildAt(0).getTop();

                if (scrollY < finishY && linearLayoutmanager.findFirstVisibleItemPosition() == 0) {
                    if (scrollY < startY) {//透明
                        if (topbarLayout.getAlpha() != 0) {
                            topbarLayout.setAlpha(0);
                        }
                    } else {
                        topbarLayout.setAlpha((float)(scrollY - startY)/(finishY-startY));
                    }
                } else {//不透明
                    if (topbarLayout.getAlpha() != 1f) {
                        topbarLayout.setAlpha(1f);
                    }
                }

                // White icons are used over the cover while scrollY is at most startY with the
                // header on top, and the regular navbar icons are used everywhere else.
                if (scrollY <= startY && linearLayoutmanager.findFirstVisibleItemPosition() == 0) {
                    if (topbarBlueStyle) {
                        topbarBlueStyle = false;
                        backIV.setImageResource(R.drawable.mobark_circle_back_white);
                        moreIV.setImageResource(R.drawable.mobark_circle_more_white);
                    }
                } else {
                    if (!topbarBlueStyle) {
                        topbarBlueStyle = true;
                        backIV.setImageResource(R.drawable.mobark_navbar_back);
                        moreIV.setImageResource(R.drawable.mobark_navbar_more);
                    }
                }
            }
        });
    }

    /**
     * Confirmation before unfollowing. The negative button, labelled with the ok text, sends the
     * cancel-follow request, whose result arrives as WG_GROUP_CANCELFOLLOW_OK. The positive button
     * only closes the dialog.
     */
    public void showActionSheet(final String circleId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setIconVisible(false);
        builder.setTitle(R.string.app_update_tip).setTitleInCenter(true);
        builder.setMessageTxtGravity(Gravity.CENTER);
        builder.setMessage(R.string.do_not_follow_circle);
        builder.setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MAWorkGroupManager.groupCancelFollowfromnet(requestSuccessHandler, requestErrorHandler, circleId);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Does nothing while ts is 0, which means no detail response has set the cursor yet. Otherwise
     * it marks the list as loading and fetches PAGE_LIMIT articles after ts. The result reaches
     * the final else branch of requestSuccessHandler.
     */
    public void requestArticleList(long ts) {
        
        if(ts != 0){
             contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
             MAWorkGroupManager.getGroupArticleListfromnet(this.requestSuccessHandler, this.requestErrorHandler, this.circleId, PAGE_LIMIT, ts, REPLYS_LIMIT);
        }
    }

    
    /**
     * Fetches the circle together with its first page of articles. On WG_GROUP_DETAIL_GET_OK the
     * handler replaces circleList and resets ts, so this is also how refresh, pin changes and
     * edits reload everything.
     */
    public void requestCircleDetail() {
        MAWorkGroupManager.getGroupDetailfornet(this.requestSuccessHandler, this.requestErrorHandler, this.circleId, PAGE_LIMIT, REPLYS_LIMIT);
    }

    /**
     * Works on the string count. An empty value counts as 0, and liking moves "4" to "5" while
     * unliking moves "4" to "3". The liked flag is set to "1" or "0" to match, and only that row
     * is rebound.
     */
    public void changeCircleLiked(int position, boolean isLike) {

        int likes = 0;
        if (!TextUtils.isEmpty(circleList.get(position).likes)) {
            likes = Integer.parseInt(circleList.get(position).likes);
        }
        if (isLike) {
            circleList.get(position).liked = "1";
            circleList.get(position).likes = "" + (likes + 1);
        } else {
            circleList.get(position).liked = "0";
            circleList.get(position).likes = "" + (likes - 1);
        }
        notifyItemChanged(position);
    }

    /**
     * Builds the new reply on the client from the id the server returned and puts it first in the
     * article's replies. When replying to a comment, the original author and that author's
     * nickname flag are copied from the target. The reply count is raised as text, for example "7"
     * to "8", or "" to "1".
     */
    public void addReplyItem(String id, int position, int replyPosition, String rpcontent, String  nicknameReply,List<String>atList) {
        WorkGroupArticleReplayinfo item = new WorkGroupArticleReplayinfo();
        // Here replyPosition is the comment index passed in, not the field of the same name.
        if (replyPosition != -1) {
            WorkGroupArticleReplayinfo replayinfo = circleList.get(position).workGroupArticleReplayinfos.get(replyPosition);
            item.setOuid(replayinfo.getRuid().userid);
            item.originalNicknameReply = replayinfo.nicknameReply;
            item.nicknameReply = nicknameReply;

        }else{
            item.nicknameReply = nicknameReply;
        }
        if(atList.size()>0){
        	item.replyAts=atList;
        }
        item.id = id;
        item.setRuid(Global.getInstance().getPersonInfo().getAccount());
        item.rpcontent = rpcontent;
     
        item.nicknameReply = nicknameReply;
        // Inserted at index 0, so the newest reply comes first.
        circleList.get(position).workGroupArticleReplayinfos.add(0, item);

        int replyCount = 0;
        if(!TextUtils.isEmpty(circleList.get(position).reply)){
            replyCount = Integer.parseInt(circleList.get(position).reply);
        }
        circleList.get(position).reply = (replyCount+1)+"";
        notifyItemChanged(position);
    }

    /**
     * Converts an article index into an adapter position by adding the header rows. For example,
     * one header row and article 3 give position 4.
     */
    public void notifyItemChanged(int position) {
        circleListAdapter.notifyItemChanged(circleListAdapter.getHeadViewCount() + position);
    }

    /**
     * After the removal, rows from that position onward are rebound so their click callbacks
     * report the shifted article indices.
     */
    public void notifyItemRemoved(int position) {
        circleListAdapter.notifyItemRemoved(circleListAdapter.getHeadViewCount() + position);
        circleListAdapter.notifyItemRangeChanged(circleListAdapter.getHeadViewCount() + position, circleList.size() + circleListAdapter.getHeadViewCount());
    }

    /**
     * Builds the article menu for the user's role and records where delete, share and
     * close-comments ended up. Admin: save, top, [share], [close], delete. Author: save, [share],
     * [close], delete. Others: save, [share]. For example, an admin with comments and sharing gets
     * save 0, top 1, share 2, close 3 and delete 4.
     */
    public void showActionSheet(final int position, boolean isSave, boolean isTop, boolean isAdministrator, boolean isAuthor, boolean isCancomment, boolean isCanShare) {

        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        final boolean isSave2Type = isSave;

        String save = isSave ? Utils.getString(R.string.work_circle_item_save_cancel) : Utils.getString(R.string.work_circle_item_save);
        String top = isTop ? Utils.getString(R.string.work_circle_item_top_cancel) : Utils.getString(R.string.work_circle_item_top);
        // Negative starting values never match a tapped item, so actions missing from this layout
        // never fire.
        int deleteIndex = -100;
        int shareIndex = -101;
        int forbidCommentIndex = -102;

        if (isAdministrator) {
            if (isCancomment) {
                if (isCanShare) {
                    menuView.addItems(4, new String[]{save, top, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 4;
                    shareIndex = 2;
                    forbidCommentIndex = 3;
                } else {
                    menuView.addItems(3, new String[]{save, top, Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 3;
                    forbidCommentIndex = 2;
                }
            } else {
                if (isCanShare) {
                    menuView.addItems(3, new String[]{save, top, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 3;
                    shareIndex = 2;
                } else {
                    menuView.addItems(2, new String[]{save, top, Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 2;
                }
            }
        } else if (isAuthor) {
            if (isCancomment) {
                if (isCanShare) {
                    menuView.addItems(3, new String[]{save, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 3;
                    shareIndex = 1;
                    forbidCommentIndex = 2;
                } else {
                    menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 2;
                    forbidCommentIndex = 1;
                }
            } else {
                if (isCanShare) {
                    menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 2;
                    shareIndex = 1;
                } else {
                    menuView.addItems(1, new String[]{save, Utils.getString(R.string.work_circle_item_delete)});
                    deleteIndex = 1;
                }
            }
        } else {
            if (isCanShare) {
                menuView.addItems(new String[]{save, Utils.getString(R.string.work_circle_item_share)});
                shareIndex = 1;
            } else {
                menuView.addItems(new String[]{save});
            }
        }

        final int deleteIndex2 = deleteIndex;
        final int shareIndex2 = shareIndex;
        final int forbidCommentIndex2 = forbidCommentIndex;

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Index 0 is always the save toggle in every layout. isSave decides whether the
                // favourite is removed or added, and success updates isfav and rebinds the row.
                if (itemPosition == 0) {
                    if (isSave2Type) {
                        MAWorkGroupManager.groupArticleUNFavfornet(new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "0";
                                notifyItemChanged(position);
                                Toast.makeText(CircleListActivity.this, Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleFavfornet(new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "1";
                                notifyItemChanged(position);
                                Toast.makeText(CircleListActivity.this, Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                } else if (itemPosition == deleteIndex2) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(CircleListActivity.this);
                    builder.setIconVisible(false);
                    builder.setTitle(R.string.app_update_tip).setTitleInCenter(true);
                    builder.setMessageTxtGravity(Gravity.CENTER);
                    builder.setMessage(R.string.work_circle_dialog_delete_article);
                    builder.setNegativeButton(R.string.work_circle_dialog_delete_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // Removes the article at the index captured when the
                                            // menu opened. If the list is now empty, the empty
                                            // layout appears, and the add-article button shows
                                            // only when the user follows the circle.
                                            circleList.remove(position);
                                            notifyItemRemoved(position);
                                            if (circleList.size() == 0) {
                                                noArticleRL.setVisibility(View.VISIBLE);
                                                if ("1".equals(circleInfo.followed)) {
                                                    addArticleTV.setVisibility(View.VISIBLE);
                                                } else {
                                                    addArticleTV.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }, requestErrorHandler, circleList.get(position).id);
                                }
                            });
                    builder.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else if (itemPosition == 1 && isAdministrator) {
                    if (isTop) {
                        MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "0";

                                Toast.makeText(CircleListActivity.this, Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();
                                showProgressBar();
                                requestCircleDetail();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "1";
                                Toast.makeText(CircleListActivity.this, Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();
                                showProgressBar();
                                requestCircleDetail();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                } else if (itemPosition == forbidCommentIndex2) {

                    CustomDialog.Builder builder = new CustomDialog.Builder(CircleListActivity.this);
                    builder.setIconVisible(false);
                    builder.setTitle(R.string.app_update_tip).setTitleInCenter(true);
                    builder.setMessageTxtGravity(Gravity.CENTER);
                    builder.setMessage(R.string.work_circle_dialog_forbidden_comment);
                    builder.setNegativeButton(R.string.work_circle_dialog_delete_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Closing comments is confirmed first. On success,
                                    // showFobiddenComment marks the article closed locally.
                                    MAWorkGroupManager.groupBackgroundSetfornet(new Handler() {
                                                                                    public void handleMessage(Message msg) {
                                                                                        super.handleMessage(msg);
                                                                                        showFobiddenComment(position);
                                                                                        showToast(Utils.getString(R.string.work_circle_forbidden_comment_success));
                                                                                    }
                                                                                }, requestErrorHandler, circleList.get(position).id
                                    );
                                }
                            });
                    builder.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                } else if (itemPosition == shareIndex2) {
                    // Shares an article into a chat. The in-app link carries the article id and
                    // type. The cover is the first image for types "2", "5", "7" and "9" (falling
                    // back to cover), the snapshot for "3" and "6", and cover for all others. The
                    // title is the author's nickname when the article is nickname-posted ("1"),
                    // and the real name otherwise.
                    WorkGroupArticleinfo item = circleList.get(position);
                    String linkData = IntentLinkUtil.getInnerAppLinkData("quanzi/",
                            "param?type=quanwen&id=" + item.id + "&articletype="+item.type);
                    String cover;
                    if ("2".equals(item.type) ||
                            "5".equals(item.type) ||
                            "7".equals(item.type) ||
                            "9".equals(item.type)) {
                        if (item.urlslist.size() > 0) {
                            cover = item.urlslist.get(0);
                        } else {
                            cover = item.cover;
                        }
                    } else if ("3".equals(item.type) ||"6".equals(item.type)) {
                        cover = item.snapshot;
                    } else {
                        cover = item.cover;
                    }
                    String title = "";
                    if ("1".equals(item.articlePrivacyOptions)) {
                        title = item.getAuthor_id().nickName;
                    } else {
                        title = item.getAuthor_id().name;
                    }
                    Intent intent = new Intent(CircleListActivity.this, StartGroupChatActivity.class);
                    intent.putExtra("type", "forward_to_im");
                    intent.putExtra("forward_data_type", "forward_data_circle_article_message");
                    intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(
                            title, item.subject, String.format(Utils.getString(R.string.work_circle_article_share_from), GlobalSet.USERNAME),
                            Utils.getString(R.string.work_circle_im_share_type),
                            cover, linkData));
                    startActivity(intent);

                }
                // The menu is dismissed after any item, including ones that only open a dialog.
                menuView.dismissMenu();

            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Comment menu. Admin: reply 0, copy 1, delete 2. Other user: reply 0, copy 1. Own comment:
     * copy 0, delete 1. The conditions below map each tapped index back to its action for
     * whichever layout was built.
     */
    @SuppressLint("NewApi")
    public void showReplyMySelfActionSheet(final int replyPosition, final int replyToPosition, final boolean isAdministrator, final boolean isOther) {
        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));

        if (isAdministrator) {
            menuView.addItems(2, new String[]{Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete)});
        } else if (isOther) {
            menuView.addItems(-1, new String[]{Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy)});
        } else {
            menuView.addItems(1, new String[]{Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete)});
        }
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {

                if ((itemPosition == 0 && !isAdministrator && !isOther) || (itemPosition == 1 && isAdministrator) || (itemPosition == 1 && isOther)) {
                    // Copies the comment's text to the clipboard through the ClipboardManager
                    // fetched in initData.
                    mClipboardManager.setText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).rpcontent);
                    Toast.makeText(CircleListActivity.this, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
                } else if ((itemPosition == 1 && !isAdministrator && !isOther) || (itemPosition == 2 && isAdministrator)) {
                    MAWorkGroupManager.groupArticleDelReplyfromnet(new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // On success the comment is removed at the indices captured when the
                            // sheet opened, and the count text is lowered by one through
                            // changeStringCount.
                            circleList.get(replyPosition).workGroupArticleReplayinfos.remove(replyToPosition);

                            circleList.get(replyPosition).reply = CircleUtils.changeStringCount(circleList.get(replyPosition).reply, -1);
                            notifyItemChanged(replyPosition);
                        }
                    }, requestErrorHandler, circleList.get(replyPosition).id, circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).id);
                } else if ((itemPosition == 0 && isAdministrator) || (itemPosition == 0 && isOther)) {
                    // Opens the input 200 ms later, after dismissMenu has closed the sheet. The
                    // hint names the target by nickname when that comment was nickname-posted, and
                    // by real name otherwise. replyPosition and replyToPosition were already
                    // stored by onCommentClick.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            commentInputCIL.setVisibility(View.VISIBLE);
                            if ("1".equals(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).nicknameReply)) {
                                commentInputCIL.showEditText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).getRuid().nickName);
                            } else {
                                commentInputCIL.showEditText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).getRuid().name);
                            }

                            commentInputCIL.enableCircleButtons(CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(replyPosition)), CircleUtils.isNowNickName(circleList.get(replyPosition)));
                        }
                    }, 200);
                }
                menuView.dismissMenu();
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Circle menu from the top bar. Admin: [share], members, edit, transfer, disband. Others:
     * [share], members. Without share, every later index moves down by one, which is why each
     * branch below checks isCanShare.
     */
    public void showFolloEditActionSheet(boolean isAdministrator, boolean isCanShare) {
        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));

        if (isAdministrator) {
            if (isCanShare) {
                menuView.addItems(new String[]{getString(R.string.work_circle_item_share), getString(R.string.circle_follow_member), getString(R.string.work_circle_tab_listbar_edit), getString(R.string.work_circle_item_transfer_administrator), getString(R.string.work_circle_item_disband)});
            } else {
                menuView.addItems(new String[]{getString(R.string.circle_follow_member), getString(R.string.work_circle_tab_listbar_edit), getString(R.string.work_circle_item_transfer_administrator), getString(R.string.work_circle_item_disband)});
            }
        } else {
            if (isCanShare) {
                menuView.addItems(new String[]{getString(R.string.work_circle_item_share), getString(R.string.circle_follow_member)});
            } else {
                menuView.addItems(new String[]{getString(R.string.circle_follow_member)});

            }

        }

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {

                // Builds the in-app circle link and the share card from the circle's name, remarks
                // and cover, then opens the chat picker to forward it.
                if (itemPosition == 0 && isCanShare) {
                    String linkData = IntentLinkUtil.getInnerAppLinkData("quanzi/",
                            "param?type=quanzi&id=" + circleInfo.id);
                    Intent intent = new Intent(CircleListActivity.this, StartGroupChatActivity.class);
                    intent.putExtra("type", "forward_to_im");
                    intent.putExtra("forward_data_type", "forward_data_circle_message");
                    intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(
                            circleInfo.name, circleInfo.remarks, String.format(Utils.getString(R.string.work_circle_share_from), GlobalSet.USERNAME),
                            Utils.getString(R.string.work_circle_im_share_type),
                            circleInfo.cover, linkData));
                    startActivity(intent);

                } else if ((itemPosition == 1 && isCanShare) || (itemPosition == 0 && !isCanShare)) {
                    Intent intent = new Intent(CircleListActivity.this, FollowMemberActivity.class);
                    intent.putExtra("circle_id", circleId);
                    intent.putExtra("circleInfo", circleInfo);
                    // Members and edit both use REQUEST_CIRCLE_EDIT, so an OK result from either
                    // reloads the whole detail.
                    startActivityForResult(intent, REQUEST_CIRCLE_EDIT);
                } else if ((itemPosition == 2 && isCanShare) || (itemPosition == 1 && !isCanShare)) {
                    Intent intent = new Intent(CircleListActivity.this, EditCircleActivity.class);
                    intent.putExtra("edit_id", circleId);
                    intent.putExtra("edit_name", circleInfo);
                    startActivityForResult(intent, REQUEST_CIRCLE_EDIT);
                } else if ((itemPosition == 3 && isCanShare) || (itemPosition == 2 && !isCanShare)) {
                    // The default circle, type "2", can be neither transferred nor disbanded. Only
                    // a toast is shown.
                    if ("2".equals(circleInfo.type)) {
                        showToast(R.string.work_circle_default_transfer_toast);
                        return;
                    } else {
                        Intent intent = new Intent(CircleListActivity.this, TransferAdminActivity.class);
                        intent.putExtra(CIRCLE_ID, circleId);
                        // Unlike the follow-button path, this transfer keeps the follow, so the
                        // result only updates the admin in the header.
                        startActivityForResult(intent, REQUEST_TRANSFER_ADMIN_WITH_FOLLOW);
                    }
                } else if ((itemPosition == 4 && isCanShare) || (itemPosition == 3 && !isCanShare)) {
                    if ("2".equals(circleInfo.type)) {
                        showToast(R.string.work_circle_default_delete_toast);
                        return;
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(CircleListActivity.this);
                        builder.setIconVisible(false);
                        builder.setTitle(R.string.app_update_tip).setTitleInCenter(true);
                        builder.setMessageTxtGravity(Gravity.CENTER);
                        builder.setMessage(R.string.work_circle_dialog_delete_circle);
                        builder.setNegativeButton(R.string.work_circle_dialog_delete_ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        showProgressBar();
                                        // Disbanding comes back as WG_GROUP_DELETE_OK, which calls
                                        // back(true) to post the deleted event and close the
                                        // screen.
                                        MAWorkGroupManager.groupDeletfromnet(requestSuccessHandler, requestErrorHandler, circleInfo.id);
                                    }
                                });
                        builder.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }
                menuView.dismissMenu();
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Marks an article as closed to comments on the client only: reply_options "1" (any value
     * other than "0" blocks the comment button), a count of "0" and an empty reply list. It is
     * used after a close request succeeds and when a send fails with code 121203.
     */
    public void showFobiddenComment(int position) {
        circleList.get(position).reply_options = "1";
        circleList.get(position).reply = "0";
        circleList.get(position).workGroupArticleReplayinfos.clear();

        circleListAdapter.notifyItemChanged(circleListAdapter.getHeadViewCount() + position);
    }

    /**
     * Shared error path for most requests. It hides the progress bar and toasts any message. For
     * detail or list load failures it also marks the list as failed and redraws it. With arg1
     * 110501 it posts a CircleFollowObject of type 1 for this circle id, the same type back(true)
     * posts after a disband.
     */
    private Handler requestErrorHandler =
            new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    hideProgressBar();

                    if(msg.obj != null){
                        Toast.makeText(CircleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }

                    if (msg.what == Constants.WG_GROUP_ARTICLELIST_GET_ERROR || msg.what == Constants.WG_GROUP_DETAIL_GET_ERROR) {
                        contentRV.setRequestFail(PAGE_LIMIT);
                        circleListAdapter.notifyDataSetChanged();
                        if (msg.arg1 == 110501) {
                            WorkGroupinfo Info = new WorkGroupinfo();
                            Info.id = CircleListActivity.this.circleId;
                            CircleFollowObject followObject = new CircleFollowObject(Info);
                            followObject.type = 1;
                            EventBus.getDefault().post(followObject);
                        }
                    }
                }
            };


    /**
     * Shared success path that dispatches on msg.what: detail loaded, follow, unfollow and circle
     * deleted. Any other what value is taken as a page of articles, cast to WorkGroupArticlesinfo
     * and appended.
     */
    private Handler requestSuccessHandler =
            new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    hideProgressBar();
                    if (msg.what == Constants.WG_GROUP_DETAIL_GET_OK) {
                        mobark_img_third.setOnClickListener(CircleListActivity.this);
                        GetGroupDetailResponse result = (GetGroupDetailResponse) msg.obj;
                        // Reports the first page's count against PAGE_LIMIT so the list can decide
                        // whether load-more stays active.
                        contentRV.setRequestSuccess(result.getworkGroupArticlesinfo().workGroupArticleinfos.size(), PAGE_LIMIT);
                        circleInfo = result.getWorkGroupData();
                        // Saves the cover key that initData checks on the next launch, so the
                        // header can show the cached cover right away.
                        CircleUtils.saveCircleCover(CircleListActivity.this, circleId, circleInfo.bgImg);
                        circleListAdapter.setCircleInfo(circleInfo);
                        if (result.getworkGroupArticlesinfo().workGroupArticleinfos == null || result.getworkGroupArticlesinfo().workGroupArticleinfos.size() == 0) {
                            noArticleRL.setVisibility(View.VISIBLE);
                            if ("1".equals(circleInfo.followed)) {
                                addArticleTV.setVisibility(View.VISIBLE);
                            } else {
                                addArticleTV.setVisibility(View.GONE);
                            }
                        } else {
                            noArticleRL.setVisibility(View.GONE);
                        }
                        // Refresh replaces the list rather than merging it. The same list instance
                        // is given back to the adapter, and the cursor restarts from this
                        // response's ts.
                        circleList.clear();
                        circleList.addAll(result.getworkGroupArticlesinfo().workGroupArticleinfos);
                        circleListAdapter.setdatas(circleList);
                        circleListAdapter.notifyDataSetChanged();
                        ts = result.getworkGroupArticlesinfo().ts;
                    } else if (msg.what == Constants.WG_GROUP_FOLLOW_OK) {

                        hideProgressBar();
                        circleInfo.followed = "1";

                        // The follower count is stored as text. Following moves "12" to "13", and
                        // the header row 0 is rebound.
                        circleInfo.follows = (Integer.parseInt(circleInfo.follows) + 1) + "";
                        circleListAdapter.notifyItemChanged(0);

                        //关注之后改变文章样式
                        if(circleList == null || circleList.size() == 0){
                            noArticleRL.setVisibility(View.VISIBLE);
                            addArticleTV.setVisibility(View.VISIBLE);
                        }

                        Toast.makeText(CircleListActivity.this, getString(R.string.work_circle_list_follow_success), Toast.LENGTH_SHORT).show();
                    } else if (msg.what == Constants.WG_GROUP_CANCELFOLLOW_OK) {
                        hideProgressBar();

                        circleInfo.followed = "0";

                        circleInfo.follows = (Integer.parseInt(circleInfo.follows) - 1) + "";
                        circleListAdapter.notifyItemChanged(0);

                        if(circleList == null || circleList.size() == 0){
                            noArticleRL.setVisibility(View.VISIBLE);
                            addArticleTV.setVisibility(View.GONE);
                        }
                        Toast.makeText(CircleListActivity.this, getString(R.string.work_circle_list_follow_cancel_success), Toast.LENGTH_SHORT).show();

                    } else if (msg.what == Constants.WG_GROUP_DELETE_OK) {
                        hideProgressBar();
                        showToast(R.string.work_circle_dialog_delete_circle_success);
                        back(true);
                    } else {
                        WorkGroupArticlesinfo result = (WorkGroupArticlesinfo) msg.obj;
                        contentRV.setRequestSuccess(result.workGroupArticleinfos.size(), PAGE_LIMIT);
                        // Load-more appends to the end, and ts advances to the cursor of this
                        // page.
                        circleList.addAll(result.workGroupArticleinfos);
                        circleListAdapter.notifyDataSetChanged();
                        ts = result.ts;
                    }
                }

            };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TRANSFER_ADMIN:

                // After the admin role is handed over from the follow button, the user's own
                // follow is cancelled and the new admin is set locally in the header.
                if (resultCode == RESULT_OK && null != data) {
                    showProgressBar();
                    MAWorkGroupManager.groupCancelFollowfromnet(requestSuccessHandler, requestErrorHandler, circleId);
                    circleInfo.setAdministrator(data.getStringExtra("trans_id"));
                    circleListAdapter.notifyItemChanged(0);

                }
                break;
            case REQUEST_TRANSFER_ADMIN_WITH_FOLLOW:
                if (resultCode == RESULT_OK && null != data) {

                    circleInfo.setAdministrator(data.getStringExtra("trans_id"));
                    circleListAdapter.notifyItemChanged(0);

                }
                break;
            case REQUEST_CIRCLE_ARTICLE_DETAIL:
                if (resultCode == RESULT_OK) {
                    // CircleDetailActivity passes the edited article back through a static field.
                    // If its top flag changed, the list order may change, so the whole detail is
                    // reloaded. Otherwise the entry is replaced in place and keeps the list's
                    // isSeeAll state.
                    WorkGroupArticleinfo result = CircleDetailActivity.requestResultForBack;
                    if (result == null)
                        return;
                    if (!result.top.equals(circleList.get(detailPosition).top)) {
                        showProgressBar();
                        requestCircleDetail();
                    } else {
                        result.isSeeAll = circleList.get(detailPosition).isSeeAll;
                        circleList.set(detailPosition, result);
                        notifyItemChanged(detailPosition);
                    }
                } else if (resultCode == CircleDetailActivity.DETAIL_CIRCLE_RESULT_DELETE) {
                    // The article was deleted in the detail screen, so it is removed here and the
                    // empty state is updated in the same way as after an in-list delete.
                    circleList.remove(detailPosition);
                    notifyItemRemoved(detailPosition);
                    if (circleList.size() == 0) {
                        noArticleRL.setVisibility(View.VISIBLE);
                        if ("1".equals(circleInfo.followed)) {
                            addArticleTV.setVisibility(View.VISIBLE);
                        } else {
                            addArticleTV.setVisibility(View.GONE);
                        }
                    }
                }

                // Cleared after each detail return so a later return cannot reuse a stale article.
                CircleDetailActivity.requestResultForBack = null;
                break;

            case REQUEST_CIRCLE_EDIT:
                if (resultCode == RESULT_OK) {
                    // Shows the refresh spinner and reloads, because an edit, or a return from the
                    // members screen, can change both the header and the articles.
                    refreshView.setRefreshing(true);
                    contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                    requestCircleDetail();
                }
                break;
            case REQUEST_CIRCLE_BG_EDIT:
                if (resultCode == RESULT_OK && null != data) {

                    // The new background URL updates the header and the saved cover key that
                    // initData reads on the next launch.
                    String circle_back_bg_url = data.getStringExtra("circle_back_bg_url");
                    circleInfo.bgImg = circle_back_bg_url;
                    CircleUtils.saveCircleCover(this,circleId,circleInfo.bgImg);
                    circleListAdapter.notifyItemChanged(0);
                }
                break;
            // Adds each picked person as an @ mention. The first replaces the @ the user typed
            // (resolveAtResultByEnterAt), and the rest are appended. If current text plus a name
            // would exceed 198 characters, for example 190 + 10, it stops with a toast, drops the
            // typed @ just before the cursor and returns. The shared static selection is cleared
            // on both paths.
            case 1204:
            	if (resultCode == RESULT_OK) {
                     ArrayList<EnterDetailInfo>  addPersonList=new ArrayList<EnterDetailInfo>();
                     addPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);
                     Log.e("selectPersionList 1", "="+selectPersionList.size());
                     for(int i=0;i<addPersonList.size();i++){
                         EnterDetailInfo info=new EnterDetailInfo();
                         info.mName=addPersonList.get(i).mName;
                         info.username=addPersonList.get(i).username;
                         if(work_cirle_edit.getText().toString().length()+info.mName.length()>198){
                             showToast("评论字数不能超过200");

                             StartGroupChatActivity.groupChatSelectPerson.clear();
                             int index=work_cirle_edit.getSelectionStart();
                             String at=work_cirle_edit.getText().subSequence(index-1, index).toString();
                             if("@".equals(at)){
                                 Editable replace = work_cirle_edit.getText().replace(index - 1, index, "");
                                 work_cirle_edit.setText(replace);
                                 work_cirle_edit.setSelection(index-1);
                             }
                             return;
                         }
                         Log.e("selectPersionList 2", "="+selectPersionList.size());
                         if(i==0){
                             work_cirle_edit.resolveAtResultByEnterAt(info);
                         }else{
                             work_cirle_edit.resolveAtResult(info);
                         }
                         Log.e("selectPersionList 3", "="+selectPersionList.size());
                     }
                     Log.e("selectPersionList 4", "="+selectPersionList.size());
                     // This copy of the editor's real user list is used only for the log line
                     // below.
                     ArrayList<EnterDetailInfo> selectPersionList1 = new ArrayList<EnterDetailInfo>();
                     selectPersionList1.addAll(work_cirle_edit.getRealUserList());
                     Log.e("selectPersionList 5", "="+selectPersionList1.size());
                     StartGroupChatActivity.groupChatSelectPerson.clear();
                 }
                 break;

            default:
                break;
        }
    }





     @Override
     public void onClick(View v) {
         switch(v.getId()){
             case R.id.mobark_img_back:
            	 back(false);
                 break;
             case R.id.mobark_img_more:

                 // The more menu opens only after the detail has loaded circleInfo. The current
                 // user counts as admin when the account matches the administrator's userid,
                 // ignoring case, and sharing is offered unless the type is "3".
                 if (circleInfo != null) {
                     boolean isAdministrator = Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleInfo.getAdministrator().userid);
                     boolean isCanShare = !"3".equals(circleInfo.type);
                     showFolloEditActionSheet(isAdministrator, isCanShare);
                 }

                 break;

             case R.id.mobark_circle_list_add_article:
                 // Opens the article-type chooser for this circle.
                 SelectWorkCirleTypeActivity.actionStart(this, 0, 999, 0, circleInfo);
                 break;
         }
     }

    /**
     * Another screen reports a change to a circle. When it is this circle, the empty layout is
     * hidden and the detail is reloaded.
     */
    public void onEventMainThread(WorkCircleInfoRefreshEvent result)
    {
        if (result != null) {

            if(result.workGroupinfo.id.equals(circleInfo.id)){

                noArticleRL.setVisibility(View.GONE);
                requestCircleDetail();
            }
        }
    }

    /**
     * A push event for this circle makes the current account the administrator locally and rebinds
     * the header.
     */
    public void onEventMainThread(CirclePushEvent result) {
        if (result != null) {
            if(result.id.equals(circleId)){
                circleInfo.setAdministrator(Global.getInstance().getPersonInfo().getAccount());
                circleListAdapter.notifyItemChanged(0);
            }
        }


    }


     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean handled;
         // Only the first back-key press, not auto-repeats, goes through back(false) so the follow
         // event is posted. All other keys keep the default handling.
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
             back(false);
             handled = true;
         } else {
             handled = super.onKeyDown(keyCode, event);
         }

         return handled;
     }

    /**
     * Posts the current circleInfo as a CircleFollowObject so listening screens can update their
     * follow state. A type of 1 marks the circle as disbanded. The activity finishes afterwards.
     */
    public void back(boolean isDelete){
        CircleFollowObject followObject = new CircleFollowObject(circleInfo);
        if(isDelete) {
            followObject.type = 1;
        }
        EventBus.getDefault().post(followObject);
        finish();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in initData so the bus stops delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
