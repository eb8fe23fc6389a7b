package com.welmerex.mobileark.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.mobileark.collector.ui.MessageCollectActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.AutoSaveSet;
import com.welmerex.mobileark.model.AutoUpdateAppsSet;
import com.welmerex.mobileark.model.EnableVoiceAssistantSet;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.ui.activity.LanguageSettingActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.more.AboutActivity;
import com.welmerex.mobileark.ui.activity.more.ClearStorageActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mobileark.ui.activity.more.MineQrCodeActivity;
import com.welmerex.mobileark.ui.activity.more.MsgSettingActivity;
import com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.ui.activity.more.VoiceAssistantSettingActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleFollowActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleSaveActivity;
import com.welmerex.mobileark.ui.activity.workcircle.DraftActivity;
import com.welmerex.mobileark.ui.activity.workcircle.PersonCircleArticleActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ActionSheet.MenuItemClickListener;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.response.GetPersonMoreResponse;
import com.welmerex.mplus.R;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.EventBusMap;
import com.welmerex.util.IMUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;
import com.welmerex.voiceassistant.VoiceAssistantData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class MoreFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = MoreFragment.class.getSimpleName();

	/**
	 * Message codes handled by initHandler through the base fragment's handler.
	 */
	private static final int LOGOUT_MSGNO = 2;
	private static final int REFRESH_SYS_MSG = 100;
	/**
	 * Request code for the draft box; its result updates the draft count in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1024;
	public static final int MORE_FRAGMENT_CONTACT = 233;
	public static final int MORE_FRAGMENT_VOICE = 234;

	private ImageView top_face_img;
	private RoundCornerTextView person_header;
	private TextView top_uname_txt;
	private TextView top_ustate_txt;

	private TextView circle_content_num_txt;
	private TextView circle_space_num_txt;
	private TextView circle_collection_num_txt;
	private TextView circle_draft_num_txt;
	private LinearLayout mobark_more_circle;

	private ToggleButton auto_save_button;
	private ToggleButton enable_voice_assistant_button;
	private ToggleButton auto_update_apps_button;

	private View mobark_minepersoninfo_layout;
	private View mobark_quit_btn;
	private View user_barbtn;
	private View setting_layout;
	private View msgsetting_layout;
	private View security_layout;
	private LinearLayout language_layout;
	private View about_layout;
	private LinearLayout system_msg_layout;
	private LinearLayout collect_layout;
	private LinearLayout deleteMsg_layout;
	private TextView system_msg_num;
	private LinearLayout optional_layout;

	private LinearLayout voice_assistant_layout;
	private LinearLayout deleteStorage_layout;
	private LinearLayout enableVoiceAssistantTable;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Bound to the main looper because it updates views. It is passed to the workgroup stats
	 * request in onRefresh and receives its result (2070) and error (2071).
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 工作圈个人统计数据返回
			case Constants.WG_PERSON_MORE_GET_OK:
				GetPersonMoreResponse response = (GetPersonMoreResponse) msg.obj;
				// Each count field stays null until onCreateView assigns it, so a result that
				// arrives before that leaves the field untouched.
				if (circle_content_num_txt != null) {
					circle_content_num_txt.setText(response.articleTotal);
				}
				if (circle_space_num_txt != null) {
					circle_space_num_txt.setText(response.groupTotal);
				}
				if (circle_collection_num_txt != null) {
					circle_collection_num_txt.setText(response.favTotal);
				}
				if (circle_draft_num_txt != null) {
					// The draft count is read from the local manager, not from the response.
					int draftTotal = MAWorkGroupManager.getInstance().getGroupArticleDrafinfos().size();
					// Concatenating to a String makes setText show the number; setText(int) would
					// look it up as a resource id.
					circle_draft_num_txt.setText("" + draftTotal);
				}
				break;
			// 请求出错，提示错误信息
			case Constants.WG_PERSON_MORE_GET_ERROR:
				// Assumes the error message object is non-null; an empty text shows no toast.
				String errmsg = msg.obj.toString();
				if (StringUtils.isNotEmpty(errmsg)) {
					showToast(errmsg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the parents of the four count labels use this listener (see initListener); each
		// other row has its own listener.
		if (v.equals(circle_content_num_txt.getParent())) {
			// 我的文章
			Intent intent=new Intent(getActivity(), PersonCircleArticleActivity.class);
			WorkGroupPersoninfo itemPersoninfo = new WorkGroupPersoninfo();
			// The person map is keyed by account; if the current account is missing, a record is
			// built from the GlobalSet profile values.
			if(MAWorkGroupManager.getInstance().getPersoninfoMap()!=null && MAWorkGroupManager.getInstance().getPersoninfoMap().containsKey(Global.getInstance().getPersonInfo().getAccount())) {
				itemPersoninfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(Global.getInstance().getPersonInfo().getAccount());
			}else {//map中没有当前用户时，用默认的个人信息展示
				itemPersoninfo.userid = Global.getInstance().getPersonInfo().getAccount();
				itemPersoninfo.name = GlobalSet.USERNAME;
				itemPersoninfo.jianpin = GlobalSet.USER_SPY;
				itemPersoninfo.photo = Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL);
			}
			intent.putExtra("person_user_id", itemPersoninfo);
			startActivity(intent);
		} else if (v.equals(circle_space_num_txt.getParent())) {
			// 我的关注空间
			Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
			intent.putExtra("type", "More");
			startActivity(intent);
		} else if (v.equals(circle_collection_num_txt.getParent())) {
			// 我的收藏
			Intent intent = new Intent(getActivity(), CircleSaveActivity.class);
			startActivity(intent);
		} else if (v.equals(circle_draft_num_txt.getParent())) {
			// 我的草稿
			DraftActivity.actionStart(getActivity(), REQUEST_CODE);
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// Paired with the unregister in onDestroy, so events are still delivered while the view is
		// destroyed but the fragment is alive.
		EventBus.getDefault().register(this);
	}

	/**
	 * Each setting is written both to its switch and to the matching GlobalConfig flag, so the
	 * rest of the app matches what is shown.
	 */
	private void initToggleBtn(){
		auto_save_button.setChecked(AutoSaveSet.getAutoSaveSetting(getContext()));
		GlobalConfig.AllowAutoSave = AutoSaveSet.getAutoSaveSetting(getContext());

		enable_voice_assistant_button.setChecked(EnableVoiceAssistantSet.getEnableVoiceAssistantSetting(getContext()));
		GlobalConfig.EnableVoiceAssistant = EnableVoiceAssistantSet.getEnableVoiceAssistantSetting(getContext());

		auto_update_apps_button.setChecked(AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext()));
		GlobalConfig.AllowAutoUpdateApps = AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext());
	}


	/**
	 * Does not touch views directly; it posts REFRESH_SYS_MSG so the refresh runs in initHandler.
	 */
	public void onEvent(EventRefreshSysMsg eventRefreshSysMsg) {
		getmHandler().sendEmptyMessage(REFRESH_SYS_MSG);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.mobark_fragment_more, container, false);
		View navigatorDividerLineView = rootView.findViewById(R.id.navigator_divider_line);
		navigatorDividerLineView.setVisibility(View.GONE);
		rootView.findViewById(R.id.mobark_topbar_layout).setBackgroundResource(R.color.bg_statusbar);

		top_face_img = (ImageView) rootView.findViewById(R.id.top_face_img);
		person_header = (RoundCornerTextView) rootView.findViewById(R.id.person_header);
		top_uname_txt = (TextView) rootView.findViewById(R.id.top_uname_txt);
		top_ustate_txt = (TextView) rootView.findViewById(R.id.top_ustate_txt);
		circle_content_num_txt = (TextView) rootView.findViewById(R.id.circle_content_num_txt);
		circle_space_num_txt = (TextView) rootView.findViewById(R.id.circle_space_num_txt);
		circle_collection_num_txt = (TextView) rootView.findViewById(R.id.circle_collection_num_txt);
		circle_draft_num_txt = (TextView) rootView.findViewById(R.id.circle_draft_num_txt);
		mobark_more_circle = (LinearLayout) rootView.findViewById(R.id.mobark_more_circle);
		auto_save_button = (ToggleButton) rootView.findViewById(R.id.auto_save_button);
		enable_voice_assistant_button = (ToggleButton) rootView.findViewById(R.id.open_voice_assistant_button);
		auto_update_apps_button = (ToggleButton) rootView.findViewById(R.id.auto_update_apps_button);
		mobark_minepersoninfo_layout = rootView.findViewById(R.id.mobark_minepersoninfo_layout);
		user_barbtn = rootView.findViewById(R.id.user_barbtn);
		setting_layout = rootView.findViewById(R.id.setting_layout);
		// Only the row is hidden; its click listener is still attached in initListener.
		if (MenuUtil.isLicenseModule(mActivity, "hidserverconfig")) {
			setting_layout.setVisibility(View.GONE);
		}
		msgsetting_layout = rootView.findViewById(R.id.msgsetting_layout);
		security_layout = rootView.findViewById(R.id.security_layout);
		language_layout = (LinearLayout) rootView.findViewById(R.id.language_layout);
		about_layout = rootView.findViewById(R.id.about_layout);
		optional_layout = (LinearLayout)rootView.findViewById(R.id.optional_layout);
		system_msg_layout = (LinearLayout) rootView.findViewById(R.id.system_msg_layout);
		deleteMsg_layout = (LinearLayout) rootView.findViewById(R.id.delallmessage_layout);
		collect_layout = (LinearLayout) rootView.findViewById(R.id.ll_collect);
		// Uses the same view id as enableVoiceAssistantTable, so hiding that row also hides this
		// click target.
		voice_assistant_layout = (LinearLayout) rootView.findViewById(R.id.open_voice_assistant_table);
		deleteStorage_layout = (LinearLayout) rootView.findViewById(R.id.delstorage_layout);
		enableVoiceAssistantTable = (LinearLayout) rootView.findViewById(R.id.open_voice_assistant_table);
		// A string resource used as a build switch. Only the exact text "true" shows the voice
		// assistant row.
		if (getString(R.string.audio_assistant).equals("true")) {
			enableVoiceAssistantTable.setVisibility(View.VISIBLE);
		} else {
			enableVoiceAssistantTable.setVisibility(View.GONE);
		}
		system_msg_num = (TextView) rootView.findViewById(R.id.system_msg_num);
		mobark_quit_btn = rootView.findViewById(R.id.mobark_quit_btn);
		//通过配置的im能力来判断是否支持im
		if (MenuUtil.isLicenseModule(Global.getInstance().getContext(), "im")) {
			deleteMsg_layout.setVisibility(View.VISIBLE);
		} else {
			deleteMsg_layout.setVisibility(View.GONE);
		}
		initListener();
		onLoad();
		return rootView;
	}

	private void initListener(){
		((View) circle_content_num_txt.getParent()).setOnClickListener(this);
		((View) circle_space_num_txt.getParent()).setOnClickListener(this);
		((View) circle_collection_num_txt.getParent()).setOnClickListener(this);
		((View) circle_draft_num_txt.getParent()).setOnClickListener(this);

		mobark_minepersoninfo_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MinePersonInfoActivity.class);
				startActivity(intent);
			}
		});
		user_barbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MineQrCodeActivity.class);
				startActivity(intent);
			}
		});
		setting_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SettingActivity.class);
				// Started through the activity, so the result for 999 reaches the activity's
				// onActivityResult, not this fragment's.
				mActivity.startActivityForResult(intent, 999);
			}
		});
		msgsetting_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MsgSettingActivity.class);
				startActivity(intent);
			}
		});
		security_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SecuritySettingActivity.class);
				intent.putExtra("more", true);
				startActivity(intent);
			}
		});
		language_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, LanguageSettingActivity.class);
				startActivity(intent);
			}
		});
		collect_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCollectActivity.startThis(mActivity);

			}
		});
		voice_assistant_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VoiceAssistantSettingActivity.class);
				startActivity(intent);
			}
		});
		deleteStorage_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ClearStorageActivity.class);
				startActivity(intent);
			}
		});
		deleteMsg_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ActionSheetDialog actionDialog = new ActionSheetDialog(getActivity());
				actionDialog.addButton(Utils.getString(R.string.im_delallchatmessage), new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImMsgModify.deleteAllImMessage(0, null);
						Toast.makeText(getActivity(), Utils.getString(R.string.toast_im_delcomplete), Toast.LENGTH_SHORT).show();
						actionDialog.dismiss();
					}
				});
				actionDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		about_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AboutActivity.class);
				startActivity(intent);
			}
		});
		system_msg_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SysMsgActivity.class);
				startActivity(intent);
			}
		});
		mobark_quit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		// The saved states are applied before any change listener is attached, so setChecked here
		// fires no listener and opening the page never starts a permission request or rewrites a
		// setting.
		initToggleBtn();

		//点击时候有check状态变化，这时候getAutoSaveSettings从数据库拿出来的还是原来的状态，所以下边直接用if(auto_save_button.isChecked())
		auto_save_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (auto_save_button.isChecked()){
					permis();
				}
				else {
					//关掉自动保存
					GlobalConfig.AllowAutoSave = false;
					AutoSaveSet.setAutoSaveSetting(getContext(), false);
					android.util.Log.d(TAG, "onCheckedChanged: 更改自动保存状态为false");
				}
			}
		});

		auto_update_apps_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (auto_update_apps_button.isChecked()){
					GlobalConfig.AllowAutoUpdateApps = true;
					AutoUpdateAppsSet.setAutoUpdateAppsSetting(getContext(), true);
				}
				else {
					GlobalConfig.AllowAutoUpdateApps = false;
					AutoUpdateAppsSet.setAutoUpdateAppsSetting(getContext(), false);
				}
			}
		});

		//开启语音助手时如果麦克风权限已开启，则设置全局变量为true；关闭时停止唤醒服务
		enable_voice_assistant_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (enable_voice_assistant_button.isChecked()){
					permisforVoiceAssistant();
				}
				else {
					//关掉语音识别
					try {
						// The service is looked up by name. If the class cannot be found, the
						// exception is caught and the lines after the catch still turn the
						// assistant off in memory and in storage.
						Intent serviceIntent = new Intent(getContext(), Class.forName("voiceassistant.WakeUpService"));
						getContext().stopService(serviceIntent);
						android.util.Log.d("BaseBaseActivity", "停止语音识别");
					} catch (Exception e) {
						e.printStackTrace();
					}
					VoiceAssistantData.setAL(false);
					GlobalConfig.EnableVoiceAssistant = false;
					EnableVoiceAssistantSet.setEnableVoiceAssistantSetting(getContext(), false);
					android.util.Log.d(TAG, "onCheckedChanged: 更改语音助手开关状态为：关着");
				}
			}
		});
	}

	private void permis(){
		// A true return saves the setting at once. Otherwise the saved value is left unchanged
		// until onPermissionsGranted or onPermissionsDenied arrives with MORE_FRAGMENT_CONTACT.
		if (PermissionsUtils.requestPermission(this, MORE_FRAGMENT_CONTACT, new String[]{Manifest.permission.READ_CONTACTS})) {
			GlobalConfig.AllowAutoSave = true;
			AutoSaveSet.setAutoSaveSetting(getContext(), true);
		}
	}

	private void permisforVoiceAssistant(){
		// Same pattern as permis(), using MORE_FRAGMENT_VOICE as the request code so the callbacks
		// can tell the two switches apart.
		if (PermissionsUtils.requestPermission(this, MORE_FRAGMENT_VOICE, new String[]{Manifest.permission.RECORD_AUDIO})) {
			GlobalConfig.EnableVoiceAssistant = true;
			EnableVoiceAssistantSet.setEnableVoiceAssistantSetting(getContext(), true);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Request codes must match those passed in permis() and permisforVoiceAssistant(); any
		// other code is ignored.
		if (requestCode == MORE_FRAGMENT_CONTACT) {
			GlobalConfig.AllowAutoSave = true;
			AutoSaveSet.setAutoSaveSetting(getContext(), true);
		}else if (requestCode == MORE_FRAGMENT_VOICE){
			GlobalConfig.EnableVoiceAssistant = true;
			EnableVoiceAssistantSet.setEnableVoiceAssistantSetting(getContext(), true);
		}

	}

	/**
	 * 当权限被拒绝时
	 * */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == MORE_FRAGMENT_CONTACT){
			GlobalConfig.AllowAutoSave = false;
			AutoSaveSet.setAutoSaveSetting(getContext(), false);
			// setChecked(false) triggers the listener above, which takes its off branch and saves
			// false a second time; for the voice switch that branch also stops the wake-up
			// service.
			auto_save_button.setChecked(false);
		}
		else if (requestCode == MORE_FRAGMENT_VOICE){
			GlobalConfig.EnableVoiceAssistant = false;
			EnableVoiceAssistantSet.setEnableVoiceAssistantSetting(getContext(), false);
			enable_voice_assistant_button.setChecked(false);
		}

	}

	@AfterPermissionGranted(MORE_FRAGMENT_VOICE)
	public void toVoiceActivity() {
	}

	@AfterPermissionGranted(MORE_FRAGMENT_CONTACT)
	public  void toVideoActivity() {
	}

	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(mActivity);
		menuView.setTitle(Utils.getString(R.string.more_exit_title));
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[] { Utils.getString(R.string.more_exit_ok) });
		menuView.setItemClickListener(new MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					// The logout request is only queued here and is sent when the handler runs
					// initHandler with LOGOUT_MSGNO, not before the steps below.
					getmHandler().sendEmptyMessage(LOGOUT_MSGNO);
					ImCoreHelperManger.getInstance().imLogout();
					ScreenRecordEvent screenRecordEvent = new ScreenRecordEvent(1, 0);
					EventBusMap.get(1).post(screenRecordEvent);
					Hawk.put("SP_AGREE_PROTOCOL", false);
					//注销需要清除密码
					Utils.clearPasswordInfo();
					// Runs after the IM logout and password clearing; the GlobalConfig flags are
					// reset only after this call.
					Utils.doRelogin(mActivity);
					GlobalConfig.ResumeFirstTime = 1;
					GlobalConfig.HandWaveStart = false;
					GlobalConfig.AlreadyActivate = false;
					GlobalConfig.AdvertisementShow = false;

					menuView.dismissMenu();

				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart visible:" + isVisible());
		
	}

	public void onLoad() {
		Log.d(TAG, "onLoad");
		// A licensed "message" page hides the optional section and skips the unread count refresh.
		if(MenuUtil.isLicensePage(mActivity, "message")){
			optional_layout.setVisibility(View.GONE);
		}else{
			optional_layout.setVisibility(View.VISIBLE);
			getmHandler().sendEmptyMessage(REFRESH_SYS_MSG);
		}
		
		EnterDetailInfo person = new EnterDetailInfo();
		person.mName = GlobalSet.USERNAME;
		// The name's pinyin initials feed the text avatar that is shown when no face image is
		// loaded.
		person.mShortNamePY = Util.getPinYinHeadChar(GlobalSet.USERNAME);
		IMUtil.setIconText(person_header, person);
		loadFace();
		top_uname_txt.setText(GlobalSet.USERNAME);
		top_ustate_txt.setText(GlobalSet.DEPARTMENT_NAME);
	}
	
	/**
	 * Does nothing for an empty URL. The text header is swapped for the image only after a load
	 * completes; on failure or cancel, the text header stays.
	 */
	private void loadFace() {
		String faceImgUrl = GlobalSet.FACE_IMG_URL;
		if (StringUtils.isNotEmpty(faceImgUrl)) {
			imageLoader.displayImage(Global.getInstance().getImageUrl(faceImgUrl), top_face_img, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							top_face_img.setVisibility(View.VISIBLE);
							person_header.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hidden fragments skip onRefresh in onResume, so showing the fragment again refreshes
		// here instead.
		if(!hidden) {
			if(isVisible()) {
				onRefresh();
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isVisible() is false while the fragment is hidden, so only the shown tab refreshes on
		// resume.
		if(isVisible()) {
			onRefresh();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void onRefresh() {
		// The locally stored face is used when present. Otherwise the image is loaded again from
		// the URL. The corner radius is 5dp converted to pixels.
		if(AppConstant.isNeedUpdateFace){
			Bitmap localFace = AppConstant.getLocalFace(mActivity, false);
			if(localFace == null){
				loadFace();
			}else{
				top_face_img.setVisibility(View.VISIBLE);
				person_header.setVisibility(View.GONE);
				top_face_img.setImageDrawable(
						new RoundedBitmapDisplayer.RoundedDrawable(localFace, Util.changeDipToPx(5),0));
			}
		}
		
		// The circle section shows if "quanzi" is licensed as a module or as a page, and its
		// counts are requested again on every refresh.
		if(MenuUtil.isLicenseModule(mActivity, "quanzi") || MenuUtil.isLicensePage(mActivity, "quanzi")) {
			MAWorkGroupManager.getGroupPersonMorefornet(mHandler, mHandler);
			mobark_more_circle.setVisibility(View.VISIBLE);
		}else {
			mobark_more_circle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 工作圈草稿箱
		case REQUEST_CODE:
			if (resultCode == getActivity().RESULT_OK) {
				int draftTotal = MAWorkGroupManager.getInstance().getGroupArticleDrafinfos().size();
				// Converted to a String for the same reason as in the handler: setText(int)
				// expects a resource id.
				circle_draft_num_txt.setText(draftTotal + "");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case REFRESH_SYS_MSG:
			refreshSystemMsg();
			break;
		case LOGOUT_MSGNO:
			LogoutReqEvent event = new LogoutReqEvent();
			LogoutRsp logoutrsp = new LogoutRsp();
			sendHttpMsg(event, logoutrsp);
			break;
		case 1013:
			if (msg.obj instanceof LogoutRsp) {
			}
			break;
		default:
			break;
		}
	}

	private void refreshSystemMsg() {
		// The check repeats onLoad's check because the event path reaches here without going
		// through onLoad.
		if (!MenuUtil.isLicensePage(mActivity, "message")) {
			PushMsgManager manager = PushMsgManager.getInstance(mActivity);
			int unReadMsgCount = manager.getUnReadMsgCount();
			// Badge rule: 0 hides it, 1 to 99 shows the number, and anything above shows "99+"
			// (150 gives "99+").
			if (unReadMsgCount > 0) {
				String num = String.valueOf(unReadMsgCount);
				if (unReadMsgCount > 99) {
					num = "99+";
				}
				system_msg_num.setVisibility(View.VISIBLE);
				system_msg_num.setText(num);
			} else {
				system_msg_num.setVisibility(View.GONE);
			}
			((MainActivity) mActivity).setMoreFlag();
		}
		return;
	}
	
	/**
	 * 截取视图在屏幕上可见区域的图像
	 */
	public Bitmap getViewBitmap(View v) {
		if(null == v) {
			return null;
		}
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		WindowManager manager = getActivity().getWindowManager();
		Display d = manager.getDefaultDisplay();
		int w = d.getWidth();
		int h = d.getHeight();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		View decorview = getActivity().getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bitmap Bmp = decorview.getDrawingCache();
		Bitmap tempBitmap = Bitmap.createBitmap(Bmp, r.left, r.top, r.right - r.left, r.bottom - r.top);
		decorview.setDrawingCacheEnabled(false);
		return tempBitmap;
	}

	private boolean checkPermission() {
		boolean isPermitted = true;
		String[] permissions = new String[]{
				Manifest.permission.READ_CONTACTS
		};

		List<String> toApplyList = new ArrayList<>();
		for (String perm : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), perm)) {
				toApplyList.add(perm);
				// 进入到这里代表没有权限.
				isPermitted = false;
			}
		}
		return isPermitted;
	}
}
