/*
 * Process-wide registry of running DownloadFile objects keyed by URL, with at most one per URL. A
 * later registration for the same URL replaces the earlier one. All access to the map goes through
 * this object's lock.
 */
package com.welmerex.mobileark.biz.download;

import com.welmerex.mobileark.biz.DownloadFile;

import java.util.HashMap;

/**
 * 正在进行的下载，按下载地址登记（DownloadFile 开始下载时登记自己，结束、失败或停止时注销）
 */
public class DownloadBiz {

	private static DownloadBiz instance;

	private final HashMap<String, DownloadFile> downloads = new HashMap<String, DownloadFile>();

	private DownloadBiz() {
	}

	public static synchronized DownloadBiz getInstance() {
		if (instance == null) {
			instance = new DownloadBiz();
		}
		return instance;
	}

	/**
	 * A null URL or download is ignored, so the map never holds null keys or values.
	 */
	public synchronized void addDownload(String url, DownloadFile downloadFile) {
		if (url != null && downloadFile != null) {
			downloads.put(url, downloadFile);
		}
	}

	public synchronized boolean isExist(String url) {
		return url != null && downloads.containsKey(url);
	}

	public synchronized DownloadFile get(String url) {
		return url == null ? null : downloads.get(url);
	}

	/**
	 * 停止该地址的下载并注销
	 */
	public void stopDownload(String url) {
		DownloadFile df;
		// The entry is removed under the lock, but the download is stopped outside it. When
		// DownloadFile.stopDownload then calls removeDownload(url, df), it finds the entry already
		// gone.
		synchronized (this) {
			df = url == null ? null : downloads.remove(url);
		}
		if (df != null) {
			df.stopDownload();
		}
	}

	public synchronized void removeDownload(String url) {
		if (url != null) {
			downloads.remove(url);
		}
	}

	/**
	 * 仅当登记的仍是 downloadFile 时注销
	 */
	public synchronized void removeDownload(String url, DownloadFile downloadFile) {
		// Compares by identity, so a download that finishes late cannot remove a newer download
		// that replaced it under the same URL.
		if (url != null && downloads.get(url) == downloadFile) {
			downloads.remove(url);
		}
	}

	/**
	 * 记下该地址下载的状态（7 已开始，2 下载中，6 已完成）
	 */
	public synchronized void updateDownloadStatus(String url, int status) {
		DownloadFile df = url == null ? null : downloads.get(url);
		if (df != null) {
			df.setDownloadStatus(status);
		}
	}

	/**
	 * 记下该地址下载开始的时间（毫秒）
	 */
	public synchronized void updateDownloadTime(String url, long time) {
		DownloadFile df = url == null ? null : downloads.get(url);
		if (df != null) {
			df.setTimeOfDownload(time);
		}
	}
}
