/*
 * Base activity for the main screens: it builds the shared title bar, turns launch-intent flags
 * into delayed navigation messages, and starts analytics, MDM, push, location and screen-lock
 * services when initBiz runs. Replies sent through sendHttpMsg and all internal events go to one
 * main-thread Handler, mHandler. Its handleMessage first gives every message to the subclass hook
 * initHandler(Message) and then to its own switch. The startup-image cases share the db field, the
 * image lists and the defaultImage map between download callbacks and the INSERT_DB case.
 * Subclasses must install a layout in initLayout, because onCreate looks up the title-bar views
 * right after it.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.export.LoginResultInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.export.SettingInfo;
import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AdvertisementInfo;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.HolidaySkinInfo;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.SavedList;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.event.more.LocationReportEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.AdvertisementShowRsp;
import com.welmerex.mobileark.net.rsp.GetHolidaySkinImageRsp;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.receiver.MyBroadCastReceiver;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.ImShareActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.ClassifyActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mobileark.ui.widget.AppSettingsDialog;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.ScreenObserver;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.ScreenShotListener;
import com.welmerex.util.StringUtil;
import com.welmerex.util.SystemUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sangfor.ssl.SangforAuth;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission callbacks so that EasyPermissions, fed from
 * onRequestPermissionsResult, reports grants and denials back to this activity.
 */
public abstract class BaseMainActivity extends BaseBaseActivity implements EasyPermissions.PermissionCallbacks {

	private static final String TAG = BaseMainActivity.class.getSimpleName();

	/** 退出消息 **/
	private static final int EXIT_MSGNO = 200;

	/**
	 * Message number for a PushAppInstall whose download URL should be fetched; public so code
	 * outside this class can post it to mHandler.
	 */
	public static final int GETAPPDOWNURL_MSGNO = 134;

	/**
	 * Private message numbers for mHandler. The navigation ones are posted by initOtherAction
	 * after a one-second delay, RESTARTPAGEBYID by reDoOtherAction and LOGOUT by onActivityResult.
	 * Values must stay distinct from each other and from the response numbers arriving through
	 * sendHttpMsg, or a case would fire for the wrong message.
	 */
	private static final int OPENALERT_APPINSTALL_MSGNO = 132;
	private static final int GOEVENTLIST_MSGNO = 133;
	private static final int GOPUSHLIST_MSGNO = 131;
	private static final int BAIDULOC_EVE = 129;
	private static final int LOGOUT_MSGNO = 130;
	private static final int GONOTICELIST_MSGNO = 135;
	private static final int GOCHANNELLIST_MSGNO = 136;
	private static final int GOMESSAGETAB_MSGNO = 137;
	private static final int RESTARTPAGEBYID_MSGNO = 8193;
	private static final int GOIM_SHARE_MSGNO = 8194;
	private static final int GOSUGGESTION_MSGNO = 144;
	private static final int GOWORKCIRLESHARE_MSGNO = 145;
	private static final int GOQUANZI_MSGNO = 146;
	private static final int SPRITEAPP_MSGNO = 147;

	/**
	 * Request code for the device-admin prompt started in initMdm; when it returns RESULT_OK,
	 * onActivityResult starts the lock service and the usage polling.
	 */
	public static final int RESAULT_ENABLE = 4;

	/**
	 * Read from the launching intent's isSso extra; checkLogin uses it to move the task to the
	 * back once, and initBiz copies it into LockTask.isSso.
	 */
	protected boolean isSso;

	public ImageView backImage;
	public TextView titleText;
	protected ImageView mobark_img_first;
	protected ImageView mobark_img_second;
	protected ImageView mobark_img_third;
	/**
	 * Stored by the GETAPPDOWNURL case and read later by the case that receives the
	 * GetAppDownloadUrlRsp, to fill in the app id and version; the two cases rely on this field
	 * between request and reply.
	 */
	private PushAppInstall appPush;
	protected TextView mobark_img_num;
	public FhProgressDialog mProgressBar = null;
	/**
	 * Chooses the EXIT_MSGNO branch: false sends the user to the home screen, true signs in again;
	 * only onActivityResult sets it, just before posting LOGOUT_MSGNO.
	 */
	boolean isDoReLogin = false;
	SharedPreferencesHelper sph = null;
	/**
	 * Created on the main thread by initHandler during onCreate, so it is null for anything that
	 * posts to it earlier.
	 */
	protected Handler mHandler = null;
	private ScreenObserver mScreenObserver;

	private NotificationManager mNotificationManager;
	private MyBroadCastReceiver noticeBroadcastReciver;

	/**
	 * Request code whose RESULT_OK reply in onActivityResult triggers logout followed by relogin.
	 */
	public static final int CLOSE_MAINACTIVITY = 999;

	/**
	 * Milliseconds at the start of onCreate; kept for subclasses, nothing in this class reads it.
	 */
	protected long initStartTime;

	/**
	 * When set, onActivityResult forwards every result to its ability listener through
	 * JsActivityResults before checking its own request codes.
	 */
	public Html5Fragment html5Fragment = null;

	/**
	 * Order matters: orientation is requested before any layout, initLayout must install the
	 * content view before findAllButton looks up views, and initHandler must run before any sender
	 * uses mHandler. Analytics setup and the startup-image database helper run on a worker thread,
	 * so loadingImageDbHelper can still be null for a short time after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStartTime = new Date().getTime();

		ThreadManager.executeOnSubThread(() -> {
			initUAA();
			loadingImageDbHelper = new LoadingImageDbHelper("LoadingImg.db", null, 3);
		});

		ArkSysLogUtil.getInstance().getLogger().d("onCreate start init");
		ActivityUtil.setNoTitle(this);
		CircleUtils.StatusBarLightModeTransparent(this);
		// Pads are fixed to landscape. High-definition phones follow PHONEHD_SCREEN_TYPE: "all"
		// locks to the orientation the screen has now, and any value other than the three listed
		// leaves the orientation unset. All other devices are fixed to portrait.
		if (ActivityUtil.isPad(BaseMainActivity.this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (ActivityUtil.isPhoneHD(this)) {
			if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("all")) {
				if (Utils.isScreenOriatationPortrait(this)) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("portrait")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("landscape")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		isSso = getIntent().getBooleanExtra("isSso", false);

		AppConstant.isNeedUpdateFace = false;

		initLayout();
		initHandler();
		findAllButton();
		initButtonCallBack();
		// Registered with the screen stack so popAllActivityExceptOne can close it; onDestroy pops
		// it again.
		ActivityManager.getScreenManager().pushActivity(this);
		// Only fetches the NotificationManager; onResume depends on this having run, because it
		// calls cancelAll on the field.
		cancelNotity();
	}

	/**
	 * Runs on the worker thread started in onCreate. It sets up the analytics log, then
	 * initializes the agent with server address, organization id, package name and version name.
	 * The screenshot listener is posted to the main handler so it starts on the UI thread.
	 */
	private void initUAA() {
		ArkSysLogUtil.getInstance().getLogger().d("UAA INIT");
		MobileArkUAAAgent uaaAgent = MobileArkUAAAgent.getInstance(getApplicationContext());
		uaaAgent.initLog("UAALog", AppConstant.getUAALogRootPath(), ConfigUtil.getInstance().LOG_ENABLE_FILE,
				ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);
		OaSetInfo settingInfo = ServerSet.getSettingInfo(getApplicationContext());
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		uaaAgent.init(MobileArkUAAAgent.HttpType.HTTPS, settingInfo.getIp(), String.valueOf(settingInfo.getPort()),
				settingInfo.getEcid(), getPackageName(), info.versionName, AppConstant.ESN, 30, "2");

		// Creates the nickname singleton here on the worker thread rather than on the first
		// screenshot report.
		UAANickNames.getInstance();

		ThreadManager.getMainHandler().post(() -> {
			ScreenShotListener listener = ScreenShotListener.newInstance(BaseMainActivity.this);
			listener.setListener(new ScreenShotListener.OnScreenShotListener() {

				@Override
				public void onShot(String imagePath) {
					// The reported object stays empty unless the top activity is a chat or a
					// personal-info page. A chat with a group id reports the name alone; otherwise
					// name(loginName), e.g. name Sales with login s01 gives Sales(s01).
					String activityObject = "";
					Activity topActivity = ((MobileArkApplication) BaseMainActivity.this.getApplication()).getTopActivity();
					if (topActivity instanceof MessageChatActivity) {
						BTUserItem item = ((MessageChatActivity) topActivity).mUserItem;
						if (StringUtil.isNotEmpty(item.getGroupID())) {
							activityObject = item.getName();
						} else {
							activityObject = item.getName() + "(" + item.getLoginName() + ")";
						}
					} else if (topActivity instanceof PersonalInfoActivity) {
						EnterDetailInfo enterDetailInfo = ((PersonalInfoActivity) topActivity).getPersonDetailInfo();
						if (enterDetailInfo != null) {
							activityObject = enterDetailInfo.username + "(" + enterDetailInfo.userID + ")";
						}
					}

					// Screenshots are reported only while the application is in the foreground,
					// tagged with login id, user name, the top activity's class name and its
					// mapped view name.
					if (((MobileArkApplication) BaseMainActivity.this.getApplication()).isApplicationInForeground()) {
						uaaAgent.onScreenShot(GlobalSet.LOGIN_ID, GlobalSet.USERNAME, topActivity.getClass().getSimpleName(),
								UAANickNames.getInstance().getViewName(topActivity.getClass().getSimpleName()), activityObject);
					}
				}
			});
			listener.startListen();

		});

	}

