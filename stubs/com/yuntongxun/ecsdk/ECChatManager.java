// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.ECChatManager,
// here only its listener for ECDevice.setPersonInfo.
package com.yuntongxun.ecsdk;

public interface ECChatManager {

    interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }
}
