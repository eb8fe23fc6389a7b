/*
 * Holds a visitor's real name and id, both null until set, and prints them through toString.
 */
package com.obralio.meeting.sdk.manage;

public class TouristInfo {
    /**
     * 游客的真实姓名
     */
    public String realName;

    /**
     * 游客的id标识
     */
    public String id;

    @Override
    public String toString() {
        return "TouristInfo{" +
                "realName='" + realName + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