	/**
	 * Global's context is set before super.onStart, so code that runs during start already finds
	 * it.
	 */
	@Override
	protected void onStart() {
		Global.getInstance().setContext(this.getApplicationContext());
		super.onStart();
	}

	public abstract void initLayout();

	/**
	 * Each time a main screen comes forward, this app's notifications, the launcher badge count
	 * and the push SDK's notifications are all cleared.
	 */
	@Override
	protected void onResume() {
		mNotificationManager.cancelAll();
		/** 删除快捷方式的图标的角标 */
		SystemUtil.removeNumShortCut(this.getApplicationContext());
		PushManager.getPushInstance().cleanallNotification(this.getApplicationContext());
		super.onResume();
	}

	/**
	 * Null-safe: a layout without a title view simply ignores the title.
	 */
	protected void setTitle(String titeStr) {
		if (titleText != null) {
			titleText.setText(titeStr);
		}
	}

	/**
	 * Resolves the string resource and delegates to the String overload, so the same null check
	 * applies.
	 */
	@Override
	public void setTitle(int tite) {
		this.setTitle(getResources().getString(tite));
	}

	/**
	 * Unlike setTitle, the button helpers do not check for null, so the layout must contain the
	 * views looked up in findAllButton.
	 */
	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the third button's icon before making it visible.
	 */
	protected void showThirdBtnLayout(int imgId) {
		mobark_img_third.setImageResource(imgId);
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each field is null when the subclass layout has no view with that id; later code checks only
	 * backImage and titleText for null.
	 */
	public void findAllButton() {

		backImage = (ImageView) findViewById(R.id.mobark_img_backmenu);

		titleText = (TextView) findViewById(R.id.mobark_maintitle);

		mobark_img_first = (ImageView) findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView) findViewById(R.id.mobark_img_third);
		mobark_img_num = (TextView) findViewById(R.id.mobark_img_num);

	}

