package com.welmerex.mobileark.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramebex.esn.EsnUtils;

/**
 * Entry to the device-management part of the app: the server it talks to, the device's ESN, the
 * folder it keeps its files in, what login told it, and the MdmAgent.
 */
public class MAEngineManager {

    private static final String PREFS = "ma_engine";
    private static final String KEY_ESN = "esn";
    private static final String KEY_PROJECT_PATH = "project_path";

    /** The application context; set at start-up before anything else here is used. */
    public static Context mContext;

    private static final MAEngineManager sInstance = new MAEngineManager();

    private SettingInfo settingInfo = new SettingInfo();
    private LoginResultInfo loginResultInfo;
    private MdmAgent mdmAgent;

    public static MAEngineManager getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The folder (ending with '/') device management keeps its files in. */
    public static void setMdmProjectName(Context context, String rootPath) {
        prefs(context).edit().putString(KEY_PROJECT_PATH, rootPath).apply();
    }

    public static String getMdmProjectPath(Context context) {
        return prefs(context).getString(KEY_PROJECT_PATH, context.getFilesDir().getAbsolutePath() + "/");
    }

    /** The device's ESN: the one set last, else the device's own (EsnUtils), which is then kept. */
    public static String getMobarkEsn(Context context) {
        String esn = prefs(context).getString(KEY_ESN, "");
        if (esn.length() == 0) {
            esn = EsnUtils.loadESN(context);
            setMobarkEsn(context, esn);
        }
        return esn;
    }

    public static void setMobarkEsn(Context context, String esn) {
        prefs(context).edit().putString(KEY_ESN, esn == null ? "" : esn).apply();
    }

    public void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The server to use from now on. */
    public void init(Context context, SettingInfo setting) {
        initContext(context);
        settingInfo = setting;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setLoginResultInfo(LoginResultInfo info) {
        loginResultInfo = info;
    }

    public LoginResultInfo getLoginResultInfo() {
        return loginResultInfo;
    }

    public synchronized MdmAgent getMdmAgent() {
        if (mdmAgent == null) {
            mdmAgent = new MdmAgent(mContext);
        }
        return mdmAgent;
    }
}
