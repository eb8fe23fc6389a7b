/*
 * Shows one contact member's profile and lets the user act on it: call, text, email, chat, voice
 * or video call, save to the device address book, mark as a frequent contact, and manage the
 * friendship. GlobalConfig.mdatatypeisonline picks one of two loading paths. In the local path,
 * onCreate reads the member from the intent and the local store through getEnterDetailInfo, then
 * setText builds the views and setlisten wires them. In the online path, getOnlineMember sends a
 * request, and the callback handler's 1107 branch runs the same getEnterDetailInfo, setText and
 * setlisten sequence once the member arrives. personDetailInfo is the state every listener reads,
 * and replies from the contact framework and the friend manager come back through callback, keyed
 * by message code.
 */
package com.welmerex.mobileark.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ActionSheet.MenuItemClickListener;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.DrawableCenterTextView;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.IMVoIPUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class PersonalInfoActivity extends BaseActivity {
	/**
	 * Signed-in user's info, filled by getEnterDetailInfo or getOnlineMember; its account joined
	 * with "@" and settinfo's ecid forms the owner key for the frequent-contact and friend calls.
	 */
	PersonInfo personInfo = null;
	/**
	 * Settings object whose ecid is appended to the account to build that owner key; it is null
	 * until getEnterDetailInfo or getOnlineMember runs.
	 */
	OaSetInfo settinfo = null;
	/**
	 * Message code posted to the base class handler by loginreq and handled in initHandler.
	 */
	private static final int CHECKAPP_MSGNO = 0x01;
	/**
	 * Rebuilt on each check of the toggle and sent whole to addFrequentcontact.
	 */
	ArrayList<EnterDetailInfo> memberinfos = new ArrayList<EnterDetailInfo>();

	private ImageView personImg;
	private RoundCornerTextView header;
	private TextView name, department;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private EnterDetailInfo personDetailInfo;
	private LinearLayout add_friend_lay;
	private DrawableCenterTextView mobark_add_friend;
	private RelativeLayout person_name_head_lay;

	private LinearLayout vice_department_lay;
	private TextView talk;
	private View mobarkSentMessagelay;

	public EnterDetailInfo getPersonDetailInfo() {
		return personDetailInfo;
	}

	/**
	 * Holds the last watermark bitmap built by createWatermark, which is replaced on each rebuild.
	 */
	private Bitmap bitmap;
	/**
	 * Column name for the contact display name; it matches the platform contacts column of the
	 * same value, and getPhone requests it next to NUM.
	 */
	public static final String NAME = "display_name";
	/**
	 * Column name read by getPhone as the phone number of each row of the platform phone table.
	 */
	public static final String NUM = "data1";

	private RelativeLayout saveContact;
	private ContactFrameworkManager contactFrameworkManager;
	public ClipboardManager mClipboardManager;

	private ToggleButton cb;
	/**
	 * Current frequent-contact list from the contact framework, loaded by getEnterDetailInfo; the
	 * toggle state in setText comes from whether it contains personDetailInfo.
	 */
	private ArrayList<EnterDetailInfo> contactsFre;
	/**
	 * Groups of the member other than the primary one, shown as vice departments in local mode;
	 * getEnterDetailInfo takes element 0 off into group.
	 */
	private ArrayList<GetGroupResponse.GroupData> voicgroup;
	/**
	 * Primary group of the member in local mode; when it is set, setText uses its full name as the
	 * department line.
	 */
	private GetGroupResponse.GroupData group;
	private RelativeLayout common_contact;

	/**
	 * Member id from the intent, used for the online fetch and to detect that the profile is the
	 * signed-in user's own.
	 */
	private String memberId = "";
	/**
	 * Photo URL the caller passed in; the 1107 branch compares the fetched photo against it to
	 * decide whether to report a photo change.
	 */
	private String photoUrl = "";
	/**
	 * When true, the 1107 branch starts a video call as soon as the profile is loaded, through
	 * directViedeoCall.
	 */
	private boolean doVideoNow = false;
	/**
	 * Read from the intent's isOnline extra and passed to the chat screen as online or offline IM
	 * state.
	 */
	private boolean isOnline = false;

	/**
	 * Entry point for opening a profile. In local mode the passed info is swapped for the stored
	 * member with the same mID, so the screen gets the full local record. The info is then passed
	 * both whole and as separate memberId and photoUrl extras, which the online path reads.
	 */
	public static void actionStart(Context context,EnterDetailInfo enterDetailInfo) {

		// Only local mode re-reads the store; online mode keeps the caller's object and fetches
		// fresh data later.
		if (!GlobalConfig.mdatatypeisonline)
			enterDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByMemberID(enterDetailInfo.mID);

		Intent intent = new Intent(context, PersonalInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personDetailInfo", enterDetailInfo);

		intent.putExtras(bundle);

		intent.putExtra("memberId", enterDetailInfo.mID);
		// photoUrl is left out when the photo is empty, so the online path then compares against a
		// null photoUrl.
		if (!TextUtils.isEmpty(enterDetailInfo.mPhoto)) {
			intent.putExtra("photoUrl", enterDetailInfo.mPhoto);
		}

		context.startActivity(intent);
	}


	private RelativeLayout rl_scroll;
	private ScrollView scrollView;
	private List<Drawable> drawableList = new ArrayList<>();
    /**
     * Set once in onCreate from the client watermark policy; it selects the watermark layout and
     * gates every createWatermark call and the transparent row backgrounds.
     */
    private boolean hasWatermark = false;
	/**
	 * Measured height of the scroll content when the watermark was last built; createWatermark
	 * sets it.
	 */
	private int scrollHeight = 0;
	private Drawable dr;

	/**
	 * Order matters here: findAllButton, setHeader and initId must bind the views before either
	 * loading path touches talk, mobarkSentMessagelay or the buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The policy value "1" picks the watermark layout, which has an extra rl_scroll container
		// that initId then looks up.
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			hasWatermark = true;
			setContentView(R.layout.mobark_activity_personal_info_watermark);
		} else {
			setContentView(R.layout.mobark_activity_personal_info);
		}

		findAllButton();
		setHeader();

		initId();

		// Online mode leaves the screen empty and waits for the 1107 reply; local mode fills it
		// now from the intent.
		if (GlobalConfig.mdatatypeisonline) {
			memberId = getIntent().getStringExtra("memberId");
			photoUrl = getIntent().getStringExtra("photoUrl");
			doVideoNow = getIntent().getBooleanExtra("doVideoNow", false);

			// When the shown member is the signed-in user, video and encrypted chat are hidden,
			// since neither applies to oneself.
			if (GlobalConfig.memeberId.equals(memberId )) {

				findViewById(R.id.mobark_video_btn).setVisibility(View.GONE);
				findViewById(R.id.mobark_encrypttalk_btn).setVisibility(View.GONE);
						
			}

			// The message area stays hidden until the fetched member arrives; the 1107 branch
			// makes it visible again.
			mobarkSentMessagelay.setVisibility(View.GONE);
			getOnlineMember();
		} else {
			getEnterDetailInfo();

			// Same self check as in online mode, but against the signed-in account and the local
			// member id.
			if(personDetailInfo != null && Global.getInstance().getPersonInfo().getAccount().equals(personDetailInfo.mID)){

				findViewById(R.id.mobark_video_btn).setVisibility(View.GONE);
				findViewById(R.id.mobark_encrypttalk_btn).setVisibility(View.GONE);
			}

			setText();
			
			setlisten();
		}

		// Kept for the copy actions in showTelPhoneActionSheet and showEmailActionSheet.
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Without the im license module the chat entry points are hidden, whatever the earlier
		// steps set.
		if (!MenuUtil.isLicenseModule(this, "im")){
			talk.setVisibility(View.GONE);
			mobarkSentMessagelay.setVisibility(View.GONE);
		}
	}

	/**
	 * Paints the watermark behind the scroll content at the content's full height. The content is
	 * measured with UNSPECIFIED specs so it reports its natural height rather than the screen's,
	 * and the bitmap is built at display width by that height. It must be rerun whenever that
	 * height changes, as when the vice-department list opens or closes.
	 */
	private void createWatermark() {
		drawableList.clear();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// makeMeasureSpec(0, UNSPECIFIED) gives no size limit, so measure returns the height the
		// content wants.
		int w = android.view.View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		rl_scroll.measure(w, h);
		int width = wm.getDefaultDisplay().getWidth();
		scrollHeight = rl_scroll.getMeasuredHeight();
		// Builds a new bitmap on every call and replaces the background; the old drawable is
		// dropped.
		bitmap = Utils.createWatermark(width,scrollHeight ,this);
		dr = new BitmapDrawable(bitmap);
		rl_scroll.setBackgroundDrawable(dr);

	}

	/**
	 * Attaches the listeners that need personDetailInfo. It is called again after each reload and
	 * after an add error, so each call replaces the earlier listeners on the same views.
	 */
	private void setlisten() {
		// Offers two ways to save the member: a new platform contact through addContact, or
		// merging into an existing one through saveExist.
		saveContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final ActionSheetDialog actionDialog1 = new ActionSheetDialog(PersonalInfoActivity.this);
						actionDialog1.addButton(Utils.getString(R.string.contact_create_newcontact), new OnClickListener() {
					@Override
							public void onClick(View v) {
						    addContact(personDetailInfo.mName, personDetailInfo);
						    actionDialog1.dismiss();
						}
					});
						actionDialog1.addButton(Utils.getString(R.string.contact_save_contact), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						saveExist(personDetailInfo.mName, personDetailInfo);
							actionDialog1.dismiss();
						}
					});
				actionDialog1.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});

		// Opens the chat screen, then finishes with RESULT_OK so the caller knows a chat was
		// started.
		talk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				if (intent != null) {
					int fromchat = intent.getIntExtra("fromchat", 2);
					startIM();
				} else {
					startIM();
				}
				setResult(RESULT_OK);
				finish();
			}
		});

        // Encrypted chat is offered only when the privatemsg policy is "1" and the member has an
        // IM account that is not the signed-in user's own.
        if(GlobalSet.policy != null && "1".equalsIgnoreCase(GlobalSet.policy.privatemsg)){
            View entalk =findViewById(R.id.mobark_encrypttalk_btn);

            if (personDetailInfo != null && personDetailInfo.im_account != null
                    && !personDetailInfo.im_account.equals(IMUtil.getMineLoginName())) {
                entalk.setVisibility(View.VISIBLE);
            } else {
                entalk.setVisibility(View.GONE);
            }

            // The click handler repeats the self check, because the button may have been made
            // visible elsewhere, in initId or isMyFriend.
            if(personDetailInfo != null) {
                entalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (personDetailInfo.im_account.equals(IMUtil.getMineLoginName())){
                            Toast.makeText(PersonalInfoActivity.this,Utils.getString(R.string.im_privatemsg_cannottoself), Toast.LENGTH_LONG).show();
                        }else {
                            startenIM();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }

		// Request code 1000; onActivityResult reads addok from the result to close this screen.
		mobark_add_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalInfoActivity.this,FriendVerifyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", personDetailInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent,1000);
			}
		});

		// Turning the toggle on sends the whole list with this person added; turning it off sends
		// a delete for this person only. The toggle stays disabled until callback re-enables it on
		// result codes 1054, 1058 or 1059.
		cb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Removing the person first keeps them from appearing twice once contactsFre is
				// appended after them.
				if (contactsFre != null) {
					contactsFre.remove(personDetailInfo);
				}

				if (isChecked) {
					memberinfos.clear();
					memberinfos.remove(personDetailInfo);
					memberinfos.add(personDetailInfo);

					if (contactsFre != null) {
						memberinfos.addAll(contactsFre);
					}
					// Disabled so that a second tap cannot send another request while one is
					// pending.
					cb.setEnabled(false);

					// At most 150 entries are allowed: this person plus 149 others passes, while
					// this person plus 150 others is refused. setChecked(false) re-enters this
					// listener with isChecked false and so runs the delete branch.
					if (memberinfos.size() > 150) {
						Toast.makeText(PersonalInfoActivity.this, Utils.getString(R.string.contact_common_add_maxnum), Toast.LENGTH_SHORT).show();
						cb.setChecked(false);
					} else {
					contactFrameworkManager.addFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(), memberinfos, callback);
					}
				} else {
					// The delete request carries only this person; memberinfos is updated so that
					// a later add does not resend them.
					cb.setEnabled(false);
					ArrayList<EnterDetailInfo> delmemberinfos = new ArrayList<EnterDetailInfo>();
					delmemberinfos.add(personDetailInfo);
					memberinfos.remove(personDetailInfo);

					contactFrameworkManager.deleteFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(), delmemberinfos, callback);
				}
			}

		});
	}

	/**
	 * Opens the chat with this member as a new task. It then closes every tracked activity except
	 * MainActivity and switches that activity to its message tab, so going back from the chat
	 * lands on the message list. It does nothing when personDetailInfo is null.
	 */
	private void startIM() {

		Intent it = new Intent();
		it.setClass(PersonalInfoActivity.this, MessageChatActivity.class);
		if (personDetailInfo != null) {
			GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
					false, "PersonalInfoActivity", personDetailInfo.im_account,
					personDetailInfo.mName, "");
			Bundle mBundle = new Bundle();
			// The IM state comes from the isOnline extra that getEnterDetailInfo read.
			msgChatInfo.setIsImState(isOnline ? GoMessageChatActivityInfo.ImState_online : GoMessageChatActivityInfo.ImState_offline);
			mBundle.putSerializable("msgChatInfo", msgChatInfo);

			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			it.putExtras(mBundle);
			startActivity(it);

			// Runs after startActivity, so the chat screen itself is not among the activities
			// being popped.
			ActivityManager.getScreenManager().popAllActivityExceptOne(
					MainActivity.class);

			Activity mainActivity = ActivityManager.getScreenManager()
					.getMainActivity();

			if (mainActivity != null && (mainActivity instanceof MainActivity)) {
				((MainActivity) mainActivity).selectTab("message");
			}
		}
	}

	/**
	 * Same flow as startIM, but it marks the conversation as a private message by calling
	 * setIsPrivateMsg(1) before launch.
	 */
	private void startenIM() {

		Intent it = new Intent();
		it.setClass(PersonalInfoActivity.this, MessageChatActivity.class);
		if (personDetailInfo != null) {
			GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
					false, "PersonalInfoActivity", personDetailInfo.im_account,
					personDetailInfo.mName, "");
			msgChatInfo.setIsPrivateMsg(1);
			Bundle mBundle = new Bundle();
			msgChatInfo.setIsImState(isOnline ? GoMessageChatActivityInfo.ImState_online : GoMessageChatActivityInfo.ImState_offline);
			mBundle.putSerializable("msgChatInfo", msgChatInfo);

			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			it.putExtras(mBundle);
			startActivity(it);
			ActivityManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if (mainActivity != null && (mainActivity instanceof MainActivity)) {
				((MainActivity) mainActivity).selectTab("message");
			}
		}
	}

	/**
	 * Back arrow finishes the screen; the title is the fixed personal-info string.
	 */
	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		titleText.setText(Utils.getString(R.string.contact_personal_info));
	}

	/**
	 * Binds the views and wires the actions that do not depend on the member being loaded: photo
	 * enlarge, friend-search hiding and the voice/video menu. It also gets the contact framework
	 * instance that the later steps use.
	 */
	private void initId() {
		personImg = (ImageView) findViewById(R.id.person_img);
		personImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						EnlargePhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", personDetailInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// rl_scroll exists only in the watermark layout, so it is looked up only then;
		// createWatermark is likewise only called in that mode.
		if (hasWatermark) {
			rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
		}

		scrollView = (ScrollView)findViewById(R.id.person_scroll);
		
		header = (RoundCornerTextView) findViewById(R.id.person_header);
		name = (TextView) findViewById(R.id.name);
		department = (TextView) findViewById(R.id.department);
		vice_department_lay = (LinearLayout) findViewById(R.id.vice_department_lay);
		person_name_head_lay = (RelativeLayout)findViewById(R.id.mobark_minepersoninfo_layout);
		arrowIV = (ImageView)findViewById(R.id.user_arrow);

		customfiledlayout = (LinearLayout) findViewById(R.id.customfiledlayout);
		mobarkSentMessagelay = findViewById(R.id.mobark_sentmessagelay);
		talk = (TextView) findViewById(R.id.mobark_talk_btn);

		// Shows the encrypted chat button early under the policy; setlisten and isMyFriend later
		// hide it for one's own profile.
		if(GlobalSet.policy != null && "1".equalsIgnoreCase(GlobalSet.policy.privatemsg)){
		View entalk =findViewById(R.id.mobark_encrypttalk_btn);
		entalk.setVisibility(View.VISIBLE);

		}

		saveContact = (RelativeLayout) findViewById(R.id.save_contact);
		common_contact = (RelativeLayout) findViewById(R.id.common_contact);
		cb = (ToggleButton) findViewById(R.id.common_check);

		add_friend_lay = (LinearLayout) $(R.id.add_friend_lay);
		mobark_add_friend = (DrawableCenterTextView) $(R.id.mobark_add_friend);

		mobark_add_friend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mobark_pro_btn_tjhy),
				null, null, null);

		// Assigned here so that getEnterDetailInfo and setText, which run after initId, can use
		// it.
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();

		// Coming from a friend search with isFriend set hides chat, the message area and the
		// add-friend row.
		if ((getIntent().getBooleanExtra("isFriend", false) && getIntent()
				.getBooleanExtra("isfriendsearch", false))) {
			talk.setVisibility(View.GONE);
			mobarkSentMessagelay.setVisibility(View.GONE);
			add_friend_lay.setVisibility(View.GONE);
		}

		// The call menu is wired only with the im license module and when IMVoIPUtil allows the
		// VoIP UI; otherwise the video button keeps its layout visibility.
		if (MenuUtil.isLicenseModule(PersonalInfoActivity.this, "im")) {
			if (IMVoIPUtil.isShowVoipUI(this)) {
				findViewById(R.id.mobark_video_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.mobark_video_btn).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								ActionSheet menuView = new ActionSheet(
										PersonalInfoActivity.this);
								menuView.setTitle(Utils
										.getString(R.string.im_voicecall_actionsheet_title));
								menuView.setCancelButtonTitle(Utils
										.getString(R.string.more_exit_cancel));
								menuView.addItems(new String[] {
										Utils.getString(R.string.im_voicecall_actionsheet_voicecall),
										Utils.getString(R.string.im_voicecall_actionsheet_videocall) });
								menuView.setItemClickListener(new MenuItemClickListener() {
									@Override
									public void onItemClick(int itemPosition) {
										// Item 0 is voice, item 1 is video. Each first checks its
										// policy flag, then asks for camera and audio permission;
										// when permission is already granted the call starts at
										// once, otherwise the annotated method runs after the
										// grant.
										if (itemPosition == 0) {
											if ("1".equals(GlobalSet.policy.voicechat)) {
												if (PermissionsUtils.requestPermission(PersonalInfoActivity.this,
														MESSAGECGAT_VOICE_PERM, new String[][]{
																{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}})) {
													//检测音视频权限通过后
													toVoiceCallActivity();
												}
											}else {
												Toast.makeText(PersonalInfoActivity.this, getString(R.string.im_voip_voice_no_ability), Toast.LENGTH_SHORT).show();
											}
										} else if (itemPosition == 1) {
											if ("1".equals(GlobalSet.policy.videochat)) {
												if (PermissionsUtils.requestPermission(PersonalInfoActivity.this, MESSAGECGAT_CAMERACALL_PERM,
														new String[][]{{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}})) {
													//检测音视频权限通过后
													toVideoCallActivity();
												}
											}else {
												Toast.makeText(PersonalInfoActivity.this, getString(R.string.im_voip_video_no_ability), Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
								menuView.setCancelableOnTouchMenuOutside(true);
								menuView.showMenu();
							}
						});
			}
		}
	}

	public static final int MESSAGECGAT_VOICE_PERM = 0x66;
	public static final int MESSAGECGAT_CAMERACALL_PERM = 0x67;

	/**
	 * Used only after the 1107 reload; it starts a video call right away when doVideoNow was set
	 * by the caller, with the same policy and permission checks as the menu.
	 */
	private void directViedeoCall(){
		if (doVideoNow){
			if ("1".equals(GlobalSet.policy.videochat)) {
				if (PermissionsUtils.requestPermission(PersonalInfoActivity.this, MESSAGECGAT_CAMERACALL_PERM,
						new String[][]{{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}})) {
					//检测音视频权限通过后
					toVideoCallActivity();
				}
			}else {
				Toast.makeText(PersonalInfoActivity.this, getString(R.string.im_voip_video_no_ability), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs directly or after the voice permission grant. A failure while starting the call is
	 * shown as "audio not usable" rather than thrown.
	 */
	@AfterPermissionGranted(MESSAGECGAT_VOICE_PERM)
	public void toVoiceCallActivity() {
		try {
			ImActivitUtil
					.startVoiceCallActivity(
							PersonalInfoActivity.this,
							personDetailInfo.mName,
							personDetailInfo.im_account,
							personDetailInfo);
		} catch (Exception e) {
			showToast(Utils.getString(R.string.audio_not_canuse));
		}
	}

	/**
	 * Video counterpart of toVoiceCallActivity; a failure is shown with the camera-not-usable
	 * message.
	 */
	@AfterPermissionGranted(MESSAGECGAT_CAMERACALL_PERM)
	public void toVideoCallActivity() {
		try {
			ImActivitUtil
					.startVideoCallActivity(
							PersonalInfoActivity.this,
							personDetailInfo.mName,
							personDetailInfo.im_account,
							personDetailInfo);
		} catch (Exception e) {
			showToast(Utils.getString(R.string.camera_not_canuse));
		}
	}

	private ImageView arrowIV;
	private LinearLayout customfiledlayout, customfiled;

	/**
	 * Fills the profile views from personDetailInfo. It first repeats the access check and shows a
	 * dialog that finishes the screen when access fails. Otherwise it loads the photo, name and
	 * department, the vice departments with a tap-to-expand header, and one row per custom field
	 * allowed by the contact level. Finally it sets the frequent-contact toggle and rebuilds the
	 * watermark. It does nothing when personDetailInfo is null.
	 */
	@SuppressWarnings("deprecation")
	private void setText() {
		if (personDetailInfo != null) {
			GetMyFriendResponse.FriendInfo friend = contactFrameworkManager.queryIMFriendInfo(personDetailInfo.username);
			// Access is refused only in local mode when the member grants no privilege, is not an
			// IM friend, and the screen was not opened with both isFriend and isfriendsearch.
			if (!personDetailInfo.ishasPrivilege()
					&& (friend == null || friend.friendid == null)
					&& !GlobalConfig.mdatatypeisonline
					&& (getIntent() == null
							|| !getIntent().getBooleanExtra("isFriend", false)
							|| !getIntent().getBooleanExtra("isfriendsearch",
									false))) {
				new MessageDialog.Builder(PersonalInfoActivity.this)
						.setTitle(Utils.getString(R.string.contact_tip))
						.setContent(
								Utils.getString(R.string.contact_no_permission))
						.setOKButton(Utils.getString(R.string.contact_sure),
								new MessageDialog.Builder.OnOKClickListener() {

									@Override
									public void onOKClick(View v) {
										finish();
									}
								}).create().show();
			} else {

				// Rounded corners of radius 10, with a default icon for an empty URI; results are
				// cached in memory and on disk.
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.mobark_icon_default)
						.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
						.build();
				imageLoader = ImageLoader.getInstance();

				ArrayList<EnterDetailInfo> tmpall = new ArrayList<EnterDetailInfo>();
				tmpall.add(personDetailInfo);

				// Sets the fallback header view from a one-element list at index 0; it stays
				// visible until a photo load completes.
				ActivityUtil.setHeader("search", new Node(), tmpall, 0, header);

				// && binds tighter than ||, so the load runs when the photo is non-empty, or
				// whenever the member came from IM, even with an empty photo.
				if (!TextUtils.isEmpty(personDetailInfo.mPhoto) && options != null || personDetailInfo.isfromim) {
					imageLoader.displayImage(personDetailInfo.mPhoto,
							personImg, options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								// Only a successful load swaps the fallback header for the photo;
								// on failure or cancel the header stays.
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									personImg.setVisibility(View.VISIBLE);
									header.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}

				// Shows the name with the username in brackets, for example "Ann(ann01)".
				name.setText(personDetailInfo.mName + "("
						+ personDetailInfo.username + ")");
				// In local mode the primary group's full name also overwrites mDepartment, so
				// later readers of the member see the same department.
				if (group != null) {
					if (TextUtils.isEmpty(group.mFullName)) {
						department.setVisibility(View.GONE);
					} else {
						personDetailInfo.mDepartment = group.mFullName;
						department.setText(group.mFullName);
					}
				} else {
				if (personDetailInfo.mDepartment != null) {
					department.setText(personDetailInfo.mDepartment);
				}
				}

				// Online mode takes the department from full_name and the vice departments from
				// vicefullname; local mode uses group and voicgroup.
				if (GlobalConfig.mdatatypeisonline) {
					if (TextUtils.isEmpty(personDetailInfo.full_name)) {
						department.setVisibility(View.GONE);
					} else {
						personDetailInfo.mDepartment = personDetailInfo.full_name;
						department.setText(personDetailInfo.full_name);

						// The arrow and the vice list are hidden when there are no vice
						// departments or the screen was opened from a friend search.
						if (personDetailInfo.vicefullname == null
								|| personDetailInfo.vicefullname.length == 0
								|| getIntent().getBooleanExtra(
										"isfriendsearch", false)) {
							arrowIV.setVisibility(View.GONE);

							vice_department_lay.setVisibility(View.GONE);
						} else {

							arrowIV.setVisibility(View.VISIBLE);
							for (String vice : personDetailInfo.vicefullname) {

								View view = LayoutInflater.from(
										PersonalInfoActivity.this).inflate(
										R.layout.vice_department_lay_item, null);
								TextView guideTV = (TextView) view
										.findViewById(R.id.viceText);
								TextView contentTV = (TextView) view
										.findViewById(R.id.viceDepartment);

								guideTV.setText(R.string.vice_department_text);
								contentTV.setText(vice);
								if (hasWatermark) {
									view.setBackgroundResource(android.R.color.transparent);
								}
								vice_department_lay.addView(view);
							}

							// Tapping the name area toggles the vice list and flips the arrow
							// icon. The watermark is rebuilt because the content height changes.
							person_name_head_lay
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (personDetailInfo.vicefullname != null
													&& personDetailInfo.vicefullname.length != 0) {
												if (vice_department_lay
														.getVisibility() == View.VISIBLE) {
													arrowIV.setImageResource(R.drawable.moark_lxr_listarrow_down);
													vice_department_lay
															.setVisibility(View.GONE);
													if (hasWatermark) {
														createWatermark();
													}
												} else {
													arrowIV.setImageResource(R.drawable.moark_lxr_listarrow_up);
													vice_department_lay
															.setVisibility(View.VISIBLE);
													if (hasWatermark) {
														createWatermark();
													}
												}
											}
										}
									});
						}
					}
				} else {
					// Local-mode counterpart of the online branch, reading vice departments from
					// voicgroup.
					if (voicgroup == null || voicgroup.size() == 0
							|| getIntent().getBooleanExtra("isfriendsearch", false)) {
						arrowIV.setVisibility(View.GONE);

						vice_department_lay.setVisibility(View.GONE);
					} else {

						arrowIV.setVisibility(View.VISIBLE);
						for (GetGroupResponse.GroupData data : voicgroup) {

							String vice = data.mFullName;
							View view = LayoutInflater.from(
									PersonalInfoActivity.this).inflate(
									R.layout.vice_department_lay_item, null);
							TextView guideTV = (TextView) view
									.findViewById(R.id.viceText);
							TextView contentTV = (TextView) view
									.findViewById(R.id.viceDepartment);

							guideTV.setText(R.string.vice_department_text);
							contentTV.setText(vice);
							if (hasWatermark) {
								view.setBackgroundResource(android.R.color.transparent);
							}
							vice_department_lay.addView(view);
						}

						person_name_head_lay
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (voicgroup != null
												&& voicgroup.size() > 0) {
											if (vice_department_lay
													.getVisibility() == View.VISIBLE) {
												arrowIV.setImageResource(R.drawable.moark_lxr_listarrow_down);
												vice_department_lay
														.setVisibility(View.GONE);
												if (hasWatermark) {
													createWatermark();
												}
											} else {
												arrowIV.setImageResource(R.drawable.moark_lxr_listarrow_up);
												vice_department_lay
														.setVisibility(View.VISIBLE);
												if (hasWatermark) {
													createWatermark();
												}
											}
										}
									}
								});
					}
				}

				// Without a member id the save-contact bar is made invisible, so saving is not
				// offered.
				if (TextUtils.isEmpty(personDetailInfo.mID)) {
					findViewById(R.id.save_contact_bottomlayout).setVisibility(
							View.INVISIBLE);
				}

				// fsl lists the field definitions. It is first pruned to fields that have a value
				// for this member, walking backwards so that removals do not shift entries not yet
				// checked.
				ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = contactFrameworkManager
						.getAllFieldattrs();
				View mobile_view2 = findViewById(R.id.mobile_view2);

				int groupord = 0;
				for (int i = fsl.size() - 1; fsl != null && i >= 0; i--) {
					String value = getinfovalue(fsl.get(i).fieldcode);
					if (TextUtils.isEmpty(value) || "null".equals(value)) {
						fsl.remove(i);
					}
				}

				// "10" is also the fallback level; in that case the signed-in user's own member
				// record is read, and its level, if found, replaces the global one.
				if ("10".equals(GlobalConfig.contactlevel)) {
					PersonInfo personInfo = Global.getInstance()
							.getPersonInfo();
					EnterDetailInfo myinfo = MAContactManager.getContactInstance(this).getMemberByUsername(personInfo.getAccount().toLowerCase());
					if (myinfo != null) {
						GlobalConfig.contactlevel = myinfo.contactlevel;
					}
				}
				// Unparseable levels default to 10. A field marked fieldpro "1" is shown only when
				// the viewer's level is at least the member's, so viewer 5 and member 10 hides it
				// while viewer 10 and member 5 shows it.
				int local = Utils.parseToInt(GlobalConfig.contactlevel, 10);
				int perlev = Utils.parseToInt(personDetailInfo.contactlevel, 10);
				Log.d("local = " + local + "\nperlev=" + perlev);
				for (int i = 0; fsl != null && i < fsl.size(); i++) {
					GetFieldattrsResponse.FieldattrsData fd = fsl.get(i);
					Log.d(fd.fieldname + "==" + fd.fieldcode);
					Log.d("fieldpro==" + fd.fieldpro);
					// A field with fieldpro "0" is shown at any level; other fieldpro values are
					// not shown.
					if (!TextUtils.isEmpty(fd.fieldcode)
							&& (("1".equalsIgnoreCase(fd.fieldpro) && local >= perlev)
							|| ("0".equalsIgnoreCase(fd.fieldpro)))) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						customfiled = (LinearLayout) inflater
								.inflate(R.layout.personalitemlayout,null);
						RelativeLayout mobile = (RelativeLayout) customfiled
								.findViewById(R.id.mobile);
						TextView mobilePhoneText = (TextView) customfiled
								.findViewById(R.id.mobileText);
						TextView mobilePhoneTextvalue = (TextView) customfiled
								.findViewById(R.id.mobilePhone);
						final ImageView mobilePhone = (ImageView) customfiled
								.findViewById(R.id.mobile_phone);
						final ImageView mobileMsg = (ImageView) customfiled
								.findViewById(R.id.mobileMsg);
						ImageView email = (ImageView) customfiled
								.findViewById(R.id.mailedit);
						ImageView skype = (ImageView) customfiled
								.findViewById(R.id.skypeedit);
						View mobile_bottom = customfiled
								.findViewById(R.id.mobile_bottom);
						LinearLayout mobileicon = (LinearLayout) customfiled
								.findViewById(R.id.mobileicon); 
						if (hasWatermark) {
							customfiled.setBackgroundResource(android.R.color.transparent);
							mobile.setBackgroundResource(android.R.color.transparent);
						}
						
						

						// 显示个人信息
						mobilePhoneText.setText(fd.fieldname);
						// fieldattr picks the row kind: "0" or "null" is plain text, "1" a mobile
						// with call and SMS, "2" a phone with call, "3" an email, "4" an address
						// opened through another app. Any other value still adds the row, with its
						// icons as inflated.
						if ("0".equals(fd.fieldattr) || "null".equalsIgnoreCase(fd.fieldattr)) {
							mobilePhone.setVisibility(View.GONE);
							mobileMsg.setVisibility(View.GONE);
							email.setVisibility(View.GONE);
							mobileicon.setVisibility(View.GONE);
							skype.setVisibility(View.GONE);
							String value = getinfovalue(fd.fieldcode);
							if (TextUtils.isEmpty(value) || "null".equals(value)) {
								continue;
							} else {
								
								// The sex field maps "1" and "0" to the man and woman strings,
								// other values to an empty text, while "2" drops the row with
								// continue.
								if("sex".equals(fd.fieldcode)){
									if("2".equalsIgnoreCase(value)){
										continue;
									}
									
									if("1".equalsIgnoreCase(value)){
										value=Utils.getString(R.string.contact_man);
									}else if("0".equalsIgnoreCase(value)){
										value=Utils.getString(R.string.contact_woman);
									}else{
										value="";
									}
								}
								
								mobilePhoneTextvalue.setText(value);
							}
						} else if ("1".equals(fd.fieldattr)) {
							// A mobile row: the call icon dials, the SMS icon opens a message, and
							// tapping the row opens the copy/call/SMS sheet.
							mobileicon.setVisibility(View.VISIBLE);
							mobileMsg.setVisibility(View.VISIBLE);
							mobilePhone.setVisibility(View.VISIBLE);
							email.setVisibility(View.GONE);
							skype.setVisibility(View.GONE);

							// 第一项手机

							String value = getinfovalue(fd.fieldcode);
							if (TextUtils.isEmpty(value) || "null".equals(value)) {
								continue;
							} else {
								mobilePhoneTextvalue.setText(value);
								// When AllowAutoSave is on and the number is not yet in the device
								// contacts, a contact is added before dialing; an error there is
								// logged and the call still goes ahead.
								mobilePhone
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												String phone = mobilePhoneTextvalue
														.getText().toString();
												try {
													if (GlobalConfig.AllowAutoSave == true
															&& numberExist(phone) == false) {
														addContactAfterPhoneCall(
																personDetailInfo.mName,
																phone);
													}

												} catch (Exception e) {
													e.printStackTrace();
												}
												Utils.telPhone(
														PersonalInfoActivity.this,
														phone);
											}
										});
								
								customfiled.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showTelPhoneActionSheet(mobilePhoneTextvalue.getText().toString());	
									}
								});

								mobileMsg
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												String mobile[] = new String[1];
												mobile[0] = mobilePhoneTextvalue
														.getText().toString();
												Utils.openSysSmsto(
														PersonalInfoActivity.this,
														mobile, null);
											}
										});
							}

						} else if ("2".equals(fd.fieldattr)) {
							mobileicon.setVisibility(View.VISIBLE);
							mobilePhone.setVisibility(View.VISIBLE);
							mobileMsg.setVisibility(View.GONE);
							email.setVisibility(View.GONE);
							skype.setVisibility(View.GONE);
							// 第二项电话
							ArrayList<String> mphones = personDetailInfo.mPhones;
							// Finds the first stored phone whose text starts with "03", since
							// String.format("%1$02d", 3) pads 3 to two digits.
							String mPhone = null;
							for (int p = 0; mphones != null
									&& p < mphones.size(); p++) {
								if (mphones.get(p).startsWith(
										String.format("%1$02d", 3))) {
									mPhone = mphones.get(p);
									break;
								}
							}
							String value = getinfovalue(fd.fieldcode);
							if (TextUtils.isEmpty(value) || "null".equals(value)) {
								continue;
							} else {
								mobilePhoneTextvalue.setText(value);
								mobilePhone
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												String phone = mobilePhoneTextvalue
														.getText().toString();
												try {
													if (GlobalConfig.AllowAutoSave == true
															&& numberExist(phone) == false) {
														addContactAfterPhoneCall(
																personDetailInfo.mName,
																phone);
													}

												} catch (Exception e) {
													e.printStackTrace();
												}
												Utils.telPhone(
														PersonalInfoActivity.this,
														phone);
											}
										});
							}
						} else if ("3".equals(fd.fieldattr)) {
							// An email row: the icon opens the mail app with one recipient, and
							// tapping the row opens the copy/send sheet.
							mobileicon.setVisibility(View.VISIBLE);
							// 第三项邮件
							mobilePhone.setVisibility(View.GONE);
							mobileMsg.setVisibility(View.GONE);
							email.setVisibility(View.VISIBLE);
							skype.setVisibility(View.GONE);
							String value = getinfovalue(fd.fieldcode);
							if (TextUtils.isEmpty(value) || "null".equals(value)) {
								continue;
							} else {
								mobilePhoneTextvalue.setText(value);
								email.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										String recivers[] = new String[1];
										recivers[0] = mobilePhoneTextvalue
												.getText().toString();

										if (recivers != null) {
											Utils.openSysEmail(
													PersonalInfoActivity.this,
													recivers);
										}
									}
								});
								
								customfiled.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showEmailActionSheet(mobilePhoneTextvalue.getText().toString());
									}
								});
							}

						} else if ("4".equals(fd.fieldattr)) {
							// For fieldattr "4" the icon opens the value in a specific app, and
							// only when that app is installed.
							mobilePhone.setVisibility(View.GONE);
							mobileMsg.setVisibility(View.GONE);
							email.setVisibility(View.GONE);
							mobileicon.setVisibility(View.VISIBLE);
							skype.setVisibility(View.VISIBLE);
							String value = getinfovalue(fd.fieldcode);
							if (TextUtils.isEmpty(value) || "null".equals(value)) {
								continue;
							} else {
								mobilePhoneTextvalue.setText(value);
								skype.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										final String recivers = mobilePhoneTextvalue
												.getText().toString();

										if (recivers != null) {
                                            // The package id checked here is the same app id that
                                            // initHandler sends in the app-check request.
                                            if (Utils.checkAPP(PersonalInfoActivity.this, "com.microsoft.office.lync15")) {
                                                Utils.openSkypebyspi(PersonalInfoActivity.this, new String[] { recivers });
                                            } else {
                                                // When the app is missing, the dialog's OK button
                                                // runs loginreq to check whether the app store
                                                // offers it.
                                                new CustomDialog.Builder(PersonalInfoActivity.this)
                                                        .setIconVisible(false)
                                                        .setTitle(
                                                                Utils.getString(R.string.more_about_upload_title))
                                                        .setMessage(
                                                                R.string.message_about_skype)
                                                        .setNegativeButton(
                                                                R.string.item_ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        loginreq();

                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                        .setPositiveButton(
                                                                R.string.item_cancel,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                }).create().show();


                                            }
										}
									}
								});
							}

						}

						// The thin divider under a row is shown only when the next row is in the
						// same field group, so the last row of a group has none.
						if (i + 1 < fsl.size() && fsl.get(i + 1) != null) {
							if (fsl.get(i).fieldgroup == fsl.get(i + 1).fieldgroup) {
								mobile_bottom.setVisibility(View.VISIBLE);
							} else {
								mobile_bottom.setVisibility(View.INVISIBLE);
							}
						} else {
							mobile_bottom.setVisibility(View.INVISIBLE);
						}

						// A 32-pixel spacer is added whenever the field group changes. groupord
						// starts at 0, so the first row of a non-zero group also gets one: groups
						// 1, 1, 2 produce spacer, row, row, spacer, row.
						if (groupord != fd.fieldgroup) {
							groupord = fd.fieldgroup;
							View view = new View(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 32);
							view.setLayoutParams(lp);
							if (hasWatermark) {
								view.setBackgroundResource(R.color.m_body_bgcolor_grey);
							} else {
								view.setBackgroundResource(android.R.color.transparent);
							}
							
							customfiledlayout.addView(view);
						} else {
							mobile_view2.setVisibility(View.VISIBLE);
						}
						customfiledlayout.addView(customfiled);
						mobile_view2.setVisibility(View.VISIBLE);
					}
				}

				// Setting the checked state here fires the toggle listener only if setlisten has
				// already attached it, which would then send an add or delete request.
				if (contactsFre != null && contactsFre.contains(personDetailInfo))

				{
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}

				if (!MenuUtil.isLicenseModule(PersonalInfoActivity.this, "im")) {
					talk.setVisibility(View.GONE);
					mobarkSentMessagelay.setVisibility(View.GONE);
				}
				
				
				// Built last, after every row has been added, so that the measured height covers
				// them all.
				if (hasWatermark) {
					createWatermark();
				}

			}
		}
	}

	/**
	 * Reads a field value for this member, or null when the member or its map is missing; expend
	 * fields are copied into valueMap by getEnterDetailInfo.
	 */
	private String getinfovalue(String fieldcode) {
		return personDetailInfo != null && personDetailInfo.valueMap != null ? personDetailInfo.valueMap.get(fieldcode) : null;
	}

	/**
	 * Receives the replies of the contact framework and the friend manager on the main thread,
	 * each identified by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	Handler callback = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void handleMessage(Message msg) {

			// Replies can arrive after the screen is gone; returning early keeps them from
			// touching views or dialogs. onDestroy also clears queued messages.
			if (PersonalInfoActivity.this.isDestroyed()) {
				return;
			}

			switch (msg.what) {
			// 1107 carries the fetched member in msg.obj. When it has an id, a photo change is
			// checked; otherwise the access dialog is shown unless the friend-search or
			// accept/reject extras allow a fallback to the intent's member.
			case 1107: {
				hideProgressBar();
				if (msg.obj != null) {
					personDetailInfo = (EnterDetailInfo) msg.obj;
				} 
				hideProgressBar();

				if(personDetailInfo != null && !TextUtils.isEmpty(personDetailInfo.mID)) {

					if (personDetailInfo == null) {
						personDetailInfo = (EnterDetailInfo) getIntent()
								.getSerializableExtra("personDetailInfo");
					}

					// The photo counts as changed when it differs, ignoring case, from the
					// photoUrl passed in; a null photoUrl also counts as different.
					if(personDetailInfo.mPhoto != null && !personDetailInfo.mPhoto.equalsIgnoreCase(photoUrl)){

						Intent data = new Intent();

						data.putExtra("memberId", personDetailInfo.mID);
						data.putExtra("photoUrl", personDetailInfo.mPhoto);
						data.putExtra("im_account", personDetailInfo.im_account);

						// A changed photo is posted on the event bus and pushed to IM. The
						// frequent contacts and the friend list are re-read so that other screens
						// show the new photo, and the caller gets PHOTO_CHANGE_OK with the member
						// id, photo and IM account.
						EventBus.getDefault().post(personDetailInfo);

						Util.refreshPhotoIm(personDetailInfo.im_account, personDetailInfo);

						contactFrameworkManager.sycFrequentcontact(
								personInfo.getAccount() + "@"
										+ settinfo.getEcid(), callbackPhotoChange);
						contactFrameworkManager.getMyFriends(
								callback,
								personInfo.getAccount().toLowerCase()
										+ "@"
										+ settinfo.getEcid().toLowerCase(),
								"0");

						setResult(PHOTO_CHANGE_OK, data);
					}

					Util.refreshPhoto(personDetailInfo.mID, personDetailInfo.mPhoto);

				} else {
					// With && binding tighter, the dialog shows unless the intent has both
					// isFriend and isfriendsearch, or has accorreject; break then skips the
					// rebuild below.
					if (getIntent() == null
							|| (!getIntent().getBooleanExtra(
									"isFriend", false) || !getIntent()
									.getBooleanExtra("isfriendsearch",
											false))
							&& !getIntent().getBooleanExtra("accorreject", false)) {

					new MessageDialog.Builder(PersonalInfoActivity.this)
							.setTitle(Utils.getString(R.string.contact_tip))
							.setContent(
									Utils.getString(R.string.contact_no_permission))
							.setOKButton(Utils.getString(R.string.contact_sure),
									new MessageDialog.Builder.OnOKClickListener() {

										@Override
										public void onOKClick(View v) {
											finish();
										}
									}).create().show();
					break;
					} else {

						if (personDetailInfo == null) {
							personDetailInfo = (EnterDetailInfo) getIntent()
									.getSerializableExtra("personDetailInfo");
						}
					}
				}

				// Same build sequence as onCreate's local path: getEnterDetailInfo keeps the
				// fetched member in online mode, then setText and setlisten build on it.
				getEnterDetailInfo();
				setText();
				// Chat was hidden in onCreate and is shown again here; the later checks hide it
				// for inactive members and missing licenses.
				if (!TextUtils.isEmpty(GlobalConfig.memeberId)) {
					talk.setVisibility(View.VISIBLE);
					mobarkSentMessagelay.setVisibility(View.VISIBLE);

					if(GlobalConfig.memeberId.equals(memberId )) {
						findViewById(R.id.mobark_video_btn).setVisibility(View.GONE);
						findViewById(R.id.mobark_encrypttalk_btn).setVisibility(View.GONE);
					}
				} else {
					talk.setVisibility(View.VISIBLE);
					mobarkSentMessagelay.setVisibility(View.VISIBLE);
				}
				
				// An inactive account cannot chat or be added as a friend.
				if(!personDetailInfo.activeuser){
					talk.setVisibility(View.GONE);
					mobark_add_friend.setVisibility(View.GONE);
					mobarkSentMessagelay.setVisibility(View.GONE);
				}
				
				setlisten();

				directViedeoCall();

				if (!MenuUtil.isLicenseModule(PersonalInfoActivity.this, "im")) {
					talk.setVisibility(View.GONE);
					mobarkSentMessagelay.setVisibility(View.GONE);
				}

				break;
			}
			// 1108 is the fetch failure; the detail text from msg.obj, when present, is added
			// after a colon, and OK closes the screen.
			case 1108:{
				hideProgressBar();

				String errotring = Utils.getString(R.string. contact_get_info_error);
				if(! StringUtils.isEmpty((String)msg.obj)){
					errotring = errotring + ":" + (String)msg.obj;
				}
				hideProgressBar();

				new MessageDialog.Builder(PersonalInfoActivity.this)
						.setTitle(Utils.getString(R.string.contact_tip))
						.setContent(errotring)
						.setOKButton(Utils.getString(R.string.contact_sure),
								new MessageDialog.Builder.OnOKClickListener() {

									@Override
									public void onOKClick(View v) {
										finish();
									}
								}).create().show();
				break;
			}
			// 1058 and 1054 report a finished delete and add of the frequent contact; both
			// re-enable the toggle and post RefreshCommonContact so that lists can reload.
			case 1058:
				Toast.makeText(PersonalInfoActivity.this,
						Utils.getString(R.string.contact_common_cancel),
						Toast.LENGTH_SHORT).show();
				cb.setEnabled(true);
				EventBus.getDefault().post(new RefreshCommonContact());
				break;
			case 1054:
				Toast.makeText(PersonalInfoActivity.this,
						Utils.getString(R.string.contact_common_add_success),
						Toast.LENGTH_SHORT).show();
				cb.setEnabled(true);
				EventBus.getDefault().post(new RefreshCommonContact());
				break;
			// After a failed add the toggle is unchecked with the listener detached, so the
			// uncheck does not send a delete; setlisten then reattaches it.
			case 1059:
				Toast.makeText(PersonalInfoActivity.this,
						Utils.getString(R.string.contact_common_add_error),
						Toast.LENGTH_SHORT).show();
				cb.setEnabled(true);
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(false);
				setlisten();
				break;

			// 1056 makes a new sync of the frequent contacts, with replies to this same handler.
			case 1056:
				contactFrameworkManager.sycFrequentcontact(
						personInfo.getAccount() + "@" + settinfo.getEcid(),
						callback);
				break;
			// 1099 is a successful friend delete: it shows a toast, posts "delete" on the event
			// bus and closes the screen.
			case 1099:
				if (msg.obj != null) {
					Toast.makeText(
							PersonalInfoActivity.this,
							Utils.getString(R.string. contact_dele_friend_success),
							Toast.LENGTH_SHORT).show();

					EventBus.getDefault().post("delete");

					PersonalInfoActivity.this.finish();
				}
				break;
			case 1100:
				Toast.makeText(
						PersonalInfoActivity.this,
						Utils.getString(R.string.contact_dele_friend_error),
						Toast.LENGTH_SHORT).show();
				break;
			// 1101 is a reply to the reject request: the caller gets accorreject true and the
			// screen closes.
			case 1101:
				if (msg.obj != null) {
					GetMyFriendResponse.FriendInfo obj = (GetMyFriendResponse.FriendInfo) msg.obj;
					Intent settypeintent = new Intent();
					settypeintent.putExtra("accorreject", true);
					setResult(RESULT_OK, settypeintent);
					finish();
				}

				break;
			// 1102 shows the reject error, with the detail from msg.obj on a new line when
			// present.
			case 1102:

				String toast = Utils.getString(R.string. contact_reject_friend_error);
				if(msg.obj != null){
					String msgdetail = (String) msg.obj;
					Toast.makeText(PersonalInfoActivity.this.getApplicationContext(), toast + "\n" + msgdetail, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(PersonalInfoActivity.this.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * Result code set when the 1107 branch sees a changed photo.
	 */
	public static final int PHOTO_CHANGE_OK = 9527;
	/**
	 * Receiver for the sync started after a photo change; its replies are passed to the default
	 * Handler behaviour.
	 */
	Handler callbackPhotoChange = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Resolves personDetailInfo and the friend-related UI. In local mode it takes the member from
	 * the intent, refreshes it from the store, checks access, and loads expend fields and groups.
	 * In both modes it sets friend, accept/reject and chat visibility, copies expend fields into
	 * valueMap, and loads personInfo, settinfo and contactsFre for the toggle.
	 */
	private void getEnterDetailInfo() {
		Intent intent = getIntent();

		if(intent != null){
			// The isOnline extra defaults to false, which gives the offline IM state in startIM.
			isOnline = intent.getBooleanExtra("isOnline", false);
		}

		// Online mode keeps the member already set by the 1107 branch; only local mode reads it
		// from the intent.
		if (!GlobalConfig.mdatatypeisonline)
			personDetailInfo = (EnterDetailInfo) intent
					.getSerializableExtra("personDetailInfo");

		if (personDetailInfo != null) {

			GetMyFriendResponse.FriendInfo friend = contactFrameworkManager
					.queryIMFriendInfo(personDetailInfo.username);

			if(!GlobalConfig.mdatatypeisonline) {

				// The stored record replaces the intent copy unless the screen came from a friend
				// search with isFriend, and only when a record with that id exists.
				if (getIntent() == null
						|| !getIntent().getBooleanExtra("isFriend", false)
						|| !getIntent().getBooleanExtra("isfriendsearch",
								false)) {
					EnterDetailInfo personDetailInfotm = contactFrameworkManager
							.getMemberByMemberID(personDetailInfo.mID);
					if (personDetailInfotm != null) {
						personDetailInfo = personDetailInfotm;
					}
				}

				// Without privilege or friendship, and outside a friend search, a dialog closes
				// the screen and the rest of the setup is skipped.
				if ((friend == null || friend.friendid == null)
						&& !personDetailInfo.ishasPrivilege()
						&& (getIntent() == null
						|| !getIntent().getBooleanExtra("isFriend", false)
						|| !getIntent().getBooleanExtra("isfriendsearch",
						false))) {
					new MessageDialog.Builder(PersonalInfoActivity.this)
							.setTitle(Utils.getString(R.string.contact_tip))
							.setContent(
									Utils.getString(R.string.contact_no_permission))
							.setOKButton(Utils.getString(R.string.contact_sure),
									new MessageDialog.Builder.OnOKClickListener() {

										@Override
										public void onOKClick(View v) {
											finish();
										}
									}).create().show();

					return;
				}

				personDetailInfo.sxpendFields = contactFrameworkManager.getMemberExpendByMemberID(personDetailInfo.mID);
				// The first group returned is used as the primary department and removed, so
				// voicgroup keeps only the vice groups.
				voicgroup = (ArrayList<GetGroupResponse.GroupData>) contactFrameworkManager.getGroupInfoByMemberID(personDetailInfo.mID);
				group = voicgroup.get(0);
				voicgroup.remove(0);
			}

			// With isFriend, an existing friend gets the friend menu. Otherwise the accept/reject
			// buttons or the add button are shown, and chat is hidden.
			if (intent.getBooleanExtra("isFriend", false)) {
				if (friend != null && friend.friendid != null) {
					isMyFriend();
				} else {
					if (intent.getBooleanExtra("accorreject", false)) {

						mobark_add_friend.setVisibility(View.GONE);
						$(R.id.mobark_accorreject_friend)
						.setVisibility(View.VISIBLE);
						$(R.id.mobark_reject_friend)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reject sends the invitee's username with an empty second
								// argument and the fixed reject text; the result comes back as
								// 1101 or 1102.
								ImFriendsManger.getInstance(
										PersonalInfoActivity.this)
										.rejectFriend(
												callback,
												// 被邀请人的username
												personDetailInfo.username,
												"",
												Utils.getString(R.string.contact_reject_friend));
							}
						});
						$(R.id.mobark_acc_friend)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Accept goes through AddFriendActivity with request code
										// 1001, passing on the friendid and typeid extras from
										// this screen's intent.
										Intent settypeintent = new Intent(
												PersonalInfoActivity.this,
												AddFriendActivity.class);
										settypeintent.putExtra("accorreject",
												true);
										settypeintent.putExtra("friendid",
												getIntent().getStringExtra("friendid"));
										// 被邀请人的username
										settypeintent
												.putExtra("accorrejectusername",
														personDetailInfo.username);
										settypeintent.putExtra("typeid", getIntent().getStringExtra("typeid"));
										startActivityForResult(settypeintent,
												1001);
									}
								});
					} else {
						// The add button is offered only for active accounts.
						if(! personDetailInfo.activeuser){
							mobark_add_friend.setVisibility(View.GONE);
						} else {
							mobark_add_friend.setVisibility(View.VISIBLE);
						}
					}
					talk.setVisibility(View.GONE);
					mobarkSentMessagelay.setVisibility(View.GONE);
					add_friend_lay.setVisibility(View.GONE);
				}
			} else {
				if (friend != null && friend.friendid != null) {
					isMyFriend();
				}
			}

			// Expend fields join valueMap under their attribute keys, so getinfovalue and the
			// field rows see them; a key already present is overwritten.
			if(personDetailInfo.sxpendFields != null && personDetailInfo.sxpendFields.size() > 0){
				for (EnterDetailInfo.ExpendField ep : personDetailInfo.sxpendFields) {

					personDetailInfo.valueMap.put(ep.attributeKey, ep.attributeValue);
				}
			}

			// In local mode a member that grants no privilege and is not a friend cannot be
			// messaged.
			if (!GlobalConfig.mdatatypeisonline && !personDetailInfo.ishasPrivilege()
					&& friend == null) {
				talk.setVisibility(View.GONE);
				mobarkSentMessagelay.setVisibility(View.GONE);
			}

			if (personDetailInfo == null) {
				personDetailInfo = (EnterDetailInfo) intent
						.getSerializableExtra("personDetailInfo");
			}
			// These must be set before the toggle listener or the 1107 photo branch builds the
			// owner key from them.
			personInfo = Global.getInstance().getPersonInfo();

			settinfo = Global.getInstance().getSettinfo();

			// The frequent-contact source depends on the mode; setText uses it to set the toggle
			// state.
			if (GlobalConfig.mdatatypeisonline)
				contactsFre = contactFrameworkManager
						.getAllIMFrequentcontactsMembersOnline();
			else
				contactsFre = contactFrameworkManager
						.getAllIMFrequentcontactsMembers();

			if (personDetailInfo == null || TextUtils.isEmpty(personDetailInfo.im_account)) {
				talk.setVisibility(View.GONE);
				mobarkSentMessagelay.setVisibility(View.GONE);
			}

			if (!MenuUtil.isLicenseModule(PersonalInfoActivity.this, "im")){
				talk.setVisibility(View.GONE);
				mobarkSentMessagelay.setVisibility(View.GONE);
			}

			// The frequent-contact row is hidden in both modes.
			common_contact.setVisibility(View.GONE);

		} else {
			// A missing member in local mode means there is nothing to show, so the access dialog
			// closes the screen.
			if (!GlobalConfig.mdatatypeisonline) {
				new MessageDialog.Builder(PersonalInfoActivity.this)
						.setTitle(Utils.getString(R.string.contact_tip))
						.setContent(
								Utils.getString(R.string.contact_no_permission))
						.setOKButton(Utils.getString(R.string.contact_sure),
								new MessageDialog.Builder.OnOKClickListener() {

									@Override
									public void onOKClick(View v) {
										finish();
									}
								}).create().show();
			}
		}
	}

	/**
	 * Starts the app-check request through the base class handler; while a progress bar is shown
	 * no new request is sent.
	 */
	private void loginreq() {
		if (!isProgressBarShown()) {
			Message msg = getmHandler().obtainMessage();
			msg.what = CHECKAPP_MSGNO;
			getmHandler().sendMessage(msg);
		}
	}

	/**
	 * CHECKAPP_MSGNO sends the app-check request for the app id used in the fieldattr "4" row;
	 * 1010 handles the reply.
	 */
	@Override
	public void initHandler(Message msg) {

		switch (msg.what) {
            case CHECKAPP_MSGNO:

                showProgressBar();
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = "com.microsoft.office.lync15";
                cReq.appVersion = "";
                // appVersion is left empty and apptype is "2", the same type passed to
                // AppDetailActivity below.
                cReq.apptype = "2";
                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                sendHttpMsg(cReq, cRsp);
                break;
            case 1010:
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                    // The detail page opens only for an OK reply with permission; any other reply
                    // shows the missing-app toast.
                    if (cir.isOK()) {
                        if (cir.isPermit()) {
                            Intent intent = new Intent();
                            intent.setClass(this, AppDetailActivity.class);
                            intent.putExtra("appid", "com.microsoft.office.lync15");
                            intent.putExtra("apptype", "2");
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, R.string.message_about_missskype, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.message_about_missskype, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
	}

	@Override
	public void initLayout() {
	}

	/**
	 * Opens the platform insert screen for a new contact prefilled with the name and with one data
	 * row per allowed phone or email field. It uses the same contact-level filter as setText, and
	 * also skips text fields and fields with an empty fieldcode.
	 */
	private void addContact(String name, EnterDetailInfo personDetailInfo) {
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, name);

		// 传递联系人姓名
		it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, name);
		// Each ContentValues row is one contact data item; the platform editor reads the list from
		// Insert.DATA.
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = contactFrameworkManager
				.getAllFieldattrs();

		// Same defaults and rule as setText: an unparseable level is 10, and fieldpro "1" fields
		// need the viewer's level to be at least the member's.
		int local = Utils.parseToInt(GlobalConfig.contactlevel, 10);
		int perlev = Utils.parseToInt(personDetailInfo.contactlevel, 10);
		for (GetFieldattrsResponse.FieldattrsData fd : fsl) {
			if (TextUtils.isEmpty(fd.fieldcode) || "0".equals(fd.fieldattr)
					|| "null".equalsIgnoreCase(fd.fieldattr)
					|| ("1".equalsIgnoreCase(fd.fieldpro) && local < perlev)) {
				continue;
			}
			// Attributes "1" and "2" both become custom-labelled phone rows named after the field;
			// "3" becomes an email row; other attributes are not saved.
			if ("1".equals(fd.fieldattr)) {
				ContentValues row1 = new ContentValues();
				row1.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row1.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
				row1.put(ContactsContract.CommonDataKinds.Phone.LABEL,
						fd.fieldname);
				String phone1 = getinfovalue(fd.fieldcode);
				row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone1);
				data.add(row1);
			} else if ("2".equals(fd.fieldattr)) {
				ContentValues row1 = new ContentValues();
				row1.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row1.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
				row1.put(ContactsContract.CommonDataKinds.Phone.LABEL,
						fd.fieldname);
				String phone = getinfovalue(fd.fieldcode);
				row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
				data.add(row1);
			} else if ("3".equals(fd.fieldattr)) {
				// 第三项邮件
				ContentValues row3 = new ContentValues();
				row3.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				row3.put(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
				row3.put(ContactsContract.CommonDataKinds.Email.LABEL,
						fd.fieldname);
				String email = getinfovalue(fd.fieldcode);
				row3.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
				data.add(row3);
			}
		}

		it.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
				data);
		startActivity(it);
	}

	
	/**
	 * Like addContact, but it uses the insert-or-edit action so that the user can choose an
	 * existing contact to merge the same phone and email rows into.
	 */
	public void saveExist(String name, EnterDetailInfo personDetailInfo) {

		Intent intent = new Intent();
		/* 调用系统通讯录插入联系人ACTION */
		intent.setAction("android.intent.action.INSERT_OR_EDIT");
		
		/* 调系统自带编辑器 */  
		intent.setType("vnd.android.cursor.item/person");

		intent.setType("vnd.android.cursor.item/contact");

		intent.setType("vnd.android.cursor.item/raw_contact");

		// The name goes in under the plain "name" key, which equals the platform's Insert.NAME
		// value.
		intent.putExtra("name", name);

		ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = contactFrameworkManager.getAllFieldattrs();

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		int local = Utils.parseToInt(GlobalConfig.contactlevel, 10);
		int perlev = Utils.parseToInt(personDetailInfo.contactlevel, 10);
		// Uses the same field filter and row building as addContact; the phone rows name the phone
		// MIME type as a literal string.
		for (GetFieldattrsResponse.FieldattrsData fd : fsl) {
			if (TextUtils.isEmpty(fd.fieldcode) || "0".equals(fd.fieldattr)
					|| "null".equalsIgnoreCase(fd.fieldattr)
					|| ("1".equalsIgnoreCase(fd.fieldpro) && local < perlev)) {
				continue;
			}
			if ("1".equals(fd.fieldattr)) {
				ContentValues row1 = new ContentValues();

				row1.put(ContactsContract.Data.MIMETYPE,
						"vnd.android.cursor.item/phone_v2");

				row1.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);

				row1.put(ContactsContract.CommonDataKinds.Phone.LABEL,
						fd.fieldname);

				String phone1 = getinfovalue(fd.fieldcode);
				row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone1);

				data.add(row1);
			} else if ("2".equals(fd.fieldattr)) {
				ContentValues row1 = new ContentValues();
				row1.put(ContactsContract.Data.MIMETYPE,
						"vnd.android.cursor.item/phone_v2");
				row1.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
				row1.put(ContactsContract.CommonDataKinds.Phone.LABEL,
						fd.fieldname);
				String phone = getinfovalue(fd.fieldcode);
				row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
				data.add(row1);
			} else if ("3".equals(fd.fieldattr)) {
				ContentValues row3 = new ContentValues();
				row3.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				row3.put(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
				row3.put(ContactsContract.CommonDataKinds.Email.LABEL,
						fd.fieldname);
				String email = getinfovalue(fd.fieldcode);
				row3.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
				data.add(row3);
			}

		}

		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		startActivity(intent);
	}

	/**
	 * 显示好友相关的操作
	 */
	private void isMyFriend() {
		// Shows the "more" title action with delete and move options; it also shows chat and the
		// add-friend row, and shows encrypted chat when the policy allows it.
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(Utils
				.getString(R.string.more));
		mobark_righttitle.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						ActionSheet menuView = new ActionSheet(
								PersonalInfoActivity.this);
						menuView.setColor(true);
						menuView.setCancelButtonTitle(Utils.getString(R.string.contact_cancel));
						menuView.addItems(new String[] {
								Utils.getString(R.string. mobark_dele_friend_text),
								Utils.getString(R.string. mobark_remove_friend_text)});
						menuView.setItemClickListener(new MenuItemClickListener() {
							@Override
							public void onItemClick(int itemPosition) {
								// Item 0 asks for confirmation and then deletes the friend by
								// username and IM account, with the result on 1099 or 1100; item 1
								// opens the move-friend flow.
								if (itemPosition == 0) {
                                    final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                            PersonalInfoActivity.this);
                                    customBuilder
                                            .setTitle(Utils
                                                    .getString(R.string.mobark_dele_friend_text_info));
                                    customBuilder.usedByGroup(true, null);
                                    customBuilder.setMessage("");
                                    customBuilder.setIconVisible(false);
                                    customBuilder.setEditTextVisible(false);
                                    customBuilder
                                            .setNegativeButton(
                                                    Utils.getString(R.string.contact_sure),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            ImFriendsManger
                                                                    .getInstance(getApplicationContext())
                                                                    .deletFriend(
                                                                            callback,
                                                                            personDetailInfo.username,
                                                                            personDetailInfo.im_account);
                                                        }
                                                    })
                                            .setPositiveButton(
                                                    Utils.getString(R.string.contact_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                } else if (itemPosition == 1) {
									AddFriendActivity.startThis(
											PersonalInfoActivity.this,
											"moveFriend",
											personDetailInfo);
								}
							}
						});
						menuView.setCancelableOnTouchMenuOutside(true);
						menuView.showMenu();
					}
				});

		talk.setVisibility(View.VISIBLE);
		mobarkSentMessagelay.setVisibility(View.VISIBLE);

		// Hides encrypted chat on one's own profile; the click handler checks again before
		// starting it.
		if(GlobalSet.policy != null && "1".equalsIgnoreCase(GlobalSet.policy.privatemsg)){
		View entalk =findViewById(R.id.mobark_encrypttalk_btn);

		if (personDetailInfo.im_account.equals(IMUtil.getMineLoginName())) {
			entalk.setVisibility(View.GONE);
		} else {
			entalk.setVisibility(View.VISIBLE);
		}

		entalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personDetailInfo.im_account.equals(IMUtil.getMineLoginName())){
					Toast.makeText(PersonalInfoActivity.this,Utils.getString(R.string.im_privatemsg_cannottoself), Toast.LENGTH_LONG).show();
				}else {
					startenIM();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		}

		add_friend_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * Only screens opened with isFriend pass the result on. An addok result, or any accorreject
	 * value of 0 or more, closes this screen with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (getIntent().getBooleanExtra("isFriend", false) && data != null) {

			boolean addok = data.getBooleanExtra("addok", false);
			if (addok) {
				Intent newIntent = new Intent();
				newIntent.putExtra("addok", true);
				setResult(RESULT_OK, newIntent);
				finish();
			}

			// -1 is the default for an absent extra, so only a returned value triggers the close.
			int accorreject = data.getIntExtra("accorreject", -1);

			if (accorreject > -1) {
				Intent settypeintent = new Intent();
				settypeintent.putExtra("accorreject", true);
				setResult(RESULT_OK, settypeintent);
				finish();
			}
		}
	}

	/**
	 * Sends the fetch of one member by memberId in online mode; the reply arrives at callback as
	 * 1107 or 1108. The progress bar shown here is hidden in those branches.
	 */
	private void getOnlineMember() {
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}

		personInfo = Global.getInstance().getPersonInfo();

		settinfo = Global.getInstance().getSettinfo();
		showProgressBar();
		contactFrameworkManager.getOnlineMember(
				callback,
				personInfo.getAccount().toLowerCase() + "@"
						+ settinfo.getEcid(), memberId, null);
	}

	private void saveBitmap(Bitmap bm) {
		File f = new File(Environment.getExternalStorageDirectory()+ File.separator +"aaa.png");
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (f.exists()) {
			f.delete();
		} else {
			f.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers copy, call and SMS for a number; item indexes 0, 1 and 2 match the order of the
	 * labels added.
	 */
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	public void showTelPhoneActionSheet(final String photoNum) {
		final String mobile[] = new String[1];
		mobile[0] = photoNum;

		ActionSheet subjectMenuView = new ActionSheet(this);
		subjectMenuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		subjectMenuView.addItems(-1, new String[] {
				Utils.getString(R.string.contact_copy),
				Utils.getString(R.string.contact_phone),
				Utils.getString(R.string.contact_message)});
		subjectMenuView.setItemClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					mClipboardManager.setText(photoNum);
					showToast(R.string.contact_copy_success);
				} else if (itemPosition == 1) {
					Utils.telPhone(PersonalInfoActivity.this, photoNum);
				} else if (itemPosition == 2) {
					Utils.openSysSmsto(PersonalInfoActivity.this, mobile, null);
				}
				subjectMenuView.dismissMenu();
			}
		});
		subjectMenuView.setCancelableOnTouchMenuOutside(true);
		subjectMenuView.showMenu();
	}

	/**
	 * Offers copy and send for an email address; item 0 copies and item 1 opens the mail app.
	 */
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	public void showEmailActionSheet(final String emailNum) {
		final String recivers[] = new String[1];
		recivers[0] = emailNum;
		ActionSheet subjectMenuView = new ActionSheet(this);
		subjectMenuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		subjectMenuView.addItems(-1, new String[] {
				Utils.getString(R.string.contact_copy),
				Utils.getString(R.string.contact_email)});
		subjectMenuView.setItemClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					mClipboardManager.setText(emailNum);
					showToast(R.string.contact_copy_success);
				} else if (itemPosition == 1) {
					Utils.openSysEmail(PersonalInfoActivity.this, recivers);
				}
				subjectMenuView.dismissMenu();
			}
		});
		subjectMenuView.setCancelableOnTouchMenuOutside(true);
		subjectMenuView.showMenu();
	}

	/**
	 * Clears pending messages of callback, so that queued replies are not delivered after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (callback != null) {
			callback.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Reports whether the number is already in the device contacts. Spaces are removed from the
	 * stored numbers only, so "138 0000" matches "1380000" but not the other way round.
	 */
	private boolean numberExist(String phoneNum) {
		List<String> phonelist = getPhone();
		for (int i = 0; i < phonelist.size(); i++) {
			if (phonelist.get(i).replace(" ", "").equals(phoneNum)) {
				return true;
			}

		}
		return false;
	}

	// 得到手机通讯录联系人信息
	private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

	/**
	 * Returns the number column of every row in the platform phone table, in query order.
	 */
	public List<String> getPhone() {
		List<String> phoneDtos = new ArrayList<String>();

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(phoneUri, new String[] { NUM, NAME }, null,
				null, null);

		while (cursor.moveToNext()) {
			String phoneDto = cursor.getString(cursor.getColumnIndex(NUM));
			phoneDtos.add(phoneDto);
		}
		cursor.close();
		return phoneDtos;
	}

	/**
	 * Adds a device contact in two steps. It inserts an empty raw contact to get its id, then
	 * inserts a name row and a phone row that point to that id. values is cleared between inserts
	 * so that the keys do not carry over.
	 */
	private void addContactAfterPhoneCall(String name, String photoNum) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = this.getContentResolver();
		ContentValues values = new ContentValues();
		// parseId reads the numeric id at the end of the returned row URI.
		long contact_id = ContentUris.parseId(resolver.insert(uri, values));

		uri = Uri.parse("content://com.android.contacts/data");
		values.put("raw_contact_id", contact_id);
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data1", name);
		resolver.insert(uri, values);
		values.clear();

		values.put("raw_contact_id", contact_id);
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", photoNum);
		resolver.insert(uri, values);
		values.clear();
	}
}
