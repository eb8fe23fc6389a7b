/*
 * Runs the startup login flow for an activity: doInit does local setup on a private background
 * thread, then checkLoginMode picks one of four routes: the settings screen, the login screen, a
 * Sangfor SSL VPN handshake, or a direct automatic login with stored credentials. The VPN route is
 * asynchronous: vpnInit registers the delegate with SangforAuth, initSslVpn resolves the gateway
 * and starts it, and the delegate's callbacks go on to doVpnLogin and then doAutoLogin. doLogin
 * sends a LoginEvent through LightHttpClient; success fires a data-auth request and a client
 * update check, while failure returns to LoginActivity or ReloginActivity. Every navigation goes
 * through jumpToActivity, which finishes the activity and quits the login thread, and mListener
 * must be set before doLogin reports progress.
 */
package com.welmerex.mobileark.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.ApnManager;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.event.more.GetLatestClientEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.ReloginActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mplus.R;
import com.welmerex.sso_v2.utils.SSOLoginEvents;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

public class LoginManager {
    
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * doInit posts its work to this thread; jumpToActivity quits its looper, so work posted after
     * a navigation does not run.
     */
    private HandlerThread loginThread;
    private Handler loginHandler;
    private LightHttpClient httpClient;
    /**
     * Must be a BaseActivity, because both showToast overloads cast it; it is also the activity
     * that is finished on every navigation.
     */
    private Activity mContext;
    private LoginListener mListener;
    /**
     * Set by doInit; when true, toLoginActivity waits three seconds before opening LoginActivity.
     */
    private boolean isHoliday = false;

    private LoginManager(Activity context) {
        loginThread = new HandlerThread("LoginThread");
        loginThread.start();
        loginHandler = new Handler(loginThread.getLooper());
        httpClient = new LightHttpClient();
        mContext = context;
    }
    
    /**
     * Each call builds a new manager with its own started HandlerThread, so callers should keep
     * one instance per activity rather than calling this repeatedly.
     */
    public static LoginManager getInstance(Activity context) {
        return new LoginManager(context);
    }
    
    /**
     * VPN counts as enabled only when the config does not hide it and the stored flag is exactly
     * the string "true".
     */
    public boolean isUseVpn(){
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        return !ConfigUtil.getInstance().VPN_HIDDEN && "true".equals(oaSet_.getVpnsangforis());
    }
    
    /**
     * Because && binds tighter than ||, the VPN address, port and account checks apply only when
     * VPN is in use, while an empty server IP or a port <= 0 needs settings in every case.
     * Example: VPN off, IP set, port 0 gives true.
     */
    public boolean isNeedSettings(){
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        return isUseVpn() && (StringUtils.isEmpty(oaSet_.getVpnsangforIp()) || 
	                        StringUtils.isEmpty(oaSet_.getVpnsangforPort()) ||
	                        (!ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT && (StringUtils.isEmpty(oaSet_.getVpnsangforUsername()) || StringUtils.isEmpty(oaSet_.getVpnsangforKey())))) ||
	                        StringUtils.isEmpty(oaSet_.getIp()) || 
	                        oaSet_.getPort() <= 0;
    }
    
    /**
     * Local data migration and font setup run off the UI thread, and checkLoginMode then runs on
     * that same login thread.
     */
    public void doInit(boolean isHoliday, final LoginListener listener) {
        this.isHoliday = isHoliday;
        mListener = listener;
        loginHandler.post(new Runnable() {
            
            @Override
            public void run() {
                MenuParser.getInstance().getLocalMenuList(mContext);
                ActivityUtil.saveClientApkDownloadState(mContext, false);
                Global.getInstance().getSettinfo();
                
                // onProgress is called from the login thread, so the listener must switch to the
                // UI thread itself before touching views.
                mListener.onProgress(Utils.getString(R.string.login_init_exmobi));
                Utils.exmobiAppDataTransfer();
                Utils.mobileArkDataRemoval(mContext.getApplicationContext());
                Utils.exmobiAppDataRemoval(mContext.getApplicationContext());
                ExmobiUtil.initExMobiFontSize(mContext.getApplicationContext());
                
                checkLoginMode(); //检测登录方式
            }
        });
    }
    
    /**
     * The first_time flag is committed as false before branching, so the first-run cleanup below
     * happens at most once even if the user leaves the login screen.
     */
    private void checkLoginMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean firstTime = prefs.getBoolean("first_time", true);
        if (firstTime) {
            SharedPreferences.Editor pEdit = prefs.edit();
            pEdit.putBoolean("first_time", false);
            pEdit.commit();
        }

