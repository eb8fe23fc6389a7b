package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * The party of an open chat: a person (loginName is the IM account) or a group (groupID set).
 */
public class BTUserItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginName;

    private String name;

    private String groupID;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
