// Stand-in for the Yuntongxun ECSDK (not served by any registry): the live chat room member info
// that core/m/ChatRoomMemberInfoValidator checks.
package com.yuntongxun.ecsdk;

public class ECLiveChatRoomMemberInfoBuilder {
    public String nickName;
    public String infoExt;
}