        // Missing settings outrank the first-run case: pads go straight to LoginActivity, phones
        // to SettingActivity.
        if (isNeedSettings()) {
            if (ActivityUtil.isPad(mContext)) {
                toLoginActivity();//PAD上直接跳转LoginActivity
            } else {
                goSetting();
            }
        } else if (firstTime) {
            Global.getInstance().clearAccountInfo();
            Utils.removeAppDataFile();
            Utils.removeExmobiAppDbDataFile();
            ArkSysLogUtil.getInstance().getLogger().d("LOGIN first time to LoginActivity");
            toLoginActivity();
        } else if (isUseVpn() && isNeedAutoLogin()) {
            if (ConfigUtil.getInstance().VPN_SMS_ENABLED) {
                ArkSysLogUtil.getInstance().getLogger().d("LOGIN sms to LoginActivity");
                toLoginActivity();
            } else if (SangforAuth.getInstance().vpnQueryStatus() == 5) {
                doAutoLogin();
            } else {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // vpnInit registers the delegate with SangforAuth before initSslVpn starts
                        // the VPN, and the results of initSslVpn arrive only through that
                        // delegate.
                        vpnInit();
                        initSslVpn();
                    }
                });
            }
        } else {
            doAutoLogin();
        }
    }
    
    /**
     * Written by the resolver thread in initSslVpn and read only after that thread has been
     * joined.
     */
    private InetAddress m_iAddr = null;
    /**
     * Host lookup runs on a separate thread because this method is reached on the UI thread; join
     * then blocks the caller until the lookup ends. Integer.valueOf throws on a non-numeric port,
     * since isNeedSettings checks only that the port is non-empty.
     */
    public void initSslVpn() {
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        final String sangfor_ip = oaSet_.getVpnsangforIp();
        String port = oaSet_.getVpnsangforPort();
        SangforAuth sfAuth = SangforAuth.getInstance();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    m_iAddr = InetAddress.getByName(sangfor_ip);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // If resolution failed, vpnInit is not called and no delegate callback follows, so this
        // path returns to the login page itself. A failed vpnInit is reported by the delegate (-2).
        if (m_iAddr != null && m_iAddr.getHostAddress() != null) {
            // The dotted address from DNS is converted to the long form that vpnInit expects.
            long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());
            boolean ok = sfAuth.vpnInit(host, Integer.valueOf(port)); // 初始化Vpn
            if (!ok) {
            }
        } else {
            showToast(R.string.more_server_vpn_init_error);
            toLoginActivity();
        }
    }
    
    /* VPN Delegate */
    private IVpnDelegate delegate = new IVpnDelegate() {

        @Override
        public void vpnCallback(int irpcID, int iParam) {
            // ID 1 starts username/password authentication, and ID 2 carries its result. Parameter
            // 100, or 17 when getModuleUsed() returns 1, counts as success and proceeds to
            // doAutoLogin. Parameter 17 with any other module value shows nothing and navigates
            // nowhere. Every other result, and IDs -1, -2 and -3, shows an error toast and returns
            // to the login screen.
            switch (irpcID) {
                case 1: {
                    doVpnLogin(1);
                }
                    break;
                case 2: {
                    if (iParam == 17) {
                        int test = SangforAuth.getInstance().getModuleUsed();
                        if (test == 1) {
                            showToast(R.string.more_server_vpn_success); //"VPN认证成功"
                            doAutoLogin();
                        }
                    } else if (iParam == 100) {
                        showToast(R.string.more_server_vpn_success);
                        doAutoLogin();
                    } else {
                        showToast(Utils.getString(R.string.more_server_vpn_validate_error) + ":" + SangforAuth.getInstance().vpnGeterr()); //VPN认证失败 
                        toLoginActivity();
                    }
                }
                    break;
                case -1: {
                    showToast(Utils.getString(R.string.more_server_vpn_validate_error) + ":" + SangforAuth.getInstance().vpnGeterr());
                    toLoginActivity();
                }
                    break;
                case -2:
                    showToast(Utils.getString(R.string.more_server_vpn_init_error) + ":" + SangforAuth.getInstance().vpnGeterr()); //VPN初始化失败
                    toLoginActivity();
                    break;
                case -3:
                    showToast(R.string.more_server_vpn_l3vpn_error); //"L3VPN连接失败，请重试"
                    toLoginActivity();
                    break;
            }
        }

        @Override
        public void reloginCallback(int vpnCode, int iParam) {
            ArkSysLogUtil.getInstance().getLogger().d("reloginCallback");
        }

        @Override
        public void vpnRndCodeCallback(byte[] vpnRnd) {
            ArkSysLogUtil.getInstance().getLogger().d("vpnRndCodeCallback");
        }
    };
    
    /**
     * Uses the same guard as isUseVpn. The vpn_mode string resource chooses the mode: "l3vpn"
     * passes this activity with mode 2, anything else passes the global context with mode 1. An
     * SFException is only printed, so initSslVpn still runs afterwards.
     */
    public void vpnInit() {
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        if (ConfigUtil.getInstance().VPN_HIDDEN || !"true".equals(oaSet_.getVpnsangforis())) {
            return;
        } else {
            ArkSysLogUtil.getInstance().getLogger().d("Vpn init");
            SangforAuth sfAuth = SangforAuth.getInstance();
            try {
                // 第一步: 初始化APP和VPNActivity
                if ("l3vpn".equalsIgnoreCase(mContext.getResources().getString(R.string.vpn_mode))) {
                    sfAuth.init(MobileArkApplication.getInstance(), mContext, delegate, 2);
                } else {
                    sfAuth.init(MobileArkApplication.getInstance(), Global.getInstance().getContext(), delegate, 1);
                }
                // Sets the VPN connect timeout to 25 before any login is attempted.
                sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
            } catch (SFException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only auth type 1 is handled. Credentials come from the app account when ARK_VPN_SAME_ACCOUNT
     * is set; otherwise they come from the VPN settings, which isNeedSettings has already required
     * to be non-empty.
     */
    private void doVpnLogin(int authType) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (authType) {
            case 1: {
                String sangfor_username = "";
                String sangfor_key = "";
                if (ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT) {
                    PersonInfo personInfo = Global.getInstance().getPersonInfo();
                    sangfor_username = personInfo.getAccount();
                    sangfor_key = personInfo.getPassword();
                } else {
                    OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
                    sangfor_username = oaSet_.getVpnsangforUsername();
                    sangfor_key = oaSet_.getVpnsangforKey();
                }

                sfAuth.setLoginParam("NamePasswordAuth.name", sangfor_username);
                sfAuth.setLoginParam("NamePasswordAuth.password", sangfor_key);
                sfAuth.vpnLogin(1); // 启动一个单因子认证
                break;
            }
        }
    }
    
    /**
     * The check is repeated here because the VPN delegate reaches this method on its own, after
     * the check in checkLoginMode.
     */
    private void doAutoLogin() {
        if (isNeedAutoLogin()) {
            doLogin();
        } else {
            toLoginActivity();
        }
    }
    
    /**
     * Auto login needs either (auto login and remember-password both on) or the intent extra
     * needAutoLogin. The last login must also be within the valid hours, and both account and
     * password must be non-empty. Example: a limit of 72 with a last login 48 hours ago passes,
     * while 80 hours ago fails. A limit of -1 or a stored time of 0 always passes.
     */
    private boolean isNeedAutoLogin() {
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        if (personInfo == null) {
            ArkSysLogUtil.getInstance().getLogger().d("LOGIN personInfo null to LoginActivity");
            return false;
        }
        // Both stored values are parsed as numbers, so a null or non-numeric string throws here
        // instead of returning false.
        int clientAutologinValidtime = Integer.parseInt(personInfo.getClientAutologinValidtime());
        long lastLoginTime = Long.parseLong(personInfo.getLastLoginTime());
        double interval = (System.currentTimeMillis() - lastLoginTime) / (1000.0 * 60 * 60);
        if (personInfo.isAutoLogin() && personInfo.isAllowRememberPasswd() || mContext.getIntent().getBooleanExtra("needAutoLogin", false)) {
            if (clientAutologinValidtime == -1 || lastLoginTime == 0 || interval < clientAutologinValidtime) {
                if (StringUtils.isNotEmpty(personInfo.getAccount()) && StringUtils.isNotEmpty(personInfo.getPassword())) {
                    return true;
                } else {
                    ArkSysLogUtil.getInstance().getLogger().d("LOGIN person info null to LoginActivity");
                }
            } else {
                ArkSysLogUtil.getInstance().getLogger().d("LOGIN time out to LoginActivity");
            }
        } else {
            ArkSysLogUtil.getInstance().getLogger().d("LOGIN not requested auto login to LoginActivity");
        }
        return false;
    }
    
    /**
     * Short-circuit order matters: a rooted device skips the SD and APN checks, so the user sees
     * at most one blocking dialog. Returns true only for an unrooted device with a readable SD
     * path and a non-WAP network.
     */
    public boolean doCheck() {
        return !checkRootPermissions() && checkSDCard() && !checkApn();
    }
    
    /**
     * Returns true when a WAP APN is active; the dialog opens the system APN settings and then
     * exits the process.
     */
    private boolean checkApn() {
        boolean useWap = new ApnManager(mContext).isWapNetwork();
        if (useWap) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.util_sd_title)
                    .setMessage(R.string.network_tip)
                    .setPositiveButton(R.string.item_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // 跳转到APN列表
                                    Intent intent = new Intent("android.settings.APN_SETTINGS");
                                    mContext.startActivity(intent);
                                    System.exit(0);
                                }
                            }).show();
        }
        return useWap;
    }
    
    /**
     * Root detection runs only when the is_sys_root resource equals "true", and any exception
     * while probing counts as not rooted.
     */
    private boolean checkRootPermissions() {
        String is_sys_root = mContext.getResources().getString(R.string.is_sys_root);
        boolean isRoot = false;
        if(is_sys_root.equals("true")){
            try {
                isRoot = Utils.isRootSystem();
            } catch (Exception ex) {
                isRoot = false;
                ex.printStackTrace();
            }
        }
        if (isRoot) {
            new AlertDialog.Builder(mContext)
                .setTitle(R.string.more_systemroot_tip)
                .setMessage(R.string.more_systemroot_safemsg)
                .setPositiveButton(R.string.item_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            System.exit(0);
                                        }
                                    }).show();
        }
        return isRoot;
    }
    
    /**
     * A path that is empty or not readable counts as missing, and confirming the dialog exits the
     * process.
     */
    private boolean checkSDCard() {
        String mSdCardPath = Utils.getSdCardPath();
        boolean sdCardReadable = !TextUtils.isEmpty(mSdCardPath) && new File(mSdCardPath).canRead();
        if (!sdCardReadable) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.util_sd_title)
                    .setMessage(R.string.util_sd_message)
                    .setPositiveButton(R.string.item_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    System.exit(0);
                                }
                            }).show();
        }
        return sdCardReadable;
    }
    
    /**
     * Overwrites the in-memory account and password so that doLogin, which reads them from
     * PersonInfo, uses the new values; the listener is also replaced.
     */
    public void doLogin(String account, String passWord, LoginListener listener) {
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        personInfo.setAccount(account);
        personInfo.setPassword(passWord);
        mListener = listener;
        doLogin();
    }
    
    /**
     * Requires mListener to be non-null. The password is also copied into the response object
     * before sending.
     */
    public void doLogin() {
        Log.w(TAG, "doLogin():" +  System.currentTimeMillis());
        mListener.onProgress(Utils.getString(R.string.login_init));
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        final LoginEvent loginReq = new LoginEvent(mContext);
        loginReq.setLoginName(personInfo.getAccount());
        loginReq.setPassword(personInfo.getPassword());
        final LoginRsp loginRsp = new LoginRsp();
        loginRsp.passWord = personInfo.getPassword();
        httpClient.sendHttpMsg(loginReq, loginRsp, new LightHttpClient.HttpClientListener() {
            public void onReceiveRsp(boolean result) {
                Log.w(TAG, "doLogin : onReceiveRsp():" + System.currentTimeMillis());
                // A page error returns to the login screen with a version message. Otherwise
                // doLoginSuccess starts without waiting for its reply. When
                // SSOLoginEvents.loginSuccess returns false, the update check follows: isNotUpdate
                // hands loginRsp straight to doUpdateClient, and any other value first requests
                // the latest client version.
                if (loginRsp.isOK()) {
                    if(loginRsp.isPageError()){
                        toLoginActivity();
                        showToast(R.string.login_version_error);
                    } else {
                        doLoginSuccess(loginRsp);
                        if (!SSOLoginEvents.loginSuccess(mContext)) {
                            // 需检测最新客户端版本
                            if (loginRsp.isNotUpdate()) {
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        InitUtil.doUpdateClient(loginRsp, mContext, true);
                                    }
                                });
                            } else {
                                GetLatestClientEvent versionCheckReq = new GetLatestClientEvent();
                                // The version response wraps loginRsp, so doUpdateClient still
                                // receives the original login data through getLoginRsp.
                                final GetLatestClientRsp versionCheckRsp = new GetLatestClientRsp(loginRsp);
                                httpClient.sendHttpMsg(versionCheckReq, versionCheckRsp, new LightHttpClient.HttpClientListener() {
                                    @Override
                                    public void onReceiveRsp(boolean result) {
                                        if (versionCheckRsp.isOK()) {
                                            mContext.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    InitUtil.doUpdateClient(versionCheckRsp.getLoginRsp(), mContext, true);
                                                }
                                            });
                                        } else {
                                            doLoginFailure(versionCheckRsp);
                                        }
                                    }

                                });
                            }
                        }
                    }
                } else {
                    // The SSO layer is told about the failure first. Bomb-sync and logout results
                    // clear local state and pass clearData=true, so an open LoginActivity clears
                    // its fields.
                    SSOLoginEvents.loginFailed(mContext, loginRsp.getResultmessage());
                    if (loginRsp.isBombSync()) { // 清空所有信息，回退到登录页
                        Utils.doBombSync(mContext);
                        toLoginActivity(true);
                    } else if (loginRsp.isLogout()) { // 注销后回退到登录页
                        Utils.doLogout(mContext);
                        toLoginActivity(true);
                    } else {
                        doLoginFailure(loginRsp);
                    }
                }
            }
        });
    }
    
    /**
     * ReloginActivity is chosen only when the current screen is not LoginActivity, the device is
     * not a pad and the response has no result code. Example: a phone on the welcome screen gets
     * ReloginActivity for a failure with no code, but a toast and the login screen for a server
     * error code.
     */
    private void doLoginFailure(BaseJsonResponseMsg loginRsp) {
        if (!(ActivityManager.getScreenManager().currentActivity() instanceof LoginActivity) && 
                !ActivityUtil.isPad(mContext) && !StringUtil.isNotEmpty(loginRsp.getResultcode())) { //无服务错误码的时候跳转，登录出错才跳
            jumpToActivity(true, ReloginActivity.class, null); // 其他错误码toast 提示信息
        } else {
            showToast(loginRsp.getResultmessage());
            toLoginActivity();
        }
    }
    
    /**
     * The user info is saved whenever the data-auth request returns, because the result flag and
     * dataAuthRsp are not checked before the save.
     */
    private void doLoginSuccess(final LoginRsp loginRsp) {
        Log.i(TAG, "doLoginSuccess()");
        DataAuthEvent dataAuthReq = new DataAuthEvent();
        DataAuthRsp dataAuthRsp = new DataAuthRsp(); //数据员工认证
        
        httpClient.sendHttpMsg(dataAuthReq, dataAuthRsp, new LightHttpClient.HttpClientListener() {
            public void onReceiveRsp(boolean result) {
                Log.i(TAG, "doLoginSuccess : onReceiveRsp()");
                Utils.saveUserInfo(loginRsp, Global.getInstance().getPersonInfo().getAccount(), mContext);
            }
        });
    }
    
    /**
     * Opens settings with isFromWelcomAct set but without the shared intent extras.
     */
    private void goSetting() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromWelcomAct", true);
        jumpToActivity(false, SettingActivity.class, bundle);
    }
    
    private void toLoginActivity() {
        toLoginActivity(false);
    }
    
    /**
     * If LoginActivity is already in front, it is told of the failure instead of being started
     * again. The holiday sleep blocks whichever thread calls this method.
     */
    private void toLoginActivity(boolean clearData) {
        if (ActivityManager.getScreenManager().currentActivity() instanceof LoginActivity) {
            ((LoginActivity) ActivityManager.getScreenManager().currentActivity()).onLoginFailed(clearData);
        } else {
            if (isHoliday) {
                try {
                    Thread.sleep(3000);//等待3秒后再跳入到登陆页
                } catch (Exception e) {
                }
            }
            jumpToActivity(true, LoginActivity.class, null);
        }
    }
    
    /**
     * Finishes the current activity and quits the login thread, so the manager does no further
     * work after the first navigation. The slide animation is applied after finish().
     */
    private void jumpToActivity(boolean withExtra, Class targetClass, Bundle extra) {
        Intent it = new Intent(mContext, targetClass);
        if(withExtra) {
            InitUtil.setIntentExtras(it, mContext);
        }
        if (extra != null) {
            it.putExtras(extra);
        }
        mContext.startActivity(it);
        mContext.finish();
        loginThread.quit();
        mContext.overridePendingTransition(R.anim.mobark_slide_left_in,R.anim.mobark_slide_left_out);
    }
    
    /**
     * Toasts are posted to the UI thread because callers include the login thread and the HTTP
     * callbacks.
     */
    private void showToast(final String tip) {
        mContext.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                ((BaseActivity) mContext).showToast(tip);
            }
        });
    }
    
    /**
     * Same as the string overload, but the activity resolves the resource id.
     */
    private void showToast(final int id) {
        mContext.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                ((BaseActivity) mContext).showToast(id);
            }
        });   
    }
    
    /**
     * Carries only progress text; success and failure are handled by navigation, not by callbacks.
     */
    public static interface LoginListener {
        void onProgress(String message);
    }
}
