package com.welmerex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the work-circle screens: the own member record, nickname comments, dates, status
 * bar colours, drafts and a few stored flags.
 */
public class CircleUtils {

	private static final String KEY_LONG_ARTICLE = "longArticle";

	/* ------------------------------------------------------------------ */
	/* own member record and nicknames                                    */
	/* ------------------------------------------------------------------ */

	/**
	 * The own work-circle member record (with nickname and its picture), or one built from the
	 * account when the circles have not stored it yet.
	 */
	public static WorkGroupPersoninfo getCircleMyPersonInfo() {
		PersonInfo person = Global.getInstance().getPersonInfo();
		String account = person == null ? "" : person.getAccount();
		try {
			for (WorkGroupPersoninfo p : WorkGroupDB.getInstance().getWorkGroupPersoninfos()) {
				if (p.userid != null && p.userid.equalsIgnoreCase(account)) {
					return p;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WorkGroupPersoninfo me = new WorkGroupPersoninfo();
		me.userid = account;
		me.name = GlobalSet.USERNAME;
		me.jianpin = GlobalSet.USER_SPY;
		return me;
	}

	private static final int[] NICKNAME_PHOTOS = { R.drawable.mobark_nickname_1, R.drawable.mobark_nickname_2,
			R.drawable.mobark_nickname_3, R.drawable.mobark_nickname_4, R.drawable.mobark_nickname_5,
			R.drawable.mobark_nickname_6, R.drawable.mobark_nickname_7, R.drawable.mobark_nickname_8 };

	/** The picture of a nickname: one of the eight mobark_nickname_N drawables, chosen by the nickname. */
	public static int getNickNamePhoto(String nickname) {
		return NICKNAME_PHOTOS[Math.abs(nickname.hashCode() % 8)];
	}

	/** Whether the circle's privacy options allow comments under a nickname. */
	public static boolean isCanNicknameComment(String groupPrivacyOptions) {
		return !TextUtils.isEmpty(groupPrivacyOptions)
				&& ("1".equals(groupPrivacyOptions.trim()) || groupPrivacyOptions.contains("nickname"));
	}

	public static boolean isCanNicknameComment(WorkGroupArticleinfo article) {
		return article != null && isCanNicknameComment(article.groupPrivacyOptions);
	}

	/** Whether the own latest comment on the article was written under the nickname. */
	public static boolean isNowNickName(WorkGroupArticleinfo article) {
		if (article == null || article.workGroupArticleReplayinfos == null || !isCanNicknameComment(article)) {
			return false;
		}
		String me = getCircleMyPersonInfo().userid;
		WorkGroupArticleReplayinfo last = null;
		for (WorkGroupArticleReplayinfo r : article.workGroupArticleReplayinfos) {
			WorkGroupPersoninfo from = r.getRuid();
			if (from != null && from.userid != null && from.userid.equalsIgnoreCase(me)
					&& (last == null || r.rt > last.rt)) {
				last = r;
			}
		}
		return last != null && !TextUtils.isEmpty(last.nicknameReply);
	}

	/* ------------------------------------------------------------------ */
	/* texts and dates                                                    */
	/* ------------------------------------------------------------------ */

	/** The text on one line: line breaks become spaces. */
	public static String getNoLineFeedTexth(String text) {
		return text == null ? "" : text.replace("\r\n", " ").replace("\n", " ").replace("\r", " ");
	}

	/** A count kept as text changed by delta (never below 0). */
	public static String changeStringCount(String count, int delta) {
		return Math.max(0, Utils.parseToInt(count, 0) + delta) + "";
	}

	/** The length of text with each non-ASCII character counted twice. */
	private static int weightedLength(String text) {
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			n += text.charAt(i) < 128 ? 1 : 2;
		}
		return n;
	}

	/** Whether text fits max (non-ASCII characters count twice). */
	public static boolean checkString(String text, int max) {
		return text == null || weightedLength(text) <= max;
	}

	/** text cut so that it fits max (non-ASCII characters count twice). */
	public static String getCheckString(String text, int max) {
		if (text == null) {
			return "";
		}
		int n = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			int w = text.charAt(i) < 128 ? 1 : 2;
			if (n + w > max) {
				break;
			}
			n += w;
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * The time of a post or comment (milliseconds) for the lists: "刚刚", minutes or hours ago,
	 * "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd".
	 */
	public static String getCircledate(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000) {
			return diff / (60 * 1000) + "分钟前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return diff / (60 * 60 * 1000) + "小时前";
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		}
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** The position of a post from its "mars" coordinates "latitude,longitude": {lat, lng}. */
	public static double[] getCoordinate(String mars) {
		double[] result = new double[2];
		if (TextUtils.isEmpty(mars)) {
			return result;
		}
		String[] parts = mars.split(",");
		if (parts.length >= 2) {
			try {
				result[0] = Double.parseDouble(parts[0].trim());
				result[1] = Double.parseDouble(parts[1].trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/* ------------------------------------------------------------------ */
	/* pictures and files                                                 */
	/* ------------------------------------------------------------------ */

	/** The path of a picture address without its server part ("http://host:port"). */
	public static String getImagepathWithoutHead(String imagePath) {
		if (imagePath == null) {
			return "";
		}
		int scheme = imagePath.indexOf("://");
		if (scheme < 0) {
			return imagePath;
		}
		int slash = imagePath.indexOf('/', scheme + 3);
		return slash < 0 ? "" : imagePath.substring(slash);
	}

	/** Shows a shared page's picture; a server path gets the server's address. */
	public static void setHtmlImageURL(String url, ImageView imageView, DisplayImageOptions options) {
		String full = url;
		if (url != null && !url.contains("://")) {
			full = Global.getInstance().getImageUrl(url);
		}
		ImageLoader.getInstance().displayImage(full, imageView, options);
	}

	/** Where the video of a post is kept once downloaded. */
	public static String getVideoTargetSavePath(String videoUrl) {
		return AppConstant.getMediaCenterRootPath(Global.getInstance().getContext()) + "circle/"
				+ Utils.md5(videoUrl == null ? "" : videoUrl) + ".mp4";
	}

	public static boolean checkFileIsExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/* ------------------------------------------------------------------ */
	/* views and status bar                                               */
	/* ------------------------------------------------------------------ */

	public static int getStatusBarHeigh(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The height the view wants when it may be as tall as it likes. */
	public static int getViewMeasureHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/** Whether the touch is inside the view. */
	public static boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1]
				&& y <= location[1] + view.getHeight();
	}

	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/** Dark status bar icons, for light backgrounds. */
	public static void StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/** A see-through status bar over the screen's own top bar, with dark icons. */
	public static void StatusBarLightModeTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			setStatusBarColor(activity, Color.TRANSPARENT);
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		StatusBarLightMode(activity);
	}

	/** A white status bar with dark icons. */
	public static void StatusBarLightModeWhiteBg(Activity activity) {
		setStatusBarColor(activity, Color.WHITE);
		StatusBarLightMode(activity);
	}

	/** The app's blue status bar with light icons. */
	public static void StatusBarLightModeBlueBg(Activity activity) {
		setStatusBarColor(activity, Color.parseColor("#FF1E88E5"));
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/* ------------------------------------------------------------------ */
	/* stored drafts and flags                                            */
	/* ------------------------------------------------------------------ */

	public static void putBean(Context context, String key, Object bean) {
		Hawk.put(key, bean);
	}

	public static Object getBean(Context context, String key) {
		return Hawk.get(key);
	}

	/** Drops the stored long-article draft. */
	public static void deleteBean(Context context) {
		Hawk.delete(KEY_LONG_ARTICLE);
	}

	public static void saveLoginId(Context context, String loginId) {
		ActivityUtil.savePreference(context, "circle_loginid", loginId);
	}

	public static String getLoginId(Context context) {
		return ActivityUtil.getPreference(context, "circle_loginid", "");
	}

	public static void saveCircleHasUnRead(Context context, boolean hasUnRead) {
		ActivityUtil.savePreference(context, "circle_hasunread", hasUnRead);
	}

	public static boolean getCircleHasUnRead(Context context) {
		return context.getSharedPreferences(context.getPackageName(), 0).getBoolean("circle_hasunread", false);
	}

	public static void saveCircleCover(Context context, String circleId, String cover) {
		ActivityUtil.savePreference(context, "circle_cover_" + circleId, cover == null ? "" : cover);
	}

	public static String getCircleCover(Context context, String circleId) {
		return ActivityUtil.getPreference(context, "circle_cover_" + circleId, "");
	}
}
