/*
 * Composes and publishes a post to a work circle: plain text, images, a recorded or picked video,
 * a location, text or images shared from other apps, an H5 link card, attached documents, or a
 * long article with a cropped cover. The field type records which kind of post is being built; the
 * launch intent, the media pickers and the delete buttons change it, and it decides both the
 * publish path in initMAWorkGroupManage and which fields a saved draft keeps. A post with local
 * files first uploads them, and handlerOk then receives the server paths and sends the post; kinds
 * without files are sent at once. Success posts a refresh event on the EventBus and finishes the
 * screen. haveData, called after most edits, computes whether anything can be published and sends
 * handlerOk a message that enables or greys out the publish button. onCreate must run its setup
 * steps in a fixed order, because each step uses views or lists created by the steps before it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.ImageUtil;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.clipimage.ClipImageActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.TopicAdapter;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.circleat.RichEditBuilder;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mobileark.ui.widget.msg.Emoji;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.EmojiGridAdapter;
import com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter;
import com.welmerex.mobileark.ui.widget.richeditor.RichEditor;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.FileUtils;
import com.welmerex.util.GetImagePath;
import com.welmerex.util.IMUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Implements the grid's delete callback and the media selector callback, so image picks and
 * removals come back here and update the upload lists.
 */
public class ShowWorkCirleActivity extends BaseActivity implements View.OnClickListener,
		SimpleGridAdapter.OnImageDeleteListener, MediaSelector.MediaSelectCallback {
	private LinearLayout show_work_cirle_lay;
	// 在所属工作圈里面
	private RelativeLayout select_contact_lay; // 选择联系人布局
	private TextView select_contact_name; // 选择人
	private TextView select_contact_num; // 选择人数
	/**
	 * Handed to RichEditBuilder as the mention list of the edit text; publishing joins its
	 * usernames, and drafts store it as followsinfolist.
	 */
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>(); // 选择的人

	/**
	 * Scratch copy of the contact picker's static selection, used only while an INVITE_PEOPLE
	 * result is processed.
	 */
	private ArrayList<EnterDetailInfo> addPersonList = new ArrayList<EnterDetailInfo>();
	private TextView work_cirle_name;
	/**
	 * Passed unchanged as the follow-id argument of every publish call.
	 */
	private String followIds = "";
	/**
	 * Index into WorkCircleFragment.circleSelectList that picks the default target circle; it must
	 * be a valid index whenever that list is non-empty.
	 */
	private int selectPosition = 0;

	// 编辑框
	private RichEditText work_cirle_edit;
	private ScrollView work_cirle_edit_lay;

	// 九宫格图片
	private AutoExpandGridView work_cirle_upload_gridview;
	private SimpleGridAdapter simpleGridAdapter;
	private String mPhotoPath;
	private List<String> mData;
	/**
	 * Kept in the same order as mSelectedOrignPaths, so index i in both lists refers to the same
	 * picked image.
	 */
	private ArrayList<String> mSelectedPaths; // 上传的照片路径（相机的路径、工作圈的尺寸）
	private ArrayList<String> mSelectedOrignPaths; // 上传的照片路径（原图的路径）

	/**
	 * Originals received through an external share; they are appended to mSelectedOrignPaths once
	 * the share has been processed.
	 */
	private ArrayList<String> mShareSelectedPaths; // 分享的（单张 、多张图片）
	private ArrayList<String> mShareThumbnailPaths; // 分享图片的缩略图路径
	// 视频

	private RelativeLayout video_lay;
	private ImageView video_image;
	private Button video_playVideo;
	private ImageView video_delete;

	/**
	 * Created on first use in photoSelecter() and reused, with its options set again on every
	 * call.
	 */
	private MediaSelector photoSelecter;

	// 底部的图标
	private ImageView foot_grid_view_image_select, foot_face_image_file,
			foot_aite_select, foot_face_image_select, foot_topic_select,
			foot_add_select, foot_video_image_select;

	private LinearLayout foot_add_lay, foot_face_image_lay;// 表情批量布局
	private LinearLayout mLlEmojiDots;
	private ViewPager mVpEmoji;
	private LayoutInflater layoutInflater;
	private List<View> mEmojiViews;
	private List<ImageView> mEmojiDotViews;
	private EmojiConfigUtil mEmojiConversionUtil;
	private List<List<Emoji>> mEmojis;

	// 根据所在定位布局
	private LinearLayout location_lay;
	private TextView location_name;
	private ImageView location_dele;
	/**
	 * Place name shown in location_lay; an empty string means the post has no location.
	 */
	private String location = "";
	/**
	 * Coordinates as "latitude,longitude", sent together with the place name.
	 */
	private String location_mars = "";

	// 关注列表
	public static ArrayList<WorkGroupinfo> circleList = new ArrayList<WorkGroupinfo>();
	private RelativeLayout share_lay;
	private TextView share_text; // 分享标题
	/**
	 * Text to be re-saved when a share is stored as a draft.
	 */
	private String sharedText; // 分享的文本
	private LinearLayout top_lay;
	// 分享的html
	private LinearLayout mobark_circle_html_share_layout; // 分享的html容器
	private ImageView mobark_circle_html_share_image; // 分享的图片
	private TextView mobark_circle_html_share_title; // 分享的标题
	private TextView mobark_circle_html_share_desc; // 分享的描述
	private TextView mobark_circle_html_share_from; // 分享的来源
	// 当没有检查到定位时候显示该布局
	private LinearLayout default_location_lay;

	private RelativeLayout work_circle_nickname_layout;
	private ImageView work_circle_nickname_img_left;
	private TextView work_circle_nickname_text;
	private ImageView work_circle_nickname_img_right;
	private RecyclerView topicRecycle;// 话题容器
	private TopicAdapter topicAdapter;
	private View work_cirle_image_bottom;

	/**
	 * Request codes for results handled in onActivityResult. A cancel under the initial codes
	 * (LOCATION_RESQUEST, VIDEO_RESQUEST) finishes the screen, while the ADD_* codes used by the
	 * footer buttons keep it open.
	 */
	private final int WORK_CIRLE_LIST_RESQUEST = 0;
	private final int LOCATION_RESQUEST = 1;
	private final int ADD_LOCATION_RESQUEST = 11;
	private final int VIDEO_RESQUEST = 3;
	private final int ADD_VIDEO_RESQUEST = 33;
	private final int IMAGE_PREVIEW = 4;

	/**
	 * TYPE_CIRLE_INFO here means the screen was opened from a circle's detail page, which decides
	 * which refresh event is posted on success.
	 */
	private int fromWhere = 0;
	/**
	 * Current post kind, one of the TYPE_* constants. It selects the publish path and the draft
	 * fields, and it changes as media is added or removed.
	 */
	private int type = 1;
	/**
	 * Reply permission as "0" or "1", updated from WorkCircleManagePermiActivity under request
	 * code 12.
	 */
	private String replyOption = "0";
	/**
	 * "1" posts under the nickname, "0" under the real name; it is toggled by the nickname switch
	 * and stored in drafts.
	 */
	private String privacyOptions = "0";
	/**
	 * True when the image selector was opened automatically at start; cancelling it with nothing
	 * chosen then finishes the screen.
	 */
	private boolean imageCallback = false;

	/**
	 * Id of the circle the post goes to, sent as the group argument of every publish call.
	 */
	private String workCirleId = "";
	private WorkGroupinfo workGroupinfo;
	/**
	 * Whether the target circle supports nickname posting; when false, the nickname switch is
	 * shown disabled.
	 */
	private  boolean isPrivacy = false;
	// 长文
	private RelativeLayout long_article_lay;
	private RelativeLayout add_cover_lay;
	private ImageView long_article_cover;
	private EditText long_article_title;
	private TextView work_circle_article_tv;
	private RichEditor work_cirle_webview;
	private RelativeLayout long_article_click;
	/**
	 * The draft being edited. When it is non-null, initData restores from it and the back key
	 * compares the current state against it.
	 */
	private WorkGroupArticleinfo workGroupArticleinfo;
	/**
	 * HTML body returned by RichEditorActivity, sent as the content of a long article.
	 */
	private String longArticleContent = "";
	/**
	 * Cover path of the long article; setPicToView2 replaces it with the single cropped cover
	 * path.
	 */
	private ArrayList<String> longArticlePath = new ArrayList<String>();

	/**
	 * Set once the user changes anything in edit mode; when it stays false, leaving the screen
	 * skips the draft prompt.
	 */
	private boolean isEdit = false;
	/**
	 * True once the followed-circle list has arrived from the network.
	 */
	private boolean getCircleLsit = false;

	/**
	 * Message codes for handlerOk. EDIT_CHECK shares the value 12 with PROHIBIT_COMMET_REQUEST,
	 * but one travels only through the handler and the other only as a request code, so they never
	 * meet.
	 */
	public static final int SHOW_ENABLE = 10;
	public static final int SHOW_DISABLE = 11;
	public static final int EDIT_CHECK = 12;
	public static final int CAMERA_MICROPHONE_PERM = 101;

	public static final int INVITE_PEOPLE = 1204;

	public static final int IMAGE_RESQUEST = 2;
	public static final int PROHIBIT_COMMET_REQUEST = 12;

	private TextView work_cirle_edit_num;
	private ImageView mannage_permision;

	private MediaItem mediaItem;
	/**
	 * Set by startContact; true when the contact picker was opened by typing "@" in the text.
	 */
	private boolean needDelete;

	private LinearLayout show_work_cirle_file_lay;

	/**
	 * Action of the launching intent, read later when the followed-circle list arrives.
	 */
	private String action;

	/**
	 * Subfolder under the app's file root that holds the long article cover files.
	 */
	public static String CIRCLE_FILE = "circle/";

	/**
	 * Chosen topics, capped at three by the topic button and the picker result.
	 */
	private List<String> topicList = new ArrayList<String>();

	/**
	 * Post kinds stored in type and in drafts. TYPE_FILE and TYPE_LONG_ARTICLE also serve as
	 * request codes for the document picker and the rich editor, and TYPE_CIRLE_INFO is used only
	 * as a fromWhere marker.
	 */
	public static final int TYPE_WORD = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_LOCATION = 4;
	public static final int TYPE_SHARE = 5;
	public static final int TYPE_BIG_VIDEO = 6;
	public static final int TYPE_H5_SHARE = 7;
	public static final int TYPE_CIRLE_INFO = 999;
	final public static int TYPE_FILE = 8; // 文件
	final public static int TYPE_LONG_ARTICLE = 9; // 长文
	private String videoPath, thumbnailVideoPath;
	/**
	 * Upload list in the order [thumbnail, video]; the upload result handler reads index 0 as the
	 * snapshot and index 1 as the video.
	 */
	private ArrayList<String> videoPathList;

	/**
	 * Timestamped file that receives the camera shot and the crop output for the long article
	 * cover.
	 */
	private String IMAGE_FILE_LOCATION = null;
	private Uri imageUri = null;

	/**
	 * Attached documents; it is replaced as a whole by the document picker's result.
	 */
	private List<DocumentList> documentLists = new ArrayList<DocumentList>();
	/**
	 * Prevents a double publish: it is set on the first tap and cleared only by the upload and
	 * publish error paths.
	 */
	private boolean isSend = false;
	/**
	 * Set when initData opens the document picker for a new file post, so cancelling that picker
	 * finishes the screen.
	 */
	private boolean fileCallback = false;

	/**
	 * Opens the composer for a new post of the given kind; the context must be an Activity,
	 * because the result is requested through it.
	 */
	public static void actionStart(Context context, int type, int request, int selectPosition, int fromWhere) {
		Intent intent = new Intent(context, ShowWorkCirleActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("selectPosition", selectPosition);
		intent.putExtra("fromWhere", fromWhere);
		((Activity) context).startActivityForResult(intent, request);
	}

	/**
	 * Opens the composer on an existing draft; the serialized WorkGroupArticleinfo puts initData
	 * into edit mode.
	 */
	public static void actionStart(Context context, int type, int request, WorkGroupArticleinfo workGroupArticleinfo) {
		Intent intent = new Intent(context, ShowWorkCirleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("type", type);
		bundle.putSerializable("WorkGroupArticleinfo", workGroupArticleinfo);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, request);
	}

	/**
	 * Used from a circle's detail page: with fromWhere set to TYPE_CIRLE_INFO, initData takes the
	 * passed WorkGroupinfo as the target, and success refreshes that page instead of the main
	 * list.
	 */
	public static void actionStart(Context context, int type, int request, int selectPosition, int fromWhere,
			WorkGroupinfo workGroupinfo) {
		Intent intent = new Intent(context, ShowWorkCirleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("type", type);
		intent.putExtra("selectPosition", selectPosition);
		intent.putExtra("fromWhere", fromWhere);
		bundle.putSerializable("WorkGroupinfo", workGroupinfo);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, request);
	}

	/**
	 * Opens an H5 link share. initData's TYPE_H5_SHARE branch reads the card fields back, and a
	 * non-empty appId alone lets haveData enable publishing.
	 */
	public static void actionStart(Context context, int type, int request, String title, String desc, String appName,
			String appId, String imgUrl, String link) {
		Intent intent = new Intent(context, ShowWorkCirleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("type", type);
		intent.putExtra("selectPosition", 0);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		intent.putExtra("appName", appName);
		intent.putExtra("appId", appId);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("link", link);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_work_cirle);
		setSwipeBackEnable(false);
		// findAllButton runs first so that setHeader finds the header views; initGridView needs
		// the grid looked up by initId, and initEmoji needs the emoji pages loaded in initData.
		findAllButton();
		setHeader();
		initId();
		initGridView();
		initData();
		initEmoji();
		// Runs last, so the publish button reflects whatever initData restored.
		haveData();
	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.work_circle_pop_add_circle));
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText("发表");
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backWorkCirle();
			}
		});

		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard stays set until an upload or publish error clears it; on success the
				// screen finishes instead.
				if (!isSend) {
					isSend = true;
					// getCircleLsit is true only after the follow list has come back, so this
					// refusal applies only when the network really returned no followed circles.
					if (getCircleLsit && circleList.size() == 0) {
						showToast("对不起，您还没有关注的圈子");
					} else {
						MobileArkUAAAgent
								.getInstance(ShowWorkCirleActivity.this)
								.onEvent(
										"MP_PUBLISHEDARTICLES_CLICK",
										UAANickNames.MP_PUBLISHEDARTICLES_CLICK,
										"ShowWorkCirleActivity");
						// The button is greyed out and disabled here, before the request starts,
						// so it cannot be pressed again while the progress bar shows.
						mobark_righttitle.setTextColor(Color
								.parseColor(Utils
										.getString(R.color.gray)));
						mobark_righttitle.setEnabled(false);
						showProgressBar();
						initMAWorkGroupManage();
					}
				}
			}
		});

	}

	private void initId() {

		top_lay = (LinearLayout) $(R.id.top_lay);
		show_work_cirle_lay = (LinearLayout) $(R.id.show_work_cirle_lay);
		select_contact_lay = (RelativeLayout) $(R.id.select_contact_lay);
		select_contact_name = (TextView) $(R.id.select_contact_name);
		select_contact_num = (TextView) $(R.id.select_contact_num);
		work_cirle_name = (TextView) $(R.id.work_cirle_name);

		work_cirle_edit_lay = (ScrollView) $(R.id.work_cirle_edit_lay);
		work_cirle_edit = (RichEditText) $(R.id.work_cirle_edit);
		work_cirle_edit_lay.setOnClickListener(this);
		work_cirle_edit.setOnClickListener(this);

		work_cirle_upload_gridview = (AutoExpandGridView) $(R.id.work_cirle_upload_gridview);
		foot_grid_view_image_select = (ImageView) $(R.id.foot_grid_view_image_select);

		video_lay = (RelativeLayout) $(R.id.video_lay);
		foot_video_image_select = (ImageView) $(R.id.foot_video_image_select);

		foot_face_image_select = (ImageView) $(R.id.foot_face_image_select);
		foot_face_image_file = (ImageView) $(R.id.foot_face_image_file);

		foot_aite_select = (ImageView) $(R.id.foot_aite_select);

		foot_topic_select = (ImageView) $(R.id.foot_topic_select);

		foot_add_select = (ImageView) $(R.id.foot_add_select);

		location_lay = (LinearLayout) $(R.id.location_lay);
		location_name = (TextView) $(R.id.location_name);
		location_dele = (ImageView) $(R.id.location_dele);

		video_image = (ImageView) $(R.id.video_image);
		video_playVideo = (Button) $(R.id.video_playVideo);
		video_delete = (ImageView) $(R.id.video_delete);

		foot_face_image_lay = (LinearLayout) $(R.id.foot_face_image_lay);
		foot_add_lay = (LinearLayout) $(R.id.foot_add_lay);

		mLlEmojiDots = (LinearLayout) $(R.id.ll_msg_emoji_dots);
		mVpEmoji = (ViewPager) $(R.id.vp_msg_emoji);

		share_lay = (RelativeLayout) $(R.id.share_lay);
		share_text = (TextView) $(R.id.share_text);

		mobark_circle_html_share_layout = (LinearLayout) $(R.id.mobark_circle_html_share_layout);
		mobark_circle_html_share_image = (ImageView) $(R.id.mobark_circle_html_share_image);
		mobark_circle_html_share_title = (TextView) $(R.id.mobark_circle_html_share_title);
		mobark_circle_html_share_desc = (TextView) $(R.id.mobark_circle_html_share_desc);
		mobark_circle_html_share_from = (TextView) $(R.id.mobark_circle_html_share_from);

		default_location_lay = (LinearLayout) $(R.id.default_location_lay);
		work_circle_nickname_layout = (RelativeLayout) $(R.id.work_circle_nickname_layout);
		work_circle_nickname_img_left = (ImageView) $(R.id.work_circle_nickname_img_left);
		work_circle_nickname_img_right = (ImageView) $(R.id.work_circle_nickname_img_right);
		work_circle_nickname_text = (TextView) $(R.id.work_circle_nickname_text);

		topicRecycle = (RecyclerView) $(R.id.mobark_circle_topic);
		work_cirle_image_bottom = $(R.id.work_cirle_image_bottom);
		long_article_lay = (RelativeLayout) $(R.id.long_article_lay);
		add_cover_lay = (RelativeLayout) $(R.id.add_cover_lay);
		long_article_cover = (ImageView) $(R.id.dotted_border);
		// The cover keeps a 329:165 ratio of the width left after 30dp of margins. For a 1080px
		// window at density 3: 1080 - 90 = 990, and 990 * 165 / 329 = 496 in integer math.
		int screenWidth = ViewUtil.getWindowWidth(ShowWorkCirleActivity.this)-ViewUtil.dip2px(ShowWorkCirleActivity.this, 30);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(screenWidth*165/329));
		long_article_cover.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		add_cover_lay.setLayoutParams(lp2);
		long_article_title = (EditText) $(R.id.long_article_title);
		work_circle_article_tv = (TextView) $(R.id.work_circle_article_tv);
		work_cirle_webview = (RichEditor) $(R.id.work_cirle_webview);
		long_article_click = (RelativeLayout) $(R.id.long_article_click);

		final WebSettings webSettings = work_cirle_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		work_cirle_webview.getSettings().setAppCacheEnabled(true);
		work_cirle_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置缓存模式

		work_circle_article_tv.setOnClickListener(this);

		// The preview consumes every touch by returning true, so it cannot be scrolled or edited
		// in place. Lifting a finger anywhere on it opens RichEditorActivity with the current
		// HTML, and the result comes back under TYPE_LONG_ARTICLE.
		work_cirle_webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intentRichEditor = new Intent(
							ShowWorkCirleActivity.this, RichEditorActivity.class);
					intentRichEditor.putExtra("content", longArticleContent);
					startActivityForResult(intentRichEditor, TYPE_LONG_ARTICLE);
				}
				return true;
			}
		});

		// This view is made visible only when the preview is under 30dp tall, so a short article
		// still has something to tap that opens the same editor.
		long_article_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentRichEditor = new Intent(ShowWorkCirleActivity.this,
						RichEditorActivity.class);
				intentRichEditor.putExtra("content", longArticleContent);
				startActivityForResult(intentRichEditor, TYPE_LONG_ARTICLE);

			}
		});

		show_work_cirle_lay.setOnClickListener(this);
		select_contact_lay.setOnClickListener(this);
		foot_grid_view_image_select.setOnClickListener(this);
		location_name.setOnClickListener(this);
		location_dele.setOnClickListener(this);
		foot_video_image_select.setOnClickListener(this);
		video_playVideo.setOnClickListener(this);
		video_delete.setOnClickListener(this);
		foot_face_image_file.setOnClickListener(this);
		foot_face_image_select.setOnClickListener(this);
		foot_topic_select.setOnClickListener(this);
		foot_aite_select.setOnClickListener(this);
		foot_add_select.setOnClickListener(this);
		default_location_lay.setOnClickListener(this);
		work_circle_nickname_layout.setOnClickListener(this);

		work_cirle_edit_num = (TextView) $(R.id.work_cirle_edit_num);
		mannage_permision = (ImageView) $(R.id.mannage_permision);
		mannage_permision.setOnClickListener(this);

		show_work_cirle_file_lay = (LinearLayout) $(R.id.show_work_cirle_file_lay);
		long_article_cover.setOnClickListener(this);

		// 有内容模块授权时，切换底部占位线的显示
		if (MenuUtil.isLicensePage(this, "content")
				|| MenuUtil.isLicenseModule(this, "content")) {
			$(R.id.foot_zhanwei_line_1_1).setVisibility(View.VISIBLE);
			$(R.id.foot_zhanwei_line_1_5).setVisibility(View.GONE);
		}

		//@设置
		RichEditBuilder richEditBuilder = new RichEditBuilder();
		// The builder ties selectPersionList to the edit text as its mention list. Typing "@"
		// fires notifyAt, which opens the contact picker with needDelete set, so the typed "@" can
		// be replaced by the chosen mention.
		richEditBuilder.setEditText(work_cirle_edit)
				.setUserModels(selectPersionList)
				.setEditTextAtUtilJumpListener(new RichEditText.OnEditTextUtilJumpListener() {

					@Override
					public void notifyAt() {
						Log.e("notifyAt","   "+work_cirle_edit.getText().length());
						// No picker opens once the text is over 700 characters, the same limit the
						// watcher below enforces.
						if(work_cirle_edit.getText().length()<=700){
							startContact(true);
						}
					}
				})
				.setOnTextWatchListener(new RichEditText.OnTextWatchListener() {
					@Override
					public void afterTextChanged(Editable s) {
						// Text beyond 700 characters is cut off. Editable.replace edits s in
						// place, so pasting up to 705 characters leaves 700, and the cursor lands
						// at 700. The setText call re-enters this watcher with the shortened text.
						if (s.length() > 700) {
							showToast("请控制在700个字");
							work_cirle_edit.setText(s.replace(700, s.length(), ""));
							work_cirle_edit.setSelection(s.length());
						}
						// Debounce: each change cancels the pending EDIT_CHECK and schedules a new
						// one 100 ms later, so a burst of typing updates the counter and the
						// button state only once.
						handlerOk.removeMessages(EDIT_CHECK);
						handlerOk.sendEmptyMessageDelayed(EDIT_CHECK,100);
					}
				})
				.builder();

		long_article_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = long_article_title.getText().toString();
				// When the title fails the check with 100, it is replaced by the shortened form
				// from getCheckString and the cursor moves to its end; setText runs this watcher
				// once more with that text.
				if (!CircleUtils.checkString(text, 100)) {
					showToast(R.string.long_article_title_50);
					String reuslt = CircleUtils.getCheckString(text, 100);
					long_article_title.setText(reuslt);
					long_article_title.setSelection(reuslt.length());
				}

				// The title is one of the three parts a long article needs before publishing is
				// enabled.
				haveData();
			}
		});
		topicAdapter = new TopicAdapter(this);
		topicAdapter.setEdit(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		topicRecycle.setLayoutManager(layoutManager);
		topicRecycle.setAdapter(topicAdapter);
		// Removing a topic chip updates the topic icon for the three-topic cap and hides the strip
		// once the last topic is gone.
		topicAdapter.setOnDeleteClickListener(new TopicAdapter.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(View v, int position) {
				topicList.remove(position);
				topicAdapter.notifyDataSetChanged();
				if (topicList.size() == 3){
					foot_topic_select.setImageResource(R.drawable.mobark_circle_footicon_topic_un);
				} else{
					foot_topic_select.setImageResource(R.drawable.foot_topic_select);
				}
				if (topicList.size()<1){
					topicRecycle.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initData() {

		mEmojiConversionUtil = EmojiConfigUtil.getInstance(this);

		mEmojiViews = new ArrayList<View>();
		mEmojiDotViews = new ArrayList<ImageView>();
		mEmojis = mEmojiConversionUtil.getEmojiLists();
		mSelectedPaths = new ArrayList<String>();
		mSelectedOrignPaths = new ArrayList<String>();
		mShareSelectedPaths = new ArrayList<String>();
		mShareThumbnailPaths = new ArrayList<String>();

		videoPathList = new ArrayList<String>();

		Intent it = getIntent();
		if (it != null) {
			selectPosition = it.getIntExtra("selectPosition", 0);
		}

		// When the work circle screen already holds a circle list, that list becomes the shared
		// circleList and the entry at selectPosition becomes the default target. Otherwise the
		// followed circles are fetched, and WG_GROUP_CONCERNALL_GET_OK fills circleList later.
		if ((WorkCircleFragment.circleSelectList != null && WorkCircleFragment.circleSelectList.size() > 0)) {
			circleList = WorkCircleFragment.circleSelectList;
			workGroupinfo= WorkCircleFragment.circleSelectList.get(selectPosition);
			workCirleId = workGroupinfo.id;
			isPrivacy = workGroupinfo.isPrivacy();
			setPrivacyLayout(isPrivacy,privacyOptions);
			work_cirle_name.setText(workGroupinfo.name);
			if (GlobalSet.policy.isCanCircleNickName()){
				work_circle_nickname_layout.setVisibility(View.VISIBLE);
			}
		} else {

			MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(handlerOk,
					handlerOk, 16, 0);
		}

		//从工作圈详情跳转
		type = getIntent().getIntExtra("type", 0);
		fromWhere = getIntent().getIntExtra("fromWhere", 0);
		// Coming from a circle's detail page, the passed WorkGroupinfo replaces the default target
		// chosen above.
		if(fromWhere == TYPE_CIRLE_INFO){
			workGroupinfo = (WorkGroupinfo) getIntent().getSerializableExtra("WorkGroupinfo");
			if (workGroupinfo != null){
				workCirleId = workGroupinfo.id;
				work_cirle_name.setText(workGroupinfo.name);
				isPrivacy = workGroupinfo.isPrivacy();
				setPrivacyLayout(isPrivacy,privacyOptions);
			}
		}


		workGroupArticleinfo = (WorkGroupArticleinfo) getIntent()
				.getSerializableExtra("WorkGroupArticleinfo");

		// In edit mode, the draft's own privacy option and its circle's privacy flag ("1" marks a
		// circle that supports nicknames) are restored before the switch restores the content.
		if (workGroupArticleinfo != null) {
			if (GlobalSet.policy.isCanCircleNickName()){
				work_circle_nickname_layout.setVisibility(View.VISIBLE);
			}
			privacyOptions = workGroupArticleinfo.articlePrivacyOptions;
			isPrivacy = workGroupArticleinfo.groupPrivacyOptions.equals("1");
			if ("1".equals(privacyOptions)){
				setPrivacyLayout(isPrivacy,privacyOptions);
			}else {
				setPrivacyLayout(isPrivacy,privacyOptions);
			}
		}


		// For each kind, a draft being edited is restored, while a new post opens the matching
		// picker at once. A cancel in several of those pickers finishes this screen.
		switch (type) {
		case TYPE_WORD: // 文字
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showSoftInput();
				}
			},200);
			if (workGroupArticleinfo != null) {
				editController();
			}
			break;
		case TYPE_IMAGE: // 图片
			if (workGroupArticleinfo != null) {
				editController();
				// Drafts store the thumbnails followed by the originals in one list, so the list
				// is split in half: with 3 images, the 6 entries give thumbnails at 0–2 and
				// originals at 3–5.
				List<String> mSelectedPathsCopy = workGroupArticleinfo.urlslist;
				mSelectedPaths.addAll(mSelectedPathsCopy.subList(0,
						mSelectedPathsCopy.size() / 2));
				mSelectedOrignPaths.addAll(mSelectedPathsCopy.subList(
						mSelectedPathsCopy.size() / 2, mSelectedPathsCopy.size()));
				haveData();
				type = TYPE_IMAGE;
				refreshGridView();
			} else {
				// Marks that the selector opened by itself; onCancel then finishes the screen if
				// nothing was chosen.
				imageCallback = true;
				photoSelecter();
			}
			locationController();
			// Images lock the video and file buttons but leave the image button usable for adding
			// more.
			setMediaFileDisable(false,true,true);
			break;
		case TYPE_VIDEO: // 视频
		case TYPE_BIG_VIDEO:
			if (workGroupArticleinfo != null) {
				work_cirle_upload_gridview.setVisibility(View.GONE);
				editController();
				String snapshot = workGroupArticleinfo.snapshot;
				String video = workGroupArticleinfo.video;
				thumbnailVideoPath = snapshot;
				videoPath = video;
				videoPathList = new ArrayList<String>();
				videoPathList.add(thumbnailVideoPath);
				videoPathList.add(videoPath);
				Bitmap bitmap = BitmapFactory.decodeFile(snapshot);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
				video_lay.setVisibility(View.VISIBLE);
				video_image.setImageDrawable(bd);
				haveData();
				setMediaFileDisable(false,true,true);
				// The MediaItem is rebuilt so the play button can preview a TYPE_BIG_VIDEO draft
				// the same way as a video picked from the selector.
				mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
				mediaItem.mediaPath = videoPath;
				mediaItem.thumbnailPath = snapshot;
				
			} else {
				// Uses VIDEO_RESQUEST, whose cancel finishes this screen, unlike
				// ADD_VIDEO_RESQUEST from the footer button.
				VideoRecordActivity.actionStart(this,"video",VIDEO_RESQUEST);
			}
			locationController();
			// This call runs after the branch above, so its locks (image and file disabled, video
			// enabled) are the ones that stand for both new and edited video posts.
			setMediaFileDisable(true,false,true);
			break;
		case TYPE_LOCATION: // 定位
			ViewUtil.hideKeyboard(work_cirle_edit);
			if (workGroupArticleinfo != null) {
				editController();
				locationController();
			} else {
				// A chosen place fills the location; a cancel under LOCATION_RESQUEST finishes the
				// screen.
				LocationWorkCirleActivity.actionStart(this, LOCATION_RESQUEST);
			}
			break;
		case TYPE_SHARE: // 分享
			if (workGroupArticleinfo != null) {
				editController();
				// For a shared-text draft, the stored content becomes the share text again, and
				// sharedText keeps it in case the draft is saved once more.
				share_text.setText(workGroupArticleinfo.content);
				sharedText = share_text.getText().toString();
				locationController();
				setMediaFileDisable(true,true,true);
			}
			share_lay.setVisibility(View.VISIBLE);
			break;
		case TYPE_H5_SHARE:  //h5分享
			mobark_circle_html_share_layout.setVisibility(View.VISIBLE);
			setMediaFileDisable(true,true,true);
			Intent intent = getIntent();
			if(intent != null){
				title = intent.getStringExtra("title");
				desc = intent.getStringExtra("desc");
				appName = intent.getStringExtra("appName");
				appId = intent.getStringExtra("appId");
				imgUrl = intent.getStringExtra("imgUrl");
				link = intent.getStringExtra("link");
				// An empty image URL shows the default link background; any other value goes
				// through setHtmlImageURL.
				if(TextUtils.isEmpty(imgUrl)){
					mobark_circle_html_share_image
							.setImageResource(R.drawable.mobark_circle_link_bg);
				}else{
					setHtmlImageURL(imgUrl, mobark_circle_html_share_image);
				}
				mobark_circle_html_share_desc.setText(desc);
				mobark_circle_html_share_from.setText(appName);
				mobark_circle_html_share_title.setText(title);
			}
			break;
		case TYPE_FILE:  //文件
			type = TYPE_FILE;
			if (workGroupArticleinfo != null) {
				show_work_cirle_file_lay.setVisibility(View.VISIBLE);
				editController();
				// Each document is posted to handlerOk as a TYPE_FILE message, so fileController
				// inflates its row on a later pass of the main loop.
				documentLists = workGroupArticleinfo.attchlist;
				for (DocumentList documentList : documentLists) {
					Message msg = Message.obtain();
					msg.obj = documentList;
					msg.what = TYPE_FILE;
					handlerOk.sendMessage(msg);
				}
				locationController();
				setMediaFileDisable(true,true,false);
			} else {
				// The document picker opens at once; its result under TYPE_FILE either fills
				// documentLists or, when cancelled, finishes the screen.
				fileCallback = true;
				IMTOEnterpriseDocActivity.actionStartForResult(
						ShowWorkCirleActivity.this,DocumentList.FILE_TYPE.PERSON.getValue(),
						"work_circle",TYPE_FILE,documentLists);
			}
			break;
		case TYPE_LONG_ARTICLE:  //长文
			work_cirle_image_bottom.setVisibility(View.GONE);
			long_article_lay.setVisibility(View.VISIBLE);
			work_cirle_edit.setVisibility(View.GONE);
			work_circle_article_tv.setVisibility(View.VISIBLE);
			// Long article drafts are not kept in the draft database but in one bean saved under
			// "longArticle", so only that single draft can be restored here.
			WorkGroupArticleinfo workGroupArticleinfoDraft = new WorkGroupArticleinfo();
			workGroupArticleinfoDraft = (WorkGroupArticleinfo) CircleUtils.getBean(
					ShowWorkCirleActivity.this, "longArticle");
			if (workGroupArticleinfoDraft != null){
				// The first stored path is shown as the cover, and the add-cover prompt is hidden
				// once a cover exists.
				if (workGroupArticleinfoDraft.urlslist.size() != 0){
					longArticlePath.addAll(workGroupArticleinfoDraft.urlslist);
					long_article_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
					add_cover_lay.setVisibility(View.GONE);
					long_article_cover.setImageURI(Uri
							.fromFile(new File(workGroupArticleinfoDraft.urlslist
									.get(0))));
				}
				long_article_title.setText(workGroupArticleinfoDraft.subject);
				if (!TextUtils.isEmpty(workGroupArticleinfoDraft.content)) {
					work_cirle_webview.setVisibility(View.VISIBLE);
					work_circle_article_tv.setVisibility(View.GONE);
					longArticleContent = workGroupArticleinfoDraft.content;
					work_cirle_webview.setHtml(workGroupArticleinfoDraft.content);
					// A rendered height under 30dp shows the tap overlay, so the article can still
					// be opened for editing.
					if (work_cirle_webview.getHeight() < ViewUtil.dip2px(ShowWorkCirleActivity.this,
							30)) {
						long_article_click.setVisibility(View.VISIBLE);
					}
				}
				haveData();
				workCirleId = workGroupArticleinfoDraft.groupId;
				work_cirle_name.setText(workGroupArticleinfoDraft.groupName);
				replyOption = workGroupArticleinfoDraft.reply_options;
				privacyOptions = workGroupArticleinfoDraft.articlePrivacyOptions;
				// Mentions are restored into the same list that the rich edit text uses.
				for (Object object : workGroupArticleinfoDraft.followsinfolist) {
					selectPersionList.add((EnterDetailInfo) object);
				}
			}

			break;
		case TYPE_CIRLE_INFO:
			break;
		// Any other value, including 0 when no type was passed, shows the share box.
		default:
			share_lay.setVisibility(View.VISIBLE);
			break;
		}
		// Runs last, so an ACTION_SEND or ACTION_SEND_MULTIPLE launch overrides the kind chosen
		// above.
		shareLink();
	}

	private void initEmoji() {
		// Builds one seven-column grid per emoji page for the ViewPager; tapping an item edits
		// work_cirle_edit at the cursor.
		for (int i = 0; i < mEmojis.size(); i++) {
			GridView gvPage = new GridView(this);
			EmojiGridAdapter adapter = new EmojiGridAdapter(this, mEmojis.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(7);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(1);
			gvPage.setVerticalSpacing(1);
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(0);
			gvPage.setPadding(5, 0, 5, 0);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Emoji item = (Emoji) parent.getItemAtPosition(position);
					int selection = work_cirle_edit.getSelectionStart();
					Editable editable = work_cirle_edit.getText();

					// 删除按钮
					if (item.getId() == R.drawable.mobark_face_del_ico_dafeult) {

						String text = editable.toString();
						if (selection > 0) {
							String temp = text.substring(selection - 1);

							if ("]".equals(temp)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								editable.delete(start, end);
								return;
							} else {
								editable.delete(selection - 1, selection);
							}
						}
					}

					if (!TextUtils.isEmpty(item.getTxt())) {
						SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(),
										item.getTxt());
						// With 696 characters an emoji is still inserted, with 697 it is refused;
						// the text watcher still trims anything past 700.
						if(editable.toString().length() < 697){
							editable.insert(selection, spannableString);
						}
					}
				}
			});
			mEmojiViews.add(gvPage);
		}
		mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));
		// The dot row follows the current page. With a single page there are no dots to update,
		// and initEmojiDots has hidden the row.
		mVpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int size = mEmojiDotViews.size();
				if (size > 1) {
					for (int i = 0; i < mEmojiDotViews.size(); i++) {
						if (i == position) {
							mEmojiDotViews.get(i).setSelected(true);
						} else {
							mEmojiDotViews.get(i).setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mVpEmoji.setCurrentItem(0);
		// Dots are built after the pages exist, since their number comes from mEmojiViews.
		initEmojiDots();
	}


	/**
	 * Same effect as hideEmojiView: the emoji panel slides out with the push-out animation, only
	 * when it is visible.
	 */
	public void hideEmojiAndMoreView(){

		if (foot_face_image_lay.getVisibility() == View.VISIBLE) {
			foot_face_image_lay.setVisibility(View.GONE);
			foot_face_image_lay.setAnimation(AnimationUtils.loadAnimation(this, R.anim.mobark_im_push_bottom_out));
		}

	}



	/**
	 * One dot per emoji page; the first dot starts selected, and the row is hidden when there are
	 * zero or one pages.
	 */
	private void initEmojiDots() {
		LayoutInflater inflater = LayoutInflater.from(this);
		int size = mEmojiViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(
					R.layout.mobark_im_dot, null);
			mLlEmojiDots.addView(dot);
			mEmojiDotViews.add(dot);
		}

		if (size > 0) {
			mEmojiDotViews.get(0).setSelected(true);
		}

		if (size <= 1) {
			mLlEmojiDots.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread and carries both this class's UI messages (SHOW_ENABLE,
	 * SHOW_DISABLE, EDIT_CHECK, TYPE_FILE) and the results of MAWorkGroupManager's network calls,
	 * each of which receives it as both its success and its failure handler.
	 */
	private Handler handlerOk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_ENABLE:
				mobark_righttitle.setTextColor(Color.parseColor(Utils
						.getString(R.color.m_changestyle_font_color_on)));
				mobark_righttitle.setEnabled(true);
				break;
			// When nothing is filled in, any media kind falls back to TYPE_WORD, except a long
			// article, which keeps its kind so that its own layout and publish path stay in use.
			case SHOW_DISABLE:
				mobark_righttitle.setTextColor(Color.parseColor(Utils
						.getString(R.color.gray)));
				mobark_righttitle.setEnabled(false);
				if (type != TYPE_LONG_ARTICLE) {
					type = TYPE_WORD;
				}

				break;
			case EDIT_CHECK:
				// Shows a count such as "123/700" and checks again whether publishing is possible.
				int edit_num = work_cirle_edit.getText().toString().length();
				work_cirle_edit_num.setText(edit_num + "/"+700);
				haveData();
				break;
			case Constants.WG_GROUP_CONCERNALL_GET_OK: // 关注及推荐圈子列表返回
				GetGroupMyfollowAndRecommendResponse getfollowAndRecommRespone = (GetGroupMyfollowAndRecommendResponse) msg.obj;
				// Only the followed circles from the response become circleList.
				circleList = getfollowAndRecommRespone
						.getMyfollowWorkGroupinfos();
				getCircleLsit = true;
				// 外链的分享下
				if (("android.intent.action.SEND".equals(action) && circleList.size() > 0)
						|| type == TYPE_H5_SHARE) {
					if(circleList.size()>0){
						workGroupinfo=circleList
								.get(0);
						workCirleId = workGroupinfo.id;
						isPrivacy = workGroupinfo.isPrivacy();
						if (GlobalSet.policy.isCanCircleNickName()){
							work_circle_nickname_layout.setVisibility(View.VISIBLE);
						}
						setPrivacyLayout(isPrivacy,privacyOptions);
						work_cirle_name.setText(workGroupinfo.name);
					}

				}
				break;
			case Constants.WG_MULTIFILESERVICE_FILE_UPLOAD_OK: // 文件上传返回
				// Second step of a media post: the server paths of the uploaded files take the
				// place of the local paths in the publish call.
				List<UploadFileinfo> ufiles = (ArrayList<UploadFileinfo>) msg.obj;
				if (ufiles != null) {
					String workCirleContent;
					switch (type) {
					case TYPE_IMAGE:
						StringBuffer imageName = new StringBuffer();
						for (UploadFileinfo uploadFileinfo : ufiles) {
							imageName.append(uploadFileinfo.path).append(",");
						}
						imageName.toString();
						// Joins the server paths with commas and drops the trailing comma:
						// "p1,p2," becomes "p1,p2". This needs at least one uploaded file.
						String imageFileName = imageName.substring(0,
								imageName.length() - 1);

						workCirleContent = work_cirle_edit.getText()
								.toString();
						//@好友 和topic话题
						StringBuilder at= new StringBuilder("");
						StringBuilder topic = new StringBuilder("");
						for(int i=0;i<selectPersionList.size();i++){
							at.append(selectPersionList.get(i).username+",");
						}
						if (selectPersionList!=null&&selectPersionList.size()>0){
							at.deleteCharAt(at.length()-1);
						}

						for (int i = 0; i<topicList.size();i++){
							topic.append(topicList.get(i)+",");
						}
						if (topicList != null && topicList.size()>0){
							topic.deleteCharAt(topic.length()-1);
						}
						MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0",
								workCirleContent, type + "", imageFileName, location,
								"", location_mars, "", "", followIds, "", "", replyOption,null,null,documentLists,privacyOptions,at.toString(),topic.toString());
						break;
					case TYPE_VIDEO:
					case TYPE_BIG_VIDEO:
						// Relies on the upload results coming back in videoPathList order: index 0
						// is the snapshot, index 1 the video.
						String snapshot = ufiles.get(0).path;
						String video = ufiles.get(1).path;
						workCirleContent = work_cirle_edit.getText()
								.toString();
						//@好友 和topic话题
						StringBuilder at2= new StringBuilder("");
						StringBuilder topic2 = new StringBuilder("");
						for(int i=0;i<selectPersionList.size();i++){
							at2.append(selectPersionList.get(i).username+",");
						}
						if (selectPersionList!=null&&selectPersionList.size()>0){
							at2.deleteCharAt(at2.length()-1);
						}
						for (int i = 0; i<topicList.size();i++){
							topic2.append(topicList.get(i)+",");
						}
						if (topicList != null && topicList.size()>0){
							topic2.deleteCharAt(topic2.length()-1);
						}

						MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0",
								workCirleContent, type + "", "", location, "",
								location_mars, snapshot, video ,followIds, "","", replyOption,null,null,documentLists,privacyOptions,at2.toString(),topic2.toString());
						break;
					case TYPE_LONG_ARTICLE:
						StringBuffer longArticleImageName = new StringBuffer();
						for (UploadFileinfo uploadFileinfo : ufiles) {
							longArticleImageName.append(uploadFileinfo.path)
									.append(",");
						}
						longArticleImageName.toString();
						String longArticleImageFileName = longArticleImageName.substring(
								0, longArticleImageName.length() - 1);
						// For a long article, the title with its line breaks removed goes into the
						// text slot, the uploaded cover into the image slot and the HTML body into
						// the content slot; mentions and topics are sent empty.
						MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0",
								long_article_title.getText().toString()
										.replace("\n", ""), type + "",
								longArticleImageFileName, location, "",
								location_mars, "", "", followIds, "", longArticleContent,
								replyOption,null,null,documentLists,privacyOptions,"","");
						break;
					default:
						break;
					}
				} else {
					hideProgressBar();
					isSend = false;
					haveData();
					showToast((String) msg.obj);
				}
				break;
			case Constants.WG_MULTIFILESERVICE_FILE_UPLOAD_ERROR: // 文件上传失败
				// After a failed upload, isSend is cleared and haveData re-enables the button, so
				// the user can retry.
				hideProgressBar();
				isSend = false;
				haveData();
				showToast((String) msg.obj);
				break;
			case Constants.WG_ARTICLE_PUBLISH_ERROR: // 发表失败
				isSend = false;
				hideProgressBar();
				haveData();
				showToast((String) msg.obj);

				break;

			case Constants.WG_ARTICLE_PUBLISH_OK: // 发表成功
				hideProgressBar();
				// An H5 share reports RESULT_OK to the screen that launched it.
				if (type == TYPE_H5_SHARE) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				// A published long article no longer needs its saved draft bean.
				if (type == TYPE_LONG_ARTICLE){
					CircleUtils.deleteBean(ShowWorkCirleActivity.this);
				}
				WorkCircleRefreshEvent workCircleRefreshEvent = new WorkCircleRefreshEvent();
				workCircleRefreshEvent.workGroupinfo=workGroupinfo;
				// The refresh event goes to the circle detail page when the screen was opened from
				// it, and to the main list otherwise; nothing is posted when no target circle
				// object is held.
				if (workGroupinfo!=null){
					if (getIntent().getIntExtra("fromWhere", 0) == TYPE_CIRLE_INFO) {
						WorkCircleInfoRefreshEvent workCircleInfoRefreshEvent = new WorkCircleInfoRefreshEvent();
						workCircleInfoRefreshEvent.workGroupinfo=workGroupinfo;
						EventBus.getDefault().post(workCircleInfoRefreshEvent);
					}else {
						EventBus.getDefault().post(workCircleRefreshEvent);
					}
				}

				// When a draft was being edited, it is handed back to the caller with RESULT_OK.
				if (workGroupArticleinfo != null) {
					Intent intent = new Intent();
					intent.putExtra("WorkGroupArticleinfo",
							workGroupArticleinfo);
					setResult(RESULT_OK, intent);
				}

				finish();
				break;
				case TYPE_FILE:
					// Inflates one document row; these messages come from initData's edit path and
					// from the document picker's result.
					DocumentList documentList = (DocumentList) msg.obj;
					fileController(documentList);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * H5 share card data from the launching intent; a non-empty appId counts as content in
	 * haveData.
	 */
	private String title = "";
	private String desc = "";
	private String appName = "";
	private String appId = "";
	private String imgUrl = "";
	private String link = "";

	/**
	 * Left empty: this screen handles its messages in handlerOk.
	 */
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

	@Override
	public void onClick(View v) {
		// Single click handler for the views registered in initId, chosen by view id.
		switch (v.getId()) {
		case R.id.show_work_cirle_lay: // 所属工作圈
			WorkCirleListActivity.actionStart(this, WORK_CIRLE_LIST_RESQUEST);
			break;
		case R.id.select_contact_lay: // 选择联系人
			startContact(false);
			break;
		case R.id.dotted_border:
			showCoverActionSheet();
			break;
		case R.id.work_cirle_edit: // 编辑框
			hideEmojiView();
			hideAddView();
			break;

		case R.id.work_circle_article_tv:
			Intent intentRichEditor = new Intent(ShowWorkCirleActivity.this,
					RichEditorActivity.class);
			intentRichEditor.putExtra("content", longArticleContent);
			startActivityForResult(intentRichEditor, TYPE_LONG_ARTICLE);
			break;

		case R.id.video_playVideo: // 播放视频
			// A recorded video (TYPE_VIDEO) is previewed from videoPath; a video from the selector
			// or a draft (TYPE_BIG_VIDEO) reuses the stored mediaItem.
			if(type == TYPE_VIDEO){
				MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
				mediaItem.mediaPath = videoPath;
				VideoPreviewActivity.startThisForPlayVideo(ShowWorkCirleActivity.this, mediaItem);
			}else if(type==TYPE_BIG_VIDEO){
				VideoPreviewActivity.startThisForPlayVideo(ShowWorkCirleActivity.this, mediaItem);
			}
			break;
		case R.id.video_delete:
			// Removing the video makes this a location post if a place is set, and a text post
			// otherwise, and unlocks all three media buttons. haveData and the upload read
			// videoPathList, so clearing it is what takes the video out of the post.
			video_lay.setVisibility(View.GONE);
			videoPathList.clear();
			haveData();
			if (!TextUtils.isEmpty(location)) {
				type = TYPE_LOCATION;
			} else {
				type = TYPE_WORD;
			}
			setMediaFileDisable(false,false,false);
			break;
		case R.id.location_name: // 修改地理位置
			LocationWorkCirleActivity
					.actionStart(this, ADD_LOCATION_RESQUEST);
			break;
		case R.id.location_dele:
			location_dele.setVisibility(View.GONE);
			location_lay.setVisibility(View.GONE);
			default_location_lay.setVisibility(View.VISIBLE);
			// Clearing the place turns a location post back into a text post and, in edit mode,
			// marks the draft as changed.
			location = "";
			location_mars = "";
			haveData();
			if (type == TYPE_LOCATION) {
				type = TYPE_WORD;
			}
			// 修改状态下
			if (workGroupArticleinfo != null) {
				isEdit = true;
			}

			break;
		case R.id.default_location_lay:
			LocationWorkCirleActivity.actionStart(this,
					ADD_LOCATION_RESQUEST);
			break;
		case R.id.work_circle_nickname_layout:
			// Toggles between "0" and "1"; setPrivacyLayout shows the state only when the policy
			// and the circle allow nicknames.
			if ("0".equals(privacyOptions)){
				privacyOptions = "1";
			} else {
				privacyOptions = "0";
			}
			setPrivacyLayout(isPrivacy,privacyOptions);
			break;

		case R.id.foot_grid_view_image_select: // 图片
			// Opened from the footer, so cancelling the selector here must not finish the screen.
			imageCallback = false;
			photoSelecter();
			break;
		case R.id.foot_video_image_select: // 视频
			// Starts recording only when camera and microphone are both granted; otherwise the
			// later grant calls toVideoActivity through
			// @AfterPermissionGranted(CAMERA_MICROPHONE_PERM).
			if(PermissionsUtils.requestPermission(ShowWorkCirleActivity.this, CAMERA_MICROPHONE_PERM, new String[][]{{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}})){
				toVideoActivity();
			}
			break;
		case R.id.foot_topic_select: // 话题
			// With three topics the button does nothing. Focus moves from the edit text to the
			// contact row before the topic picker opens.
			if (topicList.size() != 3){
				select_contact_lay.setFocusable(true);
				select_contact_lay.setFocusableInTouchMode(true);
				select_contact_lay.requestFocus();
				select_contact_lay.requestFocusFromTouch();
				Intent intent = new Intent(ShowWorkCirleActivity.this,TopicSelectActivity.class);
				startActivityForResult(intent,TopicSelectActivity.ADD_TOPIC);
			}
			break;
		case R.id.foot_aite_select: // @好友
			startContact(false);
			break;
		case R.id.foot_face_image_select: // 表情显示
			ViewUtil.hideKeyboard(work_cirle_edit);
			// The emoji and add panels take turns with the keyboard: opening a panel hides the
			// keyboard, and closing it brings the keyboard back.
			if (foot_face_image_lay.getVisibility() == View.VISIBLE) {
				hideEmojiView();
				ViewUtil.showKeyboard(work_cirle_edit);
			} else if (foot_face_image_lay.getVisibility() == View.GONE) {
				showEmojiView();
			}

			break;
		case R.id.foot_add_select: // 添加
			ViewUtil.hideKeyboard(work_cirle_edit);
			if (foot_add_lay.getVisibility() == View.VISIBLE) {
				hideAddView();
				ViewUtil.showKeyboard(work_cirle_edit);
			} else if (foot_add_lay.getVisibility() == View.GONE) {
				showAddView();
			}

			break;
		case R.id.foot_face_image_file:
			// Passes the current documentLists to the picker; its result under TYPE_FILE replaces
			// the whole list.
			IMTOEnterpriseDocActivity.actionStartForResult(
					ShowWorkCirleActivity.this,DocumentList.FILE_TYPE.PERSON.getValue(),
					"work_circle",TYPE_FILE,documentLists);
			break;
		case R.id.mannage_permision:
			// The result comes back under request code 12 with the new replyOption.
			WorkCircleManagePermiActivity.actionStart(this, replyOption,privacyOptions,isPrivacy,PROHIBIT_COMMET_REQUEST);
			break;
		default:
			break;
		}
	}

	@AfterPermissionGranted(CAMERA_MICROPHONE_PERM)
	public void toVideoActivity(){
		try{
			// 相机不可用时给出提示
			VideoRecordActivity.actionStart(this,"video",ADD_VIDEO_RESQUEST);
		}catch (Exception e){
			showToast(Utils.getString(R.string.camera_not_canuse));
		}
	}

	/**
	 * Takes a long article cover from the camera or the gallery. Either way the image is cropped
	 * to 8:3 in ClipImageActivity and then saved by setPicToView2.
	 */
	public void showCoverActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[]{Utils.getString(R.string.item_photo),
				Utils.getString(R.string.item_album)});
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// Each pick gets a new timestamped file for the camera and crop output;
				// setPicToView2 later renames it to the fixed longArticleCover.jpg.
				IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE+"longArticleCover"+System.currentTimeMillis()+".jpg";
				File file = new File(AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE);
				if(!file.exists()){
					FileUtil.createFile(AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE+"longArticleCover.jpg");
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
				}else {
					imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
				}

				// The camera result arrives as 202, and the gallery result as 205 on API 24 and
				// later or as 201 below that; all three lead to startPhotoZoom.
				if (itemPosition == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
					}
					LockTask.cameraFlag = true ;
					startActivityForResult(intent, 202);
				} else if (itemPosition == 1) {
					if (Build.VERSION.SDK_INT >= 24) {
						 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						 intent.setType("image/*");
						 Uri uriForFile = FileProvider
								 .getUriForFile(ShowWorkCirleActivity.this, ShowWorkCirleActivity.this.getApplication().getPackageName() + ".fileProvider", new File(IMAGE_FILE_LOCATION));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
						 intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						 LockTask.cameraFlag = true ;
						 startActivityForResult(intent, 205);
					} else {
						Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "longArticleCover.jpg")));
						LockTask.cameraFlag = true ;
						startActivityForResult(getImage, 201);
					}
				}
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}





	/**
	 * Showing one bottom panel always hides the other, so the emoji and add panels are never open
	 * together.
	 */
	public void showEmojiView() {
		if (foot_face_image_lay.getVisibility() == View.GONE) {
			foot_face_image_lay.setVisibility(View.VISIBLE);
			foot_add_lay.setVisibility(View.GONE);
			foot_face_image_lay.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mobark_im_push_bottom_in));
		}

	}

	public void hideEmojiView() {
		if (foot_face_image_lay.getVisibility() == View.VISIBLE) {
			foot_face_image_lay.setVisibility(View.GONE);
			foot_face_image_lay.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mobark_im_push_bottom_out));
		}
	}

	public void showAddView() {
		if (foot_add_lay.getVisibility() == View.GONE) {
			foot_add_lay.setVisibility(View.VISIBLE);
			foot_face_image_lay.setVisibility(View.GONE);
			foot_add_lay.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mobark_im_push_bottom_in));
		}

	}

	public void hideAddView() {
		if (foot_add_lay.getVisibility() == View.VISIBLE) {
			foot_add_lay.setVisibility(View.GONE);
			foot_add_lay.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mobark_im_push_bottom_out));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code. Several codes double as TYPE_* values (TYPE_FILE is
		// 8, TYPE_LONG_ARTICLE is 9), and 12 is the reply-permission screen.
		switch (requestCode) {
		case WORK_CIRLE_LIST_RESQUEST: // 所属工作圈
			if (resultCode == RESULT_OK) {
				// isEdit is set on any RESULT_OK, even when no circle object came back.
				workGroupinfo = (WorkGroupinfo) data.getSerializableExtra("workGroupinfo");
				if (workGroupinfo != null){
					workCirleId = workGroupinfo.id;
					isPrivacy = workGroupinfo.isPrivacy();
					setPrivacyLayout(isPrivacy,privacyOptions);
					work_cirle_name.setText(workGroupinfo.name);
				}
				isEdit = true;
			}
			break;
		case LOCATION_RESQUEST: // 根据位置发布
			if (resultCode == RESULT_OK) {
				locationController(data);
				isEdit = true;
				break;
			}
			// Cancelling the first place pick, which initData opened for a location post, closes
			// the composer; a cancel under ADD_LOCATION_RESQUEST does not.
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		case ADD_LOCATION_RESQUEST: // 地址位置编辑
			if (resultCode == RESULT_OK) {
				locationController(data);
				isEdit = true;
			}
			break;
		case VIDEO_RESQUEST: // 摄制视频发布
			// A recorded video makes this a TYPE_VIDEO post; cancelling the first recording
			// finishes the screen.
			if (resultCode == RESULT_OK) {
				type = TYPE_VIDEO;
				videoController(data);
				break;
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
			case ADD_VIDEO_RESQUEST: // 摄制视频发布
				if (resultCode == RESULT_OK) {
					type = TYPE_VIDEO;
					videoController(data);
				}
			break;

		case 201:
			// Gallery result below Android 7: the picked URI goes straight to cropping.
			if (resultCode == RESULT_OK && data != null) {
				//启动自定义裁剪
				startPhotoZoom(data.getData(),false);
			}
			break;
		case 205:
			// A URI whose authority starts with com.android.providers or com.google.android.apps
			// is resolved to a file path and wrapped in this app's provider URI before cropping.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				if(data.getData().toString().startsWith("content://com.android.providers") || data.getData().toString().startsWith("content://com.google.android.apps")){
					File imgUri = new File(GetImagePath.getPath(this, data.getData()));
					uri = FileProvider.getUriForFile(this, this.getApplication().getPackageName() + ".fileProvider", imgUri);
				}
				//启动自定义裁剪
				startPhotoZoom(uri,false);
			}
			break;
		case 202:
			// Camera result: the photo was written to imageUri, so that URI is cropped with iscam
			// set to true.
			if (resultCode == RESULT_OK) {
				//启动自定义裁剪
				startPhotoZoom(imageUri,true);
			}
			break;
			case 200:
				// Result of ClipImageActivity; the cropped image is at IMAGE_FILE_LOCATION.
				if (resultCode == RESULT_OK) {
					if (imageUri != null){
						setPicToView2();
					}
				}
				break;
		case IMAGE_RESQUEST: // 选取图片发布、编辑
			if (resultCode == RESULT_OK) {
				video_lay.setVisibility(View.GONE);
				// The capture is expected at a fixed temp path under im_files. A media-scan
				// broadcast makes it visible to gallery apps before it joins the grid.
				mPhotoPath = Utils.getSysDirectory("im_files") + "/temp/temp.jpg";
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(new File(mPhotoPath)));
				sendBroadcast(intent);

				mSelectedPaths.add(mPhotoPath);
				refreshGridView();
				haveData();

			}
			break;
		case INVITE_PEOPLE:
			if (resultCode == RESULT_OK) {
				isEdit = true;
				addPersonList.clear();
				// The picker hands back its choice through the static
				// StartGroupChatActivity.groupChatSelectPerson, which is cleared afterwards so the
				// next pick starts empty.
				addPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);
				Log.e("selectPersionList 1","="+selectPersionList.size());
				for(int i = 0 ; i<addPersonList.size();i++){
					EnterDetailInfo info = new EnterDetailInfo();
					info.mName = addPersonList.get(i).mName;
					info.username = addPersonList.get(i).username;

					Log.e("length","="+work_cirle_edit.getText().toString().length());
					Log.e("length","="+info.mName.length());
					//添加@后长度不能超过700字
					if(work_cirle_edit.getText().toString().length()+info.mName.length() > 698){
						showToast("请控制在700个字");
						StartGroupChatActivity.groupChatSelectPerson.clear();
						int index = work_cirle_edit.getSelectionStart();
						if("@".equals(work_cirle_edit.getText().subSequence(index - 1, index).toString())){
							Editable e = work_cirle_edit.getText().replace(index - 1, index, "");
							work_cirle_edit.setText(e);
							work_cirle_edit.setSelection(index - 1);
						}
						return;
					}
					Log.e("selectPersionList 2","="+selectPersionList.size());
					// When the picker was opened by typing "@", the first mention replaces that
					// "@" (resolveAtResultByEnterAt), and the remaining mentions are added
					// normally.
					if(needDelete){
						//@添加@返回，去掉动态文字@
						if(i==0){
							work_cirle_edit.resolveAtResultByEnterAt(info);
						}else{
							work_cirle_edit.resolveAtResult(info);
						}
					}else{
						work_cirle_edit.resolveAtResult(info);
					}
					Log.e("selectPersionList 3","="+selectPersionList.size());
				}
				Log.e("selectPersionList 4","="+selectPersionList.size());
				StartGroupChatActivity.groupChatSelectPerson.clear();
			}
			break;
		case 12:
			// 禁止评论/回复
			if (resultCode == RESULT_OK){

				String replyOptionReturn = data.getStringExtra("replyOption");
				// Only a real change of replyOption marks the draft as changed.
				if (!replyOption.equals(replyOptionReturn)){
					isEdit = true;
				}
				replyOption = replyOptionReturn;
			}
			break;
		case TYPE_FILE:
			if (resultCode == RESULT_OK) {
				isEdit = true;
				Object obj = data.getSerializableExtra("objs");
				// The returned list replaces documentLists and every row is rebuilt; with an empty
				// list, the old rows are only removed.
				if (obj != null && obj instanceof ArrayList<?>) {
					documentLists = (List<DocumentList>) obj;
					show_work_cirle_file_lay.removeAllViews();
					if (documentLists.size()>0){
						type = TYPE_FILE;
						setMediaFileDisable(true,true,false);
						show_work_cirle_file_lay.setVisibility(View.VISIBLE);
						for (DocumentList documentList : documentLists) {
							Message msg = Message.obtain();
							msg.obj = documentList;
							msg.what = TYPE_FILE;
							handlerOk.sendMessage(msg);
						}
					}

				}
				haveData();
			} else if (resultCode == RESULT_CANCELED && fileCallback) {
				finish();
			}
			break;
		case TYPE_LONG_ARTICLE:
			if (resultCode == RESULT_OK) {
				longArticleContent = data.getStringExtra("content");
				// Empty HTML brings back the placeholder text. Otherwise the preview is shown, and
				// the tap overlay only when the preview is under 30dp tall.
				if (TextUtils.isEmpty(longArticleContent)) {
					work_circle_article_tv.setVisibility(View.VISIBLE);
					work_cirle_webview.setVisibility(View.GONE);
					work_cirle_webview.setHtml(longArticleContent);
					long_article_click.setVisibility(View.GONE);
				} else {
					work_circle_article_tv.setVisibility(View.GONE);
					work_cirle_webview.setVisibility(View.VISIBLE);
					work_cirle_webview.setHtml(longArticleContent);
					if (work_cirle_webview.getHeight() < ViewUtil.dip2px(ShowWorkCirleActivity.this,
							30)) {
						long_article_click.setVisibility(View.VISIBLE);
					} else {
						long_article_click.setVisibility(View.GONE);
					}
				}
				haveData();
			}
			break;
		case TopicSelectActivity.ADD_TOPIC:
			if (resultCode == RESULT_OK){
				String topicName = data.getStringExtra("topicName");
				//添加相同的话题，返回
				for (int i = 0; i<topicList.size();i++){
					if (topicName.equals(topicList.get(i))){
						return;
					}
				}
				topicList.add(topicName);
				if (topicList.size() > 0){
					topicRecycle.setVisibility(View.VISIBLE);
					topicAdapter.setData(topicList);
					topicAdapter.notifyDataSetChanged();
				}
				// At the three-topic cap the topic button shows its disabled icon, matching the
				// check in onClick.
				if (topicList.size() == 3){
					foot_topic_select.setImageResource(R.drawable.mobark_circle_footicon_topic_un);
				} else{
					foot_topic_select.setImageResource(R.drawable.foot_topic_select);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same draft logic as the header's back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backWorkCirle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks whether to keep the current content as a draft, or, when a draft is being edited,
	 * whether to overwrite it. The button given to setNegativeButton carries the save label and
	 * saves; the one given to setPositiveButton discards.
	 */
	private void showDraftDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		String draftMessage = "是否保存草稿？";
		String draftMessageRightTip = "保存";
		String draftMessageLeftTip = "不保存";

		if(workGroupArticleinfo!=null){
			draftMessage = "发现草稿已存在，是否覆盖？";
			draftMessageRightTip = "确定";
			draftMessageLeftTip = "取消";
		}
		customBuilder.setIconVisible(false)
				.setTitle("提示")
				.setTitleInCenter(true)
				.setMessage(draftMessage).setMessageTxtGravity(Gravity.CENTER)
				.setNegativeButton(draftMessageRightTip,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();

								//草稿数据

								WorkGroupArticleinfo workGroupArticleinfoDraft = new WorkGroupArticleinfo();
								workGroupArticleinfoDraft.type = type+"";
								workGroupArticleinfoDraft.groupId = workCirleId;
								workGroupArticleinfoDraft.reply_options = replyOption;
								workGroupArticleinfoDraft.articlePrivacyOptions = privacyOptions;
								// The circle's privacy flag is stored as "1" or "0", the form
								// initData reads back from groupPrivacyOptions.
								String groupPrivacyOptions = isPrivacy?"1":"0";
								workGroupArticleinfoDraft.groupPrivacyOptions = groupPrivacyOptions;

								workGroupArticleinfoDraft.followsinfolist.addAll(selectPersionList);
								workGroupArticleinfoDraft.articleMarks.addAll(topicList);

								// The edited draft's id is carried over, so the saved draft keeps
								// the same id.
								if (workGroupArticleinfo != null){
									workGroupArticleinfoDraft.id = workGroupArticleinfo.id;
								}

								workGroupArticleinfoDraft.groupName = work_cirle_name.getText().toString();
								workGroupArticleinfoDraft.pt = System.currentTimeMillis();
								// subject holds the body text; for a long article it is replaced
								// below by the title when one is set.
								workGroupArticleinfoDraft.subject = work_cirle_edit.getText().toString();

								if (!TextUtils.isEmpty(location)){
									workGroupArticleinfoDraft.location = location;
								}

								if (!TextUtils.isEmpty(location_mars)){
									workGroupArticleinfoDraft.mars = location_mars;
								}


								switch (type) {
									case TYPE_SHARE:
										workGroupArticleinfoDraft.content = sharedText;
										break;
									case TYPE_IMAGE:  //图片绑定选择的路径
										// Thumbnails first, then originals: the layout that
										// initData splits in half when the draft is reopened.
										workGroupArticleinfoDraft.urlslist = mSelectedPaths;
										workGroupArticleinfoDraft.urlslist.addAll(mSelectedOrignPaths);
										break;
									case TYPE_VIDEO:
									case TYPE_BIG_VIDEO:
										workGroupArticleinfoDraft.snapshot = thumbnailVideoPath;
										workGroupArticleinfoDraft.video = videoPath;
										break;
									case TYPE_FILE:
										workGroupArticleinfoDraft.attchlist = documentLists;
										break;
									case TYPE_LONG_ARTICLE:
										workGroupArticleinfoDraft.urlslist = longArticlePath;
										workGroupArticleinfoDraft.content = longArticleContent;
										if (LongArticleTitleIsNotEmpty()) {
											workGroupArticleinfoDraft.subject = long_article_title
													.getText().toString();
										}
										break;
								}

								// A long article goes to the single "longArticle" bean that
								// initData restores; every other kind goes to the draft database
								// through MAWorkGroupManager.
								if (TYPE_LONG_ARTICLE == type){
									CircleUtils.putBean(ShowWorkCirleActivity.this,"longArticle", workGroupArticleinfoDraft);
									finish();
								} else {
									MAWorkGroupManager.getInstance().insertorUpdataGroupArticleDrafinfo(
											workGroupArticleinfoDraft);
									if (workGroupArticleinfo != null) {
										Intent intent = new Intent();
										setResult(RESULT_OK, intent);
									}
									finish();
								}
							}
						})
				.setPositiveButton(draftMessageLeftTip,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Discarding a long article also deletes its saved bean, so the
								// next long article starts empty.
								if (TYPE_LONG_ARTICLE == type) {
									CircleUtils
											.deleteBean(ShowWorkCirleActivity.this);
								}
								dialog.dismiss();
								finish();
							}
						}).create().show();
	}

	/**
	 * Action-sheet version of the draft prompt: dismissing the sheet finishes the screen, item 0
	 * saves a draft and leaves, and item 1 leaves without saving.
	 */
	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		menuView.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});
		menuView.setColor(true);
		String draftMessage = "保存草稿";
		String draftMessageTip = "不保存";
		if(workGroupArticleinfo!=null){
			draftMessage = "发现草稿已存在，是否覆盖？";
			draftMessageTip = "确定";
		}
		menuView.addItems(1,new String[] {
				draftMessage, draftMessageTip });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				switch (itemPosition) {
				case 0: // 保存草稿
					menuView.dismissMenu();

					// 草稿数据

					WorkGroupArticleinfo workGroupArticleinfoDraft = new WorkGroupArticleinfo();
					workGroupArticleinfoDraft.type = type + "";
					workGroupArticleinfoDraft.groupId = workCirleId;
					if (workGroupArticleinfo != null) {
						workGroupArticleinfoDraft.id = workGroupArticleinfo.id;
					}
					workGroupArticleinfoDraft.groupName = work_cirle_name
							.getText().toString();
					workGroupArticleinfoDraft.pt = System.currentTimeMillis();
					workGroupArticleinfoDraft.articleMarks.addAll(topicList);
					workGroupArticleinfoDraft.subject = work_cirle_edit
							.getText().toString();

					// Here the place name is stored only when an existing draft is being edited,
					// while location_mars is stored whenever it is set.
					if (!TextUtils.isEmpty(location)
							&& workGroupArticleinfo != null) {
						workGroupArticleinfoDraft.location = location;
					}
					switch (type) {
					case TYPE_SHARE:
						workGroupArticleinfoDraft.content = sharedText;
						break;
					case TYPE_IMAGE: // 图片绑定选择的路径
						workGroupArticleinfoDraft.urlslist = mSelectedPaths;
						workGroupArticleinfoDraft.urlslist
								.addAll(mSelectedOrignPaths);
						break;
					case TYPE_VIDEO:
					case TYPE_BIG_VIDEO:
						workGroupArticleinfoDraft.snapshot = thumbnailVideoPath;
						workGroupArticleinfoDraft.video = videoPath;
						break;
					default:
						break;
					}
					if (!TextUtils.isEmpty(location_mars)) {
						workGroupArticleinfoDraft.mars = location_mars;
					}
					MAWorkGroupManager.getInstance().insertorUpdataGroupArticleDrafinfo(
									workGroupArticleinfoDraft);

					if (workGroupArticleinfo != null) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					}
					finish();

					break;
				case 1: // 不保存
					finish();

					break;
				default:
					break;
				}
			}
		});

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}

	/**
	 * The adapter is created over mData; refreshGridView hands it the original-path list again on
	 * every refresh, so it always works with the list the field holds at that moment.
	 */
	private void initGridView() {
		mData = new ArrayList<String>();
		mSelectedPaths = new ArrayList<String>();
		simpleGridAdapter = new SimpleGridAdapter(this,
				R.layout.work_cirle_simple_grid_item, mData,
				mSelectedOrignPaths);

		work_cirle_upload_gridview.setAdapter(simpleGridAdapter);
		simpleGridAdapter.setOnImageDeleteListener(this);
		work_cirle_upload_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The last cell opens the selector when it is the add-picture cell;
						// every other cell opens the preview at that position.
						if (position == mData.size() - 1 && mData.get(position).startsWith("drawable://")) {
							imageCallback = false;
							photoSelecter();
						} else {
							// Preview positions match mSelectedPaths, because mData is built from
							// it in the same order.
							PicturePreviewActivity.actionStart(
									ShowWorkCirleActivity.this,
									mSelectedPaths, mSelectedPaths, position,
									IMAGE_PREVIEW, true);
						}
					}
				});
	}

	private void refreshGridView() {
		mData.clear();
		work_cirle_upload_gridview.setVisibility(View.VISIBLE);
		simpleGridAdapter.isShowAddPic(false);
		simpleGridAdapter.setSelectedOrignPaths(mSelectedOrignPaths);

		for (int i = 0; i < mSelectedPaths.size(); i++) {
			if (!mSelectedPaths.get(i).startsWith("file://")) {
				mData.add("file://" + mSelectedPaths.get(i));
			}
		}
		if (mData.size() < 9 && mData.size() > 0) {
			mData.add("drawable://2130839613");
			simpleGridAdapter.isShowAddPic(true);
			foot_grid_view_image_select
					.setImageResource(R.drawable.foot_photo_image_select);
			foot_grid_view_image_select.setEnabled(true);
		} else if (mData.size() >= 9) {
			foot_grid_view_image_select.setImageResource(R.drawable.footicon_image_un);
			foot_grid_view_image_select.setEnabled(false);
		}

		simpleGridAdapter.notifyDataSetChanged();
	}
	
	private void photoSelecter(){

		// Every call configures the selector again: up to nine items, the current originals
		// preselected, compression at 250, and the camera and GIFs allowed.
		if (photoSelecter == null){
			photoSelecter = MediaSelector.create(this);
		}
		photoSelecter.setMaxSize(9);
		photoSelecter.setSendingString("下一步");
		photoSelecter.setSelectedPhotoPaths(mSelectedOrignPaths);
		photoSelecter.showOriginal(false);
		photoSelecter.setCompressSize(250);
		photoSelecter.showCamera(true);
		photoSelecter.allowGIF(true);
		photoSelecter.setCallBack(this);
		// Video can be picked only while no images are selected, so a post never mixes the two.
		if (mSelectedOrignPaths.size()>0){
			photoSelecter.allowVideo(false);
		} else {
			photoSelecter.allowVideo(true);
		}
		photoSelecter.show();
	}

	@Override
	public void onImageDeleteClick(String path, String originalPath,
			int position) {
		mData.remove(path);
		String[] selectPathArray = path.split("//");
		mSelectedPaths.remove(selectPathArray[1]);
		mSelectedOrignPaths.remove(originalPath);
		// Removing the last image makes this a location or text post again and unlocks all media
		// buttons.
		if (mSelectedPaths.size() == 0){
			mData.clear();
			if (!TextUtils.isEmpty(location)) {
				type = TYPE_LOCATION;
			} else {
				type = TYPE_WORD;
			}
			setMediaFileDisable(false,false,false);
		}
		isEdit = true;
		refreshGridView();
	}

	@Override
	public void onCancel() {
		// Only a selector that opened by itself and was left with nothing chosen finishes the
		// screen; cancelling a selector opened from the footer keeps the composer.
		if (mSelectedPaths.size() == 0 && imageCallback) {
			finish();
		}
	}

	@Override
	public void onCompressStart() {
		// The progress bar stays up while the selector compresses; onFinish hides it again for
		// images.
		showProgressBar();
	}

	@Override
	public void onFinish(boolean isVideo, List<MediaItem> items) {
		// A picked video turns this into a TYPE_BIG_VIDEO post, with [thumbnail, video] as the
		// upload list.
		if(isVideo){
			type = TYPE_BIG_VIDEO;
			mediaItem = items.get(0);
			thumbnailVideoPath = mediaItem.thumbnailPath;
			videoPath = mediaItem.mediaPath;
			videoPathList = new ArrayList<String>();
			videoPathList.add(thumbnailVideoPath);
			videoPathList.add(videoPath);
			videoController();
		}else{
			// The selector returns the whole selection, since it was preloaded with the originals,
			// so both lists are rebuilt from scratch in matching order.
			mSelectedPaths.clear();
			mSelectedOrignPaths.clear();
			for (MediaItem item : items) {
				// A non-GIF item with a thumbnail uploads the thumbnail. An image flagged as
				// rotated is first copied to a new file and rotated there, leaving the original
				// untouched. GIFs and items without a thumbnail upload the media file itself.
				if (StringUtil.isNotEmpty(item.thumbnailPath) && !item.mediaPath.endsWith(".gif")) {
					if(Utils.isRotaing(item.mediaPath)){
						String tempPath = Utils.getPhotoFileName();
						Utils.createNewFile(tempPath);
						Utils.copyFile(item.mediaPath,tempPath);
						IMUtil.rotaingDegreeImage(tempPath);
						item.thumbnailPath = tempPath;
					}
					mSelectedPaths.add(item.thumbnailPath);
				} else {
					mSelectedPaths.add(item.mediaPath);
				}
				mSelectedOrignPaths.add(item.mediaPath);
			}
			haveData();
			type = TYPE_IMAGE;

			setMediaFileDisable(false,true,true);
			hideProgressBar();
			refreshGridView();
			isEdit = true;
		}
	}

	/**
	 * First publish step, run from the header button. Kinds without local files are sent at once
	 * through otherPublishfornet, while images, video and long articles are uploaded first and
	 * completed in handlerOk on WG_MULTIFILESERVICE_FILE_UPLOAD_OK.
	 */
	private void initMAWorkGroupManage() {
		MAWorkGroupManager.getInstance().init(this.getApplicationContext());
		String workCirleContent = work_cirle_edit.getText().toString();
		// These joined strings serve only the kinds sent directly below; handlerOk builds them
		// again for kinds that upload first.
		StringBuilder at= new StringBuilder("");
		StringBuilder topic = new StringBuilder("");

		for(int i = 0;i<selectPersionList.size();i++){
			at.append(selectPersionList.get(i).username+",");
		}
		if (selectPersionList!=null&&selectPersionList.size()>0){
			at.deleteCharAt(at.length()-1);
		}
		for (int i = 0; i<topicList.size();i++){
			topic.append(topicList.get(i)+",");
		}
		if (topicList != null && topicList.size()>0){
			topic.deleteCharAt(topic.length()-1);
		}

		switch (type) {
		case TYPE_WORD: // 文本
			MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0", workCirleContent,
					type + "", "", location, "", location_mars, "", "",
					followIds, "", "", replyOption,null,null,documentLists,privacyOptions,at.toString(),topic.toString());

			break;
		case TYPE_IMAGE: // 图片或者头像
			MAWorkGroupManager.groupMultiFileUploadfornet(handlerOk,handlerOk,
					mSelectedPaths);
			break;
		case TYPE_VIDEO:
		case TYPE_BIG_VIDEO:
			MAWorkGroupManager.groupMultiFileUploadfornet(handlerOk,handlerOk,
					videoPathList);
			break;
		case TYPE_LOCATION: // 定位
			MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0", workCirleContent,
					type + "", "", location, "", location_mars, "", "",
					followIds, "", "", replyOption,null,null,documentLists,privacyOptions,at.toString(),topic.toString());
			break;
		case TYPE_SHARE: // 分享转发
			// The share text goes into the content slot, while the edit text stays the message.
			MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0", workCirleContent,
					type + "", "", location, "", location_mars, "", "",
					followIds, "", share_text.getText().toString(),
					replyOption,null,null,documentLists,privacyOptions,at.toString(),topic.toString());
			break;
		case TYPE_H5_SHARE:   //外链分享
			// The H5 card text is the title, the link and the description on separate CRLF lines,
			// with CRLFs first removed from the title: title "A\r\nB", link "L" and desc "D" give
			// "AB\r\nL\r\nD".
			String content = title.replace("\r\n","") + "\r\n"
					+ link + "\r\n"
					+ desc;

			MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0", workCirleContent,
					type + "", imgUrl, location, "", location_mars, "", "",
					followIds, "", content, replyOption,appId,appName,documentLists,privacyOptions,at.toString(),topic.toString());
			break;
		case TYPE_FILE: //文件
			MAWorkGroupManager.otherPublishfornet(handlerOk,handlerOk, workCirleId, "0", workCirleContent,
					type + "", "", location, "", location_mars, "", "",
					followIds, "", "", replyOption,null,null,documentLists,privacyOptions,at.toString(),topic.toString());
			break;
		case TYPE_LONG_ARTICLE:// 长文
			MAWorkGroupManager.groupMultiFileUploadfornet(handlerOk,handlerOk, longArticlePath);
			break;
		default:
			break;
		}
	}

	public void shareLink() {
		// Handles launches from other apps' share sheets, read from the launching intent.
		Intent intent = getIntent();
		action = intent.getAction();
		// This local holds the MIME type and hides the field of the same name, so the post kind is
		// set through this.type below.
		String type = intent.getType();  //可以获取文字、图片
		if(WorkCircleFragment.circleSelectList.size() == 0){
			MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(handlerOk,
					handlerOk, 16,0); // 获取关注圈子信息
		}

		// A single text share fills the share box, and a single image share becomes an image post.
		// Any other MIME type only switches the kind to TYPE_SHARE and locks the media buttons.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			this.type = TYPE_SHARE;
			setMediaFileDisable(true,true,true);
			if ("text/plain".equals(type)) {
				handleSendText(intent); // 处理文本
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being
											// sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& type != null) {
			// A multiple share is taken in only when its MIME type is an image type.
			this.type = TYPE_SHARE;
			setMediaFileDisable(true,true,true);
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple
													// images being sent
			}
		}
	}

	private void handleSendText(Intent intent) {
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String sub = intent.getStringExtra(Intent.EXTRA_TITLE);

		// A null EXTRA_TEXT leaves the share box unchanged.
		if (sharedText != null) {
			// Update UI to reflect text being shared
			share_text.setText(sharedText);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void handleSendImage(Intent intent) {
		// Only a content URI adds an image. A file URI contributes just the text of the first
		// ClipData item, and a URI without a scheme changes nothing.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String scheme = imageUri.getScheme();
			if (scheme == null) {
				imageUri.getPath();
			} else if ("file".equals(scheme)){
	            ClipData clipData = intent.getClipData();
	            //take the Uri from the first object.
	            if (clipData != null && clipData.getItemCount() > 0
	                    && clipData.getItemAt(0).getText() != null) {
	                String sharedText = clipData.getItemAt(0).getText().toString();
	                //turn into a string
	                share_text.setText(sharedText);
	            }
			} else if ("content".equals(scheme)) {
				String imagePath = null;
				if (imageUri != null) {
					imagePath = com.welmerex.util.FileUtils.getRealPathFromUri(ShowWorkCirleActivity.this,imageUri);
					// A path that cannot be resolved, or that lies inside this app's private data
					// directory, is skipped.
					if (imagePath == null || isInAppDataDir(imagePath)) {
						return;
					}
					String thumbnailPath = imagePath;
					if (!imagePath.endsWith(".gif")) {
						StringBuffer sb = new StringBuffer();
						// A non-GIF image gets a thumbnail in the media center folder, named by
						// the MD5 of its source path, so sharing the same file again yields the
						// same name. A rotated image is copied and rotated instead, and if
						// compression fails the original path is uploaded.
						sb.append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext())).append(MD5Utils.GetMD5Code(imagePath)).append(".jpg");
						String sFile = sb.toString();
						if (Utils.isRotaing(imagePath)) {
							String tempPath = Utils.getPhotoFileName();
							Utils.createNewFile(tempPath);
							Utils.copyFile(imagePath, tempPath);
							IMUtil.rotaingDegreeImage(tempPath);
							thumbnailPath = tempPath;
						} else {
							if (ImageUtil.compressBitmapWithLibJpegTurbo(false, imagePath, sFile)) {
								thumbnailPath = sFile;
							}
						}
					}
					
					// The original goes through the share list into mSelectedOrignPaths, keeping
					// it parallel to the thumbnail added to mSelectedPaths.
					mShareSelectedPaths.add(imagePath);
					mSelectedPaths.add(thumbnailPath);
					mSelectedOrignPaths.addAll(mShareSelectedPaths);

					share_lay.setVisibility(View.GONE);
					type = TYPE_IMAGE;
					refreshGridView();
				}
			}
		}
	}

	/**
	 * Handles each image like handleSendImage, except that rotated copies go into the share folder
	 * under the source file's name, and collection stops at nine accepted images.
	 */
	private void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			for(Uri image : imageUris){
				String imagePath = com.welmerex.util.FileUtils.getRealPathFromUri(this,image);
					if (imagePath == null || isInAppDataDir(imagePath)) {
						continue;
					}
					String thumbnailPath = imagePath;
					if (!imagePath.endsWith(".gif")) {
						StringBuffer sb = new StringBuffer();
						sb.append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext())).append(MD5Utils.GetMD5Code(imagePath)).append(".jpg");
						String sFile = sb.toString();
						if (Utils.isRotaing(imagePath)) {
							String tempPath = Utils.getShareFileName();
							File file = new File(tempPath);
							if (!file.exists()) {
								file.mkdirs();
							}
							thumbnailPath = tempPath + new File(imagePath).getName();
							Utils.copyFile(imagePath, thumbnailPath);
							IMUtil.rotaingDegreeImage(thumbnailPath);
						} else {
							if (ImageUtil.compressBitmapWithLibJpegTurbo(false, imagePath, sFile)) {
								thumbnailPath = sFile;
							}
						}
					}
					mShareSelectedPaths.add(imagePath);
					mShareThumbnailPaths.add(thumbnailPath);
					// Skipped entries do not count: with twelve URIs of which two are skipped, the
					// loop stops after the ninth accepted image.
					if(mShareSelectedPaths.size()>=9){
						break;
					}
			}

			// Thumbnails and originals are appended in matching order once the loop is done.
			mSelectedPaths.addAll(mShareThumbnailPaths);
			mSelectedOrignPaths.addAll(mShareSelectedPaths);
			this.type = TYPE_IMAGE;
			share_lay.setVisibility(View.GONE);
			refreshGridView();
		}
	}

	/**
	 * Comparing canonical paths resolves symlinks and ".." segments before the prefix test.
	 * "/data/user/0/app/files/x.jpg" counts as inside "/data/user/0/app", while
	 * "/data/user/0/app2/x" does not, because a separator is appended to the prefix. A path that
	 * cannot be resolved counts as inside, so the file is skipped.
	 */
	private boolean isInAppDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Reads the DATA column of the first row returned for a content URI.
	 */
	public String getRealPathFromURI(Activity act, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = 0;
		if (cursor.moveToFirst()) {
			column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		}
		String shareImagePath = cursor.getString(column_index);
		cursor.close();
		return shareImagePath;
	}

	/**
	 * 是否有已填写的内容，并据此更新发表按钮状态
	 * 
	 * @return
	 */

	private boolean haveData() {
		// Decides whether anything publishable exists and posts SHOW_ENABLE or SHOW_DISABLE to
		// handlerOk, so the button only changes after the current call returns; backWorkCirle uses
		// the return value.
		boolean flag = false;
		// In edit mode, the draft counts as changed once the text length differs from the stored
		// subject's length, and it stays marked from then on.
		if (workGroupArticleinfo!=null&&!isEdit){
			isEdit = workGroupArticleinfo.subject.length() != work_cirle_edit.getText().toString().length();
		}
		// Empty means no text, images, video, place, share text, documents or H5 app id, and a
		// long article that lacks its title, its content or its cover.
		if (TextUtils.isEmpty(work_cirle_edit.getText().toString().trim())
				&& mSelectedPaths.size() == 0 && videoPathList.size() == 0
				&& TextUtils.isEmpty(location)
				&& TextUtils.isEmpty(share_text.getText()) && documentLists.size()==0&&TextUtils.isEmpty(appId)
				&& (!LongArticleTitleIsNotEmpty()
						|| TextUtils.isEmpty(longArticleContent)
						|| longArticlePath.size() == 0)) {
			handlerOk.sendEmptyMessage(SHOW_DISABLE);
		} else {
			// A long article enables the button only when title, HTML content and cover are all
			// present. Otherwise no message is sent and the button keeps its state, though true is
			// still returned.
			if (TYPE_LONG_ARTICLE == type) {
				if (LongArticleTitleIsNotEmpty()
						&& !TextUtils.isEmpty(longArticleContent)
						&& longArticlePath.size() != 0) {
					handlerOk.sendEmptyMessage(SHOW_ENABLE);
				}
			} else {
				handlerOk.sendEmptyMessage(SHOW_ENABLE);
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A tap in the band between the header (top bar plus top_lay plus 10px) and the top of the
		// footer shows the keyboard when no images, video, share box or documents fill that space.
		// With a 48px bar and a 100px top layout, the band starts at 158px. The event is always
		// passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean isImageshow = work_cirle_upload_gridview.isShown();
			boolean isVideoShow = video_lay.isShown();
			boolean isFileShow = show_work_cirle_file_lay.isShown();
			float moveHight = ev.getY();
			float topBar = $(R.id.work_cirle_topbar).getHeight()
					+ top_lay.getHeight() + 10;
			float bottom = $(R.id.work_cirle_image_bottom).getY();
			boolean coverView = moveHight > topBar && moveHight < bottom;
			if (!isImageshow && !isVideoShow && !share_lay.isShown()
					&& coverView && !isFileShow) {
				showSoftInput();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startContact(boolean needDelete) {
		// Tells the INVITE_PEOPLE result whether an "@" typed in the text should be replaced by
		// the first mention.
		this.needDelete=needDelete;
		Intent intent = new Intent(this, StartGroupChatActivity.class);
		intent.putExtra("type", "remind_to_see");
		startActivityForResult(intent, INVITE_PEOPLE);
	}



	private void setTopicContact(){

	}

	/**
	 * 当选择了照片、视频、文件等，禁用其他
	 */
	private void setMediaFileDisable(boolean image,boolean video,boolean file){
		//图片
		if (image){
			// true locks a button (selected look and disabled). After images are picked, (false,
			// true, true) leaves only the image button usable.
			foot_grid_view_image_select.setSelected(true);
			foot_grid_view_image_select.setEnabled(false);
		}else {
			foot_grid_view_image_select.setSelected(false);
			foot_grid_view_image_select.setEnabled(true);
		}
		//视频
		if (video){
			foot_video_image_select.setSelected(true);
			foot_video_image_select.setEnabled(false);
		}else {
			foot_video_image_select.setSelected(false);
			foot_video_image_select.setEnabled(true);
		}
		//文件
		if (file){
			foot_face_image_file.setSelected(true);
			foot_face_image_file.setEnabled(false);
		}else {
			foot_face_image_file.setSelected(false);
			foot_face_image_file.setEnabled(true);
		}
	}

	private void showSoftInput() {
		// Shows the keyboard for the edit text and closes both bottom panels, so they never cover
		// it at the same time.
		final InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(work_cirle_edit, 0);
			hideEmojiView();
			hideAddView();
		}
	}

	private void backWorkCirle() {
		// Leaves without asking, returning RESULT_CANCELED, when an unchanged draft is being
		// edited, when a new location post has no text, or for an H5 share. Otherwise it asks
		// about a draft whenever there is content or a draft is being edited.
		boolean flag = false;
		if (workGroupArticleinfo != null) {
			if (!isEdit) {
				flag = true;
			}
		} else {
			if (TYPE_LOCATION == type
					&& TextUtils.isEmpty(work_cirle_edit.getText().toString().trim())) {
				flag = true;
			} else {
				flag = false;
			}
		}
		if (flag || TYPE_H5_SHARE == type) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			// A long article leaves without asking only when cover, title and content are all
			// empty.
			if (TYPE_LONG_ARTICLE == type) {
				if (longArticlePath.size() == 0
						&& !LongArticleTitleIsNotEmpty()
						&& TextUtils.isEmpty(longArticleContent)) {
					finish();
				} else {
					showDraftDialog();
				}
			} else {
				if (haveData() || workGroupArticleinfo != null) {
					showDraftDialog();
				} else {
					finish();
				}
			}
		}

	}
	private boolean LongArticleTitleIsNotEmpty() {
		// A title made only of whitespace and newlines does not count.
		String title = long_article_title.getText().toString().trim()
				.replace("\n", "");
		return !TextUtils.isEmpty(title);
	}

	private void locationController(Intent data) {
		// A text post becomes a location post when a place is added, and the keyboard is shown 200
		// ms later; other kinds keep their type and just gain the place.
		if (type == TYPE_WORD) { // 如果定位弹出soft键盘
			type = TYPE_LOCATION;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showSoftInput();
				}
			},200);
		}
		location = data.getStringExtra("name");
		LatLng latLng = (LatLng) data.getExtras().getParcelable(
				"LatLng");

		// Stored as "latitude,longitude", such as "31.23,121.47"; the result must carry both the
		// "name" and the "LatLng" extras.
		location_mars = latLng.latitude
				+ "," + latLng.longitude;
		location_name.setText(location);
		location_lay.setVisibility(View.VISIBLE);
		default_location_lay.setVisibility(View.GONE);
		location_dele.setVisibility(View.VISIBLE);
		haveData();
	}

	private void videoController(Intent data) {
		// The recording screen hands back its files through static fields of
		// VideoPlayFullScreenActivity rather than the result intent; the [thumbnail, video] order
		// is what the upload result handler depends on.
		thumbnailVideoPath = VideoPlayFullScreenActivity.thumbnailVideoPath;
		videoPath = VideoPlayFullScreenActivity.videoPath;
		videoPathList = new ArrayList<String>();
		videoPathList.add(thumbnailVideoPath);
		videoPathList.add(videoPath);
		videoController();
	}

	private void videoController(){
		// Shows the video thumbnail in place of the image grid and locks all three media buttons,
		// since a video post takes no other attachment.
		work_cirle_upload_gridview.setVisibility(View.GONE);
		Bitmap bitmap = BitmapFactory.decodeFile(thumbnailVideoPath);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		video_lay.setVisibility(View.VISIBLE);
		video_image.setImageDrawable(bd);
		haveData();
		isEdit = true;
		setMediaFileDisable(true,true,true);
	}

	private void locationController() {
		// Edit-mode counterpart: restores the draft's place, if it has one, without changing type.
		if (workGroupArticleinfo != null) {
			if (!TextUtils.isEmpty(workGroupArticleinfo.location)) {
				location_name.setText(workGroupArticleinfo.location);
				location_mars = workGroupArticleinfo.mars;
				location = workGroupArticleinfo.location;
				location_lay.setVisibility(View.VISIBLE);
				default_location_lay.setVisibility(View.GONE);
				location_dele.setVisibility(View.VISIBLE);
				haveData();
			}
		}
	}

	private void editController() {
		// Restores the draft's text, circle, options, mentions and topics. topicList becomes the
		// draft's own articleMarks list, so later topic edits change that list.
		work_cirle_edit.setText(workGroupArticleinfo.subject);
		work_cirle_edit.setSelection(workGroupArticleinfo.subject.length());
		workCirleId = workGroupArticleinfo.groupId;
		work_cirle_name.setText(workGroupArticleinfo.groupName);
		replyOption = workGroupArticleinfo.reply_options;
		privacyOptions = workGroupArticleinfo.articlePrivacyOptions;
		for (Object object : workGroupArticleinfo.followsinfolist) {
			selectPersionList.add((EnterDetailInfo) object);

		}

		topicList = workGroupArticleinfo.articleMarks;
		if (topicList.size()>0){
			topicRecycle.setVisibility(View.VISIBLE);
			topicAdapter.setData(topicList);
			topicAdapter.notifyDataSetChanged();
		}
		if (topicList.size() == 3){
			foot_topic_select.setImageResource(R.drawable.mobark_circle_footicon_topic_un);
		} else{
			foot_topic_select.setImageResource(R.drawable.foot_topic_select);
		}
	}

	private void fileController(final DocumentList documentList){
		// Builds one row per document, tagged with the document id. A row's delete button removes
		// its document from documentLists; when the last one is gone, the container is hidden and
		// all media buttons are unlocked.
		if (layoutInflater == null)
			layoutInflater = LayoutInflater.from(this);
		final View fileView = layoutInflater.inflate(
				R.layout.activity_show_work_cirle_file, show_work_cirle_file_lay,
				false);
		fileView.setTag(documentList.getDocumentid());

		ImageView iv_message_preview = (ImageView) fileView.findViewById(R.id.iv_message_preview);
		TextView tv_message_file_name = (TextView) fileView.findViewById(R.id.tv_message_file_name);
		TextView tv_message_file_size = (TextView) fileView.findViewById(R.id.tv_message_file_size);
		TextView tv_message_file_delete = (TextView) fileView.findViewById(R.id.tv_message_file_delete);

		tv_message_file_size.setText(documentList.getNetSize()+"");

		String type = documentList.getType();
		String iconPath = Utils.getEMPIcoName(type);
		Drawable d = FileUtils.getDrawable(iconPath, this);
		iv_message_preview.setImageDrawable(d);
		String name ="";
		// The extension is appended only when the document has a type, so "report" with type "pdf"
		// shows as "report.pdf".
		if(StringUtils.isNotEmpty(type)){
			name =documentList.getDocumentname()+"."+documentList.getType();
		}else{
			name =documentList.getDocumentname();
		}
		tv_message_file_name.setText(name);
		show_work_cirle_file_lay.addView(fileView);

		tv_message_file_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				documentLists.remove(documentList);
				if (documentLists.size() == 0){
					show_work_cirle_file_lay.setVisibility(View.GONE);
					setMediaFileDisable(false,false,false);
				}
				show_work_cirle_file_lay.removeView(fileView);
				show_work_cirle_file_lay.invalidate();
			}
		});

	}

	/**
	 * 显示H5外链的标题摘要和图片
	 * @param imageUrl
	 * @param ivPreview
	 */
	public void setHtmlImageURL(String imageUrl, ImageView ivPreview) {

		// An http URL loads through Glide with the link placeholder. A "local" value names a
		// bundled resource after its first six characters, so "local:icon_a" gives "icon_a". An
		// "app_local:" value is resolved to a local file first. Any other value leaves the view
		// unchanged.
		String url = imageUrl.trim();
		{
			if (url.startsWith("http")) {
				Glide.with(this)
						.load(url)
						.placeholder(R.drawable.mobark_circle_link_bg)
						.into(ivPreview);
			} else if (url.startsWith("local")) {
				ivPreview.setImageResource(Utils.getImageResource(url
						.substring(6, url.length())));
			} else if (url.startsWith("app_local:")) {
				String mamimageurl = null;
				mamimageurl = AppUtils.getAppImageAbsolutePath(url);
				if (StringUtil.isNotEmpty(mamimageurl)) {
					mamimageurl = "file://" + mamimageurl;
					Glide.with(this)
							.load(mamimageurl)
							.placeholder(R.drawable.mobark_circle_link_bg)
							.into(ivPreview);
				}
			}
		}
	}

	//匿名（昵称）显示开关的样式
	public void setPrivacyLayout(boolean isPrivacy,String privacyOptions){
		// Does nothing when the policy forbids nicknames. A circle without nickname support shows
		// a disabled grey "show name" switch. In a circle with nickname support, "0" shows the
		// grey switch with the knob on the left, and "1" the blue switch with the knob on the
		// right and the nickname label.
		if (GlobalSet.policy.isCanCircleNickName()){
			if (!isPrivacy){
				work_circle_nickname_layout.setEnabled(false);
				work_circle_nickname_text.setText(R.string.work_circle_show_name);
				work_circle_nickname_text.setTextColor(getResources().getColor(R.color.text_gray_circle));
				work_circle_nickname_layout.setBackgroundResource(R.drawable.mobark_circle_togglebutton_bg_grey);
				work_circle_nickname_img_left.setVisibility(View.VISIBLE);
				work_circle_nickname_img_left.setImageResource(R.drawable.mobark_circle_togglebutton_img_grey);
				work_circle_nickname_img_right.setVisibility(View.GONE);
			}else {
				work_circle_nickname_layout.setEnabled(true);
				if ("0".equals(privacyOptions)){
					work_circle_nickname_layout.setBackgroundResource(R.drawable.mobark_circle_togglebutton_bg_grey);
					work_circle_nickname_img_left.setVisibility(View.VISIBLE);
					work_circle_nickname_img_left.setImageResource(R.drawable.mobark_circle_togglebutton_img_blue);
					work_circle_nickname_img_right.setVisibility(View.GONE);
					work_circle_nickname_text.setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
					work_circle_nickname_text.setText(R.string.work_circle_show_name);
				} else {
					work_circle_nickname_layout.setBackgroundResource(R.drawable.mobark_circle_togglebutton_bg_blue);
					work_circle_nickname_img_left.setVisibility(View.GONE);
					work_circle_nickname_img_left.setImageResource(R.drawable.mobark_circle_togglebutton_img_white);
					work_circle_nickname_img_right.setVisibility(View.VISIBLE);
					work_circle_nickname_text.setTextColor(getResources().getColor(R.color.white));
					work_circle_nickname_text.setText(R.string.work_circle_show_nickname);
				}
			}
		}

	}

	/**
	 * 保存裁剪后的图片
	 */
	private void setPicToView2() {
		// Moves the cropped file from its timestamped name to the fixed longArticleCover.jpg,
		// replacing any earlier cover, and makes it the single entry of longArticlePath, which is
		// what the long article upload sends.
		File file = new File(AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE+"longArticleCover.jpg");
		if (file.exists()){
			file.delete() ;
		}
		File file1 = new File(IMAGE_FILE_LOCATION);
		file1.renameTo(file);
		Bitmap decodeFile = BitmapFactory.decodeFile(AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE+"longArticleCover.jpg");
		String path = AppConstant.getFileRootPath(ShowWorkCirleActivity.this)+CIRCLE_FILE+"longArticleCover.jpg";
		longArticlePath.clear();
		longArticlePath.add(path);
		Bitmap myBitmap = decodeFile;
		long_article_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		long_article_cover.setImageBitmap(myBitmap);
		add_cover_lay.setVisibility(View.GONE);
		haveData();
	}

	/**
	 * 裁剪长文封面图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, boolean iscam) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 8);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 1600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(iscam ? FileUtils.getImageContentUri(this, IMAGE_FILE_LOCATION) : uri, "image/jpeg");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + IMAGE_FILE_LOCATION));
			intent.putExtra("noFaceDetection", false);
		} else {
			intent.setDataAndType(uri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		// ClipImageActivity needs a plain file path: a camera shot uses IMAGE_FILE_LOCATION, and a
		// picked image the path of its URI, which is rewritten below on Android 7 and later.
		String inputpath = iscam ? IMAGE_FILE_LOCATION : uri.getPath();
		com.welmerex.pushsdk.utils.Log.d("uri = " + uri);
		com.welmerex.pushsdk.utils.Log.d("uri.toString() = " + uri.toString());
		com.welmerex.pushsdk.utils.Log.d("uri.getAuthority() = " + uri.getAuthority());
		com.welmerex.pushsdk.utils.Log.d("uri.getPath() = " + uri.getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Provider paths are mapped back to storage paths. "/external_storage_root" becomes
			// the external storage directory; "/raw//storage/a.jpg" loses "/raw/" and
			// "/raw/storage/a.jpg" loses "/raw", and both give "/storage/a.jpg".
			if (inputpath.startsWith("/external_storage_root")){
				inputpath = inputpath.replaceAll("/external_storage_root",Environment.getExternalStorageDirectory().getAbsolutePath());
			}
			if (inputpath.startsWith("/raw")){
				if (inputpath.startsWith("/raw//")){
					inputpath = inputpath.replaceFirst("/raw/","");
				} else if (inputpath.startsWith("/raw/")){
					inputpath = inputpath.replaceFirst("/raw","");
				}
			}
		}
		// A MediaStore image URI is resolved to its real file path when the lookup succeeds.
		if(uri.toString().startsWith("content://media/external/images/media")){
			String realpath= com.welmerex.util.FileUtils.getRealPathFromUri(this, uri);
			if(!TextUtils.isEmpty(realpath)){
				inputpath = realpath;
			}
		}
		// The cropper works at 8:3 to match the cover frame and writes to IMAGE_FILE_LOCATION; its
		// result returns under request code 200.
		ClipImageActivity.prepare()
				.aspectX(8)
				.aspectY(3)
				.inputPath(inputpath)
				.outputPath(IMAGE_FILE_LOCATION)
				.startForResult(this,200);
	}

}
