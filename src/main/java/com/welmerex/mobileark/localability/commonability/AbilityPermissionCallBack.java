package com.welmerex.mobileark.localability.commonability;

/**
 * Single-method interface, so a lambda can implement this permission result callback.
 */
public interface AbilityPermissionCallBack {

    /**
     * 回调方法
     * @param isAllGranted 是否有权限
     */
    void onCallBack(boolean isAllGranted);
}
