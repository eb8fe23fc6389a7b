package com.welmerex.mobileark.manager;

import com.welmerex.mobileark.biz.app.AppDownloadItem;

/**
 * Hears from AppDownloadManager about app download tasks.
 */
public interface TaskObserver {
	/** A task's progress changed. */
	void onUpdateProgress(AppDownloadItem task);

	/** A task finished downloading. */
	void onFinishTask(AppDownloadItem task);

	/** A task was added to or removed from the downloading list. */
	void onNewTask();
}
