/*
 * Holds the in-memory catalogue of apps as one shared singleton: a server list, an installed list
 * filtered by network label and ordered by saved positions, a full list, search results and
 * recently used entries. searchInstalledWidget reads apps off the main thread and swaps the
 * installed and full lists on the main thread; most mutators then call notifyObservers, which
 * calls onChanged on weakly held DataSetObservers. installApp and isNeedInstallOrUpdate check one
 * app against the server through LightHttpClient and report integer codes through
 * AppCheckCallback. removeWidget takes an app out of the lists at once and hands file and database
 * cleanup to a two-thread executor. Sort positions live in SharedPreferences, the recent list in
 * Hawk, and parserCategoryList builds the category groups that the recent-use logic filters
 * against.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppCategory;
import com.welmerex.mobileark.net.obj.AppCategoryData;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.adapter.AppCategoryGridViewAdapter;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @desc: 管理应用的增删改查功能
 */
public class AppManager {
  private static final String TAG = AppManager.class.getSimpleName();

  /**
   * List selectors for clear, size, get and getAppDataInfo; UNINSTALLED_WIDGET and
   * DOWNLOADED_ALL_WIDGET reach no list in those switches, so the calls do nothing, return 0 or
   * return null.
   */
  public static final short UNINSTALLED_WIDGET = 4;// 未安装应用
  public static final short INSTALLED_WIDGET = 1;// 已安装应用
  public static final short SERVICE_WIDGET = 2;
  public static final short RESULT_WIDGET = 3; // 搜索结果
  public static final short DOWNLOADED_ALL_WIDGET = 5;

  public static final String APPNETWORKLABEL = "";
  public static volatile boolean hasUpdate = true;
  /**
   * 从服务器下载所有apps的广播
   */
  public static final String REFRESH_ACTION = "com.fh.refresh.action";
  public static final String REFRESH_MODULE_ACTION = "com.fh.refresh.exmobimodule.action";

  // 全面刷新数据的广播
  public static final String REFRESH_COMPLEX_ACTION = "com.fh.refresh.complex.action";
  /**
   * Event name posted through EventBus by updateRecentUserApps, carrying mAllWidgets as payload.
   */
  public static final String REFRESH_RECENT_USER_ACTION = "REFRESH_RECENT_USER_ACTION";// 最近使用改变广播


  /**
   * Server-side app list (SERVICE_WIDGET); a plain ArrayList, so concurrent writers are not
   * guarded here.
   */
  private final ArrayList<AppDataInfo> mWidgets = new ArrayList<AppDataInfo>();
  /**
   * Installed apps shown to the user: only entries passing isCorrectNetwork, sorted by
   * initAppsSortState. getApp, hasApp and the recent-use logic all search this list.
   */
  private final List<AppDataInfo> mInstalledWidgets = Collections
      .synchronizedList(new ArrayList<AppDataInfo>());
  // 最近使用的应用
  private final List<AppSimpleInfo> mRecentUseApps = Collections
      .synchronizedList(new ArrayList<AppSimpleInfo>());
  private final ArrayList<AppDataInfo> mSpriteIndexApps = new ArrayList<AppDataInfo>();
  /**
   * @desc: 所有应用
   */
  private final List<AppDataInfo> mAllWidgets = new ArrayList<AppDataInfo>();
  /**
   * @desc: 搜索结果
   */
  private final ArrayList<AppDataInfo> resultWidgets = new ArrayList<AppDataInfo>();
  /**
   * Observers are held weakly so registering an adapter does not keep it alive; cleared references
   * are pruned lazily by notifyObservers.
   */
  private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();
  private final HashMap<String, AppInstallCallback> callbacks = null;

  /**
   * 根据分类显示申请的应用
   */
  public List<AppCategoryData> categoryAppList = new ArrayList<>();

  /**
   * Suffix of the preferences file that stores sort positions; getAppsSortSharedPreferences
   * prefixes the package name.
   */
  public static final String APP_INDEX_FILENAME = "app_index_array";

  /**
   * Hawk key under which mRecentUseApps is written by updateRecentUserApps and read back by
   * loadRecentUseApps.
   */
  private static final String RECENT_USE_APP_ID="SP_RECENT_USE_APP";

  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's
   * class-initialisation locking makes that creation happen once.
   */
  private static class SingletonHolder {
    private static final AppManager INSTANCE = new AppManager();
  }

  public static final AppManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private AppManager() {
  }

  // 将操作moduledb放到线程池
  private Executor executor = Executors.newFixedThreadPool(2, new ThreadFactory() {

    // Starts at 1, so the first two pool threads are named "AppManager #1" and "AppManager #2".
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(@NonNull Runnable r) {
      Thread tread = new Thread(r, "AppManager #" + mCount.getAndIncrement());
      // One step below normal priority so background cleanup and MD5 work yield to UI-bound
      // threads.
      tread.setPriority(Thread.NORM_PRIORITY - 1);// 优先级调低一个级别
      return tread;
    }

  });

  /**
   * Clears the list chosen by the selector constant; observers are notified in every case,
   * including selectors that clear nothing.
   */
  public void clear(int Type) {
    switch (Type) {
      case UNINSTALLED_WIDGET:
        break;
      case INSTALLED_WIDGET:
        mInstalledWidgets.clear();
        break;
      case SERVICE_WIDGET:
        mWidgets.clear();
        break;
      case RESULT_WIDGET:
        resultWidgets.clear();
        break;
      default:
        break;
    }

    notifyObservers();
  }

