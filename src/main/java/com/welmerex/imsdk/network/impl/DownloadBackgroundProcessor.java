package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on a transfer thread of its own that counts the tasks queued on it and not yet
 * finished, so DownloadThreadMng can tell an idle one.
 */
public class DownloadBackgroundProcessor extends Handler {
	private int mPending;

	private DownloadBackgroundProcessor(Looper looper) {
		super(looper);
	}

	static DownloadBackgroundProcessor start(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new DownloadBackgroundProcessor(thread.getLooper());
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		boolean queued = super.sendMessageAtTime(msg, uptimeMillis);
		if (queued) {
			synchronized (this) {
				mPending++;
			}
		}
		return queued;
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			super.dispatchMessage(msg);
		} finally {
			synchronized (this) {
				mPending--;
			}
		}
	}

	synchronized int getPendingCount() {
		return mPending;
	}
}
