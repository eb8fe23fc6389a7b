/*
 * Downloads one URL to a file on a daemon thread using HttpURLConnection. It resumes from a ".tmp"
 * partial file with a Range header and renames that file to the target when the download
 * completes. Callbacks reach the main looper through post, which drops them once stopDownload has
 * run. The object registers itself in DownloadBiz at start, and on success, failure or stop it
 * removes only its own registration.
 */
package com.welmerex.mobileark.biz;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 一个文件下载：在后台线程把地址的内容下载到 path（先写 path + ".tmp"，已有的部分续传，完成后改名），
 * 回调在主线程执行（onStart、约每秒一次 onLoading、onSuccess 或 onFailure）。
 * 下载期间以地址登记在 DownloadBiz；stopDownload 后不再回调。
 */
public class DownloadFile {

	/**
	 * Throttles progress to at most one onLoading call per second. The first chunk reports
	 * immediately because lastReport starts at 0.
	 */
	private static final long LOADING_RATE_MS = 1000;
	private static final int TIMEOUT = 30 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because the caller sets it, while the download thread and the main thread read it.
	 */
	private volatile boolean stopped = false;
	private volatile int downloadStatus;
	/**
	 * Starts as the construction time and is reset when the download starts.
	 */
	private volatile long timeOfDownload = System.currentTimeMillis();
	private String url;
	private Thread thread;

	/**
	 * 开始下载，返回自身
	 */
	public DownloadFile startDownloadFileByUrl(final String url, final String path,
			final AjaxCallBack<File> callback) {
		this.url = url;
		timeOfDownload = System.currentTimeMillis();
		// Registered before the thread starts, so isExist is already true when this method
		// returns. A second download of the same URL replaces the earlier entry.
		DownloadBiz.getInstance().addDownload(url, this);
		thread = new Thread("DownloadFile") {
			@Override
			public void run() {
				download(url, path, callback);
			}
		};
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	private void download(String url, String path, final AjaxCallBack<File> callback) {
		post(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			final File target = new File(path);
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File tmp = new File(path + ".tmp");
			// The size of the partial file is the resume offset; 4096 bytes already saved gives
			// "Range: bytes=4096-".
			long existing = tmp.exists() ? tmp.length() : 0;

			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection https = (HttpsURLConnection) conn;
				https.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
				https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			// Any status of 300 or above ends in onFailure via the catch below.
			if (code >= 300) {
				throw new IOException("HTTP " + code);
			}
			// Only a 206 reply continues the partial file. A 200 reply means the server sent the
			// whole body, so the offset is dropped and the temporary file is overwritten.
			boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				existing = 0;
			}
			long length = conn.getContentLength();
			// Example: 4096 bytes already saved and a Content-Length of 10000 give a total of
			// 14096. An unknown length gives -1.
			final long total = length < 0 ? -1 : existing + length;
			final Header[] headers = toHeaders(conn.getHeaderFields());

			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp, append);
			long current = existing;
			long lastReport = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// A stop is noticed after the next read returns; the method then leaves
					// without renaming, so the partial file stays for a later resume and no
					// callback is sent.
					if (stopped) {
						return;
					}
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_RATE_MS) {
						lastReport = now;
						final long cur = current;
						post(new Runnable() {
							public void run() {
								callback.onLoading(total, cur);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			final long done = current;
			// The old target is removed first so that the rename can replace it.
			if (target.exists()) {
				target.delete();
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot rename " + tmp + " to " + target);
			}
			downloadStatus = DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS;
			DownloadBiz.getInstance().removeDownload(url, this);
			post(new Runnable() {
				public void run() {
					// When the length was unknown, the byte count is also reported as the total,
					// so the final progress reads as complete.
					callback.onLoading(total < 0 ? done : total, done);
					callback.onSuccess(target, headers);
				}
			});
		} catch (final Exception e) {
			// The identity check in removeDownload keeps a newer download registered for the same
			// URL.
			DownloadBiz.getInstance().removeDownload(url, this);
			post(new Runnable() {
				public void run() {
					callback.onFailure(e, e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * stopped is checked when the runnable runs on the main thread, so callbacks queued before
	 * stopDownload are dropped too.
	 */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	/**
	 * Skips the status line, which has a null key, and turns each value of a repeated header into
	 * its own Header.
	 */
	private static Header[] toHeaders(Map<String, List<String>> fields) {
		List<Header> list = new ArrayList<Header>();
		if (fields != null) {
			for (Map.Entry<String, List<String>> e : fields.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				for (String v : e.getValue()) {
					list.add(new BasicHeader(e.getKey(), v));
				}
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	/**
	 * 停止下载；已下载的部分留在 path + ".tmp" 供续传
	 */
	public void stopDownload() {
		stopped = true;
		if (thread != null) {
			// The loop also checks the stopped flag, so the thread ends at the next read even if
			// the interrupt does not break a blocking read.
			thread.interrupt();
		}
		DownloadBiz.getInstance().removeDownload(url, this);
	}

	/**
	 * 停止文件下载，同 stopDownload
	 */
	public void stopFileDownload() {
		stopDownload();
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public Long getTimeOfDownload() {
		return timeOfDownload;
	}

	public void setTimeOfDownload(long timeOfDownload) {
		this.timeOfDownload = timeOfDownload;
	}
}
