package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Holds the one floating GetUserStatesView over other apps: it shows the app's name and icon,
 * for example above the system's usage access settings, until it is tapped.
 */
public class GetUserStatesWindowManager {
	private static GetUserStatesView sView;

	private GetUserStatesWindowManager() {
	}

	/** Shows the floating view, unless it is shown already. */
	public static void createView(Context context) {
		if (sView != null) {
			return;
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		sView = new GetUserStatesView(app);
		windowManager.addView(sView, params);
	}

	/** Takes the floating view away, if it is shown. */
	public static void removeView(Context context) {
		if (sView == null) {
			return;
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.removeView(sView);
		} catch (IllegalArgumentException e) {
			// not attached any more
		}
		sView = null;
	}
}
