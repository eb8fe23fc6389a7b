package com.welmerex.util;

import android.content.Context;
import android.content.Intent;

/**
 * The unread badge on the launcher icon, for launchers that take the common badge broadcast.
 */
public class SystemUtil {

	private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

	private static int sCount = 0;

	/** Adds add (a number as text) to the badge. */
	public static void addNumShortCut(Context context, String add) {
		sCount += Utils.parseToInt(add, 0);
		sendBadge(context, sCount);
	}

	/** Clears the badge. */
	public static void removeNumShortCut(Context context) {
		sCount = 0;
		sendBadge(context, 0);
	}

	private static void sendBadge(Context context, int count) {
		Intent intent = new Intent(BADGE_ACTION);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClass(context));
		context.sendBroadcast(intent);
	}

	private static String launcherClass(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
	}
}
