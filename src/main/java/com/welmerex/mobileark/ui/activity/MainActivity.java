/*
 * Builds the app's main screen: a bottom bar with one tab view for each menu from
 * MenuUtil.getMenus, and one fragment for each menu that opens inside the screen, kept in the
 * fragments map under the menu id. Tab taps show and hide those fragments, or go through mHandler
 * and initHandler to a server check for a third-party app. The fields currentTabId, currentBtn and
 * openingThirdApp are shared by the click listeners, the handler cases and showTab. onCreate
 * builds the menu views, then the fragments, then shows the first tab, and starts contact, work
 * group and IM setup on a sub thread. Screen-projection events, red-dot refreshes on resume,
 * contact login results (through MyHandler) and "openworktable" broadcasts are also handled here.
 */
package com.welmerex.mobileark.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.syncml.pim.VScreenEntity;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.model.EnableVoiceAssistantByPull;
import com.welmerex.mobileark.model.EnableVoiceAssistantByWake;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.event.GetAdvertisementEvent;
import com.welmerex.mobileark.net.event.GetHolidaySkinEvent;
import com.welmerex.mobileark.net.event.GetStartupImageEvent;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.AdvertisementShowRsp;
import com.welmerex.mobileark.net.rsp.GetHolidaySkinImageRsp;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.app.TABCheckAppInfoRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.service.NotifyService;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.more.PwdModifyActivity;
import com.welmerex.mobileark.ui.activity.screenrecord.ScreenRecordManager;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.RefreshContact;
import com.welmerex.mos.voip.MAVoipManager;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.push.PushSDKMessageEventReceiver;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.PushBiz;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.EventBusMap;
import com.welmerex.util.FileUtils;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.brivora.screenrecorder.VideoEncodeConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the touch listener and the gesture listener of its own GestureDetector. Each
 * boolean gesture callback returns false, so the detector never consumes an event.
 */
