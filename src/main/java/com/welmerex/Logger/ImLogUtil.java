package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;

/**
 * 即时通讯日志 (log/Im/): one shared logger, writing to android.util.Log under "Im" and to its file folder.
 */
public class ImLogUtil {
	private static ImLogUtil instance;

	private final FileLogger mLogger = new FileLogger("Im", () -> AppConstant.getIMLogPath());

	private ImLogUtil() {
	}

	public static synchronized ImLogUtil getInstance() {
		if (instance == null) {
			instance = new ImLogUtil();
		}
		return instance;
	}

	public FileLogger getLogger() {
		return mLogger;
	}
}
