/*
 * Static helpers for an Android contacts client: reading and writing SharedPreferences with an
 * optional per-user namespace, starting system screens (dialer, SMS, email, gallery, camera, crop,
 * home, launcher shortcuts), and calling the server in the background for login, update checks,
 * system parameters, the organization logo, a network check and profile updates. Each network
 * helper builds a request for a DefaultFhClient aimed at Constants.MOSURL or a given URL, copies
 * response fields into GlobalConfig and into preferences through setPreference, and reports to the
 * caller's Handler with a message code. Shared state sits in static fields: the preference
 * namespace read by getPreferenceName, the activity registry, the last camera file and the cached
 * version name. Login and update check compare incoming policy values with those saved by earlier
 * runs, so they depend on the preference keys this class writes.
 */
package com.welmerex.mos.contact.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.request.CheckNetworkRequest;
import com.welmerex.mos.contact.request.GetCheckRequest;
import com.welmerex.mos.contact.request.GetSysParamRequest;
import com.welmerex.mos.contact.request.GetorganizationlogoRequest;
import com.welmerex.mos.contact.request.LoginRequest;
import com.welmerex.mos.contact.request.UpdateMyInfoRequest;
import com.welmerex.mos.contact.response.CheckNetworkResponse;
import com.welmerex.mos.contact.response.GetCheckResponse;
import com.welmerex.mos.contact.response.GetSysParamResponse;
import com.welmerex.mos.contact.response.GetorganizationlogoResponse;
import com.welmerex.mos.contact.response.LoginResponse;
import com.welmerex.mos.contact.response.UpdateMyInfoResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.KAesUtil;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ActivityUtil {
	/**
	 * Set by startCamera to the file the camera app is asked to write. Code handling a
	 * TAKE_PHOTO_USING_CAMERA result can read the image from here.
	 */
	public static File mCurrentPhotoFile;
	private static String mCurrentVersion;
	/**
	 * Suffix appended to the package name to select a per-user preference file. It is read by
	 * getPreferenceName and set by setPreferenceNameSpace; within this class only
	 * restoreFactorySettings resets it to null.
	 */
	private static String mPreferenceNameSpace;
	/**
	 * Directory for camera captures under external storage. startCamera creates it on demand
	 * before writing a new file into it.
	 */
	private final static File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Registry of live activities keyed by a caller-chosen name, filled by putActivity and read by
	 * getActivity.
	 */
	public static final HashMap<String, Activity> mActivityList = new HashMap<String, Activity>();
	/**
	 * Request codes passed to startActivityForResult by selectPhoto and startCamera, so
	 * onActivityResult can tell the two results apart.
	 */
	public final static int PICK_PHOTO_FROM_SYSTEM = 1000;
	public final static int TAKE_PHOTO_USING_CAMERA = 1001;

	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * A second put under the same name replaces the earlier activity, so only the latest one can
	 * be looked up.
	 */
	public static final void putActivity(String name, Activity me) {
		mActivityList.put(name, me);
	}

	/**
	 * Null or blank input is ignored, so the previous namespace stays in effect; this method
	 * cannot clear it.
	 */
	public static final void setPreferenceNameSpace(String nameSpace) {
		if (nameSpace != null && nameSpace.trim().length() > 0) {
			mPreferenceNameSpace = nameSpace;
		}
	}

	/**
	 * Builds the per-user file name. Example: package "pkg" with namespace "user1" gives
	 * "pkg.user1"; with no namespace set, just "pkg". restoreFactorySettings relies on this same
	 * "package.name" form when it clears per-user files.
	 */
	private static final String getPreferenceName(Context activity) {
		String preferenceName = activity.getPackageName();
		if (mPreferenceNameSpace != null && mPreferenceNameSpace.trim().length() > 0) {
			preferenceName += "." + mPreferenceNameSpace;
		}
		return preferenceName;
	}

	/**
	 * Always works on the file named after the package, opened with mode 0 (private). A key stored
	 * in a namespaced file through setPreference(..., true) is not removed here.
	 */
	public static void removePreference(Context context, String key) {
		String PREFS_NAME = context.getApplicationInfo().packageName;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static final Activity getActivity(String name) {
		return mActivityList.get(name);
	}

	/**
	 * With hasNameSpace false the plain package file is read; with true, the file from
	 * getPreferenceName. Any exception is logged and defaultValue is returned, so callers see the
	 * default both for a missing key and for a failed read.
	 */
	public static String getPreference(Context activity, String key, String defaultValue,
			boolean hasNameSpace) {
		String res = defaultValue;
		try {
			String preferenceName = activity.getPackageName();
			if (hasNameSpace) {
				preferenceName = getPreferenceName(activity);
			}
			SharedPreferences settings = activity
					.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
			res = settings.getString(key, defaultValue);
		} catch (Exception e) {
			Log.e("ActivityUtil.getPreference(): " + e.getMessage());
		}
		return res;
	}

	/**
	 * Uses the same file choice as getPreference, so reads and writes must pass the same
	 * hasNameSpace flag to reach the same file. The return value comes from commit(), which writes
	 * synchronously.
	 */
	public static boolean setPreference(Context activity, String key, String value,
			boolean hasNameSpace) {
		boolean isSaveOK = true;
		try {

			String preferenceName = activity.getPackageName();
			if (hasNameSpace) {
				preferenceName = getPreferenceName(activity);
			}
			Editor editor = activity.getSharedPreferences(preferenceName,
					Context.MODE_MULTI_PROCESS).edit();
			isSaveOK = editor.putString(key, value).commit();
		} catch (Exception e) {
			Log.e("ActivityUtil.setPreference(): " + e.getMessage());
		}
		return isSaveOK;
	}

	/**
	 * Sends the user to the launcher home screen without finishing the calling activity.
	 */
	public static void backToDesk(Activity activity) {
		Intent MyIntent = new Intent(Intent.ACTION_MAIN);
		MyIntent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(MyIntent);
	}

	/**
	 * A MAIN/LAUNCHER intent with NEW_TASK and RESET_TASK_IF_NEEDED brings the existing task for
	 * cls to the front, the same way a launcher tap would, instead of stacking a new copy. Null
	 * arguments do nothing, and start failures are only logged.
	 */
	public static final void moveToFront(Context packageContext, Class<?> cls) {
		if (packageContext != null && cls != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(packageContext, cls);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				packageContext.startActivity(intent);
			} catch (Exception e) {
				Log.e("ActivityUtil.moveToFront(): " + e.getMessage());
			}
		}
	}

	/**
	 * Places the call directly with ACTION_CALL, not the dialer. Numbers that fail isPhoneNumber
	 * are silently ignored. A SecurityException, which occurs when the call permission is missing,
	 * shows the insufficient-permission toast; any other exception is swallowed.
	 */
	public static void telPhone(Context act, String phone) {
		try {
			if (ActivityUtil.isPhoneNumber(phone)) {
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			}
		} catch (Exception e) {
			if (e instanceof java.lang.SecurityException) {
				Toast.makeText(act, R.string.contact_insufficient_aoth, 1).show();
			}
		}
	}

	/**
	 * Optional +86 or 86 prefix followed only by digits. matches() requires the whole string to
	 * fit, and the digit part may be empty.
	 */
	private static final Pattern PHONE_NUMBER_PATTERN = Pattern
			.compile("^((\\+86)|(86))?[0-9]*");

	/**
	 * Spaces and dashes are removed before matching. Example: "+86 138-0000" becomes "+861380000"
	 * and matches, while "12a" fails. Null or whitespace-only input returns false without running
	 * the pattern.
	 */
	public static boolean isPhoneNumber(String src) {
		boolean isPhNumber = false;
		if (src != null && src.trim().length() > 0) {
			String phoneNumber = src.replace(" ", "").replace("-", "");
			isPhNumber = PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches();
		}
		return isPhNumber;
	}

	/**
	 * Opens the system messaging screen. One receiver is passed as is, without validation. Several
	 * receivers are filtered through isPhoneNumber and joined with a separator that keeps a
	 * trailing copy: ["123","abc","456"] gives "123;456;". Null receivers leave the address out.
	 */
	public static void openSysSmsto(Context act, String[] receivers, String content) {
		if (act != null) {

			try {
				Uri smsUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
				if (null != receivers) {
					if (1 == receivers.length) {
						intent.putExtra("address", receivers[0]);
					} else {
						String target = "";
						int len = receivers.length;
						String div = ";";
						// For one device model found in the device id the list is joined with
						// commas instead of semicolons.
						if (GlobalConfig.mDeviceInfo.deviceId != null
								&& GlobalConfig.mDeviceInfo.deviceId.toUpperCase().contains("SCH-I939")) {
							div = ",";
						}
						for (int i = 0; i < len; i++) {
							String item = receivers[i];
							if (ActivityUtil.isPhoneNumber(item)) {
								target += item + div;
							}
						}
						intent.putExtra("address", target);
					}
				}
				if (content != null && content.trim().length() > 0) {
					intent.putExtra("sms_body", content);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("vnd.android-dir/mms-sms");
				act.startActivity(intent);
			} catch (Exception e) {
				if (e instanceof SecurityException) {
					Toast.makeText(act, R.string.contact_insufficient_aoth, 1).show();
				}
				Log.e("ActivityUtil.openSysSmsto(): " + e.getMessage());
			}
		}
	}

	/**
	 * Null context or an empty receiver array returns without doing anything. The chooser lets the
	 * user pick which mail app handles the send.
	 */
	public static void openSysEmail(Context ctx, String[] receivers) {
		if (ctx == null || receivers == null || receivers.length == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, receivers);
		ctx.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
	}

	/**
	 * Asks the gallery for a square 96x96 crop returned inline through "return-data". The result
	 * arrives in onActivityResult under PICK_PHOTO_FROM_SYSTEM. Failures are only logged.
	 */
	public static void selectPhoto(Activity cx) {
		try {
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			mIntent.setType("image/*");
			mIntent.putExtra("crop", "true");
			mIntent.putExtra("aspectX", 1);
			mIntent.putExtra("aspectY", 1);
			mIntent.putExtra("outputX", 96);
			mIntent.putExtra("outputY", 96);
			mIntent.putExtra("return-data", true);
			mIntent.putExtra("scale", true);
			cx.startActivityForResult(mIntent, PICK_PHOTO_FROM_SYSTEM);
		} catch (Exception e) {
			Log.e("ActivityUtil.selectPhoto(): " + e.getMessage());
		}
	}

	/**
	 * Without mounted external storage it only shows a toast. Otherwise it stores a new target
	 * file in mCurrentPhotoFile before launching, so the result handler can find the image. If no
	 * camera app exists, a toast replaces the launch.
	 */
	public static void startCamera(Activity cx) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(cx, R.string.camera_error_no_sdcard, Toast.LENGTH_LONG).show();
		} else {
			try {
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				mCurrentPhotoFile = new File(PHOTO_DIR, ActivityUtil.getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				cx.startActivityForResult(intent, TAKE_PHOTO_USING_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(cx, R.string.no_camera_found, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Names follow the pattern IMG_yyyy-MM-dd-HH-mm-ss.jpg at one-second resolution, so two
	 * captures within the same second get the same name.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd-HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Only builds the intent; the caller must start it. It asks for an 80x80 square crop of
	 * photoUri returned inline, smaller than the 96x96 used by selectPhoto.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * The package's versionName is looked up once and cached in a static field; later calls return
	 * the cache. If the lookup fails, the failure is logged and the current cached value, possibly
	 * null, is returned.
	 */
	public final static String getCurentVersion(Context context) {
		if (mCurrentVersion == null || mCurrentVersion.trim().length() == 0) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				mCurrentVersion = pi.versionName;
			} catch (Exception e) {
				Log.e("ActivityUtil.getCurentVersion(): " + e.getMessage());
			}
		}
		return mCurrentVersion;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final static View disableHardwareAccelAtViewLevel(View myView) {
		// setLayerType is called through reflection and only on API levels above 10.
		if (Build.VERSION.SDK_INT > 10) {
			try {
				Class viewclass = Class.forName("android.view.View");
				Method method = viewclass.getMethod("setLayerType", Integer.class,
						Paint.class);
				if (method != null) {
					method.invoke(myView, View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e1) {
				// Fallback when the exact signature lookup throws: scan the public methods and
				// invoke the first one whose name matches, ignoring case. The view is returned
				// either way, so the call can wrap an expression.
				try {
					Class viewclass = Class.forName("android.view.View");
					Method[] methods = viewclass.getMethods() ;
					for (Method me : methods) {
						if ("setLayerType".equalsIgnoreCase(me.getName())) {
							me.invoke(myView, View.LAYER_TYPE_SOFTWARE, null);
							break;
						}
					}
				} catch (Exception e2) {
					Log.e("ActivityUtil.disableHardwareAccelAtViewLevel(): "
							+ e2.getMessage());
				}
			}
		}
		return myView;
	}

	/**
	 * A null or blank action, or a null context, sends nothing.
	 */
	public static final void sendBroastCast(String action, Context context) {
		if (action != null && action.trim().length() > 0 && context != null) {
			try {
				Intent mIntent = new Intent(action);
				context.sendBroadcast(mIntent);
			} catch (Exception e) {
				Log.e("ActivityUtil.sendBroastCast(): " + e.getMessage());
			}
		}
	}

	/**
	 * Clears the base preference file and resets the namespace. Then, for each entry in the app's
	 * files directory except "AllUsers", which holds the shared logo written by getOrgLogo, it
	 * deletes the entry and clears the preference file "package.entryName". Each result is ANDed
	 * in, so one failure makes the return false while the rest still run. GlobalConfig.getSettings
	 * is called last.
	 */
	public static final boolean restoreFactorySettings(Context context) {
		boolean result = true;
		String preferenceName = context.getPackageName();
		mPreferenceNameSpace = null;
		result &= context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE).edit()
				.clear().commit();
		String fileSeparator = System.getProperty("file.separator");
		String dtpath = context.getFilesDir().getAbsolutePath();
		File topDir = new File(dtpath);
		if (topDir.exists()) {
			File[] subFile = topDir.listFiles();
			for (File file : subFile) {
				String absolutePath = file.getAbsolutePath();
				// Takes the last path component as the user name: "/data/.../files/user1" yields
				// "/user1", and the separator is then stripped to "user1".
				String userName = absolutePath.substring(absolutePath
						.lastIndexOf(fileSeparator));
				userName = userName.replace(fileSeparator, "");
				String preference = preferenceName + "." + userName;
				if (!userName.equalsIgnoreCase("AllUsers")) {
					result &= FileUtil.deleteFileRecursively(file);
					result &= context.getSharedPreferences(preference,
							Context.MODE_PRIVATE)
							.edit().clear().commit();
				}
			}
		}
		GlobalConfig.getSettings(context);
		return result;
	}

	/**
	 * Accepts codes framed as *#*#...#*#* and broadcasts the inner part as a SECRET_CODE URI.
	 * Example: "*#*#123#*#*" has length 11, and substring(4, 7) gives "123". "*#*##*#*", of length
	 * 8, has an empty inner part and is rejected by len > 8.
	 */
	public final static boolean executeSecretCode(Activity me, String secretCode) {
		boolean result = false;
		int len = secretCode.length();
		if (len > 8 && secretCode.startsWith("*#*#") && secretCode.endsWith("#*#*")) {
			me.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE",
					Uri.parse("android_secret_code://"
							+ secretCode.substring(4, len - 4))));
			result = true;
		}
		return result;
	}

	/**
	 * Sends each map entry as a request field on a new thread. Code "1" sends UPDATE_MYINFO_OK;
	 * any other code or a null response sends UPDATE_MYINFO_ERROR. An exception is only logged and
	 * sends no message, and a null map starts no thread.
	 */
	public static final void UpdateMyInfo(final Context mContext,
			final HashMap<String, String> mParams, final Handler mHandler) {
		if (mParams != null) {
			new Thread() {

				@Override
				public void run() {
					try {
						DefaultFhClient defaultClient = new DefaultFhClient(
								Constants.MOSURL, null, null, "json", false);
						UpdateMyInfoRequest request = new UpdateMyInfoRequest();
						Set<Entry<String, String>> set = mParams.entrySet();
						Entry<String, String> entry;
						for (Iterator<Entry<String, String>> iter = set.iterator(); iter
								.hasNext();) {
							entry = iter.next();
							request.put(entry.getKey(), entry.getValue());
						}
						UpdateMyInfoResponse repones = defaultClient
								.execute(request);
						if (mHandler != null) {
							if (repones != null) {
								if (repones.getCode().equalsIgnoreCase("1")) {
									mHandler.sendEmptyMessage(Constants.UPDATE_MYINFO_OK);
								} else {
									mHandler.sendEmptyMessage(Constants.UPDATE_MYINFO_ERROR);
								}
							} else {
								mHandler.sendEmptyMessage(Constants.UPDATE_MYINFO_ERROR);
							}

						}

					} catch (Exception e) {
						Log.e("ActivityUtil.UpdateMyInfo(): " + e.getMessage());
					}
				}
			}.start();
		}
	}

	/**
	 * Builds a MAIN/LAUNCHER intent for target and broadcasts it to the launcher's
	 * install-shortcut action with the given name and icon. "duplicate" false asks the launcher
	 * not to add a second copy. isHasShortCutAlready can be used to check beforehand.
	 */
	public static final void addShortCut(Context me, Class<?> target, int iconRes, int nameRes) {
		if(me!=null&&target!=null){
			Intent intent = new Intent();
			intent.setClass(me, target);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(me,iconRes);
			addShortcut.putExtra("android.intent.extra.shortcut.NAME",me.getResources().getString(nameRes));
			addShortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
			addShortcut.putExtra("duplicate", false);
			addShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",icon);
			me.sendBroadcast(addShortcut);	
		}
	}


	/**
	 * Writes the same status to both guide keys in the plain package file.
	 */
	public static final void setInnnerGuideStatus(String status, Context me) {
		setPreference(me, "innner_guide_detail", status, false);
		setPreference(me, "innner_guide_contacts", status, false);
	}

	/**
	 * Requests four named parameters, joined with commas in one "params" field, on a new thread.
	 * On code "1" each returned key updates GlobalConfig and some are saved to preferences. On any
	 * other code the organization name falls back to the last saved value. A null response sends
	 * no message; an exception, including a null code, sends GET_SYSPARAM_ERROR.
	 */
	public static final void getSysParams(final Context mContext, final Handler mHandler) {
		if (mContext != null) {
			new Thread() {

				@Override
				public void run() {
					try {
						DefaultFhClient loginClient = new DefaultFhClient(
								Constants.MOSURL, null, null, "json", false);
						// start get sysparams
						GetSysParamRequest request = new GetSysParamRequest();
						request.put("params",
								"contact.organizationname,"
										+ "systemsafe.authctype,"
										+ "contact.memberselfupdatefields,"
										+ "license.modules");

						GetSysParamResponse repones = null;
						repones = loginClient.execute(request);
						// end get sysparams
						if (repones != null) {
							if (repones.getCode().equalsIgnoreCase("1")) {
								List<GetSysParamResponse.SysParam> params = repones.getSysParamList();
								if (params != null) {
									for (GetSysParamResponse.SysParam param : params) {
										if ("contact.organizationname"
												.equalsIgnoreCase(param.key)) {
											GlobalConfig.mOrgName = param.value;
											setPreference(mContext,
													"contact.organizationname",
													GlobalConfig.mOrgName, false);
										} else if ("systemsafe.authctype"
												.equalsIgnoreCase(param.key)) {
											GlobalConfig.mOrgAuthType = param.value;
										} else if ("contact.memberselfupdatefields"
												.equalsIgnoreCase(param.key)) {
											// A blank value leaves the previous mPersonSet
											// unchanged. Otherwise the comma list becomes the new
											// set: "name,phone" gives ["name","phone"].
											if (param.value != null
													&& param.value.trim().length() > 0) {
												ArrayList<String> list = new ArrayList<String>();
												String[] seturl;
												for (String s : (seturl = param.value
														.split(","))) {
													list.add(s);
												}
												GlobalConfig.mPersonSet = list;
											}
										} else if ("license.modules"
												.equalsIgnoreCase(param.key)) {
											// The module list is saved before the broadcast, so
											// receivers of the refresh broadcast can read the new
											// value from preferences.
											setPreference(mContext, "license.modules", param.value, false);
											sendBroastCast("broadcast_refresh_license_modules", mContext);
										}

									}

								}
								if (mHandler != null) {
									mHandler.sendEmptyMessage(Constants.GET_SYSPARAM_OK);
								}
							} else {
								GlobalConfig.mOrgName = getPreference(mContext,
										"contact.organizationname", "", false);
								if (mHandler != null) {
									mHandler.sendEmptyMessage(Constants.GET_SYSPARAM_ERROR);
								}
							}
						}
					} catch (Exception e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(Constants.GET_SYSPARAM_ERROR);
						}
						Log.e("ActivityUtil.getSysParams(): " + e.getMessage());
					}
				}
			}.start();
		}
	}

	/**
	 * Posts to url rather than Constants.MOSURL. A result of "1" sends CHECK_NETWORK_OK, and any
	 * other result sends CHECK_NETWORK_ERROR.
	 */
	public static final void checkNetworkInThread(final Context mContext, final Handler mHandler, final String url) {
		if (mContext != null) {
			new Thread() {

				@Override
				public void run() {
					try {
						DefaultFhClient client = new DefaultFhClient(url, null, null, "json", false);
						CheckNetworkRequest request = new CheckNetworkRequest();
						CheckNetworkResponse responses = client.execute(request);
						if (responses != null) {
							String result = responses.getResult();
							if (null != result && result.equalsIgnoreCase("1")) {
								mHandler.sendEmptyMessage(Constants.CHECK_NETWORK_OK);
							} else {
								mHandler.sendEmptyMessage(Constants.CHECK_NETWORK_ERROR);
							}
						} else {
							mHandler.sendEmptyMessage(1007);
						}
					} catch (Exception e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(Constants.CHECK_NETWORK_ERROR);
						}
						Log.e("ActivityUtil.checkNetworkInThread(): " + e.getMessage());
					}
				}
			}.start();
		}
	}

	/**
	 * Downloads the logo with response parsing turned off. The default target is
	 * files/AllUsers/logo.jpg; if the response body names an existing file, that path is used
	 * instead. The chosen path is saved under "organizationlogo" and announced by broadcast only
	 * if the file exists. The handler is only used to report an exception.
	 */
	public static final void getOrgLogo(final Context mContext, final Handler mHandler) {
		if (mContext != null) {
			new Thread() {

				@Override
				public void run() {
					try {
						DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
								null, null, "json", false);
						client.setNeedEnableParser(false);
						GetorganizationlogoRequest request = new GetorganizationlogoRequest();
						String fileSeparator = System.getProperty("file.separator");
						String dtpath = mContext.getFilesDir().getAbsolutePath();
						String path = dtpath + fileSeparator + "AllUsers"
								+ fileSeparator + "logo.jpg";
						request.setPath(path);

						// response
						GetorganizationlogoResponse repones = client.execute(request);

						if (repones != null) {
							String code = repones.getBody();
							if (code != null && code.trim().length() > 0) {
								if (new File(code).exists()) {
									request.setPath(code);
								}
								File realFile = new File(request.getPath());
								if (realFile.exists()) {
									setPreference(mContext,
											"organizationlogo", request.getPath(), false);
									sendBroastCast("refresh_enter_logo", mContext);
								}
							}
						}
					} catch (Exception e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(Constants.GET_ORG_LOGO_ERROR);
						}
						Log.e("ActivityUtil.getOrgLogo(): " + e.getMessage());
					}
				}
			}.start();
		}
	}

	public static final String formatSize(long srcsize) {// 单位byte
		String suffix = null;
		float fSize = 0;
		StringBuilder resultBuffer = new StringBuilder();
		// The first division is float division, so the KB figure keeps its fraction.
		// Example: 1536 gives "1.50KB", 3145728 gives "3.00MB", and 500 gives "500.00" with no
		// suffix.
		if (srcsize >= 1024) {
			suffix = "KB";
			fSize = srcsize / 1024f;
			// The checks are chained, so 1073741824 goes 1048576 KB, then 1024 MB, then 1 GB,
			// giving "1.00GB". There is no larger unit, so 2048 GB prints "2048.00GB".
			if (fSize >= 1024) {
				suffix = "MB";
				fSize /= 1024;
			}
			if (fSize >= 1024) {
				suffix = "GB";
				fSize /= 1024;
			}
		} else {
			fSize = srcsize;
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		resultBuffer.append(df.format(fSize));
		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}


	/**
	 * Starts a login only when context and a non-blank user name are present together with a
	 * non-blank password or token; otherwise it sends LOGIN_ERROR at once. The work runs on
	 * ThreadManager's network thread. On success, session, IM and policy data are copied into
	 * GlobalConfig and preferences, and one message reports the outcome through the handler.
	 */
	public static final void executeLogInThread(final Context mContext, final String userName,
			final String passWord, final Handler mHandler, final String token) {
		com.welmerex.Logger.Log.d("ActivityUtil", "ActivityUtil.executeLogInThread()");
		if (mContext != null
				&& userName != null
				&& (passWord != null && passWord.trim().length() != 0
						|| token != null && token.trim().length() != 0)
				&& userName.trim().length() != 0) {
			String ero1 = "登录初始化失败,缺少地址配置";
			if (mContext != null) {
				ero1 = mContext.getResources().getString(R.string.contact_login_missip);
			}
			final String misero = ero1;
			 ThreadManager.executeOnNetWorkThread(() ->  {

						boolean isOK = false;
						boolean needcleandata = false;
						boolean isneedupdate = true;
						boolean isresetdb = false;
						String nextupdate = "000";
						String error = "";
						boolean iscontactpolicychange = false;
						// A blank server URL, or one shorter than 13 characters, skips the request
						// and reports the missing-address message prepared above.
						if (!TextUtils.isEmpty(Constants.MOSURL) && Constants.MOSURL.length() >= 13) {
							try {
								DefaultFhClient loginClient = new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
								LoginRequest request = new LoginRequest(mContext);
								request.put("username", userName);
								if (!StringUtils.isEmpty(passWord)) {
									// The password is encrypted with KAesUtil before it is added;
									// a token goes out as plain text.
									request.put("password",
											!StringUtils.isEmpty(passWord) ? KAesUtil.encrypt(passWord, "YOUR_AES_KEY_16B") : "");
								}
								if (!StringUtils.isEmpty(token)) {
									request.put("token", token);
								}

								// start login
								Log.d("login start");
								LoginResponse rsp = null;
								rsp = loginClient.execute(request);
								// end login
								Log.d("login has get data");
								boolean needdedb = false;
								if (rsp != null) {
									String code = rsp.getCode();
									// The result code comes from getCode, or from getErrorCode
									// when that is empty.
									if (TextUtils.isEmpty(code)) {
										code = rsp.getErrorCode();
									}
									// Code "3" counts as success but requests a local data wipe
									// through needdedb. The getdatatype handling below can still
									// cancel that wipe.
									if (code.equals("3")) {
										needdedb = true;
										code = "1";
									}

									if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("4")) {
										if (code.equalsIgnoreCase("4")) {
											// Code "4" is also success, but it tells the handler
											// through arg2 = 2 that no update is needed, unless a
											// wipe later sets isneedupdate back to true.
											isneedupdate = false;
										}
										nextupdate = rsp.getRequestflag();

										List<GetSysParamResponse.SysParam> params = rsp
												.getSysParams();
										if (params != null && !params.isEmpty()) {
											for (GetSysParamResponse.SysParam param : params) {
												com.welmerex.Logger.Log.d("ActivityUtil", "login params "
														+ param.key);
												if ("contact.clientsyncstrategy"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.mClientsyncstrategy = param.value;
												}
												if ("systemsafe.authctype"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.mOrgAuthType = param.value;
												}
												if ("contact.getdatatype"
														.equalsIgnoreCase(param.key)) {
													// A value of "2" means online mode. The saved mode
													// defaults to "1" and is compared with the new one
													// to detect a switch.
													GlobalConfig.mdatatypeisonline = ("2"
															.equalsIgnoreCase(param.value));
													Log.d("contact.getdatatype = "
															+ GlobalConfig.mdatatypeisonline);
													String oldpolic = getPreference(
															mContext, "mdatatypeisonline",
															"1", false);

													// Online mode cancels a wipe requested by code "3",
													// unless the mode changed. Example: saved "2", new
													// "2" gives no wipe. Saved "1", new "2" sets wipe,
													// clean data and a friend timestamp reset to "0".
													if (GlobalConfig.mdatatypeisonline) {
														needdedb = false;
													}

													if ((GlobalConfig.mdatatypeisonline && "1"
															.equalsIgnoreCase(oldpolic))
															|| (!GlobalConfig.mdatatypeisonline && "2"
																	.equalsIgnoreCase(oldpolic))) {
														needcleandata = true;
														needdedb = true;
														setPreference(mContext,
																"friendmaxtimestamp", "0", false);
													}

													// Saved after the comparison, so the next login
													// compares against this run's mode.
													setPreference(mContext,
															"mdatatypeisonline",
															GlobalConfig.mdatatypeisonline ? "2"
																	: "1", false);

												}

												if ("contact.contactlevel"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.contactlevel = param.value;

												}

												if ("im.ipaddress"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_ipaddress = param.value;;
													ActivityUtil
															.setPreference(mContext, "im.ipaddress", GlobalConfig.im_ipaddress,
																	false);
												}
												if ("im.port"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_port = param.value;
													ActivityUtil
															.setPreference(mContext, "im.port", GlobalConfig.im_port,
																	false);
												}
												if ("im.fileport"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_fileport = param.value;
													ActivityUtil
															.setPreference(mContext, "im.fileport", GlobalConfig.im_fileport,
																	false);
												}
												if ("im.dsport"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_dsport = param.value;
													ActivityUtil
															.setPreference(mContext, "im.dsport", GlobalConfig.im_dsport,
																	false);
												}
												if ("im.avport"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_avport = param.value;
													ActivityUtil
															.setPreference(mContext, "im.avport", GlobalConfig.im_avport,
																	false);
												}
												if ("im.appid"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_appid = param.value;
													ActivityUtil
															.setPreference(mContext, "im.appid", GlobalConfig.im_appid,
																	false);
												}
												if ("im.apptoken"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_apptoken = param.value;
													ActivityUtil
															.setPreference(mContext, "im.apptoken", GlobalConfig.im_apptoken,
																	false);
												}
												if ("im.mainaccount"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_mainaccount = param.value;
													ActivityUtil
															.setPreference(mContext, "im.mainaccount", GlobalConfig.im_mainaccount,
																	false);
												}
												if ("im.maintoken"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_maintoken = param.value;
													ActivityUtil
															.setPreference(mContext, "im.maintoken", GlobalConfig.im_maintoken,
																	false);
												}
												if ("im.aessecretkey"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.im_aessecretkey = param.value;
													ActivityUtil
															.setPreference(mContext, "im.aessecretkey", GlobalConfig.im_aessecretkey,
																	false);
												}

												if ("contact.organizationname"
														.equalsIgnoreCase(param.key)) {
													GlobalConfig.mOrgName = param.value;
													setPreference(mContext,
															"contact.organizationname",
															GlobalConfig.mOrgName, false);
												}
											}
										}

										GlobalConfig.im_isusable = rsp.getIm_isusable();
										setPreference(mContext, "im.isusable", GlobalConfig.im_isusable, false);
										GlobalConfig.mSessionId = rsp.getSessionId();
										GlobalConfig.groupId = rsp.getGroupId();
										GlobalConfig.groupfullid = rsp.getGroupfullid();
										GlobalConfig.im_account = rsp.getImAccount();
										GlobalConfig.im_password = rsp.getImPassword();
										GlobalConfig.im_grouptype = rsp.getImgrouptype();
										GlobalConfig.user_displayname = rsp.getUserName();
										GlobalConfig.memeberId = rsp.getMemberId();
										GlobalConfig.userId = rsp.getUserId();
										GlobalConfig.groupname = rsp.getGroupname();
										GlobalConfig.contactlevel = rsp.contactlevel;
										GlobalConfig.vicegroupids = rsp.getVicegroupids();
										GlobalConfig.vicegroupfullids = rsp.getVicegroupfullids();
										GlobalConfig.vicegroupnames = rsp.getVicegroupnames();
										GlobalConfig.ucpassFlag = rsp.getUcpassFlag();
										GlobalConfig.upAccountSid = rsp
												.getUpAccountSid();
										GlobalConfig.upAccountToken = rsp
												.getUpAccountToken();
										GlobalConfig.upAppid = rsp.getUpAppid();
										GlobalConfig.contactpolicy = rsp.getContactpolicy();
										GlobalConfig.friendpolicy = rsp.getFriendpolicy();
										GlobalConfig.frameworkpolicy = rsp.getFrameworkpolicy();
										GlobalConfig.avsAppid = rsp.getAvsAppid();
										GlobalConfig.avsAppToken = rsp.getAvsAppToken();
										Log.d("GlobalConfig.memeberId=" + GlobalConfig.memeberId);
										String oldcontactpolicy = getPreference(mContext, "contactpolicy", "4", false);
										// A change is flagged only when the new value is
										// non-empty, not the text "null", and differs from the
										// saved one, which defaults to "4". The new value is saved
										// either way.
										if (!TextUtils.isEmpty(GlobalConfig.contactpolicy)
												&& !"null".equalsIgnoreCase(GlobalConfig.contactpolicy)
												&& !GlobalConfig.contactpolicy.equalsIgnoreCase(oldcontactpolicy)) {
											iscontactpolicychange = true;
										}
										setPreference(mContext, "contactpolicy", GlobalConfig.contactpolicy, false);
										setPreference(mContext, "friendpolicy", GlobalConfig.friendpolicy, false);

										String oldframeworkpolicy = getPreference(mContext, "frameworkpolicy", "1", false);
										// A changed framework policy, compared against a saved
										// default of "1", marks the local database for reset
										// through isresetdb.
										if (!TextUtils.isEmpty(GlobalConfig.frameworkpolicy)
												&& !"null".equalsIgnoreCase(GlobalConfig.frameworkpolicy)
												&& !GlobalConfig.frameworkpolicy.equalsIgnoreCase(oldframeworkpolicy)) {
											isresetdb = true;
										}
										setPreference(mContext, "frameworkpolicy", GlobalConfig.frameworkpolicy, false);
										setPreference(mContext, "im.account", GlobalConfig.im_account, false);

										// The organization name set earlier in this login is kept
										// across cleanData and saved again, so the wipe does not
										// lose it. The wipe also forces clean-data and update
										// flags for the handler.
										if (needdedb) {
											String orgname = GlobalConfig.mOrgName;
											ContactFrameworkManager.getContactInstance().cleanData(mContext, AppConstant.getCurrentContactLoginName());
											GlobalConfig.mOrgName = orgname;
											setPreference(mContext,
													"contact.organizationname",
													GlobalConfig.mOrgName, false);
											needcleandata = true;
											isneedupdate = true;
										}
										isOK = true;
										// Database encryption runs only when a database key exists
										// and the data is not served as a "dbfile" sync, or the
										// app is in online mode.
										if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(GlobalConfig.dbkey)
												&& (!"dbfile".equals(GlobalConfig.mClientsyncstrategy)
												|| GlobalConfig.mdatatypeisonline)) {

											MAContactManager.getContactInstance(mContext).dbtoencryptdb();
										}
									} else {
										// On a failure code, policies are restored from
										// preferences with defaults "4", "3" and "1", and the
										// server's message or msg text becomes the error.
										GlobalConfig.contactpolicy = getPreference(mContext, "contactpolicy", "4", false);
										GlobalConfig.friendpolicy = getPreference(mContext, "friendpolicy", "3", false);
										GlobalConfig.frameworkpolicy = getPreference(mContext, "frameworkpolicy", "1", false);
										error = rsp.getMessage();
										if (TextUtils.isEmpty(error)) {
											error = rsp.getMsg();
										}
									}
								}

							} catch (Exception e) {
								// On an exception, policies are restored the same way and the
								// error is the generic network string, replaced by an
								// ApiException's own message when there is one.
								GlobalConfig.contactpolicy = getPreference(mContext, "contactpolicy", "4", false);
								GlobalConfig.friendpolicy = getPreference(mContext, "friendpolicy", "3", false);
								GlobalConfig.frameworkpolicy = getPreference(mContext, "frameworkpolicy", "1", false);
								isOK = false;
								error = mContext.getResources()
										.getString(
												R.string.login_error_network);
								if (e instanceof ApiException) {
									ApiException ex = (ApiException) e;
									error = ex.getErrMsg();
								}
								Log.e("ActivityUtil.executeLogInThread(): "
										+ e.getMessage());
							} finally {
								// Success sends LOGIN_OK with arg1 1 (data cleaned) or 2, arg2 1,
								// and the request flag in obj. Failure sends LOGIN_ERROR with a
								// message in obj, using the generic error string when the message
								// is blank, which covers a null response.
								if (mHandler != null) {
									Message msg = Message.obtain();
									if (isOK) {
										msg.what = Constants.LOGIN_OK;
										msg.arg1 = needcleandata ? 1 : 2;
										msg.arg2 = 1;
										msg.obj = nextupdate;
									} else {
										msg.what = Constants.LOGIN_ERROR;
										if (error == null
												|| error.trim().length() == 0) {
											error = mContext
													.getResources()
													.getString(
															R.string.login_error_other);
										}
										msg.obj = error;
									}

									if (!isneedupdate) {
										msg.arg2 = 2;
									}

									// Policy or framework changes set arg2 to 21 and override the
									// no-update value 2. Example: code "4" with an unchanged
									// policy gives arg2 2; code "4" with a changed contact policy
									// gives 21.
									if (iscontactpolicychange || isresetdb) {
										msg.arg2 = 21;

									}
									mHandler.sendMessage(msg);
								}
							}
						} else {
							if (mHandler != null) {
								Message msg = Message.obtain();
								msg.what = Constants.LOGIN_ERROR;
								msg.obj = misero;
								mHandler.sendMessage(msg);
							}
						}
					});
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = Constants.LOGIN_ERROR;
				// This text is overwritten below by the resource string, or by "" when there is no
				// context.
				msg.obj = "登录初始化失败";
				String mmsg = "";
				if (mContext != null) {
					mmsg = mContext.getResources().getString(
							R.string.contact_initinfo_erro);
				}
				msg.obj = mmsg;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends the locally saved sync versions to the server on a new thread and reports whether the
	 * contact data must be refreshed. Code "3" wipes local data first and then continues as
	 * success. The handler receives GET_CHECK_OK or GET_CHECK_ERROR.
	 */
	public static final void executeUpdataCheckThread(final Context mContext, final String userName, final Handler mHandler) {
		com.welmerex.Logger.Log.d("ActivityUtil", "ActivityUtil.executeUpdataCheckThread()");
		new Thread() {
			@Override
			public void run() {
				boolean isOK = false;
				String requestflag = "";
				String photourl = "";
				String dburl = "";
				String error = "";
				boolean needcleandata = false;
				boolean iscontactpolicychange = false;
				boolean isresetdb = false;
				try {
					DefaultFhClient loginClient = new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
					GetCheckRequest request = new GetCheckRequest(mContext);
					request.put("username", userName);

					String gnew_version = getPreference(mContext, "group.newvertion", "0", false);
					// A saved value of "null" or an empty string is treated as version "0", here
					// and for the other six counters below.
					if ("null".equalsIgnoreCase(gnew_version) || TextUtils.isEmpty(gnew_version)) {
						gnew_version = "0";
					}

					String gupdate_version = getPreference(mContext,
							"group.updatevertion", "0", false);
					if ("null".equalsIgnoreCase(gupdate_version) || TextUtils.isEmpty(gupdate_version)) {
						gupdate_version = "0";
					}

					String gdelete_version = getPreference(mContext,
							"group.deletevertion", "0", false);
					if ("null".equalsIgnoreCase(gdelete_version) || TextUtils.isEmpty(gdelete_version)) {
						gdelete_version = "0";
					}

					String mnew_version = getPreference(mContext, "newmemberversion", "0", false);
					if ("null".equalsIgnoreCase(mnew_version) || TextUtils.isEmpty(mnew_version)) {
						mnew_version = "0";
					}

					String mupdate_version = getPreference(mContext,
							"updatememberversion", "0", false);
					if ("null".equalsIgnoreCase(mupdate_version) || TextUtils.isEmpty(mupdate_version)) {
						mupdate_version = "0";
					}

					String mdelete_version = getPreference(mContext,
							"deletememberversion", "0", false);
					if ("null".equalsIgnoreCase(mdelete_version) || TextUtils.isEmpty(mdelete_version)) {
						mdelete_version = "0";
					}

					// Each triple is new,update,delete. Example: saved group versions 5, 7 and 0
					// give "5,7,0".
					request.put("group_version", gnew_version + "," + gupdate_version
							 + "," + gdelete_version);
					request.put("member_version", mnew_version + ","
							 + mupdate_version + "," + mdelete_version);

					String priv_version = getPreference(mContext, "newprivilegeversion", "0", false);
					if ("null".equalsIgnoreCase(priv_version) || TextUtils.isEmpty(priv_version)) {
						priv_version = "0";
					}

					// A saved value that is not numeric makes parseLong throw. The catch turns
					// that into GET_CHECK_ERROR with the network message.
					long gnewVersion = Long.parseLong(gnew_version);
					long gupdateVersion = Long.parseLong(gupdate_version);
					long gdeleteVersion = Long.parseLong(gdelete_version);
					long mnewVersion = Long.parseLong(mnew_version);
					long mupdateVersion = Long.parseLong(mupdate_version);
					long mdeleteVersion = Long.parseLong(mdelete_version);
					long privVersion = Long.parseLong(priv_version);

					// max_version is the largest of all seven counters. Example: group 5,7,0,
					// member 3,9,2 and privilege 4 give 9.
					long max_version = Math.max(gnewVersion, gupdateVersion);
					max_version = Math.max(max_version, gdeleteVersion);
					max_version = Math.max(max_version, mnewVersion);
					max_version = Math.max(max_version, mupdateVersion);
					max_version = Math.max(max_version, mdeleteVersion);
					max_version = Math.max(max_version, privVersion);

					request.put("priv_version", priv_version);
					request.put("max_version", max_version + "");

					Log.d("UpdataCheck start");
					GetCheckResponse rsp = loginClient.execute(request);
					Log.d("UpdataCheck has get data");
					if (rsp != null) {
						String code = rsp.getCode();
						if (TextUtils.isEmpty(code)) {
							code = rsp.getErrorCode();
						}
						// Code "3" wipes local data, keeping the organization name, which is read
						// from preferences with the GlobalConfig value as default. It records the
						// download URLs and checks policy changes. code then becomes "1", so the
						// success block below runs as well.
						if (code.equals("3")) {
							String orgname = getPreference(mContext, "contact.organizationname", GlobalConfig.mOrgName, false);
							ContactFrameworkManager.getContactInstance().cleanData(mContext, AppConstant.getCurrentContactLoginName());
							GlobalConfig.mOrgName = orgname;
							setPreference(mContext, "contact.organizationname",
									GlobalConfig.mOrgName, false);
							code = "1";
							dburl = rsp.getDburl();
							photourl = rsp.getPhotourl();
							needcleandata = true;
							GlobalConfig.contactpolicy = rsp.getContactpolicy();
							GlobalConfig.friendpolicy = rsp.getFriendpolicy();
							GlobalConfig.frameworkpolicy = rsp.getFrameworkpolicy();
							String oldcontactpolicy = getPreference(mContext,
									"contactpolicy", "4", false);
							if (!TextUtils.isEmpty(GlobalConfig.contactpolicy) && !"null".equalsIgnoreCase(GlobalConfig.contactpolicy) && !GlobalConfig.contactpolicy.equalsIgnoreCase(oldcontactpolicy)) {
								iscontactpolicychange = true;
							}
							ActivityUtil.setPreference(mContext, "contactpolicy", GlobalConfig.contactpolicy, false);
							ActivityUtil.setPreference(mContext, "friendpolicy", GlobalConfig.friendpolicy, false);

							String oldframeworkpolicy = getPreference(mContext, "frameworkpolicy", "1", false);
							if (!TextUtils.isEmpty(GlobalConfig.frameworkpolicy) && !"null".equalsIgnoreCase(GlobalConfig.frameworkpolicy) && !GlobalConfig.frameworkpolicy.equalsIgnoreCase(oldframeworkpolicy)) {
								isresetdb = true;
							}
							ActivityUtil.setPreference(mContext, "frameworkpolicy", GlobalConfig.frameworkpolicy, false);
							ActivityUtil.setPreference(mContext, "im.account", GlobalConfig.im_account, false);
						}
						// For code "3" this second policy pass compares against values just saved.
						// Flags already set stay true, because nothing here sets them back to
						// false.
						if (code.equalsIgnoreCase("1")
								|| code.equalsIgnoreCase("4")) {
							requestflag = rsp.getRequestflag();
							isOK = true;
							GlobalConfig.contactpolicy = rsp.getContactpolicy();
							GlobalConfig.friendpolicy = rsp.getFriendpolicy();
							GlobalConfig.frameworkpolicy = rsp.getFrameworkpolicy();
							String oldcontactpolicy = getPreference(mContext, "contactpolicy", "4", false);
							if (!TextUtils.isEmpty(GlobalConfig.contactpolicy) && !"null".equalsIgnoreCase(GlobalConfig.contactpolicy) && !GlobalConfig.contactpolicy.equalsIgnoreCase(oldcontactpolicy)) {
								iscontactpolicychange = true;
							}
							ActivityUtil.setPreference(mContext, "contactpolicy", GlobalConfig.contactpolicy, false);

							ActivityUtil.setPreference(mContext, "friendpolicy", GlobalConfig.friendpolicy, false);
							String oldframeworkpolicy = getPreference(mContext, "frameworkpolicy", "1", false);
							if (!TextUtils.isEmpty(GlobalConfig.frameworkpolicy)
									&& !"null".equalsIgnoreCase(GlobalConfig.frameworkpolicy)
									&& !GlobalConfig.frameworkpolicy
											.equalsIgnoreCase(oldframeworkpolicy)) {
								isresetdb = true;
							}
							ActivityUtil.setPreference(mContext, "frameworkpolicy", GlobalConfig.frameworkpolicy, false);
							ActivityUtil.setPreference(mContext, "im.account", GlobalConfig.im_account, false);
						} else {
							error = rsp.getMessage();
							if (TextUtils.isEmpty(error)) {
								error = rsp.getMsg();
							}
						}
					}
				} catch (Exception e) {
					isOK = false;
					error = "请检查网络及服务器设置";
					if (mContext != null) {
						error = mContext.getResources().getString(
								R.string.contact_net_erro);
					}
					if (e instanceof ApiException) {
						ApiException ex = (ApiException) e;
						error = ex.getErrMsg();
					}
					Log.e("ActivityUtil.executeUpdataCheckThread(): " + e.getMessage());
				} finally {
					if (mHandler != null) {
						Message msg = Message.obtain();
						// arg1 is 1 after a wipe. arg2 packs the two change flags: 11 for both, 1
						// for a contact-policy change only, 10 for a framework reset only, 0 for
						// neither.
						if (isOK) {
							msg.what = Constants.GET_CHECK_OK;
							msg.arg1 = needcleandata ? 1 : 0;
							msg.arg2 = iscontactpolicychange ? (isresetdb ? 11
									: 1) : (isresetdb ? 10 : 0);
							msg.obj = requestflag;
							// The URL bundle is attached only when dburl has more than 5 trimmed
							// characters, and dburl is only filled on the code "3" path.
							if (!TextUtils.isEmpty(dburl)
									&& dburl.trim().length() > 5) {
								Bundle dbbundle = new Bundle();
								dbbundle.putString("dburl", dburl);
								dbbundle.putString("photourl", photourl);
								msg.setData(dbbundle);
							}
						} else {
							msg.what = Constants.GET_CHECK_ERROR;
							if (error == null || error.trim().length() == 0) {
								error = "请检查网络及服务器设置";
								if (mContext != null) {
									error = mContext
											.getResources()
											.getString(
													R.string.contact_net_erro);
								}
							}
							msg.obj = error;
						}
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Looks in the launcher's favorites provider for an entry titled with the app's label. Devices
	 * below API 8 use the older provider authority. Any exception, or a null cursor, gives false.
	 */
	public static boolean isHasShortCutAlready(Context cx) {
		boolean result = false;
		try {
			PackageManager pm = cx.getPackageManager();
			String title = pm
					.getApplicationLabel(
							pm.getApplicationInfo(cx.getPackageName(),
									PackageManager.GET_META_DATA))
					.toString();
			String uriStr;
			if (Build.VERSION.SDK_INT < 8) {
				uriStr = "content://com.android.launcher.settings/favorites?notify=true";
			} else {
				uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
			}
			Uri CONTENT_URI = Uri.parse(uriStr);
			Cursor cur = cx.getContentResolver().query(CONTENT_URI, null,
					"title=?", new String[] { title }, null);
			if (cur != null) {
				result = cur.getCount() > 0 ? true : false;
				cur.close();
			}
		} catch (Exception e) {
			Log.e("ActivityUtil.isHasShortCutAlready(): " + e.getMessage());
		}
		return result;
	}

	/**
	 * Both silent and vibrate ringer modes count as silent. A null context returns false.
	 */
	public final static boolean isSilentMode(Context me) {
		if (me != null) {
			AudioManager man = (AudioManager) me.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = man.getRingerMode();
			if (AudioManager.RINGER_MODE_SILENT == ringerMode
					|| AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
				return true;
			}
		}
		return false;
	}
}
