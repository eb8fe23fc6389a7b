// Stand-in for the Yuntongxun ECSDK (not served by any registry): the caller's name and number given
// to ECVoIPSetupManager.setVoIPCallUserInfo.
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {
    private String nickName;
    private String phoneNumber;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
