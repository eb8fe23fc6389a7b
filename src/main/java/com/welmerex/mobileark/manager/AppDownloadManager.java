/*
 * Keeps the process-wide state of app downloads. It holds three things: a list of items being
 * downloaded, a list of known downloaded apps, and weakly held TaskObserver listeners. The
 * downloaded list mixes AppDownloadItem rows from the app database with AppDataInfo entries
 * waiting to install. Download code reports through addDownloadingList, updateAppDownLoadProgress,
 * updateAppData and updateSuccessOne; these match items by app id and type, or by file path when
 * adding, update the shared lists and then call observers with onNewTask, onUpdateProgress or
 * onFinishTask. Lookups on the downloaded list see only what searchDownloadedApp loaded or what
 * addDownloadingList merged in.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AppDownloadManager {
    public static final String TAG = "AppDownloadManager";
    
    /**
     * The instance is built when SingletonHolder is first loaded, which happens on the first call
     * here, and class initialization guarantees it is built once.
     */
    public static final AppDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AppDownloadManager INSTANCE = new AppDownloadManager();
    }

    /**
     * Monitor held by addObserver, removeAllObserver and removelObserver while they change
     * mObservers.
     */
    public byte[] lock = new byte[0];
    /**
     * Listeners are held weakly, so a registered object can be collected without unregistering;
     * the notify loops drop cleared references as they meet them.
     */
    private ArrayList<WeakReference<TaskObserver>> mObservers = new ArrayList<WeakReference<TaskObserver>>();
    // 用于临时储存下载列表
    public ArrayList<AppDownloadItem> downLoadingList = new ArrayList<AppDownloadItem>();
    /**
     * Holds AppDownloadItem and AppDataInfo objects side by side, hence the Object element type
     * and the instanceof checks in the lookups below.
     */
    public ArrayList<Object> appDownloadedList = new ArrayList<Object>();
  


    /**
     * Creating the singleton also makes sure the download directory exists.
     */
    private AppDownloadManager() {
        init();
    }
    
    public void removeAppDownloaded(AppDownloadItem app) {
        if(appDownloadedList != null) {
            if(appDownloadedList.contains(app)) {
                appDownloadedList.remove(app);
            }
        }
    }

    public void init() {
        checkCacheDirectory();
    }

    /**
     * Creates the download directory together with any missing parents; a failure is only logged,
     * and the method returns true in every case.
     */
    private boolean checkCacheDirectory() {
        String directory = Utils.getAppDownLoadDirectory();
        File ApptDir = new File(directory);
        if (!ApptDir.exists() && !ApptDir.mkdirs()) {
            Log.e(TAG,
                    "app download CacheDirectory():Can NOT make directory, path = "
                            + directory);
        }
        return true;
    }

    public void loadData(Context context) {
        loadDataBaseData();
    }

    private void loadDataBaseData() {
    }

    public void addObserver(TaskObserver observer) {
        synchronized (lock) {
            WeakReference<TaskObserver> obs = new WeakReference<TaskObserver>(
                    observer);
            mObservers.add(obs);
        }
    }

    public void removeAllObserver() {
        synchronized (lock) {
            if(mObservers != null) {
                mObservers.clear();
            }
        }
    }

    /**
     * Matches the referenced observer by identity, scanning from the end, and removes at most one
     * entry; entries whose referent was cleared are left for the notify loops to drop.
     */
    public void removelObserver(TaskObserver ob) {
        synchronized (lock) {
            ArrayList<WeakReference<TaskObserver>> observers = mObservers;

            int count = observers.size();
            for (int i = count - 1; i >= 0; i--) {
                WeakReference<TaskObserver> weak = observers.get(i);
                TaskObserver obs = weak.get();
                if (obs == ob) {
                    mObservers.remove(weak);
                    break;
                }
            }
        }
    }
    public void removeAllDownLoading() {
        if(downLoadingList != null) {
            downLoadingList.clear();
        }
    }

    /**
     * Walks backwards so that removing a cleared reference at index i shifts only entries already
     * visited; as a result observers are called newest first.
     */
    public void notifyObservers() {
        ArrayList<WeakReference<TaskObserver>> observers = mObservers;

        int count = observers.size();
        for (int i = count - 1; i >= 0; i--) {
            WeakReference<TaskObserver> weak = observers.get(i);
            TaskObserver obs = weak.get();
            if (obs != null) {
                obs.onNewTask();
            } else {
                observers.remove(weak);
            }
        }
    }

    /**
     * The argument is not used; the result is the same as getDownloadIngCount.
     */
    public int getDownloadingCount(int recordsCount) {
        return downLoadingList.size();
    }
    public int getDownloadIngCount()
    {
    	return downLoadingList.size();
    }

    public AppDownloadItem getItem(int index) {
        return downLoadingList.get(index);
    }

    /**
     * Returns the manager's own list object, so changes made by the caller show up here.
     */
    public ArrayList<AppDownloadItem> getDownloadList() {
        return downLoadingList;
    }
    public ArrayList<Object> getAppDownloadedList() {
        return appDownloadedList;
    }
    
    public int getAppDownloadedListCount() {
    	return appDownloadedList.size();
    }

    /**
     * An existing entry with the same file path is replaced: the first such entry is removed and
     * the new item appended, so it moves to the end. The item is then merged into the downloaded
     * list and observers get onNewTask.
     */
    public void addDownloadingList(AppDownloadItem download) {

        int size = downLoadingList.size();
         for(int i=0;i<size;i++){
                 AppDownloadItem info = downLoadingList.get(i);
                 if(info.getFilePath().equals(download.getFilePath())){
                         downLoadingList.remove(i);
                         break;
                 }
         }
        downLoadingList.add(download);
        addDownloadApp(download);
        notifyObservers();
    }

    /**
     * Sends onUpdateProgress for task to every live observer, pruning cleared references in the
     * same backward walk as notifyObservers.
     */
    public void fireUpdateEvent(AppDownloadItem task) {
        Log.d(TAG, "fireUpdateEvent:" + task.getAppid_());
        ArrayList<WeakReference<TaskObserver>> observers = mObservers;

        int count = observers.size();
        for (int i = count - 1; i >= 0; i--) {
            WeakReference<TaskObserver> weak = observers.get(i);
            TaskObserver obs = weak.get();
            if (obs != null) {
                obs.onUpdateProgress(task);
            } else {
                observers.remove(weak);
            }
        }
    }
    
    /**
     * Rebuilds the downloaded list from scratch: first every AppDownloadItem row from the app
     * database (no where clause), then the apps AppManager reports as waiting to install. The
     * context is not used.
     */
    public void searchDownloadedApp(Context context) {
        appDownloadedList.clear();
        ArrayList<AppDownloadItem> list = AppDBUtil.getInstance()
                .getDatabaseInstance().findItemsByWhereAndWhereValue(null,
                        null, AppDownloadItem.class, null);
        appDownloadedList.addAll(list);

        ArrayList<AppDataInfo> waitInstallApp = AppManager.getInstance()
                .getWaitInstallApp();
        appDownloadedList.addAll(waitInstallApp);
    }
    
    /**
     * Finds an earlier copy by equals and overwrites it in place, keeping its position; otherwise
     * the item is appended.
     */
    private void addDownloadApp(AppDownloadItem appItem) {
        if(appDownloadedList.contains(appItem)) {
            appDownloadedList.set(appDownloadedList.indexOf(appItem), appItem);
        } else {
            appDownloadedList.add(appItem);
        }
    }

    /**
     * Reloads the list before counting, so the result reflects the database and AppManager at call
     * time.
     */
    public int getDownloadAppCount(Context context) {
        searchDownloadedApp(context);
        return appDownloadedList.size();
    }
    
    /**
     * Returns the first AppDownloadItem whose app id and type both equal the arguments, or null;
     * AppDataInfo entries are skipped.
     */
    public AppDownloadItem searchDownloadedAppById(Context context, String id, String type) {
        for (Iterator iterator = appDownloadedList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof AppDownloadItem) {
                AppDownloadItem item = (AppDownloadItem) object;
                if (item.getAppid_().equals(id) && item.getApptype().equals(type)) {
                    return item;
                }
            }

        }

        return null;
    }

    /**
     * Removes the item from the downloading list only; the downloaded list keeps its entry.
     */
    public void remove(AppDownloadItem downloadInfo) {
        downLoadingList.remove(downloadInfo);
        notifyObservers();
    }

    public void updateSuccessOne(AppDownloadItem task) {   	
        Log.d(TAG, "onFinish:" + task.getAppid_());
        ArrayList<WeakReference<TaskObserver>> observers = mObservers;

        int count = observers.size();
        for (int i = count - 1; i >= 0; i--) {
            WeakReference<TaskObserver> weak = observers.get(i);
            TaskObserver obs = weak.get();
            if (obs != null) {
                obs.onFinishTask(task);
            } else {
                observers.remove(weak);
            }
        }
    }

    /**
     * Finds the first downloading entry with the same app id and type. It copies the state into
     * the downloaded list through updateAppDownLoadInfo, stores the progress values on the list's
     * own entry rather than on app, and reports that entry. Nothing happens when no entry matches.
     */
    public void updateAppDownLoadProgress(AppDownloadItem app, long percent,
            long countSize) {
        if (downLoadingList != null) {
            Iterator<AppDownloadItem> iterator = downLoadingList.iterator();
            while (iterator.hasNext()) {
                AppDownloadItem downloadInfo = iterator
                        .next();
                if (app.getAppid_().equals(downloadInfo.getAppid_())
                        && app.getApptype().equals(downloadInfo.getApptype())) {
                    updateAppDownLoadInfo(app);
                    downloadInfo.setCurrentProgress(percent);
                    downloadInfo.setProgressCount(countSize);
                    fireUpdateEvent(downloadInfo);
                    break;
                }
            }
        }
    }

    /**
     * Copies the download state of app to the first matching downloaded entry; the download file
     * is filled in only while it is still null, so a file already recorded is kept.
     */
    public void updateAppDownLoadInfo(AppDownloadItem app) {
        Log.d(TAG, "updateAppDownLoadInfo:" + app.getAppid_());

        if (appDownloadedList != null) {
            for (Iterator iterator = appDownloadedList.iterator(); iterator
                    .hasNext();) {
                Object downloadInfo = iterator.next();
                if (downloadInfo instanceof AppDownloadItem) {
                    AppDownloadItem ai = (AppDownloadItem) downloadInfo;
                    if ((app.getAppid_().equals(ai.getAppid_())) && (app.getApptype().equals(ai.getApptype()))) {
                        ai.setDownloadState(app.getDownloadState());
                        if(ai.getDownloadFile() == null) {
                            ai.setDownloadFile(app.getDownloadFile());
                        }
                        
                        break;
                    }
                }
            }
        }

    }

    /**
     * Announces completion using the downloading list's own instance for the matching app id and
     * type; the item stays in the list.
     */
    public void updateAppData(AppDownloadItem app) {
        Log.d(TAG, "updateAppData:" + app.getAppid_());
        if (downLoadingList != null) {
            Iterator<AppDownloadItem> iterator = downLoadingList.iterator();
            while (iterator.hasNext()) {
                AppDownloadItem downloadInfo = iterator
                        .next();
                if (app.getAppid_().equals(downloadInfo.getAppid_())
                        && app.getApptype().equals(downloadInfo.getApptype())) {
                    onFinish(downloadInfo);
                    break;
                }
            }
        }
    }

    private void onFinish(AppDownloadItem task) {
        Log.d(TAG, "onFinish:" + task.getAppid_());
        ArrayList<WeakReference<TaskObserver>> observers = mObservers;

        int count = observers.size();
        for (int i = count - 1; i >= 0; i--) {
            WeakReference<TaskObserver> weak = observers.get(i);
            TaskObserver obs = weak.get();
            if (obs != null) {
                obs.onFinishTask(task);
            } else {
                observers.remove(weak);
            }
        }
    }
    
    /**
     * Counts the AppDownloadItem entries in the suspended state. For example, two suspended items,
     * one item in another state and one AppDataInfo give 2.
     */
    public int getCountInAppDownloadedList() {
    	int InpausestateNumber = 0;
    	if (appDownloadedList != null) {
            for (Iterator iterator = appDownloadedList.iterator(); iterator
                .hasNext();) {
	            Object downloadInfo = iterator.next();
	            if (downloadInfo instanceof AppDownloadItem) {
	            	AppDownloadItem ai = (AppDownloadItem) downloadInfo;
	                // 3 为暂停状态
	                if (ai.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {                 
	                    InpausestateNumber++;
	                }
	            }
            }
        }  
    	return InpausestateNumber;
    }
}
