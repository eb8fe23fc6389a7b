package com.welmerex.im.iminfo;

import android.graphics.Bitmap;

/**
 * One member of a group; in the puzzle table also the member's head picture, from which the
 * group's combined head picture is drawn.
 */
public class YuntxGroupPersionInfo {

    private String groupid;

    private String imaccount;

    // 成员头像，只用于群头像拼图
    public Bitmap bitmap;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getImaccount() {
        return imaccount;
    }

    public void setImaccount(String imaccount) {
        this.imaccount = imaccount;
    }
}
