/*
 * Keeps a process-wide record of open activities in a static stack, so other code can find the top
 * activity or the main screen and can finish activities in bulk. Activities enter through
 * pushActivity. They leave through popActivity, which finishes them, or through popActivityOut,
 * which only forgets them. The bulk methods repeatedly take the top entry via currentActivity and
 * pop it. The state lives in static fields, so every caller shares one stack whichever instance
 * getScreenManager hands back, and showImFlag passes the main-screen update to the main thread.
 */
package com.welmerex.util;

import android.app.Activity;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.tencent.open.utils.ThreadManager;

import java.util.List;
import java.util.Stack;

/*
 * Activity堆栈式管理
 */
public class ActivityManager {
    /**
     * Created lazily by pushActivity and null until the first push, which is why every reader
     * checks for null first; the last element is the top.
     */
    private static Stack<Activity> activityStack;
    private static ActivityManager instance;

    private ActivityManager() {

    }

    /*
     * 单一实例
     */
    public static ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /*
     * 弹出Activity但不finish
     */
    public void popActivityOut(Activity activity) {
        if (activityStack != null && activity != null) {
            // Stack.remove drops the first equal entry, and the activity itself keeps running.
            activityStack.remove(activity);
        }
    }

    /*
     * 退出Activity
     */
    public void popActivity(Activity activity) {
        if (activityStack != null && activity != null) {
            // The activity is finished even if it was never pushed; removal then finds nothing to
            // drop.
            activity.finish();
            activityStack.remove(activity);

        }
    }

    /*
     * 获得当前栈顶Activity
     */
    public Activity currentActivity() {
        Activity activity = null;
        if (activityStack != null && !activityStack.empty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /*
     * 将当前Activity推入栈中
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /*
     * 退出除参数外的所有Activity
     */
    public void popAllActivityExceptOne(Class cls) {
        if (cls.getName().equals(LoginActivity.class.getName())) {
            if (currentActivity() != null) {
                ArkSysLogUtil.getInstance().getLogger().d("ActivityManager: Pop All Except Login by " + currentActivity().getClass().getSimpleName());
            }
        }
        // Pops from the top until an activity whose exact class equals cls is on top, or the stack
        // empties; a subclass of cls does not count as a match, so if none matches every activity
        // is finished.
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            Log.d("ActivityManager", "Activity :" + activity.getClass().getName());
            if (activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }

    /*
     * 退出所有Activity
     */
    public void popAllActivity() {
        while (true) {
            Activity activity = currentActivity();
            if (activity != null)
                Log.d("ActivityManager", "Activity :" + activity.getClass().getName());
            // On an empty stack the activity is null, popActivity ignores it, and the emptiness
            // check below ends the loop.
            popActivity(activity);
            if (activityStack == null || activityStack.isEmpty())
                break;
        }
    }

    /**
     * 得到主页面
     */
    public Activity getMainActivity() {
        // 遍历activityStack
        if (activityStack != null && !activityStack.empty()) {
            // Scans from the bottom (index 0), so the earliest-pushed main screen, phone or pad,
            // is returned.
            List<Activity> allActivitys = activityStack.subList(0, activityStack.size());
            for (int i = 0; i < allActivitys.size(); i++) {
                Activity activity = allActivitys.get(i);
                if (activity instanceof MainActivity || activity instanceof MainPadActivity) {
                    return activity;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 设置主页面消息未读数据
     */
    public void showImFlag() {
        // Posted to the main handler so setIMFlag runs on the UI thread even when called from a
        // worker thread; the main activity is looked up when the task runs, not when it is posted.
        ThreadManager.getMainHandler().post(() -> {
            Activity activity = getMainActivity();
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    MainActivity ma = (MainActivity) activity;
                    ma.setIMFlag();
                }
                if (activity instanceof MainPadActivity) {
                    MainPadActivity ma = (MainPadActivity) activity;
                    ma.setIMFlag();
                }
            }
        });
    }
}
