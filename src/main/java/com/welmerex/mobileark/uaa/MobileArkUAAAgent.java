package com.welmerex.mobileark.uaa;

import android.content.Context;

import com.welmerex.mobiark.uaa._UAAAgent;
import com.welmerex.mobiark.utils.UAALogUtil;

/**
 * UAA用户行为分析代理类（单例）。
 */
public class MobileArkUAAAgent {
    /**
     * Lazily set by getInstance and never replaced once set.
     */
    private static volatile MobileArkUAAAgent mInstance = null;

    /**
     * 日志输出工具初始化
     *
     * @param fileName      日志文件名
     * @param path          日志路径
     * @param enableFile    是否输出到文件
     * @param enableConsole 是否输出到控制台
     */
    public void initLog(String fileName, String path, boolean enableFile, boolean enableConsole) {
        // Static logger setup that touches no instance state, so it can run before init.
        UAALogUtil.init(fileName, path, enableFile, enableConsole);
    }

    private _UAAAgent agent = null;

    private MobileArkUAAAgent(Context context) {
        agent = _UAAAgent.getInstance(context);
    }

    /**
     * Double-checked creation: only the first caller's context reaches _UAAAgent.getInstance, and
     * contexts passed on later calls are ignored.
     */
    public static MobileArkUAAAgent getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MobileArkUAAAgent.class) {
                if (mInstance == null) {
                    mInstance = new MobileArkUAAAgent(context);
                }
            }
        }
        return mInstance;
    }

    public static final String getVersion() {
        return "1.0.5";
    }


    /**
     * 应用初始化
     *
     * @param type        http请求://或https://协议
     * @param ip          服务端ip
     * @param port        服务端port
     * @param ecid        集团ID
     * @param appId       应用ID
     * @param appVersion  应用版本
     * @param deviceId    设备ID
     * @param sessionTime session重建时间限制
     * @param appType     应用类型
     */
    public void init(HttpType type, String ip, String port, String ecid, String appId, String appVersion, String deviceId, int sessionTime, String appType) {
        agent.init(type, ip, port, ecid, appId, appVersion, deviceId, sessionTime, appType);
    }

    /**
     * 自定义事件方法
     *
     * @param eventId    eventId
     * @param eventLable 该事件的事件描述（自定义）
     * @param activityId 页面标识
     */
    public void onEvent(String eventId, String eventLable, String activityId) {
        agent.onEvent(eventId, eventLable, activityId);
    }


    public void onScreenShot(String loginId, String userName, String activity, String activityName, String activityObject) {
        agent.onScreenShot(loginId, userName, activity, activityName, activityObject);
    }


    /**
     * onResume方法，标记页面的开始
     *
     * @param activityId 页面标识
     */
    public void onResume(String activityId) {
        agent.onResume(activityId);
    }


    /**
     * onPause方法，标记页面的结束
     *
     * @param activityId   页面标识
     * @param activityName 页面名称
     */
    public void onPause(String activityId, String activityName) {
        agent.onPause(activityId, activityName);
    }

    public void setSessionTime(int sessionTime) {
        agent.setSessionTime(sessionTime);
    }


    public enum HttpType {
        HTTP("http://"),
        HTTPS("https://"),
        ;

        HttpType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        private final String value;

    }
}