  /**
   * Appends to the server list without notifying; observers see it only at the next
   * notifyObservers, unlike add.
   */
  public void addApp(AppDataInfo item) {
    mWidgets.add(item);
  }

  public void addInstalledApp(AppDataInfo item) {
    mInstalledWidgets.add(item);
    notifyObservers();
  }

  public void add(AppDataInfo item) {
    mWidgets.add(item);
    notifyObservers();
  }

  /**
   * Bulk append with a single notification instead of one per item.
   */
  public void addServerList(ArrayList<AppDataInfo> apps) {
    mWidgets.addAll(apps);
    notifyObservers();
  }

  /**
   * @desc: 替换搜索结果
   */
  public void addResultList(ArrayList<AppDataInfo> apps) {
    resultWidgets.clear();
    resultWidgets.addAll(apps);
    notifyObservers();
  }

  /**
   * @desc: 追加搜索结果
   */
  public void addResultList2(ArrayList<AppDataInfo> apps) {
    resultWidgets.addAll(apps);
    notifyObservers();
  }

  /**
   * Replaces the server list's contents in place, so references obtained from getAllWidgets see
   * the new items.
   */
  public void reAddServerList(ArrayList<AppDataInfo> apps) {
    mWidgets.clear();
    mWidgets.addAll(apps);
    notifyObservers();
  }

  /**
   * Observers are notified even when the item was not present.
   */
  public void remove(AppDataInfo item) {
    if (mWidgets.contains(item)) {
      mWidgets.remove(item);
    }
    notifyObservers();
  }

  /**
   * Looks the app up in the installed list via getApp; observers are notified only when something
   * was removed.
   */
  public void removeAppByAppId(String appid, String appType) {
    AppDataInfo targetApp = getApp(appid, appType);
    //判断当前是否存在已安装应用列表中，若存在则删除
    if (targetApp != null) {
      mInstalledWidgets.remove(targetApp);
      notifyObservers();
    }
  }

  /**
   * Returns 0 for selectors that map to no list.
   */
  public int size(int type) {
    int size = 0;
    switch (type) {
      case UNINSTALLED_WIDGET:
        break;
      case INSTALLED_WIDGET:
        size = mInstalledWidgets.size();
        break;
      case SERVICE_WIDGET:
        size = mWidgets.size();
        break;
      case RESULT_WIDGET:
        size = resultWidgets.size();
        break;
      default:
        break;
    }
    return size;
  }

  /**
   * Throws IndexOutOfBoundsException for an out-of-range position on a real list; returns null for
   * selectors with no list.
   */
  public AppDataInfo get(int position, int type) {
    AppDataInfo info = null;
    switch (type) {
      case UNINSTALLED_WIDGET:
        break;
      case INSTALLED_WIDGET:
        info = mInstalledWidgets.get(position);
        break;
      case SERVICE_WIDGET:
        info = mWidgets.get(position);
        break;
      case RESULT_WIDGET:
        info = resultWidgets.get(position);
        break;
      default:
        break;
    }
    return info;
  }

  /**
   * Returns the live server list (mWidgets), not mAllWidgets; changes made through it bypass
   * observer notification.
   */
  public ArrayList<AppDataInfo> getAllWidgets() {
    return mWidgets;
  }

  public List<AppDataInfo> getInstalledWidgets() {
    return mInstalledWidgets;
  }

  /**
   * <p>Description: 按名称搜索已安装应用</p>
   */
  public List<AppDataInfo> getInstalledWidgetsBySearch(String appName) {
    // Case-insensitive substring match on name_, e.g. "mail" matches "MyMail"; an empty query
    // matches every installed app.
    List<AppDataInfo> appList = new ArrayList<>();
    for (AppDataInfo appDataInfo : mInstalledWidgets) {
      if (appDataInfo.name_.toLowerCase().contains(appName.toLowerCase())) {
        appList.add(appDataInfo);
      }
    }
    return appList;
  }

  /**
   * @desc: 搜索结果
   */
  public ArrayList<AppDataInfo> getSearchWidgets() {
    return resultWidgets;
  }

  public HashMap<String, AppInstallCallback> getCallbacks() {
    return callbacks;
  }

  public ArrayList<AppDataInfo> getSpriteIndexApps() {
    return mSpriteIndexApps;
  }

  public List<AppDataInfo> getmAllWidgets() {
    return mAllWidgets;
  }

  /**
   * @desc: 未作任何筛选的应用列表，排除开发者自用，对于android原生需要AppUtils.appIsInstalled检测处理
   */
  public ArrayList<AppDataInfo> getCompeleteInstalledApp() {

    ArrayList<AppDataInfo> datas = new ArrayList();
    if (mInstalledWidgets != null) {

      for (AppDataInfo appInfo : mInstalledWidgets) {

        if (appInfo.isSelfApp()) { // 开发者自用直接忽略
          continue;
        }
        if (appInfo.isAndroid()) {
          // Waiting Android apps are kept only if the package is actually present on the device,
          // checked afresh on each call.
          if (appInfo.waitInstall) { // 等待安装的在此判断是否已安装
            boolean isInstalled = AppUtils.appIsInstalled(appInfo.appid_,
                Global.getInstance().getContext());
            if (isInstalled) {
              datas.add(appInfo);
            }
          } else { // 否则只能默认为安装完成的
            datas.add(appInfo);
          }

        } else { // 其它类型应用
          datas.add(appInfo);
        }
      }
    }

    return datas;
  }

