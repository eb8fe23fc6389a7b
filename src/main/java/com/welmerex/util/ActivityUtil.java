/*
 * Static helpers used across the app: they query the running task list and foreground state, and
 * read and write values in a package-named SharedPreferences file. They launch activities by
 * component, action or class name, tell the pad, phone and phoneHD builds apart from a string
 * resource, and exit the process. They also route pad notifications to the right tab and fragment,
 * shorten TextViews to a line limit after layout, and build the two-letter avatar text for
 * contacts and nodes. The helpers share no state, and the download-state pair stores its flag
 * through savePreference and reads it back through getPreference.
 */
package com.welmerex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.net.obj.FolderList;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.MoreIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;
import com.welmerex.mobileark.pad.fragment.more.MorePadFragment;
import com.welmerex.mobileark.ui.activity.BaseMainActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level branching such as the one
 * in copyToClipboard is done by hand.
 */
@SuppressLint("NewApi")
public class ActivityUtil {
	/**
	 * Preference key under which saveClientApkDownloadState stores, and isClientApkDowning reads,
	 * a Boolean.
	 */
	private final static String CLIECTAPK_DOWNLOAD_STATE = "CLIECTAPK_DOWNLOAD_STATE";
	/**
	 * Compared against the mobileark_ispad string resource by isPad; isPadOrPhoneHD and isPhoneHD
	 * test the same values as literals.
	 */
	public final static String TYPE_PAD = "pad";
	public final static String TYPE_PHONE = "phone";
	public final static String TYPE_PHONEHD = "phoneHD";

	/**
	 * 获取当前页面
	 * @param context
	 * @return
	 */
	public static ComponentName findTopActivity(Context context)
	{
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to 100 tasks and returns the top activity of the first task whose base
		// activity belongs to this package, or null if none does.
		List< android.app.ActivityManager.RunningTaskInfo > sv = am.getRunningTasks(100);
		int sz = sv.size();
		
		for(int i = 0;i < sz;i++)
		{
			android.app.ActivityManager.RunningTaskInfo rs = sv.get(i);
			if(rs.baseActivity.getPackageName().equals(context.getApplicationInfo().packageName))
			{
				return rs.topActivity;
			}
		}
		
		return null;
	}

