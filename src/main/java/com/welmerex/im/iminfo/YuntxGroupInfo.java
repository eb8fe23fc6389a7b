package com.welmerex.im.iminfo;

import com.welmerex.util.IMUtil;

import java.io.Serializable;

/**
 * One group or discussion group of the own account, as YuntxMsgManger keeps it in its group
 * table. groupid is the local form "g" + number.
 */
public class YuntxGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 讨论组（服务器群类型 "0"）
    public static final String FHISDISCUSS = "0";

    // 群（服务器群类型 "1"）
    public static final String FHISNOTDISCUSS = "1";

    // 讨论组（通讯录接口的群类型 "3"，createGroupProp 把它换成 "0"）
    public static final String ISDISCUSS = "3";

    // 名称已被手工修改，不再按消息自动命名
    public static final int RENAME_DO = 0;

    // 名称未被手工修改，可以按消息自动命名
    public static final int RENAME_UNDO = 1;

    private String groupid;

    private String name;

    // 群公告
    private String declared;

    // 群待办参数
    private String grouptodo;

    // 群主账号
    private String owner;

    // 成员数
    private int count;

    // 自己是否设置了免打扰：1是 0否
    private int isnodisturb;

    // 群类型，见 FHISDISCUSS / FHISNOTDISCUSS
    private String isdiscuss;

    // 见 RENAME_DO / RENAME_UNDO
    private int rename = RENAME_UNDO;

    // 服务器最后更新时间
    private String updatetime;

    public static YuntxGroupInfo getGroupInfo(String groupid, String name,
            String declared, String grouptodo, String owner, int count,
            int isnodisturb, String isdiscuss, int rename, long updatetime) {
        YuntxGroupInfo info = new YuntxGroupInfo();
        info.groupid = groupid;
        info.name = name;
        info.declared = declared;
        info.grouptodo = grouptodo;
        info.owner = owner;
        info.count = count;
        info.isnodisturb = isnodisturb;
        info.isdiscuss = isdiscuss;
        info.rename = rename;
        info.updatetime = updatetime + "";
        return info;
    }

    /**
     * The block status of the own account in a group: members and blockStatus are parallel
     * arrays; 1 means the own account set the group to no-disturb. 0 when the own account is not
     * found.
     */
    public static int getMyIsDisturb(int[] members, int[] blockStatus) {
        String mine = IMUtil.getMineLoginName();
        if (members == null || blockStatus == null) {
            return 0;
        }
        for (int i = 0; i < members.length && i < blockStatus.length; i++) {
            if ((members[i] + "").equals(mine)) {
                return blockStatus[i] == 1 ? 1 : 0;
            }
        }
        return 0;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeclared() {
        return declared;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public String getGrouptodo() {
        return grouptodo;
    }

    public void setGrouptodo(String grouptodo) {
        this.grouptodo = grouptodo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsnodisturb() {
        return isnodisturb;
    }

    public void setIsnodisturb(int isnodisturb) {
        this.isnodisturb = isnodisturb;
    }

    public String getIsdiscuss() {
        return isdiscuss;
    }

    public void setIsdiscuss(String isdiscuss) {
        this.isdiscuss = isdiscuss;
    }

    public int getRename() {
        return rename;
    }

    public void setRename(int rename) {
        this.rename = rename;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
