package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;

/**
 * 系统日志 (log/System/): one shared logger, writing to android.util.Log under "ArkSys" and to its file folder.
 */
public class ArkSysLogUtil {
	private static ArkSysLogUtil instance;

	private final FileLogger mLogger = new FileLogger("ArkSys", () -> AppConstant.getArkSysLogRootPath());

	private ArkSysLogUtil() {
	}

	public static synchronized ArkSysLogUtil getInstance() {
		if (instance == null) {
			instance = new ArkSysLogUtil();
		}
		return instance;
	}

	public FileLogger getLogger() {
		return mLogger;
	}
}