  /**
   * @desc: 获取指定类型的已安装的应用
   */
  public ArrayList<AppDataInfo> getInstalledAppList(String apptype) {
    // An empty type becomes "3", which the switch below sends to the default branch and so returns
    // all installed apps.
    if (StringUtils.isEmpty(apptype)) {
      apptype = "3";
    }
    ArrayList<AppDataInfo> results = new ArrayList<AppDataInfo>();
    List<AppDataInfo> datas;
    // Uses the cached full list when it has been populated by searchInstalledWidget, otherwise
    // reads apps directly through AppUtils.
    if (mAllWidgets.size() > 0) {
      datas = mAllWidgets;
    } else {
      datas = AppUtils.getAllAppDataInfo(false);
    }
    if (datas != null && datas.size() > 0) {
      int type = -1;
      switch (apptype) {
        case "0":// android应用
          type = 0;
          break;
        case "1":// exmobi及sprite应用
          type = 1;
          break;
        case "2":// html5应用
          type = 2;
          break;
        default:// 所有已安装应用
          type = -1;
          break;
      }

      switch (type) {
        case 0:// 获取所有已安装的android应用
          for (AppDataInfo appInfo : datas) {
            // Android apps additionally need isInstalled; the exmobi/sprite and html5 branches
            // below test type alone, without isInstalled or the self-app exclusion.
            if (appInfo.isAndroid() && appInfo.isInstalled) {
              results.add(appInfo);
            }
          }
          break;
        case 1:// 获取所有已安装的exmobi及sprite应用
          for (AppDataInfo appInfo : datas) {
            if (appInfo.isExmobi() || appInfo.isSprite()) {
              results.add(appInfo);
            }
          }
          break;
        case 2:// 获取所有已安装的html5应用
          for (AppDataInfo appInfo : datas) {
            if (appInfo.isHtml5()) {
              results.add(appInfo);
            }
          }
          break;
        default:// 所有
          for (AppDataInfo appInfo : datas) {
            // Default branch drops self apps and uninstalled Android apps but keeps every other
            // type regardless of install state.
            if (appInfo.isSelfApp()) { // 开发者自用直接忽略
              continue;
            }

            if (appInfo.isAndroid()) {
              if (appInfo.isInstalled) { // 已安装
                results.add(appInfo);
              }
            } else { // 其它类型应用
              results.add(appInfo);
            }
          }
          break;
      }
    }

    return results;
  }

