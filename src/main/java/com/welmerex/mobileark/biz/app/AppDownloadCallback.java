/*
 * Drives one app package download from start to install through the AjaxCallBack hooks. onStart
 * and onLoading write the item's state to the row matched by appid_ and apptype and push progress
 * to AppDownloadManager. onSuccess deletes that row, removes the item from the manager and sends
 * the zip down one of three install paths: sprite, ExMobi or other. The sprite and other paths
 * unzip through doInstallOperation, or for a diff upgrade of an HTML5 or WeChat app through
 * doDiffOperation, then write or extend config.xml. downItem, context and waitDialog are shared
 * with listeners that run after the calling method has returned.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppPatchCallback;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Glide3Utils;
import com.welmerex.util.PatchUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app下载的回调函数（更新相关的看的是AppUtils和解压等相关内容）
 */
public class AppDownloadCallback extends AjaxCallBack<File> {
	private static final String TAG = AppDownloadCallback.class.getSimpleName();
	/**
	 * The download record that every callback changes and writes back to the database; the install
	 * listeners also read it after onSuccess has returned.
	 */
	private AppDownloadItem downItem;
	private Context context;
	private AppDBUtil appDb;
	/**
	 * Only decides whether the ExMobi install and update paths show a loading dialog; the patching
	 * dialog in doNormalAppBiz is shown regardless.
	 */
	boolean isShowDialog = true;
	/**
	 * Holds the most recently created loading dialog; the listeners read this field when they run,
	 * not when they are created.
	 */
	Dialog waitDialog;
	/**
	 * Only the ExMobi paths check this flag; the sprite path, the other-app path, extracted and
	 * onFailure always show their toasts.
	 */
	boolean isShowToast = true;

	public AppDownloadCallback(AppDownloadItem dItem, Context context,
			boolean isShowToast, boolean isShowDialog) {
		this.downItem = dItem;
		this.context = context;
		this.isShowDialog = isShowDialog;
		this.isShowToast = isShowToast;
		appDb = AppDBUtil.getInstance().getDatabaseInstance();
	}

