package com.welmerex.imsdk.network;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * 通用回调定义
 */
public class IMCommCallbacks {

    //创建群组回调
    public interface CreateGroupCallback{
        /**
         * Group ids are long here, as in GroupInfo.groupId and IMCommNormalMessage.group, while
         * user ids in GroupInfo are int. Keep the two types apart when passing ids between them.
         */
        public void onResult(int errorCode, String reason,long groupId);
    }

    //删除群回调
    public interface DeleteGroupCallback{
        public void onResult(int errorCode, String reason);
    }

    //修改名称回调
    public interface SetGroupNameCallback{
        public void onResult(int errorCode, String reason);
    }

    //添加群成员回调
    public interface AddGroupMemberCallback{
        public void onResult(int errorCode, String reason);
    }

    //删除群成员回调
    public interface RemoveGroupMemberCallback{
        public void onResult(int errorCode, String reason);
    }

    //设置群禁言回调
    public interface SetGroupBlockStatusCallback {
	    public void onResult(int errorCode, String reason);
    }

    //获取群信息回调
    public interface GetGroupInfoCallback{
        public void onResult(int errorCode, String reason,GroupInfo groupInfo);
    }

    //群是否存在回调
    public interface GroupExistsCallback{
        public void onResult(int errorCode, String reason,boolean isExist);
    }

    /**
     * 获取用户所属群信息
     */
    public interface GetGroupsCallback {

        /**
         * @param errorCode 错误码 0:成功  其他：请求失败
         * @param reason	错误原因
         * @param groups	返回群id数组
         * @param allGroup	返回用户群消息类型
         */
        public void onResult(int errorCode, String reason, long[] groups , long[] allGroup);
    }

    //获取在线状态回调
    public interface GetOnlineStatusCallback {

        /**
         * @param errorCode 错误码 0:成功  其他：请求失败
         * @param reason	错误原因
         * @param ids	在线状态数组, 与请求的用户id一一对应, 非0为在线
         * @param status 在线用户的状态码 (10 离开, 20 忙碌)
         * @param info 状态说明
         */
        public void onResult(int errorCode, String reason, int[] ids, int[] status, String[] info);
    }

    //发送消息回调
    public interface SendMsgCallback{
        /***
         *  消息发送回调
         * @param errorcode	0为成功，2为异常
         * @param reason	原因
         * @param msgid	消息ID
         */
        public void onResult(int errorcode, String reason,long msgid);
    }

    //发送混排消息回调
    public interface SendMoreMsgCallback{
        /***
         *
         * @param errorCode	0为成功，2为异常
         * @param reason 原因
         * @param msgid 消息ID
         * @param mimes 返回消息类型数组
         */
        public void onResult(int errorCode, String reason,long msgid, JsonArray mimes);
    }

    //获取离线消息接口回调
    public interface GetOfflineMsgsCallback{
        /**
         * @param errorcode 错误码，0为成功
         * @param reason  原因
         * @param msgs 消息对象
         * msgid 消息ID
         * sender 消息发送者
         * time 时间
         * mime 消息类型
         * groupid 组ID
         * receiver 接收者
         * content 消息内容
         * lastupdate 消息更新时间
         */
        public void onResult(int errorcode, String reason, List<IMCommNormalMessage> msgs);
    }

    //修改消息对我已读
    public interface SetMsgReadedCallback{
        public void onResult(int errorCode, String reason);
    }

    //文件是否存在回调
    public interface DocExistsCallback{
        public void onResult(int errorCode, String reason);
    }

    /**
     * 输入状态回调接口
     */
    public interface InputStatusCallback {
        /**
        *@param errorCode 错误
        *@param errorMessage 错误消息
        */
        public void onResult(int errorCode, String errorMessage);
    }


    /**
     * Plain holder with public fields and no checks. A new instance starts with type "1" and
     * rename 1, which means renaming is allowed. members, block_status and every string except
     * type stay null until they are filled, so check them before iterating or reading.
     */
    public static class GroupInfo {
        // 群组名称
        public String name;
        // 群组类型
        public String type = "1";
        // 群组创建者
        public int creator;
        // 群成员列表
        public int[] members;
        // 禁言列表
        public int[] block_status;
        // 公告
        public String notice;
        // 待办
        public String todo;
        // 群id
        public long groupId;
        // 更新时间戳
        public int lastupdate;
        // 是否可修改群名称 0为否，1为是
        public int rename = 1;
    }
}