  /**
   * @desc: 向服务器检测应用权限及版本，需要时下载安装
   * 回调结果 0：成功，-1：失败
   */
  public final void installApp(String appid, String apptype, AppCheckCallback callback) {

    // The incoming type code is remapped before lookup and request: "0" becomes "2" and "2"
    // becomes "4"; any other code passes through unchanged.
    switch (apptype) {
      case "0":
        apptype = "2";
        break;
      case "2":
        apptype = "4";
        break;
    }

    final AppDataInfo localAppinfo = getApp(appid, apptype);
    // 优先检测 本地是否有该版本应用,若无则去服务器下载最新安装包
    CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
    cReq.appid_ = appid;
    cReq.apptype = apptype;
    // An empty version is sent when the app is not installed locally, so the server treats it as a
    // fresh install.
    cReq.appVersion = localAppinfo != null ? localAppinfo.version_ : "";
    final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
    new LightHttpClient().sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {
      @Override
      public void onReceiveRsp(boolean isSuccess) {
        // Outcomes: permitted and (not local or update needed) gives callback 0 then a download on
        // the UI thread; permitted and current gives 0 plus a toast; not permitted gives -1 plus
        // the server message; a failed request gives -1.
        if (isSuccess) {
          // 有权限
          if (cRsp.isPermit()) {
            // 需要下载最新的安装包
            if (localAppinfo == null || !cRsp.isNotNeedUpdate()) {
              // 应用申请统计
              MobileArkUAAAgent.getInstance(Global.getInstance().getContext())
                  .onEvent("MP_APP_INSTALL", UAANickNames.MP_APP_INSTALL,
                      ActivityUtil.isPad(Global.getInstance().getContext()) ?
                          AppStoreListPadFragment.class.getSimpleName() :
                          AppStoreActivity.class.getSimpleName());

              // Callback 0 runs on the UI thread before the download starts. If the current
              // activity cannot be reached, the exception is printed and the callback gets -1.
              try {
                ActivityManager.getScreenManager().currentActivity()
                    .runOnUiThread(new Runnable() {

                      @Override
                      public void run() {
                        if (callback != null) {
                          callback.onFinish(0);
                        }

                        AppBiz.doDownloadApp(ActivityManager.getScreenManager().currentActivity(),
                            cRsp.convert(localAppinfo), true, false, false, true);

                      }
                    });
              } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                  callback.onFinish(-1);
                }
              }
            } else { // 提示已有最新版本应用
              try {
                ActivityManager.getScreenManager().currentActivity()
                    .runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (callback != null) {
                          callback.onFinish(0);
                        }

                        Toast.makeText(ActivityManager.getScreenManager().currentActivity(),
                            R.string.app_installed_success, Toast.LENGTH_LONG)
                            .show();
                      }
                    });
              } catch (Exception ex) {
                // In this branch the callback still receives 0 when the UI thread cannot be
                // reached, because the app is already current.
                ex.printStackTrace();
                if (callback != null) {
                  callback.onFinish(0);
                }
              }
            }
          } else { // 无权限直接toast
            // Permission denied: the server's result message is shown as the toast text.
            try {
              ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (callback != null) {
                    callback.onFinish(-1);
                  }
                  Toast.makeText(ActivityManager.getScreenManager().currentActivity(),
                      cRsp.getResultmessage(), Toast.LENGTH_LONG).show();
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
              if (callback != null) {
                callback.onFinish(-1);
              }
            }
          }
        } else {
          // Transport failure: the callback runs directly on the listener's thread, not posted to
          // the UI thread.
          if (callback != null) {
            callback.onFinish(-1);
          }
        }
      }
    });
  }

  /**
   * @desc: 检测应用是否需要安装或更新
   * 回调结果 0：已是最新版本，-1：失败,1:本地无应用需连网下载安装,2:本地应用版本低、需到服务器上下载最新版本
   */
  public final void isNeedInstallOrUpdate(String appid, String apptype, AppCheckCallback callback) {

    // Same type remapping as installApp, so both methods look up and send identical type codes.
    switch (apptype) {
      case "0":
        apptype = "2";
        break;
      case "2":
        apptype = "4";
        break;
    }

    final AppDataInfo localAppinfo = getApp(appid, apptype);
    // 优先检测 本地是否有该应用,若无则需下载安装
    if (localAppinfo == null) {
      if (callback != null) {
        callback.onFinish(1);
      }
    } else {
      CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
      cReq.appid_ = appid;
      cReq.apptype = apptype;
      cReq.appVersion = localAppinfo.version_;
      final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
      new LightHttpClient().sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {
        @Override
        public void onReceiveRsp(boolean isSuccess) {
          // Codes: 2 when the server says an update is needed, 0 when current, -1 when not
          // permitted or when the request fails.
          if (isSuccess) {
            // 有权限
            if (cRsp.isPermit()) {
              // 是否为最新的
              if (!cRsp.isNotNeedUpdate()) {

                if (callback != null) {
                  callback.onFinish(2);
                }
              } else {
                if (callback != null) {
                  callback.onFinish(0);
                }
              }
            } else {
              if (callback != null) {
                callback.onFinish(-1);
              }
            }
          } else {
            if (callback != null) {
              callback.onFinish(-1);
            }
          }
        }
      });
    }
  }

  /**
   * When the map holds entries, looks up the callback under "appid@apptype", e.g. "abc@2", invokes
   * onSuccess or onFailure, then removes it so it fires at most once.
   */
  public void doCallbacks(String appid, String apptype, boolean success, String errorMsg) {
    if (callbacks != null && callbacks.size() > 0) {

      String appkey = String.format("%s@%s", appid, apptype);
      AppInstallCallback callback = callbacks.get(appkey);
      if (callback != null) {

        if (success) {
          callback.onSuccess();
        } else {
          callback.onFailure(errorMsg);
        }

        callbacks.remove(appkey);
      }
    }
  }

  /**
   * @desc: 获取已安装的应用，区分是否是更新检测，不是更新检测，则只返回已安装的应用
   */
  public ArrayList<AppDataInfo> getInstalledApp(boolean isUpdate) {
    // Partitions the filtered installed list: isUpdate true returns apps with hasUpdateVersion or
    // waiting apps now present on the device; false returns apps with neither flag. A waiting app
    // not yet on the device appears in neither result.
    ArrayList<AppDataInfo> resultList = new ArrayList<AppDataInfo>();
    ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
    for (AppDataInfo appDataInfo : list) {

      if (appDataInfo.hasUpdateVersion) {
        // 有更新
        if (isUpdate) {
          resultList.add(appDataInfo);
        }
      } else { // 对于android本地安装的做特殊操作
        if (appDataInfo.waitInstall) { // 需要等待安装的根据实际安装包安装状态判断是否需要升级

          boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.appid_,
              Global.getInstance().getContext());
          if (isInstalled) {
            if (isUpdate) {
              resultList.add(appDataInfo);
            }
          }
        } else {
          if (!isUpdate) {
            resultList.add(appDataInfo);
          }
        }
      }
    }
    return resultList;
  }

  /**
   * @desc: 获取已安装的应用分组显示
   */
  public ArrayList<Object> getGroupInstalledApp() {
    // Builds a flat list for a sectioned view: a header string precedes each non-empty group.
    // Example: two updates and three installed gives [update header, u1, u2, installed header, i1,
    // i2, i3].
    ArrayList<Object> datas = new ArrayList<>();
    ArrayList<AppDataInfo> installed = new ArrayList<>();
    ArrayList<AppDataInfo> updated = new ArrayList<>();
    ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
    for (AppDataInfo appDataInfo : list) {

      if (appDataInfo.hasUpdateVersion) {
        updated.add(appDataInfo);
      } else { // 对于android本地安装的做特殊操作
        if (appDataInfo.waitInstall) { // 需要等待安装的根据实际安装包安装状态判断是否需要升级

          boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.appid_,
              Global.getInstance().getContext());
          if (isInstalled) {
            updated.add(appDataInfo);
          }
        } else {
          installed.add(appDataInfo);
        }
      }
    }
    if (updated.size() > 0) {
      datas.add(Utils.getString(R.string.app_update2));
    }
    datas.addAll(updated);
    if (installed.size() > 0) {
      datas.add(Utils.getString(R.string.app_store_installed));
    }
    datas.addAll(installed);
    return datas;
  }

  /**
   * @desc: 获取需要等待安装的
   */
  public ArrayList<AppDataInfo> getWaitInstallApp() {
    // Unlike getCompeleteInstalledApp, this does not check the device, so waiting Android apps are
    // returned whether or not the package is present.
    ArrayList<AppDataInfo> datas = new ArrayList<>();
    if (mInstalledWidgets != null) {

      for (AppDataInfo appInfo : mInstalledWidgets) {

        if (appInfo.isAndroid()) {
          if (appInfo.waitInstall) {
            datas.add(appInfo);
          }
        }
      }
    }

    return datas;
  }

  /**
   * Each call adds a new reference, so registering the same observer twice makes it receive
   * onChanged twice.
   */
  public void addObserver(DataSetObserver observer) {
    WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
    mObservers.add(obs);
  }

  public void clearAllObserver() {
    if (mObservers != null) {
      mObservers.clear();
    }
  }

  public void notifyObservers() {
    // Walks backwards so removing a cleared reference at index i does not shift entries not yet
    // visited.
    final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
    final int count = observers.size();
    for (int i = count - 1; i >= 0; i--) {
      final WeakReference<DataSetObserver> weak = observers.get(i);
      final DataSetObserver obs = weak.get();
      if (obs != null) {
        obs.onChanged();
      } else {
        observers.remove(i);
      }
    }
  }

  /**
   * Scans from the end and removes only the first matching reference found; a duplicate
   * registration stays registered.
   */
  public void removelObserver(DataSetObserver ob) {
    synchronized (this) {
      final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
      final int count = observers.size();
      for (int i = count - 1; i >= 0; i--) {
        final WeakReference<DataSetObserver> weak = observers.get(i);
        final DataSetObserver obs = weak.get();
        if (obs == ob) {
          mObservers.remove(weak);
          break;
        }
      }
    }
  }

  /**
   * Replaces the in-memory recent list with the persisted one, defaulting to empty when nothing is
   * stored.
   */
  public void loadRecentUseApps() {
    List<AppSimpleInfo> appSimpleInfos = Hawk.get(RECENT_USE_APP_ID, new ArrayList());
    if (appSimpleInfos != null) {
      mRecentUseApps.clear();
      mRecentUseApps.addAll(appSimpleInfos);
    }
  }

  /**
   * Refreshes the installed and all-app lists from AppUtils.getAllAppDataInfo(true). With notify
   * false, the apps are read on the io thread and swapped in on the main thread, and observers
   * are not told. With notify true, the new lists are built off the
   * main thread and only swapped in on the main thread, followed by notifyObservers.
   */
  public void searchInstalledWidget(final boolean notify) {
    // Both lists are filled on the io thread and read on the main thread only after onNext, so the
    // emission orders the hand-off.
    final LinkedList<AppDataInfo> assignedApps = new LinkedList<AppDataInfo>();
    final LinkedList<AppDataInfo> nativeApps = new LinkedList<AppDataInfo>();
    Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        if (!notify) {
          List<AppDataInfo> apps = AppUtils.getAllAppDataInfo(true);
          assignedApps.addAll(apps);
        } else {
          List<AppDataInfo> allApps = new ArrayList<AppDataInfo>(AppUtils.getAllAppDataInfo(true));
          if (allApps != null) {
            for (AppDataInfo info : allApps) {
              if (!info.isSelfApp()) {
                // 版本相同时沿用已有应用信息
                int index = mInstalledWidgets.indexOf(info);
                // indexOf relies on AppDataInfo.equals to find the previous entry for the same
                // app.
                if (index != -1) {
                  AppDataInfo oldInfo = mInstalledWidgets.get(index);
                  if (info.version_.equals(oldInfo.version_)) {
                    // Only when the version is unchanged is $Extends3 called with the previous
                    // entry, so an upgraded app keeps its freshly read data.
                    info.$Extends3(oldInfo);
                  }
                }
              }

              assignedApps.add(info);

              // Collected for the MD5 pass that runs after the swap, limited to installed Android
              // apps.
              if (info.isAndroid() && info.isInstalled) {
                nativeApps.add(info);
              }
            }
          }
        }

        // Skips emitting when the subscription was disposed while the apps were being read.
        if (!e.isDisposed()) {
          e.onNext(notify);
          e.onComplete();
        }
      }

    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean notifyRefresh) throws Exception {
            // Swap on the main thread: mAllWidgets gets every app, while mInstalledWidgets keeps
            // only those passing the network-label check and is then re-sorted.
            mInstalledWidgets.clear();
            mAllWidgets.clear();
            // 按网络标签过滤应用
            for (AppDataInfo app : assignedApps) {
              if (app.isCorrectNetwork()) {
                mInstalledWidgets.add(app);
              }
              mAllWidgets.add(app);
            }
            initAppsSortState(mInstalledWidgets, Global.getInstance().getContext());

            if (notifyRefresh) {
              notifyObservers();

              // MD5 calculation and the REFRESH_COMPLEX_ACTION event run on the pool after
              // observers have already been told about the new lists.
              executor.execute(new Runnable() {
                @Override
                public void run() {
                  // 计算原生应用md5值
                  for (AppDataInfo app : nativeApps) {
                    app.CalculateMD5();
                  }

                  EventBus.getDefault().post(
                      new AppBroadcastType(REFRESH_COMPLEX_ACTION, mAllWidgets));
                }
              });

            }
          }
        });
  }

  /**
   * <p>Description: 根据最新数据列表更新本地列表</p>
   */
  public void searchInstalledWidget() {
    searchInstalledWidget(true);
  }

  /**
   * <p>Description:获取自带的应用 </p>
   */
  public void addSelfApp(List<AppDataInfo> list, Context context) {
    // Built-in entries are added only on phones, one per licensed module, each with type "22",
    // index -1 and version "1.0".
    boolean isPhone = !ActivityUtil.isPad(context);// 是否是手机

    if (isPhone) {
      if (MenuUtil.isLicenseModule(context, "quanzi")) {
        // 自带应用“圈子”
        list.add(new AppDataInfo(Utils.getString(R.string.quanzi),
            "com.welmerex.mobileark.content_quanzi", "22", -1, "1.0"));
      } else {
        // For an unlicensed module, drops its saved sort position, keyed by the decimal hashCode
        // of the id joined with "@22".
        delAppSortIndex(context, "" + "com.welmerex.mobileark.content_quanzi".concat("@22").hashCode());
      }

      if (MenuUtil.isLicenseModule(context, "contact")) {
        list.add(new AppDataInfo(Utils.getString(R.string.contact_search_contact),
            "com.welmerex.mobileark.content_contact", "22", -1, "1.0"));
      } else {
        delAppSortIndex(context, "" + "com.welmerex.mobileark.content_contact".concat("@22").hashCode());
      }

      if (MenuUtil.isLicenseModule(context, "content")) {// 文档
        list.add(new AppDataInfo(Utils.getString(R.string.doc), "com.welmerex.mobileark.content_mcm",
            "22", -1, "1.0"));
      } else {
        delAppSortIndex(context, "" + "com.welmerex.mobileark.content_mcm".concat("@22").hashCode());
      }


    }
  }

  /**
   * Only INSTALLED_WIDGET and SERVICE_WIDGET are searched; the other selectors return null.
   */
  public AppDataInfo getAppDataInfo(String appId, String apptype, int type) {
    AppDataInfo appById = null;
    switch (type) {
      case UNINSTALLED_WIDGET:
        break;
      case INSTALLED_WIDGET:
        appById = getAppFromList(mInstalledWidgets, appId, apptype);
        break;
      case SERVICE_WIDGET:
        appById = getAppFromList(mWidgets, appId, apptype);
        break;
      case RESULT_WIDGET:

        break;
      default:
        break;
    }

    return appById;
  }

  /**
   * Linear scan returning the first entry whose appid_ and apptype both match, or null.
   */
  private AppDataInfo getAppFromList(List<AppDataInfo> list, String appId, String apptype) {
    AppDataInfo appDataInfo = null;
    if (list.size() > 0) {
      for (Iterator<AppDataInfo> iterator = list.iterator(); iterator.hasNext(); ) {
        appDataInfo = iterator.next();
        if (appDataInfo.appid_.equals(appId) && apptype.equals(appDataInfo.apptype)) {
          return appDataInfo;
        }
      }
    }
    return null;
  }

  /**
   * Does nothing when appid_ is empty or no equal entry is installed. Otherwise the app leaves the
   * recent, installed and full lists on the calling thread, config.xml is deleted, and the
   * remaining cleanup is queued.
   */
  public void removeWidget(AppDataInfo app, Context context) {
    AppDataInfo appinfo = null;
    if (StringUtils.isNotEmpty(app.appid_)) {
      Iterator<AppDataInfo> iterator = mInstalledWidgets.iterator();
      while (iterator.hasNext()) {
        appinfo = iterator.next();
        if (appinfo.equals(app)) {
          break;
        }
        appinfo = null;
      }

      // Removal from the recent list goes through updateRecentUserApps with isAdd false, which
      // also persists and broadcasts it.
      if (appinfo != null) {
        updateRecentUserApps(app.appid_, app.apptype, false);
        mInstalledWidgets.remove(appinfo);
        mAllWidgets.remove(appinfo);
        AppUtils.updateAppDownloadedList(context, app);
      } else {
        return;
      }

      // 删除应用时删除config.xml配置文件
      if (StringUtils.isNotEmpty(app.appAbsolutePath)) {
        // Path is appAbsolutePath + AppUtils.separator + "config.xml".
        File configxml = new File(
            String.format("%s%s%s", app.appAbsolutePath, AppUtils.separator, "config.xml"));
        if (configxml.exists()) {
          configxml.delete();
        }
      }
      // Unload script, module folders, sort index, exmobi icon and database rows are handled on
      // the pool; they may still be running when notifyObservers fires below.
      executor.execute(() -> {
          Utils.processUnloadScript(app, context);
          //删除本地的相关模块
          delModuleFolder(app.appid_, app.apptype);
          delAppSortIndex(context, app);
          if (app.isExmobi()) {
            AppUtils.deleteExmobiAppIcon(app);
            ExmobiDB.getInstance().delete(app.appid_, Global.getInstance().getSettinfo().getEcid());
          }
          ExmobiDB.getInstance().deleteAppModlueByAppId(app.appid_, app.apptype);
          // 删除模块数据库记录
          ExmobiDB.getInstance().deleteModluesByAppId(app.appid_, app.apptype);
      });

      notifyObservers();
    }
  }

  /**
   * For appid "abc" and type "2", the targets are "<module dir>abc&&2" and "<app dir>/abc_at2".
   */
  public static void delModuleFolder(String appid, String appType) {
    // 清除module文件夹下的缓存文件
    String appDirectory = Utils.getModuleDirectory(null);
    File oriFile = new File(appDirectory + appid + "&&" + appType);
    if (oriFile.exists()) {
      // The module folder is first renamed to a name built from the current millisecond time and
      // then deleted under that new name.
      String path = appDirectory + System.currentTimeMillis();
      File to = new File(path);

      oriFile.renameTo(to);
      FileUtils.deleteFolder(to);
    }
    // The app directory is deleted in place, without renaming first.
    String appPath = Utils.getAppDirectory() + "/" + appid + "_at" + appType;// 全路径名
    File appFile = new File(appPath);
    if (appFile.exists()) {
      FileUtils.deleteFolder(appFile);
      Log.d("delModuleFolder", "删除应用：" + appid);
    }
  }

  /**
   * Same match as getApp, with the id and type taken from app; returns the stored installed entry,
   * which may be a different instance than app.
   */
  public AppDataInfo getAppByAppInfo(AppDataInfo app) {
    if (mInstalledWidgets.size() > 0) {
      for (Iterator<AppDataInfo> iterator = mInstalledWidgets.iterator(); iterator.hasNext(); ) {
        AppDataInfo appInfo = iterator.next();
        if (appInfo.appid_.equals(app.appid_) && app.apptype.equals(appInfo.apptype)) {
          return appInfo;
        }
      }
    }
    return null;
  }

  /**
   * First installed entry matching both appid_ and apptype, or null; installApp and
   * isNeedInstallOrUpdate use it to detect a local copy.
   */
  public AppDataInfo getApp(String appid, String appType) {
    if (mInstalledWidgets.size() > 0) {
      for (Iterator<AppDataInfo> iterator = mInstalledWidgets.iterator(); iterator.hasNext(); ) {
        AppDataInfo appInfo = iterator.next();
        if (appInfo.appid_.equals(appid) && appType.equals(appInfo.apptype)) {
          return appInfo;
        }
      }
    }
    return null;
  }

  /**
   * @desc: 检测应用是否存在
   */
  public boolean hasApp(String appid, String appType) {
    // Same scan as getApp, returning whether a match exists.
    if (mInstalledWidgets.size() > 0) {
      for (Iterator<AppDataInfo> iterator = mInstalledWidgets.iterator(); iterator.hasNext(); ) {
        AppDataInfo appInfo = iterator.next();
        if (appInfo.appid_.equals(appid) && appType.equals(appInfo.apptype)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @Description: 保存应用排序状态
   */
  public static final void saveAppsSortState(List<AppDataInfo> sortlist, Context context) {

    // Writes each app's list position under its key hash, e.g. [X, Y] stores X to 0 and Y to 1;
    // commit writes synchronously. Empty or null lists leave stored positions untouched.
    if (sortlist != null && sortlist.size() > 0) {
      SharedPreferences appsp = getAppsSortSharedPreferences(context);
      SharedPreferences.Editor editor = appsp.edit();
      for (int pos = 0; pos < sortlist.size(); pos++) {
        AppDataInfo item = sortlist.get(pos);
        editor.putInt(item.getAppkeyHashcode() + "", pos);
      }
      editor.commit();
    }
  }

  /**
   * @Description: 清除应用排序状态
   */
  public static void clearAppsSortState(Context context) {
    // Removes every saved position, so the next initAppsSortState falls back to each app's current
    // index.
    SharedPreferences appsp = getAppsSortSharedPreferences(context);
    appsp.edit().clear().commit();
  }

  public static void delAppSortIndex(Context context, AppDataInfo app) {
    SharedPreferences appsp = getAppsSortSharedPreferences(context);
    String appkey = app.getAppkeyHashcode() + "";
    appsp.edit().remove(appkey).commit();
  }

  /**
   * Variant for callers that already hold the key string, as addSelfApp does.
   */
  public static void delAppSortIndex(Context context, String appkey) {
    SharedPreferences appsp = getAppsSortSharedPreferences(context);
    appsp.edit().remove(appkey).commit();
  }

  /**
   * @Description: 读取应用排序状态并排序
   */
  public static final void initAppsSortState(List<AppDataInfo> sortlist, Context context) {

    // Copies each stored position into index, keeping the current index when no position is
    // stored, then sorts in place with the elements' natural ordering.
    if (sortlist != null && sortlist.size() > 0) {
      SharedPreferences appsp = getAppsSortSharedPreferences(context);
      for (AppDataInfo appDataInfo : sortlist) {
        String appkey = appDataInfo.getAppkeyHashcode() + "";
        int index = appsp.getInt(appkey, appDataInfo.index);
        appDataInfo.index = index;
      }
      Collections.sort(sortlist);
    }
  }

  /**
   * 对appid以及apptype的封装
   */
  public static class AppSimpleInfo {
    public String appId;
    public String appType;

    public AppSimpleInfo(String appId, String appType) {
      this.appId = appId;
      this.appType = appType;
    }

    /**
     * Value equality on both fields, null-safe, so mRecentUseApps.remove(new AppSimpleInfo(...))
     * finds an existing entry.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      AppSimpleInfo that = (AppSimpleInfo) o;

      if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;
      return appType != null ? appType.equals(that.appType) : that.appType == null;
    }

    @Override
    public int hashCode() {
      // Combines the same two fields as equals, keeping the equals/hashCode contract.
      int result = appId != null ? appId.hashCode() : 0;
      result = 31 * result + (appType != null ? appType.hashCode() : 0);
      return result;
    }
  }

  /**
   * 更新并缓存最近使用的应用
   */
  public void updateRecentUserApps(String appId, String appType, boolean isAdd) {

    // Any existing entry is removed first, so an app appears at most once. It is put back at the
    // front only when isAdd is true and its id is in some category. Example: [A, B] with B added
    // gives [B, A]; with isAdd false it gives [A].
    boolean existtwo = false;
    AppSimpleInfo simpleAdapter = new AppSimpleInfo(appId, appType);
    mRecentUseApps.remove(simpleAdapter);

    for (int i = 0; i < categoryAppList.size(); i++) {
      for (int j = 0; j < categoryAppList.get(i).getAppDataList().size(); j++) {
        if (appId.equals(categoryAppList.get(i).getAppDataList().get(j).appid_)) {
          existtwo = true;
        }
      }
    }
    if (existtwo) {
      if (isAdd) {
        mRecentUseApps.add(0, simpleAdapter);// 插入到最前面
      }

    }
    // Persists the whole list on every call, including when nothing was re-added.
    Hawk.put(RECENT_USE_APP_ID, mRecentUseApps);

    EventBus.getDefault().post(new AppBroadcastType(REFRESH_RECENT_USER_ACTION, mAllWidgets));
  }

  /**
   * Resolves each recent entry against the installed list; entries whose id is in no category, or
   * that are no longer installed, are left out.
   */
  public List<AppDataInfo> getRecentUseApp() {
    List<AppDataInfo> appDataInfoList = new ArrayList<>();
    for (AppSimpleInfo simpleInfo : mRecentUseApps) {
      AppDataInfo appDataInfo = getApp(simpleInfo.appId, simpleInfo.appType);
      boolean existone = false;
      for (int i = 0; i < categoryAppList.size(); i++) {
        for (int j = 0; j < categoryAppList.get(i).getAppDataList().size(); j++) {
          if (simpleInfo.appId.equals(categoryAppList.get(i).getAppDataList().get(j).appid_)) {
            existone = true;
          }
        }
      }
      if (existone) {
        if (appDataInfo != null) {
          appDataInfoList.add(appDataInfo);
        }
      } else {
        // 不在分类列表中的应用不返回
        try {
          appDataInfoList.remove(appDataInfo);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return appDataInfoList;
  }

  /**
   * 解析分类的应用信息
   */
  public void parserCategoryList(List<AppCategory> appCategories) {
    // Rebuilds the category groups from scratch; a null argument leaves them empty.
    categoryAppList.clear();
    if (appCategories == null) {
      return;
    }
    for (int i = 0; i < appCategories.size(); i++) {
      AppCategory appCategory = appCategories.get(i);
      List<AppDataInfo> appDataInfos = new ArrayList<>();
      AppCategoryData appCategoryData = new AppCategoryData(appDataInfos,
          appCategory.getCategory());
      categoryAppList.add(appCategoryData);
      List<String> appIdList = appCategory.getAppIdList();
      // Installed apps are added in the category's id order; an id matching several installed
      // entries (different types) adds each of them.
      for (String id : appIdList) {
        for (AppDataInfo appDataInfo : mInstalledWidgets) {
          if (id.equals(appDataInfo.appid_)) {
            appDataInfos.add(appDataInfo);
          }
        }
      }
    }
    // A marker entry with isAdd set is appended to the last category, and to 未分类, whose grid
    // always draws its last cell as the add tile.
    AppDataInfo appDataInfo = new AppDataInfo();
    appDataInfo.isAdd = true;
    for (int i = 0; i < categoryAppList.size(); i++) {
      // The same marker instance is shared when both conditions pick different categories.
      if (i == categoryAppList.size() - 1 || AppCategoryGridViewAdapter.Companion.getDEFALUT_CATEGORY()
          .equals(categoryAppList.get(i).getCategory())) {
        categoryAppList.get(i).getAppDataList().add(appDataInfo);
      }
    }
    // With no categories from the server, a single "my application" group holding every installed
    // app plus a blank trailing entry is used; the isAdd marker loop above had no categories to
    // touch in this case.
    if (appCategories.size() == 0) {
      List<AppDataInfo> appDataInfos = new ArrayList<>();
      AppCategoryData appCategoryData = new AppCategoryData(appDataInfos,
          AppCategoryGridViewAdapter.Companion.getMY_APPLICATION());
      categoryAppList.add(appCategoryData);
      appDataInfos.addAll(mInstalledWidgets);
      appDataInfos.add(new AppDataInfo());
    }

  }

  @NotNull
  private static SharedPreferences getAppsSortSharedPreferences(@NotNull Context context) {
    // File name is "<package name>.app_index_array", private to this app.
    return context
        .getSharedPreferences(context.getPackageName() + "." + APP_INDEX_FILENAME,
            Context.MODE_PRIVATE);
  }

  /**
   * 判断网络标签是否匹配
   */
  public boolean isCorrectNetwork(String appnetworklabel) {
    // True when the label constant is empty; otherwise the app's label must equal it exactly.
    boolean isCorrectNetWork = false;
    if (StringUtils.isEmpty(APPNETWORKLABEL)) {
      isCorrectNetWork = true;
    } else {
      if (appnetworklabel.equals(APPNETWORKLABEL)) {
        isCorrectNetWork = true;
      }
    }
    return isCorrectNetWork;
  }

  /**
   * resultCode meanings differ per caller: see installApp and isNeedInstallOrUpdate.
   */
  public interface AppCheckCallback {

    void onFinish(int resultCode);

  }

  public interface AppInstallCallback {

    void onSuccess();

    void onFailure(String errorMsg);
  }

}
