/*
 * Finishes the given activity after five minutes without a call to onActivity. The constructor
 * arms the first countdown. Each onActivity cancels the pending countdown and schedules a new one
 * on a single daemon thread. shutdown cancels the countdown and stops the executor, after which
 * onActivity schedules nothing.
 */
package com.welmerex.mobileark.ui.widget.qrcode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner when nothing has been scanned for five minutes, so the camera is not left
 * running. onActivity starts the count again; shutdown stops it.
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService inactivityTimer = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					// Daemon, so a countdown still pending does not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture = null;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		// Cancelling first means a new countdown replaces the old one instead of running beside
		// it.
		cancel();
		// A shut-down executor rejects new tasks, so the check skips scheduling rather than
		// throwing.
		if (!inactivityTimer.isShutdown()) {
			inactivityFuture = inactivityTimer.schedule(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	public void shutdown() {
		cancel();
		inactivityTimer.shutdown();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// true interrupts the task if it is already running.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