	/**
	 * The back button hides any progress dialog before finishing, so no dialog is left showing on
	 * the finishing activity.
	 */
	public void initButtonCallBack() {
		if (backImage != null) {
			backImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideProgressBar();
					BaseMainActivity.this.finish();
				}
			});
		}
	}

	public boolean isProgressBarShown() {

		return ((mProgressBar != null) && mProgressBar.isShowing());
	}

	/**
	 * Dismiss is wrapped in try because it is also called from onDestroy while the window goes
	 * away; exceptions are only printed.
	 */
	public void hideProgressBar() {
		try {
			if (mProgressBar != null) {
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is created on first use and reused; a second call while it is showing does
	 * nothing.
	 */
	public void showProgressBar() {

		if (mProgressBar == null)
			mProgressBar = new FhProgressDialog(BaseMainActivity.this);

		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	/**
	 * Skipped when the activity is finishing or the text is null or empty.
	 */
	protected void showToast(String tip) {
		if (!BaseMainActivity.this.isFinishing()) {
			if (StringUtils.isNotEmpty(tip)) {
				Toast.makeText(BaseMainActivity.this, tip, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Counts above zero are shown as text, e.g. 7 shows "7"; zero or a negative count hides the
	 * badge.
	 */
	protected void showNumTxt(int num) {
		if (num > 0) {
			mobark_img_num.setText(num + "");
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Releases in this order: progress dialog, ExmobiUtil, receiver, screen observer, then the
	 * screen-stack entry. The receiver is registered only in initBiz, so unregistering is wrapped
	 * in try for screens where initBiz never ran. super.onDestroy is wrapped too, and its
	 * exceptions are only printed.
	 */
	@Override
	protected void onDestroy() {
		hideProgressBar();
		ExmobiUtil.exit(getApplicationContext());
		try {
			unregisterReceiver(noticeBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
		}
		ActivityManager.getScreenManager().popActivityOut(this);
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes nothing; it only sends a home-screen intent, so this activity stays in its task.
	 */
	public void QuitAppDialog() {
		ExitApp();
	}

	private void ExitApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Sends the request and posts the filled response to mHandler with what set to
	 * response.getMsgno(), whatever the success flag says. The reply is therefore handled on the
	 * main thread by the subclass hook and the switch, and each case must check the response
	 * itself, for example with isOK. Errors while building or sending are only printed, and then
	 * no message is posted.
	 */
	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response) {
		try {
			LightHttpClient http = new LightHttpClient();
			http.sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {

				public void onReceiveRsp(boolean success) {
					Message msg = new Message();
					msg.what = response.getMsgno();
					msg.obj = response;
					mHandler.sendMessage(msg);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The keyboard is closed first, while the focused view still has a window token.
	 */
	@Override
	public void finish() {
		closeKeybord();
		super.finish();
	}

	protected void closeKeybord() {
		if (this.getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread, which is the main thread
	 * because onCreate calls this. Every message goes to the subclass hook initHandler(Message)
	 * before the switch below, so a subclass sees even the messages handled here.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				initHandler(msg);
				switch (msg.what) {

				case BAIDULOC_EVE:

					// A single LocationInfo is wrapped in a one-element list and reported; the
					// reply comes back through sendHttpMsg under the response's own message
					// number.
					if (msg.obj != null && msg.obj instanceof LocationInfo) {
						LocationInfo locationInfo = (LocationInfo) msg.obj;
						try {
							ArrayList<LocationInfo> mLocationInfos = new ArrayList<LocationInfo>();
							mLocationInfos.add(locationInfo);
							LocationReportEvent localReq = new LocationReportEvent(mLocationInfos, BaseMainActivity.this);
							LocationReportRsp localRsp = new LocationReportRsp();
							sendHttpMsg(localReq, localRsp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;
				// isDoReLogin decides between leaving to the home screen and signing in again; it
				// is true only after CLOSE_MAINACTIVITY returned RESULT_OK.
				case EXIT_MSGNO:
					if (!isDoReLogin) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
					} else {
						Utils.doRelogin(BaseMainActivity.this);
					}

					break;

				// The logout request runs on its own thread, and the finally block posts
				// EXIT_MSGNO at once without waiting for the reply. Exit or relogin therefore
				// happens even if the request fails or is still in flight.
				case LOGOUT_MSGNO:
					try {
						Thread thread = new Thread() {
							public void run() {
								try {
									{
										LogoutReqEvent event = new LogoutReqEvent();
										LogoutRsp logoutrsp = new LogoutRsp();
										sendHttpMsg(event, logoutrsp);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						this.sendEmptyMessage(EXIT_MSGNO);
					}
					break;

				// Pads open pages by id through ActivityUtil.startPageById; phones start the
				// matching activity with FLAG_ACTIVITY_NEW_TASK. The navigation cases below follow
				// the same pattern.
				case GOPUSHLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this, "mobileark_pushlist", null);
					} else {
						Intent it = new Intent(BaseMainActivity.this, SysMsgActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				// Phones only: the share screen receives every extra of the launching intent, its
				// ACTION_TYPE extra as action and its oldtype extra as MIME type. On pads the
				// message is ignored.
				case GOIM_SHARE_MSGNO:
					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this, ImShareActivity.class);
						it.putExtra("Share_ACTION",true);
						it.putExtras(BaseMainActivity.this.getIntent().getExtras());
						String act = BaseMainActivity.this.getIntent().getStringExtra("ACTION_TYPE");
						it.setAction(act);
						BaseMainActivity.this.getIntent().getStringExtra("oldtype");

						it.setType(BaseMainActivity.this.getIntent().getStringExtra("oldtype"));
						startActivity(it);
					}
					break;
				case GOSUGGESTION_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this, "mobileark_suggestion", null);
					} else {
						Intent it = new Intent(BaseMainActivity.this, MineFeedbackActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				// Same forwarding as the IM share, but into the work-circle screen; pads ignore
				// it.
				case GOWORKCIRLESHARE_MSGNO:
					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this, ShowWorkCirleActivity.class);
						it.putExtra("Share_ACTION",true);
						it.putExtras(BaseMainActivity.this.getIntent().getExtras());
						String act = BaseMainActivity.this.getIntent().getStringExtra("ACTION_TYPE");
						it.setAction(act);
						BaseMainActivity.this.getIntent().getStringExtra("oldtype");

						it.setType(BaseMainActivity.this.getIntent().getStringExtra("oldtype"));
						startActivity(it);
					}

					break;
				case GOQUANZI_MSGNO:
					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this, CircleMessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);

					}

					break;
				case GOEVENTLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this, "mobileark_pusheventlist", null);
					} else {
						Intent it = new Intent(BaseMainActivity.this, ClassifyActivity.class);
						it.putExtra("from", "broadcast");
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				// Acts only on a GetAppDownloadUrlRsp. On success with a download URL, the app id
				// and server version come from appPush, stored by the GETAPPDOWNURL case, before
				// the response fills in the rest. On failure the server's result message is shown
				// if present.
				case 1028:
					if (msg.obj instanceof GetAppDownloadUrlRsp) {
						GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
						if (cir.isOK()) {
							if (cir.downloadurl != null) {
								AppDataInfo item = new AppDataInfo();
								if (appPush != null) {
									item.appid_ = appPush.getAppid();
									item.serversion_ = appPush.getAppVersion();
								}
								cir.parseAppDataInfo(item);
								AppBiz.doDownloadApp(BaseMainActivity.this, item, true, false, true, true);
							}

						} else {
							String resultmessage = cir.getResultmessage();
							if (StringUtils.isNotEmpty(resultmessage)) {
								Toast.makeText(BaseMainActivity.this, resultmessage, Toast.LENGTH_SHORT).show();
							}

						}
					}
					break;
				// Keeps the PushAppInstall in appPush for the reply case, then requests its
				// download URL on a new thread; the reply returns through sendHttpMsg.
				case GETAPPDOWNURL_MSGNO:
					// 下载应用
					Object ob = msg.obj;
					if (ob instanceof PushAppInstall) {
						appPush = (PushAppInstall) ob;
						if (appPush != null) {
							Thread thread = new Thread() {
								public void run() {
									try {
										GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent(appPush.getAppid(), appPush.getAppType(), appPush.getAppVersion());
										GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
										sendHttpMsg(appReq, appRsp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							thread.start();
						}
					}
					break;
				// Posted by initOtherAction when the launch intent carries an app to install;
				// PushBiz shows the install prompt.
				case OPENALERT_APPINSTALL_MSGNO:
					Object obj = msg.obj;
					if (obj instanceof PushAppInstall) {
						PushAppInstall app = (PushAppInstall) obj;
						PushBiz.showDialog(BaseMainActivity.this, app);
					}
					break;
				// Casts this activity to the pad or phone main screen, so the message may only
				// reach a subclass that is MainPadActivity on pads or MainActivity on phones; any
				// other subclass throws ClassCastException here.
				case GOMESSAGETAB_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						MainPadActivity pad = (MainPadActivity) BaseMainActivity.this;
						pad.selectTab("message");
					} else {
						MainActivity phone = (MainActivity) BaseMainActivity.this;
						phone.selectTab("message");
					}
					break;
				case GONOTICELIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this, "mobileark_pushnoticelist", null);
					} else {
						NoticeActivity.startThis(BaseMainActivity.this, "push");
					}
					break;
				// The channel code is read from this activity's launching intent, not from the
				// message.
				case GOCHANNELLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this, "mobileark_channelnoticelist", getIntent().getStringExtra("channelcode"));
					} else {
						Intent it = new Intent(BaseMainActivity.this, ContentListActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("channelcode", getIntent().getStringExtra("channelcode"));
						startActivity(it);
					}
					break;
				// The object is the data string from the launch intent, parsed as JSON with app,
				// type, appname, title (falling back to titlehead) and foreground. A missing app
				// id, or no app.json in the app's install folder, ends with a toast. Any
				// exception, including the JSONException from getBoolean when foreground is
				// absent, is only logged.
				case SPRITEAPP_MSGNO:
					String content = msg.obj.toString();
					if (StringUtils.isEmpty(content)) {
						break;
					}

					ArkPushLogUtil.getInstance().getLogger().d("received: BaseMainActivity.this");

					try {
						JSONObject jsonObject = new JSONObject(content);
						final String appId = jsonObject.optString("app");
						final String typeString = jsonObject.optString("type");
						String appname = jsonObject.optString("appname", "");
						final String title = jsonObject.optString("title", jsonObject.optString("titlehead"));
						if (StringUtils.isEmpty(appId)) {
							Toast.makeText(BaseMainActivity.this, "appId 不能为空!", Toast.LENGTH_LONG).show();
							break;
						}

						final String mAppJsonPath = Utils.getAppDirectory(AppUtils.getAppInstalledFolderName(appId, "1")).concat("app.json");
						if (!new File(mAppJsonPath).exists()) {
							Toast.makeText(BaseMainActivity.this, appname + " 该应用未安装!", Toast.LENGTH_LONG).show();
							break;
						}

						// A running app gets the message directly: foreground true passes it as a
						// live push, false as a click. An app that is not running is first checked
						// with the server.
						if (FHSpriteUtil.isRunningSpriteApp(BaseMainActivity.this, appId)) {
							if (jsonObject.getBoolean("foreground")) {
								FHSpriteUtil.pushMessage(BaseMainActivity.this, jsonObject);
							} else {
								FHSpriteUtil.pushMessageClick(BaseMainActivity.this, jsonObject);
							}
						} else {
							// The reply arrives through this listener, not through mHandler, so
							// the dialog is shown through runOnUiThread of the activity on top of
							// the screen stack. Only a permitted app with a non-empty scheme gets
							// the dialog; every other outcome is just logged.
							CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent(appId, "1", "");
							final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
							LightHttpClient client = new LightHttpClient();
							client.sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {

								@Override
								public void onReceiveRsp(boolean result) {
									if (result) {
										if (cRsp.isPermit()) {
											// 显示
											if (StringUtils.isNotEmpty(cRsp.getScheme())) {
												ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {

													@Override
													public void run() {
														try {
															final JSONObject param = new JSONObject();
															// The negative button, labeled OK, writes the
															// resolved scheme into the JSON, wraps it as {type:
															// notification, data: ...} and opens the app; the
															// positive button, labeled cancel, only dismisses.
															new CustomDialog.Builder(BaseMainActivity.this).setTitle(R.string.app_update_tip).setMessage(title)
																	.setNegativeButton(R.string.mobileark_ok_string, new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			try {
																				jsonObject.put("scheme", ExmobiUtil.parseStrForSprite(ExmobiUtil.replaceValue(cRsp.getScheme(), false)));
																				param.put("type", "notification");
																				param.put("data", jsonObject);
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																			FHSpriteUtil.openApp(BaseMainActivity.this, appId, mAppJsonPath, param, null);
																			dialog.dismiss();
																		}
																	}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																	}).create().show();
														} catch (Exception e) {
															ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + e.getMessage() + "]");
														}
													}
												});
											}
										} else {
											ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + cRsp.getResultmessage() + "]");

										}
									} else {
										ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + cRsp.getResultmessage() + "]");
									}
								}
							});

						}
					} catch (Exception ex) {
						ArkPushLogUtil.getInstance().getLogger().d("offline exception: SPRITE " + ex.getMessage());
					}

					break;
				// Posted by reDoOtherAction half a second after the call; the cache carries the
				// page id and argument.
				case RESTARTPAGEBYID_MSGNO:
					StartPageCache cache = (StartPageCache) msg.obj;
					ActivityUtil.startPageById(BaseMainActivity.this, cache.flag, cache.arg);
					break;

				// Holiday skin: only the first skin is used, and an empty list returns from
				// handleMessage. Its zip goes to holiday_skin_img_files/<id>.zip, and an id that
				// resolves outside that folder is refused. The download starts only if the id
				// differs from the stored one and today lies within start and end, both parsed as
				// long: start 100, end 200 and today 150 downloads, today 201 does not.
				case 1078:
					if (msg.obj instanceof GetHolidaySkinImageRsp) {
						GetHolidaySkinImageRsp response = (GetHolidaySkinImageRsp) msg.obj;

						if (response.getSkinList() == null || response.getSkinList().size() == 0) {
							return;
						}

						HolidaySkinInfo skinInfo = response.getSkinList().get(0);
						StringBuilder fileSaveUrl = new StringBuilder();
						fileSaveUrl.append(Utils.getSysDirectory("holiday_skin_img_files")).append("/").append(skinInfo.getId()).append(".zip");
						File imagefile = new File(fileSaveUrl.toString());
						if (!isInsideFolder(new File(Utils.getSysDirectory("holiday_skin_img_files")), imagefile)) {
							break;
						}
						// An empty target file is created when missing, before the download writes
						// to it.
						if (!imagefile.exists()) {
							FileUtils.createFile(fileSaveUrl.toString(), BaseMainActivity.this);
						}
						String currentId = Utils.getHolidaySkinId(BaseMainActivity.this);

						if (!skinInfo.getId().equals(currentId)) // 是新的
						{
							if (Long.parseLong(skinInfo.getStartTime()) <= DateUtil.getTodayTimeLongVal() && Long.parseLong(skinInfo.getEndTime()) >= DateUtil.getTodayTimeLongVal()) // 按照日期显示
							{

								downLoadHolidaySkin(skinInfo.getId(), Global.getInstance().getImageUrl(response.getSkinList().get(0).getZipUrl()), fileSaveUrl.toString());
							}
						}
					}
					break;

				// Advertisement: the stored set of seen ids is loaded, then the list is scanned in
				// order. Only the first ad that is unseen and whose time window contains now is
				// downloaded, then the loop breaks. An ad whose path falls outside
				// advertisement_img_files is skipped, and the scan goes on.
				case 1082:
					if (msg.obj instanceof AdvertisementShowRsp) {
						AdvertisementShowRsp response = (AdvertisementShowRsp) msg.obj;
						if (response.getSkinList() == null || response.getSkinList().size() == 0) {
							return;
						}
						ArrayList<AdvertisementInfo> adlist = response.getSkinList();

						Set<String> checkAdvertisement = new HashSet<String>();
						SavedList.getSavedAdlist(Global.getInstance().getContext());

						checkAdvertisement = SavedList.getTheset();
						android.util.Log.d(TAG, "大小为：" + adlist.size());
						for (int i = 0; i < adlist.size(); i++) {
							if (!isAdExist(adlist.get(i).getId(), checkAdvertisement) && isTimeIn(adlist.get(i).getStartTime(), adlist.get(i).getEndTime())) {
								SavedList.getSavedAdlist(Global.getInstance().getContext());
								StringBuilder fileSaveUrl = new StringBuilder();
								fileSaveUrl.append(Utils.getSysDirectory("advertisement_img_files")).append("/").append(adlist.get(i).getId()).append(".png");
								File imagefile = new File(fileSaveUrl.toString());
								if (!isInsideFolder(new File(Utils.getSysDirectory("advertisement_img_files")), imagefile)) {
									continue;
								}
								if (!imagefile.exists()) {
									FileUtils.createFile(fileSaveUrl.toString(), BaseMainActivity.this);
								}
								downLoadAdvertisementSkin(adlist.get(i).getId(), Global.getInstance().getImageUrl(response.getSkinList().get(i).getAdUrl()), fileSaveUrl.toString(), adlist.get(i).getAppid(), adlist.get(i).getAppType(),
										adlist.get(i).getScheme());
								break; // 只获取一个
							}
						}
					}
					break;
				// Startup images: the reply is synchronized with the loading_img table. Stored ids
				// missing from both reply lists lose their file and row; each listed id not yet
				// stored gets its file created and downloaded. A row is inserted only after a
				// successful download, through INSERT_DB, so a failed download leaves no row and
				// the image is tried again on the next reply.
				case 1071:
					if (msg.obj instanceof GetStartupImageRsp) {
						GetStartupImageRsp rsp = (GetStartupImageRsp) msg.obj;

						if (rsp.isOK()) {
							Log.e("ImageId", "StartupImage********===========" + rsp.getImageList().size());
							imageLists = rsp.getImageList();
							defaultImageLists = rsp.getDefaultImageLists(); // 默认图片列表
							Log.e("defaultImage", "StartupImage********===========" + defaultImageLists.size());
							// Needs loadingImageDbHelper, which onCreate creates on a worker
							// thread; a null database ends the handling.
							db = loadingImageDbHelper.getWritableDatabase("");

							if (db == null) { // 数据库创建 失败
								return;
							}

							ArrayList<String> loadingImageIdList = getLoadingImageId();

							ArrayList<String> loadingImageIdNet = new ArrayList<String>(); // 临时存返回结果中的id

							for (int i = 0; i < imageLists.size(); i++) {
								loadingImageIdNet.add(imageLists.get(i).getImageId());
							}

							for (int i = 0; i < defaultImageLists.size(); i++) {

								loadingImageIdNet.add(defaultImageLists.get(i).getImageId());

							}

							// E.g. stored ids {a, b} and reply ids {b, c}: a loses its file and
							// row here, c is downloaded below, b is left alone.
							for (int i = 0; i < loadingImageIdList.size(); i++) {
								if (!loadingImageIdNet.contains(loadingImageIdList.get(i))) {
									StringBuilder path = new StringBuilder();
									path.append(Utils.getSysDirectory("loading_img_files")).append("/").append(loadingImageIdList.get(i)).append(".jpg");
									String fileSaveUrl = path.toString();
									File f = new File(fileSaveUrl);
									// The file is deleted only when it exists and resolves inside
									// loading_img_files; the row is deleted either way.
									if (f.exists() && isInsideFolder(new File(Utils.getSysDirectory("loading_img_files")), f)) { // 如果文件存在 则进行删除
										f.delete();
									}

									db.delete("loading_img", "imageId = ?", new String[] { loadingImageIdList.get(i) }); // 删除数据的中记录

								}
							}

							for (int i = 0; i < imageLists.size(); i++) {
								ImageInfo image = imageLists.get(i);
								if (!loadingImageIdList.contains(image.getImageId())) {
									FinalHttp fh = new FinalHttp();
									StringBuilder path = new StringBuilder();

									// In this first list imageType and flat are added whenever the
									// image id is non-empty; the default list below checks flat
									// itself.
									ContentValues contentValues = new ContentValues();
									contentValues.clear();

									if (StringUtils.isNotEmpty(image.getImageId())) {

										contentValues.put("imageId", image.getImageId());
									}
									if (StringUtils.isNotEmpty(image.getImageId())) {

										contentValues.put("imageType", Integer.valueOf(image.getType()));
									}
									if (StringUtils.isNotEmpty(image.getImageId())) {
										contentValues.put("flat", image.getFlat());
									}
									if (StringUtils.isNotEmpty(image.getStartTime())) {
										contentValues.put("startTime", image.getStartTime());
									}
									if (StringUtils.isNotEmpty(image.getEndTime())) {
										contentValues.put("endTime", image.getEndTime());
									}

									path.append(Utils.getSysDirectory("loading_img_files")).append("/").append(image.getImageId()).append(".jpg");
									String fileSaveUrl = path.toString();
									File f = new File(fileSaveUrl);
									if (!isInsideFolder(new File(Utils.getSysDirectory("loading_img_files")), f)) {
										continue;
									}
									if (!f.exists()) {
										FileUtils.createFile(fileSaveUrl, BaseMainActivity.this);
									}
									contentValues.put("imagePath", f.getAbsolutePath());
									// The values are stored under the path string, and onSuccess
									// looks them up by the downloaded file's absolute path, so the
									// two only match when Utils.getSysDirectory returns an
									// absolute path. downHandler keeps only the latest download.
									defaultImage.put(fileSaveUrl, contentValues);
									downHandler = fh.download(Global.getInstance().getImageUrl(image.getImageUrl()), fileSaveUrl, false, new AjaxCallBack<File>() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onLoading(long count, long current) {
										}

										@Override
										public void onSuccess(File t, Header[] headers) {

											ContentValues contentValuesInsert = defaultImage.get(t.getAbsolutePath());
											Log.e("defaultImage==onSuccess", "onSuccess=============================" + contentValuesInsert);
											Message msg = Message.obtain();
											msg.what = INSERT_DB;
											msg.obj = contentValuesInsert;
											mHandler.sendMessage(msg);
										}

										@Override
										public void onFailure(Throwable t, String strMsg) {
										}

									});

								}

							}
							for (int i = 0; i < defaultImageLists.size(); i++) {
								ImageInfo image = defaultImageLists.get(i);

								if (!loadingImageIdList.contains(image.getImageId())) {
									FinalHttp fh = new FinalHttp();
									StringBuilder path = new StringBuilder();

									ContentValues defaultContentValues = new ContentValues();

									if (StringUtils.isNotEmpty(image.getImageId())) {
										defaultContentValues.put("imageId", image.getImageId());
									}
									if (StringUtils.isNotEmpty(image.getImageId())) {
										defaultContentValues.put("imageType", Integer.valueOf(image.getType()));
									}
									if (StringUtils.isNotEmpty(image.getFlat())) {
										defaultContentValues.put("flat", image.getFlat());
									}
									if (StringUtils.isNotEmpty(image.getStartTime())) {
										defaultContentValues.put("startTime", image.getStartTime());
									}
									if (StringUtils.isNotEmpty(image.getEndTime())) {
										defaultContentValues.put("endTime", image.getEndTime());
									}

									path.append(Utils.getSysDirectory("loading_img_files")).append("/").append(image.getImageId()).append(".jpg");
									String fileSaveUrl = path.toString();
									File f = new File(fileSaveUrl);

									if (!isInsideFolder(new File(Utils.getSysDirectory("loading_img_files")), f)) {
										continue;
									}
									if (!f.exists()) {
										FileUtils.createFile(fileSaveUrl, BaseMainActivity.this);
									}

									defaultContentValues.put("imagePath", f.getAbsolutePath());
									defaultImage.put(fileSaveUrl, defaultContentValues);
									downHandler = fh.download(Global.getInstance().getImageUrl(image.getImageUrl()), fileSaveUrl, false, new AjaxCallBack<File>() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onLoading(long count, long current) {
										}

										@Override
										public void onSuccess(File t, Header[] headers) {
											Log.e("defaultImage==onSuccess", "onSuccess=============================" + t.getAbsolutePath());
											ContentValues contentValuesInsert = defaultImage.get(t.getAbsolutePath());
											Log.e("defaultImage==onSuccess", "onSuccess=============================" + contentValuesInsert);
											Message msg = Message.obtain();
											msg.what = INSERT_DB;
											msg.obj = contentValuesInsert;
											mHandler.sendMessage(msg);
										}

										@Override
										public void onFailure(Throwable t, String strMsg) {
										}

									});

								}

							}
						}
					}
					break;
				// Inserts on the main thread into the db opened by the startup-image case; the
				// values carry imageId, type, flat, the time bounds and imagePath.
				case INSERT_DB: {
					db.insert("loading_img", null, (ContentValues) msg.obj);

					break;
				}
				case GET_TASK_SETTING: {
					if (isEmpty()) {
					}
					break;
				}
				default:
					break;

				}

			}

		};
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
	 * The separator is appended to the base so a sibling with the same prefix is refused: base
	 * /d/img accepts /d/img/a.jpg but not /d/img2/a.jpg. A path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Linear scan of the saved ids that returns true on the first equal one, e.g. id 7 against {3,
	 * 7} gives true and id 5 gives false.
	 */
	private boolean isAdExist(String currentId, Set<String> checkAdvertisement) {
		boolean flag = false;
		Iterator<String> iter = checkAdvertisement.iterator();// 在使用迭代器的过程中不要对集合对象中的元素进行增删操作,这样会
																// 使Iterator读数据时产生错位

		while (iter.hasNext()) {

			String saveId = iter.next().toString();
			if (currentId.equals(saveId)) {
				flag = true;
				break;
			} else {
				continue;
			}

		}
		return flag;
	}

	/**
	 * Compares the current millisecond time as text with inclusive bounds, so the order is
	 * lexicographic. With bounds and now of equal digit count it matches numeric order, e.g. 1500
	 * lies within 1000 and 2000.
	 */
	private boolean isTimeIn(String startTime, String endTime) {
		String nowtime = "" + System.currentTimeMillis(); // 当前时间的毫秒形式
		if (nowtime.compareTo(startTime) >= 0 && nowtime.compareTo(endTime) <= 0) {// ∈[a,b]——>a<=x<=b——>x-a>=0&&x-b<=0
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Subclass hook called with every message before the built-in cases; it cannot stop them from
	 * running.
	 */
	public abstract void initHandler(Message msg);

	/**
	 * checkScreenLock must come before initMdm, because initMdm uses the sph and intentService it
	 * sets. MDM and push run on one worker thread, MDM first, each in its own try, so a failure in
	 * one still lets the other start. The receiver is registered last, and onDestroy unregisters
	 * it.
	 */
	protected void initBiz() {

		initOtherAction();
		checkScreenLock();// 屏幕锁
		LockTask.isSso = isSso;
		// ExmobiUtil is set up only when the worktable page is licensed; its failure is ignored.
		if (MenuUtil.isLicensePage(this, "worktable")) { // 授权下的才初始化百川
			try {
				ExmobiUtil.init(this, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, ActivityUtil.isPad(this));
			} catch (Exception e) {

			}
		}

		ThreadManager.executeOnSubThread(() -> {
			try {
				initMdm();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				initPush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		initLoc();
		initBrocastReceiver();
	}

	/**
	 * The action is the package name plus a fixed suffix, so only broadcasts built for this
	 * package match; the receiver is handed mHandler.
	 */
	private void initBrocastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getApplicationInfo().packageName + ".com.fh.mobileark.appinstall");
		noticeBroadcastReciver = new MyBroadCastReceiver();
		noticeBroadcastReciver.setmHander(mHandler);
		registerReceiver(noticeBroadcastReciver, intentFilter);
	}

	/**
	 * 初始化其他操作
	 */
	private void initOtherAction() {

		// Checks the launch-intent flags in a fixed order and queues at most one navigation,
		// delayed by one second; the first true flag wins. E.g. an intent with both
		// mobileark_pushlist and mobileark_suggestion opens only the push list. The last two
		// flags, install and sprite, exclude each other through else-if.
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("mobileark_pushlist", false)) {
			mHandler.sendEmptyMessageDelayed(GOPUSHLIST_MSGNO, 1000); // 跳转到通知列表  
			return;
		}
		if (intent != null && intent.getBooleanExtra("mobileark_pusheventlist", false)) {
			mHandler.sendEmptyMessageDelayed(GOEVENTLIST_MSGNO, 1000);// 跳转到提醒列表
			return;
		}
		if (intent != null && intent.getBooleanExtra("mobileark_pushnoticelist", false)) {
			mHandler.sendEmptyMessageDelayed(GONOTICELIST_MSGNO, 1000); // 跳转到公告列表 
			return;
		}
		if (intent != null && intent.getBooleanExtra("mobileark_channelnoticelist", false)) {
			mHandler.sendEmptyMessageDelayed(GOCHANNELLIST_MSGNO, 1000); // 跳转到栏目列表 
			return;
		}
		if (intent != null && intent.getBooleanExtra("mobileark_messagechat", false)) {
			mHandler.sendEmptyMessageDelayed(GOMESSAGETAB_MSGNO, 1000); // 跳转到消息tab页
			return;
		}
		if(intent != null && intent.getBooleanExtra("mobileark_suggestion", false)){
			mHandler.sendEmptyMessageDelayed(GOSUGGESTION_MSGNO, 1000); // 跳转到意见反馈页
			return;
		}
		
		if(intent != null && intent.getBooleanExtra("Share_ACTION", false)){
			mHandler.sendEmptyMessageDelayed(GOWORKCIRLESHARE_MSGNO, 1000); // 跳转到朋友圈页

			return;
		}

		if(intent != null && intent.getBooleanExtra("Im_Share_ACTION", false)){
			mHandler.sendEmptyMessageDelayed(GOIM_SHARE_MSGNO, 1000); // 跳转到IM分享页
			return;
		}
		if(intent != null && intent.getBooleanExtra("mobileark_quanzi", false)){
			mHandler.sendEmptyMessageDelayed(GOQUANZI_MSGNO, 1000); // 跳转到圈子消息页

			return;
		}
		
		if(intent != null && intent.getBooleanExtra("mobileark_pushinstallapp", false)){ // 安装应用
			// The install prompt is queued only when data is a PushAppInstall; any other object is
			// ignored.
			Serializable serializableExtra = intent.getSerializableExtra("data");
			if (serializableExtra != null) {
				if (serializableExtra instanceof PushAppInstall) {
					PushAppInstall app = (PushAppInstall) serializableExtra;
					Message msg = new Message();
					msg.what = OPENALERT_APPINSTALL_MSGNO;
					msg.obj = app;
					mHandler.sendMessageDelayed(msg, 1000); 
				}
			}
		}else if(intent != null && intent.getBooleanExtra("mobileark_openspriteapp", false)){ //打开Sprite
			// The JSON text is passed on as a string and is parsed only when SPRITEAPP_MSGNO is
			// handled a second later.
			String data = intent.getExtras().getString("data");
			Message msg = mHandler.obtainMessage();    
			msg.what = SPRITEAPP_MSGNO;   
			msg.obj = data;       
			mHandler.sendMessageDelayed(msg, 1000);  

		}
		
		
	}

	/**
	 * Wraps page id and argument in a StartPageCache and opens the page 500 ms later through
	 * mHandler.
	 */
	public void reDoOtherAction(String flag, Object arg) {
		StartPageCache cache = new StartPageCache();
		cache.flag = flag;
		cache.arg = arg;
		Message msg = new Message();
		msg.what = RESTARTPAGEBYID_MSGNO;
		msg.obj = cache;
		mHandler.sendMessageDelayed(msg, 500);
	}

	// 定义缓存器
	private class StartPageCache {
		String flag;
		Object arg;
	}

	/**
	 * Lock-service intent created in checkScreenLock and used by initMdm, the screen observer and
	 * onActivityResult, so those paths need checkScreenLock to have run.
	 */
	Intent intentService; // 开启屏幕锁的Service

	/**
	 * 开启屏幕锁
	 */
	private void checkScreenLock() {
		// initScreenObserver runs before the isOpenHandLock check because on a first login it
		// resets that flag to false, and the service is then not started.
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		intentService = new Intent(this, LockService.class);
		intentService.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		initScreenObserver();
		if (sph.getBoolean("isOpenHandLock", false)) {
			this.startService(intentService);
			LockTask.flag = true;
		}

	}

	/**
	 * Location runs only when the login policy enables it. The config file is written with the
	 * server's ip and port before the service starts, and the immediateLoc extra is set when the
	 * policy asks for immediate location.
	 */
	private void initLoc() {
		Policy policy = GlobalSet.policy;
		if (policy != null) {
			LocationPolicy mLocationPolicy = policy.mLocationPolicy;
			if (mLocationPolicy != null && mLocationPolicy.isLocation()) { // 开始定位服务

				// 提供一个能够获取当前的setting信息
				OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
				XLocConfig.genConfigFile(mLocationPolicy, oaSet_.getIp(), oaSet_.getPort() + "", this);
				Intent intent = new Intent("android.intent.action.RUN");
				intent.setClass(this, LocalService.class);
				if (mLocationPolicy.isImmediatelyLocation()) {
					intent.putExtra("immediateLoc", true);
				}
				this.startService(intent);
				ArkSysLogUtil.getInstance().getLogger().d("LOC INIT");

			}
		}

	}

	/**
	 * Direct push addresses win: an HTTP or HTTPS address plus a TCP address starts push at once.
	 * Otherwise VPN addresses are used only when VPN_HIDDEN is false and the setting's
	 * vpnsangforis value is "true". In every other case push stays off and, when a session id
	 * exists, a toast says the push server is missing. Runs on the worker thread from initBiz.
	 */
	private void initPush() {
		ArkSysLogUtil.getInstance().getLogger().d("PUSH INIT");

		if ((StringUtils.isNotEmpty(GlobalSet.PNS_URL) || StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL)) && StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL)) {
			startPush(false);
		} else if (StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN)
				|| (StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL_VPN) && StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL))) {
			OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
			if (ConfigUtil.getInstance().VPN_HIDDEN || !("true".equals(oaSet_.getVpnsangforis()))) {
				if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
					Toast.makeText(BaseMainActivity.this, R.string.pns_server_is_null, Toast.LENGTH_SHORT).show();
				}

			} else {
				startPush(false);

			}

		} else {
			if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
				Toast.makeText(BaseMainActivity.this, R.string.pns_server_is_null, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Chooses direct or VPN addresses by the same VPN test as initPush, preferring the HTTP
	 * address over the HTTPS one. forcetcp turns all five vendor channel switches off. Otherwise
	 * each channel stays on unless its resource string reads false, ignoring case: "FALSE"
	 * disables, "" or "true" enables.
	 */
	private void startPush(boolean forcetcp) {
		OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
		if (ConfigUtil.getInstance().VPN_HIDDEN || !("true".equals(oaSet_.getVpnsangforis()))) {
			PushManager.getPushInstance().initPush(this, (StringUtils.isNotEmpty(GlobalSet.PNS_URL)) ? GlobalSet.PNS_URL : GlobalSet.PNSSSL_URL, GlobalSet.PNSTCP_URL, false, true,
					StringUtil.areNotEmpty(AppConstant.ESN) ? AppConstant.ESN : "" , ConfigUtil.getInstance().LOG_ENABLE_CONSOLE ,ConfigUtil.getInstance().LOG_ENABLE_FILE);
		} else {
			PushManager.getPushInstance().initPush(this, (StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN)) ? GlobalSet.PNS_URL_VPN : GlobalSet.PNSSSL_URL_VPN, GlobalSet.PNSTCP_URL, false, true,
					StringUtil.areNotEmpty(AppConstant.ESN) ? AppConstant.ESN : "" , ConfigUtil.getInstance().LOG_ENABLE_CONSOLE ,ConfigUtil.getInstance().LOG_ENABLE_FILE);
		}
		// Service callback: what equal to 1 with an object shows that object as a toast; any other
		// message stores the direct push address under pushPNSUrl.
		Handler callbackhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if ((msg.what != 1) || (obj == null)) {
					com.welmerex.pushsdk.utils.Utils.savePreference(Global.getInstance().getContext(), "pushPNSUrl", (StringUtils.isNotEmpty(GlobalSet.PNS_URL)) ? GlobalSet.PNS_URL : GlobalSet.PNSSSL_URL);
				} else {
					String str = (String) obj;
					Toast.makeText(BaseMainActivity.this, str, Toast.LENGTH_SHORT).show();
				}
			}
		};

		String hw_push_enable = getResources().getString(R.string.hw_push_enable);
		String xiaomi_push_enable = getResources().getString(R.string.xiaomi_push_enable);
		String oppo_push_enable = getResources().getString(R.string.oppo_push_enable);
		String vivo_push_enable = getResources().getString(R.string.vivo_push_enable);
		String meizu_push_enable = getResources().getString(R.string.meizu_push_enable);

		if (forcetcp) {
			PushManager.getPushInstance().setSupportMIPushAblity(Global.getInstance().getContext(), false); // 是否支持小米通道
			PushManager.getPushInstance().setSupportHWPushAblity(Global.getInstance().getContext(), false); // 是否支持华为通道
			PushManager.getPushInstance().setSupportOppoPushAblity(Global.getInstance().getContext(), false);// 是否支持oppo通道
			PushManager.getPushInstance().setSupportVivoPushAblity(Global.getInstance().getContext(), false);// 是否支持vivo通道
			PushManager.getPushInstance().setSupportMeizuPushAblity(Global.getInstance().getContext(), false);// 是否支持meizu通道
		} else {
			PushManager.getPushInstance().setSupportMIPushAblity(Global.getInstance().getContext(), !"false".equalsIgnoreCase(xiaomi_push_enable)); // 是否支持小米通道
			PushManager.getPushInstance().setSupportHWPushAblity(Global.getInstance().getContext(), !"false".equalsIgnoreCase(hw_push_enable)); // 是否支持华为通道
			PushManager.getPushInstance().setSupportOppoPushAblity(Global.getInstance().getContext(), !"false".equalsIgnoreCase(oppo_push_enable));// 是否支持oppo通道
			PushManager.getPushInstance().setSupportVivoPushAblity(Global.getInstance().getContext(), !"false".equalsIgnoreCase(vivo_push_enable));// 是否支持vivo通道
			PushManager.getPushInstance().setSupportMeizuPushAblity(Global.getInstance().getContext(), !"false".equalsIgnoreCase(meizu_push_enable));// 是否支持meizu通道
		}

		PushManager.getPushInstance().startPushService(this, callbackhandler, this);
	}

	@SuppressWarnings("unused")
	private void stopPush() {
		PushManager.getPushInstance().stopPushService(this);
	}

	/**
	 * Initializes the MDM engine with server settings and ESN, then registers wipe callbacks:
	 * doSomething clears user data, and doclearIncludeSetting clears server settings before it.
	 * The policy then decides. When MDM is not needed, a managed device is released. Otherwise a
	 * managed device starts the lock service, usage polling and the MDM policies, and an unmanaged
	 * one gets the device-admin prompt, answered in onActivityResult under RESAULT_ENABLE.
	 */
	private void initMdm() {

		ArkSysLogUtil.getInstance().getLogger().d("MDM INIT");
		OaSetInfo settinfo = Global.getInstance().getSettinfo();

		SettingInfo setting = new SettingInfo();
		setting.setIp(settinfo.getIp());
		setting.setPort("" + settinfo.getPort());
		setting.setOrganization(settinfo.getEcid());

		MAEngineManager instance = MAEngineManager.getInstance();
		instance.init(BaseMainActivity.this, setting);

		MAEngineManager.setMobarkEsn(Global.getInstance().getContext(), AppConstant.ESN);

		Policy policy = GlobalSet.policy;

		if (policy != null) {
			// Reads mImmediatelyLocation without a null check, so a policy reaching this point
			// must carry a location policy.
			LoginResultInfo loginResultInfo = new LoginResultInfo(policy.mobileconfigurl, policy.mobileconfigmd5, policy.mLocationPolicy.mImmediatelyLocation);
			instance.setLoginResultInfo(loginResultInfo);
		}
		MAEngineManager.getInstance().getMdmAgent().doBombSync(new OutCallbackListener() { // 注册事件监听器

			@Override
			public void doSomething() {
				delDataFile();

			}

			@Override
			public void doclearIncludeSetting() {
				delSysDataFile();
				delDataFile();
			}
		});
		if (policy != null) {
			if (policy.isNoNeedMdmManager()) {
				boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
				if (isDeviceManaged) {
					MAEngineManager.getInstance().getMdmAgent().stopMDM();
				}
			} else {
				// 基础MDM
				boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
				if (isDeviceManaged) {
					startService(intentService);
					ArkSysLogUtil.getInstance().getLogger().d("MDM INIT SERVICE START");
					getUserStates();//开启定时获取前台应用和后台应用定时任务
					if (policy.isNeedUpdateMdmStatus()) {
						MdmAgent in = MAEngineManager.getInstance().getMdmAgent();
						in.ReportmdmControl(true);
					}
					// These three steps share one try, so a failure skips the steps after it, but
					// AlreadyActivate is still set.
					try {
						MAEngineManager.getInstance().getMdmAgent().checkAndExecutePasswordPolicy();
						MAEngineManager.getInstance().getMdmAgent().installMdmBasicApp();
						MAEngineManager.getInstance().getMdmAgent().initWhiteWhite(Global.getInstance().getContext());

					} catch (Exception e) {
						e.printStackTrace();
					}
					GlobalConfig.AlreadyActivate = true;

				} else {

					// Without hand lock the lock service is stopped, and launches flagged
					// languageSet skip the admin prompt. With hand lock on, the prompt is always
					// shown.
					if (!sph.getBoolean("isOpenHandLock", false)) {
						stopService(intentService);
						if (getIntent() != null && getIntent().getBooleanExtra("languageSet", false)) {
							return;
						}
					}

					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(BaseMainActivity.this, MDMAdminReceiver.class));
					startActivityForResult(intent, RESAULT_ENABLE);
					GlobalConfig.AlreadyActivate = false;
				}
			}
		}

	}

	/**
	 * 检测屏幕是否已解锁，并初始化ScreenObserver对象
	 */
	private void initScreenObserver() {

		// Screen on restarts the lock service when the device is managed or hand lock is on;
		// screen off always stops it. Both callbacks update the static LockTask flags shared with
		// the lock code. Screen off records the current time in BaseActivity.time when both Flag
		// and screemFlag are set.
		mScreenObserver = new ScreenObserver(BaseMainActivity.this);

		mScreenObserver.observerScreenStateUpdate(new ScreenObserver.observerScreenStateUpdateListener() {
			@Override
			public void onScreenOn() {
				LockService.screenFlag = true;

				if (MAEngineManager.getInstance().getMdmAgent().isDeviceManaged() || sph.getBoolean("isOpenHandLock", false)) { // 手动开启屏幕锁线程，或者激活了mdm
					startService(intentService);

				}
				LockTask.flag = false;
				if ((!LockTask.screemFlag) && (LockTask.Flag)) {
					LockTask.dogFlag = true; // 进入第一个界面就亮屏标记才能为true
				} else {
					LockTask.dogFlag = false;
				}
			}

			@Override
			public void onScreenOff() {
				LockService.screenFlag = false;
				if (LockTask.Flag && LockTask.screemFlag) {
					BaseActivity.time = Calendar.getInstance().getTimeInMillis();
				} else {
					LockTask.dogFlag = false;
				}
				LockTask.screemFlag = false;
				stopService(intentService);
			}
		});

		/**
		 * 判断在屏锁登录界面杀掉 应用后、“应用锁”和“屏锁”设置的处理
		 * 
		 */
		// 判断为第一次登录Activity页面
		if (!GlobalSet.ISPWDFORCED) {
			// When passwords are not forced, only the first login resets the hand lock, login-show
			// flag and password, clears isFirstLogin and opens the lock wizard.
			if (LockTask.isFirstLogin) { // 第一次进入程序就login在走该方法
											// 会出现“应用锁”和“屏锁”设置向导
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putBoolean("isOpenHandLock", false);
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putBoolean("isloginshow", false);
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putString("password", "");
				LockTask.isFirstLogin = false;
				Intent intent = new Intent(BaseMainActivity.this, WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);

				startActivity(intent);
			} else if (sph.getBoolean("isOpenHandLock", false)) {
			}
		} else {
			// When passwords are forced, the same reset and wizard run on every start until hand
			// lock has been turned on.
			if (!SharedPreferencesHelper.getInstance(BaseMainActivity.this).getBoolean("isOpenHandLock", false)) {// 如果没有手动开启过
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putBoolean("isOpenHandLock", false);
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putBoolean("isloginshow", false);
				SharedPreferencesHelper.getInstance(BaseMainActivity.this).putString("password", "");
				Intent intent = new Intent(BaseMainActivity.this, WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);
				startActivity(intent);
			}
		}

	}

	/**
	 * Without a session id, the welcome screen opens with needAutoLogin and every other activity
	 * is closed. With a session, an SSO launch sends the task to the back once; isSso is cleared
	 * so later calls keep the app in front.
	 */
	protected void checkLogin() {
		if (StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("needAutoLogin", true);
			startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(WelcomeActivity.class);
		} else {
			if (isSso) {
				moveTaskToBack(true);
				isSso = false;
			}
		}

	}

	/**
	 * The HTML5 fragment sees every result first. CLOSE_MAINACTIVITY with OK sets isDoReLogin and
	 * posts LOGOUT, which leads to EXIT and a relogin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(html5Fragment!=null){
			JsActivityResults.onActivityResult(html5Fragment.mAbilityListener, requestCode, resultCode,data);		
		}
		

		if (CLOSE_MAINACTIVITY == requestCode) {
			if (resultCode == RESULT_OK)// 用户操作确定按钮
			{
				isDoReLogin = true;
				mHandler.sendEmptyMessage(LOGOUT_MSGNO);
			}
		} else if (RESAULT_ENABLE == requestCode) {
			if (resultCode == RESULT_OK)// 用户操作确定按钮
			{
				// 设置开启后 开启屏锁操作
				startService(intentService); // 开启屏锁
				getUserStates();						// 开启定时获取前台应用和后台应用定时任务
			}
		}
		// Request 1000 reports a vendor push resolution. Results 0 and 8 retry initPush; 13, any
		// other code, or a non-OK result restart push with all vendor channels off.
		if(requestCode==1000)
		{    
			if(resultCode==RESULT_OK)
			  {
				int result = data.getIntExtra("intent.extra.RESULT", 0);
				if(result==0)
				{	Log.e(TAG, "华为pushsdk 错误成功解决,开始重新注册");
					initPush();
				 }else if(result==13)
				 {
					Log.e(TAG, "华为pushsdk 解决错误过程被用户取消");
					startPush(true);
				 }
				 else if(result==8)
				 {
					Log.e(TAG, "发生内部错误，重试可以解决");
					initPush();
				 }else
				 { 
					 Log.e(TAG, "未知返回码");		
                     startPush(true);
				  }
			}else
			{
				Log.i(TAG, "调用解决方案发生错误");
				startPush(true);
			}
		}  
	}

	private void cancelNotity() {
		mNotificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
	}

	// -----------------------------------定时退出部分开始引入变量--------------------------------------------------

	SQLiteDatabase db = null;
	/**
	 * Startup-image state shared by the startup-image case, its download callbacks and INSERT_DB;
	 * db is opened in that case and reused by INSERT_DB.
	 */
	ArrayList<ImageInfo> imageLists = new ArrayList<ImageInfo>();
	ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	LoadingImageDbHelper loadingImageDbHelper = null; // 数据库帮助类
	private final static int INSERT_DB = 4240; // 此时的操作数据库状态叫  INSERT_DB
	/**
	 * Maps each target file path to the row values to insert once its download succeeds; nothing
	 * in this class removes entries.
	 */
	private HashMap<String, ContentValues> defaultImage = new HashMap<String, ContentValues>(); // key 文件的真实路径

	private HttpHandler<File> downHandler;

	private static final int GET_TASK_SETTING = 4233 ; 
	/**
	 * Written by the getUserStates thread and read by isEmpty on the main thread after
	 * GET_TASK_SETTING.
	 */
	private String TopActivity = "";//获取的前台应用名称
	private String backapp="";//获取的黑名单名称
	private String whiteApp=""; //获取的白名单名称

	/**
	 * Reads every imageId from loading_img. Any exception is swallowed and the ids read so far are
	 * returned, so a failing query looks like an empty table and every listed image is downloaded
	 * again.
	 */
	private ArrayList<String> getLoadingImageId() {
		ArrayList<String> imageList = new ArrayList<String>();
		try {

			Cursor cursor = db.query("loading_img", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
					Log.e("ImageId", "mainActivity********===========" + imageId);
					imageList.add(imageId);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {

		}
		return imageList;
	}

	
	/**
	 * 获取前台应用和黑白名应用（定时任务）
	 */
	public void getUserStates() {
		// Lollipop and later only: a new thread reads the top package and, when getMobiDMAgent
		// returns true, the latest black and white lists. It then posts GET_TASK_SETTING so the
		// result is handled on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			new Thread(){
				public void run() {
					TopActivity = Utils.getTopActivePackages();
					if(MAEngineManager.getInstance().getMdmAgent().getMobiDMAgent()){
					backapp=MAEngineManager.getInstance().getMdmAgent().getBlackAppName();//获取最新的黑名单
					whiteApp=MAEngineManager.getInstance().getMdmAgent().getWhiteAppName();//获取最新的白名单
				 	}
					
					BaseMainActivity.this.mHandler.sendEmptyMessage(GET_TASK_SETTING );
				}
			}.start();
			
		}
		
	}
	
	/**
	 * 判断当前前台应用是否处于允许之后
	 * @return
	 */
	private boolean isEmpty(){
		// True only when no top package was found, at least one list is non-empty, and the white
		// list is not the literal "application white list is empty" text. E.g. top "", black "x",
		// white "" gives true; top "y" gives false whatever the lists hold.
		if(TextUtils.isEmpty(TopActivity) && (!TextUtils.isEmpty(backapp) || !TextUtils.isEmpty(whiteApp))&& !"application white list is empty".equals(whiteApp)){
			
			return true;
		}
		return false;
	}

	// -----------------------------------定时退出部分结束引入变量--------------------------------------------------


	public void delDataFile(){
		// Wipes user data: if the MDM safe feature is usable, every installed app is uninstalled
		// through MDM. Then personal data is cleared, the VPN and IM are logged out, and the login
		// screen replaces all other activities. Errors from VPN and IM logout are ignored, so the
		// wipe continues.
		MdmAgent instance = MAEngineManager.getInstance().getMdmAgent();
		boolean supportSamsungsafe = instance.safeCanUsed(BaseMainActivity.this);
		if (supportSamsungsafe) {
			List<AppDataInfo> arrayUnload = AppManager.getInstance().getInstalledWidgets();
			if (arrayUnload != null && arrayUnload.size() > 0) {
				for (int i = 0; i < arrayUnload.size(); i++) {
					instance.mdmUnInstallApplication(arrayUnload.get(i).appid_);
				}
			}
		}
		Utils.clearPersonData(BaseMainActivity.this);
		if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))) {
			try {
				// The status is queried up to three times; logout runs only when it is none of
				// 0xFFFFFFFF, 0 and 1.
				if ((SangforAuth.getInstance().vpnQueryStatus() != 0xFFFFFFFF) && (SangforAuth.getInstance().vpnQueryStatus() != 0)) { // 如果vpn已经
					if ((SangforAuth.getInstance().vpnQueryStatus() != 1)) { // 没有登录那么不走这段退出
						SangforAuth.getInstance().vpnLogout();
					}
				}
			} catch (Exception e) {
			}
		}

		try {
			ImCoreHelperManger.getInstance().imLogout();
		} catch (Exception e) {

		}

		Intent it = new Intent(BaseMainActivity.this, LoginActivity.class);
		startActivity(it);
		ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		Utils.deleteGestruePwd(BaseMainActivity.this);
		SharedPreferencesHelper.getInstance(BaseMainActivity.this).putBoolean("isloginshow", true);

	}

	public void delSysDataFile(){
		// Clears stored server settings both on disk and in Global; doclearIncludeSetting calls it
		// before delDataFile.
		Utils.deleteSetingData();
		Global.getInstance().clearSettingInfo();
	}

	/**
	 * Retry counters shared by all downloads of this activity and never reset in this class, so
	 * each kind gets at most three retries in total, i.e. four attempts for its first download.
	 */
	protected int downLoadHolidaySkinCount = 0; // 下载节日皮肤的次数 意外情况处理
	protected int downLoadAdvertisementSkinCount = 0;// 广告页面图片次数

	/** Shows the holiday skin on the screen (the main screen's tabs). */
	protected void getHolidaySkinImage() {
	}

	/**
	 * On success the skin id is saved first, so a later reply with the same id is not downloaded
	 * again. The zip is then unpacked into holiday_skin_img_files, the skin helper is reloaded and
	 * the getHolidaySkinImage hook is called. Failures retry with the same arguments while the
	 * counter allows.
	 */
	public void downLoadHolidaySkin(final String skinId, final String url, final String targetPath) {
		FinalHttp fh = new FinalHttp();
		fh.download(url, targetPath, false, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t, Header[] headers) {
				Utils.saveHolidaySkinId(BaseMainActivity.this, skinId);
				ZipUtil.unZip(targetPath, Utils.getSysDirectory("holiday_skin_img_files") + "/");
				HolidaySkinHelper.init(BaseMainActivity.this);
				getHolidaySkinImage();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (downLoadHolidaySkinCount < 3) {
					downLoadHolidaySkinCount++;
					downLoadHolidaySkin(skinId, url, targetPath);
				}
			}
		});
	}

	
	/**
	 * 广告业 页面图片下载
	 * @param skinId
	 * @param url
	 * @param targetPath
	 * @param appid
	 * @param apptype
	 * @param scheme
	 */
	public void downLoadAdvertisementSkin(final String skinId, final String url, final String targetPath, final String appid ,final String apptype,final String scheme) {
		// On success the ad id is saved and AdvertisementPage opens with picture name, app id,
		// type and scheme, with no transition animation. Failures retry with the same arguments
		// while the counter allows.
		FinalHttp fh = new FinalHttp();
		android.util.Log.d(TAG, "downLoadAdvertisementSkin: 开始下载");
		fh.download(url, targetPath, false, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t, Header[] headers) {
				Utils.saveAdvertisementSkinId(BaseMainActivity.this, skinId);
				android.util.Log.d(TAG, "onSuccess: 下载成功");
				Intent intent = new Intent(BaseMainActivity.this, AdvertisementPage.class);
				intent.putExtra("picname", skinId);
				intent.putExtra("appid", appid);
				intent.putExtra("apptype", apptype);
				intent.putExtra("scheme", scheme);
				BaseMainActivity.this.startActivity(intent);
				BaseMainActivity.this.overridePendingTransition(0, 0);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (downLoadAdvertisementSkinCount < 3) {
					downLoadAdvertisementSkinCount++;
					downLoadAdvertisementSkin(skinId, url, targetPath,appid,apptype,scheme);
				}
			}
		});
	}
	/**
	 * Forwards results to EasyPermissions, which calls back onPermissionsGranted or
	 * onPermissionsDenied on this activity.
	 */
	@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

		}

		@Override
		public void onPermissionsGranted(int requestCode, List<String> list) {
		}
		
		/**
		 * Only a permanently denied permission leads to the settings dialog, whose title and text
		 * come from the first denied permission.
		 */
		@Override
		public void onPermissionsDenied(int requestCode, List<String> list) {
			if(EasyPermissions.somePermissionPermanentlyDenied(this, list)){
				String [] prompt = PermissionsUtils.getPermissionPrompt(this,list.get(0));
				new AppSettingsDialog.Builder(this).setTitle(prompt[0]).setRationale(prompt[1]).build().show();
			}
		}

}
