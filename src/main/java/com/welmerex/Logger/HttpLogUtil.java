package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;

/**
 * 网络请求日志 (log/Http/): one shared logger, writing to android.util.Log under "Http" and to its file folder.
 */
public class HttpLogUtil {
	private static HttpLogUtil instance;

	private final FileLogger mLogger = new FileLogger("Http", () -> AppConstant.getLogRootPath() + "/Http/");

	private HttpLogUtil() {
	}

	public static synchronized HttpLogUtil getInstance() {
		if (instance == null) {
			instance = new HttpLogUtil();
		}
		return instance;
	}

	public FileLogger getLogger() {
		return mLogger;
	}
}
