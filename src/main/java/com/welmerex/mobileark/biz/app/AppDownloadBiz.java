/*
 * Static actions on one app download, each combining three steps: stop the transfer, remove the
 * item from AppDownloadManager, then write the change through AppDBUtil. Each database call goes
 * through getDatabaseInstance first, so the shared database field is assigned before AppDBUtil's
 * writable check runs.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;

import java.io.File;

public class AppDownloadBiz {
	private static final String TAG = AppDownloadBiz.class.getSimpleName();
	
	/**
	 * 初始化应用下载状态：将状态为2的应用改为状态5
	 * @param context 
	 */
	public static void initAppDownloadStatus(Context context){
		// Every row in the downloading state becomes failed; rows in other states are left
		// unchanged.
		AppDBUtil.getInstance().getDatabaseInstance().updateAppDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL, DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING);
	}
	
	/**
	 * 暂停应用的下载
	 */
	public static void pauseAppDownload(AppDownloadItem app, Context context) {
		// The item's own DownloadFile is stopped if present; otherwise DownloadBiz is stopped by
		// URL when it holds that URL.
		DownloadFile df = app.getDownloadFile();
		if (df != null) {
			Log.d("下载调试", app.getName_() + " 暂停下载   DownloadState  " + app.getDownloadState() );
			df.stopDownload();
		}else if(DownloadBiz.getInstance().isExist(app.getDownloadurl())){
			Log.d("下载调试", app.getName_() + " 取消下载   DownloadState  " + app.getDownloadState() );
			DownloadBiz.getInstance().stopDownload(app.getDownloadurl());
		}
		AppDownloadManager.getInstance().remove(app);
		AppDBUtil.getInstance().getDatabaseInstance().pauseAppDownload(app.getAppid_(),app.getApptype());
		// Runs after the database update, so the rescan sees the paused state.
		AppDownloadManager.getInstance().searchDownloadedApp(context);
	}

	/**
	 * 暂停应用的下载（不刷新已下载应用列表）
	 */
	public static void pauseForAllAppDownload(AppDownloadItem app, Context context) {
		// Unlike pauseAppDownload, it neither consults DownloadBiz nor rescans downloaded apps.
		DownloadFile df = app.getDownloadFile();
		if (df != null) {
			df.stopDownload();
		}
		
		AppDownloadManager.getInstance().remove(app);
		AppDBUtil.getInstance().getDatabaseInstance().pauseAppDownload(app.getAppid_(),app.getApptype());
	}
	
	/**
	 * 取消应用的下载
	 */
	public static void cancelAppDownload(AppDownloadItem appItem,Context context) { 
		DownloadFile df = appItem.getDownloadFile();
		if (df != null) {
			df.stopDownload();
		}else if(DownloadBiz.getInstance().isExist(appItem.getDownloadurl())){
			DownloadBiz.getInstance().stopDownload(appItem.getDownloadurl());
		}
		AppDownloadManager.getInstance().remove(appItem);
		String filePath = appItem.getFilePath();
		// filePath must not be null, because new File(null) throws.
		File file = new File(filePath);
		// The ".tmp" file is removed as well, so "/d/a.apk" also clears "/d/a.apk.tmp".
		File filefuffix = new File(filePath + ".tmp");
		if (file.exists()) {
			file.delete();
		}
		if (filefuffix.exists()) {
			filefuffix.delete();
		}
		// Removes the row and repeats the manager removal through removeAppDownloaded and remove.
		AppDBUtil.getInstance().getDatabaseInstance().delAppDownloadByAppId( appItem);
		
	}
	
}
