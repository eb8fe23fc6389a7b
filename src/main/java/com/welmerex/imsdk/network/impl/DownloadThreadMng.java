package com.welmerex.imsdk.network.impl;

/**
 * The threads that run media and document transfers. Each transfer is posted to the least busy
 * of them, so a few transfers run side by side and the rest wait their turn.
 */
public class DownloadThreadMng {
	private static final int THREAD_COUNT = 3;

	private DownloadBackgroundProcessor[] mProcessors;

	public void init() {
		mProcessors = new DownloadBackgroundProcessor[THREAD_COUNT];
		for (int i = 0; i < THREAD_COUNT; i++) {
			mProcessors[i] = DownloadBackgroundProcessor.start("IMTransfer-" + i);
		}
	}

	public void release() {
		for (DownloadBackgroundProcessor p : mProcessors) {
			p.getLooper().quit();
		}
	}

	/**
	 * An idle transfer handler, or the one with the fewest queued tasks when none is idle.
	 */
	public synchronized DownloadBackgroundProcessor getIdleHandler() {
		DownloadBackgroundProcessor best = mProcessors[0];
		for (DownloadBackgroundProcessor p : mProcessors) {
			if (p.getPendingCount() < best.getPendingCount()) {
				best = p;
			}
		}
		return best;
	}
}
