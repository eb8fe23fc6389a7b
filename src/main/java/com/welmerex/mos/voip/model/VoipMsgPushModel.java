/*
 * Holds one VoIP meeting push message decoded from JSON. parseReader fills the public fields with
 * Gson, normalises groupid through tranformGroupId, and logs the result through toString. Gson
 * matches JSON keys to fields by exact name here, so renaming a field stops it from being filled.
 */
package com.welmerex.mos.voip.model;

import android.util.Log;

import com.welmerex.im.imManger.FhimUtils;
import com.google.gson.Gson;

import java.io.Serializable;

public class VoipMsgPushModel implements Serializable {
    private static final String TAG = VoipMsgPushModel.class.getSimpleName();

    /**
     * String codes compared against meetingtype: "1" marks a voice meeting and "2" a video
     * meeting.
     */
    public static class MeetingType {
        public static final String VOICE = "1";
        public static final String VIDEO = "2";
    }

    public String code;
    public String meetingid;  // 会议id
    public String calling;
    public String called;
    public String meetingtype;  // 会议类型，参见 MeetingType
    public String depname;
    /**
     * Keep this spelling as it is, because Gson fills the field only from a JSON key with the same
     * name.
     */
    public String dispalyname;
    public String jianpin;
    public String loginid;
    public String msg;
    public String message;

    /************* 群组部分 *************/
    public String groupid;  // 群组id
    public String groupname;  // 群组名
    public String inviteids;
    /************* 群组部分 *************/



    public static final String RESULT_OK = "1";  // 接口返回值，表示成功
    /**
     * Callers must pass a non-empty JSON object. Gson returns null for null or empty input, and
     * the next line would then throw NullPointerException.
     */
    public static VoipMsgPushModel parseReader(String jsonPacket) {
        Gson gson = new Gson();
        VoipMsgPushModel voipMsgPushModel = gson.fromJson(jsonPacket, VoipMsgPushModel.class);
        // Runs before logging, so both the logged object and the returned object already carry the
        // normalised groupid.
        voipMsgPushModel.tranformGroupId();
        Log.d(TAG, voipMsgPushModel.toString());
        return voipMsgPushModel;
    }


    /**
     * A null or empty groupid becomes "", so code after parsing never sees null. Any other value
     * is replaced by what FhimUtils.getLocStringGroupId returns for it. A second call would run
     * the already converted value through that converter again.
     */
    public void tranformGroupId() {
        if(this.groupid == null || this.groupid.isEmpty())
        {
            this.groupid = "";
        }
        else
        {
            this.groupid = FhimUtils.getLocStringGroupId(this.groupid);
        }
    }

    @Override
    public String toString() {
        // Lists every field except message, so the debug line from parseReader does not show that
        // field.
        return "VoipMsgPushModel{" +
                "code='" + code + '\'' +
                ", meetingid='" + meetingid + '\'' +
                ", calling='" + calling + '\'' +
                ", called='" + called + '\'' +
                ", meetingtype='" + meetingtype + '\'' +
                ", depname='" + depname + '\'' +
                ", dispalyname='" + dispalyname + '\'' +
                ", jianpin='" + jianpin + '\'' +
                ", loginid='" + loginid + '\'' +
                ", msg='" + msg + '\'' +
                ", groupid='" + groupid + '\'' +
                ", groupname='" + groupname + '\'' +
                ", inviteids='" + inviteids + '\'' +
                '}';
    }
}