	@Override
	public void onStart() {
		Log.d(TAG, downItem.getName_() + "：开始下载");
		downItem.setDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_START);
		// Stamps the item with the current millisecond time before the row is written.
		downItem.setUuid(System.currentTimeMillis());
		// The where clause matches on both appid_ and apptype, as in onLoading and onFailure, so
		// the same app under two types keeps two rows.
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", new String[] {
				downItem.getAppid_(), downItem.getApptype() }, downItem);
		AppDownloadManager.getInstance().updateAppDownLoadInfo(downItem);
		super.onStart();

	}

	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, downItem.getName_() + "：下载中...");
		// The product is taken in long before the cast, so large files do not overflow int; for
		// example current 2,500,000 of count 10,000,000 gives 25, and integer division truncates
		// 24.9 to 24.
		int pc = (int) (current * 100 / count);
		downItem.setPercentage(pc + "%");
		downItem.setProgressCount(count);
		downItem.setCurrentProgress(current);
		int appSize_ = downItem.getAppSize_();
		// When no size is known yet, the total taken from the progress event fills in the size,
		// its description and the displayed file size.
		if (appSize_ <= 0) {
			downItem.setAppSize_((int) count);
			downItem.setAppSizeDescription_(Utils.getNetFileSizeDescription(count));
			downItem.setFileSize(downItem.getAppSizeDescription_());

		}
		downItem.setDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING);
		// The row is rewritten on every progress event, not just on state changes.
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", new String[] {
				downItem.getAppid_(), downItem.getApptype() }, downItem);
		AppDownloadManager.getInstance().updateAppDownLoadProgress(downItem,
				current, count);

		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(File zipFile, Header[] headers) {
		Log.d(TAG, downItem.getName_() + "：下载完成");
		// The success state is recorded, the row deleted and the item removed before the file is
		// checked, so a missing zip leaves the item gone with nothing installed and no message
		// shown.
		AppDownloadManager.getInstance().updateSuccessOne(downItem);
		downItem.setDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS);
		appDb.deleteItem("appid_=? and apptype =?", new String[] {
				downItem.getAppid_(), downItem.getApptype() });
		AppDownloadManager.getInstance().searchDownloadedApp(context);
		AppDownloadManager.getInstance().remove(downItem);
		if (zipFile.exists()) {
			// Only the sprite and other paths use this directory; the ExMobi engine takes the zip
			// path itself.
			String appDirectory = Utils.getAppDirectory(AppUtils
					.getAppInstalledFolderName(downItem.getAppid_(),
							downItem.getApptype()));// 应用解压安装路径
			if (downItem.isSprite()) {// 精灵应用的处理逻辑
				doSpriteBiz(appDirectory, zipFile);
			} else if (downItem.isExmobi()) { // ExMobi应用的处理逻辑
				doExmobiAppBiz(zipFile, headers);

			} else {// 传统的app的处理逻辑
				doNormalAppBiz(appDirectory, zipFile);
			}
		}

	}

	private void doExmobiAppBiz(File zipFile, Header[] headers) {
		// Starts the ExMobi engine on first use; if startup or the install throws, the zip is
		// deleted and a failure toast is shown when allowed.
		boolean isInit = ExmobiUtil.isInit();
		if (isInit) {
			doExmobiBiz(zipFile);
		} else {
			try {
				ExmobiUtil.init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
				doExmobiBiz(zipFile);
			} catch (Exception e) {
				e.printStackTrace();
				zipFile.delete();
				if (isShowToast) {
					Toast.makeText(context,
							Utils.getString(R.string.app_install_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * 解压应用包，并根据app.json生成config.xml
	 * 
	 * @param appDirectory
	 * @param zipFile
	 */
	private void doSpriteBiz(String appDirectory, File zipFile) {
		try {
			// doInstallOperation has already deleted the zip when it throws, so this path just
			// reports the failure and refreshes the installed list.
			doInstallOperation(appDirectory, zipFile);
		} catch (RuntimeException e) {
			Toast.makeText(context,
					Utils.getString(R.string.app_install_fail),
					Toast.LENGTH_SHORT).show();
			AppManager.getInstance().searchInstalledWidget();
			return;
		}
		// The concatenation adds no separator, so this relies on appDirectory already ending with
		// one.
		File appjson = new File(appDirectory.concat("app.json"));
		if (appjson.exists()) {
			// -----是否显示底导标识
			boolean isShowIndex = false;
			try {
				ArrayList<Menu> footMenus = MenuUtil.getMenus(context);
				// A sprite footer menu whose param contains the app id between ampersands marks
				// the app as shown on the bottom bar; for example "&1001&" matches id 1001 but not
				// 10010.
				for (Menu menu : footMenus) {
					if (menu.isSprite()) {
						if (menu.getParam().indexOf(
								"&" + downItem.getAppid_() + "&") > -1) {
							isShowIndex = true;
							break;
						}
					}

				}

				// A JSONException from a malformed app.json ends the install with a failure toast,
				// and no config.xml is written.
				JSONObject json = new JSONObject(FileUtil.readFile(
						appjson.getAbsolutePath(), context));
				// appid, appname and appversion come from app.json and are escaped; the other
				// values come from downItem and are written as they are, and the icon defaults to
				// "res:" when app.json has none.
				StringBuffer xml = new StringBuffer();
				xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n")
						.append("<config>\r\n").append("<appid>")
						.append(escapeXml(json.optString("appid", "")))
						.append("</appid>\r\n").append("<appname>")
						.append(escapeXml(json.optString("appname", "")))
						.append("</appname>\r\n").append("<version>")
						.append(escapeXml(json.optString("appversion", "")))
						.append("</version>\r\n").append("<description>")
						.append("").append("</description>\r\n")
						.append("<apptype>").append(downItem.getApptype())
						.append("</apptype>\r\n").append("<enginetype>")
						.append(downItem.getEnginetype())
						.append("</enginetype>\r\n").append("<filesize>")
						.append(downItem.getAppSize_())
						.append("</filesize>\r\n")
						.append("<icon logo=\""+escapeXml(json.optString("icon", "res:"))+"\"/>\r\n")
						.append("<isShowIndex>").append(isShowIndex)
						.append("</isShowIndex>").append("<appnetworklabel>")
						.append(downItem.getAppnetworklabel())
						.append("</appnetworklabel>")
						.append("<appsupportoffline>")
						.append(downItem.getAppsupportoffline())
						.append("</appsupportoffline>").append("</config>");

				FileUtils.writeFile(appDirectory.concat("config.xml"),
						xml.toString(), context);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						Utils.getString(R.string.app_install_fail),
						Toast.LENGTH_SHORT).show();
				AppManager.getInstance().searchInstalledWidget();
				return;
			}
			Toast.makeText(context, downItem.isAppUpdate() ? Utils
					.getString(R.string.app_update_success) : Utils
					.getString(R.string.app_install_success),
					Toast.LENGTH_SHORT).show();

		} else {
			// Without app.json the unzipped files stay where they are, but the install is reported
			// as failed.
			Toast.makeText(context,
					Utils.getString(R.string.app_install_fail),
					Toast.LENGTH_SHORT).show();
		}
		AppManager.getInstance().searchInstalledWidget();
	}

	/**
	 * 主要处理逻辑如下： 如果是首次安装就直接进行安装，如果有升级包就进行更新
	 * 
	 * @param zipFile
	 */
	private void doExmobiBiz(final File zipFile) {
		// A first install goes to setupApp and returns; an update goes to upadateApp together with
		// the item's update state.
		if (!downItem.isAppUpdate()) {
			try {
				if (isShowDialog) {
					// The dialog is attached to the foreground activity rather than to context,
					// and any failure creating it is swallowed so the install still runs.
					waitDialog = WaitDialog
							.createLoadingDialog(ActivityManager
									.getScreenManager().currentActivity(), Utils
									.getString(R.string.app_installing));
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// The result arrives through the listener; both callbacks dismiss the dialog,
				// refresh the installed list and delete the zip.
				ExmobiUtil.setupApp(context, downItem.getAppid_(),
						zipFile.getAbsolutePath(), new ExmobiListener() {
							@Override
							public void onSuccess(int operationType) {
								try {
									if (isShowDialog && waitDialog != null) {
										waitDialog.dismiss();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								if (isShowToast) {
									Toast.makeText(
											context,
											Utils.getString(R.string.app_install_success),
											Toast.LENGTH_SHORT).show();
								}
								// On success the size, network label, offline flag and icon source
								// are stored under the app id and the ecid from the global
								// settings.
								OaSetInfo settinfo = Global.getInstance()
										.getSettinfo();
								ExmobiDB.getInstance().insertFileSize(
										downItem.getAppid_(),
										settinfo.getEcid(),
										downItem.getAppSizeDescription_(),
										downItem.getAppnetworklabel(),
										downItem.getAppsupportoffline(),
										downItem.getDefaultSrc_());

								AppManager.getInstance()
										.searchInstalledWidget();
								zipFile.delete();
							}

							@Override
							public void onError(int operationType, int errorCode) {
								try {
									if (isShowDialog && waitDialog != null) {
										waitDialog.dismiss();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								AppManager.getInstance()
										.searchInstalledWidget();
								zipFile.delete();
								if (isShowToast) {
									// The failure toast appends the engine's operation type and
									// error code.
									Toast.makeText(
											context,
											Utils.getString(R.string.app_install_fail)
													+ "openationType:"
													+ operationType
													+ ",errorCode:" + errorCode,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		int update_State = downItem.getUpdate_State();
		try {
			if (isShowDialog) {
				waitDialog = WaitDialog.createLoadingDialog(
						ActivityManager.getScreenManager().currentActivity(),
						Utils.getString(R.string.app_installing));
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			ExmobiUtil.upadateApp(context, downItem.getAppid_(), update_State,
					zipFile.getAbsolutePath(), new ExmobiListener() {
						@Override
						public void onSuccess(int operationType) {
							try {
								if (isShowDialog && waitDialog != null) {
									waitDialog.dismiss();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (isShowToast) {
								Toast.makeText(
										context,
										Utils.getString(R.string.app_update_success),
										Toast.LENGTH_SHORT).show();
							}

							OaSetInfo settinfo = Global.getInstance()
									.getSettinfo();
							// An update changes the existing size record instead of inserting a
							// new one.
							ExmobiDB.getInstance().updateFileSize(
									downItem.getAppid_(), settinfo.getEcid(),
									downItem.getAppSizeDescription_(),
									downItem.getAppnetworklabel(),
									downItem.getAppsupportoffline(),
									downItem.getDefaultSrc_());

							AppManager.getInstance().searchInstalledWidget();
							zipFile.delete();
						}

						@Override
						public void onError(int operationType, int errorCode) {
							try {
								if (isShowDialog && waitDialog != null) {
									waitDialog.dismiss();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							AppManager.getInstance().searchInstalledWidget();
							zipFile.delete();
							if (isShowToast) {
								Toast.makeText(
										context,
										Utils.getString(R.string.app_install_fail)
												+ "openationType:"
												+ operationType + ",errorCode:"
												+ errorCode, Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传统APP的处理逻辑
	 * 
	 * @param appDirectory
	 * @param zipFile
	 */
	private void doNormalAppBiz(String appDirectory, File zipFile) {
		// Native apps (neither HTML5 nor WeChat) unzip into appDirectory after an optional hash
		// check, while HTML5 and WeChat apps may be redirected to their existing folder and may
		// take a diff package.
		try {
			// 检测apk包的MD5
			boolean isNotChange = true;
			if (!downItem.isHtml5() && !downItem.isWeixin()) {
				if (downItem.isAppUpdate() && downItem.isDiffUpgrade()) {
					boolean isinstalled = AppUtils.appIsInstalled(
							downItem.getAppid_(), context);
					if (isinstalled) {
						// serverapkmd5 holds two hashes joined by '#': for "aaa#bbb" the installed
						// APK's hash is compared with "aaa" here, and the patched APK's hash is
						// compared with "bbb" later.
						String md5 = PatchUtils.getFileMd5(AppDataInfo
								.getApkResource(downItem.getAppid_()));
						isNotChange = md5.equals(downItem.getServerapkmd5()
								.split("#")[0]);
					} else {
						// A patch needs the installed APK as its base, so a missing app counts as
						// changed.
						isNotChange = false;
					}
				}
				if (isNotChange) {

					doInstallOperation(appDirectory, zipFile);// 执行传统的安装逻辑
				} else {
					// The zip is deleted without unpacking, and the flow still goes on to
					// configuration and the installed list refresh below.
					Toast.makeText(context, R.string.patching_error,
							Toast.LENGTH_SHORT).show();
					zipFile.delete();

				}
			} else {
				AppDataInfo appDataInfo;
				// A known app's existing absolute path replaces the computed directory; in route
				// mode the package path is used; otherwise the default directory stays.
				appDataInfo = AppManager.getInstance().getApp(
						downItem.getAppid_(), downItem.getApptype());
				if (appDataInfo != null) {
					appDirectory = appDataInfo.appAbsolutePath
							+ AppUtils.separator;
				} else if (AppUtils.APP_ROUTE_MODE) {
					appDirectory = AppUtils.getPackageFilePath(
							AppUtils.getAppInstalledFolderName(
									downItem.getAppid_(),
									downItem.getApptype()), null)
							+ AppUtils.separator;
				}
				if (downItem.isAppUpdate()) {
					if (downItem.isDiffUpgrade()) {
						doDiffOperation(appDirectory, zipFile);
					} else {
						doInstallOperation(appDirectory, zipFile);
					}
				} else {
					doInstallOperation(appDirectory, zipFile);
				}
			}
			// Follow-up steps run only for items flagged for install; a native app whose hash
			// check failed skips them.
			if (downItem.isInstall()) {
				// 当前应用是原生引擎
				if (downItem.isAndroid() && isNotChange) {
					// The new APK is written next to the patch file inside the app directory, and
					// both names are fixed.
					String newApkPath = appDirectory + "application.apk";
					String patchPath = appDirectory + "application.patch";
					if (downItem.isAppUpdate() && downItem.isDiffUpgrade()) {
						try {
							// This dialog is shown even when isShowDialog is false.
							waitDialog = WaitDialog.createLoadingDialog(
									ActivityManager.getScreenManager()
											.currentActivity(),
									Utils.getString(R.string.patching_lbl));
							waitDialog.setCanceledOnTouchOutside(false);
							waitDialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							String sourceDir = AppDataInfo
									.getApkResource(downItem.getAppid_());
							PatchUtils.patch(sourceDir, newApkPath, patchPath,
									new AppPatchCallback() {
										@Override
										public void onFinish(String newApkmd5) {
											// The patched APK is installed only when its hash is
											// non-empty and equals the second part of
											// serverapkmd5; otherwise any APK produced is deleted
											// and a patching error is shown.
											if (StringUtils
													.isNotEmpty(newApkmd5)
													&& downItem.getServerapkmd5()
															.split("#")[1]
															.equals(newApkmd5)) {
												try {
													if (waitDialog != null) {
														waitDialog.dismiss();
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												Utils.installAndroidApp(
														downItem.getAppid_(),
														downItem.getApptype(),
														context);
											} else {
												try {
													if (waitDialog != null) {
														waitDialog.dismiss();
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												if (StringUtils
														.isNotEmpty(newApkmd5)) {
													new File(newApkPath)
															.delete();
												}
												Toast.makeText(
														context,
														R.string.patching_error,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} catch (Exception e) {
							// An exception before the callback runs leaves nothing but the dialog
							// to dismiss.
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
							e.printStackTrace();
						}
					} else {
						// When isNewVersion returns false, the hashes of the installed and
						// downloaded APKs decide: identical files are deleted and success is
						// reported without the installer; different files are installed.
						if (!AppUtils.isNewVersion(downItem.getAppid_(),
								downItem.getVersion_(), context)) {
							try {
								String sourceDirMd5 = PatchUtils
										.getFileMd5(AppDataInfo
												.getApkResource(downItem
														.getAppid_()));
								String downloadApkMd5 = PatchUtils
										.getFileMd5(newApkPath);
								if (sourceDirMd5.equals(downloadApkMd5)) {// 当前安装的APP和下载的APP一致
									new File(newApkPath).delete();
									Toast.makeText(context,
											R.string.app_install_success,
											Toast.LENGTH_SHORT).show();
								} else {
									Utils.installAndroidApp(
											downItem.getAppid_(),
											downItem.getApptype(), context);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else {
							Utils.installAndroidApp(downItem.getAppid_(),
									downItem.getApptype(), context);
						}

					}
				} else if (downItem.isHtml5() || downItem.isWeixin()) {// 当前应用是微信或者是html5
																		// 只提示用户安装成功
					Toast.makeText(
							context,
							downItem.isAppUpdate() ? Utils
									.getString(R.string.app_update_success)
									: Utils.getString(R.string.app_install_success),
							Toast.LENGTH_SHORT).show();
					if (downItem.isWeixin()) {// 当前应用是微信，那么下载app的logo图标
						// The WeChat logo is saved as image/logo.png under the app directory on a
						// background thread, so installation does not wait for it and failures are
						// only logged.
						File imageDir = new File(appDirectory, "image");
						if (!imageDir.exists()) {
							imageDir.mkdirs();
						}
						final File imageFile = new File(imageDir, "logo.png");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Glide3Utils.download(context, Global
											.getInstance().getImageUrl(
													downItem.getDefaultSrc_()),
											imageFile);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}).start();

					}
				}
			}
			// Runs after every path above, including a failed hash check, so config.xml gets the
			// extra fields whenever it exists.
			configuration(appDirectory);// 配置文件的补充写入
			AppManager.getInstance().searchInstalledWidget();
		} catch (Exception e) {
			// Any exception in the steps above, including the RuntimeException rethrown by the
			// unzip helpers, ends here.
			extracted(zipFile);
			e.printStackTrace();
		}
	}

	/**
	 * 解压失败=====删除安装包，移除下载项，提示错误
	 * 
	 * @param zipFile
	 */
	private void extracted(File zipFile) {
		try {
			zipFile.delete();
			// The item was already removed in onSuccess, so this second removal only matters if
			// the manager accepts it again.
			AppDownloadManager.getInstance().remove(downItem);
			Toast.makeText(context,
					downItem.getName_() + Utils.getString(R.string.app_download_fail1), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 失败=====移除下载项，提示错误
	 */
	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();
		Toast.makeText(context,
				downItem.getName_() + Utils.getString(R.string.app_download_fail2), Toast.LENGTH_SHORT)
				.show();
		// Clears the displayed size when none was known, then the failed state is written to the
		// row, which is kept, unlike on success.
		if (TextUtils.isEmpty(downItem.getAppSizeDescription_())) {
			downItem.setFileSize("");
		}
		downItem.setDownloadState(DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL);
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", new String[] {
				downItem.getAppid_(), downItem.getApptype() }, downItem);
		AppDownloadManager.getInstance().remove(downItem);
		if (downItem != null && downItem.getDownloadFile() != null) {
			// Stops the file transfer that belongs to this item, if it has one.
			downItem.getDownloadFile().stopDownload();
		}
		super.onFailure(t, strMsg);
	}

	/**
	 * 差量更新：把差量包解压到临时目录，再按diff.xml删除和添加应用目录中的文件
	 * 
	 * @param appDirectory
	 * @param zipFile
	 */
	private void doDiffOperation(String appDirectory, File zipFile) {
		// The temporary folder is named with the current millisecond time and placed inside the
		// app directory.
		String zipDiffPath = appDirectory + System.currentTimeMillis();
		File difffile = new File(zipDiffPath);
		try {
			if (!difffile.exists()) {
				difffile.mkdir();
			}
			// A false result from unZip becomes an IOException, which is rethrown below as a
			// RuntimeException.
			if (!ZipUtil.unZip(zipFile.getAbsolutePath(), zipDiffPath + "/")) {
				throw new IOException("unzip failed: " + zipFile);
			}
			// Deletes are applied before adds, so a path listed in both ends up holding the new
			// content.
			String diffFilePath = zipDiffPath + "/diff.xml";
			if (new File(diffFilePath).exists()) {
				DomElement diffDomElement = DomParser.parseXmlFile(
						diffFilePath, context);
				ArrayList<DomElement> addlist = diffDomElement
						.selectChildNodes("add");
				ArrayList<DomElement> delelist = diffDomElement
						.selectChildNodes("delete");
				for (DomElement file : delelist) {
					file.getAttribute("filetype");
					// The first character of the entry text is dropped; for example
					// "/www/index.html" becomes "www/index.html" under appDirectory, and empty
					// text would throw StringIndexOutOfBoundsException.
					String filetpath = file.getText().substring(1);
					File oldfile = new File(appDirectory + filetpath);
					// Entries whose canonical path leaves the app directory, such as "/../other",
					// are skipped.
					if (!isInsideDirectory(appDirectory, oldfile)) {
						continue;
					}
					FileUtils.deleteFileSafely(oldfile);
				}
				for (DomElement file : addlist) {
					String filetype = file.getAttribute("filetype");
					String filetpath = file.getText().substring(1);
					// An add needs both its target in the app directory and its source in the
					// temporary folder.
					if (!isInsideDirectory(appDirectory, new File(appDirectory
							+ filetpath))
							|| !isInsideDirectory(zipDiffPath, new File(
									zipDiffPath + "/" + filetpath))) {
						continue;
					}
					// For "file" entries the old file is deleted and recreated empty before the
					// copy; any other type is copied as a folder over the target.
					if (filetype.equals("file")) {
						File oldfile = new File(appDirectory + filetpath);
						if (oldfile.exists()) {
							oldfile.delete();
						}
						oldfile.createNewFile();
						FileUtils.copyFolder(
								new File(zipDiffPath + "/" + filetpath),
								oldfile);
					} else {
						File oldfile = new File(appDirectory + filetpath);
						FileUtils.copyFolder(
								new File(zipDiffPath + "/" + filetpath),
								oldfile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The temporary folder and the zip are deleted whether or not the update succeeded.
			FileUtils.deleteFolder(difffile);
			zipFile.delete();
		}
	}

	/**
	 * "&" is replaced first so the entities added later are not escaped twice; "a<b" becomes
	 * "a&lt;b", whereas doing "&" last would turn it into "a&amp;lt;b".
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the base itself counts as inside;
	 * adding the separator keeps "/data/app1" from accepting "/data/app10/x".
	 */
	private static boolean isInsideDirectory(String baseDir, File file)
			throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base)
				|| target.startsWith(base.endsWith(File.separator) ? base
						: base + File.separator);
	}

	/**
	 * Unzips straight into appDirectory and deletes the zip in every case; any failure reaches the
	 * caller as a RuntimeException.
	 */
	private void doInstallOperation(String appDirectory, File zipFile) {
		File directory = new File(appDirectory);
		directory.exists();
		try {
			if (!ZipUtil.unZip(zipFile.getAbsolutePath(), appDirectory)) {
				throw new IOException("unzip failed: " + zipFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			zipFile.delete();
		}

	}

	/**
	 * When config.xml exists, the root is parsed, three children built from downItem are added
	 * (network label, offline support and artwork URL), and the file is written back.
	 */
	private void configuration(String configPath) {

		File config = new File(configPath, "config.xml");
		if (config.exists()) {
			DomElement appDomElement = DomParser.parseXmlFile(
					config.getAbsolutePath(), context);
			if (appDomElement != null) {
				// Each child is built with the root passed to its constructor, then named, given
				// text and appended.
				DomElement appnetworklabel = new DomElement(appDomElement);
				DomElement appsupportoffline = new DomElement(appDomElement);
				DomElement artworlurl = new DomElement(appDomElement);
				
				appnetworklabel.setName("appnetworklabel");
				appnetworklabel.setText(downItem.getAppnetworklabel());

				appsupportoffline.setName("appsupportoffline");
				appsupportoffline.setText(downItem.getAppsupportoffline());
				
				artworlurl.setName("artworkurl");
				artworlurl.setText(downItem.getDefaultSrc_());

				appDomElement.appendChild(appnetworklabel);
				appDomElement.appendChild(appsupportoffline);
				appDomElement.appendChild(artworlurl);

				FileUtils.writeFile(config.getAbsolutePath(),
						appDomElement.toXml(), context);

			}
		}
	}
}
