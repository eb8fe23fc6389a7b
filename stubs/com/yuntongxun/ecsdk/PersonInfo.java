// Stand-in for the Yuntongxun ECSDK (not served by any registry): the profile given to
// ECDevice.setPersonInfo.
package com.yuntongxun.ecsdk;

public class PersonInfo {
    private String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
