package com.welmerex.rtc.service.store.impl;

import java.io.File;

/**
 * Removes the temporary files of the IM store (encryption output, unfinished downloads) once they
 * are a day old: at start and then every hour.
 */
class HistoryDataClean {

	private static final long MAX_AGE = 24L * 60 * 60 * 1000;
	private static final long PERIOD = 60L * 60 * 1000;

	private final IMStoreServiceImpl mImpl;
	private long mLastClean;

	HistoryDataClean(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	void cleanOnStatup() {
		clean();
	}

	void onTimer() {
		if (System.currentTimeMillis() - mLastClean >= PERIOD) {
			clean();
		}
	}

	private void clean() {
		mLastClean = System.currentTimeMillis();
		String path = mImpl.getTmpStorePath();
		if (path == null) {
			return;
		}
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && mLastClean - f.lastModified() > MAX_AGE) {
				f.delete();
			}
		}
	}
}
