/*
 * Uploads a local file to the IM server slice by slice. uploadFile hashes the file into 1 MiB
 * slices and uses the whole-file MD5 as the task id, so a second request for identical content
 * joins the running task instead of starting another. A background handler reads each slice from
 * its offset and POSTs it to /media/store under its slice key, stopping at the first non-200
 * status. Progress and the final status are posted back to this Handler's thread. On finish,
 * listeners receive the status and the slice keys in file order, and the task is removed.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;
import com.welmerex.imsdk.network.impl.IMUtil.FileSliceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaUploadImpl extends Handler {
	private static final String TAG = "UploadImpl";

	private static class UploadTask {
		public UploadTask() {
		};

		public String taskId;
		public List<FileSliceInfo> fileSlices = new ArrayList<FileSliceInfo>();
		public String filename;
		public RandomAccessFile fileHandle;

		public long fileSize;
		public long uploadedSize;
		List<IMCommUploadListener> listeners = new ArrayList<IMCommUploadListener>();
	}

	/**
	 * Running uploads keyed by whole-file MD5; onUploadFinished removes each entry.
	 */
	private LinkedHashMap<String, UploadTask> mUploadTasks = new LinkedHashMap<String, UploadTask>();

	public MediaUploadImpl() {
	}

	private void init() {
	}

	/**
	 * Returns the task id, or null when the path is not a regular file or hashing fails.
	 */
	public String uploadFile(String filepath, IMCommUploadListener listener) {
		init();

		// 先计算文件hash值
		List<FileSliceInfo> fileSlices = new ArrayList<FileSliceInfo>();
		File file = new File(filepath);
		String taskId = null;
		if (!file.exists() || !file.isFile()) {
			Log.e(TAG, "not a normal file:" + filepath);
		} else {
			taskId = IMUtil.getFileMD5AndSlices(file, fileSlices);
			if (taskId == null) {
				Log.e(TAG, "getFileMD5AndSlices fail: " + filepath);
				taskId = null;
			} else {
				UploadTask task = mUploadTasks.get(taskId);
				if (task != null) {
					// 已经在上传,那么再添加监听器接收状态
					Log.d(TAG, "task exists");
					// A listener already registered is not added twice, so it gets one set of
					// callbacks.
					if (!task.listeners.contains(listener)) {
						task.listeners.add(listener);
					}
				} else {
					task = new UploadTask();
					task.taskId = taskId;
					task.fileSize = file.length();
					task.uploadedSize = 0;
					task.filename = filepath;
					task.fileSlices = fileSlices;
					try {
						task.fileHandle = new RandomAccessFile(filepath, "r");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					task.listeners.add(listener);

					mUploadTasks.put(taskId, task);
					startUpload(task);
				}
			}
		}
		return taskId;
	}

	private synchronized void startUpload(UploadTask task) {
		DownloadBackgroundProcessor handler = IMCommService.instance
				.getDownloadThreadMng().getIdleHandler();
		handler.post(new Runnable() {
			public void run() {
				MediaUploadImpl.this.iothread_uploadFile(task);
			}
		});
	}

	private void onUploadProgress(UploadTask task, long loadedSize) {
		for (IMCommUploadListener l : task.listeners) {
			try {
				l.onUploadProcess(task.taskId, task.fileSize, loadedSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listeners get the slice key list whatever the status, built from the slices computed before
	 * the upload began.
	 */
	private void onUploadFinished(UploadTask task, int result) {
		try {
			task.fileHandle.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] sliceHashs = new String[task.fileSlices.size()];
		for (int i = 0; i < task.fileSlices.size(); i++) {
			FileSliceInfo slice = task.fileSlices.get(i);
			sliceHashs[i] = slice.sliceKey;
		}
		Log.d(TAG, "notify listeners===== ");
		for (IMCommUploadListener l : task.listeners) {
			try {
				Log.d(TAG, "notify listener " + l);
				l.onUploadFinished(task.taskId, result, "", sliceHashs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mUploadTasks.remove(task.taskId);
	}

	private void iothread_uploadFile(UploadTask task) {
		Log.d(TAG, "iothread_uploadFile " + task.filename + ", "
				+ task.fileSize + ",slice=" + task.fileSlices.size());
		// Stays 501 if the worker throws, so the finish callback is still posted.
		int result = 501;
		try {
			result = iothread_uploadFile2(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int _result = result;
		final UploadTask _task = task;
		post(new Runnable() {
			@Override
			public void run() {
				MediaUploadImpl.this.onUploadFinished(_task, _result);
			}
		});
	}

	private int iothread_uploadFile2(UploadTask task) {
		int status = 200;
		final UploadTask _task = task;
		for (int index = 0; index < task.fileSlices.size(); index++) {
			Log.d(TAG, "upload slice " + index);
			FileSliceInfo slice = task.fileSlices.get(index);

			// Each slice gets its own buffer of exactly its length, since the last slice may be
			// shorter than 1 MiB.
			byte[] buf = new byte[slice.length];
			byte[] sliceData = readFileData(task.fileHandle, buf,
					slice.startPos, slice.length);
			if (sliceData == null) {
				status = 5009;
				break;
			}

			status = iothread_uploadSlice(slice.sliceKey, sliceData);
			if (status != 200) {
				break;
			}

			_task.uploadedSize += (long) sliceData.length;
			post(new Runnable() {
				@Override
				public void run() {
					onUploadProgress(_task, _task.uploadedSize);
				}
			});
		}
		return status;
	}

	/**
	 * Seeks to fpos, reads into buf and returns it; an IOException gives null, which the caller
	 * reports as 5009. Example: the third slice of a large file seeks to 2,097,152.
	 */
	private static byte[] readFileData(RandomAccessFile file, byte[] buf,
			long fpos, int length) {
		try {
			file.seek(fpos);
			file.read(buf);

			return buf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private int iothread_uploadSlice(String sliceKey, byte[] sliceData) {
		String url = IMCommService.instance.getIMServerApiUrl() + "/media/store";
		url += "?id=" + sliceKey + "&user="
				+ IMCommService.instance.getUserId() + "&sec="
				+ IMCommService.instance.getUserSec();

		int httpStatus = iothread_postData(url, sliceData);
		Log.d(TAG, "uploadSlice " + sliceKey + ", status=" + httpStatus);
		return httpStatus;
	}

	/**
	 * Returns the HTTP status code; an exception also yields 501, the same value a server 501
	 * reply would give.
	 */
	private int iothread_postData(String url, byte[] sliceData) {
		MediaType MEDIA_TYPE = MediaType.parse("binary/applicationdata");
		RequestBody formBody = RequestBody.create(MEDIA_TYPE, sliceData);
		Request request = new Request.Builder().url(url).post(formBody)
				.build();
		try {
			request.setConnectTimeout(15);
			request.setReadTimeout(100);

			Response response = OkHttpClient.getInstance().newCall(request).execute();
			return response.code();
		} catch (Exception e) {
			e.printStackTrace();
			return 501;
		}
	}
}
