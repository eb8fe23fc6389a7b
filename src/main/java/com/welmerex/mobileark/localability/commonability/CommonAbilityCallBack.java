package com.welmerex.mobileark.localability.commonability;

/**
 * Hears the result of an ability that answers later.
 */
public interface CommonAbilityCallBack {
    void onCallBack(ResultHolder result);
}
