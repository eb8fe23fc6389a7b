/*
 * Drives the app-store side of the client: downloading, resuming and restarting app packages, and
 * checking an app or module before opening it. A download request passes through an optional
 * mobile-data confirmation, then a lookup of the download table by app id and type. It either
 * creates and stores a new AppDownloadItem or resumes the stored one, and both paths end in
 * doDownload, which hands the item to the shared AppDownloadManager list and to a DownloadFile
 * with an AppDownloadCallback. The check methods act on server responses: they request runtime
 * permissions for ExMobi or sprite apps, then open the app or offer an update dialog that feeds
 * back into the download path.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.fragment.app.AppPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mobileark.ui.fragment.app.WorkSpackFragment;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AppBiz {
	private static final String TAG = AppBiz.class.getSimpleName(); 

	/**
	 * Builds a new download record from the server app info, stores it in the download table,
	 * registers it with AppDownloadManager and starts it. The uuid is set to the current time in
	 * milliseconds, and redown later uses it as the start time for its 30-second gate. The target
	 * is a zip named after the installed folder name, in the ExMobi download directory for ExMobi
	 * apps and in the general app download directory otherwise.
	 */
	private static void doDownloadApp(AppDataInfo appItem, AppDBUtil appDb, Context context, boolean isInstall, boolean isUpdate, boolean isShowToast, boolean isShowDialog) {
		AppDownloadItem downloadItem = new AppDownloadItem();
		downloadItem.setVersion_(appItem.serversion_);
		downloadItem.setApptype(appItem.apptype);
		downloadItem.setEnginetype(appItem.enginetype);
		downloadItem.setAppid_(appItem.appid_);
		downloadItem.setInstall_state(appItem.installState);
		downloadItem.setDefaultSrc_(appItem.artworkurl);
		downloadItem.setAppSize_(appItem.appSize_);
		downloadItem.setAppSizeDescription_(appItem.appSizeDescription_);
		downloadItem.setFileSize(appItem.appSizeDescription_);
		downloadItem.setUpdate_State(appItem.update_State);
		String downloadUrl = appItem.getDownloadUrl();
		downloadItem.setDownloadurl(downloadUrl);
		downloadItem.setServerapkmd5(appItem.ServerAppHighVersionMd5);
		downloadItem.setAppnetworklabel(appItem.appnetworklabel);
		downloadItem.setAppsupportoffline(appItem.appsupportoffline);	
		if (appItem.isThirdDownload()) {
			downloadItem.setThirdDownload();
		}
		downloadItem.setName_(appItem.name_);
		downloadItem.setDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_WATTING);
		downloadItem.setUuid(System.currentTimeMillis());

		if (isInstall) {
			downloadItem.setIsInstall(1);
		}
		
		String path = "";
		if (appItem.isExmobi()) {
			String appFileName = AppUtils.getAppInstalledFolderName(appItem.appid_, appItem.apptype);

			path = Utils.getExmobiAppDownLoadFilePath(appFileName + ".zip");
		} else {
			String appFileName = AppUtils.getAppInstalledFolderName(appItem.appid_, appItem.apptype);

			path = Utils.getAppDownLoadFilePath(appFileName + ".zip");
		}
		
		downloadItem.setFilePath(path);
		downloadItem.setCurrentProgress(0L);

		// save to download db
		appDb.insertObject(downloadItem);

		AppDownloadManager.getInstance().addDownloadingList(downloadItem);
		downloadApp(downloadItem, context, isUpdate, downloadUrl, path, isShowToast, isShowDialog);
	}

	/**
	 * Restarts a stored item using the url and file path kept on it; progress is reset to 0 before
	 * the transfer begins again.
	 */
	private static void reDownload(AppDownloadItem down, Context context, boolean isUpdate, boolean isShowToast, boolean isShowDialog) {
		String url = down.getDownloadurl();
		String path = down.getFilePath();
		down.setCurrentProgress(0L);

		downloadApp(down, context, isUpdate, url, path, isShowToast, isShowDialog);
	}

	/**
	 * Both branches start the same transfer; an update differs only in the item's install state
	 * being set to UPDATE first.
	 */
	private static void downloadApp(AppDownloadItem down, Context context, boolean isUpdate, String url, String path, boolean isShowToast, boolean isShowDialog) {
		if (isUpdate) {
			down.setInstall_state(AppDataInfo.INSTALL_STATE.UPDATE.ordinal());

			// update app
			doDownload(down, context, url, path, isShowToast, isShowDialog);
		} else {
			doDownload(down, context, url, path, isShowToast, isShowDialog);
		}
	}

	/**
	 * Any running transfer for the same url is stopped first, so that only one DownloadFile writes
	 * to the path. A fresh DownloadFile is attached to the item each time, and the callback
	 * receives the item together with the toast and dialog flags.
	 */
	private static void doDownload(AppDownloadItem down, Context context, String url, String path, boolean isShowToast, boolean isShowDialog) {
		if (DownloadBiz.getInstance().isExist(url)) {
			DownloadBiz.getInstance().stopDownload(url);
		}

		DownloadFile downFile = new DownloadFile();
		down.setDownloadFile(downFile);

		AppDownloadManager.getInstance().addDownloadingList(down);

		downFile.startDownloadFileByUrl(url, path, new AppDownloadCallback(
				down, context, isShowToast, isShowDialog));
	}

	/**
	 * Entry point for downloading from server app info. When Utils.isNotWifiTip returns true, a
	 * device that is managed and passes safeCanUsed downloads straight away. Any other device gets
	 * a dialog showing the app size, and the download starts only from its negative button, which
	 * carries the app_download_ok label; the positive button only cancels.
	 */
	public static void downloadApp(AppDataInfo appItem, Context context, boolean isInstall, boolean isUpdate, boolean isShowToast, boolean isShowDialog) {
		if (Utils.isNotWifiTip(context, appItem.appSize_)) {
			MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
			if (mdmAgent.isDeviceManaged(context) && mdmAgent.safeCanUsed(context)) {
				doDown(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog);
			} else {
				String imageUrl = Global.getInstance().getImageUrl(appItem.artworkurl);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
				customBuilder.setHrefIcon(imageUrl).setTitle(R.string.app_download_title)
						.setMessage(Utils.getString(R.string.app_download_message1)
								+ appItem.appSizeDescription_
								+ Utils.getString(R.string.app_download_message2))
						.setNegativeButton(R.string.app_download_ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDown(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.item_cancel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		} else {
			doDown(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog);
		}
	}
	
	/**
	 * For ExMobi apps the icon is fetched through AppUtils before the download record is built.
	 */
	public static void doDown(AppDataInfo appItem, Context context, boolean isInstall, boolean isUpdate, boolean isShowToast, boolean isShowDialog){
		if(appItem.isExmobi()){
			AppUtils.getExmobiAppIcon(appItem);
		}

		doDownContinue(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog );	
	}
	
	/**
	 * Looks up the download table by appid_ and apptype. With no match a new record is built;
	 * otherwise the first match is reused and its state decides whether and how it restarts.
	 */
	private static void doDownContinue(AppDataInfo appItem, Context context, boolean isInstall, boolean isUpdate, boolean isShowToast, boolean isShowDialog){
		if (isShowToast) {
			Toast.makeText(context, Utils.getString(R.string.app_downloading_tip),
					Toast.LENGTH_SHORT).show();
		}
		
		AppDBUtil appDb = AppDBUtil.getInstance().getDatabaseInstance();
		
		// select app from db
		ArrayList<AppDownloadItem> findList = appDb.findItemsByWhereAndWhereValue(new String[]{"appid_", "apptype"},
				                                                                  new String[]{appItem.appid_, appItem.apptype}, AppDownloadItem.class, null);
		if (findList == null || findList.size() == 0) {
			Log.d(TAG, "findList is null or findList'size is 0\n" + appItem.toString());
			// findList is null or findList'size is 0
			doDownloadApp(appItem, appDb, context, isInstall, isUpdate, isShowToast, isShowDialog);
		} else {
			Log.d(TAG, "findList'size is more than 0\n" + appItem.toString());

			// findList'size is more than 0
			// app exist in db
			AppDownloadItem appDownloadItem = findList.get(0);
			doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appDownloadItem);
		}
	}

	/**
	 * Chooses a restart path from the stored state and whether the zip exists. If the zip exists,
	 * FAIL goes straight to reDownload, START or SUSPEND go through redown, and any other state
	 * does nothing. If the zip is missing, redown runs whatever the state. The install flag is
	 * only ever set to 1 here, never cleared.
	 */
	private static void doContinueDownload(Context context, boolean isInstall, boolean isUpdate, boolean isShowToast,
                                           boolean isShowDialog, AppDownloadItem appDownloadItem) {
		// check zip file
		String filePath = appDownloadItem.getFilePath();
		File file = new File(filePath);
		if (file.exists()) {
			int downloadState = appDownloadItem.getDownloadState();
			Log.d(AppDownloadCallback.class.getSimpleName(), "app zip file exist and downloadState is " + downloadState);

			if (downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL) {
				// download file
				if (isInstall) {
					appDownloadItem.setIsInstall(1);
				}

				reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
			}

			// downloadState is the value read before any restart above, so a FAIL item cannot also
			// enter this branch.
			if (downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_START || downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
				// download file
				redown(context, isInstall, isUpdate, isShowToast, isShowDialog, appDownloadItem);
			}

		} else {
			Log.d(AppDownloadCallback.class.getSimpleName(), "app zip file not exist.");

			redown(context, isInstall, isUpdate, isShowToast, isShowDialog, appDownloadItem);

		}
	}

	/**
	 * A suspended item restarts at once. Any other state passes the time gate on the uuid, which
	 * doDownloadApp set to the creation time. Example: a uuid 45 000 ms old gives waitSecond 45,
	 * so the item restarts; one 12 000 ms old gives 12, so the item is left alone and at most a
	 * wait toast is shown.
	 */
	private static void redown(Context context, boolean isInstall, boolean isUpdate, boolean isShowToast,
                               boolean isShowDialog, AppDownloadItem appDownloadItem) {
		if (isInstall) {
			appDownloadItem.setIsInstall(1);
		}

		if (appDownloadItem.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
			reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
		} else {
			// restart only if the stored download began more than 30 seconds ago
			Long uuid = appDownloadItem.getUuid();
			int waitSecond = (int) ((System.currentTimeMillis() - uuid) / 1000);
			if (waitSecond > 30) {
				reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
			} else {
				if (isShowToast) {
					Toast.makeText(context,
							Utils.getString(R.string.app_download_wait), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Resumes a stored item without the mobile-data check; the install and update flags come from
	 * the item itself.
	 */
	public static void continueDownloadAppNoDataWarning(Context context, AppDownloadItem appItem, boolean isShowToast, boolean isShowDialog){
		boolean isInstall = appItem.isInstall();
		boolean isUpdate = appItem.isAppUpdate();
		
		doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appItem);
	}

	/**
	 * Same mobile-data decision as downloadApp, applied to a stored item. The size and icon come
	 * from the stored record, and every accepted path ends in doContinueDownload.
	 */
	public static void continueDownloadApp(Context context, AppDownloadItem appItem, boolean isShowToast, boolean isShowDialog){
		if (Utils.isNotWifiTip(context, appItem.getAppSize_())) {
			MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
			if (mdmAgent.isDeviceManaged(context) && mdmAgent.safeCanUsed(context)) {
				boolean isInstall = appItem.isInstall();
				boolean isUpdate = appItem.isAppUpdate();

				doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appItem);
			}else{
				String hrefIcon = Global.getInstance().getImageUrl(appItem.getDefaultSrc_());
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
				customBuilder.setHrefIcon(hrefIcon)
								.setTitle(R.string.app_download_title)
								.setMessage(Utils.getString(R.string.app_download_message1) + appItem.getAppSizeDescription_() + Utils.getString(R.string.app_download_message2))
								.setNegativeButton(R.string.app_download_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										boolean isInstall = appItem.isInstall();
										boolean isUpdate = appItem.isAppUpdate();

										doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appItem);
										dialog.dismiss();
									}
								}).setPositiveButton(R.string.item_cancel,new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		} else {
			boolean isInstall = appItem.isInstall();
			boolean isUpdate = appItem.isAppUpdate();

			doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appItem);
		}
	}

	/**
	 * Sets the install state before downloading. An explicit update is always UPDATE. Otherwise
	 * the app is looked up locally: a local version different from the server version gives UPDATE
	 * and copies the local version into item.version_, while an equal version or no local app
	 * gives INSTALL. Example: local "1.0" and server "1.2" gives UPDATE with version_ "1.0".
	 */
	public static void doDownloadApp(Context context, AppDataInfo item, boolean isInstall, boolean isUpdate, boolean showToast,
									 boolean showDialog) {
		if (isUpdate) {
			item.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
		} else {
			AppDataInfo localApp = AppManager.getInstance().getAppByAppInfo(item);
			if (localApp != null) {
				if (!localApp.version_.equals(item.serversion_)) {
					item.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();

					item.version_ = localApp.version_;
				} else {
					item.installState = AppDataInfo.INSTALL_STATE.INSTALL.ordinal();
				}
			} else {
				item.installState = AppDataInfo.INSTALL_STATE.INSTALL.ordinal();
			}
			Log.d("test download app", item.appid_ + ":" + item.installState);
		}

		downloadApp(item, context, isInstall, isUpdate, showToast, showDialog);
	}
	
	/**
	 * Variant without a fragment, so permissions are requested through the context, which must
	 * then be an Activity.
	 */
	public static void doCheckAppBiz(Context context, CheckAppInfoRsp cir, AppDataInfo app){
		doCheckAppBiz(null, context, cir, app);
	}
	
	/**
	 * Records a click event tagged with the pad or workspace fragment name, then acts on the
	 * server's check result. A refused check only shows the server message, and only if that
	 * message is non-empty.
	 */
	public static void doCheckAppBiz(Fragment fragment, Context context, CheckAppInfoRsp cir, AppDataInfo app){
		MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_CLICK", UAANickNames.MP_APP_CLICK, ActivityUtil.isPad(Global.getInstance().getContext()) ? AppPadFragment.class.getSimpleName() : WorkSpackFragment.class.getSimpleName());
		
		if(cir.isPermit()){
			//check apppermission
			if(app.isExmobi() || app.isSprite()){
				String exmobiapppermissions[] = cir.getExmobiapppermissions();
				
				int length = exmobiapppermissions == null ? 0 : exmobiapppermissions.length;
				// One row per server-requested permission name. A name matching none of the six
				// known groups leaves its row as the five-null array created here.
				String permissions[][] = new String[length][5];
				
				if(exmobiapppermissions != null){
					for (int i = 0; i < exmobiapppermissions.length; i++) {
						// check authority
						String exmobiapppermission = exmobiapppermissions[i];
						
						if(exmobiapppermission.equals("CALENDAR")){
							permissions[i] = PermissionsUtils.CALENDAR;
						} else if(exmobiapppermission.equals("SENSORS")){
							permissions[i] = PermissionsUtils.SENSORS;
						} else if(exmobiapppermission.equals("SMS")){
							permissions[i] = PermissionsUtils.SMS;
						} else if(exmobiapppermission.equals("CONTACTS")){
							permissions[i] = PermissionsUtils.CONTACTS;
						} else if(exmobiapppermission.equals("CAMERA")){
							permissions[i] = PermissionsUtils.CAMERA;
						} else if(exmobiapppermission.equals("MICROPHONE")){
							permissions[i] = PermissionsUtils.MICROPHONE;
						}
					}
				}
				
				if(fragment == null){
					// Request code 130 identifies app-open permission requests; module checks use
					// 131.
					if(PermissionsUtils.requestPermission((Activity)context, 130, permissions)){
						//open app
						doCheckAppbizContinue(context, cir, app);
					}
				}else{
					if(PermissionsUtils.requestPermission(fragment, 130, permissions)){
						//open app
						doCheckAppbizContinue(context, cir, app);
					}
						
				}
				return;
			}
			
			//open app
			doCheckAppbizContinue(context, cir, app);
		}else{
			String message = cir.getResultmessage();
			if (StringUtils.isNotEmpty(message)) {
				Toast.makeText(context,
						message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies the password, JS DNS, DNS list and watermark settings from the response onto the app
	 * before any branch, so both the open path and the update path carry them.
	 */
	public static void doCheckAppbizContinue(final Context context, final CheckAppInfoRsp cir, final AppDataInfo app){
		app.passwordflag = cir.getPasswordflag(); 
		app.jsdnsflag=cir.getJsdnsflag();
		app.dnslist=cir.getDnslist();
		// for html5 tip watermark 
		app.showH5Watermark=cir.isshowWatermark();

		// No update needed: the scheme, HTML5 url and orientation from the response are applied
		// and the app is opened.
		if (cir.isNotNeedUpdate()) {
			// open
			app.scheme = cir.getScheme();
			app.html5url = cir.getHtml5url();
			app.orientation = cir.getOrientation();
			
			Utils.openEmpApp(app, context, false);
		} else {
			// html5 flag
			if(app.isHtml5()){
				// Sets the static flag on Html5Fragment before the update dialog so that HTML5
				// content is flagged for cache clearing once the update arrives.
				Html5Fragment.needClearCashe = true;
			}
			String description= cir.getUpdatescription();
			// An empty server description falls back to the default update message.
			if(TextUtils.isEmpty(description)){
				description =Utils.getString(R.string.app_update_message);
			}
			Drawable icon = FileUtils.getDrawable(app.icon_, context);
			// forced update
			if (cir.isForcedUpdate()) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setIcon(icon)
						.setTitle(R.string.app_update_tip2).setMessage(description)
						.setNegativeButton(R.string.app_install_now,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UPDATE", UAANickNames.MP_APP_UPDATE, ActivityUtil.isPad(Global.getInstance().getContext()) ? AppPadFragment.class.getSimpleName() : WorkSpackFragment.class.getSimpleName());

										cir.convert(app);
										// isUpdate is true, so doDownloadApp marks the state
										// UPDATE without comparing it with the local version.
										doDownloadApp(context, app, true, true,
												true, true);

										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.app_install_no,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();

									}
								}).create().show();
			} else {
				// optional update
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setIcon(icon)
						.setTitle(R.string.app_update_tip2).setMessage(description)
						.setNegativeButton(R.string.app_install_now,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UPDATE", UAANickNames.MP_APP_UPDATE, ActivityUtil.isPad(Global.getInstance().getContext()) ? AppPadFragment.class.getSimpleName() : WorkSpackFragment.class.getSimpleName());

										cir.convert(app);
										doDownloadApp(context, app, true, true,true, true);
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.app_install_no,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										app.scheme = cir.getScheme();
										app.html5url = cir.getHtml5url();
										
										Utils.openEmpApp(app, context, false);

										dialog.dismiss();
									}
								}).create().show();
			}
		}
	}
	
	/**
	 * Module counterpart of doCheckAppBiz using request code 131. CONTACTS, CAMERA and MICROPHONE
	 * always fill rows 0 to 2, and server names are placed from row 3.
	 */
	public static void doCheckAppModuleBiz(Fragment fragment, Context context, CheckAppInfoMRsp cir, com.welmerex.exmobi.Module module, AppDataInfo app){
		MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APPMODULE_CLICK", UAANickNames.MP_APPMODULE_CLICK, ActivityUtil.isPad(Global.getInstance().getContext()) ? AppPadFragment.class.getSimpleName() : WorkSpackFragment.class.getSimpleName());
		if(cir.isPermit()){
			//check apppermission
			if(app.isExmobi() || app.isSprite()){
				String exmobiapppermissions[] = cir.getExmobiapppermissions();

				// Example: server names ["SMS", "CALENDAR"] give five rows, with SMS at row 3 and
				// CALENDAR at row 4. Only CALENDAR, SENSORS and SMS are recognised here; any other
				// name leaves its row as five nulls.
				int length = exmobiapppermissions == null ? 3 : 3 + exmobiapppermissions.length;
				String permissions[][] = new String[length][5];

				//apply
				permissions[0] = PermissionsUtils.CONTACTS;
				permissions[1] = PermissionsUtils.CAMERA;
				permissions[2] = PermissionsUtils.MICROPHONE;
				
				if(exmobiapppermissions != null){
					for (int i = 0; i < exmobiapppermissions.length; i++) {
						// 检查权限
						String exmobiapppermission = exmobiapppermissions[i];
						
						if(exmobiapppermission.equals("CALENDAR")){
							permissions[3 + i] = PermissionsUtils.CALENDAR;
						} else if(exmobiapppermission.equals("SENSORS")){
							permissions[3 + i] = PermissionsUtils.SENSORS;
						} else if(exmobiapppermission.equals("SMS")){
							permissions[3 + i] = PermissionsUtils.SMS;
						}
					}
				}
				
				if(fragment == null){
					if(PermissionsUtils.requestPermission((Activity)context, 131, permissions)){
						//open
						doCheckAppModuleBizContinue(context, cir, module, app);
					}
				}else{
					if(PermissionsUtils.requestPermission(fragment, 131, permissions)){
						//open
						 doCheckAppModuleBizContinue(context, cir, module, app);
					}
				}
				return;
			}
			
			//open
			doCheckAppModuleBizContinue(context, cir, module, app);
		}else{
			String message = cir.getResultmessage();
			if (StringUtils.isNotEmpty(message)) {
				Toast.makeText(context,
						message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same update dialog flow as doCheckAppbizContinue, but opening goes through openAppModule. No
	 * DNS, password or watermark settings are copied here.
	 */
	public static void doCheckAppModuleBizContinue(final Context context, final CheckAppInfoMRsp cir, final com.welmerex.exmobi.Module module, final AppDataInfo app){
		if (cir.isNotNeedUpdate()) {
			openAppModule(context, module, app);
		} else {
			Drawable icon = FileUtils.getDrawable(app.icon_, context);
			String description= cir.getUpdatescription();
			if(TextUtils.isEmpty(description)){
				description =Utils.getString(R.string.app_update_message);
			}
			// forced update
			if (cir.isForcedUpdate()) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setIcon(icon)
						.setTitle(R.string.app_update_tip2).setMessage(description)
						.setNegativeButton(R.string.app_update_ok,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										cir.convert(app);
										doDownloadApp(context, app, true, true,
												true, true);
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.app_update_cancel,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										dialog.dismiss();

									}
								}).create().show();
			} else {
				// optional update
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setIcon(icon)
						.setTitle(R.string.app_update_tip2).setMessage(description)
						.setNegativeButton(R.string.app_update_ok,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										cir.convert(app);
										doDownloadApp(context, app, true, true,
												true, true);
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.app_update_cancel,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										
										openAppModule(context, module, app);

										dialog.dismiss();
									}
								}).create().show();
			}
		}
	}
	
	/**
	 * An ExMobi app opens the module itself. Other apps open the host app with the module's scheme
	 * written onto the app info.
	 */
	private static void openAppModule(Context context, com.welmerex.exmobi.Module module, AppDataInfo app){
		if (app.isExmobi()) {
			 ExmobiUtil.openApp(module, context);
		} else {
			// entry app
			app.scheme = module.getScheme();
			Utils.openEmpApp(app, context, false);
		}
	}
	
	
	
	// reset the stored app download states to 5
	public static void initAppDownDb(Context context) {
		// The state passed is DOWNLOAD_STATE_FAIL, which doContinueDownload treats as restartable
		// through reDownload when the zip file still exists.
		AppDBUtil appDBUtil = AppDBUtil.getInstance().getDatabaseInstance();
		appDBUtil.initAppDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL);
	}

	
	/**
	 * Copies the download database file byte for byte, through a 1024-byte buffer, to a file of
	 * the same name at the external storage root, creating that file if absent. Both streams are
	 * closed in nested finally blocks, and any IOException is only printed.
	 */
	public static void copyDB(Context context) {
		try {
			File dbFile = context.getDatabasePath(AppDBUtil.DB_NAME);
			FileInputStream fis = new FileInputStream(dbFile.getAbsolutePath());
			try {
				String outFileName = Environment.getExternalStorageDirectory().getPath()
						+ "/" + AppDBUtil.DB_NAME;
				File file = new File(outFileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				OutputStream output = new FileOutputStream(outFileName);
				try {
					byte[] buffer = new byte[1024];
					int length ;
					// read returns -1 at end of stream, which ends the loop.
					while ((length = fis.read(buffer)) > 0) {
						output.write(buffer, 0, length);
					}

					output.flush();
				} finally {
					output.close();
				}
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation, showing the module name and icon. On OK, the module is deleted for
	 * the current account and ecid, the grid leaves delete mode, the adapter refreshes and the
	 * workspace status is updated.
	 */
	public static void deleteModule(final Context context, final com.welmerex.exmobi.Module module,final BaseAdapter adapter){
		String modulename=module.getModulename();
		String modlueImg = ModuleUtil.getAppModlueImgByAppId(context, module.getAppid(), module.getAppType(), module.getModuleimg());
		Drawable moduleIcon = FileUtils.getDrawable(modlueImg, context);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder
				.setIcon(moduleIcon)
				.setTitle(modulename)
				.setMessage(R.string.app_module_delete)
				.setNegativeButton(R.string.item_ok,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								
								PersonInfo personInfo=Global.getInstance().getPersonInfo();
								OaSetInfo settinfo=Global.getInstance().getSettinfo();
								ExmobiDB.getInstance().deleteModule(personInfo.getAccount(), settinfo.getEcid(), module);
								if(adapter!=null){
									if(adapter instanceof ExmobiModlueGridAdapter){
										((ExmobiModlueGridAdapter) adapter).setShowItemDelIcon(-1);
									}
									adapter.notifyDataSetChanged();
								}
								
								AppUtils.refreshWorkSpaceStatus(context);
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.item_cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

								dialog.dismiss();

							}
						}).create().show();
	}
}
