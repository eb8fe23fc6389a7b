/*
 * Acts as the process-wide application object, initializing storage, web kernel, crash reporting,
 * logging, map SDK and MDM engine on creation, with image loader and app-table setup deferred to a
 * background thread. A static synchronized list tracks live activities in creation order: the
 * lifecycle handler pushes on create and pops on destroy, and helpers read the last entry as the
 * current one or finish entries by instance or class. The handler also counts start/stop and
 * resume/pause events and records the last paused activity and time. When that same activity
 * resumes after the configured interval, it launches a fingerprint or gesture lock screen.
 */
package com.welmerex.mobileark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.BaseMainActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.ReloginActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.activity.more.FingerprintCheckActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class MobileArkApplication extends GmapApiMan {

    private static final String TAG = MobileArkApplication.class
            .getSimpleName();

    /**
     * Activities in creation order, with the last element treated as the top. The synchronized
     * wrapper serializes single calls, and getTopActivity and getTopActivityName also hold its
     * lock so that size and get see the same state.
     */
    private static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());

    /**
     * Assigned at the start of onCreate, so getInstance and getAppContext return null before then.
     */
    private static MobileArkApplication instance;

    public static MobileArkApplication getInstance() {
        return instance;
    }

    /** The application's context; null before onCreate. */
    public static android.content.Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * Builds Hawk with default settings early in onCreate, ahead of the other initialization
     * steps.
     */
    protected void initHawk(){
        HawkBuilder hawkBuilder = Hawk.init(this);
        hawkBuilder.build();
    }

    public void pushActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void popActivity(Activity activity) {
        mActivitys.remove(activity);
    }



    /**
     * Returns the newest tracked activity or null when the list is empty; after A then B are
     * created, this returns B.
     */
    public static Activity currentActivity(){
        Activity activity = null;
        if(mActivitys!=null && !mActivitys.isEmpty()){
            activity = mActivitys.get(mActivitys.size()-1);
        }
        return activity;
    }

    /**
     * Finishes the last entry through finishActivity, so it is removed from the list as well; an
     * empty list is a no-op.
     */
    public static void finishCurrentActivity(){
        if(mActivitys!=null && !mActivitys.isEmpty()){
            Activity activity = mActivitys.get(mActivitys.size()-1);
            finishActivity(activity);
        }
    }


    /**
     * Removes the entry before finishing, so the later onActivityDestroyed finds it gone and skips
     * popActivity; a null activity or empty list does nothing.
     */
    public static void finishActivity(Activity activity){
        if(mActivitys!=null && !mActivitys.isEmpty() && activity!=null){
            mActivitys.remove(activity);
            activity.finish();
        }
    }

    public static void finishActivity(Class<?> cls){
        if(mActivitys!=null && !mActivitys.isEmpty()){
            // Iterates over a copy because finishActivity removes from mActivitys during the loop.
            // Matching is by exact class equality, so subclasses of cls are left running.
            for (Activity activity : new LinkedList<Activity>(mActivitys)) {
                if(activity.getClass().equals(cls)){
                    finishActivity(activity);
                }
            }
        }
    }

    /**
     * Returns the oldest activity whose exact class equals cls, or null if none matches.
     */
    public static Activity findActivity(Class<?> cls){
        Activity targetActivity = null;
        if(mActivitys!=null){
            for(Activity activity: mActivitys){
                if(activity.getClass().equals(cls)){
                    targetActivity = activity;
                    break;
                }
            }
        }
        return targetActivity;
    }


    public Activity getTopActivity(){
        synchronized (mActivitys) {
            // Holds the last index, which is -1 when the list is empty.
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size);
        }
    }

    /**
     * Returns the fully qualified class name of the top activity, or null when none is tracked.
     */
    public String getTopActivityName(){
        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            Activity mBaseActivity = mActivitys.get(size);
            return mBaseActivity.getClass().getName();
        }
    }


    /**
     * Finishes every tracked activity, then clears the list so destroy callbacks find nothing to
     * pop.
     */
    public static void finishAllActivity() {
        if(mActivitys!=null){
            for (Activity activity : mActivitys) {
                activity.finish();
            }
            mActivitys.clear();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        Log.i(TAG, "start : onCreate() ");
        // Set before any initialization below, so code run from here can reach the application
        // through getInstance.
        instance = this;
        Global.getInstance().setContext(this.getApplicationContext());

        // SQLCipher's native libraries must be loaded before it can open a database, so this runs
        // ahead of the database setup in init and on the background thread.
        SQLiteDatabase.loadLibs(this);
        initHawk();
        initX5();
        try {
            // A logging failure is only printed, so startup continues.
            ArkSysLogUtil.getInstance().getLogger().d("Application Create");
        } catch (Exception e) {

            e.printStackTrace();
        }
        initBugly();
        init();
        SDKInitializer.initialize(this);
        // Image loader and table setup run off the main thread and may finish after onCreate
        // returns, so ImageLoader may not be ready when the first activity starts.
        ThreadManager.executeOnSubThread(() -> {
            // Uses three low-priority loader threads and a memory cache of 3*1024*1024 = 3,145,728
            // bytes holding one size per image. Up to 1000 disk files are kept, each named by the
            // MD5 of its URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                    .threadPoolSize(3)
                    .threadPriority(Thread.MIN_PRIORITY + 2)
                    .memoryCacheSize(3 * 1024 * 1024)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheFileCount(1000)
                    .build();

            ImageLoader.getInstance().init(config);
            // 初始化im类型数据
            IMUtil.initContactTypeOnline();

            // A failure creating the app table is only printed, leaving the rest of the background
            // work done.
            try {
                AppDBUtil appDBUtil = AppDBUtil
                        .getInstance()
                        .getDatabaseInstance();
                appDBUtil.addTable(AppDBUtil.APP_TABLE_NAME, new AppDownloadItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Registered last; Android creates the first activity only after Application.onCreate
        // returns, so no activity event is missed.
        registerActivityListener();
        Log.i(TAG, "end : onCreate() "
                + (System.currentTimeMillis() - start));
    }

    /**
     * Restricts crash uploading to the main process by comparing this process's name with the
     * package name. If the name cannot be read (null), the process is also treated as the main
     * one.
     */
    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setAppChannel(getApplicationContext(), packageName);
    }


    /**
     * Reads the first line of /proc/<pid>/cmdline, where the process name comes first. trim
     * removes every leading or trailing char up to space, including NUL padding, so "com.a.b\0"
     * becomes "com.a.b". Any error yields null, and the reader is closed in finally.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        // Installed here, before onCreate, so classes in secondary dex files are loadable during
        // startup.
        MultiDex.install(this);
    }

    /**
     * Each step except initImClass is wrapped in its own try, so a failure in one does not skip
     * the steps after it.
     */
    private void init() {
        try {
            ArkSysLogUtil.getInstance().getLogger().d("Exmobi init");
        } catch (Exception e) {
            e.printStackTrace();
        }

        InitUtil.initImClass();


        try {
            ExmobiDB.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //MDM执行初始化
        try {
            intMdm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Mdm
     */
    private void intMdm() {
            // The static context is set before the other MAEngineManager calls, which run in the
            // order shown.
            MAEngineManager.mContext = getApplicationContext();
            MAEngineManager.setMdmProjectName(this, AppConstant.getFileRootPath(getApplicationContext()));
            MAEngineManager.getMobarkEsn(this);
            MAEngineManager.getInstance().initContext(getApplicationContext());

    }

    private void initX5(){
        // Allows the X5 kernel to be downloaded over mobile data, not only Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);

        //x5内核初始化接口
        QbSdk.preInit(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                com.welmerex.gaea.client.util.Log.e("weelink x5 init "+ x5CoreLoaded);
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }
            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * If no language preference is saved, stores the R.string.language_set value, then re-reads
     * it. Only "en" or "cn" changes the resources locale; any other value leaves the locale as it
     * is.
     */
    private void languageSet() {
        String language = ActivityUtil
                .getPreference(getApplicationContext(),
                        "language", "", false);
        if (TextUtils.isEmpty(language)) {
            String language_set = getResources().getString(
                    R.string.language_set);

            ActivityUtil.setPreference(getApplicationContext(),
                    "language", language_set, false);
            ArkSysLogUtil.getInstance().getLogger().d("Language null");
        }

        language = ActivityUtil.getPreference(getApplicationContext(),
                "language", "", false);

        if ("en".equals(language)) {

            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();

            confiObj.locale = Locale.ENGLISH;

            resources.updateConfiguration(confiObj, dm);
            ArkSysLogUtil.getInstance().getLogger().d("Language en");
        } else if ("cn".equals(language)) {
            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();

            confiObj.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(confiObj, dm);
            ArkSysLogUtil.getInstance().getLogger().d("Language cn");
        }

    }



    /***************************
     * Activity LifecycleCallbacks
     *************************************/
    private static int resumed;
    /**
     * Lifetime event counters; comparing started with stopped, or resumed with paused, tells
     * whether any activity is currently in that state.
     */
    private static int paused;
    private static int started;
    private static int stopped;

    /**
     * Simple name of the most recently paused activity and its pause time from elapsedRealtime.
     * onActivityResumed compares against these to detect a return to the same screen after an
     * absence.
     */
    private static String activityname = "";// 最内层
    private static long lasttime = 0;


    private void registerActivityListener() {
        // Activity lifecycle callbacks exist only from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        }
    }


    /**
     * True while at least one activity is between onStart and onStop; started=3 with stopped=2
     * means one is visible.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public boolean isApplicationInForeground() {
        return resumed > paused;
    }


    /**
     * Feeds the activity list and counters and decides when to show the fingerprint or gesture
     * lock; it relies on the outer class's static fields.
     */
    public class MyLifecycleHandler implements ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
            SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(getApplicationContext());
            // Fires only right after the welcome screen paused and a BaseMainActivity is created.
            // The fingerprint lock takes precedence over the gesture lock.
            if(activityname.equalsIgnoreCase(WelcomeActivity.class.getSimpleName()) && (activity instanceof BaseMainActivity))
            {
                if(sph.getBoolean("isOpenFingerprintLock",false) == true) {
                    Intent it = new Intent(activity,
                            FingerprintCheckActivity.class);
                    activity.startActivity(it);
                }else if(sph.getBoolean("isOpenHandLock",false) == true) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Launched through the application context rather than the activity, which is
                    // why FLAG_ACTIVITY_NEW_TASK is set.
                    startActivity(intent);
                }
            }
        }

        public void onActivityStarted(Activity activity) {
            started++;
        }

        public void onActivityResumed(Activity activity) {
            resumed++;
            SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(getApplicationContext());
            // Locks only when the resumed activity has the same simple name as the last paused
            // one, meaning the user returned to that screen rather than moving between screens.
            if(activity.getClass().getSimpleName().equalsIgnoreCase(activityname))
            {
                // Skips the lock while a welcome, login, fingerprint or relogin screen is on top.
                if(!(getTopActivity() instanceof WelcomeActivity) && !(getTopActivity() instanceof LoginActivity) && !(getTopActivity() instanceof FingerprintCheckActivity)&& !(getTopActivity() instanceof ReloginActivity))
                {
                    if(sph.getBoolean("isOpenFingerprintLock",false) == true && !LockTask.cameraFlag)
                    {
                        // INTERVAL_PWD is in seconds and is compared with milliseconds. With 60, a
                        // return after 45 s shows no lock, while one after 75 s does.
                        if(SystemClock.elapsedRealtime() -lasttime >= GlobalSet.INTERVAL_PWD * 1000)
                        {
                            boolean isfromwelcom = false;
                            // A SettingActivity opened with isFromWelcomAct=true suppresses the
                            // lock.
                            if(getTopActivity() instanceof SettingActivity ) {
                                Bundle param = getTopActivity().getIntent().getExtras();
                                if(param != null) {
                                    isfromwelcom = param.getBoolean("isFromWelcomAct",false);
                                }
                            }
                            if(!isfromwelcom) {
                                Intent it = new Intent(activity,
                                        FingerprintCheckActivity.class);
                                activity.startActivity(it);
                            }
                        }
                    }else if(sph.getBoolean("isOpenHandLock",false) == true &&!LockTask.cameraFlag)
                    {
                        if(SystemClock.elapsedRealtime() -lasttime >= GlobalSet.INTERVAL_PWD * 1000)
                        {
                            boolean isfromwelcom = false;
                            if(getTopActivity() instanceof SettingActivity ) {
                                Bundle param = getTopActivity().getIntent().getExtras();
                                if(param != null) {
                                    isfromwelcom = param.getBoolean("isFromWelcomAct",false);
                                }
                            }
                            if(!isfromwelcom) {
                                Intent intent = new Intent();
                                intent.setClassName(activity, "com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                        }
                    }
                    // LockTask.cameraFlag suppresses the lock for one qualifying resume and is
                    // reset here.
                    if(LockTask.cameraFlag)
                    {
                        LockTask.cameraFlag = false;
                    }
                }
            }
        }

        public void onActivityPaused(final Activity activity) {
            paused++;
            // Recorded on every pause, so the next matching resume can measure the elapsed time.
            activityname = activity.getClass().getSimpleName();
            lasttime = SystemClock.elapsedRealtime();
            // Outside the welcome, login, fingerprint, gesture-lock and relogin screens, a pause
            // clears LockTask.isSso. The exception is a SettingActivity opened with
            // isFromWelcomAct=true.
            if(!(getTopActivity() instanceof WelcomeActivity) && !(getTopActivity() instanceof LoginActivity)&& !(getTopActivity() instanceof FingerprintCheckActivity) &&!(getTopActivity() instanceof WatchDogMySelfActivity)&& !(getTopActivity() instanceof ReloginActivity))
            {
                boolean isfromwelcom = false;
                if(getTopActivity() instanceof SettingActivity ) {
                    Bundle param = getTopActivity().getIntent().getExtras();
                    if(param != null) {
                        isfromwelcom = getTopActivity().getIntent().getExtras().getBoolean("isFromWelcomAct", false);
                    }
                }
                if(LockTask.isSso && !isfromwelcom)
                    LockTask.isSso = false;
            }
        }


        public void onActivityStopped(Activity activity) {
            stopped++;
        }

        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {
            // Clears the recorded name when that activity is destroyed, so a later resume of a
            // same-named activity does not match it.
            if(activity.getClass().getSimpleName().equalsIgnoreCase(activityname))
            {
                activityname = "";
            }
            if (mActivitys==null || mActivitys.isEmpty())
                return;
            // An activity finished through finishActivity is already removed, so only still-listed
            // ones are popped.
            if(mActivitys.contains(activity)){
                popActivity(activity);
            }
        }
    }
}
