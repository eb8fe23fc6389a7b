/*
 * Splash screen that gates app startup on location, storage and phone permissions, then either
 * hands off to an already running main activity or starts the normal launch. When permissions are
 * missing, a dialog lists only the missing groups and requests them through EasyPermissions, whose
 * callback re-enters init once they are granted, while a denial loops back to the dialog unless
 * something was permanently denied. On a normal launch, init reads launch images from a local
 * SQLCipher database and picks one that matches today's date or the current time of day and the
 * screen orientation. It then applies the saved language and shows either the guide or the login
 * manager's init, whose progress text is posted to the status label. The chosen image is picked
 * again whenever the configuration changes.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.InitUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;
import com.sangfor.ssl.SangforAuth;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseActivity {
	private final static String TAG = WelcomeActivity.class.getSimpleName();

	private final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso.connect";
	private final String BROADCASE_SSOCONNECT_V2 = "com.welmerex.mobileark.sso_v2.connect";
	/**
	 * Static, so it keeps its value for the process; it becomes true only once init gets past the
	 * login check and the running-main-activity branch.
	 */
	public static boolean start = false;

	private TextView tvTip;
	/**
	 * Assigned in findAllButton; setHolidayImgBag and onConfigurationChanged replace its
	 * background, so it must be set before init runs.
	 */
	private RelativeLayout rlWelcome;
	private CustomDialog permissionDialog;
	private final int RC_PHONE_PERM = 0x1;

	/** 图片资源数据库 */
	LoadingImageDbHelper loadingImageDbHelper = null;
	/** 数据库 */
	SQLiteDatabase db = null;

	/** 启动图片 */
	private Bitmap bmpout = null;

	/** 是否启用节日图片 */
	private boolean holidayImg = false;

	/** 全屏节日图片 */
	private List<ImageInfo> imageFestivalList;
	/** 全屏默认图片 */
	private List<ImageInfo> defaultImageInfoList;
	/** 筛选出当前时间合适的图片 */
	private List<ImageInfo> flatImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "start : onCreate()");
		ArkSysLogUtil.getInstance().getLogger().d("Welcome Create");
		GlobalConfig.initDeviceInfo(WelcomeActivity.this.getApplicationContext());
		checkPer();
		Log.i(TAG, "end : onCreate()");
	}

	/**
	 * Checks the three permission groups on every call; if all are granted it goes straight to
	 * init, otherwise it builds a fresh dialog, so a re-check after a denial shows only what is
	 * still missing.
	 */
	private void checkPer() {
		boolean locationP = PermissionsUtils.hasPermission(this, PermissionsUtils.LOCATION);
		boolean storageP = PermissionsUtils.hasPermission(this, PermissionsUtils.STORAGE);
		boolean phoneP = PermissionsUtils.hasPermission(this, PermissionsUtils.PHONE);
		if (locationP && storageP && phoneP) {
			init();
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mobark_dialog_permission_layout, null);
			// Rows for groups already held are hidden, so with only storage missing just the
			// storage row stays visible.
			if(locationP){
				layout.findViewById(R.id.rl_location).setVisibility(View.GONE);
			}
			if(storageP){
				layout.findViewById(R.id.rl_storage).setVisibility(View.GONE);
			}
			if(phoneP){
				layout.findViewById(R.id.rl_phone).setVisibility(View.GONE);
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			permissionDialog = builder.setTitleVisible(true).
					setTitle(R.string.mobark_dialog_start_permission_head).
					setContentView(layout).setIconVisible(false).

					setNegativeButton(R.string.open,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (permissionDialog != null) {
										permissionDialog.dismiss();
									}
									// Groups already granted are passed as empty arrays, so only
									// the missing permissions are requested; the outcome returns
									// to init or onPermissionsDenied under RC_PHONE_PERM.
									PermissionsUtils.requestPermission(WelcomeActivity.this, RC_PHONE_PERM,
											phoneP?new String[0]:PermissionsUtils.PHONE,
											storageP?new String[0]:PermissionsUtils.STORAGE,
											locationP?new String[0]:PermissionsUtils.LOCATION);
								}
							}).setNegativeButtonTextColor(R.color.m_dialog_btn_color).
					setPositiveButton(R.string.finish,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
					// Refusing ends the activity and then the whole process, so nothing past the
					// permission gate runs.
					WelcomeActivity.this.finish();
					System.exit(0);
				}
			}).setPositiveButtonTextColor(R.color.m_dialog_title_color).create();
			permissionDialog.show();
		}

	}

	/**
	 * Besides the direct call from checkPer, EasyPermissions invokes this when the RC_PHONE_PERM
	 * request is fully granted, so it can run long after onCreate has returned.
	 */
	@AfterPermissionGranted(RC_PHONE_PERM)
	private void init(){

		// Everything below depends on the login manager's check; when it fails the splash stays as
		// it is and start is not set.
		if(LoginManager.getInstance(this).doCheck()){
			InitUtil.init();
			setSwipeBackEnable(false);
			// A main activity already exists, so this is not a fresh launch: the intent's extras
			// are forwarded as a broadcast limited to this package, the first action for
			// action_issso 0 and the second for 1, and the activity finishes in every case,
			// including a missing extra or any other value.
			if(ActivityManager.getScreenManager().getMainActivity() != null) {
				if (getIntent() != null) {
					if (getIntent().hasExtra("action_issso")) {
						if (getIntent().getIntExtra("action_issso", -1) == 0) {

							Intent mIntent = new Intent(BROADCASE_SSOCONNECT);
							mIntent.setPackage(getPackageName());
							mIntent.putExtras(getIntent().getExtras());
							sendBroadcast(mIntent);
						} else if (getIntent().getIntExtra("action_issso", -1)
								== 1) {
							Intent mIntent = new Intent(BROADCASE_SSOCONNECT_V2);
							mIntent.setPackage(getPackageName());
							mIntent.putExtras(getIntent().getExtras());
							sendBroadcast(mIntent);
						}
						ArkSysLogUtil.getInstance().getLogger().d("Welcome is sso kill self");
					}
				}
				WelcomeActivity.this.finish();
				return;
			}
			// Image selection runs before doInit because it sets holidayImg, which doInit
			// receives.
			setLoadImage();
			languageSet();

			// When the guide is due it is started instead of doInit; start becomes true on both
			// paths.
			if(Global.getInstance().getSettinfo().isShowGuide()){
				GuideActivity.actionStart(this);
			}else {
				LoginManager.getInstance(this).doInit(holidayImg, new LoginManager.LoginListener() {
					@Override
					public void onProgress(final String msg) {

						// The label is updated through runOnUiThread, so the TextView is only
						// touched on the main thread whichever thread calls onProgress.
						runOnUiThread(new Runnable(){

							public void run() {
								setStatusTxt(msg);
							}

						});
					}
				});
			}
			start = true;
		}

	}


	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		super.onPermissionsDenied(requestCode, list);
		// Only retries when none of the denied permissions is permanently denied; after a
		// permanent denial this method does not show the dialog again.
		if (!EasyPermissions.somePermissionPermanentlyDenied(this, list)){
			checkPer();
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// Request code 16061 re-runs the permission check; any other result goes to the VPN auth
		// singleton, and only when the VPN resource flag is not hidden, the saved settings enable
		// it and the mode resource is l3vpn.
		if (requestCode == 16061) {
			checkPer();
		} else {
			if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))) {
				if ("true".equals(Global.getInstance().getSettinfo()
						.getVpnsangforis())) {
					if ("l3vpn".equalsIgnoreCase(getResources().getString(R.string.vpn_mode))){
						SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 设置图片 */
	@TargetApi(16)
	private void setLoadImage() {
		// Opens the launch-image database, loads fullscreen festival rows (imageType 1) and
		// default rows (imageType 0) into separate lists, and then lets setImage choose. The lists
		// are created even when db is null, so they are non-null once this has run, which is what
		// onConfigurationChanged tests.
		loadingImageDbHelper = new LoadingImageDbHelper(
				"LoadingImg.db", null, 3);
		db = loadingImageDbHelper.getReadableDatabase("");
		imageFestivalList = new ArrayList<ImageInfo>();
		defaultImageInfoList = new ArrayList<ImageInfo>();
		flatImageList = new ArrayList<ImageInfo>();
		if (db != null) {
			try {
				// 获取启动图片信息 类型为全屏图片
				Cursor cursor = db.query("loading_img", null,
						" imageType = 1", null,
						null, null, null);
				if (cursor.moveToFirst()) {
					do {
						int imageType = cursor.getInt(cursor
								.getColumnIndex("imageType"));
						String imageId = cursor.getString(cursor
								.getColumnIndex("imageId"));

						String flat = cursor.getString(cursor
								.getColumnIndex("flat"));
						String startTime = cursor.getString(cursor
								.getColumnIndex("startTime"));
						String endTime = cursor.getString(cursor
								.getColumnIndex("endTime"));
						String imagePath = cursor.getString(cursor
								.getColumnIndex("imagePath"));
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setImageId(imageId);
						imageInfo.setStartTime(startTime);
						imageInfo.setEndTime(endTime);
						imageInfo.setFlat(flat);
						imageInfo.setPath(imagePath);
						imageInfo.setType(imageType);
						imageFestivalList.add(imageInfo);
					} while (cursor.moveToNext());
				}
				cursor.close();
				// 获取启动图片信息 类型为全屏默认图片
				cursor = db.query("loading_img", null,
						" imageType = 0 ",
						null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						int imageType = cursor.getInt(cursor
								.getColumnIndex("imageType"));
						String imageId = cursor.getString(cursor
								.getColumnIndex("imageId"));
						String startTime = cursor.getString(cursor
								.getColumnIndex("startTime"));
						String endTime = cursor.getString(cursor
								.getColumnIndex("endTime"));
						String imagePath = cursor.getString(cursor
								.getColumnIndex("imagePath"));
						String flat = cursor.getString(cursor
								.getColumnIndex("flat"));

						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setImageId(imageId);
						imageInfo.setStartTime(startTime);
						imageInfo.setEndTime(endTime);
						imageInfo.setFlat(flat);
						imageInfo.setPath(imagePath);
						imageInfo.setType(imageType);
						defaultImageInfoList.add(imageInfo);
					} while (cursor.moveToNext());
				}
				cursor.close();
				setImage();
			}catch (Exception e){
				// Any failure in reading or choosing is printed and ignored; the database is still
				// closed below and the current background stays.
				e.printStackTrace();
			}
			db.close();
		}
	}

	/**
	 * Picks the launch image in two stages and shows it through setHolidayImgBag; if neither stage
	 * finds a row, the background is left unchanged.
	 */
	private void setImage(){
		String flat = null;
		if (Utils.isScreenOriatationPortrait(this)) {
			// Orientation tag compared with each row's flat column.
			flat = "vertical";
		} else {
			flat = "horizontal";
		}
		ImageInfo imageInfo = null;
		// 获取当前时间并转换成int 20150921
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat defaultImageSimple = new SimpleDateFormat("HH:mm:ss");
		String currenttime = simple.format(curDate);
		String defaultCurrenttime = defaultImageSimple.format(curDate);
		// 启动图为默认图片 时间格式：HH:mm:ss
		SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		string2Milliseconds(defaultCurrenttime, DEFAULT_SDF);
		// Cleared so that a repeat call from onConfigurationChanged starts with no candidates.
		flatImageList.clear();

		// 判断当前日期完全匹配（节日图片） 比较年月开始日期、结束日期
		for (ImageInfo info : imageFestivalList) {
			// Festival rows store start and end as yyyyMMdd numbers, so comparing them as integers
			// orders days correctly, with both ends inclusive. A row in range whose flat matches
			// the orientation wins, and a later match overrides an earlier one; otherwise the
			// first in-range row of any orientation is used.
			long dBegin = Integer.parseInt(currenttime);
			int sDate = Integer.parseInt(info.getStartTime());
			int eDate = Integer.parseInt(info.getEndTime());
			if (dBegin >= sDate && dBegin <= eDate) {
				if (flat.equals(info.getFlat())) {
					imageInfo = info;
				}
				flatImageList.add(info);
			}
		}
		if (imageInfo == null) {
			if (flatImageList.size() > 0)
				imageInfo = flatImageList.get(0);
		}
		// 若没找到匹配的图片，匹配默认图片
		if (imageInfo == null) {
			// 筛选当前时间段内的默认图片
			for (ImageInfo info : defaultImageInfoList) {
				// Default rows use HH:mm:ss and are parsed with the same format as the current
				// time, so all three values fall on one base day and compare by time of day only.
				// For example, a row from 08:00:00 to 12:00:00 matches a current time of 09:30:00,
				// with both ends inclusive.
				long dBegin = string2Milliseconds(info.getStartTime(), DEFAULT_SDF);
				long eDate = string2Milliseconds(info.getEndTime(), DEFAULT_SDF);
				long sDate = string2Milliseconds(defaultCurrenttime, DEFAULT_SDF);
				if (sDate >= dBegin && sDate <= eDate) {
					if (flat.equals(info.getFlat())) {
						imageInfo = info;
					}
					flatImageList.add(info);
				}
			}
			// Same fallback as the festival stage: when no in-range default row has the current
			// orientation, the first in-range row is used.
			if (imageInfo == null) {
				if (flatImageList.size() > 0)
					imageInfo = flatImageList.get(0);
			}

		}

		if (imageInfo != null)
			setHolidayImgBag(imageInfo);
	}

	@SuppressLint("NewApi")
	private void setHolidayImgBag(ImageInfo currency) {

		// Only a successfully decoded file replaces the background and sets holidayImg; a missing
		// or unreadable file leaves both as they were.
		bmpout = BitmapFactory.decodeFile(currency.getPath());
		if (bmpout != null) {
			BitmapDrawable bd = new BitmapDrawable(this.getResources(), bmpout);
			rlWelcome.setBackground(bd);

			holidayImg = true;
		}
	}

	// 多语言
	@SuppressWarnings("static-access")
	private void languageSet() {
		// With the languageSet extra, a saved "en" switches to English, "cn" to simplified
		// Chinese, and an empty or other value changes nothing. Without the extra the default is
		// "cn" and only "en" causes a switch, so Chinese is never applied on that path. The locale
		// is changed in place on the resources' configuration.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("languageSet", false)) {
				String language = ActivityUtil.getPreference(
						getApplicationContext(), "language", "", false);
				Log.e("languagePreference", language + "");
				if ("en".equals(language)) {
					Resources resources2 = getResources();
					// 获取想要切换的语言类型
					Configuration confiObj = resources2.getConfiguration();
					DisplayMetrics dm = resources2.getDisplayMetrics();
					confiObj.locale = Locale.ENGLISH;
					resources2.updateConfiguration(confiObj, dm);
					Log.e("language", confiObj.locale + "");
				} else if ("cn".equals(language)) {
					Resources resources2 = getResources();
					// 获取想要切换的语言类型
					Configuration confiObj = resources2.getConfiguration();
					DisplayMetrics dm = resources2.getDisplayMetrics();
					confiObj.locale = Locale.SIMPLIFIED_CHINESE;
					resources2.updateConfiguration(confiObj, dm);
					Log.e("language", confiObj.locale + "");
				}
			} else {
				String language = ActivityUtil.getPreference(
						getApplicationContext(), "language", "cn", false);
				if ("en".equals(language)) {
					Resources resources2 = getResources();
					// 获取想要切换的语言类型
					Configuration confiObj = resources2.getConfiguration();
					DisplayMetrics dm = resources2.getDisplayMetrics();
					confiObj.locale = Locale.ENGLISH;
					resources2.updateConfiguration(confiObj, dm);
					Log.e("language", confiObj.locale + "");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 是否使用系统默认返回键，true : 使用默认返回键 false : 调用onKeyDown方法，重写返回键方法，退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is handled here: QuitAppDialog is called and false is returned, so the key
			// never reaches the superclass.
			case KeyEvent.KEYCODE_BACK:
				QuitAppDialog();
				return false;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		// Sets the splash layout whose views findAllButton looks up.
		setContentView(R.layout.mobark_activity_splashlayout);
	}

	public void setStatusTxt(String string) {
		// Reached from onProgress on the UI thread; depends on tvTip having been assigned in
		// findAllButton.
		tvTip.setText(string);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The decoded launch image is recycled on destroy, and the field is cleared so that a
		// second pass skips it.
		if (bmpout != null && !bmpout.isRecycled()) {
			bmpout.recycle();
			bmpout = null;
			System.gc();
		}
	}

	/**
	 * 将时分秒形式的时间转换为毫秒
	 *
	 * @param timeStr
	 * @param format
	 * @return
	 */
	public static long string2Milliseconds(String timeStr, SimpleDateFormat format) {
		// Returns -1 when the text does not match the format; the result depends on the format's
		// time zone and base day, so only values read with the same format are comparable.
		long millSec = -1;
		try {
			millSec = format.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millSec;
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		tvTip = (TextView) findViewById(R.id.init_status_txt);

		rlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
		// Tablets always get the pad background, HD phones choose by orientation, and other
		// devices keep the layout's own background; setHolidayImgBag may replace any of these
		// later.
		if (com.welmerex.util.ActivityUtil.isPad(this)) {
			rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
		} else if (com.welmerex.util.ActivityUtil.isPhoneHD(this)) {
			Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
			int ori = cf.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖向
				rlWelcome.setBackgroundResource(R.drawable.mobark_phonehd_loading_bg);
			} else { // 横向
				rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
			}
		}

		// Status text colour comes from AppConstant for this context.
		tvTip.setTextColor(AppConstant.getSplashLoginstateTextColor(this));
	}

	// 屏幕方向改变切换启动图片
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The device background is first reset for the new orientation; setImage then chooses
		// again, so a launch image for that orientation, if one decodes, replaces it.
		if (com.welmerex.util.ActivityUtil.isPhoneHD(this)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
				rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
			} else { // 竖向
				rlWelcome.setBackgroundResource(R.drawable.mobark_phonehd_loading_bg);
			}
		}
		// The lists are non-null only after setLoadImage has run, so a rotation while the
		// permission dialog is open does not try to pick an image.
		if (flatImageList != null && imageFestivalList != null) {
			setImage();
		}

	}
}
