/*
 * Downloads a file by fetching its slices in order from the IM server and appending each to a
 * local file. downloadFile truncates the target, registers a task under the file id and posts the
 * work to an idle background handler. The worker fetches each slice key from /media/get, writes
 * it, and posts progress back to this Handler's thread. The final status is posted back the same
 * way, where the stream is closed, listeners are told and the task is dropped. The status is 200
 * on success, 501 when a slice fetch or the worker fails, and 5009 when a write fails.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaDownloadImpl extends Handler {
	private static final String TAG = "DownloadImpl";

	/**
	 * State for one download; downloadedSize is updated on the worker thread and read on the
	 * handler thread by progress callbacks.
	 */
	private static class DownloadTask {
		public String taskId;
		public long fileSize;
		public long downloadedSize;
		public String fileSlices[];
		public FileOutputStream fileHandle;
		List<IMCommDownloadListener> listeners = new ArrayList<IMCommDownloadListener>();
	}

	public MediaDownloadImpl() {
	}

	private LinkedHashMap<String, DownloadTask> mDownloadTasks = new LinkedHashMap<String, DownloadTask>();

	private void init() {
	}

	private void startDownload(DownloadTask task) {
		DownloadBackgroundProcessor handler = IMCommService.instance
				.getDownloadThreadMng().getIdleHandler();
		handler.post(new Runnable() {
			public void run() {
				MediaDownloadImpl.this.iothread_downloadFile(task);
			}
		});
	}

	private void onDownloadProgress(DownloadTask task, long downloadSize) {
		for (IMCommDownloadListener l : task.listeners) {
			try {
				l.onDownloadProcess(task.taskId, task.fileSize, downloadSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on this Handler's thread and closes the output stream before calling listeners. Each
	 * listener's exception is printed, so the other listeners still run.
	 */
	private void onDownloadFinished(DownloadTask task, int result) {
		try {
			task.fileHandle.close();
		} catch (Exception e) {
		}
		for (IMCommDownloadListener l : task.listeners) {
			try {
				l.onDownloadFinished(task.taskId, result, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mDownloadTasks.remove(task.taskId);
	}

	/**
	 * Deletes and recreates storeFilepath so slices are written to an empty file. The file id
	 * doubles as the task id, which is returned and used as the map key.
	 */
	public String downloadFile(String fileId, long filesize,
			String[] fileSlices, String storeFilepath,
			IMCommDownloadListener listener) {
		init();

		{
			File file = new File(storeFilepath);
			try {
				file.delete();
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		String taskId = fileId;
		DownloadTask task = new DownloadTask();
		task.taskId = taskId;
		task.fileSize = filesize;
		task.downloadedSize = 0;
		task.fileSlices = fileSlices;
		try {
			task.fileHandle = new FileOutputStream(storeFilepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		task.listeners.add(listener);

		mDownloadTasks.put(taskId, task);
		startDownload(task);
		return taskId;
	}

	private void iothread_downloadFile(DownloadTask task) {
		final DownloadTask _task = task;
		// Stays 501 if the worker throws, so listeners still get a finish call.
		int result = 501;
		try {
			result = iothread_downloadFile2(_task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int _result = result;

		post(new Runnable() {
			@Override
			public void run() {
				onDownloadFinished(_task, _result);
			}
		});
	}

	private int iothread_downloadFile2(DownloadTask task) {
		int status = 200;
		final DownloadTask _task = task;
		for (int index = 0; index < task.fileSlices.length; index++) {
			String slice = task.fileSlices[index];

			byte sliceData[] = iothread_downloadSlice(slice);
			if (sliceData != null) {
				if (!writeFileData(task.fileHandle, sliceData)) {
					status = 5009;
				}
			} else {
				status = 501;
			}
			// Breaking here also keeps a null sliceData from reaching the size update below.
			if (status != 200) {
				break;
			}

			_task.downloadedSize += (long) sliceData.length;
			// The runnable reads downloadedSize when it runs, so it may report a later total than
			// the one at post time.
			post(new Runnable() {
				@Override
				public void run() {
					onDownloadProgress(_task, _task.downloadedSize);
				}
			});
		}
		return status;
	}

	private static boolean writeFileData(OutputStream file, byte[] buf) {
		try {
			file.write(buf);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private byte[] iothread_downloadSlice(String sliceKey) {
		String url = IMCommService.instance.getIMServerApiUrl() + "/media/get";

		url += "?id=" + sliceKey + "&user="
				+ IMCommService.instance.getUserId() + "&sec="
				+ IMCommService.instance.getUserSec();

		return iothread_getData(url);
	}

	/**
	 * Returns the body only for HTTP 200; any other code or an exception gives null, which the
	 * caller turns into 501.
	 */
	private byte[] iothread_getData(String url) {
		byte[] responseData = null;

		Request request = new Request.Builder().url(url).get().build();
		try {
			request.setConnectTimeout(15);
			request.setReadTimeout(100);

			Response response = OkHttpClient.getInstance().newCall(request).execute();
			if (response.code() == 200) {
				responseData = response.body().bytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}
}
