package com.welmerex.util;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.im.iminfo.ImagePiece;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mplus.R;
import com.welmerex.sprite.FHSpriteUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Shared helpers of the app: strings of the app's resources, the storage layout, parsing, and the
 * account data kept on the device.
 *
 * Storage layout: the app's root (AppConstant.getFileRootPath) holds "data/&lt;name&gt;" folders:
 * "data/sys" (account file register.xml), "data/apps" (installed apps), "data/modules",
 * "data/download" and others named by callers ("html", "im_files", "loading_img_files" ...).
 */
public class Utils {

	private static final String DATA_DIR = "data/";

	private static Context context() {
		return Global.getInstance().getContext();
	}

	/* ------------------------------------------------------------------ */
	/* resources                                                          */
	/* ------------------------------------------------------------------ */

	/**
	 * The text of a resource of the app; a colour resource gives its "#aarrggbb" form.
	 */
	public static String getString(int resId) {
		return context().getResources().getString(resId);
	}

	/**
	 * The text of a string resource with its format arguments (%s, %1$s ...) filled in.
	 */
	public static String getStringWithKey(int resId, String... args) {
		String text = getString(resId);
		if (args == null || args.length == 0) {
			return text;
		}
		try {
			return String.format(text, (Object[]) args);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The id of a resource named like "R.string.vpn_ishidden" or "R.drawable.icon"; a bare name
	 * is looked up among drawables. 0 when there is none.
	 */
	public static int getResourcesIdentifier(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		String type = "drawable";
		String entry = name;
		if (name.startsWith("R.")) {
			String[] parts = name.split("\\.");
			if (parts.length == 3) {
				type = parts[1];
				entry = parts[2];
			}
		}
		return context.getResources().getIdentifier(entry, type, context.getPackageName());
	}

	/**
	 * The drawable resource named name (as in "local:name" image URLs); 0 when there is none.
	 */
	public static int getImageResource(String name) {
		return getResourcesIdentifier(context(), name);
	}

	/**
	 * The icon file of a document type: "&lt;root&gt;data/res/fileicon/&lt;type&gt;.png", or the
	 * "unknown" icon when the type has none.
	 */
	public static String getEMPIcoName(String type) {
		String dir = getSysDirectory("res") + "/fileicon/";
		String t = type == null ? "" : type.toLowerCase(Locale.ENGLISH);
		File icon = new File(dir + t + ".png");
		return icon.exists() ? icon.getAbsolutePath() : dir + "unknown.png";
	}

	/* ------------------------------------------------------------------ */
	/* sizes and numbers                                                  */
	/* ------------------------------------------------------------------ */

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(float dpValue, Context context) {
		return dip2px(context, dpValue);
	}

	public static int parseToInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseToLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float parseToFloat(String value, float defaultValue) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * value rounded to scale decimals; roundingMode is a BigDecimal rounding mode (1 is
	 * ROUND_DOWN).
	 */
	public static double round(double value, int scale, int roundingMode) {
		BigDecimal bd = new BigDecimal(Double.toString(value));
		return bd.setScale(scale, roundingMode).doubleValue();
	}

	/**
	 * A size in bytes as text: "512B", "1.5K", "12.3M", "1.2G".
	 */
	public static String getNetFileSizeDescription(float size) {
		DecimalFormat format = new DecimalFormat("###.0");
		if (size >= 1024f * 1024f * 1024f) {
			return format.format(size / (1024f * 1024f * 1024f)) + "G";
		} else if (size >= 1024f * 1024f) {
			return format.format(size / (1024f * 1024f)) + "M";
		} else if (size >= 1024f) {
			return format.format(size / 1024f) + "K";
		}
		return (int) size + "B";
	}

	/** Same as getNetFileSizeDescription. */
	public static String parseNetFileSize(float size) {
		return getNetFileSizeDescription(size);
	}

	/** Same as getNetFileSizeDescription. */
	public static String parseNetSize(float size) {
		return getNetFileSizeDescription(size);
	}

	/**
	 * Compares two dotted version numbers part by part: negative when server is lower than
	 * client, 0 when equal, positive when higher. A missing part counts as 0.
	 */
	public static int compareServerClientAppVersion(String server, String client) {
		String[] a = (server == null ? "" : server).split("\\.");
		String[] b = (client == null ? "" : client).split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int x = i < a.length ? parseToInt(a[i], 0) : 0;
			int y = i < b.length ? parseToInt(b[i], 0) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/** Whether the whole input matches the regular expression. */
	public static boolean match(String regex, String input) {
		if (regex == null || input == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(input).matches();
	}

	/* ------------------------------------------------------------------ */
	/* text encodings                                                     */
	/* ------------------------------------------------------------------ */

	public static String base64Encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		}
	}

	public static String base64Decode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** MD5 of the UTF-8 bytes as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Text read from XML with its entities (&amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;amp;)
	 * turned back into characters.
	 */
	public static String escapexml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/* ------------------------------------------------------------------ */
	/* storage layout                                                     */
	/* ------------------------------------------------------------------ */

	/**
	 * The app's folder on external storage (removed with the app), or its internal files folder
	 * when external storage is not mounted.
	 */
	public static String getSdCardPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = context.getExternalFilesDir(null);
			if (dir != null) {
				return dir.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getSdCardPath() {
		return getSdCardPath(context());
	}

	/** The app's internal files folder. */
	public static String getPackageFilesDir() {
		return context().getFilesDir().getAbsolutePath();
	}

	/** "&lt;root&gt;data/&lt;name&gt;", made when missing; no trailing '/'. */
	public static String getSysDirectory(String name) {
		File dir = new File(AppConstant.getFileRootPath(context()) + DATA_DIR + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** A file in a data folder: "&lt;root&gt;data/&lt;dir&gt;/&lt;fileName&gt;". */
	public static String getSysFilePath(String dir, String fileName) {
		return getSysDirectory(dir) + "/" + fileName;
	}

	/** The folder of installed apps. */
	public static String getAppDirectory() {
		return getSysDirectory("apps");
	}

	/** The folder of one installed app, with a closing separator: callers append file names to it. */
	public static String getAppDirectory(String appFolderName) {
		return getAppDirectory() + "/" + appFolderName + "/";
	}

	/** The folder of app modules. */
	public static String getModulesDirectory() {
		return getSysDirectory("modules");
	}

	/** The folder of one module, or of all modules for a null or empty name. */
	public static String getModuleDirectory(String moduleFolderName) {
		return TextUtils.isEmpty(moduleFolderName) ? getModulesDirectory()
				: getModulesDirectory() + "/" + moduleFolderName;
	}

	/** Whether the module folder of the app exists. */
	public static boolean isModuleFolderExist(String applicationid, String apptype) {
		return new File(getModuleDirectory(applicationid + "_" + apptype)).isDirectory();
	}

	/** Where app packages are downloaded to. */
	public static String getAppDownLoadDirectory() {
		File dir = new File(getSysDirectory("download") + "/apps");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getAppDownLoadFilePath(String fileName) {
		return getAppDownLoadDirectory() + "/" + fileName;
	}

	/** Where ExMobi app packages are downloaded to, under the engine's own root. */
	public static String getExmobiAppDownLoadFilePath(String fileName) {
		File dir = new File(AppConstant.getExmobiStorageRootPath(context()) + "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/" + fileName;
	}

	/** Where documents are downloaded to. */
	public static String getDocDownLoadDirectory() {
		return getSysDirectory("doc");
	}

	/** A new camera picture file in the IM picture folder, named by the time. */
	public static String getPhotoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS", Locale.ENGLISH);
		return getSysDirectory("im_files") + "/" + format.format(new Date()) + ".jpg";
	}

	/** A new file name for a shared (rotated) picture in the IM picture folder. */
	public static String getShareFileName() {
		SimpleDateFormat format = new SimpleDateFormat("'SHARE'_yyyyMMdd_HHmmssSSS", Locale.ENGLISH);
		return getSysDirectory("im_files") + "/share/" + format.format(new Date()) + ".jpg";
	}

	/* ------------------------------------------------------------------ */
	/* files and pictures                                                 */
	/* ------------------------------------------------------------------ */

	/** Makes the file at path and its folders when it does not exist. */
	public static File createNewFile(String path) {
		return FileUtils.createNewFile(path);
	}

	/** Copies the file at from to to (replacing it); false when it fails. */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(to);
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(dest, false);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	/** Writes the bitmap as a JPEG of quality 100 to path; false when it fails. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		BufferedOutputStream out = null;
		try {
			File file = FileUtils.createNewFile(path);
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to release
				}
			}
		}
	}

	/** Whether the picture at path is stored turned (its EXIF orientation is not normal). */
	public static boolean isRotaing(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return orientation == ExifInterface.ORIENTATION_ROTATE_90
					|| orientation == ExifInterface.ORIENTATION_ROTATE_180
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270;
		} catch (Exception e) {
			return false;
		}
	}

	/** The bitmap cut to a circle (the largest one that fits), or null for null. */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Cuts the bitmap into xPiece columns and yPiece rows, tiles listed row by row.
	 */
	public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
		List<ImagePiece> pieces = new ArrayList<ImagePiece>();
		if (bitmap == null || xPiece <= 0 || yPiece <= 0) {
			return pieces;
		}
		int pieceWidth = bitmap.getWidth() / xPiece;
		int pieceHeight = bitmap.getHeight() / yPiece;
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				ImagePiece piece = new ImagePiece();
				piece.index = j + i * xPiece;
				piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight);
				pieces.add(piece);
			}
		}
		return pieces;
	}

	/**
	 * A width x height picture with the user's name and account written across it at a slant, as
	 * the background watermark of screens that show private data.
	 */
	public static Bitmap createWatermark(int width, int height, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#1F000000"));
		paint.setTextSize(dip2px(context, 14));
		PersonInfo person = Global.getInstance().getPersonInfo();
		String text = person == null ? "" : person.getAccount();
		float step = dip2px(context, 120);
		canvas.rotate(-30, width / 2f, height / 2f);
		for (float y = -height; y < height * 2; y += step) {
			for (float x = -width; x < width * 2; x += step * 1.5f) {
				canvas.drawText(text, x, y, paint);
			}
		}
		return bitmap;
	}

	/* ------------------------------------------------------------------ */
	/* device                                                             */
	/* ------------------------------------------------------------------ */

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The Wi-Fi MAC address of the device, "" when it cannot be read.
	 */
	public static String getDeviceMac() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] mac = nif.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(String.format("%02X:", b));
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The Wi-Fi MAC address as the Wi-Fi service tells it, else as getDeviceMac(). */
	public static String getDeviceMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
				return mac;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDeviceMac();
	}

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su" };

	/** Whether an "su" program is on the device. */
	public static boolean isRootSystem() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the device is rooted: an "su" program, or a system built with test keys. */
	public static boolean isSystemRoot() {
		String tags = Build.TAGS;
		return isRootSystem() || (tags != null && tags.contains("test-keys"));
	}

	/** Whether the package is installed. */
	public static boolean checkAPP(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The name of this app. */
	public static String getAppName() {
		Context context = context();
		ApplicationInfo info = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(info).toString();
	}

	/** The icon of this app as a bitmap. */
	public static Bitmap getBitmap() {
		Context context = context();
		Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		int w = Math.max(icon.getIntrinsicWidth(), 1);
		int h = Math.max(icon.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * The package of the app in the foreground: from the usage statistics of the last minute
	 * when the app may read them, else the first foreground process.
	 */
	public static String getTopActivePackages() {
		Context context = context();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usm != null) {
				long now = System.currentTimeMillis();
				List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
				if (stats != null && !stats.isEmpty()) {
					SortedMap<Long, UsageStats> sorted = new TreeMap<Long, UsageStats>();
					for (UsageStats s : stats) {
						sorted.put(s.getLastTimeUsed(), s);
					}
					return sorted.get(sorted.lastKey()).getPackageName();
				}
			}
		}
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo p : processes) {
				if (p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && p.pkgList != null
						&& p.pkgList.length > 0) {
					return p.pkgList[0];
				}
			}
		}
		return "";
	}

	/**
	 * Whether a download of size bytes should be confirmed first: the device is on a mobile
	 * network (not Wi-Fi) and the size is known.
	 */
	public static boolean isNotWifiTip(Context context, int size) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		return info.getType() != ConnectivityManager.TYPE_WIFI && size > 0;
	}

	/* ------------------------------------------------------------------ */
	/* other apps                                                         */
	/* ------------------------------------------------------------------ */

	/** Opens the dialler with the number. */
	public static void telPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the SMS app to the receivers, with content filled in when given. */
	public static void openSysSmsto(Context context, String[] receivers, String content) {
		com.welmerex.mos.contact.utils.ActivityUtil.openSysSmsto(context, receivers, content);
	}

	/** Opens the mail app to the receivers. */
	public static void openSysEmail(Context context, String[] receivers) {
		com.welmerex.mos.contact.utils.ActivityUtil.openSysEmail(context, receivers);
	}

	/** Starts a Skype for Business conversation with the receivers (SIP addresses). */
	public static void openSkypebyspi(Context context, String[] receivers) {
		StringBuilder sb = new StringBuilder();
		if (receivers != null) {
			for (String r : receivers) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(r);
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sip:" + sb));
		intent.setPackage("com.microsoft.office.lync15");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the file with an app that handles its type. */
	public static void openFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		Context context = context();
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase(Locale.ENGLISH));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileUtils.getUriForFile(context, file) : Uri.fromFile(file);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** The camera intent; the picture goes to "&lt;root&gt;data/im_files/camera.jpg". */
	public static Intent startSystemPhoto() {
		File file = new File(cameraFilePath());
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileUtils.getUriForFile(context(), file) : Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/** Where startSystemPhoto has the camera write its picture. */
	public static String cameraFilePath() {
		return getSysDirectory("im_files") + "/camera.jpg";
	}

	/**
	 * After startSystemPhoto: the new picture becomes the one selected item of MediaCache and the
	 * preview opens for it; the caller gets requestCode back with "ORIGINAL" when it is sent.
	 */
	public static void startPhotoActivity(Activity activity, int requestCode) {
		String photo = getPhotoFileName();
		copyFile(cameraFilePath(), photo);
		MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
		item.mediaPath = photo;
		item.isSelected = true;
		MediaCache.tempSelectMedia.clear();
		MediaCache.tempSelectMedia.add(item);
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		intent.putExtra(PhotoViewActivity.EXTRA_FROM_CAMERA, true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens an installed app: ExMobi apps in the engine, H5 apps in the app browser, sprite apps
	 * through FHSpriteUtil and Android apps by their package (with the scheme as extras; isBase64
	 * tells whether its values are Base64). Opening is what puts an app among the recently used.
	 */
	public static void openEmpApp(AppDataInfo app, Context context, boolean isBase64) {
		AppManager.getInstance().updateRecentUserApps(app.appid_, app.apptype, true);
		if (app.isExmobi()) {
			Module first = new Module(); // no page named: the app opens at its first page
			first.setAppid(app.appid_);
			first.setAppType(app.apptype);
			ExmobiUtil.openApp(first, context);
		} else if (app.isSprite()) {
			FHSpriteUtil.openApp(context, app.appid_, app.appAbsolutePath, app.scheme, null);
		} else if (app.isHtml5()) {
			AppHtmlPreviewActivity.actionStart(context, app);
		} else {
			Intent intent;
			if (!TextUtils.isEmpty(app.appactivity)) {
				intent = new Intent();
				intent.setComponent(new ComponentName(app.apppackage, app.appactivity));
			} else {
				intent = context.getPackageManager().getLaunchIntentForPackage(app.apppackage);
			}
			if (intent == null) {
				return;
			}
			ActivityUtil.putIntents(intent, app.scheme, isBase64);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands a downloaded Android app package (application.apk in the app's folder, where the
	 * download was unpacked) to the system installer.
	 */
	public static void installAndroidApp(String appid, String apptype, Context context) {
		File apk = new File(getAppDirectory(AppUtils.getAppInstalledFolderName(appid, apptype)) + "application.apk");
		if (!apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileUtils.getUriForFile(context, apk) : Uri.fromFile(apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Before an app is removed: an ExMobi app is closed in the engine; other apps keep no
	 * running state here.
	 */
	public static void processUnloadScript(AppDataInfo app, Context context) {
		if (app.isExmobi() && app.appid_ != null && app.appid_.equals(ExmobiUtil.getRunningExmobiAppId())) {
			ExmobiUtil.exit(context);
		}
	}

	/* ------------------------------------------------------------------ */
	/* account data on the device                                         */
	/* ------------------------------------------------------------------ */

	/** Keeps the password of the current account (an empty one forgets it). */
	public static void savePasswordInfo(String password) {
		PersonInfo per = Global.getInstance().getPersonInfo();
		per.setPassword(password);
		per.setHidePassword(password);
		Global.getInstance().savePerson(per);
	}

	/** Forgets the password of the current account. */
	public static void clearPasswordInfo() {
		savePasswordInfo("");
	}

	/** Whether the password is remembered for the next login. */
	public static void saveRememberPwdInfo(boolean remember) {
		PersonInfo per = Global.getInstance().getPersonInfo();
		per.setIsRememberPwd(remember ? "true" : "false");
		Global.getInstance().savePerson(per);
	}

	/**
	 * After a successful login: the account and password are kept (the password only when the
	 * policy or the user lets it be remembered) with the login id, the login time and the
	 * server's auto login period; the next start logs in by itself when both let it.
	 */
	public static void saveUserInfo(LoginRsp loginRsp, String account, Context context) {
		PersonInfo per = Global.getInstance().getPersonInfo();
		per.setAccount(account);
		boolean remember = loginRsp.isRememberPwd() || per.isRememberPwd();
		per.setPassword(loginRsp.passWord);
		per.setHidePassword(remember ? loginRsp.passWord : "");
		per.setIsautologin(String.valueOf(loginRsp.isRememberPwd() && per.isRememberPwd()));
		per.setClientAutologinValidtime(loginRsp.getPolicy().clientAutologinValidtime);
		per.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
		if (!TextUtils.isEmpty(loginRsp.getLoginId())) {
			per.setLoginId(loginRsp.getLoginId());
		}
		Global.getInstance().savePerson(per);
	}

	/** Clears the account and password kept on the device. */
	public static void clearPersonData(Context context) {
		Global.getInstance().clearAccountInfo();
		PersonInfo per = Global.getInstance().getPersonInfo();
		per.setHidePassword("");
		per.setIsautologin("false");
		Global.getInstance().savePerson(per);
	}

	/** Removes the gesture password. */
	public static void deleteGestruePwd(Context context) {
		SharedPreferencesHelper.getInstance(context).putString("password", "");
		Global.getInstance().changeGesturesPassword("");
	}

	/** Removes the server settings, so the settings page shows again. */
	public static void deleteSetingData() {
		// ServerSet keeps the server settings in these preferences.
		context().getSharedPreferences("server_setting", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Makes the app's data folders (again, after a wipe). */
	public static void initData(Context context) {
		AppConstant.getFileRootPath(context);
		getSysDirectory("sys");
		getSysDirectory("apps");
		getSysDirectory("modules");
		getSysDirectory("download");
	}

	/** Removes the installed apps' files. */
	public static void removeAppDataFile() {
		FileUtils.deleteFolder(new File(getAppDirectory()));
		FileUtils.deleteFolder(new File(getModulesDirectory()));
	}

	/** Removes the database files of the ExMobi apps. */
	public static void removeExmobiAppDbDataFile() {
		FileUtils.deleteFolder(new File(AppConstant.getExmobiStorageRootPath(context()) + "data/db"));
	}

	/**
	 * Moves ExMobi app data kept by older versions in the shared storage root into the engine's
	 * own root.
	 */
	public static void exmobiAppDataTransfer() {
		Context context = context();
		File old = new File(AppConstant.getExmobiDestRootPath(context) + "apps");
		File dest = new File(AppConstant.getExmobiStorageRootPath(context) + "apps");
		if (old.exists() && !old.getAbsolutePath().equals(dest.getAbsolutePath())) {
			try {
				FileUtils.copyFolder(old, dest, false);
				FileUtils.deleteFolder(old);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Removes the temporary files the app left behind ("data/tmp"). */
	public static void mobileArkDataRemoval(Context context) {
		FileUtils.deleteFolder(new File(AppConstant.getFileRootPath(context) + DATA_DIR + "tmp"));
	}

	/** Removes the temporary files the ExMobi engine left behind. */
	public static void exmobiAppDataRemoval(Context context) {
		FileUtils.deleteFolder(new File(AppConstant.getExmobiStorageRootPath(context) + "tmp"));
	}

	/**
	 * The server ordered a wipe: account, gesture password, apps and settings are removed.
	 */
	public static void doBombSync(Context context) {
		clearPersonData(context);
		deleteGestruePwd(context);
		removeAppDataFile();
		removeExmobiAppDbDataFile();
		deleteSetingData();
		Global.getInstance().clearSettingInfo();
	}

	/** The server logged the account out: its password is forgotten. */
	public static void doLogout(Context context) {
		clearPasswordInfo();
		PersonInfo per = Global.getInstance().getPersonInfo();
		per.setIsautologin("false");
		Global.getInstance().savePerson(per);
	}

	/** Back to the login page; every other screen closes. */
	public static void doRelogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("needAutoLogin", false);
		activity.startActivity(intent);
		ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
	}

	/**
	 * Copies the databases the app ships in its assets ("customdb/") to the database folder,
	 * where they are not there yet.
	 */
	public static void setCustomDatabaseFiles(Context context) {
		try {
			String[] names = context.getAssets().list("customdb");
			if (names == null) {
				return;
			}
			File dir = new File(getSysDirectory("db"));
			for (String name : names) {
				File dest = new File(dir, name);
				if (dest.exists()) {
					continue;
				}
				InputStream in = context.getAssets().open("customdb/" + name);
				OutputStream out = null;
				boolean done = false;
				try {
					out = new FileOutputStream(dest);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					done = true;
				} finally {
					if (out != null && !done) {
						try {
							out.close();
						} catch (IOException e) {
							// nothing left to release
						}
					}
					in.close();
					if (!done) {
						dest.delete();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* ------------------------------------------------------------------ */
	/* skins                                                              */
	/* ------------------------------------------------------------------ */

	public static String getHolidaySkinId(Context context) {
		return ActivityUtil.getPreference(context, "holidayskinid", "");
	}

	public static void saveHolidaySkinId(Context context, String skinId) {
		ActivityUtil.savePreference(context, "holidayskinid", skinId);
	}

	public static void saveAdvertisementSkinId(Context context, String skinId) {
		ActivityUtil.savePreference(context, "advertisementskinid", skinId);
	}
}
