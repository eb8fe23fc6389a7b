/*
 * Runs one chat screen for a single partner, a group or a private conversation (isPrivateChat ==
 * 1). It reads the chat description from the intent, fills a list adapter from the local message
 * store page by page, and sends text, media, voice, location, file and emoji messages through
 * ImCoreHelperManger. Broadcast actions and EventBus events drive reloads, status notes, banner
 * changes and title changes, while several Handlers carry lookup results back to the main thread.
 * noticeList holds the loaded messages newest first, and the floating banners for first unread,
 * @-mention, reply and new message work by comparing message ids as strings, so ids must sort as
 * strings in arrival order. onPause saves the input as a draft and onCreate restores it.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.audio.AudioRecord;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.retrofit.XWObserver;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgPrivateViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.FavoriteEmoji;
import com.welmerex.mobileark.ui.widget.msg.FhEmoji;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.util.ContactForwardHelper;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.welmerex.voiceassistant.VoiceAssistantData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class MessageChatActivity extends BaseActivity implements
		View.OnClickListener, AudioRecord.AudioListener {
	/**
	 * Static so that getAudioUiHandler can hand it out without an instance. Each onCreate and
	 * onResume set it to that screen's own mUiHandler, so it belongs to the screen most recently
	 * created or resumed.
	 */
	private static Handler uiHandler = null;
	/**
	 * Main-thread handler built in initHandler. It receives the no-disturb result from loadView's
	 * worker, the delayed keyboard raise after an @ pick, and the timeout that ends the partner's
	 * typing indicator.
	 */
	private Handler mUiHandler = null;
	/**
	 * Extra key for the serialized GoMessageChatActivityInfo. initLayout and initBaseView read it
	 * from the starting intent, and this screen passes it on when it opens the group info and chat
	 * info screens.
	 */
	public static final String intentKey = "msgChatInfo";
	/**
	 * Request codes and handler message codes. Each one is matched by a case in onActivityResult
	 * or in a handler switch, and Java rejects duplicate case labels, so a new code must differ
	 * from the others used in the same switch.
	 */
	public static final int UPDATAGROUP_RESULT = 11;
	private final int TAKEPHOTO_RESULT = 13;
	public static final int ADDPHOTOS_RESULT = 16;
	public final int SENDPHOTO_RESULT = 18;
	private final int REQUEST_SELFEMOJIMANAGER = 25;// 打开个人收藏管理界面
	public final int REQUEST_SELFEMOJIPRE = 26;// 预览单个表情
	public final int REPLY_MSG = 27;
	private static final int CHECKAPP_MSGNO = 2005;
	private static final int SHOWINPUTKEYBOARD = 21;
	private static final int SETISDISTURB = 17;
	public static final int CANCLESHOWINPUT = 24;
	public static final int UPDATEIMSTATUS = 23;
	public static final int RECORD_IDLE = 0;
	/**
	 * Modes for refreshAdapter: HIS_OLDMESSAGE loads the next older page, while
	 * RECEIVER_NEWMESSAGE and SEND_NEWMESSAGE clear the adapter and reload from the oldest loaded
	 * message to the newest.
	 */
	private static final String RECEIVER_NEWMESSAGE = "receiver_newmessage";
	private static final String SEND_NEWMESSAGE = "send_newmessage";
	private static final String FILEDOWNLOADSUC_ESSAGE = "filedownloadsuc_essage";
	private static final String HIS_OLDMESSAGE = "his_oldmessage";
	/**
	 * Actions handled by MessageChatBroadcastReciver. The delete, redecode, reply, collect and
	 * resend actions each carry the target message id in the "msgid" extra.
	 */
	public static final String DEL_IMNOTICE_ACTION = "delete_imnotice_action";
	public static final String REDECODE_MSG_ACTION = "redecode_msg_action";
	public static final String REPLY_MSG_ACTION = "reply_msg_action";
	public static final String COLLECT_MSG_ACTION = "collect_msg_action";
	public static final String RESEND_IMNOTICE_ACTION = "resend_imnotice_action";

	public static final String UPDATE_SYSCONTACTS_ACTION = "update_syscontacts_action";
	private static final int SEND_SHORT_VIDEO = 22;
	protected static final int REQUEST_LOCATION = 20;
	public static final int TRANSFORM_RESULT = 19;
	/**
	 * The chat partner. Its login name is the IM account, or the group id when no account is
	 * given. Its group id stays "" outside group chats, and many checks in this class use that
	 * emptiness to tell a single chat from a group.
	 */
	public BTUserItem mUserItem = new BTUserItem();
	/**
	 * Message that replied to the user, looked up from whoReplyMe in showReplyMessage. Tapping the
	 * reply banner jumps to it and flashes it.
	 */
	private YuntxBaseMsg replyMessage;
	/**
	 * Chat description from the intent, set in initBaseView. Nearly every later step reads it, so
	 * initBaseView must run before initData and the rest of onCreate.
	 */
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
	private CommonBaseAdapter<YuntxBaseMsg> mChatMsgViewAdapter;
	private XListView message_list;
	private MsgRelativeLayout mMsgChatBottom;
	private ImageView msg_chat_background;
	private RelativeLayout msgnote_layout;
	private TextView msgnote_btn;
	private TextView msgnote_content;
	private MyBroadcastReciver noticeBroadcastReciver;
	/**
	 * Loaded messages, newest at index 0 and oldest at the end. refreshAdapter and showatmessage
	 * replace it, and the banner and scroll maths map list positions onto its indexes.
	 */
	private List<YuntxBaseMsg> noticeList = new ArrayList<YuntxBaseMsg>();
	private MessageChatBroadcastReciver messageChatBroadcastReciver;
	private String subTile = "";
	private RelativeLayout mMoreChoseBottom;
	private ImageView im_moremsg_zf, im_moremsg_del;
	/**
	 * Message id of the latest @-mention of the user in this session, taken from
	 * YuntxImUtil.atmeGroupHashmap. It is set to "" when the @ banner is tapped, so the scroll
	 * checks stop looking at it.
	 */
	private String whoatme = "";
	private RelativeLayout msg_newmesage_right;
	private RelativeLayout atMessage_rl;
	private TextView atHead_tv;
	private ImageView atHead_iv;
	private ImageView iv_hasNewMesage;

	private RelativeLayout replyMessage_rl;
	private TextView replyHead_tv;
	private ImageView replyHead_iv;
	/**
	 * People mentioned in the input, keyed by IM account with "@" + name + U+2005 as the value. A
	 * non-empty map makes onSendClick attach mention user data. onPause encodes it into the draft,
	 * and setDraft rebuilds it.
	 */
	private HashMap<String, String> atpersion = new HashMap<String, String>();
	/**
	 * Message id of the latest reply to the user, taken from YuntxImUtil.replyMeGroupHashmap. It
	 * is set to "" once the reply banner is tapped.
	 */
	private String whoReplyMe = "";
	/**
	 * Id of the first unread message found at start. It is empty when nothing is unread, and then
	 * the first-unread banner never shows.
	 */
	private String firstUnreadMessageId = "";
	/**
	 * Newest message id at the moment the new-message arrow appeared. Scrolling that message into
	 * view hides the arrow, and tapping the arrow scrolls to it.
	 */
	private String mMessageId_showNewMessage = "";
	/**
	 * Offset of the next older page in the store queries. A full page advances it by
	 * page_size_ByCategory, and reloads reset it to the number of messages loaded.
	 */
	private int page_index_ByCategory = 0;
	private final int page_size_ByCategory = 20;
	/**
	 * Set while refreshAdapter is loading. A call that arrives while it is set does nothing, so
	 * two loads never write into the adapter at once.
	 */
	private boolean isrefeshdata = false;
	/**
	 * Row _id of the oldest loaded message, the last entry of noticeList. The reload queries take
	 * it as their starting point, so a reload begins at the oldest message already on screen. It
	 * stays Integer.MIN_VALUE until a non-empty page has loaded.
	 */
	private int mMessageId_firstMessage = Integer.MIN_VALUE;
	/**
	 * Newest message id seen by the previous refresh. A received broadcast only scrolls or shows
	 * the arrow when noticeList's first id differs from it.
	 */
	private String lastMessageId = "";
	/**
	 * Record dialog and its views, built once in initSoundVolumeDlg. They are shown and hidden for
	 * each recording.
	 */
	private Dialog soundVolumeDialog = null;
	private ImageView soundVolumeImg = null;
	private ImageView soundRecordImg = null;
	private TextView soundTextRecord = null;
	private TextView soundTextCancle = null;
	private LinearLayout soundVolumeLayout = null;
	private String new_group_notice = "";
	private String todo = "";
	private boolean isowner = false;
	private RelativeLayout msg_chat_group_lay;
	private LinearLayout msg_chat_group_notice, msg_chat_group_todo;
	private TextView group_chat_notice_content, group_chat_todo_content;
	private LinearLayout msg_chat_group_notice_none;
	private View group_chat_notice_line;
	private String mSessionid;
	public static final String REFRESH_PROGRESS_ACTION = "refresh_progress_action";
	private static final String TAG = MessageChatActivity.class.getSimpleName();
	private static final String TAG_VOICE = "VOICE_" + MessageChatActivity.class.getSimpleName();
	/**
	 * y1 is the finger's y at record touch-down and y2 the latest y while moving, in pixels. When
	 * the finger rises more than 100 px (y1 - y2 > 100), the dialog switches to cancel mode and
	 * the release cancels the recording.
	 */
	protected float x1, x2, y1;
	protected float y2 = 0f;
	/**
	 * Touch-down and touch-up times of a recording. A press shorter than 1200 ms is cancelled as
	 * too short.
	 */
	private long startVoiceT;
	private long endVoiceT;
	/**
	 * Set by refreshImNotice so that the first onResume after onCreate does not reload what
	 * onCreate has just loaded. loadView clears it.
	 */
	private boolean isFirstStart = true;
	/**
	 * Times of alternate record touch-downs. When two consecutive presses start within 500 ms of
	 * each other, the second press, and its move, up and cancel events, are ignored.
	 */
	private long clickOneT = 0;
	private long clickTwoT = 0;
	private boolean click = false;
	private final int REQUEST_FILE = 12345;// 调取文件
	/**
	 * This chat's session row, read in setDraft and again after an @ pick. Its draft field is what
	 * setDraft restores.
	 */
	YuntxNoticeMsg mYuntxNoticeMsg = null;
	/**
	 * Members of the group, used to build the combined group header image in mHandler.
	 */
	private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
	public static final int MESSAGECGAT_CAMERA_PERM = 101;
	public static final int MESSAGECGAT_VOICE_PERM = 102;
	public static final int MESSAGECGAT_CAMERACALL_PERM = 103;
	public static final int MESSAGECGAT_GROUP_VOICE_PERM = 104;

	/**
	 * Starts as a single space, not an empty string. It becomes the group id once a member list
	 * with at least one entry arrives, and it is passed as the last argument when a private chat
	 * is opened from here.
	 */
	private String groupId = " ";

	/**
	 * Up to nine member avatar bitmaps gathered for the group's combined header image. Nulls and
	 * duplicates are skipped.
	 */
	private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Last scroll state reported by the list. Upload progress is drawn straight into row views
	 * only while it is 0, SCROLL_STATE_IDLE.
	 */
	public int mScrollStates;
	/**
	 * 1 for a private chat, 0 otherwise. It is copied from the intent in initBaseView and passed
	 * to most store and send calls. Private chats hide the emoji picker, the watermark and several
	 * more-menu items.
	 */
	private int isPrivateChat = 0;
	private GetIMGroupResponse.IMGroupInfo groupInfos;
	/**
	 * Chosen by which of the two file items was tapped. It is read when REQUEST_FILE returns and
	 * decides whether the files are sent encrypted.
	 */
	private boolean isEncryptFile = false;
	/**
	 * The partner's contact details for single chats, filled by getPersioDetail and passed to the
	 * call screens. It can still be null if the online lookup has not answered yet.
	 */
	private EnterDetailInfo enterDetailInfo;
	/**
	 * True between onResume and onPause. Immediate read receipts are only sent while it is set.
	 */
	private boolean isOnTop = true;
	/**
	 * The group to-do app: the known app record (null if AppManager has none), its id, type and
	 * scheme. The to-do click sets them, and initHandler(Message) reads them.
	 */
	private AppDataInfo groupTodoDataInfo;
	private String appid;
	private String apptype;
	private String scheme;
	/**
	 * True while multi-select mode is on, between showMoreView and hideMoreView.
	 */
	public boolean isMoreChose = false;
	public int mRecordState = 0;
	/**
	 * Recorder made new on each record press in fhimTouchDown. Touch-up and cancel act on that
	 * instance.
	 */
	AudioRecord mAudioRecord = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs the start-up steps in an order each later step depends on. Views are bound first.
		// initBaseView then reads the intent and sets mUserItem and isPrivateChat, which initData,
		// initAdapter and initViewOnlick use. The adapter must exist before initViewOnlick
		// attaches it and before refreshImNotice fills it. setAtmessage and showReplyMessage need
		// whoatme and whoReplyMe from initData.
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		initMySelfView();
		initYuntxIm();
		initBaseView();
		initData();
		groupPuzzle();
		initSoundVolumeDlg();
		initHandler();
		initNoticeBroadcast();
		initAdapter();
		initViewOnlick();
		refreshImNotice();

		setAtmessage();// 检测消息来自于谁

		showNewMessage();

		showReplyMessage();
		checkImStatus();

		setDraft();
		// A default result code of 1024 is set up front. The back key, the close button and the
		// group actions later replace it with RESULT_OK plus an extra.
		setResult(1024);
		setGroupChatNotice();// 设置群公告内容
		addPrivateMsg();

		getPersioDetail();
		stopVoiceAssistant();
	}

	/**
	 * Shows the first-unread banner one second after start, when the list has laid out its rows,
	 * if the first unread message lies above the top visible row.
	 */
	private void showNewMessage() {
		Handler hander = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					if (!TextUtils.isEmpty(firstUnreadMessageId)) {
						int firetposition = message_list
								.getFirstVisiblePosition();
						// The list shows the oldest message first after a header row, while
						// noticeList holds the newest first, so list position p maps to index size
						// - p. With 20 loaded messages and first visible position 3, this reads
						// index 17.
						String firstVisible = noticeList.get(
								(noticeList.size() - firetposition))
								.getMessageid();
						// A visible message id greater than the first unread id means the first
						// unread message is older than everything on screen, so the banner is
						// offered.
						if (firstVisible.compareTo(firstUnreadMessageId) > 0) {
							msg_newmesage_right.setVisibility(View.VISIBLE);
							msg_newmesage_right
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Jumping to the first unread message also hides the @
											// banner when the @ message is not older than the
											// first unread one.
											if (firstUnreadMessageId
													.compareTo(whoatme) <= 0) {
												if (atMessage_rl
														.getVisibility() == View.VISIBLE) {
													atMessage_rl
															.setVisibility(View.INVISIBLE);
												}
											}
											// If the first unread message is already loaded at
											// index i, the list scrolls to row size - 1 - i. Index
											// errors from that scroll are swallowed.
											boolean isdo = false;
											for (int i = 0; i < noticeList
													.size(); i++) {
												if (firstUnreadMessageId.equals(noticeList
														.get(i)
														.getMessageid())) {
													isdo = true;
													try {
														message_list
																.requestFocus();
														message_list
																.setItemChecked(
																		noticeList
																				.size()
																				- 1
																				- i,
																		true);
														message_list
																.setSelection(noticeList
																		.size()
																		- 1
																		- i);
														message_list
																.smoothScrollToPosition(noticeList
																		.size()
																		- 1
																		- i);
													} catch (Exception e) {
													}
													break;
												}
											}
											msg_newmesage_right
													.setVisibility(View.INVISIBLE);
											// When the first unread message is not loaded, the
											// store counts messages from it, and showatmessage
											// reloads enough messages to include it.
											if (!isdo) {
												int size = YuntxMsgManger
														.getInstance(
																MessageChatActivity.this)
														.getNoticeFromMessageNumber(
																mSessionid,
																firstUnreadMessageId,
																isPrivateChat);
												showatmessage(size);

											}

										}
									});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});
		hander.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * Only private chats add the private-chat tip for this partner.
	 */
	private void addPrivateMsg() {
		if (isPrivateChat == 1)
			YuntxGroupNoticeHelper.addPrivateChatTip(mUserItem.getLoginName());
	}

	/**
	 * Sends a read notice to the partner in single chats only. Group chats, whose group id is
	 * non-empty, send nothing here.
	 */
	private void sendOtherMessageread() {

		if (StringUtils.isEmpty(mUserItem.getGroupID())) {
			FhimUtils.sendOtherMessageread(mUserItem.getLoginName(), "",
					isPrivateChat);
		}

	}

	/**
	 * The message whose @-mention banner is shown. The @ banner's click and the scroll check read
	 * its _id and id.
	 */
	private YuntxBaseMsg atmessage;

	// 设置@ 消息条
	private void setAtmessage() {
		// Finds who sent the @ message and shows the @ banner with their head. With online contact
		// data the lookup answers through a Handler: 1111 brings a list in msg.obj, and
		// showwhoatme is called once per entry; 1112, or a null list, shows a default head.
		// Offline, the lookup is synchronous and only the first match is used.
		if (StringUtils.isNotEmpty(whoatme)) {
			atmessage = YuntxMsgManger.getInstance(MessageChatActivity.this)
					.getGroupMessagebyMsgId(whoatme);
			if (atmessage != null
					&& StringUtils.isNotEmpty(atmessage.getFrom())) {
				ArrayList<String> imaccounts = new ArrayList<String>();
				if (GlobalConfig.mdatatypeisonline) {
					ContactFrameworkManager.getContactInstance()
							.getMembersByIMAccounts_OnLinetype(
									atmessage.getFrom(),
									Global.getInstance().getPersonInfo()
											.getAccount()
											+ "@"
											+ Global.getInstance().getSettinfo()
													.getEcid(), new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case 1111:
												EnterDetailInfo personDetailInfo = new EnterDetailInfo();
												ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
												persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
												if (persioninfos != null) {
													for (int i = 0; i < persioninfos
															.size(); i++) {
														personDetailInfo = persioninfos
																.get(i);
														showwhoatme(personDetailInfo);
													}
												} else {
													showwhoatme(null);
												}
												break;
											case 1112:
												showwhoatme(null);
												break;
											}
										}
									});
				} else {
					imaccounts.add(atmessage.getFrom());
					List<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
							.getContactInstance()
							.getMembersByIMAccountsUNControl(imaccounts);
					if (personDetailInfoList == null
							|| personDetailInfoList.size() < 1) {
						showwhoatme(null);
					} else {
						EnterDetailInfo personDetailInfo = personDetailInfoList
								.get(0);
						showwhoatme(personDetailInfo);
					}
				}

			}
		}
	}

	/**
	 * Same flow as setAtmessage, but for the message that replied to the user, and it ends in
	 * showWhoReplyMe. The message is kept in replyMessage for the banner's click.
	 */
	private void showReplyMessage() {
		if (StringUtils.isNotEmpty(whoReplyMe)) {
			replyMessage = YuntxMsgManger.getInstance(MessageChatActivity.this)
					.getGroupMessagebyMsgId(whoReplyMe);
			if (replyMessage != null
					&& StringUtils.isNotEmpty(replyMessage.getFrom())) {
				ArrayList<String> imaccounts = new ArrayList<String>();
				if (GlobalConfig.mdatatypeisonline) {
					ContactFrameworkManager.getContactInstance()
							.getMembersByIMAccounts_OnLinetype(
									replyMessage.getFrom(),
									Global.getInstance().getPersonInfo()
											.getAccount()
											+ "@"
											+ Global.getInstance().getSettinfo()
													.getEcid(), new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case 1111:
												EnterDetailInfo personDetailInfo = new EnterDetailInfo();
												ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
												persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
												if (persioninfos != null) {
													for (int i = 0; i < persioninfos
															.size(); i++) {
														personDetailInfo = persioninfos
																.get(i);
														showWhoReplyMe(personDetailInfo);
													}
												} else {
													showWhoReplyMe(null);
												}
												break;
											case 1112:
												showWhoReplyMe(null);
												break;
											}
										}
									});
				} else {
					imaccounts.add(replyMessage.getFrom());
					List<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
							.getContactInstance()
							.getMembersByIMAccountsUNControl(imaccounts);
					if (personDetailInfoList == null
							|| personDetailInfoList.size() < 1) {
						showWhoReplyMe(null);
					} else {
						showWhoReplyMe(personDetailInfoList.get(0));
					}
				}

			}
		}

	}

	// 显示@信息
	private void showwhoatme(EnterDetailInfo personDetailInfo) {
		// Skips the banner when the @ message id matches one of the first showsize entries of
		// noticeList, the newest ones. For example, rows 3 to 9 visible give showsize 7, so
		// indexes 0 to 6 are checked. Index errors are ignored.
		int firetposition = message_list.getFirstVisiblePosition();
		int lasttposition = message_list.getLastVisiblePosition();
		int showsize = lasttposition - firetposition + 1;
		for (int i = 0; i < showsize; i++) {
			try {
				if (whoatme.endsWith(noticeList.get(i).getMessageid())) {
					return;
				}
			} catch (Exception e1) {
			}
		}
		// The reply banner takes priority. While it shows, the @ banner is only made INVISIBLE.
		if (replyMessage_rl.getVisibility() == View.VISIBLE) {
			atMessage_rl.setVisibility(View.INVISIBLE);
		} else {
			atMessage_rl.setVisibility(View.VISIBLE);
		}

		// With no details the head shows a default image, with a photo URL it shows that image,
		// and otherwise it shows a text icon built from the name.
		if (personDetailInfo == null) {
			IMUtil.setimage("", atHead_iv);
			atHead_tv.setVisibility(View.GONE);
			atHead_iv.setVisibility(View.VISIBLE);
		} else if (StringUtils.isNotEmpty(personDetailInfo.mPhoto)) {
			IMUtil.setimage(personDetailInfo.mPhoto, atHead_iv);
			atHead_tv.setVisibility(View.GONE);
			atHead_iv.setVisibility(View.VISIBLE);
		} else {
			IMUtil.setIconText(atHead_tv, personDetailInfo);
			atHead_iv.setVisibility(View.GONE);
			atHead_tv.setVisibility(View.VISIBLE);
		}
		atMessage_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap hides the first-unread banner if the @ message is not newer than it, and
				// clears whoatme. It then counts messages from the @ message's _id to the newest
				// and reloads that many through showatmessage.
				if (whoatme.compareTo(firstUnreadMessageId) <= 0) {
					if (msg_newmesage_right.getVisibility() == View.VISIBLE) {
						msg_newmesage_right.setVisibility(View.INVISIBLE);
					}
				}
				whoatme = "";
				atMessage_rl.setVisibility(View.GONE);
				if (atmessage != null) {
					int size = YuntxMsgManger.getInstance(
							MessageChatActivity.this)
							.getGroupNoticeFromtimeListNumber(
									atmessage.getSessionid(),
									atmessage.get_id(), isPrivateChat);
					showatmessage(size);
				}
			}
		});
	}

	// 显示回复信息
	private void showWhoReplyMe(EnterDetailInfo personDetailInfo) {
		// Same as showwhoatme for the reply banner. Here the banner becomes VISIBLE and hides the
		// @ banner, and its click passes the message on so it flashes after the jump.
		int firetposition = message_list.getFirstVisiblePosition();
		int lasttposition = message_list.getLastVisiblePosition();
		int showsize = lasttposition - firetposition + 1;
		for (int i = 0; i < showsize; i++) {
			try {
				if (whoReplyMe.endsWith(noticeList.get(i).getMessageid())) {
					return;
				}
			} catch (Exception e1) {
			}
		}
		replyMessage_rl.setVisibility(View.VISIBLE);
		atMessage_rl.setVisibility(View.INVISIBLE);
		if (personDetailInfo == null) {
			IMUtil.setimage("", replyHead_iv);
			replyHead_tv.setVisibility(View.GONE);
			replyHead_iv.setVisibility(View.VISIBLE);
		} else if (StringUtils.isNotEmpty(personDetailInfo.mPhoto)) {
			IMUtil.setimage(personDetailInfo.mPhoto, replyHead_iv);
			replyHead_tv.setVisibility(View.GONE);
			replyHead_iv.setVisibility(View.VISIBLE);
		} else {
			IMUtil.setIconText(replyHead_tv, personDetailInfo);
			replyHead_iv.setVisibility(View.GONE);
			replyHead_tv.setVisibility(View.VISIBLE);
		}
		replyMessage_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (whoReplyMe.compareTo(firstUnreadMessageId) <= 0) {
					if (msg_newmesage_right.getVisibility() == View.VISIBLE) {
						msg_newmesage_right.setVisibility(View.INVISIBLE);
					}
				}
				whoReplyMe = "";
				replyMessage_rl.setVisibility(View.GONE);
				if (replyMessage != null) {
					int size = YuntxMsgManger.getInstance(
							MessageChatActivity.this)
							.getGroupNoticeFromtimeListNumber(
									replyMessage.getSessionid(),
									replyMessage.get_id(), isPrivateChat);
					showatmessage(size, replyMessage);
				}
			}
		});
	}

	/**
	 * Presence line for single chats only, and only when presence display is on. It first shows
	 * the cached state at once, then asks the server for the partner's state with the same
	 * conditions.
	 */
	private void checkImStatus() {
		if (!GlobalSet.ImStausGone()
				&& !StringUtils.isNotEmpty(mUserItem.getGroupID())) {// im在线离线显示
			if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
				subTile = Utils.getString(R.string.im_chatmessage_online);
			} else {
				subTile = Utils.getString(R.string.im_chatmessage_offline);
			}
			setImUserState(subTile);
		}
		// 检测im在线离线状态
		if (!GlobalSet.ImStausGone()
				&& !StringUtils.isNotEmpty(mUserItem.getGroupID())) {
			final String[] persion = new String[] { mUserItem.getLoginName() };
			yuntxImGroup.getUsersState(persion, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 1023 re-shows the cached state. If neither state matches, the subtitle keeps
					// its old text.
					case 1023:
						if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
							subTile = Utils
									.getString(R.string.im_chatmessage_online);
						} else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
							subTile = Utils
									.getString(R.string.im_chatmessage_offline);
						}
						if (StringUtils.isNotEmpty(subTile)) {
							setImUserState(subTile);
						}
						break;
					case 1024:
						/*
						 * 返回结果类型HashMap<key,boolean> key:登陆名 boolean true在线，false不在线
						 */
						HashMap<String, Boolean> onlineStatusMap = (HashMap<String, Boolean>) msg.obj;
						// 1024 brings a login-name-to-online map. When online, a non-empty
						// presence_str[0] replaces the plain "online" text. A missing key falls
						// back to the cached state.
						if (onlineStatusMap.containsKey(persion[0])) {
							if (onlineStatusMap.get(persion[0])) {// isonline = true
								subTile = Utils
										.getString(R.string.im_chatmessage_online);
								String[] presence_str;
								presence_str = msg.getData().getStringArray(
										"presence_str");
								if (presence_str != null
										&& presence_str.length > 0
										&& !TextUtils.isEmpty(presence_str[0])) {
									subTile = presence_str[0];
								}
								// Only a change from the cached state writes the new state through
								// YuntxImUtil and runs the friend-list refresh chain, so repeated
								// polls with the same answer do no extra work.
								if (mGoMessageChatActivityInfo.getIsImState() != GoMessageChatActivityInfo.ImState_online) {
									YuntxImUtil.setImuserState(persion[0],
											onlineStatusMap.get(persion[0]));
									Handler handler = new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											Util.refreshMyFriend();
											Util.refreshMyFriendGroup();
											Util.deleMyFriendGroup();
											Util.reNameRootFriend();
										};
									};
									Util.getOnLineRefresh(handler);
								}
								mGoMessageChatActivityInfo
										.setIsImState(GoMessageChatActivityInfo.ImState_online);
							} else {
								subTile = Utils
										.getString(R.string.im_chatmessage_offline);
								if (mGoMessageChatActivityInfo.getIsImState() != GoMessageChatActivityInfo.ImState_offline) {
									YuntxImUtil.setImuserState(persion[0],
											onlineStatusMap.get(persion[0]));
									Handler handler = new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											Util.refreshMyFriend();
											Util.refreshMyFriendGroup();
											Util.deleMyFriendGroup();
											Util.reNameRootFriend();
										};
									};
									Util.getOnLineRefresh(handler);
								}
								mGoMessageChatActivityInfo
										.setIsImState(GoMessageChatActivityInfo.ImState_offline);
							}
							setImUserState(subTile);
						} else {
							if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
								subTile = Utils
										.getString(R.string.im_chatmessage_online);
							} else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
								subTile = Utils
										.getString(R.string.im_chatmessage_offline);
							}
							if (StringUtils.isNotEmpty(subTile)) {
								setImUserState(subTile);
							}
						}
						break;
					default:
						break;
					}
				}
			}, false);
		}
	}

	/**
	 * mSessionid is the group id for groups and the partner's login name otherwise. Most store
	 * queries and sends in this class are keyed by it.
	 */
	private void initData() {
		if (mGoMessageChatActivityInfo.isGroup()) {
			mSessionid = mGoMessageChatActivityInfo.getGroupID();
		} else {
			mSessionid = mUserItem.getLoginName();
		}
		YuntxBaseMsg firstUnreadMsg = YuntxMsgManger.getInstance(this)
				.getFirstUnreadMsg(mSessionid);
		if (firstUnreadMsg != null) {
			if (!TextUtils.isEmpty(firstUnreadMsg.getMessageid())) {
				firstUnreadMessageId = firstUnreadMsg.getMessageid();
			}
		}
		if (StringUtils.isNotEmpty(YuntxImUtil.atmeGroupHashmap
				.get(mSessionid))) {
			// The maps can hold the literal string "null", which is treated like having no entry.
			if (!YuntxImUtil.atmeGroupHashmap.get(mSessionid).equals("null")) {
				whoatme = YuntxImUtil.atmeGroupHashmap.get(mSessionid);
			}
		}
		if (StringUtils.isNotEmpty(YuntxImUtil.replyMeGroupHashmap
				.get(mSessionid))) {
			if (!YuntxImUtil.replyMeGroupHashmap.get(mSessionid)
					.equals("null")) {
				whoReplyMe = YuntxImUtil.replyMeGroupHashmap.get(mSessionid);
			}
		}

		initSelfEmojiManager();
	}

	/**
	 * Loads the user's favourite emojis and refreshes the input bar's emoji panel when they
	 * arrive. Load errors are ignored.
	 */
	private void initSelfEmojiManager() {
		// 初始化收藏表情管理类
		SelfEmojiManager.getSelfEmojiManager(this).init(
				new SelfEmojiManager.SelfEmojiListener() {

					@Override
					public void onFinish(ArrayList<MediaItem> selfEmojis) {
						mMsgChatBottom.setSelfEmojiManagerChange();
					}

					@Override
					public void onError(int errCode, String errMsg) {

					}
				});
	}

	private void refreshImNotice() {
		message_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// Opened from search, the message passed as "notice" becomes the anchor. On an io thread,
		// everything from its _id onward is loaded, then shown on the main thread from the top
		// (selection 0), and the offset and oldest _id are taken from that list. Otherwise the
		// first history page loads and the list jumps to its end.
		if ("Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity())) {

			Observable.create((ObservableEmitter<List<YuntxBaseMsg>> emitter) -> {
				YuntxBaseMsg notice = (YuntxBaseMsg) getIntent()
						.getSerializableExtra("notice");
				List<YuntxBaseMsg> listNotice;
				if (YuntxImUtil.isGroupMessage(notice.getSessionid())) {
					listNotice = YuntxMsgManger.getInstance(getBaseContext())
							.getGroupNoticeFromtimeList(notice.getSessionid(),
									notice.get_id());
				} else {
					listNotice = YuntxMsgManger.getInstance(getBaseContext())
							.getIandfromtimeList(mSessionid, notice.get_id(),
									isPrivateChat);
				}
				emitter.onNext(listNotice);
				emitter.onComplete();
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new XWObserver<List<YuntxBaseMsg>>() {
						@Override
						public void onNext(List<YuntxBaseMsg> listNotice) {
							super.onNext(listNotice);
							mChatMsgViewAdapter.addData(listNotice);
							mChatMsgViewAdapter.notifyDataSetChanged();
							message_list.setSelection(0);
							page_index_ByCategory = listNotice.size();
							if (listNotice.size() > 0)
								mMessageId_firstMessage = listNotice.get(
										listNotice.size() - 1).get_id();
						}
					});
		} else {
			refreshAdapter(HIS_OLDMESSAGE);
			message_list.setSelection(mChatMsgViewAdapter.getCount());
		}
		isFirstStart = true;
	}

	private void initYuntxIm() {

	}

	private void initHandler() {
		mUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SETISDISTURB:// 设置是否免打扰消息
					String isShow = (String) msg.obj;
					if ("1".equals(isShow)) {
						showDisturbBtnLayout();
					} else {
						hideDisturbBtnLayout();
					}
					break;
				case SHOWINPUTKEYBOARD:
					mMsgChatBottom.showKeyboard();
					break;
				case CANCLESHOWINPUT:
					otherInputing(false);
					break;
				case 10008:
					Toast.makeText(
							MessageChatActivity.this,
							Utils.getString(R.string.toast_im_group_change_notice_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		uiHandler = mUiHandler;

	}

	/**
	 * Returns null until some chat screen has run initHandler.
	 */
	public static Handler getAudioUiHandler() {
		return uiHandler;
	}

	private void initAdapter() {
		// Private chats use ChatMsgPrivateViewAdapter and others ChatMsgViewAdapter. Both get this
		// activity as a callback. The shared static isPlayVideo collection is emptied so video
		// state from an earlier chat screen does not carry over.
		if (isPrivateChat == 1) {
			mChatMsgViewAdapter = new ChatMsgPrivateViewAdapter(this,
					mUserItem.getGroupID(), this);
		} else {
			mChatMsgViewAdapter = new ChatMsgViewAdapter(this,
					mUserItem.getGroupID(), this);
		}
		ChatMsgViewAdapter.isPlayVideo.clear();
	}

	private void refreshAdapter(String whatrefresh) {

		message_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// Incoming messages re-enable pull-to-refresh, which an exhausted history switches off.
		if (whatrefresh.equals(RECEIVER_NEWMESSAGE)) {
			message_list.setPullRefreshEnable(true);
		}
		if (!isrefeshdata) {
			// Marks the session's messages read and acknowledged before each load.
			IMUtil.setMsgReadandAck(mUserItem,
					mGoMessageChatActivityInfo.getGroupID(), this,
					isPrivateChat);
			if (whatrefresh.equals(HIS_OLDMESSAGE)) {
				isrefeshdata = true;
				// The adapter count before adding. After adding, count minus this is the number of
				// new rows, and selecting that row keeps the previous top message in place. For
				// example, 20 rows before and 40 after gives selection 20.
				int lastViewselection = mChatMsgViewAdapter.getCount();
				if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
					noticeList = YuntxMsgManger
							.getInstance(this)
							.getGroupMessageList(
									mGoMessageChatActivityInfo.getGroupID(),
									page_index_ByCategory, page_size_ByCategory,isPrivateChat);
				} else {
					// Private single chats use the adapter's row count as the page offset instead
					// of page_index_ByCategory.
					if (isPrivateChat == 1) {
						int privatePostion = 0;
						if (mChatMsgViewAdapter != null) {
							privatePostion = mChatMsgViewAdapter.getCount();
						}
						noticeList = YuntxMsgManger
								.getInstance(this)
								.getPerSionMessageList(
										mUserItem.getLoginName(),
										privatePostion, page_size_ByCategory,isPrivateChat);

					} else

						noticeList = YuntxMsgManger
								.getInstance(this)
								.getPerSionMessageList(
										mUserItem.getLoginName(),
										page_index_ByCategory, page_size_ByCategory,isPrivateChat);
				}
				if (noticeList == null) {
					isrefeshdata = false;
					return;
				}
				mChatMsgViewAdapter.addData(noticeList);
				// The last entry of the page is the oldest, and its _id becomes the start for
				// later reloads.
				if (noticeList.size() > 0)
					mMessageId_firstMessage = noticeList.get(
							noticeList.size() - 1).get_id();
				// noticeList is then replaced by the whole range from that oldest message onward,
				// so it covers every row on screen, which the position maths elsewhere expects.
				if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
					noticeList = YuntxMsgManger.getInstance(getBaseContext())
							.getGroupNoticeFromtimeList(mSessionid,
									mMessageId_firstMessage);
				} else {
					noticeList = YuntxMsgManger.getInstance(getBaseContext())
							.getIandfromtimeList(mSessionid,
									mMessageId_firstMessage, isPrivateChat);
				}
				Log.e("mChatMsgViewAdapter", "********===========his_oldmessage");
				mChatMsgViewAdapter.notifyDataSetChanged();

				FhimUtils.downLoadListImage(noticeList);

				lastViewselection = mChatMsgViewAdapter.getCount()
						- lastViewselection;
				message_list.setSelection(lastViewselection);
				// If the reloaded range holds at least page_size_ByCategory messages, the offset
				// advances by one page. Otherwise pull-to-refresh is switched off and the offset
				// becomes the range size.
				if (noticeList != null
						&& noticeList.size() >= page_size_ByCategory) {
					page_index_ByCategory = page_index_ByCategory
							+ page_size_ByCategory;
				} else {
					message_list.setPullRefreshEnable(false);
					page_index_ByCategory = noticeList.size();
				}
			} else if (whatrefresh.equals(RECEIVER_NEWMESSAGE)
					|| whatrefresh.equals(SEND_NEWMESSAGE)) {
				isrefeshdata = true;
				// The adapter is cleared and refilled from the oldest loaded message, so new
				// arrivals come in without losing older pages already shown.
				mChatMsgViewAdapter.clear();
				if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
					noticeList = YuntxMsgManger.getInstance(getBaseContext())
							.getGroupNoticeFromtimeList(mSessionid,
									mMessageId_firstMessage);
					if (noticeList.size() > 0)
						mMessageId_firstMessage = noticeList.get(
								noticeList.size() - 1).get_id();
					page_index_ByCategory = noticeList.size();
				} else {
					noticeList = YuntxMsgManger.getInstance(getBaseContext())
							.getIandfromtimeList(mSessionid,
									mMessageId_firstMessage, isPrivateChat);
					if (noticeList.size() > 0)
						mMessageId_firstMessage = noticeList.get(
								noticeList.size() - 1).get_id();
					page_index_ByCategory = noticeList.size();
				}
				if (noticeList == null) {
					isrefeshdata = false;
					return;
				}
				mChatMsgViewAdapter.addData(noticeList);
				Log.e("mChatMsgViewAdapter", "********===========send_newmessage");
				mChatMsgViewAdapter.notifyDataSetChanged();
				// Own sends jump to the last row and hide the arrow. For received messages, the
				// last visible position equal to size + 1 means the footer is in view and the list
				// is at the bottom, so the arrow is hidden.
				if (whatrefresh.equals(SEND_NEWMESSAGE)) {
					message_list.setSelection(mChatMsgViewAdapter.getCount() - 1);
					showHasNewMessage(false);
				} else {
					if (noticeList.size() + 1 == message_list
							.getLastVisiblePosition()) {
						iv_hasNewMesage.setVisibility(View.GONE);
					}
					try {
						// Only a newest message that differs from lastMessageId counts as new. If
						// this account sent it, the list jumps to the end; if someone else did,
						// the new-message arrow shows.
						if (noticeList.size() > 0
								&& !lastMessageId.equals(noticeList.get(0)
										.getMessageid()))
							if (GlobalConfig.im_account.equals(noticeList
									.get(0).getFrom())) {
								message_list.setSelection(mChatMsgViewAdapter
										.getCount() - 1);
							} else {
								showHasNewMessage(true);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			isrefeshdata = false;

			if (noticeList.size() > 0) {
				lastMessageId = noticeList.get(0).getMessageid();
			}

		}
	}

	/**
	 * Jumps to a message without the highlight flash.
	 */
	public void showatmessage(int size) {
		showatmessage(size, null);
	}

	// 显示@消息信息
	public void showatmessage(int size, final YuntxBaseMsg baseMsg) {
		// Rebuilds the list so that the message size rows back from the newest is loaded, then
		// scrolls to it 300 ms later, after the adapter has laid out. When size is 20 or less, the
		// first page of 20 loads and the target row is page_index_ByCategory - size + 1; for
		// example, 20 loaded and size 5 gives row 16.
		mChatMsgViewAdapter.clear();
		if (size <= 20) {
			if (mGoMessageChatActivityInfo.isGroup()) {
				noticeList = YuntxMsgManger.getInstance(this)
						.getGroupMessageList(
								mGoMessageChatActivityInfo.getGroupID(), 0, 20,isPrivateChat);
			} else {
				noticeList = YuntxMsgManger
						.getInstance(this)
						.getPerSionMessageList(
								mGoMessageChatActivityInfo.getImAccount(), 0,
								20,isPrivateChat);
			}
			mChatMsgViewAdapter.addData(noticeList);
			mChatMsgViewAdapter.notifyDataSetChanged();
			page_index_ByCategory = noticeList.size();

			Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {

				@Override
				public void onNext(Long aLong) {
					super.onNext(aLong);
					try {
						message_list.requestFocus();
						// If selecting the +1 row throws, the catch repeats at the row without the
						// +1.
						message_list.setItemChecked(page_index_ByCategory
								- size + 1, true);
						message_list.smoothScrollToPosition(page_index_ByCategory
								- size + 1);
					} catch (Exception e) {
						message_list.setItemChecked(page_index_ByCategory
										- size,
								true);
						message_list.smoothScrollToPosition(page_index_ByCategory
								- size);
						e.printStackTrace();
					}
					// With a message to highlight, IMUtil.checkMessage is set at 700 ms and
					// cleared at 1200 ms, and each change redraws the rows, so the message is
					// drawn marked for about half a second.
					if(baseMsg != null) {
						Observable.timer(700, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {

							@Override
							public void onNext(Long aLong) {
								super.onNext(aLong);
								// 显示消息缩放动画
								IMUtil.checkMessage = baseMsg.getMessageid();
								mChatMsgViewAdapter.notifyDataSetChanged();
							}
						});
						Observable.timer(1200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {
							@Override
							public void onNext(Long aLong) {
								super.onNext(aLong);
								// 显示消息缩放动画
								IMUtil.checkMessage = "";
								mChatMsgViewAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			});

		} else {
			if (mGoMessageChatActivityInfo.isGroup()) {
				// Beyond 20, exactly size messages load, so the target is the oldest loaded one,
				// and the list goes to the top.
				noticeList = YuntxMsgManger.getInstance(this)
						.getGroupMessageList(
								mGoMessageChatActivityInfo.getGroupID(), 0,
								size,isPrivateChat);
			} else {
				noticeList = YuntxMsgManger.getInstance(this)
						.getPerSionMessageList(
								mGoMessageChatActivityInfo.getImAccount(), 0,
								size,isPrivateChat);
			}
			mChatMsgViewAdapter.addData(noticeList);
			mChatMsgViewAdapter.notifyDataSetChanged();

			Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {

				@Override
				public void onNext(Long aLong) {
					super.onNext(aLong);
					message_list.requestFocus();
					message_list.setItemChecked(0, true);
					message_list.setSelection(0);
					message_list.smoothScrollToPosition(0);
					// The offset becomes the loaded count in both cases. A result shorter than a
					// page also switches off pull-to-refresh.
					if (noticeList != null
							&& noticeList.size() >= page_size_ByCategory) {
						page_index_ByCategory = noticeList.size();
					} else {
						message_list.setPullRefreshEnable(false);
						page_index_ByCategory = noticeList.size();
					}
					if (baseMsg != null) {
						Observable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {

							@Override
							public void onNext(Long aLong) {
								super.onNext(aLong);
								// 显示消息缩放动画

								IMUtil.checkMessage = baseMsg.getMessageid();
								mChatMsgViewAdapter.notifyDataSetChanged();
							}
						});
						Observable.timer(1500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread()).subscribe(new XWObserver<Long>() {
							@Override
							public void onNext(Long aLong) {
								super.onNext(aLong);
								// 显示消息缩放动画
								IMUtil.checkMessage = "";
								mChatMsgViewAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			});


		}
	}

	/**
	 * Reads the chat description from the intent and derives mUserItem, the title, the header
	 * buttons, private mode and the watermark. It uses mMsgChatBottom and msg_chat_background, so
	 * initMySelfView must run first.
	 */
	private void initBaseView() {
		// The keyboard starts hidden, and the window resizes around it so the input bar stays
		// above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 群消息与个人信息跳转过来的GoMessageChatActivityInfo有所不同
		mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) this
				.getIntent().getSerializableExtra(
						MessageChatActivity.intentKey);
		// With no IM account given, the group id serves as the login name.
		if (TextUtils.isEmpty(mGoMessageChatActivityInfo.getImAccount())) {
			mUserItem.setLoginName(mGoMessageChatActivityInfo.getGroupID());
		} else {
			mUserItem.setLoginName(mGoMessageChatActivityInfo.getImAccount());
		}

		mUserItem.setGroupID("");
		if (mGoMessageChatActivityInfo.isGroup()) {
			mUserItem.setGroupID(mGoMessageChatActivityInfo.getGroupID());
		}
		mUserItem.setName(mGoMessageChatActivityInfo.getUserOrGroupName());
		if (mUserItem != null) {
			if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
				titleText.setText(mGoMessageChatActivityInfo
						.getUserOrGroupName());
				showThirdBtnLayout(R.drawable.mobark_navbar_dr_selector);
			} else {
				titleText.setText(mGoMessageChatActivityInfo
						.getUserOrGroupName());
				showThirdBtnLayout(R.drawable.mobark_navbar_xx_selector);
			}
		}
		// IMUtil.isPrivateMsg is static state shared by chat screens. onResume and initLayout set
		// it again for whichever chat is in front.
		isPrivateChat = mGoMessageChatActivityInfo.getIsPrivateMsg();
		IMUtil.isPrivateMsg = isPrivateChat;
		mMsgChatBottom.showChoseEmojiLayout(isPrivateChat == 0);
		mMsgChatBottom.setNeedInputAt(mGoMessageChatActivityInfo.isGroup());

		// Static id of the open chat. onDestroy resets it to "".
		if (StringUtil.isEmpty(mGoMessageChatActivityInfo.getGroupID())) {
			IMUtil.phoneChatSessionid = mGoMessageChatActivityInfo
					.getImAccount();
		} else {
			IMUtil.phoneChatSessionid = mGoMessageChatActivityInfo
					.getGroupID();
		}
		// Private chats hide the third header button and the text title, and show the title image
		// instead.
		if (isPrivateChat == 1) {
			mobark_img_third.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.GONE);
			titleImage.setVisibility(View.VISIBLE);
		}
		showLeftBtnLayout();
		// When the policy asks for a client watermark, non-private chats draw it as the background
		// image. onConfigurationChanged builds it again.
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			if (isPrivateChat != 1) {
				Bitmap backgroundBitmap = Watermark.getInstance()
						.createWatermark(this, GaeaMain.WATER_MASK_TEXT);
				if (backgroundBitmap != null) {
					msg_chat_background.setImageBitmap(backgroundBitmap);
				}
			}
		}
	}

	private void initMySelfView() {
		message_list = (XListView) findViewById(R.id.msg_chat_list);
		message_list.hideHead();
		msgnote_layout = (RelativeLayout) findViewById(R.id.msg_chat_note);
		msgnote_btn = (TextView) findViewById(R.id.msg_chat_note_btn);
		msgnote_content = (TextView) findViewById(R.id.msg_chat_note_content);
		mMsgChatBottom = (MsgRelativeLayout) findViewById(R.id.msg_chat_bottom);
		mMoreChoseBottom = (RelativeLayout) findViewById(R.id.msg_more_bottom);
		im_moremsg_zf = (ImageView) findViewById(R.id.im_moremsg_zf);
		im_moremsg_del = (ImageView) findViewById(R.id.im_moremsg_del);
		atMessage_rl = (RelativeLayout) findViewById(R.id.msg_at_right);
		msg_newmesage_right = (RelativeLayout) findViewById(R.id.msg_newmesage_right);

		atHead_tv = (TextView) findViewById(R.id.tv_userhead_at);
		atHead_iv = (ImageView) findViewById(R.id.iv_userhead_at);
		iv_hasNewMesage = (ImageView) findViewById(R.id.iv_newmessage);

		replyMessage_rl = (RelativeLayout) findViewById(R.id.msg_reply_right);
		replyHead_tv = (TextView) findViewById(R.id.tv_userhead_reply);
		replyHead_iv = (ImageView) findViewById(R.id.iv_userhead_reply);

		msg_chat_group_lay = (RelativeLayout) $(R.id.msg_chat_group_lay);
		msg_chat_group_notice = (LinearLayout) $(R.id.msg_chat_group_notice);
		msg_chat_group_todo = (LinearLayout) $(R.id.msg_chat_group_todo);
		group_chat_notice_content = (TextView) $(R.id.group_chat_notice_content);
		group_chat_todo_content = (TextView) $(R.id.group_chat_todo_content);
		msg_chat_group_notice_none = (LinearLayout) $(R.id.msg_chat_group_notice_none);
		group_chat_notice_line = $(R.id.group_chat_notice_line);
		msg_chat_background = (ImageView) findViewById(R.id.msg_chat_background);

	}

	/**
	 * Wires the list and the input bar. Which more-menu listeners get added depends on
	 * GlobalSet.policy flags, license modules and private mode, so a new item needs the same
	 * conditions wherever the input bar builds its icons.
	 */
	private void initViewOnlick() {
		// Loading at the bottom is off. Older history comes only through pull-to-refresh at the
		// top.
		message_list.setPullLoadEnable(false);
		message_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Loads the older page after 400 ms, then ends the refresh animation.
				message_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshAdapter(HIS_OLDMESSAGE);
						message_list.onRefreshComplete();
					}
				}, 400);
			}

			@Override
			public void onLoadMore() {

			}
		});
		// A view keeps only one touch listener, so this one is replaced later in this method by
		// the listener that calls hideEmojiAndMoreView.
		message_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiView();
				mMsgChatBottom.hideMoreView();
				return false;
			}
		});
		message_list.setAdapter(mChatMsgViewAdapter);

		mMsgChatBottom
				.setOnShowMoreViewListener(new MsgRelativeLayout.OnShowMoreViewListener() {

					@Override
					public void onShowMoreView() {
						// While the more panel opens, the list follows the bottom with
						// TRANSCRIPT_MODE_ALWAYS_SCROLL for one second, then returns to normal
						// mode, which only follows new rows when already at the bottom.
						if (message_list != null
								&& mChatMsgViewAdapter != null
								&& mChatMsgViewAdapter.getCount() > 0) {
							message_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							showHasNewMessage(false);
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									message_list
											.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
								}
							}.sendEmptyMessageDelayed(0, 1000);
						}
					}
				});

		mMsgChatBottom.setOnSendClickListener(new MsgRelativeLayout.OnSendClickListener() {

			@Override
			public void onSendClick(View v, String text) {
				if (text.length() > 2047) {
					Toast.makeText(
							MessageChatActivity.this.getBaseContext(),
							R.string.im_sendmessage_toolang,
							Toast.LENGTH_LONG).show();
				} else {
					// Plain text goes with empty user data. With mentions or an open reply, the
					// JSON user data carries atpersion and, while the reply view shows, replyMsg,
					// and the U+2005 separators in the text are turned into spaces.
					if (atpersion.isEmpty() && !mMsgChatBottom.isReplyShow()) {
						ImCoreHelperManger.getInstance().sendMessage_Txt(
								GlobalConfig.im_account, mSessionid,
								text, "", isPrivateChat);
					} else {

						String userdata = YuntxImUtil.getAtandReplyJsondate(
								atpersion, "0", text,
								mMsgChatBottom.isReplyShow() ? replyMsg : null);
						String sentText = text.replaceAll("\u2005", " ");
						ImCoreHelperManger.getInstance().sendMessage_Txt(
								GlobalConfig.im_account, mSessionid,
								sentText, userdata, isPrivateChat);
						// Emptying the map means the next message starts with no mentions.
						atpersion.clear();

					}
					mMsgChatBottom.hideReplyView();
					mMsgChatBottom.hideEtinput();
				}
			}

		});
		// 设置图片发送按钮点击事件
		if (!MenuUtil.isLicenseModule(this, "disableimfile")) {
			// Videos may be picked only outside private chats, and GIFs also need the supportgif
			// policy.
			boolean allowGif = (isPrivateChat == 0) && "1".equals(GlobalSet.policy.supportgif);
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

						@Override
						public void onMoreItemClick(View v) {
							MediaSelector.create(MessageChatActivity.this)
									.setCompressSize(250)
									.allowVideo(isPrivateChat == 0)
									.allowGIF(allowGif)
									.setCallBack(new MediaSelector.MediaSelectCallback() {

										@Override
										public void onFinish(boolean isVideo,
												List<MediaItem> items) {
											// Only the first picked video is sent. A small image
											// is made from its thumbnail under mSessionid, and its
											// duration string is converted to a long with
											// DateUtil.
											if (isVideo) {
												// 是视频
												new Thread() {
													public void run() {
														// prepare gives this worker a Looper in case
														// anything in the send path creates a Handler on it.
														// loop() then handles what is queued, such as a failed send's toast, and returns soon after.
														Looper.prepare();
														if (items.size() > 0) {
															String smallImagePath = YuntxImUtil
																	.createVideolImage(
																			items.get(0).thumbnailPath,
																			mSessionid);
															ImCoreHelperManger
																	.getInstance()
																	.sendMessage_Video(
																			GlobalConfig.im_account,
																			mSessionid,
																			items.get(0).mediaPath,
																			smallImagePath,
																			""
																					+ DateUtil
																							.convert2long(items
																									.get(0).duration),
																			false);
														}
														ContactForwardHelper.quitLooperLater();
														Looper.loop();
													};
												}.start();
											} else {
												// 是图片
												new Thread() {
													public void run() {
														Looper.prepare();

														// Each picked item is sent in order on this worker.
														// Items with a thumbnail send the thumbnail path,
														// others the media path.
														for (MediaItem item : items) {
															String picPath;
															if (StringUtil
																	.isNotEmpty(item.thumbnailPath)) {
																// A photo that needs rotating is copied into
																// im_files/temp/ under its own file name, and the
																// copy is rotated, so the picked file is left as it
																// was.
																if (Utils
																		.isRotaing(item.mediaPath)) {
																	// 调整拍照角度
																	String imagePath = Utils
																			.getSysDirectory("im_files")
																			+ "/temp/";
																	File file = new File(
																			imagePath);
																	if (!file
																			.exists()) {
																		file.mkdirs();
																	}
																	item.thumbnailPath = imagePath
																			+ new File(
																					item.mediaPath)
																					.getName();
																	Utils.copyFile(
																			item.mediaPath,
																			item.thumbnailPath);
																	IMUtil.rotaingDegreeImage(item.thumbnailPath);
																}
																picPath = item.thumbnailPath;
															} else {
																picPath = item.mediaPath;
															}

															// GIFs go as emoji messages using the media file and
															// its thumbnail. Everything else goes as an image
															// with the original flag off.
															if (item.type == MediaItem.TYPE.GIF) {
																ImCoreHelperManger
																		.getInstance()
																		.sendMessage_emoji(
																				GlobalConfig.im_account,
																				mSessionid,
																				item.mediaPath,
																				"", item.thumbnailPath,
																				isPrivateChat);
															} else {
																ImCoreHelperManger
																		.getInstance()
																		.sendMessage_Image(
																				GlobalConfig.im_account,
																				mSessionid,
																				picPath,
																				false,
																				isPrivateChat);
															}
														}
														ContactForwardHelper.quitLooperLater();
														Looper.loop();
													};
												}.start();
											}
										}

										@Override
										public void onCompressStart() {

										}

										@Override
										public void onCancel() {

										}
									}).show();
						}
					});

			// 设置拍照发送按钮点击事件
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
						@Override
						public void onMoreItemClick(View v) {
							// Request code 123 matches @AfterPermissionGranted(123) on
							// toPhotoActivity, the method EasyPermissions runs for that code once
							// the permission is granted.
							if (PermissionsUtils
									.hasCameraPermission(MessageChatActivity.this,
											123)) {
								toPhotoActivity();
							}
						}
					});
			if (!GlobalSet.policy.hideVedio && isPrivateChat == 0) {
				// 设置录像点击事件
				mMsgChatBottom
						.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
							@Override
							public void onMoreItemClick(View v) {
								// On a true return the recorder opens at once.
								// MESSAGECGAT_CAMERA_PERM matches the annotation on
								// toVideoActivity, which EasyPermissions runs for that code after
								// a grant.
								if (PermissionsUtils
										.requestPermission(
												MessageChatActivity.this,
												MESSAGECGAT_CAMERA_PERM,
												new String[][] {
														{
																Manifest.permission.CAMERA,
																Manifest.permission.RECORD_AUDIO},
														})) {
									toVideoActivity();
									stopVoiceAssistant();
								}
							}
						});
			}
			if ("1".equals(GlobalSet.policy.imsendfile) && isPrivateChat == 0) {
				// 设置发送文件点击事件
				mMsgChatBottom
						.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

							@Override
							public void onMoreItemClick(View v) {
								// Records that this is the plain file item. The REQUEST_FILE
								// result reads the flag later.
								isEncryptFile = false;
								HomeActivity.actionStart(
										MessageChatActivity.this, REQUEST_FILE,
										"file",
										GlobalSet.policy.imsendfilesize);
							}
						});
			}
			// The encrypted-file item also needs IMUtil.isEncryptMsg to allow encryption here.
			if ("1".equals(GlobalSet.policy.imencryptfile) && isPrivateChat == 0 && IMUtil.isEncryptMsg(isPrivateChat)) {
				// 设置发送文件点击事件
				mMsgChatBottom
						.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

							@Override
							public void onMoreItemClick(View v) {
								isEncryptFile = true;
								HomeActivity.actionStart(
										MessageChatActivity.this, REQUEST_FILE,
										"file",
										GlobalSet.policy.imsendfilesize);
							}
						});
			}
			if ("1".equals(GlobalSet.policy.imdiskfile) && isPrivateChat == 0) {// 个人网盘
				if (MenuUtil.isLicenseModule(this, "content")
						|| MenuUtil.isLicensePage(Global.getInstance()
								.getContext(), "content")) {
					// 设置发送文件点击事件--发送个人网盘文件
					mMsgChatBottom
							.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

								@Override
								public void onMoreItemClick(View v) {
									// Opens the personal cloud-drive picker. Its picks return
									// under request code 275, where each DocumentList is sent as a
									// cloud-file message.
									Intent intent = new Intent(
											MessageChatActivity.this,
											IMTOEnterpriseDocActivity.class);
									intent.putExtra(
											"type",
											DocumentList.FILE_TYPE.PERSON
													.getValue());
									startActivityForResult(intent, 275);
								}
							});
				}
			}
		}

		if ("1".equals(GlobalSet.policy.impositioning) && isPrivateChat == 0) {
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

						@Override
						public void onMoreItemClick(View v) {
							LocationActivity.actionStart(
									MessageChatActivity.this, REQUEST_LOCATION);
						}
					});
		}
		// Offered only in single, non-private chats with the privatemsg policy. It opens a new
		// chat screen for the same partner with isPrivateMsg set to 1.
		if ((GlobalSet.policy.privatemsg.equals("1")&&isPrivateChat == 0)&&!mGoMessageChatActivityInfo.isGroup()) {
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

						@Override
						public void onMoreItemClick(View v) {
							// A private chat with oneself is refused with a toast.
							if (mGoMessageChatActivityInfo.getImAccount().equals(IMUtil.getMineLoginName())) {
								Toast.makeText(MessageChatActivity.this, Utils.getString(R.string.im_privatemsg_cannottoself), Toast.LENGTH_LONG).show();
								return;
							}
							Intent intent = new Intent();
							intent.setClass(Global.getInstance().getContext(),
									MessageChatActivity.class);
							GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
									false,
									"imfragment",
									mGoMessageChatActivityInfo.getImAccount(),
									mGoMessageChatActivityInfo
											.getUserOrGroupName(), groupId);
							msgChatInfo.setIsPrivateMsg(1);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("msgChatInfo", msgChatInfo);
							intent.putExtras(mBundle);
							startActivity(intent);
						}
					});
		}
		if (isPrivateChat == 0 && "1".equals(GlobalSet.policy.voicechat)
				&& !mGoMessageChatActivityInfo.isGroup()) {
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

						@Override
						public void onMoreItemClick(View v) {
							if (PermissionsUtils
									.requestPermission(
											MessageChatActivity.this,
											MESSAGECGAT_VOICE_PERM,
											new String[][] {
													{
															Manifest.permission.CAMERA,
															Manifest.permission.RECORD_AUDIO},
													})) {
								toVoiceCallActivity();
							}
						}
					});
		}
		if (isPrivateChat == 0 && "1".equals(GlobalSet.policy.videochat)
				&& !mGoMessageChatActivityInfo.isGroup()) {
			mMsgChatBottom
					.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

						@Override
						public void onMoreItemClick(View v) {
							if (PermissionsUtils
									.requestPermission(
											MessageChatActivity.this,
											MESSAGECGAT_CAMERACALL_PERM,
											new String[][] {
													{
															Manifest.permission.CAMERA,
															Manifest.permission.RECORD_AUDIO},
													})) {
								toVideoCallActivity();
							}
						}
					});
		}
		// Group voice calls ask for camera and microphone under MESSAGECGAT_VOICE_PERM before
		// opening the member picker.
		if (isPrivateChat == 0 && "1".equals(GlobalSet.policy.voicechat)
				&& mGoMessageChatActivityInfo.isGroup()) {
			mMsgChatBottom
					.addOnMoreItemClickListener(v -> {
						if (PermissionsUtils
								.requestPermission(
										MessageChatActivity.this,
										MESSAGECGAT_VOICE_PERM,
										new String[][] {
												{
														Manifest.permission.CAMERA,
														Manifest.permission.RECORD_AUDIO},
												})) {
							toGroupVoiceCallActivity();
						}
					});
		}
		if (isPrivateChat == 0) {
			mMsgChatBottom
					.addOnFhEmojiItemClickListener(new MsgRelativeLayout.OnFhEmojiItemClickListener() {

						@Override
						public void onFhEmojiItemClick(FhEmoji fhEmoji) {
							ImCoreHelperManger.getInstance().sendMessage_FhEmoji(
									GlobalConfig.im_account, mSessionid,
									fhEmoji.getImg(), isPrivateChat);

						}
					});
		}
		if (isPrivateChat == 0) {
			mMsgChatBottom
					.addOnFavoriteEmojiItemClickListener(new MsgRelativeLayout.OnFavoriteEmojiItemClickListener() {
						@Override
						public void onFavoriteEmojiItemClick(
								FavoriteEmoji favoriteEmoji) {
							// A favourite with a non-zero id opens the emoji manager, and its
							// result comes back as REQUEST_SELFEMOJIMANAGER. Id 0 sends the
							// favourite's image and thumbnail as an emoji message.
							if (favoriteEmoji.getmId() != 0) {
								// 点击表情详情页
								// 跳转到自定义表情管理页面
								SelfEmojiManager.getSelfEmojiManager(
										MessageChatActivity.this)
										.startSelfEmojiManageActivity(
												REQUEST_SELFEMOJIMANAGER);
							} else {
								ImCoreHelperManger
										.getInstance()
										.sendMessage_emoji(
												GlobalConfig.im_account,
												mSessionid,
												favoriteEmoji.getImgPath(),
												"",
												favoriteEmoji
														.getThumbnailPath(),
												isPrivateChat);
							}
						}
					});
		}

		mMsgChatBottom
				.addonRecentPhotoClickListener(new MsgRelativeLayout.OnRecentPhotoClickListener() {

					@Override
					public void OnonRecentPhotoClick(String filePath) {
						// Recent-photo taps send the file right away with the original flag off.
						ImCoreHelperManger.getInstance().sendMessage_Image(
								GlobalConfig.im_account, mSessionid, filePath,
								false,isPrivateChat);
					}
				});
		// 设置录音按钮点击事件
		mMsgChatBottom
				.setOnRecordTouchListener(new MsgRelativeLayout.OnRecordTouchListener() {

					@Override
					public void onRecordTouchDown(View v, MotionEvent event) {
						// Request code 126 asks for the microphone if needed. Recording starts
						// only when permission is already there.
						if (PermissionsUtils.hasMicrophonePermission(
								MessageChatActivity.this, 126)) {
							if (!click) {
								clickOneT = System.currentTimeMillis();
								click = true;
							} else {
								clickTwoT = System.currentTimeMillis();
								click = false;
							}
							// Double-press guard, for example: a press at 1000 ms sets clickOneT,
							// and one at 1300 ms sets clickTwoT; since |1000 - 1300| = 300 is not
							// over 500, that second press starts nothing. A third press at 2000 ms
							// sets clickOneT again, and |2000 - 1300| = 700 lets it record. The
							// first press records because clickTwoT is still 0.
							if (clickOneT == 0 || clickTwoT == 0
									|| (Math.abs(clickOneT - clickTwoT) > 500)) {
								y1 = event.getY();
								showVoiceViewDown();
								fhimTouchDown();
							}
						}
					}

					@Override
					public void onRecordTouchMove(View v, MotionEvent event) {
						// Move, up and cancel only check permission without asking, and repeat the
						// same guard so that an ignored press stays ignored to the end.
						if (PermissionsUtils
								.hasPermission(
										MessageChatActivity.this,
										new String[][] {
												{ Manifest.permission.RECORD_AUDIO },
												})) {
							if (clickOneT == 0
									|| clickTwoT == 0
									|| (Math.abs(clickOneT - clickTwoT) > 500)) {
								y2 = event.getY();
								showVoiceViewMove();
							}
						}
					}

					@Override
					public void onRecordTouchUp(View v, MotionEvent event) {
						if (PermissionsUtils
								.hasPermission(
										MessageChatActivity.this,
										new String[][] {
												{ Manifest.permission.RECORD_AUDIO },
												})) {
							if (clickOneT == 0
									|| clickTwoT == 0
									|| (Math.abs(clickOneT - clickTwoT) > 500)) {
								showVoiceViewUp();
							}
						}
					}

					@Override
					public void onRecordTouchCancel(View v, MotionEvent event) {
						if (PermissionsUtils
								.hasPermission(
										MessageChatActivity.this,
										new String[][] {
												{ Manifest.permission.RECORD_AUDIO },
												})) {
							if (clickOneT == 0
									|| clickTwoT == 0
									|| (Math.abs(clickOneT - clickTwoT) > 500)) {
								showVoiceViewCancle();
							}
						}
					}

				});
		// Replaces the touch listener set earlier. Touching the list closes the keyboard and both
		// the emoji and more panels.
		message_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiAndMoreView();

				return false;
			}
		});
		// 点击群名称显示群详细信息
		mobark_img_third.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Group chats open the group info screen for UPDATAGROUP_RESULT, with a toast if
				// the group id is missing. Single chats with a non-blank IM account open the chat
				// info screen with request code 2015. onActivityResult handles both.
				if (mGoMessageChatActivityInfo != null
						&& mGoMessageChatActivityInfo.isGroup()) {// 群的聊天界面
					if (TextUtils.isEmpty(mGoMessageChatActivityInfo
							.getGroupID())) {
						Toast.makeText(getApplication(),
								Utils.getString(R.string.im_chatmessage_dialog_nogeroupid),
								Toast.LENGTH_LONG).show();
					} else {
						Intent it = new Intent().setClass(
								MessageChatActivity.this,
								IMGroupInfoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable(
								MessageChatActivity.intentKey,
								mGoMessageChatActivityInfo);
						it.putExtras(mBundle);
						startActivityForResult(it,
								MessageChatActivity.UPDATAGROUP_RESULT);
					}

				} else {
					if (mGoMessageChatActivityInfo != null
							&& mGoMessageChatActivityInfo.getImAccount() != null
							&& mGoMessageChatActivityInfo.getImAccount().trim()
									.length() != 0) {
						Intent it = new Intent().setClass(
								MessageChatActivity.this,
								ChatInfoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable(
								MessageChatActivity.intentKey,
								mGoMessageChatActivityInfo);
						it.putExtras(mBundle);
						if (mGoMessageChatActivityInfo.getImAccount() != null
								&& mGoMessageChatActivityInfo.getImAccount()
										.trim().length() != 0) {
							startActivityForResult(it, 2015);
						}
					}

				}
			}
		});
		msgnote_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the logged-out flag before logging in again, so loadView does not show
				// the note again while the login runs.
				YuntxConstant.isLogedOutByOther = false;
				ImCoreHelperManger.getInstance().imreLogin();
				showMsgNote(false, "", false);
			}
		});

		mMsgChatBottom
				.setMessageInputingListener(new MsgRelativeLayout.MessageInputingListener() {
					// 正在输入的方法

					@Override
					public void meIsInputing(CharSequence s) {
						// An emptied input in a single chat sends an empty input notice, but only
						// while ChatMsgViewAdapter.isLastOtherNotice is set and its lastNoticetime
						// is less than 10 000 ms old.
						if (s.length() == 0) {
							if (!mGoMessageChatActivityInfo.isGroup()
									&& ChatMsgViewAdapter.isLastOtherNotice
									&& System.currentTimeMillis()
											- ChatMsgViewAdapter.lastNoticetime < 10 * 1000) {
								ImCoreHelperManger.getInstance()
										.sendMessageInput(
												GlobalConfig.im_account,
												mUserItem.getLoginName(), "",
												"");
							}
						}
					}

					// @他方法
					@Override
					public void isInputat(CharSequence s) {
						IMSelectReplyActivity.startThisForResult(
								MessageChatActivity.this,
								mGoMessageChatActivityInfo);
					}
				});
		iv_hasNewMesage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickNewMessage();
			}
		});

		message_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try{
					mScrollStates = scrollState;
					// 群公告部分--滑动时隐藏
					if (msg_chat_group_lay.isShown()) {
						msg_chat_group_lay.setVisibility(View.GONE);
						mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice);
					}
					// On scroll stop, each floating banner is hidden once its message has come
					// into view. Each check converts a visible position back to a noticeList index
					// counted from the newest end. For example, with 20 loaded messages and last
					// visible position 5, the new-message check reads index 20 - 5 = 15. The
					// header (position 0) and footer (position size + 1) count as the oldest and
					// newest message.
					int newestShown = Math.max(0, noticeList.size() - view.getLastVisiblePosition());
					int oldestShown = Math.min(noticeList.size() - 1, noticeList.size() - view.getFirstVisiblePosition());
					// The arrow hides once its recorded message is at or older than the newest
					// visible message.
					if (iv_hasNewMesage.getVisibility() == View.VISIBLE
							&& !"".equals(mMessageId_showNewMessage)
							&& mMessageId_showNewMessage
									.compareTo(noticeList.get(newestShown)
											.getMessageid()) <= 0) {
						iv_hasNewMesage.setVisibility(View.GONE);
					}
					// The first-unread, @ and reply banners hide once their message is at or newer
					// than the oldest visible message, meaning it has come into view.
					if (msg_newmesage_right.getVisibility() == View.VISIBLE
							&& !"".equals(firstUnreadMessageId)
							&& firstUnreadMessageId.compareTo(noticeList.get(oldestShown)
									.getMessageid()) >= 0) {
						msg_newmesage_right.setVisibility(View.INVISIBLE);
					}
					if (atMessage_rl.getVisibility() == View.VISIBLE
							&& !"".equals(whoatme)
							&& atmessage.getMessageid().compareTo(
							noticeList.get(oldestShown)
									.getMessageid()) >= 0) {
						atMessage_rl.setVisibility(View.GONE);
					}

					if (replyMessage_rl.getVisibility() == View.VISIBLE
							&& !"".equals(whoReplyMe)
							&& replyMessage.getMessageid().compareTo(
							noticeList.get(oldestShown)
									.getMessageid()) >= 0) {
						replyMessage_rl.setVisibility(View.GONE);
					}

				}catch (Exception e){
					// Any exception in these checks, such as get on an empty noticeList or a
					// missing banner message, is printed and the banners stay as they were.
					e.printStackTrace();
				}
			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mobark_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMoreView();
			}
		});

		im_moremsg_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the messages ticked in the adapter's selection map. With none ticked
				// the button does nothing.
				final List<YuntxBaseMsg> baseMsgList = ImActivitUtil
						.getMoreChoseItem(mChatMsgViewAdapter.mMoreChoseMap);
				if (baseMsgList.size() != 0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							MessageChatActivity.this);
					builder.setIconVisible(false);
					builder.setTitle(Utils.getString(R.string.imutils_dialog_hint))
							.setTitleInCenter(true).setMessageTxtGravity(17)
							.setMessage(R.string.imutils_dialog_delmoremessage);

					// The negative button carries the confirm label and does the delete. The
					// positive button carries the cancel label and only closes the dialog.
					builder.setNegativeButton(R.string.im_dialog_ensure,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ImMsgModify.delMoreHisMsg(
											MessageChatActivity.this,
											mSessionid, baseMsgList,
											isPrivateChat);
									dialog.dismiss();
									hideMoreView();
								}
							});

					builder.setPositiveButton(R.string.im_dialog_cancle,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		im_moremsg_zf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobark_img_first:
			// Closing from the header returns RESULT_OK with "todeleteandclose", the same result
			// the back key gives.
			Intent close = new Intent();
			close.putExtra("todeleteandclose", true);
			setResult(Activity.RESULT_OK, close);
			finish();
			break;
		default:
			break;
		}

	}

	@AfterPermissionGranted(123)
	public void toPhotoActivity() {
		try {
			// The camera result returns as TAKEPHOTO_RESULT. cameraFlag is only set after the
			// launch succeeds, and a launch failure shows the camera toast instead.
			Intent getImageByCamera = Utils.startSystemPhoto();
			startActivityForResult(getImageByCamera, TAKEPHOTO_RESULT);
			LockTask.cameraFlag = true;
		} catch (Exception e) {
			showToast(Utils.getString(R.string.camera_not_canuse));
		}
	}

	@AfterPermissionGranted(MESSAGECGAT_CAMERA_PERM)
	public void toVideoActivity() {// video
		try {

			// The recording returns as SEND_SHORT_VIDEO, and the file paths are then read from
			// VideoPlayFullScreenActivity.
			VideoRecordActivity.actionStart(this, mSessionid,
					SEND_SHORT_VIDEO);
			stopVoiceAssistant();
		} catch (Exception e) {
			showToast(Utils.getString(R.string.camera_not_canuse));
		}

	}


	@AfterPermissionGranted(MESSAGECGAT_VOICE_PERM)
	public void toVoiceCallActivity() {
		try {

			// enterDetailInfo may still be null if the contact lookup has not answered yet. A
			// failure to start shows the audio toast.
			ImActivitUtil.startVoiceCallActivity(this, mUserItem.getName(),
					mUserItem.getLoginName(), enterDetailInfo);
			stopVoiceAssistant();
		} catch (Exception e) {
			showToast(Utils.getString(R.string.audio_not_canuse));
		}

	}

	@AfterPermissionGranted(MESSAGECGAT_CAMERACALL_PERM)
	public void toVideoCallActivity() {
		try {

			ImActivitUtil.startVideoCallActivity(this, mUserItem.getName(),
					mUserItem.getLoginName(), enterDetailInfo);

		} catch (Exception e) {
			showToast(Utils.getString(R.string.camera_not_canuse));
		}

	}

	@AfterPermissionGranted(MESSAGECGAT_GROUP_VOICE_PERM)
	public void toGroupVoiceCallActivity() {
		try {

			// Opens the member picker for a group voice call with this chat's description.
			ImActivitUtil.startGroupVoiceSelectActivity(this,
					mGoMessageChatActivityInfo);
			stopVoiceAssistant();
		} catch (Exception e) {
			showToast(Utils.getString(R.string.audio_not_canuse));
		}

	}

	/**
	 * show the attention messageview
	 * 
	 * @param isShow
	 * @param str
	 */
	public void showMsgNote(boolean isShow, String str, boolean showbtn) {
		// showbtn is only read when showing. Hiding the note leaves the button's last visibility
		// as it was.
		if (isShow) {
			msgnote_layout.setVisibility(View.VISIBLE);
			msgnote_content.setText(str);
			if (showbtn) {
				msgnote_btn.setVisibility(View.VISIBLE);
			} else {
				msgnote_btn.setVisibility(View.GONE);
			}
		} else {
			msgnote_layout.setVisibility(View.GONE);
		}
	}

	private void setDraft() {
		mYuntxNoticeMsg = new YuntxNoticeMsg();
		mYuntxNoticeMsg = YuntxMsgManger.getInstance(this)
				.getSessionNoticeById(mSessionid,isPrivateChat);
		// Restores a saved draft. The draft may hold U+2006 followed by the mention list. Entries
		// are split on ";;;", and each entry is split on ",,," with the first part as value and
		// the second as key; for example, "@Ann,,,acc1" puts acc1 → @Ann back into atpersion. Only
		// the text before U+2006 goes into the input.
		if (mYuntxNoticeMsg != null && StringUtils.isNotEmpty(mYuntxNoticeMsg.getDraft())) {
			String myDraft = mYuntxNoticeMsg.getDraft();
			if (mYuntxNoticeMsg.getDraft().contains("\u2006")) {// 有被at人
				String[] draftarray = mYuntxNoticeMsg.getDraft().split(
						"\u2006");
				if (draftarray.length >= 2) {
					myDraft = draftarray[0];
					String atpersionstring = draftarray[1];
					String[] atpersionarray = atpersionstring.split(";;;");
					if (atpersionarray != null && atpersionarray.length > 0) {
						for (int i = 0; i < atpersionarray.length; i++) {
							if (StringUtils.isNotEmpty(atpersionarray[i])) {
								String[] atpersionkeyval = atpersionarray[i]
										.split(",,,");
								if (atpersionkeyval.length >= 2) {
									atpersion.put(atpersionkeyval[1],
											atpersionkeyval[0]);
								}
							}
						}
					}
				}
			}
			mMsgChatBottom.setMsgContent(EmojiConfigUtil.getInstance(this).getEmojiString(myDraft,0,22));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes back the shared static state (uiHandler, IMUtil flags) for this chat, since
		// another chat screen may have changed it while this one was in the background.
		isOnTop = true;
		uiHandler = mUiHandler;
		IMUtil.isGroupMsg = mGoMessageChatActivityInfo.isGroup();
		IMUtil.isPrivateMsg = mGoMessageChatActivityInfo.getIsPrivateMsg();
		// Then it sends the read notice, reloads messages and status, refreshes the group notice,
		// asks for presence one second later, marks the session read and restarts the adapter's
		// countdown.
		sendOtherMessageread();
		ChatMsgViewAdapter.isneedRePalay = true;
		message_list.setPullRefreshEnable(true);
		loadView();
		refreshGroupNotice();
		mMessageHandler.sendEmptyMessageDelayed(MessageChatActivity.UPDATEIMSTATUS,
				1000);
		FhimUtils.setMsgReadandFhimAck(mSessionid, isPrivateChat);

		mChatMsgViewAdapter.startTimeCountDown();

		stopVoiceAssistant();
	}

	/***
	 * 
	 * 加载View
	 */
	private void loadView() {
		// The first resume after onCreate skips the reload. Later resumes reload new messages,
		// except for a screen opened from search.
		if (isFirstStart) {
			isFirstStart = false;
		} else if(!"Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity()))
				refreshAdapter(RECEIVER_NEWMESSAGE);

		// The note shows the first matching problem in this order: network broken, logged out
		// elsewhere (with the re-login button), login failed. With none of them, the note is
		// hidden.
		if (YuntxConstant.isnetbroken) {
			showMsgNote(true, getApplicationContext().getString(R.string.im_isnetbroken),false);

		} else if (YuntxConstant.isLogedOutByOther) {
			showMsgNote(
					true,
					getApplicationContext().getString(
							R.string.im_isloginedbyother_reminder), true);
		} else if (YuntxConstant.isLoinedFailed) {
			showMsgNote(
					true,
					getApplicationContext().getString(
							R.string.im_isloginedfailed_reminder), false);

		} else {
			showMsgNote(false, "", false);
		}
		// A record dialog left open when the screen was paused is closed.
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
		// The no-disturb lookup runs off the main thread. Its result reaches mUiHandler as "1" or
		// "0" under SETISDISTURB.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isdisturb = YuntxImUtil
						.IsNoDisturb(mGoMessageChatActivityInfo.isGroup() ? mGoMessageChatActivityInfo
								.getGroupID() : mGoMessageChatActivityInfo
								.getImAccount());
				String isShow = "0";
				if (isdisturb) {
					isShow = "1";
				} else {
					isShow = "0";
				}
				Message message = new Message();
				message.what = SETISDISTURB;
				message.obj = isShow;
				mUiHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	// -----begin Override
	// BaseActivity----------------------------------------------------
	@Override
	public void initHandler(Message msg) {
		// Handles the group to-do flow. CHECKAPP_MSGNO shows progress and sends a
		// CheckAppInfoReqEvent built from the fields the to-do click set. 1010 receives the
		// CheckAppInfoRsp. A non-OK or not-permitted response only shows its message.
		switch (msg.what) {
		case 1010:
			hideProgressBar();
			if (msg.obj instanceof CheckAppInfoRsp) {

				CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
				if (cir.isOK()) {
					if (cir.isPermit()) {
						// When AppManager knows the app, AppBiz opens it with the response.
						// Otherwise an app record is built from the response and its download
						// starts.
						if (groupTodoDataInfo != null) {
							AppBiz.doCheckAppBiz(this, cir, groupTodoDataInfo);
						} else {
							AppDataInfo appItem = new AppDataInfo();
							appItem.appid_ = appid;
							appItem.apptype = cir.getApptype();
							appItem.enginetype = cir.getEnginetype();
							appItem.installState = 0;
							appItem.artworkurl = cir.getArtworkurl();
							appItem.appSize_ = cir.getFilesize();
							appItem.appSizeDescription_ = cir
									.getUpdatescription();
							appItem.downloadurl = cir.getDownloadurl();
							showToast(R.string.app_downloading_tip);
							AppBiz.downloadApp(appItem, this, true, false,
									false, false);
						}
					} else {
						String resultmessage = cir.getResultmessage();
						showToast(resultmessage);
					}
				} else {
					String resultmessage = cir.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		case CHECKAPP_MSGNO: {
			showProgressBar();

			CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
			cReq.appid_ = appid;
			cReq.scheme = scheme;
			// The version is only sent for an app AppManager knows. For others, only the type
			// saved by the to-do click is sent.
			if (groupTodoDataInfo != null) {
				cReq.appVersion = groupTodoDataInfo.version_;
				cReq.apptype = groupTodoDataInfo.apptype;
			} else {
				cReq.apptype = apptype;
			}

			CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
			sendHttpMsg(cReq, cRsp);
		}
			break;
		}
	}

	// ----end
	// BaseActivity----------------------------------------------------------------------------

	@Override
	public void initLayout() {
		// The input bar lists its "more" items from these flags while the layout inflates, in the
		// order initViewOnlick adds their listeners, so they must describe this chat already.
		GoMessageChatActivityInfo chatInfo = (GoMessageChatActivityInfo) getIntent()
				.getSerializableExtra(MessageChatActivity.intentKey);
		IMUtil.isGroupMsg = chatInfo.isGroup();
		IMUtil.isPrivateMsg = chatInfo.getIsPrivateMsg();
		this.setContentView(R.layout.mobark_activity_message_chat);

	}

	private void initNoticeBroadcast() {
		// 注册事件
		EventBus.getDefault().register(this);
		// Also registers this activity with EventBus for the onEventMainThread methods. onDestroy
		// undoes both the receivers and EventBus.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.im.notice");
		intentFilter.addAction(DEL_IMNOTICE_ACTION);
		intentFilter.addAction(REDECODE_MSG_ACTION);
		intentFilter.addAction(REPLY_MSG_ACTION);
		intentFilter.addAction(COLLECT_MSG_ACTION);
		intentFilter.addAction(RESEND_IMNOTICE_ACTION);
		intentFilter.addAction("im_isloginsuccessed");
		intentFilter.addAction("im_isloginedfailed");
		intentFilter.addAction("is_LogedOutByOther");
		intentFilter.addAction("im_isnetbroken");
		intentFilter.addAction("im_isnetconnect");
		intentFilter.addAction("im_issendmessagefailed");
		intentFilter.addAction("im_groupdisdeldis");
		intentFilter.addAction(UPDATE_SYSCONTACTS_ACTION);
		intentFilter.addAction(REFRESH_PROGRESS_ACTION);
		intentFilter.addAction("im_groupname_change");
		intentFilter.addAction("com.fh.send_notice_action");
		intentFilter.addAction("com.fh.file_notice_action");
		messageChatBroadcastReciver = new MessageChatBroadcastReciver();
		registerAppReceiver(messageChatBroadcastReciver, intentFilter);

		// The same filter gets one more action and is registered again for MyBroadcastReciver,
		// which acts only on "com.fh.refresh.action".
		intentFilter.addAction("com.fh.refresh.action");
		noticeBroadcastReciver = new MyBroadcastReciver();
		registerAppReceiver(noticeBroadcastReciver, intentFilter);

	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From TIRAMISU on, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED stops
		// other apps from delivering these actions; before it, a signature permission that only
		// this app holds does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter,
					com.welmerex.mplus.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {

		// Clears the static chat id first, so nothing treats this chat as open anymore.
		IMUtil.phoneChatSessionid = "";
		try {
			if(mChatMsgViewAdapter!=null){
				mChatMsgViewAdapter.cancleSensor();
			}
			unregisterReceiver(messageChatBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The shared static play sets are emptied so video and voice state does not reach the next
		// chat screen.
		ChatMsgViewAdapter.isPlayVideo.clear();
		ChatMsgViewAdapter.isPlaying.clear();
		unregisterReceiver(noticeBroadcastReciver);
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches results by request code. Codes 275, 1113 and 2015 are literals that match the
		// startActivityForResult calls in this class.
		switch (requestCode) {
		/** 外部应用修改图片 **/
		case 3:
			if (data != null) {
				IMUtil.setPicToView(data,getApplicationContext());
			}
			break;
		case TAKEPHOTO_RESULT:// 拍照
			mMsgChatBottom.hideMoreView();
			// A taken photo goes on to the photo screen, which returns as SENDPHOTO_RESULT.
			if (resultCode == Activity.RESULT_OK) {
				Utils.startPhotoActivity(this, SENDPHOTO_RESULT);
			}
			break;
		case SENDPHOTO_RESULT:// 发送图片
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The chosen path comes back through the static MediaCache.tempSelectMedia,
					// which is emptied after reading. Null data or an empty cache throws here, and
					// the send is skipped with only a log.
					String path = MediaCache.tempSelectMedia.get(0).mediaPath;
					MediaCache.tempSelectMedia.clear();
					// 原图
					boolean original = data.getBooleanExtra("ORIGINAL", false);
					ImCoreHelperManger.getInstance().sendMessage_Image(
							GlobalConfig.im_account, mSessionid,
								path, original,isPrivateChat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case TRANSFORM_RESULT:// 转发
			if (resultCode == Activity.RESULT_OK
					&& data.getIntExtra("result", 0) == 1) {
			}
			break;
		case MessageChatActivity.REQUEST_LOCATION:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Missing coordinates default to 0.0. The location goes as a text message
					// whose user data is the location JSON.
					double lat = data.getDoubleExtra("lat", 0.0);
					double lng = data.getDoubleExtra("lng", 0.0);
					String address = data.getStringExtra("address");
					String msg = Utils
							.getString(R.string.im_messagetype_location);
					String datajson = YuntxImUtil.getLoacationJsondate("0",
							"" + lat, "" + lng, address);
					ImCoreHelperManger.getInstance().sendMessage_Txt(
							GlobalConfig.im_account, mSessionid, msg,
							datajson,isPrivateChat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case UPDATAGROUP_RESULT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The group info screen can ask this screen to close too. The result then carries
				// "imgroupdelete" for the screen that opened this one.
				if (data.getBooleanExtra("todeleteandclose", false)) {
					Intent close = new Intent();
					close.putExtra("imgroupdelete", true);
					setResult(Activity.RESULT_OK, close);
					finish();
				} else {
					Bundle mBundle = data.getExtras();
					if (mBundle != null) {
						try {
							GoMessageChatActivityInfo goMsgChatAcInfo = (GoMessageChatActivityInfo) mBundle
									.getSerializable(MessageChatActivity.intentKey);
							if (goMsgChatAcInfo != null
									&& !mGoMessageChatActivityInfo
											.getUserOrGroupName().equals(
													goMsgChatAcInfo
															.getUserOrGroupName())) {
								String groupName = goMsgChatAcInfo
										.getUserOrGroupName();
								if (!TextUtils.isEmpty(groupName)) {
									groupName = YuntxImUtil.groupNameHashmap
											.get(mGoMessageChatActivityInfo
													.getGroupID());
								}
								mGoMessageChatActivityInfo
										.setUserOrGroupName(groupName);
								mUserItem
										.setName(mGoMessageChatActivityInfo
												.getUserOrGroupName());
								titleText
										.setText(mGoMessageChatActivityInfo
												.getUserOrGroupName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		case 1113:
			if (data != null && resultCode == Activity.RESULT_OK) {
				// The edited notice is stored in the local field and in groupInfos, then sent with
				// changeGroupNotice. groupNoticeHandler receives the answer.
				String groupNoticeEdit = data.getStringExtra("groupNoticeEdit");
				if (groupNoticeEdit != null) {
					new_group_notice = groupNoticeEdit;
					groupInfos.declared = groupNoticeEdit;
					ImCoreHelperManger.getInstance().changeGroupNotice(
							getBaseContext(), groupInfos.group_id,
							groupNoticeEdit, groupInfos, groupNoticeHandler);
				}
			}
			break;
		case 2015:
			if (resultCode == Activity.RESULT_OK) {
				Intent close = new Intent();
				close.putExtra("todeleteandclose", true);
				setResult(Activity.RESULT_OK, close);
				finish();
			}
			break;
		case REQUEST_FILE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Files come back as a JSON array in "file". Each entry is sent by its own
					// Handler, with the message's what set to its index and a delay of index × 800
					// ms, so three files go at 0, 800 and 1600 ms. A malformed array sends
					// nothing.
					final JSONArray array = new JSONArray(
							data.getStringExtra("file"));
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						// 发送文件
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								try {
									ImCoreHelperManger
											.getInstance()
											.sendMessage_File(
													GlobalConfig.im_account,
													mSessionid,
													array.getString(msg.what),
													isEncryptFile);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						handler.sendEmptyMessageDelayed(i, i * 800);
					}
				} catch (JSONException e) {
				}
			}

			break;
		// 录制视频结果
		case SEND_SHORT_VIDEO:
			if (resultCode == RESULT_OK) {
				// The recorder screen leaves its result in static fields of
				// VideoPlayFullScreenActivity, and an empty path sends nothing.
				if (!TextUtils.isEmpty(VideoPlayFullScreenActivity.videoPath)) {
					ImCoreHelperManger.getInstance().sendMessage_ShortVideo(
							GlobalConfig.im_account, mSessionid,
							VideoPlayFullScreenActivity.videoPath,
							VideoPlayFullScreenActivity.thumbnailVideoPath);
				}
			}
			break;

		// 添加自定义表情--选择本地图片返回界面
		case REQUEST_SELFEMOJIMANAGER:
			mMsgChatBottom.setSelfEmojiManagerChange();
			break;
		// 预览单个表情，删除后返回
		case REQUEST_SELFEMOJIPRE:
			mMsgChatBottom.setSelfEmojiManagerChange();
			break;

		case 4:
			if (resultCode == Activity.RESULT_OK) {//@消息
				Bundle bundle = data.getExtras();
				EnterDetailInfo personDetailInfo = (EnterDetailInfo) bundle
						.getSerializable("selectReply");
				mYuntxNoticeMsg = YuntxMsgManger.getInstance(this)
						.getSessionNoticeById(mSessionid,isPrivateChat);
				// The map keeps "@" + name + U+2005, but only the name and U+2005 go into the
				// input. The keyboard is raised 50 ms later through mUiHandler.
				atpersion.put(personDetailInfo.im_account,"@"+personDetailInfo.mName + "\u2005");
				mMsgChatBottom.setMsgContentAppend(personDetailInfo.mName+"\u2005");
				Message message = new Message();
				message.what = SHOWINPUTKEYBOARD;
				mUiHandler.sendMessageDelayed(message, 50);
			}
			break;
		case 275:
			if (resultCode == RESULT_OK) {
				Serializable serializableExtra = data
						.getSerializableExtra("objs");
				if (serializableExtra != null
						&& serializableExtra instanceof ArrayList) {
					ArrayList<Object> objs = (ArrayList<Object>) serializableExtra;
					if (objs != null && objs.size() > 0) {
						for (Object obj : objs) {
							if (obj instanceof DocumentList) {
								DocumentList d = (DocumentList) obj;
								DocumentContent doc = new DocumentContent();
								doc.fileid = d.getDocumentid();
								// The size arrives as a decimal string and is cut to whole units,
								// so "1024.0" becomes 1024. The file name is document name + "." +
								// type.
								double size = Double.parseDouble(d.getSize());
								doc.filesize = (long) size;
								doc.filename = d.getDocumentname() + "."
										+ d.getType();
								ImCoreHelperManger.getInstance()
										.sendMessage_cloudfile(
												GlobalConfig.im_account,
												mSessionid, doc.toString(), "",
												isPrivateChat);
							}
						}
					}
				}

			}
			break;
		case ChatMsgViewAdapter.IM_PHOTO_CHANGE:
			if (resultCode == PersonalInfoActivity.PHOTO_CHANGE_OK) {//更新个人头像
				String photoUrl = data.getStringExtra("photoUrl");
				String im_account =  data.getStringExtra("im_account");
				// A changed avatar is written into both static contact caches, and the list is
				// redrawn. Accounts not already cached are skipped.
				if (ChatMsgViewAdapter.persondetail.containsKey(im_account)) {
					EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
					enterDetailInfo = ChatMsgViewAdapter.persondetail.get(im_account);
					enterDetailInfo.mPhoto = photoUrl;
					ChatMsgViewAdapter.persondetail.put(im_account,enterDetailInfo);
					ImMessageListAdapter.persondetail.put(im_account,enterDetailInfo);
					mChatMsgViewAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnTop = false;
		IMUtil.topActivityIsPrivateMsg = false;
		// Saves the input as the draft. With mentions, U+2006 plus
		// YuntxImUtil.getatString(atpersion, draft) is appended, and setDraft splits it apart
		// again. An empty input saves no mention data.
		String draft = mMsgChatBottom.getMsgContent().toString();
		if (atpersion != null && !atpersion.isEmpty()
				&& StringUtils.isNotEmpty(draft)) {
			String atstring = YuntxImUtil.getatString(atpersion, draft);
			if (StringUtils.isNotEmpty(atstring)) {
				draft += "\u2006" + atstring;
			}
		}
		mMsgChatBottom.hideKeyboard();
		IMUtil.saveDraft(this,  mSessionid, draft,isPrivateChat);
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
		// Voice playback and the adapter's sensor are stopped so they do not keep running behind
		// another screen.
		if (mChatMsgViewAdapter != null) {
			mChatMsgViewAdapter.stopVoicePlay();
			mChatMsgViewAdapter.cancleSensor();
		}
		FhimUtils.setMsgReadandFhimAck(mSessionid,isPrivateChat);

		ImMsgModify.deletePrivateHisMessage(1);
	}

	@Override
	public void onBackPressed() {
		// Back returns the same RESULT_OK and "todeleteandclose" as the header close button.
		Intent close = new Intent();
		close.putExtra("todeleteandclose", true);
		setResult(Activity.RESULT_OK, close);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Builds the watermark again for the new configuration, this time as the view's background
		// drawable instead of its image.
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			if (isPrivateChat != 1) {
				Bitmap backgroundBitmap = Watermark.getInstance()
						.createWatermark(this, GaeaMain.WATER_MASK_TEXT);
				if (backgroundBitmap != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							backgroundBitmap);
					msg_chat_background.setBackground(bitmapDrawable);
				}
			}
		}
	}

	/**
	 * Receives the actions registered in initNoticeBroadcast. A receiver registered with
	 * registerReceiver and no handler runs on the main thread, so it can touch views and the
	 * adapter directly.
	 */
	public class MessageChatBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("BroadcastReceiver", "********===========" + action);
			// New incoming messages and file notices reload with RECEIVER_NEWMESSAGE, and own
			// sends with SEND_NEWMESSAGE.
			if (action.equals("com.fh.im.notice")) {
				refreshAdapter(RECEIVER_NEWMESSAGE);
			} else if (action.equals("com.fh.file_notice_action")) {
				refreshAdapter(RECEIVER_NEWMESSAGE);
				intent.getStringExtra("messageid");
			} else if (action.equals("com.fh.send_notice_action")) {
				refreshAdapter(SEND_NEWMESSAGE);
			} else if (action.equals(DEL_IMNOTICE_ACTION)) {// 删除msg
				// The message is looked up by id and deleted from its own session. mMessageHandler
				// is passed along; its case 2 rebroadcasts "com.fh.im.notice", which this receiver
				// turns into a reload.
				String msgId = intent.getStringExtra("msgid");
				YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
						getApplicationContext(),
						mGoMessageChatActivityInfo.isGroup(), msgId);
				if (!TextUtils.isEmpty(msgId) && mNotice != null) {
					ImMsgModify.delHisMsgById(getApplicationContext(),
							mNotice.getSessionid(), msgId,
							2, mMessageHandler,isPrivateChat);
				}
			} else if (action.equals(REPLY_MSG_ACTION)) {// 回复msg
				// Replying is handed to mMessageHandler, whose REPLY_MSG case sets replyMsg and
				// opens the reply input.
				String msgId = intent.getStringExtra("msgid");
				Message msg = new Message();
				msg.obj = msgId;
				msg.what = REPLY_MSG;
				mMessageHandler.sendMessage(msg);
			} else if (action.equals(COLLECT_MSG_ACTION)) {// 收藏msg
				String msgId = intent.getStringExtra("msgid");
				ImMsgModify.getImMessageByMessageid(getApplicationContext(),
						mGoMessageChatActivityInfo.isGroup(), msgId);
			} else if (action.equals(REDECODE_MSG_ACTION)) {// 消息转码处理
				String msgId = intent.getStringExtra("msgid");
				YuntxBaseMsg baseMsg = ImMsgModify
						.getImMessageByMessageid(getApplicationContext(),
								mGoMessageChatActivityInfo.isGroup(), msgId);
				if (!TextUtils.isEmpty(msgId) && baseMsg != null) {
					ImMsgModify.reDecodeMsg(baseMsg);
				}
			} else if (action.equals(RESEND_IMNOTICE_ACTION)) {// 重发设置
				// Resending first deletes the stored message and only sends again when a row was
				// deleted (del > 0). The body type chooses the send: 2 image, 4 voice, 3 file, 13
				// short video, 15 video, 16 cloud file, 17 share, 21 GIF emoji, 22 built-in emoji,
				// and anything else as text. Media types first check that the local file still
				// exists.
				String msgId = intent.getStringExtra("msgid");
				YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
						getApplicationContext(),
						mGoMessageChatActivityInfo.isGroup(), msgId);
				if (mNotice != null) {
					long del = 0;
					if (!TextUtils.isEmpty(msgId)) {
						if (YuntxImUtil.isGroupMessage(mNotice.getSessionid())) {
							del = ImMsgModify.delGroupHisMsg(
									MessageChatActivity.this,
									mNotice.getSessionid(), msgId, 0, null,isPrivateChat);
						} else {
							del = ImMsgModify.delPersionHisMsg(
									MessageChatActivity.this,
									mNotice.getSessionid(), msgId, 0, null,isPrivateChat);
						}
					}
					if (del > 0) {
						if (mNotice.getMessagebodytype() == 2) {
							String imagefilePath = mNotice.getLocalpath();
							if (new File(imagefilePath).exists()) {
								ImCoreHelperManger.getInstance()
										.sendMessage_Image(
												GlobalConfig.im_account,
												mNotice.getSessionid(),
												imagefilePath, true,isPrivateChat);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}
						} else if (mNotice.getMessagebodytype() == 4) {
							String audiofilePath = mNotice.getLocalpath();
							if (new File(audiofilePath).exists()) {
								// The last character of the stored duration is dropped before
								// parsing, so a value of 12 followed by one unit character sends
								// 12.
								ImCoreHelperManger.getInstance()
										.sendMessage_Voice(
												GlobalConfig.im_account,
												mNotice.getSessionid(),
												Integer.parseInt(mNotice
														.getDuration()
														.substring(
																0,
																mNotice.getDuration()
																		.length() - 1)),
												mNotice.getLocalpath(),isPrivateChat);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}
						} else if (mNotice.getMessagebodytype() == 3) {
							String filePath = mNotice.getLocalpath();
							if (new File(filePath).exists()) {
								ImCoreHelperManger.getInstance()
										.sendMessage_File(
												GlobalConfig.im_account,
												mNotice.getSessionid(),
												mNotice.getLocalpath(),
												mNotice.getIsencrypt() == 1);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}
						} else if (mNotice.getMessagebodytype() == 13) {
							String shortViewPath = mNotice.getLocalpath();
							String thumbnailPath = mNotice
									.getThumbnaillocalpath();
							String filePath = mNotice.getLocalpath();
							if (new File(filePath).exists()) {
								ImCoreHelperManger.getInstance()
										.sendMessage_ShortVideo(
												GlobalConfig.im_account,
												mSessionid, shortViewPath,
												thumbnailPath);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}
						} else if (mNotice.getMessagebodytype() == 15) {
							// Video resends need big-video data in the user data. The file is
							// taken from the local path or, for own messages, from the media
							// centre root plus the file name. The small image path swaps .MP4 or
							// .mp4 for .jpg. Without a file, a toast shows and the screen closes.
							if (!"".equals(YuntxImUtil
									.getBigVideoString(mNotice.getUserdata()))) {
								String filePath = mNotice.getLocalpath();
								boolean fileExists = false;
								if (new File(filePath).exists())
									fileExists = true;
								if (!fileExists
										&& mNotice.getFrom().equals(
												IMUtil.getMineLoginName())
										&& new File(
												AppConstant
														.getMediaCenterRootPath(Global
																.getInstance()
																.getContext())
														+ mNotice
																.getFilename())
												.exists()) {
									fileExists = true;
									filePath = AppConstant
											.getMediaCenterRootPath(Global
													.getInstance().getContext())
											+ mNotice.getFilename();
								}
								if (fileExists) {
									// 生成缩略图路径
									YuntxImUtil.createVideolImage(
											filePath.replace(".MP4", ".jpg")
													.replace(".mp4", ".jpg"),
											StringUtils.isNotEmpty(mUserItem
													.getGroupID()) ? mUserItem
													.getGroupID()
													: mUserItem
															.getLoginName());
									ImCoreHelperManger
											.getInstance()
											.sendMessage_Video(
													GlobalConfig.im_account,
													StringUtils
															.isNotEmpty(mUserItem
																	.getGroupID()) ? mUserItem
															.getGroupID()
															: mUserItem
																	.getLoginName(),
													filePath,
													IMUtil.getImageSavePath(mNotice.getSessionid())
															+ "small_"
															+ mNotice
																	.getFilename()
																	.replace(
																			".MP4",
																			".jpg")
																	.replace(
																			".mp4",
																			".jpg"),
													mNotice.getDuration(),
													true);
								} else {
									showToast(Utils.getString(R.string.contact_file_not_download));
									finish();
								}
							} else {
								showToast(Utils.getString(R.string.contact_file_not_download));
								finish();
							}
						} else if (mNotice.getMessagebodytype() == 16) {
							// 企业网盘文件
							ImCoreHelperManger.getInstance()
									.sendMessage_cloudfile(
											GlobalConfig.im_account,
											mNotice.getSessionid(),
											mNotice.getRemotepath(),
											mNotice.getUserdata(), 0);
						} else if (mNotice.getMessagebodytype() == 17) {
							ImCoreHelperManger.getInstance().sendMessage_Share(
									mNotice.getSessionid(), mNotice.getText(),
									mNotice.getUserdata());
						} else if (mNotice.getMessagebodytype() == 21) {
							String filePath = mNotice.getLocalpath();
							if (new File(filePath).exists()) {
								String firstFrame = IMUtil
										.getGifFirstFrameSavePath(
												mNotice.getSessionid(),
												mNotice.getFilename());
								ImCoreHelperManger.getInstance()
										.sendMessage_emoji(
												GlobalConfig.im_account,
												mNotice.getSessionid(),
												mNotice.getLocalpath(), "",
												firstFrame, 0);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}

						} else if (mNotice.getMessagebodytype() == 22) {
							// 发送fhemoji
							IMCommNormalMessage msg = new IMCommNormalMessage();
							// The emoji code is parsed from the stored remote path by wrapping the
							// path in an IMCommNormalMessage for ContentParser.getImage.
							msg.content = mNotice.getRemotepath();
							ImageContent file = ContentParser.getImage(msg);
							ImCoreHelperManger.getInstance()
									.sendMessage_FhEmoji(
											GlobalConfig.im_account,
											mNotice.getSessionid(),
											file.emojicode, 0);

						} else {
							ImCoreHelperManger.getInstance().sendMessage_Txt(
									GlobalConfig.im_account,
									mNotice.getSessionid(), mNotice.getText(),
									mNotice.getUserdata(), isPrivateChat);
						}

					}
				}

			} else if (action.equals("is_LogedOutByOther")) {
				showMsgNote(
						true,
						context.getApplicationContext().getString(
								R.string.im_isloginedbyother_reminder),true);
			} else if (action.equals("im_isloginedfailed")) {
				// A failed login shows the network text instead while the network is known to be
				// broken.
				if (!YuntxConstant.isnetbroken) {
					showMsgNote(
							true,
							context.getApplicationContext().getString(
									R.string.im_isloginedfailed_reminder),false);
				} else {
					showMsgNote(true,
							context.getApplicationContext()
									.getString(R.string.im_isnetbroken), false);
				}
			} else if (action.equals("im_isloginsuccessed")) {
				showMsgNote(false, "", false);
				// After a successful login, files in the loaded messages are fetched
				// automatically.
				IMUtil.AutoReceivefile(noticeList, getApplicationContext());
			} else if (action.equals("im_isnetbroken")) {
				showMsgNote(true,
						context.getApplicationContext()
								.getString(R.string.im_isnetbroken), false);
			} else if (action.equals("im_isnetconnect")) {
				showMsgNote(false, "",false);
			} else if (action.equals(UPDATE_SYSCONTACTS_ACTION)) {

			} else if (action.equals("im_groupdisdeldis")) {
				String groupid = intent.getStringExtra("groupid");
				// Only the dissolution of this chat's own group raises the dialog.
				if (mGoMessageChatActivityInfo.getGroupID().equals(groupid)) {
					IMUtil.delGroupDialog(context, null);
				}
			} else if (action.equals(REFRESH_PROGRESS_ACTION)) {// 上传文件进度
				// The adapter's stored progress is always updated. The visible row is patched
				// directly only while the list is idle. The child index is adapter position -
				// first visible + 1, so position 12 with first visible 8 gives child 5. Rows off
				// screen give null and are skipped.
				String messageid = intent.getStringExtra("messageid");
				float progress = intent.getFloatExtra("progress", 0);
				mChatMsgViewAdapter.setMdataProgress(messageid, progress);
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				boolean isComplete = intent
						.getBooleanExtra("isComplete", false);
				boolean isSend = intent.getBooleanExtra("issend", false);
				if (mScrollStates == 0) {
					int thepsstion = mChatMsgViewAdapter
							.getPositionByMessageId(messageid);
					if (thepsstion != -1) {
						int positon = thepsstion
								- message_list.getFirstVisiblePosition() + 1;
						View view = message_list.getChildAt(positon);
						if (view != null) {
							ProgressBar loadingPr = (ProgressBar) view
									.findViewById(R.id.pb_message_loading);
							RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.mobark_short_video_progress);
							if (loadingPr != null) {
								loadingPr.setProgress((int) progress);
								if (loadingPr.getVisibility() == View.GONE) {
									loadingPr.setVisibility(View.VISIBLE);
								}
							}
							if (roundProgressBar != null && roundProgressBar.getVisibility() == View.VISIBLE) {
								// Progress of 100 or more is shown as 97 on the round bar.
								if ((int) progress >= 100) {
									roundProgressBar.setProgress(97);
								} else {
									roundProgressBar.setProgress((int) progress);
								}
							}
							TextView filestate = (TextView) view
									.findViewById(R.id.tv_message_file_state);
							if (filestate != null) {
								if (isSend) {
									filestate
											.setText(Utils
													.getString(R.string.im_chatmessage_fileissending));
								} else {
									filestate
											.setText(Utils
													.getString(R.string.im_chatmessage_fileisdowning));
								}
							}
							TextView picloading = (TextView) view
									.findViewById(R.id.tv_message_progress);
							if (picloading != null) {
								if (picloading.getVisibility() == View.GONE) {
									picloading.setVisibility(View.VISIBLE);
								}
								picloading.setText(progress + "%");
							}
							ImageView iv_cancel = (ImageView) view
									.findViewById(R.id.iv_cancel);
							if (iv_cancel != null) {
								iv_cancel.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else if (action.equals("im_groupname_change")) {
				String groupname = intent.getStringExtra("groupname");
				String groupid = intent.getStringExtra("groupid");
				// The group id is matched with endsWith, and an empty name changes nothing.
				if (StringUtils.isNotEmpty(groupname)
						&& mGoMessageChatActivityInfo.getGroupID().endsWith(
								groupid)) {
					titleText.setText(groupname);
					mGoMessageChatActivityInfo.setUserOrGroupName(groupname);
				}
			}
		}

	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action shows the install-finished toast. All other actions in the
			// shared filter are ignored here.
			if (intent.getAction().equals("com.fh.refresh.action")) {
				showToast(getResources().getString(
						R.string.remind_list_finish_install));
			}
		}
	}

	private void initSoundVolumeDlg() {
		soundVolumeDialog = new Dialog(MessageChatActivity.this,
				R.style.mobark_SoundVolumeStyle);
		// Built once and shown and hidden for each recording: fullscreen, with no title, and not
		// closed by taps outside it.
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.mobark_sound_volume_dialog);
		soundVolumeImg = (ImageView) soundVolumeDialog
				.findViewById(R.id.sound_volume_img);
		soundRecordImg = (ImageView) soundVolumeDialog
				.findViewById(R.id.sound_volume_img_record);
		soundTextRecord = (TextView) soundVolumeDialog
				.findViewById(R.id.audio_text_record);
		soundTextCancle = (TextView) soundVolumeDialog
				.findViewById(R.id.andio_text_cancle);
		soundVolumeLayout = (LinearLayout) soundVolumeDialog
				.findViewById(R.id.sound_volume_bk);
	}

	private void updateDisplay(double signalEMA) {
		// The cast binds before the division, so the level moves in steps of 15, giving images 1
		// to 6, with higher levels using the last. voice_change passes voice × 15, so voice 3
		// gives 45, then case 3, then spking_4.
		switch ((int) signalEMA / 15) {
		case 0:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
			break;
		case 1:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_2);
			break;
		case 2:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_3);
			break;
		case 3:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_4);
			break;
		case 4:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_5);
			break;
		case 5:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
			break;
		default:

			soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
			break;
		}
	}

	/***
	 * 开始录音
	 */
	public void showVoiceViewDown() {
		startVoiceT = System.currentTimeMillis();
		// Starts timing the press and shows the dialog at the lowest volume image.
		soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
		soundVolumeImg.setVisibility(View.VISIBLE);
		// 语音暂时录制录制后发送及取消发送的功能
		soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking);

		soundTextRecord.setVisibility(View.VISIBLE);
		// A countdown text that is already showing is kept. Otherwise the hint is shown.
		if (!((String) soundTextRecord.getText()).startsWith(
				Utils.getString(R.string.btn_msg_record_time)))
			soundTextRecord.setText(Utils
					.getString(R.string.im_chatmessage_toast_uptocanclesend));
		soundTextCancle.setVisibility(View.GONE);
		soundVolumeDialog.show();
	}

	/***
	 * 手指滑动
	 */
	public void showVoiceViewMove() {

		// A rise of more than 100 px shows the cancel state. Coming back within 100 px restores
		// the recording state.
		if (y1 - y2 > 100) {

			soundVolumeImg.setVisibility(View.GONE);
			soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_cancle);
			soundTextRecord.setVisibility(View.GONE);
			soundTextCancle.setVisibility(View.VISIBLE);
		} else {

			soundVolumeImg.setVisibility(View.VISIBLE);
			soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking);

			soundTextRecord.setVisibility(View.VISIBLE);
			if (!((String) soundTextRecord.getText()).startsWith(
					Utils.getString(R.string.btn_msg_record_time)))
				soundTextRecord
						.setText(Utils
								.getString(R.string.im_chatmessage_toast_uptocanclesend));
			soundTextCancle.setVisibility(View.GONE);
		}
	}

	/***
	 * 手指抬起
	 */
	public void showVoiceViewUp() {
		endVoiceT = System.currentTimeMillis();
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}

		// A release within 100 px of the start sends if the press lasted at least 1200 ms. A
		// shorter press shows the too-short state, closed by a Timer after 2000 ms, and cancels
		// the recording. A release more than 100 px above the start cancels.
		if (y1 - y2 <= 100) {
			if (endVoiceT - startVoiceT >= 1200) {
				fhimTouchUp();
			} else {

				soundVolumeImg.setVisibility(View.GONE);
				// 语音暂时录制录制后发送及取消发送的功能
				soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_sjd);

				soundTextRecord.setVisibility(View.VISIBLE);

				soundTextRecord
						.setText(Utils
								.getString(R.string.im_chatmessage_toast_speaktoshort));
				soundTextCancle.setVisibility(View.GONE);
				soundVolumeDialog.show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						if (soundVolumeDialog.isShowing()) {
							soundVolumeDialog.dismiss();
						}
						this.cancel();
					}
				}, 2000);
				fhimThouchCancel();
				File file = new File("");
				if (file.exists()) {
					file.delete();
				}
			}
		} else {
			fhimThouchCancel();
		}
	}

	/***
	 * 手指取消播放
	 */
	public void showVoiceViewCancle() {
		// The system cancelled the touch: the dialog closes and the recording is dropped.
		endVoiceT = System.currentTimeMillis();
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
		fhimThouchCancel();
		stopVoiceAssistant();
	}

	// *******************************************设置音量图标

	@Override
	public void voice_change(int voice, float time) {
		updateDisplay(voice * 15);
		// Time is rounded by adding 0.51 and cutting the fraction, so 49.49 s already counts as
		// 50. From 50 s the text shows the seconds left out of 60: at 52.3 s, 52.81 is cut to 52,
		// which shows 8. The text is left alone while it shows the release-to-cancel hint.
		if ((int) (time + 0.51) >= 50) {
			int lastTime = 60 - (int) (time + 0.51);
			if (!Utils
					.getString(R.string.im_chatmessage_toast_loosencanclesend)
					.equals(soundTextRecord.getText())) {
				soundTextRecord.setText(String.format(
						Utils.getString(R.string.btn_msg_record_lasttime),
						"" + lastTime));
			}
		}
	}

	/**
	 * Recorder callback: it sends the voice message with seconds rounded the same way, so 3.6
	 * becomes 4 and 3.4 becomes 3, then closes the dialog if it is still open.
	 */
	@Override
	public void onFinished(float seconds, String filePath) {
		// 发送语音
		ImCoreHelperManger.getInstance().sendMessage_Voice(
				GlobalConfig.im_account, mSessionid,
				(int) (seconds + 0.51), filePath,isPrivateChat);
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
	}

	public void fhimTouchDown() {
		// A new recorder per press writes to a path from IMUtil.getAudioSavePath for this session
		// and reports back to this activity.
		String filepath = IMUtil.getAudioSavePath(mSessionid);
		mAudioRecord = new AudioRecord(filepath, this);
		mAudioRecord.touchDown();
		soundTextRecord.setText(Utils
				.getString(R.string.im_chatmessage_toast_uptocanclesend));
	}

	public void fhimTouchUp() {
		// Expects fhimTouchDown to have created mAudioRecord for the current press.
		mAudioRecord.touchUp();
	}

	public void fhimThouchCancel() {
		// Expects fhimTouchDown to have created mAudioRecord for the current press.
		mAudioRecord.touchCancel();
	}

	/** 设置adapter @消息后，并在编辑框中显示 **/
	public void setEditViewat(String imaccount, String uesername) {
		// Unlike the @ picker result, which only appends the name, this writes the "@" into the
		// input as well as into atpersion.
		mMsgChatBottom.setMsgContent(mMsgChatBottom.getMsgContent() +"@" +uesername + "\u2005");
		atpersion.put(imaccount, "@"+uesername + "\u2005");
	}

	// ----------------------------------群信息获取------------------------------
	private Handler groupNoticeHandler = new Handler() {
		// Answer handler for changeGroupNotice. 10007 reloads the notice panel and confirms with a
		// toast.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10007:
				refreshGroupNotice();
				Toast.makeText(
						MessageChatActivity.this,
						Utils.getString(R.string.toast_im_group_change_notice),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Drives the combined group header image. 10007 asks again for group details and, like 1081
	 * and 10018, posts 10015. 10015 gathers the members and builds the avatar bitmaps on a worker,
	 * unless groupPhotoMap already has the group, and then sets isowner.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Handler callback;
			switch (msg.what) {
			case 10007:
				// With groupInfos null, the request goes out with empty ids.
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos == null ? "" : groupInfos.im_groupid,
						mHandler,
						groupInfos == null ? "" : groupInfos.im_groupid);
				sysImMember();
				break;
			case 1081:
				sysImMember();
				break;
			case 10015:
				if (groupInfos != null
						&& !TextUtils.isEmpty(groupInfos.count)
						&& !groupPhotoMap.containsKey(groupInfos.group_id)) {
					// With online contact data, members arrive through the callback: 1 carries the
					// list, and 2 falls back to the local member table.
					if (GlobalConfig.mdatatypeisonline) {
						callback = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
									groupHeaderImg = new ArrayList<Bitmap>();
									if (detailInfos.size() > 0) {
										groupId = groupInfos.group_id;
									}
									// With two or more members, the worker reads final local
									// copies of the lists, so later reassignment of the fields
									// does not change what it works on.
									if (detailInfos.size() > 1) {
										final ArrayList<IMGroupMemberInfo> detailInfos = MessageChatActivity.this.detailInfos;
										final ArrayList<Bitmap> groupHeaderImg = MessageChatActivity.this.groupHeaderImg;
										ThreadManager.executeOnSubThread(() -> {
											// Up to the first ten members are tried, but only
											// members with a non-empty mShortNamePY count, and
											// groupHeaderImg stops at nine.
											int headerLength = detailInfos.size() >= 10 ? 10 :
													detailInfos.size();
											for (int i = 0; i < headerLength; i++) {
												if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
													if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
														// loadImageSync blocks until the image is loaded,
														// which is why this runs on a worker. Each bitmap is
														// also saved to the store for this group and member.
														Bitmap loadedImage = imageLoader.loadImageSync(
																detailInfos.get(i).info.mPhoto);
														YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
														mYuntxGroupPersionInfo.setGroupid(groupId);
														mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
														mYuntxGroupPersionInfo.bitmap = loadedImage;
														YuntxMsgManger
																.getInstance(getApplicationContext())
																.saveGroupPuzzle(
																		mYuntxGroupPersionInfo,
																		0, null);
														if (groupHeaderImg.size() < 9
																&& !groupHeaderImg
																.contains(loadedImage)
																&& loadedImage != null) {
															groupHeaderImg
																	.add(loadedImage);
														}
													} else {
														// Without a photo, a RoundCornerTextView showing the
														// name icon is measured with size 0 in UNSPECIFIED
														// mode, laid out at its measured size, and its
														// drawing cache is taken as the bitmap.
														RoundCornerTextView view = new RoundCornerTextView(
																getApplicationContext());
														view.setDrawingCacheEnabled(true);
														view.setGravity(Gravity.CENTER);
														if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
															view.setPadding(5, 5,
																	5, 5);
															view.setTextColor(Color
																	.parseColor("#ffffff"));
															view.setTextSize(15);
															IMUtil.setIconText(
																	view,
																	detailInfos
																			.get(i).info);
															view.measure(
																	View.MeasureSpec
																			.makeMeasureSpec(
																					0, 0),
																	View.MeasureSpec
																			.makeMeasureSpec(
																					0, 0));
															view.layout(0, 0,
																	view.getMeasuredWidth(),
																	view.getMeasuredHeight());
															Bitmap bitmap = view
																	.getDrawingCache();
															YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
															mYuntxGroupPersionInfo
																	.setGroupid(groupId);
															mYuntxGroupPersionInfo
																	.setImaccount(detailInfos
																			.get(i).info.im_account);
															mYuntxGroupPersionInfo.bitmap = bitmap;
															YuntxMsgManger
																	.getInstance(
																			getApplicationContext())
																	.saveGroupPuzzle(
																			mYuntxGroupPersionInfo,
																			0, null);
															if (groupHeaderImg
																	.size() < 9
																	&& !groupHeaderImg
																	.contains(bitmap)
																	&& bitmap != null) {
																groupHeaderImg
																		.add(bitmap);
															}
														}
													}
												}
											}
											// Publishes the images for the group info screen and
											// marks the group as done, so later 10015 messages
											// skip it.
											IMGroupInfoActivity.groupHeaderHashMap
													.put(groupId, groupHeaderImg);
											groupPhotoMap.put(groupId, groupId);
										});
									}
									// A group with one member gets a null entry.
									if (detailInfos.size() == 1) {
										IMGroupInfoActivity.groupHeaderHashMap.put(groupId, null);
									}
									if (groupInfos != null
											&& !TextUtils.isEmpty(groupInfos.count)) {
									}
									break;
								case 2:
									detailInfos = getmember(groupInfos.group_id);
									break;
								default:
									break;
								}
							}
						};
						IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(
								getApplicationContext(), groupInfos.group_id,
								callback);
					} else {
						// Offline, members come from the local table at once, and up to nine
						// members are tried on the worker. This path does not fill
						// groupHeaderHashMap or groupPhotoMap.
						detailInfos = getmember(groupInfos.group_id);
						groupHeaderImg = new ArrayList<Bitmap>();
						if (detailInfos.size() > 0) {
							groupId = groupInfos.group_id;
						}
						final ArrayList<IMGroupMemberInfo> detailInfos = MessageChatActivity.this.detailInfos;
						final ArrayList<Bitmap> groupHeaderImg = MessageChatActivity.this.groupHeaderImg;
						ThreadManager.executeOnSubThread(() -> {
							int headerLength = detailInfos.size() >= 9 ? 9 : detailInfos.size();
							for (int i = 0; i < headerLength; i++) {
								if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
									Bitmap loadedImage = imageLoader
											.loadImageSync(detailInfos.get(i).info.mPhoto);
									YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
									mYuntxGroupPersionInfo.setGroupid(groupId);
									mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
									mYuntxGroupPersionInfo.bitmap = loadedImage;
									YuntxMsgManger
											.getInstance(getApplicationContext())
											.saveGroupPuzzle(
													mYuntxGroupPersionInfo, 0, null);
									if (groupHeaderImg.size() < 9
											&& !groupHeaderImg.contains(loadedImage)
											&& loadedImage != null) {
										groupHeaderImg.add(loadedImage);
									}
								} else {
									RoundCornerTextView view = new RoundCornerTextView(
											getApplicationContext());
									view.setDrawingCacheEnabled(true);
									view.setGravity(Gravity.CENTER);
									view.setPadding(5, 5, 5, 5);
									view.setTextColor(Color.parseColor("#ffffff"));
									view.setTextSize(15);
									IMUtil.setIconText(view, detailInfos.get(i).info);
									view.measure(
											View.MeasureSpec.makeMeasureSpec(0,
													0),
											View.MeasureSpec.makeMeasureSpec(0,
													0));
									view.layout(0, 0, view.getMeasuredWidth(),
											view.getMeasuredHeight());
									Bitmap bitmap = view.getDrawingCache();
									YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
									mYuntxGroupPersionInfo.setGroupid(groupId);
									mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
									mYuntxGroupPersionInfo.bitmap = bitmap;
									YuntxMsgManger
											.getInstance(getApplicationContext())
											.saveGroupPuzzle(
													mYuntxGroupPersionInfo, 0, null);
									if (groupHeaderImg.size() < 9
											&& !groupHeaderImg.contains(bitmap)
											&& bitmap != null) {
										groupHeaderImg.add(bitmap);
									}
								}
							}
						});
					}
				}
				// The user owns the group when the owner account is the user's own. The notice
				// editor receives this as "isowner".
				if (groupInfos != null
						&& !TextUtils.isEmpty(groupInfos.count)) {
					String owner = groupInfos.owner;
					if (!TextUtils.isEmpty(owner)) {
						if (IMUtil.isSelfimAcount(owner)) {
							isowner = true;
						}
					}
				}
				break;
			case 10018:
				sysImMember();
				break;
			}
		}

	};

	Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 2 rebroadcasts "com.fh.im.notice", so the receiver reloads the list. UPDATEIMSTATUS
			// refreshes presence, and REPLY_MSG opens the reply input for the message id in
			// msg.obj.
			case 2:
				Intent intent2 = new Intent();
				intent2.setAction("com.fh.im.notice");
				Global.getInstance().getContext().sendBroadcast(intent2);
				break;
			case UPDATEIMSTATUS:
				checkImStatus();
				break;
			case REPLY_MSG:
				YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
						getApplicationContext(),
						mGoMessageChatActivityInfo.isGroup(), (String) msg.obj);
				replyMsg = mNotice;
				showReplyMsgBottomInput(mNotice);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static, so it lives as long as the process: it holds the group ids whose header images the
	 * online path has built, so reopening the chat skips rebuilding them.
	 */
	private static HashMap<String, String> groupPhotoMap = new HashMap<String, String>();

	/**
	 * Posts 10015 to mHandler so the member and avatar work starts on the main thread's queue.
	 */
	private void sysImMember() {
		Message message = new Message();
		message.what = 10015;
		mHandler.sendMessage(message);
	}

	private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
		// Returns null for an empty group id.
		if (TextUtils.isEmpty(groupid))
			return null;
		return IMUtil.getAllIMGroupMemberByGroupId(getApplicationContext(),
				groupid);
	}

	private void groupPuzzle() {
		if (mGoMessageChatActivityInfo.isGroup()) {
			// Group chats only. The group comes from the local table, and without it no details
			// are requested. Round display options are built for member avatars, and the details
			// request passes mHandler as its callback.
			groupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(),
					mGoMessageChatActivityInfo.getGroupID());
			if (null != groupInfos) {
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.mobark_icon_default)
						.showImageOnFail(R.drawable.mobark_icon_default)
						.showImageOnLoading(R.drawable.mobark_icon_default)
						.cacheInMemory(true).cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(90)).build();

				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos.group_id, mHandler, groupInfos.group_id);
			}
		}
	}

	public void setGroupChatNotice() {
		if (mGoMessageChatActivityInfo.isGroup()) {// 群的聊天界面
			// Group chats only: the second header button opens and closes the notice panel. Each
			// opening reads the notice and to-do again from YuntxImUtil.
			mobark_img_second.setVisibility(View.VISIBLE);
			mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice);
			mobark_img_second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (groupInfos != null) {
						new_group_notice = YuntxImUtil
								.getGroupNotice(groupInfos.group_id);
						todo = YuntxImUtil
								.getGroupTodoByGroupId(groupInfos.group_id);
					}
					group_chat_notice_content.setText(new_group_notice);
					group_chat_todo_content.setText(todo);
					// The divider between notice and to-do shows only when a to-do exists. When
					// both are empty, the "none" view shows instead.
					group_chat_notice_line.setVisibility(View.INVISIBLE);
					if (msg_chat_group_lay.isShown()) {
						msg_chat_group_lay.setVisibility(View.GONE);
						mobark_img_second
								.setImageResource(R.drawable.mobark_group_chat_nocice);
					} else {
						mobark_img_second
								.setImageResource(R.drawable.mobark_group_chat_nocice_on);
						if (!TextUtils.isEmpty(new_group_notice)) {
							msg_chat_group_notice.setVisibility(View.VISIBLE);
						} else {
							msg_chat_group_notice.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(todo)) {
							msg_chat_group_todo.setVisibility(View.VISIBLE);
							group_chat_notice_line.setVisibility(View.VISIBLE);
						} else {
							msg_chat_group_todo.setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(new_group_notice)
								&& TextUtils.isEmpty(todo)) {
							msg_chat_group_notice_none.setVisibility(View.VISIBLE);
							msg_chat_group_notice.setVisibility(View.GONE);
						} else {
							msg_chat_group_notice_none.setVisibility(View.GONE);
						}
						msg_chat_group_lay.setVisibility(View.VISIBLE);
					}
				}
			});

			msg_chat_group_notice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the notice screen with the current text and the owner flag. Edits come
					// back under request code 1113.
					Intent intent = new Intent(MessageChatActivity.this,
							IMGroupNoticeActivity.class);
					intent.putExtra("type", "imgrouppersonal");
					intent.putExtra("isowner", isowner);
					intent.putExtra("groupNotice",
							group_chat_notice_content.getText());
					startActivityForResult(intent, 1113);
				}
			});

			msg_chat_group_todo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the to-do app's id, scheme and type, looks up a known app record, and
					// posts CHECKAPP_MSGNO, the code that initHandler(Message) turns into the app
					// check request.
					appid = YuntxImUtil.getGroupTodoAppId(groupInfos.group_id);
					scheme = YuntxImUtil
							.getGroupTodoScheme(groupInfos.group_id);
					apptype = YuntxImUtil.getGroupTodoType(groupInfos.group_id);

					groupTodoDataInfo = AppManager.getInstance().getApp(appid,apptype);
					if (groupTodoDataInfo != null) {

					}
					getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
				}
			});
		}
	}
	private void refreshGroupNotice() {
		if (mGoMessageChatActivityInfo.isGroup()) {// 群的聊天界面
			// Updates the notice panel's contents without opening or closing it. With groupInfos
			// null, nothing changes.
			group_chat_notice_line.setVisibility(View.INVISIBLE);
			if (groupInfos != null) {
				new_group_notice = YuntxImUtil
						.getGroupNotice(groupInfos.group_id);
				todo = YuntxImUtil
						.getGroupTodoByGroupId(groupInfos.group_id);
				group_chat_notice_content.setText(new_group_notice);
				msg_chat_group_notice_none.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(new_group_notice)) {
					msg_chat_group_notice.setVisibility(View.VISIBLE);
				} else {
					msg_chat_group_notice.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(todo)) {
					msg_chat_group_todo.setVisibility(View.VISIBLE);
					group_chat_notice_line.setVisibility(View.VISIBLE);
				} else {
					msg_chat_group_todo.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(new_group_notice)
						&& TextUtils.isEmpty(todo)) {
					msg_chat_group_notice_none.setVisibility(View.VISIBLE);
					msg_chat_group_notice.setVisibility(View.GONE);
					msg_chat_group_todo.setVisibility(View.GONE);
				}

			}
		}
	}

	public void onEventMainThread(String groupId) {
		// EventBus delivers a group id string. For this chat's group, the notice is refreshed 200
		// ms later.
		if (mGoMessageChatActivityInfo.isGroup() && groupId.equals(mGoMessageChatActivityInfo.getGroupID())){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshGroupNotice();
				}
			}, 200);
		}
	}

	// 其他人正在输入的状态
	public void onEventMainThread(OtherMessageInputEvent otherMessageInputEvent) {
		if (("" + otherMessageInputEvent.userId).equals(mUserItem.getLoginName())) {
			// Shows the partner's typing state. Each event moves the CANCLESHOWINPUT timeout to 10
			// s from now, so the title returns 10 s after the last event.
			otherInputing(true);
			mUiHandler.removeMessages(CANCLESHOWINPUT);
			mUiHandler.sendEmptyMessageDelayed(CANCLESHOWINPUT, 10 * 1000);
		}
	}

	// 正在输入完成
	public void onEventMainThread(ReadReplyMessageEvent omalMessageEvent) {
		if (("" + omalMessageEvent.userId).equals(mUserItem.getLoginName())) {
			// An immediate read receipt goes out only in a single chat, when the event asks for
			// one, while this screen is in front, and when the event's private flag matches this
			// chat. The typing title ends in any case.
			if (StringUtils.isEmpty(mUserItem.getGroupID())&&omalMessageEvent.needReadly && isOnTop && omalMessageEvent.isPrivateMsg==isPrivateChat) {
				FhimUtils.sendOtherMessagereadNow(mUserItem.getLoginName(),""+omalMessageEvent.messagid,isPrivateChat);
			}
			otherInputing(false);
		}
	}

	// 设置聊天界面的状态
	public void otherInputing(boolean isInput) {
		// Private chats leave the title unchanged. Otherwise the title is the chat name, or the
		// typing text while the partner types.
		if(isPrivateChat==1){
			
		}else{
			if (!isInput) {
				if (mUserItem != null) {
					if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
						titleText.setText(mGoMessageChatActivityInfo
								.getUserOrGroupName());
					} else {
						titleText.setText(mGoMessageChatActivityInfo
								.getUserOrGroupName());
					}
				}
			} else {
				titleText.setText(getResources().getString(
						R.string.im_message_other_inputing));
			}
		}
	}

	private void showHasNewMessage(boolean show) {
		if (!show) {
			iv_hasNewMesage.setVisibility(View.GONE);
		} else if (message_list != null && noticeList != null) {

			// Shows the arrow only when the list holds more messages than the last visible
			// position, meaning the bottom is out of view; for example, 30 messages with last
			// visible 25 shows it. The newest id is recorded only when the arrow first appears, so
			// later arrivals do not move its target.
			int lastVisible = message_list.getLastVisiblePosition();
			if (noticeList.size() > lastVisible) {
				if (iv_hasNewMesage.getVisibility() == View.GONE) {
					mMessageId_showNewMessage = noticeList.get(0)
							.getMessageid();
					iv_hasNewMesage.setVisibility(View.VISIBLE);
				}
			} else {
				iv_hasNewMesage.setVisibility(View.GONE);
			}
		}
	}

	private void clickNewMessage() {
		// Needs more than one loaded message. The recorded message at index i is selected at row
		// size - i, so with 30 messages and the target at index 0 this is row 30. The arrow hides
		// either way.
		if (noticeList.size() > 1) {
			for (int i = 0; i < noticeList.size(); i++) {
				if (mMessageId_showNewMessage.equals(noticeList.get(i)
						.getMessageid())) {
					try {
						message_list.setSelection(noticeList.size() - i);
					} catch (Exception e) {
						message_list.setSelection(noticeList.size() - 1 - i);
					}
					break;
				}
			}
		}
		iv_hasNewMesage.setVisibility(View.GONE);
	}

	/**
	 * Adds an image to the favourite emojis, then refreshes the emoji panel and confirms. On
	 * failure the error text is shown as it is.
	 */
	public void addSelfEmoji(String emojiPath) {
		// 添加自定义表情
		SelfEmojiManager.getSelfEmojiManager(this).addSelfEmoji(emojiPath,
				new SelfEmojiManager.SelfEmojiListener() {

					@Override
					public void onFinish(ArrayList<MediaItem> selfEmojis) {
						mMsgChatBottom.setSelfEmojiManagerChange();
						Toast.makeText(MessageChatActivity.this,
								Utils.getString(R.string.emoji_addsuc),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(int errCode, String errMsg) {
						String msg = errMsg;
						Toast.makeText(MessageChatActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	public void showMoreView() {
		// Turns on multi-select: it hides the input bar, the presence line and the header buttons,
		// shows the cancel button and the forward and delete bar, and redraws the rows. The
		// keyboard is hidden again 200 ms later.
		isMoreChose = true;
		mobark_img_third.setVisibility(View.INVISIBLE);
		imUserState.setVisibility(View.GONE);
		backImage.setVisibility(View.INVISIBLE);
		mMsgChatBottom.hideKeyboard();
		mMsgChatBottom.hideAllEmojiView();
		mMsgChatBottom.setVisibility(View.INVISIBLE);
		mobark_cancle.setVisibility(View.VISIBLE);
		mMoreChoseBottom.setVisibility(View.VISIBLE);
		mChatMsgViewAdapter.notifyDataSetChanged();
		if (mGoMessageChatActivityInfo.isGroup()) {
			mobark_img_second.setVisibility(View.GONE);
		}
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mMsgChatBottom.hideKeyboard();
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	private void hideMoreView() {
		// Leaves multi-select: it restores the header and the input bar, redraws, and empties the
		// selection map.
		isMoreChose = false;
		mobark_img_third.setVisibility(View.VISIBLE);
		imUserState.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);
		mMsgChatBottom.setVisibility(View.VISIBLE);
		mobark_cancle.setVisibility(View.GONE);
		mMoreChoseBottom.setVisibility(View.GONE);
		mChatMsgViewAdapter.notifyDataSetChanged();
		mChatMsgViewAdapter.mMoreChoseMap.clear();
		if (mGoMessageChatActivityInfo.isGroup()) {
			mobark_img_second.setVisibility(View.VISIBLE);
		}
	}

	public void showVoiceCallChose() {
		// Lets the user choose a voice or a video call. Each choice asks for camera and microphone
		// with the code that matches the annotation on its call method.
		ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils
				.getString(R.string.im_voicecall_actionsheet_title));
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));// before add some items
		menuView.addItems(new String[] {
				Utils.getString(R.string.im_voicecall_actionsheet_voicecall),
				Utils.getString(R.string.im_voicecall_actionsheet_videocall) });

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					if (PermissionsUtils
							.requestPermission(
									MessageChatActivity.this,
									MESSAGECGAT_VOICE_PERM,
									new String[][] {
											{
													Manifest.permission.CAMERA,
													Manifest.permission.RECORD_AUDIO},
											})) {
						toVoiceCallActivity();
					}
				}
				if (itemPosition == 1) {
					if (PermissionsUtils
							.requestPermission(
									MessageChatActivity.this,
									MESSAGECGAT_CAMERACALL_PERM,
									new String[][] {
											{
													Manifest.permission.CAMERA,
													Manifest.permission.RECORD_AUDIO},
											})) {
						toVideoCallActivity();
					}
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	public void showReplyMsgBottomInput(YuntxBaseMsg msg) {
		// With a message, it opens the input, fills and shows the reply view and raises the
		// keyboard. The keyboard is raised even when msg is null.
		if (msg != null) {
			mMsgChatBottom.showInputEdit();
			mMsgChatBottom.setReplyViewContent(msg);
			mMsgChatBottom.showReplyView();
			mMsgChatBottom.showKeyboard();
		}
	    mMsgChatBottom.showKeyboard();
	}
	private void getPersioDetail(){
		// Single chats only: loads the partner's details for the call screens. Online, they arrive
		// through the 1111 callback, and 1112 leaves the field as it is. Offline, the lookup is
		// synchronous and may store null.
		if (!mGoMessageChatActivityInfo.isGroup()) {// 单人聊天
			if (GlobalConfig.mdatatypeisonline) {
				ContactFrameworkManager
						.getContactInstance()
						.getMembersByIMAccounts_OnLinetype(
								mGoMessageChatActivityInfo.getImAccount(),
								Global.getInstance().getPersonInfo()
										.getAccount()
										+ "@"
										+ Global.getInstance().getSettinfo()
												.getEcid(), new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1111:
											ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
											if (infos != null && infos.size() > 0) {
												enterDetailInfo = infos.get(0);
											}
											break;
										case 1112:
											break;
										}
									}
								});
			} else {
				String account = mGoMessageChatActivityInfo.getImAccount();
				EnterDetailInfo personDetailInfo = ContactFrameworkManager
						.getContactInstance()
						.getMemberByIMAccountUNControl(account);
				enterDetailInfo = personDetailInfo;
			}
		}
	}
	public void setChoseDoButton() {
		// The forward and delete icons use their active images only while something is selected.
		if (mChatMsgViewAdapter.mMoreChoseMap != null) {
			if (mChatMsgViewAdapter.mMoreChoseMap.isEmpty()) {
				im_moremsg_zf.setImageResource(R.drawable.mobark_zf_un);
				im_moremsg_del.setImageResource(R.drawable.mobark_del_un);

			} else {
				im_moremsg_zf.setImageResource(R.drawable.mobark_zf);
				im_moremsg_del.setImageResource(R.drawable.mobark_del);
			}
		}

	}

	public void gotoReplyMessage(YuntxBaseMsg msg) {
		// Finds the message quoted in msg's user data, counts messages from it to the newest, and
		// reloads through showatmessage, which flashes it. Nothing happens if the quoted message
		// is not stored.
		if (msg != null) {
			YuntxBaseMsg yuntxBaseMsg = YuntxMsgManger
					.getInstance(MessageChatActivity.this)
					.getGroupMessagebyMsgId(
							YuntxImUtil.getReplyMessageId(msg.getUserdata()));
			if (yuntxBaseMsg != null) {
				int size = YuntxMsgManger
						.getInstance(MessageChatActivity.this)
						.getGroupNoticeFromtimeListNumber(
								yuntxBaseMsg.getSessionid(),
								yuntxBaseMsg.get_id(), isPrivateChat);
				showatmessage(size, yuntxBaseMsg);
			}
		}
	}

	public void revokeMessageEdit(YuntxBaseMsg msg) {
		// A revoked message's text is appended to the input so it can be edited and sent again.
		mMsgChatBottom.setMsgContent(mMsgChatBottom.getMsgContent() + msg.getText());
	}

	/**
	 * Message being replied to, set by mMessageHandler's REPLY_MSG case. onSendClick attaches it
	 * as reply data while the reply view shows.
	 */
	public YuntxBaseMsg replyMsg;

	/**
	 * 关闭语音助手
	 */
	private void stopVoiceAssistant(){
		// Stops the wake-up service, looked up by class name through reflection. When that class
		// is absent, Class.forName throws, the exception is printed, and only the assistant flag
		// is cleared.
		try {
			Intent intent = new  Intent(MessageChatActivity.this, Class.forName("voiceassistant.WakeUpService"));
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VoiceAssistantData.setAL(false);
	}
}
