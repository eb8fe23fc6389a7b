package com.welmerex.Logger;

/**
 * Drop-in for android.util.Log: each line goes to android.util.Log and into the app's system log
 * file (ArkSysLogUtil, log/System/), under the same enable flags. A call without a tag uses the
 * system log's tag.
 */
public class Log {
	private Log() {
	}

	public static void d(String msg) {
		ArkSysLogUtil.getInstance().getLogger().write(android.util.Log.DEBUG, null, msg, null);
	}

	public static void d(String tag, String msg) {
		ArkSysLogUtil.getInstance().getLogger().write(android.util.Log.DEBUG, tag, msg, null);
	}

	public static void i(String tag, String msg) {
		ArkSysLogUtil.getInstance().getLogger().write(android.util.Log.INFO, tag, msg, null);
	}

	public static void e(String tag, String msg) {
		ArkSysLogUtil.getInstance().getLogger().write(android.util.Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable t) {
		ArkSysLogUtil.getInstance().getLogger().write(android.util.Log.ERROR, tag, msg, t);
	}
}
