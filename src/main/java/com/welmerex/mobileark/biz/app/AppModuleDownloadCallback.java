/*
 * Tracks one module zip download and installs the result. onStart records the start time and START
 * status under the URL, which AppModuleBiz uses for its 20-second timeout check. onLoading marks
 * the task as downloading. onSuccess marks it successful, drops the URL's entry and extracts the
 * zip into the module directory, keeping a backup of the old module folder for rollback. onFailure
 * stops the URL's download.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

public class AppModuleDownloadCallback extends AjaxCallBack<File>{

	private static final String TAG = AppModuleDownloadCallback.class.getSimpleName();
	private Context context; // 上下文
	private AppModule module; //应用模块信息
	private String url;
	private boolean isUpdate;

	public AppModuleDownloadCallback(Context context, String url, AppModule module, boolean isUpdate) {
		this.context = context;
		this.module = module;
		this.url = url;
		this.isUpdate = isUpdate;
	}
	
	@Override
	public void onStart() {
		DownloadBiz.getInstance().updateDownloadTime(url, System.currentTimeMillis());
		DownloadBiz.getInstance().updateDownloadStatus(url, DOWNLOAD_STATUS.DOWNLOAD_STATE_START);
		super.onStart();
	}
	
	@Override
	public void onLoading(long count, long current) {
		String message="";
		message+=module.getApplicationid()+"：下载中...";
		Log.d(TAG, message);
		DownloadBiz.getInstance().updateDownloadStatus(url, DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING);
		super.onLoading(count, current);
	}
	
	@Override
	public void onSuccess(File file,Header[] headers) {
		String message="";
		message+=module.getApplicationid()+"：下载完成";
		Log.d(TAG, message);
		DownloadBiz.getInstance().updateDownloadStatus(url, DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS);
		DownloadBiz.getInstance().removeDownload(url);
		if (file != null) {
			String path = Utils.getModuleDirectory(null);
			doNormalAppBiz(path, file); 
		}
	}

	private void doNormalAppBiz(String path, File zipFile) {
		try {
			// The current module folder, named by id "&&" type, is renamed to a timestamped
			// backup. If it does not exist, the rename fails quietly, the backup is absent, and
			// the later restore is skipped.
			File oriFile = new File(path + module.getApplicationid()+ "&&" + module.getApptype());
			String newPath = path + System.currentTimeMillis();
			File to = new File(newPath);
			oriFile.renameTo(to);
			try {
				// A false result from unZip is turned into an exception so the rollback branch
				// below runs.
				if (!ZipUtil.unZip(zipFile.getAbsolutePath(), path)) {
					throw new IOException("unzip failed: " + zipFile);
				}
				// The backup and zip are removed only after a successful extraction. After that,
				// isUpdate chooses between updating the module and preloading it, the module
				// record is saved and a broadcast announces the change.
				FileUtils.deleteFolder(to);
				zipFile.delete();
				if(isUpdate){
					ModuleUtil.updateAppModules(context, module.getApplicationid(), module.getApptype());
				}else{
					ModuleUtil.preLoadAppModules(context, module.getApplicationid(), module.getApptype());
				}
				updateMd5();
				AppUtils.sendUpdateModulesBroadcost(context);
			} catch (Exception e) {
				// Rollback: deletes the partly extracted folder and moves the backup back under
				// the original name.
				zipFile.delete();
				if (to.exists()) {
					FileUtils.deleteFolder(oriFile);
					to.renameTo(oriFile);
				}
				ThrowableExtension.printStackTrace(e);
			}
		} catch (Exception e) {
			zipFile.delete();
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Saves the module record in ExmobiDB under the current account and ecid from Global, which
	 * must both be set.
	 */
	private void updateMd5() {
		PersonInfo settings = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		ExmobiDB.getInstance().insertOrUpdate(module,settings.getAccount(), settinfo.getEcid());
	}
	
	@Override
	public void onFailure(Throwable t, String strMsg) {
		ThrowableExtension.printStackTrace(t);
		DownloadBiz.getInstance().stopDownload(url);
		super.onFailure(t, strMsg);
	}

}
