/*
 * Participant data passed to meeting callbacks. MtgUserInfo describes one attendee,
 * UserVideoStatus reports a camera turning on or off, and UserVideoInfo names one video channel by
 * node ID and camera name. UserVideoInfo defines equals and hashCode over both fields, so equal
 * channels match as map keys or set entries. Cloning is shallow for MtgUserInfo and UserVideoInfo,
 * whose fields are strings and primitives, while UserVideoStatus also clones its nested
 * UserVideoInfo.
 */
package com.obralio.meeting.sdk.mtg;

/**
 * 参会人员信息
 */

public class MtgUserInfo implements Cloneable {

    /**
     * 当前参会人的唯一标识
     */
    public String nodeID;

    /**
     * 参会人的帐号
     */
    public String account;

    /**
     * 参会人名称
     */
    public String userName;

    /**
     * 是否是本地用户
     */
    public boolean isLocalUser;

    /**
     * 是否开启麦克风
     */
    public boolean isMicOpen;

    /**
     * 是否开启摄像头
     */
    public boolean isCameraOpen;

    /**
     * 参会人的设备类型
     * {@link Device_Type}
     */
    public int deviceType;

    public static class UserVideoStatus implements Cloneable{
        public UserVideoInfo userVideoInfo;//视频信息
        public boolean isCameraOpen;//是否打开视频

        @Override
        public Object clone() {
            UserVideoStatus obj = null;
            // super.clone cannot throw here because the class implements Cloneable, so obj is
            // never null after the catch.
            try {
                obj = (UserVideoStatus) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Copies the nested info so the clone and original do not share it; a status whose
            // userVideoInfo is null throws NullPointerException here.
            obj.userVideoInfo = (UserVideoInfo) userVideoInfo.clone();
            return obj;
        }

        @Override
        public String toString() {
            return "UserVideoStatus{" +
                    "userVideoInfo=" + userVideoInfo +
                    ", isCameraOpen=" + isCameraOpen +
                    '}';
        }
    }

    public static class UserVideoInfo implements Cloneable {
        /**
         * 参会人的唯一标识
         */
        public String nodeID;

        /**
         * 视频通道的唯一标识
         */
        public String cameraName;

        @Override
        public Object clone() {
            UserVideoInfo obj = null;
            try {
                obj = (UserVideoInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o)return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserVideoInfo that = (UserVideoInfo) o;

            // Null-safe: two null nodeIDs count as equal, while null against non-null does not.
            if (nodeID != null ? !nodeID.equals(that.nodeID) : that.nodeID != null) return false;
            return cameraName != null ? cameraName.equals(that.cameraName) : that.cameraName == null;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal objects hash alike; e.g. both null
            // gives 0, and nodeID hash h with null cameraName gives 31*h.
            int result = nodeID != null ? nodeID.hashCode() : 0;
            result = 31 * result + (cameraName != null ? cameraName.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "UserVideoInfo{" +
                    "nodeID='" + nodeID + '\'' +
                    ", cameraName='" + cameraName + '\'' +
                    '}';
        }
    }

    /**
     * 用户设备类型
     */
    public class Device_Type {
        public static final int DEVICE_TYPE_PC = 1;//PC客户端
        public static final int DEVICE_TYPE_PAD = 2;//PAD客户端
        public static final int DEVICE_TYPE_PHONE = 3;//手机客户端
    }

    @Override
    public Object clone() {
        MtgUserInfo obj = null;
        try {
            // Shallow copy; the String fields are shared, which is harmless because strings are
            // immutable.
            obj = (MtgUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "MtgUserInfo{" +
                "nodeID='" + nodeID + '\'' +
                ", account='" + account + '\'' +
                ", userName='" + userName + '\'' +
                ", isLocalUser=" + isLocalUser +
                ", isMicOpen=" + isMicOpen +
                ", isCameraOpen=" + isCameraOpen +
                ", deviceType=" + deviceType +
                '}';
    }
}
