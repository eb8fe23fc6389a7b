/*
 * Starts downloads of an app module's zip package and lists stored modules. Before starting, it
 * looks up an existing task for the same URL in DownloadBiz, and an AppModuleDownloadCallback
 * handles the result of each new task.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppModuleBiz {

	/**
	 * Starts a new task when no task exists for the URL. It replaces an existing task only when
	 * that task is still in START state more than 20 seconds after its recorded time; otherwise it
	 * does nothing. The seconds come from integer division: 20999 ms gives 20, which is not a
	 * timeout, while 21000 ms gives 21, which is.
	 */
	public static void downloadModuelZip(AppModule appModule, Context ctx,
			boolean isUpdate) {
		String serverUrl = appModule.getDownloadUrl();
		DownloadFile df = DownloadBiz.getInstance().get(serverUrl);
		if (df != null) {
			Long timeOfDownload = df.getTimeOfDownload();
            int timeOfDownloadInt = (int) ((System.currentTimeMillis()
                    - timeOfDownload) / 1000L);
            boolean timeOut = timeOfDownloadInt > 20;
			if (timeOut && df.getDownloadStatus() == DOWNLOAD_STATUS.DOWNLOAD_STATE_START) {
				df.stopDownload();
                startNewDownloadTask(appModule, ctx, isUpdate, serverUrl);
			}
		} else {//该地址尚无下载任务时
            startNewDownloadTask(appModule, ctx, isUpdate, serverUrl);
		}
	}

	/** 新建下载任务，下载模块压缩包 */
	private static void startNewDownloadTask(AppModule appModule, Context ctx,
			boolean isUpdate, String serverUrl) {
		// The file name joins the application id and type, for example id "abc" with type "1"
		// gives "abc_1.zip".
		String savePath = Utils.getExmobiAppDownLoadFilePath(appModule
				.getApplicationid()
				+ "_"
				+ appModule.getApptype()
				+ ".zip");
		// 文件不存在时先创建
		final File file = new File(savePath);
		if (!file.exists()) {
			try {
				// A failure to create the file is only printed, and the download still starts.
				file.createNewFile();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		// 下载
		DownloadFile downFile = new DownloadFile();
		// The callback receives the server URL because DownloadBiz keys its state by URL.
		downFile.startDownloadFileByUrl(serverUrl, savePath,
				new AppModuleDownloadCallback(ctx, serverUrl,
						appModule, isUpdate));
	}

	public static ArrayList<AppModule> getAppModuleList(String userId,
			String ecid) {
		ExmobiDB db = ExmobiDB.getInstance();
		// Passes null for the last two query arguments.
		return db.queryAppModules(userId, ecid, null, null);
	}

}