public class MainActivity extends BaseMainActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Message codes posted to mHandler and handled in initHandler. An OPEN_APP message carries an
	 * AppDataInfo, and a SELECT_TAB message carries a tab id String.
	 */
	private final int OPEN_APP = 101;
	private final int SELECT_TAB = 102;
	/**
	 * Key into fragments that getCurrentFragment reads. initFraments sets it to the first
	 * in-screen menu, and showTab sets it to the tab it has just shown.
	 */
	protected String currentTabId = GlobalSet.PAGE_DEFAULT;
	/**
	 * initFrame shows this tab only when fragments holds it; otherwise it falls back to
	 * currentTabId.
	 */
	private String firstTabId = GlobalSet.PAGE_DEFAULT; // 默认显示的
	private FrameLayout fragmentLayout;
	/**
	 * Holds only menus whose isIn() is true and whose class loaded. The keys are the menu ids that
	 * showTab, the tab tags, getContactFragment ("contact") and getImFragment ("message") look up.
	 * A duplicate id keeps the last fragment put.
	 */
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Request code for PwdModifyActivity. onActivityResult dismisses the forced password dialog
	 * only when it gets RESULT_OK back with this code.
	 */
	public static final int FORCED_CHANGE_PASSWORD = 1099;
	protected boolean isShowFirst;
	/**
	 * Created and shown in initLayout, but only when the policy asks for an immediate password
	 * change.
	 */
	private MessageDialog dialog = null;
	/**
	 * Registered in onCreate for the "openworktable" action and unregistered in onDestroy, so the
	 * two calls must stay paired.
	 */
	private JumpToWorktable jumpToWorkTable;
	private IntentFilter intentFilter;
	/**
	 * Created in onCreate. The screen-record event handlers and onActivityResult call it without a
	 * null check, so it must exist before events reach them.
	 */
	ScreenRecordManager mScreenRecordManager;

	private LinearLayout buttonMenu;

	/**
	 * Gets one child per menu, added in menu order. Child i therefore belongs to menu i, which
	 * voiceOpenWorktable relies on. Each child's tag is its menu id.
	 */
	private RadioGroup indexf_menugroup;

	/**
	 * The tab view currently marked selected. Each path that moves the selection clears this view
	 * first and then stores the new one.
	 */
	private View currentBtn;// 当前按钮

	/**
	 * The tab views for menu ids "message", "more" and "quanzi". The red-dot methods look up
	 * tab_menu_tip inside them and do nothing while a view is null.
	 */
	private View mTabIM;

	private View mTabMore;
	private View mTabCircle;

	// 圈子
	private View halfBackView;
	private View channelBackView;
	private ChannelInputLinearlayout inputView;

	/**
	 * MyHandler sets this to true for both CONTACT_OK and CONTACT_ERROR, so it marks contact setup
	 * as finished, not as successful. The RefreshContact event carries the success flag.
	 */
	public static boolean contactIsOk = false;
	/**
	 * Request code for the voice assistant permission request, matched in onPermissionsDenied and
	 * onPermissionsGranted.
	 */
	public static final int ENABLEVOICEASSISTANT = 258;

	public static final int CONTACT_RECIVE = 1223;
	/**
	 * MyHandler acts on CONTACT_OK and CONTACT_ERROR, which startContactLogin sends once contact
	 * sync finishes or the login fails.
	 */
	public static final int CONTACT_OK = 1224;
	public static final int CONTACT_ERROR = 1225;

	public MainActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "start : onCreate():" + System.currentTimeMillis());
		/*
		 * 语音助手开启时申请所需权限
		 */
		if(EnableVoiceAssistantByPull.getEnableVoiceAssistantByPull(MainActivity.this) ||EnableVoiceAssistantByWake.getEnableVoiceAssistantByWake(MainActivity.this)){
			// Asks for permissions only while either the pull or the wake voice setting is on.
			initPermission();
		}

		initGesture();

		// The receiver calls openAppsuccess with the intent's "appname" extra, so a broadcast can
		// switch this screen to the worktable.
		intentFilter = new IntentFilter();
		intentFilter.addAction("openworktable");
		jumpToWorkTable = new JumpToWorktable();
		registerReceiver(jumpToWorkTable, intentFilter);

		yuntxImGroup.init();
		// On devices that ActivityUtil.isPhoneHD accepts, the screen is locked to the
		// sensor-driven form of its current orientation. Further down, a PHONEHD_SCREEN_TYPE of
		// "all" widens this to any sensor orientation.
		if (ActivityUtil.isPhoneHD(this)) {
			if (Utils.isScreenOriatationPortrait(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			}
		}
		/*
		 * 处理等待中的华为推送点击
		 */
		synchronized (this) {
			// The pending value is passed on once and then reset to empty, so a later onCreate
			// does not replay the same click. The block only excludes code that also locks on this
			// same activity.
			if (!TextUtils.isEmpty(PushBiz.pushwaittodo)) {
				PushSDKMessageEventReceiver
						.onNotificationMessageHuaWeiClicked(
								getApplicationContext(), PushBiz.pushwaittodo);
				PushBiz.pushwaittodo = "";
			}
		}

		// Order matters: the tab views must exist before getHolidaySkinImage restyles them, and
		// initFraments must fill fragments before initFrame chooses and shows a tab.
		initMenuView();
		initFraments();
		initFrame();
		initBiz();
		languageSet();
		FHSpriteUtil.init(this);
		// The lambda's steps run in order. startContactLogin can block for up to 30 seconds
		// waiting for its first reply, so the IM setup and the startup-image request that follow
		// it begin only after that.
		ThreadManager.executeOnSubThread(() -> {
			RemindDb.getInstance().clearOutdated();
			// Contact login runs only if "contact" is licensed as a page or a module. The work
			// group setup below follows the same rule for "quanzi".
			if (MenuUtil.isLicensePage(this, "contact") || MenuUtil.isLicenseModule(this, "contact")) {
				startContactLogin();
			}
			if (MenuUtil.isLicensePage(this, "quanzi") || MenuUtil.isLicenseModule(this, "quanzi")) {
				MAWorkGroupManager.getInstance().init(getApplicationContext());
			}
			AppConstant.initData(this);
			initAboutIm();
			getStartupImage();
			Utils.setCustomDatabaseFiles(MainActivity.this);
		});
		MainService.startAfterLogin(this);
		getHolidaySkinImage();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Receives onEvent(EventRefreshSysMsg) among other events. onDestroy unregisters it first.
		EventBus.getDefault().register(this);
		// Logs how many milliseconds passed between initStartTime and the end of setup.
		ArkSysLogUtil.getInstance().getLogger().d("Main init finished with " + (new Date().getTime() - initStartTime) + " ms");
		if(ActivityUtil.isPhoneHD(this) && ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("all")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		this.mScreenRecordManager = new ScreenRecordManager(this);
		EventBusMap.get(1).register(this);
		MAVoipManager.voipCheckIsCalled();
		Log.i(TAG, "end : onCreate()");
		// An intent with "appmake" set to true switches to the worktable and broadcasts the app
		// named in "appname". onNewIntent does the same for later intents.
		Intent intent2 = getIntent();
		String appname = intent2.getStringExtra("appname");
		boolean appmake = intent2.getBooleanExtra("appmake", false);
		if(appmake){
			openAppsuccess(appname);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later calls to getIntent (as in languageSet) see the new
		// extras.
		setIntent(intent);
		String appname = intent.getStringExtra("appname");
		boolean appmake = intent.getBooleanExtra("appmake", false);
		if(appmake){
			openAppsuccess(appname);
		}
	}

	/**
	 * When "message" is not a licensed page, unread push messages are shown on the "more" tab
	 * instead, the same choice refreshMenuDots makes.
	 */
	public void onEvent(EventRefreshSysMsg eventRefreshSysMsg) {
		if (!MenuUtil.isLicensePage(this, "message")) {
			setMoreFlag();
		}

	}

	@Override
	protected void onDestroy() {
		// Undoes each registration made in onCreate: the default bus, EventBusMap.get(1) and the
		// receiver. unregisterReceiver throws if the receiver was never registered.
		EventBus.getDefault().unregister(this);
		mScreenRecordManager = null;
		EventBusMap.get(1).unregister(this);
		unregisterReceiver(jumpToWorkTable);
		super.onDestroy();
		Log.e("MainActivity", "退出应用");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenEntityEvent(VScreenEntity vScreenEntity) {
		if(this.mScreenRecordManager.isRunning()) {
			//有投屏中，不允许被投屏
			Toast.makeText(this,
					R.string.im_message_is_projecting, Toast.LENGTH_LONG)
					.show();
		} else {
			this.mScreenRecordManager.setVScreenEntity(vScreenEntity);
			this.mScreenRecordManager.startCaptureIntent();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenRecordConfigEvent(VideoEncodeConfig config) {
		// A new encoder configuration restarts the recording with that configuration.
		this.mScreenRecordManager.restartRecord(config);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenLogoutEvent(ScreenRecordEvent screenRecordEvent) {
		// Status 0 starts NotifyService. Any other status asks the manager to stop the recorder.
		// If stopRecorder returns false, the service is stopped and strErrorMsg is shown as a
		// string resource, unless it is 0.
		if(screenRecordEvent.status == 0) {
			startNotifyService();
		} else {
			boolean isStopping = this.mScreenRecordManager.stopRecorder();
			if(!isStopping) {
				stopNotifyService();
				if(screenRecordEvent.strErrorMsg != 0) {
					Toast.makeText(this, screenRecordEvent.strErrorMsg,Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	private void startNotifyService() {
		Intent intent = new Intent(getApplicationContext(), NotifyService.class);
		startService(intent);

	}

	private void stopNotifyService() {
		Intent intent = new Intent(getApplicationContext(), NotifyService.class);
		stopService(intent);
	}

	/**
	 * Collects which of the five permissions are not yet granted. The dialog appears only if the
	 * audio_assistant string resource is "true" and at least one permission is missing. Example:
	 * if only RECORD_AUDIO and READ_PHONE_STATE are missing, the request holds just those two.
	 * Declining turns off both voice settings and GlobalConfig.EnableVoiceAssistant.
	 */
	private void initPermission() {
		String[] permissions = new String[]{
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};

		ArrayList<String> toApplyList = new ArrayList<String>();

		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				toApplyList.add(perm);
				// 进入到这里代表没有权限.
			}
		}
		if(getString(R.string.audio_assistant).equals("true")){
			// Sized to the missing list, so toArray fills this array rather than allocating a new
			// one.
			String tmpList[] = new String[toApplyList.size()];
			if (!toApplyList.isEmpty()) {
				new CustomDialog.Builder(this).setTitle("语音助手提示").setMessage("如果您想要开启语音助手功能，需要开启部分权限")
						.setNegativeButton("不开启", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GlobalConfig.EnableVoiceAssistant = false;
								EnableVoiceAssistantByWake.setEnableVoiceAssistantByWake(MainActivity.this, false);
								EnableVoiceAssistantByPull.setEnableVoiceAssistantByPull(MainActivity.this, false);
								dialog.dismiss();
							}
						}).setPositiveButton("开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityCompat.requestPermissions(MainActivity.this, toApplyList.toArray(tmpList), ENABLEVOICEASSISTANT);
					}
				}).create().show();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// A denial of the voice request turns off both voice settings; a grant, below, turns both
		// back on.
		if (requestCode == ENABLEVOICEASSISTANT) {
			EnableVoiceAssistantByPull.setEnableVoiceAssistantByPull(MainActivity.this, false);
			EnableVoiceAssistantByWake.setEnableVoiceAssistantByWake(MainActivity.this, false);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		if (requestCode == ENABLEVOICEASSISTANT) {
			EnableVoiceAssistantByPull.setEnableVoiceAssistantByPull(MainActivity.this, true);
			EnableVoiceAssistantByWake.setEnableVoiceAssistantByWake(MainActivity.this, true);
		}
	}

	private void initAboutIm() {
		InitUtil.initIm();
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "MainActivity : onResume():" + System.currentTimeMillis());
		// Reports the resume to MobileArkUAAAgent under the class's simple name. onPause reports
		// the pause only when UAANickNames has a label for that name.
		MobileArkUAAAgent.getInstance(getApplicationContext()).onResume(getClass().getSimpleName());

		checkLogin();
		refreshMenuDots();

		// Both watermark texts are rebuilt on each resume from USERNAME and the current account,
		// so they follow any change of account.
		Watermark.getInstance().setText(
				GlobalSet.USERNAME
						+ Global.getInstance().getPersonInfo().getAccount());
		GaeaMain.WATER_MASK_TEXT = GlobalSet.USERNAME
				+ Global.getInstance().getPersonInfo().getAccount();

		// The ad page is fetched at most once while AdvertisementShow stays true, because
		// getAdvertisementPage sets it. With ResumeFirstTime 1, a check runs after 500 ms: an
		// activated build without HandWaveStart fetches the page, and any other case sets
		// ResumeFirstTime to 2. With ResumeFirstTime 2, the next resume fetches at once. Any other
		// value fetches nothing.
		if (!GlobalConfig.AdvertisementShow) {
			if (GlobalConfig.ResumeFirstTime == 1) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (GlobalConfig.AlreadyActivate) {
							if (GlobalConfig.HandWaveStart) {
								GlobalConfig.ResumeFirstTime = 2;
							} else {
								getAdvertisementPage();
							}
						} else {
							GlobalConfig.ResumeFirstTime = 2;
						}
					}
				}, 500);
			} else if (GlobalConfig.ResumeFirstTime == 2) {
				getAdvertisementPage();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String activityLabel = UAANickNames.getInstance().getViewName(getClass().getSimpleName());
		if (activityLabel != null && activityLabel.length() > 0) {
			MobileArkUAAAgent.getInstance(getApplicationContext()).onPause(getClass().getSimpleName(), activityLabel);
		}
		// When the activity is finishing, every fragment is removed in a single transaction.
		// commitAllowingStateLoss avoids the exception that a commit throws after the state has
		// been saved.
		if (this.isFinishing()) {
			FragmentTransaction fr = getSupportFragmentManager()
					.beginTransaction();
			Set<String> fragmentId = fragments.keySet();
			for (String id : fragmentId) {
				fr.remove(fragments.get(id));
			}
			fr.commitAllowingStateLoss();
		}
	}

	/**
	 * Loads each in-screen menu's class by reflection, so that class needs a public no-argument
	 * constructor. The menu's param and id go into the fragment's arguments as "param" and
	 * "menuid". A class that fails to load is only printed, and its menu gets no fragment, so
	 * showTab ignores that id.
	 */
	private void initFraments() {
		ArkSysLogUtil.getInstance().getLogger().d("Main start initF");
		ArrayList<Menu> footMenus = MenuUtil.getMenus(this);
		boolean isfirst = true;// 第一个显示的菜单
		for (int i = 0; i < footMenus.size(); i++) {
			Menu menu = footMenus.get(i);
			String id = menu.getId();
			boolean isIn = menu.isIn();
			if (isIn) {
				// 显示的菜单
				if (isfirst) {
					// The first in-screen menu becomes the current tab even before its fragment is
					// created.
					currentTabId = id;
					isfirst = false;
				}
				String className = menu.getClassPhone();
				try {
					Fragment fg = (Fragment) Class.forName(className).newInstance();
					Bundle bundle = new Bundle();
					bundle.putString("param", menu.getParam());
					bundle.putString("menuid", menu.getId());
					fg.setArguments(bundle);
					fragments.put(id, fg);// 添加进集合中
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		ArkSysLogUtil.getInstance().getLogger().d("Main initF end with " + fragments.size() + " inited");
	}

	private void initFrame() {
		// Retries the load when onCreate's pass produced nothing. If fragments is still empty,
		// showTab finds no fragment and shows nothing.
		if (fragments == null || fragments.size() == 0) {
			// 刚启动，因为数据为空，先初始化数据
			initFraments();
		}
		showTab(fragments.containsKey(firstTabId) ? firstTabId : currentTabId);//默认展示
	}

	/**
	 * Builds a tab view for every menu, including those opened outside this screen. Tabs for
	 * "message", "more" and "quanzi" are kept for the red dots. A menu marked selected starts as
	 * currentBtn.
	 */
	private void initMenuView() {
		buttonMenu = (LinearLayout) findViewById(R.id.btns_group);

		indexf_menugroup = (RadioGroup) findViewById(R.id.indexf_menugroup);
		ArrayList<Menu> footMenus = MenuUtil.getMenus(this);// 解析完毕
		// 循环获取的数据放入集合中
		for (int i = 0; i < footMenus.size(); i++) {
			final Menu menu = footMenus.get(i);
			//每个菜单标签
			View tab = getTabMenuView(indexf_menugroup, i, menu);
			if ("message".equals(menu.getId())) {
				mTabIM = tab;
			}
			if ("more".equals(menu.getId())) {
				mTabMore = tab;
			}
			if ("quanzi".equals(menu.getId())) {
				mTabCircle = tab;
			}
			if (menu.isSelected()) {
				currentBtn = tab;
				tab.setSelected(true);
			}
			indexf_menugroup.addView(tab);
		}
	}

	/**
	 * true makes btns_group visible; false sets it to GONE, so it takes no space.
	 */
	public void hiddenButtonMenu(boolean mmenu) {
		if (mmenu) {
			buttonMenu.setVisibility(View.VISIBLE);

		} else {
			buttonMenu.setVisibility(View.GONE);

		}

	}

	/**
	 * Inflates without attaching; initMenuView adds the view itself. HTML5, third-party and sprite
	 * menus get their normal and "on" icons by drawable name from AppConstant.packageName, and
	 * getIdentifier returns 0 for a missing name, which falls back to the default tab bar icons.
	 * Those two icons are combined into a StateListDrawable for the selected state. Other menus
	 * resolve a single icon through Utils.
	 */
	private View getTabMenuView(ViewGroup indexf_menugroup, int index,
			final Menu menu) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.mobark_tab_indicator, indexf_menugroup, false);
		// 标题
		TextView tab_menu_tem = (TextView) layout
				.findViewById(R.id.tab_menu_tem);
		ColorStateList colorStateList = getResources().getColorStateList(
				R.color.menu_font_colorstyle);
		tab_menu_tem.setTextColor(colorStateList);
		tab_menu_tem.setText(menu.getTitle());
		int menuImgRes = 0;
		if (menu.isHtml5() || menu.isThird() || menu.isSprite()) {
			menuImgRes = getResources().getIdentifier(menu.getIcon(),
					"drawable", AppConstant.packageName);
			if (menuImgRes == 0) {
				menuImgRes = R.drawable.mobark_tabbar_default;
			}

			int menuImgResOn = getResources().getIdentifier(menu.getIconOn(),
					"drawable", AppConstant.packageName);
			if (menuImgResOn == 0) {
				menuImgResOn = R.drawable.mobark_tabbar_default_on;
			}
			StateListDrawable tabbarDrawable = AppConstant.getTabbarDrawable(
					this, menuImgRes, menuImgResOn);
			tab_menu_tem.setCompoundDrawablesWithIntrinsicBounds(null,
					tabbarDrawable, null, null);
		} else {
			menuImgRes = Utils
					.getResourcesIdentifier(this, (menu.getIcon()));
			tab_menu_tem.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(menuImgRes), null, null);
		}
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View tabView) {
				// Runs before the guard below, so a second tap on the tab that is already selected
				// still counts toward a double tap.
				doubleClickTab(menu.getId());
				// 已经选中，或正在打开第三方应用，都不处理相应
				if (tabView.isSelected() || openingThirdApp) {
					return;
				}
				// In-screen menus switch fragments. Third-party menus post OPEN_APP with apptype
				// "2", set openingThirdApp and return without moving the selection. Any other menu
				// opens its activity by class name and then marks its tab as selected.
				boolean in = menu.isIn();
				if (in) {
					// 显示的菜单
					showTab(menu.getId());
				} else {
					if (menu.isThird()) {
						AppDataInfo currentDataInfo = new AppDataInfo();
						currentDataInfo.appid_ = menu.getParam();
						currentDataInfo.apptype = "2";
						currentDataInfo.scheme = menu.getScheme();
						currentDataInfo.name_ = menu.getTitle();
						Message msg = new Message();
						msg.what = OPEN_APP;
						msg.obj = currentDataInfo;
						mHandler.sendMessage(msg);
						openingThirdApp = true;
						return;
					} else {
						ActivityUtil.openActivity(MainActivity.this,
								menu.getClassPhone());
					}
				}
				if(currentBtn!=null){
					currentBtn.setSelected(false);
				}
				tabView.setSelected(true);
				currentBtn = tabView;
			}
		});
		// The id is the tab's position and the tag is the menu id. The SELECT_TAB case and
		// getHolidaySkinImage find tabs by that tag.
		layout.setId(index);
		layout.setTag(menu.getId());
		return layout;
	}

	/**
	 * Posts to mHandler instead of switching directly, so the switch happens later on the
	 * handler's thread, and the method returns before the tab changes.
	 */
	public void selectTab(String tabId) {
		Message msg = new Message();
		msg.what = SELECT_TAB;
		msg.obj = tabId;
		mHandler.sendMessage(msg);
	}

	/**
	 * An id without a fragment leaves everything as it was. Otherwise the target is resumed if
	 * already added, or added to center_frame. Then one transaction shows it, and one more
	 * transaction each hides every other added fragment.
	 */
	public void showTab(String tabId) {

		Fragment fragment = fragments.get(tabId);
		if (fragment == null) {
			return;
		}
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			// Calls the fragment's callbacks directly. The fragment manager's own lifecycle state
			// for these fragments does not change.
			currentFragment.onPause();
		}
		// 通过FragmentTransaction的show/hide切换页面，未添加的页面先添加
		isShowFirst = false;
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ArkSysLogUtil.getInstance().getLogger().d("Main " + fragment.getClass().getSimpleName() + "add()");
			try {
				// Removes any earlier record of this fragment before adding it. If the removal
				// throws, the error is only printed and the add still runs.
				getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();;
			} catch (Exception e) {
				e.printStackTrace();
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.center_frame, fragment).commitAllowingStateLoss();;
			ArkSysLogUtil.getInstance().getLogger().d("Main " + fragment.getClass().getSimpleName() + "add() finish");
		}

		Set<String> keySet = fragments.keySet();
		for (String key : keySet) {
			Fragment fragmenttmp = fragments.get(key);
			if (tabId.equals(key)) {
				getSupportFragmentManager().beginTransaction().show(fragmenttmp).commitAllowingStateLoss();
				fragmenttmp.setUserVisibleHint(true);
			} else if (fragmenttmp.isAdded()) {
				// Only a page that was shown is hidden: hiding one never added would attach and
				// create it without its view, and its handlers would then reach missing views.
				getSupportFragmentManager().beginTransaction().hide(fragmenttmp).commitAllowingStateLoss();
			}
		}
		currentTabId = tabId;
	}

	// 双击同一标签的检测
	private long doubleClickTime = 0; // 上次点击的时间
	private String doubleClickTabId = "";

	/**
	 * Two taps on the same tab within 300 ms count as a double tap, and it acts only when the
	 * current fragment is an IMFragment. Example: taps on "message" at t=1000 and t=1250 differ by
	 * 250, which is within 300, so doubClick runs.
	 */
	private void doubleClickTab(String tabId) {
		if (doubleClickTabId.equals(tabId)
				&& (System.currentTimeMillis() - doubleClickTime <= 300)) {
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof IMFragment) {
				IMFragment fg = (IMFragment) currentFragment;
				fg.doubClick();
				doubleClickTime = 0;
				doubleClickTabId = "";
			}
		}
		doubleClickTime = System.currentTimeMillis();
		doubleClickTabId = tabId;
	}

	/**
	 * Returns null when currentTabId has no fragment.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTabId);
	}

	// 传递返回键的抬起事件
	public void onBackPressed() {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null && currentFragment instanceof BaseFragment) {
			BaseFragment bf = (BaseFragment) currentFragment;
			boolean defaultBack = bf.isDefaultBack();//true退出应用
			if (defaultBack) {
				ExitApp();
			}else{
				//自定义返回
				bf.onCustomBackPressed();
			}
		}
	}

	/**
	 * Starts the launcher with NEW_TASK. The task goes to the background and this activity is not
	 * finished.
	 */
	private void ExitApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * 显示更新标志
	 */
	public void setIMFlag() {
		if (mTabIM != null) {
			View redDot = mTabIM.findViewById(R.id.tab_menu_tip);
			if (redDot != null) {
				if (IMUtil.hasUnRead(this)) {
					redDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
				}
			}
		}

	}
	
	/**
	 * 更新圈子流标志
	 */
	public void setCircleFlag(boolean isShow) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mTabCircle != null) {
					View redDot = mTabCircle.findViewById(R.id.tab_menu_tip);
					if (redDot != null) {
						if (isShow) {
							redDot.setVisibility(View.VISIBLE);
						} else {
							redDot.setVisibility(View.GONE);
						}
						CircleUtils.saveCircleHasUnRead(MainActivity.this, isShow);
					}
				}
			}
		});
	}

	/**
	 * Reads the circle dot's current visibility. It returns false when there is no circle tab or
	 * dot.
	 */
	public boolean getIsCircleFlagVisible() {
		boolean visible = false;
		if (mTabCircle != null) {
			View redDot = mTabCircle.findViewById(R.id.tab_menu_tip);
			if (redDot != null) {
				visible = redDot.getVisibility() == View.VISIBLE;
			}
		}
		return visible;
	}
	
	/**
	 * 显示更多标志
	 */
	public void setMoreFlag() {
		if (mTabMore != null) {
			View redDot = mTabMore.findViewById(R.id.tab_menu_tip);
			if (redDot != null) {
				if (PushMsgManager.getInstance(this).hasUnRead()) {
					redDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Set when a third-party tab posts OPEN_APP. It is cleared when the user cancels the install
	 * prompt or when the reply carrying a TABCheckAppInfoRsp is handled. While it is true, tab
	 * taps are ignored.
	 */
	private boolean openingThirdApp = false;// 正在打开第三方应用,防止重复打开或者重复检应用权限

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case OPEN_APP:
				showProgressBar();
				final AppDataInfo currentDataInfo = (AppDataInfo) msg.obj;
				// If the app is not found locally, a prompt is shown. The negative-slot button,
				// labelled with the OK text, goes on to the check with no local info. The
				// positive-slot button, labelled cancel, ends the attempt.
				final AppDataInfo appInfo = AppManager.getInstance().getApp(
						currentDataInfo.appid_, currentDataInfo.apptype);
				// 本地没有该应用提示是否以打开
				if (appInfo == null) {
					new CustomDialog.Builder(this).setIconVisible(false)
							.setTitle(R.string.app_update_tip).setTitleInCenter(true)
							.setMessage(currentDataInfo.name_+getResources().getString(R.string.tab_appinstall))
							.setMessageTxtGravity(Gravity.CENTER)
							.setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doCheckApp(currentDataInfo, appInfo);
									dialog.dismiss();
								}
							}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideProgressBar();
							openingThirdApp = false;
							dialog.dismiss();

						}
					}).create().show();
				} else {
					doCheckApp(currentDataInfo, appInfo);
				}
				break;
			case SELECT_TAB:
				String tabId = (String) msg.obj;
				// Selects the first tab whose tag matches tabId and shows that tab. If no tag
				// matches, the selection and the fragment stay as they were.
				if (indexf_menugroup != null) {
					int radioCount = indexf_menugroup.getChildCount();
					for (int i = 0; i < radioCount; i++) {
						View child = indexf_menugroup.getChildAt(i);
						if (child != null) {
							Object tag2 = child.getTag();
							if (tag2 != null && tag2 instanceof String) {
								String id = (String) tag2;
								if (tabId.equals(id)) {// 找到需要显示的页面
									if (currentBtn != null) {
										currentBtn.setSelected(false);
									}
									child.setSelected(true);
									currentBtn = child;
									showTab(tabId);
									break;
								}
							}
						}
					}
				}
				break;
			case 1010:
				hideProgressBar();
				// Installed apps go to AppBiz.doCheckAppBiz. For apps that are not installed, a
				// permitted app opens AppDetailActivity with its appid and apptype, and a refused
				// one shows the server message. A failed reply also shows the server message.
				if(msg.obj instanceof TABCheckAppInfoRsp){
					TABCheckAppInfoRsp cir=(TABCheckAppInfoRsp)msg.obj;
					if(cir.isOK()){
						if(cir.isInstalled){// 本地存在应用
							AppBiz.doCheckAppBiz(this, cir, cir.currentDataInfo);
						}else{//本地不存在该应用
							if(cir.isPermit()){//有权限
								Intent intent = new Intent();
								intent.setClass(this, AppDetailActivity.class);
								intent.putExtra("appid", cir.currentDataInfo.appid_);
								intent.putExtra("apptype", cir.currentDataInfo.apptype);
								startActivity(intent);
							}else{//无权限
								showToast(cir.getResultmessage());
							}
						}
					}else{
						showToast(cir.getResultmessage());
					}
					openingThirdApp = false;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 检测第三方应用版本信息
	 * @param currentDataInfo
	 * @param appInfo
	 */
	private void doCheckApp(AppDataInfo currentDataInfo, AppDataInfo appInfo) {
		CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
		cReq.appid_ = currentDataInfo.appid_;
		cReq.appVersion = (appInfo == null) ? "1.0" : appInfo.version_;
		cReq.apptype = currentDataInfo.apptype;
		cReq.scheme = currentDataInfo.scheme;
		TABCheckAppInfoRsp cRsp = new TABCheckAppInfoRsp();
		cRsp.currentDataInfo = appInfo != null ? appInfo : currentDataInfo;
		cRsp.isInstalled = (appInfo != null);
		sendHttpMsg(cReq, cRsp);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_main);
		// 半透明黑色背景
		halfBackView = findViewById(R.id.half_background);
		// 频道背景（圈子）
		channelBackView = findViewById(R.id.channel_background);
		inputView = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
		fragmentLayout = (FrameLayout) findViewById(R.id.center_frame);
		Policy policy = GlobalSet.policy;
		if (policy != null && "1".equals(policy.modifypwdnow)) {
			dialog = new MessageDialog.Builder(this)

					.setContent(R.string.modify_password_for_security)
					.setOKButton2(
							getResources().getString(
									R.string.modify_password_right_now),
							new MessageDialog.Builder.OnOKClickListener() {
								@Override
								public void onOKClick(View v) {
									Intent intent = new Intent(MainActivity.this,
											PwdModifyActivity.class);
									startActivityForResult(intent,
											FORCED_CHANGE_PASSWORD);
								}
							}).create();
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FORCED_CHANGE_PASSWORD) {
			if (resultCode == Activity.RESULT_OK) {
				dialog.dismiss();
			}
		}else if (requestCode == ScreenRecordManager.REQUEST_MEDIA_PROJECTION){
			// The projection permission result goes to the manager that launched the capture
			// intent in onScreenEntityEvent.
			mScreenRecordManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Returns null when "contact" is not an in-screen menu or its fragment failed to load;
	 * getImFragment does the same for "message".
	 */
	public Fragment getContactFragment() {
		return fragments.get("contact");
	}

	public Fragment getImFragment() {
		return fragments.get("message");
	}

	/**
	 * Public and replaceable through setHandler. The default handler turns CONTACT_OK and
	 * CONTACT_ERROR into RefreshContact posts on EventBus and ignores every other code.
	 */
	public Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case CONTACT_OK:
					contactIsOk = true;
					RefreshContact refreshContact = new RefreshContact();
					refreshContact.contactIsOk = true;
					EventBus.getDefault().post(refreshContact); // 通讯录初始化完毕，通知刷新
					break;
				case CONTACT_ERROR:
					contactIsOk = true;
					RefreshContact rm2 = new RefreshContact();
					rm2.contactIsOk = false;
					EventBus.getDefault().post(rm2);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * The contact login: the contact server address is set first, then the login's result
	 * (1000 ok, 1001 failure) becomes the login status of ContactFrameworkManager and reaches the
	 * current MyHandler as CONTACT_OK once the contact data are synced (followed by 1, "data
	 * available") or CONTACT_ERROR. Returns once the login has answered.
	 */
	private void startContactLogin() {
		// The status is STATUS_LOGGING until the first reply arrives.
		final ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		manager.init(getApplicationContext(), AppConstant.getCurrentContactLoginName(), GlobalSet.MOSSSL_URL);
		manager.setLoginstatus(ContactFrameworkManager.STATUS_LOGGING);
		// Counted down by the first message of any kind, so a failed login also releases the wait.
		final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
		InitUtil.initContact(this, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answered.countDown();
				// The failure path reads MyHandler when the reply arrives. The success path reads
				// it again when the sync finishes, so a handler set through setHandler in between
				// receives CONTACT_OK. The error message carries the reply's obj.
				Handler target = MyHandler;
				if (msg.what == com.welmerex.mos.connect.Constants.LOGIN_OK) {
					manager.setLoginstatus(ContactFrameworkManager.STATUS_OK);
					manager.tosyncdata(new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message synced) {
							if (MyHandler != null) {
								MyHandler.sendEmptyMessage(CONTACT_OK);
								MyHandler.sendEmptyMessage(1);
							}
						}
					}, false);
				} else {
					manager.setLoginstatus(ContactFrameworkManager.STATUS_FAILED);
					if (target != null) {
						Message error = target.obtainMessage(CONTACT_ERROR, msg.obj);
						target.sendMessage(error);
					}
				}
			}
		});
		// the IM logs in after this (on the same thread) with the IM account that the login answers
		try {
			// Waits at most 30 seconds. On timeout it returns with the status still
			// STATUS_LOGGING, and on interruption it restores the thread's interrupt flag.
			answered.await(30, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * After this call, contact results go to the given handler. contactIsOk and the RefreshContact
	 * posts are then no longer set by the default handler.
	 */
	public void setHandler(Handler contactInitHandler) {
		MyHandler = contactInitHandler;
	}

	/**
	 * For "quanzi", the stored unread flag is restored only while the saved login id matches the
	 * current account. Example: if the saved id is userA and the current account is userB, the id
	 * becomes userB and the stored flag is reset to false, without changing the dot.
	 */
	private void refreshMenuDots() {
		if (MenuUtil.isLicensePage(this, "message")) {
			// 即时通讯页的小红点更新
			setIMFlag();
		} else {
			setMoreFlag();
		}
		if (MenuUtil.isLicensePage(this, "quanzi")) {
			// 圈子的小红点更新
			if (CircleUtils.getLoginId(this).equals(
					Global.getInstance().getPersonInfo().getAccount())) {
				setCircleFlag(CircleUtils.getCircleHasUnRead(this));
			}
			else {
				CircleUtils.saveLoginId(this, Global.getInstance().getPersonInfo().getAccount());
				CircleUtils.saveCircleHasUnRead(this, false);
			}
		}

	}

	/**
	 * Loads each logo image into the memory and disk cache with no listener. The banner default
	 * image stands in while an image is loading, missing or failed.
	 */
	private void initWorkspaceBroadcast() {

		ArrayList<LogoInfo> infos = GlobalSet.getLogoInfos();
		if (infos.size() > 0) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.mobark_work_banner_default)
					.showImageOnFail(R.drawable.mobark_work_banner_default)
					.showImageOnLoading(R.drawable.mobark_work_banner_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			for (int i = 0; i < infos.size(); i++) {
				imageLoader.loadImage(
						Global.getInstance().getImageUrl(
								infos.get(i).getLogoImage()), imageOptions, null);
			}
		}

	}

	/**
	 * Saves nothing, not even the base state, so a recreated activity builds its tabs and
	 * fragments from the menus in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@SuppressWarnings("deprecation")
	private void languageSet() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		boolean languageSet = intent.getBooleanExtra("languageSet", false);
		if (languageSet) {
			String language = com.welmerex.mos.contact.utils.ActivityUtil.getPreference(
					getApplicationContext(), "language", "", false);
			if ("en".equals(language)) {
				Resources resources = getResources();
				Configuration confiObj = resources.getConfiguration();
				DisplayMetrics dm = resources.getDisplayMetrics();
				confiObj.locale = Locale.ENGLISH;
				resources.updateConfiguration(confiObj, dm);
			} else if ("cn".equals(language)) {
				Resources resources = getResources();
				Configuration confiObj = resources.getConfiguration();
				DisplayMetrics dm = resources.getDisplayMetrics();
				confiObj.locale = Locale.SIMPLIFIED_CHINESE;
				resources.updateConfiguration(confiObj, dm);
			}
		}
	}

	/**
	 * 获取开机启动图
	 */
	private void getStartupImage() {
		GetStartupImageEvent req = new GetStartupImageEvent();
		GetStartupImageRsp rsp = new GetStartupImageRsp();
		sendHttpMsg(req, rsp);
	}

	/**
	 * 获取广告页图片信息
	 */
	public void getAdvertisementPage() {
		// 先删除前一次缓存的广告页图片
		FileUtils.deleteFolder(new File(Utils.getSysDirectory("advertisement_img_files")));
		GetAdvertisementEvent req = new GetAdvertisementEvent();
		AdvertisementShowRsp rsp = new AdvertisementShowRsp();
		sendHttpMsg(req, rsp);
		GlobalConfig.AdvertisementShow = true;
	}

	/**
	 * With a valid skin, a background image is preferred over a background color, and a color of 0
	 * means none. Each tab's dot, text color and icon (looked up by menu id) are replaced only
	 * when the skin supplies them. With no valid skin, the old skin is removed and a new one is
	 * requested. The tabs must already exist, which onCreate ensures.
	 */
	protected void getHolidaySkinImage() {
		if (HolidaySkinHelper.getInstance(this).checkValid()) {
			if (indexf_menugroup != null) {
				if (HolidaySkinHelper.getInstance(this).getBackgroundImage(this) != null) {
					indexf_menugroup.setBackground(HolidaySkinHelper.getInstance(this).getBackgroundImage(this));
				} else if (HolidaySkinHelper.getInstance(this).getBackgroundColor() != 0) {
					indexf_menugroup.setBackgroundColor(HolidaySkinHelper.getInstance(this).getBackgroundColor());

				}

				int radioCount = indexf_menugroup.getChildCount();
				for (int i = 0; i < radioCount; i++) {
					View child = indexf_menugroup.getChildAt(i);
					if (child != null) {
						Object tag2 = child.getTag();
						if (tag2 != null && tag2 instanceof String) {
							String id = (String) tag2;
							TextView tab_menu_tem = (TextView) child
									.findViewById(R.id.tab_menu_tem);
							// The cast needs tab_menu_tip in mobark_tab_indicator to be an
							// ImageView.
							ImageView tab_tip = (ImageView) child.findViewById(R.id.tab_menu_tip);
							if (HolidaySkinHelper.getInstance(this).getNewMessagePointColor() != null) {
								tab_tip.setImageDrawable(HolidaySkinHelper.getInstance(this).getNewMessagePointColor());
							}
							if (HolidaySkinHelper.getInstance(this).getTabColor() != null) {
								tab_menu_tem.setTextColor(HolidaySkinHelper.getInstance(this).getTabColor());
							}
							if (HolidaySkinHelper.getInstance(this).getTabImage(this, id) != null) {
								tab_menu_tem.setCompoundDrawablesWithIntrinsicBounds(null, HolidaySkinHelper.getInstance(this).getTabImage(this, id), null, null);
							}
						}
					}
				}

			}
		} else {
			HolidaySkinHelper.getInstance(this).removeSkin();
			GetHolidaySkinEvent req = new GetHolidaySkinEvent();
			GetHolidaySkinImageRsp rsp = new GetHolidaySkinImageRsp();
			sendHttpMsg(req, rsp);
		}
	}

	/**
	 * Shows or hides the half-transparent backdrop found in initLayout; showChannelBackgroud does
	 * the same for the channel backdrop.
	 */
	public void showHalfBackground(boolean show) {
		if (show) {
			halfBackView.setVisibility(View.VISIBLE);
		} else {
			halfBackView.setVisibility(View.GONE);
		}
	}

	public void showChannelBackgroud(boolean show) {
		if (show) {
			channelBackView.setVisibility(View.VISIBLE);
		} else {
			channelBackView.setVisibility(View.GONE);
		}

	}

	/**
	 * Each overload passes down to the five-argument form, with a null hint and the nickname flags
	 * false unless given.
	 */
	public void showInputWindow(
			ChannelInputLinearlayout.OnCircleSendListener l,WorkGroupPersoninfo info) {
		showInputWindow(null, l,info);
	}

	public void showInputWindow(
			ChannelInputLinearlayout.OnCircleSendListener l,WorkGroupPersoninfo info,boolean isCanNickname,boolean isDefaultNickname) {
		showInputWindow(null, l,info,isCanNickname,isDefaultNickname);
	}

	public void showInputWindow(String editTextHint,
			ChannelInputLinearlayout.OnCircleSendListener l, WorkGroupPersoninfo info) {
		showInputWindow(editTextHint,l,info,false,false);
	}

	/**
	 * An empty or null hint uses the input view's default text. Circle buttons are enabled only
	 * when a WorkGroupPersoninfo is given.
	 */
	public void showInputWindow(String editTextHint,
			ChannelInputLinearlayout.OnCircleSendListener l,WorkGroupPersoninfo info,boolean isCanNickname,boolean isDefaultNickname) {
		inputView.setOnCircleSendListener(l);
		inputView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(editTextHint)) {
			inputView.showEditText();
		} else {
			inputView.showEditText(editTextHint);
		}
		if(info != null) {
			inputView.enableCircleButtons(info,isCanNickname,isDefaultNickname);
		}
	}

	/**
	 * Does nothing unless the input view is visible.
	 */
	public void hideInputWindow() {
		if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
			inputView.hideEditText();
			inputView.setVisibility(View.GONE);
		}
	}

	private GestureDetector mGestureDetector;
	/**
	 * A fling has to cover more than 400 pixels. Because of the velocity threshold of 0, any speed
	 * other than exactly 0 passes.
	 */
	private int verticalMinDistance = 400;
	private int minVelocity = 0;

	private void initGesture() {
		// Uses this activity as the listener. It is created early in onCreate, before
		// dispatchTouchEvent feeds it events.
		mGestureDetector = new GestureDetector(this);
	}

	/**
	 * Returns false in every case, so a fling is never consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
			final float velocityY) {

		// 从右向左滑动（左移）
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {

		}

		// 从上向下滑动（下移）
		else if (e2.getY() - e1.getY() > verticalMinDistance
				&& Math.abs(velocityY) > minVelocity) {

		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Forwards to the same detector that dispatchTouchEvent feeds.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Every event reaches the gesture detector first. An ACTION_DOWN outside the visible input
	 * view hides that view and returns true without passing the event on, so the tap does not also
	 * reach the view underneath.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			mGestureDetector.onTouchEvent(ev);
			// 输入框显示时，按下点在输入框范围外则收起输入框
			if (inputView != null && inputView.getVisibility() == View.VISIBLE
					&& ev.getAction() == MotionEvent.ACTION_DOWN
					&& !CircleUtils.inRangeOfView(inputView, ev)) {
				hideInputWindow();
				flag = true;
			} else {
				flag = super.dispatchTouchEvent(ev);
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 语音唤醒工作台页面【首页】
	 */
	public void voiceOpenWorktable() {
		showTab("worktable");
		ArrayList<Menu> footMenus = MenuUtil.getMenus(this);// 解析完毕
		for (int i = 0; i < footMenus.size(); i++) {
			final Menu menu = footMenus.get(i);
			if (menu.getType().equals("worktable")) {
				if (currentBtn != null) {
					currentBtn.setSelected(false);
				}
				indexf_menugroup.getChildAt(i).setSelected(true);
				currentBtn = indexf_menugroup.getChildAt(i);
				break;
			}
		}
	}
	/**
	 * new Handler() binds to the caller's thread, so the caller needs a Looper. Example: a delay
	 * of 1000 runs sendBroadcast one second later on that thread.
	 */
	public static void sendBroadcastDelayed(final Context context, final Intent intent, long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		}, delay);
	}

	/**
	 * 切换到工作台并广播要打开的应用
	 */
	private void openAppsuccess(String overall_search_content){
		voiceOpenWorktable();
		Intent intent = new Intent();
		intent.setAction("openapp");
		intent.setPackage(getPackageName());
		intent.putExtra("appsname", overall_search_content);
		if (GlobalConfig.sendAtFirstTime) {
			sendBroadcastDelayed(this, intent, 1000);
			GlobalConfig.sendAtFirstTime = false;
		} else {
			sendBroadcast(intent);
		}

	}

	class JumpToWorktable extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only for "openworktable". The intent's "appname" becomes the name
			// broadcast by openAppsuccess.
			if (intent.getAction().equals("openworktable")){
				openAppsuccess(intent.getStringExtra("appname"));
			}
		}
	}



}
