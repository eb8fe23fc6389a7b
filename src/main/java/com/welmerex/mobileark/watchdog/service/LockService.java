/*
 * Foreground service that collects the package names of system apps into testPackageName and hands
 * that list to a LockTask run on a Timer. It also reads the blacklisted app name from the MDM
 * agent. An ongoing notification keeps it in the foreground. When destroyed while the static
 * screenFlag is true, it starts itself again.
 */
package com.welmerex.mobileark.watchdog.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class LockService extends Service{
	LockTask lockTask=null;
	private Timer mTimer;  
	/**
	 * Filled by getAppName in onCreate before startTimer runs, so the task starts with the full
	 * list of system packages.
	 */
	ArrayList<String>testPackageName=new ArrayList<String>();
	String backapp="";
	/**
	 * Static and checked in onDestroy. Clearing it is the only shown way to let the service stop
	 * without restarting itself.
	 */
	public static boolean screenFlag = true;
	public static final int FOREGROUND_ID=0x10c5;
	private static final String CHANNEL_ID = "lock_service";
	
	/**
	 * The mTimer check means repeated calls create only one timer. A delay of 0 runs the first
	 * check at once, then every 400 ms.
	 */
	private void startTimer(){  
		if(mTimer==null){  
			mTimer = new Timer(); 
			lockTask=new LockTask(this);
			lockTask.setPackageName(testPackageName);
			mTimer.schedule(lockTask, 0, 400);  
		}  
	}  
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("LockTask", "onCreate");
		getAppName();
		MAEngineManager.getInstance();
		backapp = MAEngineManager.getInstance().getMdmAgent().getBlackAppName();
		startTimer(); 
		Notification.Builder builder;
		// From Android 8 (API 26) a notification needs a channel, so a low-importance one is
		// created first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.mobark_gesture_title), NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		startForeground(FOREGROUND_ID, builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.mobark_gesture_title))
				.setOngoing(true)
				.build());
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {

		Log.e("LockTask", "onStartCommand");
		// The return value comes from the base Service implementation. START_STICKY is passed only
		// as the flags argument.
		return super.onStartCommand(intent,Service.START_STICKY,  startId);
	}

	@Override
	public void onDestroy() {  
		// The timer is cancelled before a new instance is started, so the old schedule does not
		// keep running next to the new one.
		mTimer.cancel();    
		mTimer.purge();   
		mTimer=null;  
		if(screenFlag){//杀死服务后 在重新启动服务
			Intent sevice = new Intent(LockService.this, LockService.class);
			startService(sevice);
		}
		super.onDestroy();
	}  

	/**
	 * 查询手机内可启动的系统应用
	 */
	public void queryAppInfo() {
		PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
		// 查询所有已经安装的应用程序
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY); // 获得所有能够启动的APP的信息
		// Launcher entries are sorted by display label. The list is then cleared and refilled with
		// system packages that have a launcher activity, one entry per activity, so a package can
		// appear more than once.
		Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm)); // 排序
		if (testPackageName != null) {
			testPackageName.clear();
			for (ResolveInfo reInfo : resolveInfos) {
				String activityName = reInfo.activityInfo.name; // 获得该应用程序的启动Activity的name
				String pkgName = reInfo.activityInfo.packageName; // 获得应用程序的包名
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(pkgName, activityName));

				PackageInfo mPackageInfo=null;
				try {
					mPackageInfo = this.getPackageManager().getPackageInfo(pkgName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				if((mPackageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)>0){//判断是否是系统软件
					testPackageName.add(pkgName);
				}
			}
		}
	}
	
	
	/**
	 * 判断应用是否是第三方的
	 */
	public boolean filterApp(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取手机内所有系统应用程序的包名
	 */
	public void getAppName() {
		PackageManager pm = this.getPackageManager();
		// Appends without clearing, so each extra call adds the same names again. A package
		// removed between listing and lookup is skipped.
		List<PackageInfo> pack = pm.getInstalledPackages(0);  
		PackageInfo mPackageInfo=null;
		for (int i = 0; i < pack.size(); i++) {
		    try {
				mPackageInfo = this.getPackageManager().getPackageInfo(pack.get(i).packageName, 0);
		    } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			if((mPackageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)>0){//判断是否是系统软件
				testPackageName.add(pack.get(i).packageName);
			}
		}
	}
}
