// Stand-in for the Yuntongxun ECSDK (not served by any registry): the live chat room member search
// condition that core/m/SearchMembersConditionValidator checks.
package com.yuntongxun.ecsdk;

public class ECLiveSearchMembersConditionBuilder {
    public String roomId;
    public String userId;
}