	/**
	 * activity去除标题栏
	 */
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 根据key获取存本地保存值
	 */
	public static String getPreference(Context activity, String key,
			String value) {
		String PREFS_NAME = activity.getPackageName();

		// Mode 0 is private; the file is named after the package, the same file savePreference
		// writes to.
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
				0);
		return settings.getString(key, value);
	}

	/**
	 * 根据不同类型存本地
	 */
	public static void savePreference(Context activity, String key, Object value) {
		// A null context, key or value returns without writing anything.
		if ((activity == null) || (key == null) || (value == null))
			return;
		String projectName = activity.getApplicationContext().getPackageName();
		SharedPreferences settings = activity.getSharedPreferences(projectName,
				0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			// Dispatches on the runtime type of value; any other type puts nothing but still
			// commits, leaving the file unchanged. commit writes synchronously and its boolean
			// result is discarded.
			if (value instanceof String)
				editor.putString(key, (String) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Float)
				editor.putFloat(key, (Float) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Long)
				editor.putLong(key, (Long) value);
			editor.commit();
		} catch (Exception e) {
			Log.e("ActivityU sPreference", e.getMessage());
		}
	}

	/**
	 * 根据key获取存本地保存值
	 */
	public static Object getPreference(Context activity, String key,
			Object value) {
		String PREFS_NAME = activity.getPackageName();
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
				0);
		// Returned as is when value is null or of an unsupported type, so callers get an empty
		// string rather than their default; it is also the result when the getter throws because
		// the stored value has another type.
		Object result = "";
		try {
			if (value instanceof String)
				result = settings.getString(key, (String) value);
			else if (value instanceof Boolean)
				result = settings.getBoolean(key, (Boolean) value);
			else if (value instanceof Float)
				result = settings.getFloat(key, (Float) value);
			else if (value instanceof Integer)
				result = settings.getInt(key, (Integer) value);
			else if (value instanceof Long)
				result = settings.getLong(key, (Long) value);
		} catch (Exception e) {
			Log.e("ActivityU getPreference", e.getMessage());
		}
		return result;
	}

	/*
	 * 将字符串的意图信息解密后封装到意图对象中
	 */
	public static void putIntents(Intent intent, String scheme, boolean isBase64) {
		if (StringUtils.isNotEmpty(scheme)) {
			// The scheme is transformed by ExmobiUtil before splitting, and every key of the
			// resulting map becomes a String extra on intent, replacing any extra of the same
			// name.
			scheme = ExmobiUtil.replaceValue(scheme, false);
			HashMap<String, String> splitScheme = ExmobiUtil.splitScheme(scheme,
					isBase64);
			if (splitScheme != null) {
				Set<String> keySet = splitScheme.keySet();
				for (String string : keySet) {
					intent.putExtra(string, splitScheme.get(string));
				}
			}
		}
	}

	/*
	 * 启动第三方Activity
	 */
	public static boolean startEmpThridActivity(final Context context,
			final String pkgName, String sName) {

		Intent intent = new Intent();
		// Tries the explicit package and class first.
		intent.setComponent(new ComponentName(pkgName, sName));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// The fallback uses the package name as an action string; an exception from this
			// second start is not caught, so the method either returns true or throws.
			Intent it = new Intent();
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.setAction(pkgName);
			context.startActivity(it);
		}

		return true;
	}

	/*
	 * 清空通知栏上相应消息提醒
	 */
	public static void cancelNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(ns);
		// Cancels only the notification that was posted with the icon drawable's resource id as
		// its id.
		nm.cancel(R.drawable.icon);
	}

	/*
	 * 判断ispad(返回是否为pad)
	 */
	public static boolean isPad(Context context) {
		String string = context.getResources().getString(
				R.string.mobileark_ispad);
		// Only the value pad counts; phoneHD and any unknown value are treated as not a pad,
		// unlike in isPadOrPhoneHD.
		if (ActivityUtil.TYPE_PHONE.equals(string)){
			return false;
		}else if (ActivityUtil.TYPE_PAD.equals(string)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判断该设备是否为pad或者phoneHD版
	 *
	 * @param context
	 * @return
	 */
	public static boolean isPadOrPhoneHD(Context context) {
		String string = context.getResources().getString(
				R.string.mobileark_ispad);
		return (string.equals("pad") || string.equals("phoneHD"));
	}
	/**
	 * 判断ispad(返回是否为phoneHD)
	 * @param context
	 * @return
	 */
	public static boolean isPhoneHD(Context context) {
		// A null context gives false instead of throwing.
		if (context!=null){
			String string = context.getResources().getString(
					R.string.mobileark_ispad);
			return (string.equals("phoneHD"));
		}

		return false;
	}

	/*
	 * 退出整个应用程序
	 */
	public static void exitProgram(Activity activity) {
		if (activity != null) {
			// Finishes the activity, calls restartPackage for this package, then ends the VM with
			// status 0, so nothing after System.exit runs.
			activity.finish();
		}

		android.app.ActivityManager am = null;
		am = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(activity.getPackageName());
		System.exit(0);
	}
	public static void exitProgram(Context context) {
		// Only an Activity context can be finished; any other context goes straight to the restart
		// and exit.
		if (context != null && context instanceof Activity) {
			Activity act = (Activity) context;
			act.finish();
		}
		android.app.ActivityManager am = null;
		am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());
		System.exit(0);
	}

	/*
	 * 保存安装包下载状态
	 */
	public static void saveClientApkDownloadState(Context context,
			boolean state) {
		ActivityUtil.savePreference(context, CLIECTAPK_DOWNLOAD_STATE, state);
	}

	/*
	 * 获取安装包下载状态
	 */
	public static boolean isClientApkDowning(Context context) {
		boolean result = false;
		// Passing Boolean false as the default selects the getBoolean branch, and anything
		// non-Boolean coming back is treated as false.
		Object obj = ActivityUtil.getPreference(context,
				CLIECTAPK_DOWNLOAD_STATE, false);
		if (obj instanceof Boolean) {
			result = (Boolean) obj;
		}

		return result;
	}

	/*
	 * 将"dip或dp"值转换为px值, 可保证尺寸大小不变
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest for positive values: at density 2.0,
		// 10.3dp gives 20.6 + 0.5 = 21.1, so 21px.
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 打开相应的Activity(反射机制)
	 */
	public static void openActivity(Context context, String launchAct) {
		if (StringUtils.isNotEmpty(launchAct)) {
			Intent intent;
			try {
				// The class name must be fully qualified; a missing class is only logged, while
				// errors from startActivity propagate.
				intent = new Intent(context, Class.forName(launchAct));
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 判断坐标是否在view中
	 */
	public static boolean isPointInView(float x, float y, View view) {
		if (view == null)
			throw new IllegalArgumentException("view is null!");
		boolean isIn = false;
		int[] location = new int[2];
		// The screen position is only logged. The test uses getLeft, getTop, getRight and
		// getBottom, which are relative to the parent, so x and y must be in the parent's
		// coordinates, and points on the edges count as inside.
		view.getLocationOnScreen(location);
		Log.d("View","x:" + location[0] + ",y:" + location[1]);
		int top = view.getTop();
		int left = view.getLeft();
		int right = view.getRight();
		int bottom = view.getBottom();
		int width = view.getWidth();
		int height = view.getHeight();
		if (x >= left && x <= right && y >= top && y <= bottom) {
			isIn = true;
		}
		Log.d("View", ", x: " + x + ", left: " + left + ", right: " + right + ", y: " + y + ", top: " + top + ", bottom: "
				+ bottom + ", width: " + width + ", height: " + height+", result: "+isIn);
		return isIn;
	}

	/**
	 * 查询栈顶activity
	 * 
	 * @param context
	 */
	public static String getTopActivity(Context context) {
		String className = null;
		final android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task is requested; a null or empty list leaves the result null.
		final List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topComponent = runningTaskInfos.get(0).topActivity;
			className = topComponent.getClassName();
		}
		return className;
	}

	/**
	 * 判断最顶层的Activity是否为其它进程
	 * @param context
	 * @return
	 */
	public static boolean isOtherActivity(Context context) {
		String topActivityName = getTopActivity(context);

		// Compares by prefix: with package p.q, a top class p.q.ui.Home gives false and x.y.Home
		// gives true, and an unknown top activity gives false.
		if (StringUtils.isNotEmpty(topActivityName)
				&& !topActivityName.startsWith(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前应用程序是否在前台运行
	 */
	public static boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		boolean value = false;
		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return value;
		// Matches by process name, so only a process named exactly like the package counts, and
		// only while its importance is foreground.
		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				// 前台程序
				value = true;
				break;
			}
		}
		return value;
	}
	public static String listToStringBySep(ArrayList<FolderList> list,String sep){
		if(list==null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			// The separator goes before the first name and after every name: names A and B with a
			// comma give ,A,B, and an empty list gives just the separator.
			sb.append(sep);
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).getFoldername());
				sb.append(sep);
			}
			return sb.toString();
		}

	}

	/**
	 *
	 * 获取视频缩略图
	 *
	 * 视频的截图
	 *
	 * @param videoPath 视频的路径
	 *
	 * @param width 指定输出视频缩略图的宽度
	 *
	 * @param height 指定输出视频缩略图的高度度
	 *
	 * @param kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 *
	 *            其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	 *
	 * @return 指定大小的视频缩略图
	 */

	public static Bitmap getVideoThumbnail(String videoPath, int width,
										   int height, int kind) {
		// kind picks the size class of the raw frame, which extractThumbnail then crops and scales
		// to width by height.
		Bitmap bitmap = null;

		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

		Bitmap thumbnail = ThumbnailUtils
				.extractThumbnail(
						bitmap,
						width,
						height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Recycles the source frame when a distinct bitmap was returned.
		if(bitmap!=null && bitmap != thumbnail) bitmap.recycle();
		return thumbnail;

	}
	/**
	 * 获取android系统版本
	 * @return
	 */
	public static int getAndroidSDKVersion() {

		int version = 0;

		try {
			// Any exception leaves version at 0, which copyToClipboard treats as an old platform.
			version = Build.VERSION.SDK_INT;
			Log.d("os VERSION.SDK_INT", "" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 复制到粘贴板
	 * @param context
	 * @param content
	 */
	public static void copyToClipboard(Context context, String content) {
		// Above API 11 the content clipboard takes an unlabelled plain-text clip of the text as
		// given; older versions use the text clipboard and store the text trimmed.
		if (getAndroidSDKVersion() > 11) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText(null, content));
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText((content).trim());
		}
	}
	/**
	 * 设置添加屏幕的透明度
	 *
	 * @param bgAlpha
	 */
	public static void backgroundAlpha(float bgAlpha, Activity act) {
		if (act != null) {
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			// Window-wide alpha that takes effect when setAttributes is called.
			lp.alpha = bgAlpha; //0.0-1.0
			act.getWindow().setAttributes(lp);
		}
	}




	/**
	 * 通过flag标示定位到需要加载的页面
	 * 如果当前加载的就是该页面则直接跳转不做刷新
	 * 其他页面切换到该页面加载刷新
	 * @param padMainAct
	 * @param flag
	 * @param arg
	 */
	public static void startPageById(BaseMainActivity padMainAct, String flag, Object arg) {
		// Only a MainPadActivity with a current fragment is handled; other activities and a null
		// fragment do nothing.
		if(padMainAct instanceof MainPadActivity) {
			MainPadActivity mainPad = (MainPadActivity) padMainAct;
			Fragment currentFragment = mainPad.getCurrentFragment();
			if (currentFragment != null) {
				// The more tab serves the suggestion flag: if it is showing with a MorePadFragment
				// on the left, the suggestion view opens in place; otherwise the tab is switched
				// and the flag goes to reDoOtherAction without arg.
				if ("mobileark_suggestion".equals(flag)) {
					if (currentFragment instanceof MoreIndexPadFragment) {
						MoreIndexPadFragment mF = (MoreIndexPadFragment) currentFragment;
						Fragment leftFragment = mF.getLeftFragment();
						if (leftFragment != null && leftFragment instanceof MorePadFragment) {
							MorePadFragment mpF = (MorePadFragment) leftFragment;
							if ("mobileark_suggestion".equals(flag)) {
								mpF.selectAboutShowSuggestion();
							}
						}
					} else {
						//不是当前页面的刷新，切换
						mainPad.selectTab("more");
						padMainAct.reDoOtherAction(flag, null);
					}
				} else if (MenuUtil.isLicensePage(currentFragment.getActivity(), "message")) {
					// When the message page is licensed, every other flag goes to the message tab,
					// and flags not listed below do nothing there.
					if(currentFragment instanceof MessageIndexPadFragment) {
						MessageIndexPadFragment mF = (MessageIndexPadFragment) currentFragment;
						Fragment leftFragment = mF.getLeftFragment();
						if (leftFragment != null && leftFragment instanceof MessagePadFragment) {
							MessagePadFragment mpF = (MessagePadFragment) leftFragment;
							if ("mobileark_pusheventlist".equals(flag)) {
								mpF.performDbtx();
							} else if ("mobileark_pushlist".equals(flag)) {
								mpF.performXtxx();
							} else if ("mobileark_pushnoticelist".equals(flag)) {
								mpF.performNotice();
							} else if ("mobileark_channelnoticelist".equals(flag)) {
								// arg must be a String for the channel flag and a
								// GoMessageChatActivityInfo for the chat flag, or the cast throws.
								mpF.performChannel((String) arg);
							} else if ("mobileark_messagechat".equals(flag)) {
								mpF.performOpenChat((GoMessageChatActivityInfo) arg);
							}
						}
					} else {
						//不是当前页面的刷新，切换
						mainPad.selectTab("message");
						// Here arg is passed through, unlike the two more-tab switches, which pass
						// null.
						padMainAct.reDoOtherAction(flag, arg);
					}
				}else {
					// Without a licensed message page, flags go to the more tab, where only
					// mobileark_pushlist has an in-place action.
					if(currentFragment instanceof MoreIndexPadFragment) {
						MoreIndexPadFragment mF = (MoreIndexPadFragment) currentFragment;
						Fragment leftFragment = mF.getLeftFragment();
						if (leftFragment != null && leftFragment instanceof MorePadFragment) {
							MorePadFragment mpF = (MorePadFragment) leftFragment;
							if ("mobileark_pushlist".equals(flag)) {
								mpF.performSysmsgClick();
							}
						}
					}else {
						//不是当前页面的刷新，切换
						mainPad.selectTab("more");
						padMainAct.reDoOtherAction(flag, null);
					}

				}

			}
		}
	}
	/**
	 * 判断当前行数如果大于maxLine则进行截取
	 * @param context
	 * @param view
	 * @param maxLine
	 */
	public static void truncate(Context context, final TextView view, final int maxLine) {
		// getLineCount and getLayout only reflect the text after layout, so the check waits for a
		// global layout callback.
		ViewTreeObserver vto = view.getViewTreeObserver();
		// The listener runs on every layout pass until the text fits, and then removes itself.
		// After truncation the line count drops, so it stops cutting.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.d("test","value:"+view.getText()+",lineCount:"+view.getLineCount());
				if (view.getLineCount() > maxLine) {
					String value = view.getText().toString();
					// Cuts at the end of line maxLine and then drops 10 more characters when there
					// are that many. For
					// example, with maxLine 2 and line 2 ending at index 40, the first 30
					// characters are kept.
					int lineEndIndex = view.getLayout().getLineEnd(maxLine - 1);
					String text =  "" + value.subSequence(0, (lineEndIndex >= 10 ? lineEndIndex - 10 : lineEndIndex)) ;
					view.setText(text);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/**
	 * 显示头像
	 * 
	 * @param headerType
	 *            头像显示，客户组或者联系人
	 * @param node
	 *            客户组
	 */
	public static void setHeader(String headerType, Node node,
			ArrayList<EnterDetailInfo> contactsAll, int pos, TextView textView) {
		// pos must be a valid index into the non-empty list; that entry is drawn through the
		// contact overload.
		if (contactsAll != null && contactsAll.size() > 0) {
			EnterDetailInfo contact = contactsAll.get(pos);

			setHeader(headerType, node, contact, textView);

		} else if (contactsAll == null) {
			// A null or empty list shows only nodes of type member or myFriendMember, using the
			// node's own name; other nodes leave textView untouched.
			if (headerType.equals("node")
					&& (node.getType().equals("member")|| node.getType().equals("myFriendMember"))) {
				setTheHeader(headerType, node, node.getName(), textView);
			}
		} else if (contactsAll != null && contactsAll.size() == 0) {
			if (headerType.equals("node")
					&& (node.getType().equals("member") || node.getType().equals("myFriendMember"))) {
				setTheHeader(headerType, node, node.getName(), textView);
			}
		}
	}

	/**
	 * 显示头像
	 * 
	 * @param headerType
	 *            头像显示，客户组或者联系人
	 * @param node
	 *            客户组
	 * @param mName
	 *            联系人名称
	 */
	public static void setTheHeader(String headerType, Node node, String mName,
			TextView textView) {
		char[] type = null;
		int lastStringLong = 0;
		String lastString = "";
		// type holds the lowercased short pinyin, or the name's characters when the pinyin is
		// empty.
		if (headerType.equals("node")) {

			if (!TextUtils.isEmpty(node.getmShortPY())) {

				type = node.getmShortPY().toLowerCase().toCharArray();
			} else {

				type = node.getName().toCharArray();
			}

			lastStringLong = node.getName().length();

			// When Util finds the name neither Chinese, numeric nor containing digits, the
			// initials come from the front: ab cd gives ac, abcd gives ab, and a single character
			// is kept. Otherwise the last two characters are used, so a three-character name keeps
			// its last two.
			if (!Util.isChinese(node.getName().trim())
					&& !Util.isNumeric(node.getName().trim())
					&& !Util.isContainNumeric(node.getName().trim())) {
				if (node.getName().trim().contains(" ")) {
					String name = node.getName().trim();
					int posSpace = name.indexOf(" ");
					lastString = name.substring(0, 1)
							+ name.substring(posSpace).trim().substring(0, 1);
				} else {
					if (lastStringLong > 1) {
						lastString = node.getName().replaceAll(" ","")
								.substring(0, 2);

					} else {
						lastString = node.getName();
					}
				}
			} else {
				if (lastStringLong > 1) {
					lastString = node.getName().substring(lastStringLong - 2);

				} else {
					lastString = node.getName();
				}
			}
		}

		// Defaults to the last index of type; when Util.getStringWithoutNumber returns at least
		// two comma-separated parts, the first part is parsed as the index instead.
		int lastChar = type.length - 1;
		char c = ' ';

		String[] lastStringWithoutNum = Util.getStringWithoutNumber(lastChar,
				node.getName(), lastString, lastStringLong).split(",");
		if (lastStringWithoutNum != null && lastStringWithoutNum.length >= 2) {
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		if (type != null && lastChar >= 0) {
			c = type[lastChar];
		}

		// contactHeader shows lastString as the text and sets a solid background color.
		contactHeader(textView, c, lastString);
	}

	/**
	 * 显示头像
	 * 
	 * @param headerType
	 *            头像显示，客户组或者联系人
	 * @param node
	 *            客户组
	 * @param contact
	 *            联系人
	 */
	public static void setHeader(String headerType, Node node,
			EnterDetailInfo contact, TextView textView) {
		char[] type;
		int lastStringLong;
		String lastString;

		// Nodes follow the same derivation as setTheHeader, while contacts derive from mName and
		// mShortNamePY.
		if (headerType.equals("node")) {

			if (!TextUtils.isEmpty(node.getmShortPY())) {
				type = node.getmShortPY().toLowerCase().toCharArray();

			} else {
				type = node.getName().toCharArray();
			}

			lastStringLong = node.getName().length();

			if (!Util.isChinese(node.getName().trim())
					&& !Util.isNumeric(node.getName().trim())
					&& !Util.isContainNumeric(node.getName().trim())) {
				if (node.getName().trim().contains(" ")) {
					String name = node.getName().trim();
					int posSpace = name.indexOf(" ");
					lastString = name.substring(0, 1)
							+ name.substring(posSpace).trim().substring(0, 1);
				} else {
					if (lastStringLong > 1) {
						lastString = node.getName().replaceAll(" ","")
								.substring(0, 2);

					} else {
						lastString = node.getName();
					}
				}
			} else {
				if (lastStringLong > 1) {
					lastString = node.getName().substring(lastStringLong - 2);

				} else {
					lastString = node.getName();
				}
			}
		} else {
			// node must be non-null even for contacts: its name is overwritten with the contact's,
			// so the later reads of node.getName, the digit check and getStringWithoutNumber, see
			// the contact name.
			node.setName(contact.mName);

			if (!TextUtils.isEmpty(contact.mShortNamePY)) {

				type = contact.mShortNamePY.toLowerCase().toCharArray();
			} else {
				type = contact.mName.toCharArray();
			}

			lastStringLong = contact.mName.length();
			if (!Util.isChinese(contact.mName.trim())
					&& !Util.isNumeric(contact.mName.trim())
					&& !Util.isContainNumeric(node.getName().trim())) {
				if (contact.mName.trim().contains(" ")) {
					String name = contact.mName.trim();
					int posSpace = name.indexOf(" ");
					lastString = name.substring(0, 1)
							+ name.substring(posSpace).trim().substring(0, 1);
				} else {
					if (lastStringLong > 1) {
						lastString = contact.mName.replaceAll(" ","")
								.substring(0, 2);
					} else {
						lastString = contact.mName;
					}
				}
			} else {
				if (lastStringLong > 1) {
					lastString = contact.mName.substring(lastStringLong - 2);
				} else {
					lastString = contact.mName;
				}
			}
		}

		int lastChar = type.length - 1;
		char c = ' ';

		String[] lastStringWithoutNum = Util.getStringWithoutNumber(lastChar,
				node.getName(), lastString, lastStringLong).split(",");
		if (lastStringWithoutNum != null && lastStringWithoutNum.length >= 2) {
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		if (type != null && lastChar >= 0) {
			c = type[lastChar];
		}
		contactHeader(textView, c, lastString);
	}

	public static void contactHeader(TextView textView, char c, String lastString) {
		contactHeader(textView, c, lastString, false);
	}

	// 头像统一使用同一个颜色
	public static void contactHeader(TextView textView, char c,
				      String lastString, boolean isTextView) {
		// With isTextView true the existing background drawable is tinted by multiplying it with
		// the blue; with false the background is replaced by a plain color, losing any drawable
		// shape.
		Drawable myGrad = textView.getBackground();
		if (isTextView) {
			myGrad.setColorFilter(Color.parseColor("#4587F7"), PorterDuff.Mode.MULTIPLY);
		} else {
			textView.setBackgroundColor(Color.parseColor("#4587F7"));
		}
		textView.setText(lastString);
	}

	// 根据在线状态设置头像背景透明度和文字颜色
	public static void contactHeaderNew(TextView textView, String lastString, boolean isOnline){
		Drawable myGrad = textView.getBackground();
		// Online shows an opaque background and white text; offline uses alpha 88 of 255 on the
		// background, and 0x58, which is also 88, as the text alpha.
		if (isOnline) {
			myGrad.setAlpha(255);
			textView.setTextColor(0xFFFFFFFF);
		}else {
			myGrad.setAlpha(88);
			textView.setTextColor(0x58FFFFFF);
		}
		textView.setText(lastString);
	}

}
