package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;

/**
 * 推送日志 (log/ArkPush/): one shared logger, writing to android.util.Log under "ArkPush" and to its file folder.
 */
public class ArkPushLogUtil {
	private static ArkPushLogUtil instance;

	private final FileLogger mLogger = new FileLogger("ArkPush", () -> AppConstant.getArkPushLogRootPath());

	private ArkPushLogUtil() {
	}

	public static synchronized ArkPushLogUtil getInstance() {
		if (instance == null) {
			instance = new ArkPushLogUtil();
		}
		return instance;
	}

	public FileLogger getLogger() {
		return mLogger;
	}
}
