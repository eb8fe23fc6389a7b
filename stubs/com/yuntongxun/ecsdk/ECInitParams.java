// Stand-in for the Yuntongxun ECSDK (not served by any registry): login parameters for ECDevice.login.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

    public enum LoginAuthType { NORMAL_AUTH }

    public enum LoginMode { FORCE_LOGIN }

    private String userid;
    private String appKey;
    private String token;
    private LoginAuthType authType;
    private LoginMode mode;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    /** True when account, app key, token, auth type and mode are all set. */
    public boolean validate() {
        return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
                && authType != null && mode != null;
    }
}
