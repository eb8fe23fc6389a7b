/*
 * Checks a live chat room member info builder. a() sets error code 170012 when infoExt or nickName
 * is null, otherwise leaves it 0, then throws it wrapped in an er.
 */
package com.yuntongxun.ecsdk.core.m;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveChatRoomMemberInfoBuilder;
import com.yuntongxun.ecsdk.core.er;

/**
 * 直播间用户信息参数校验
 */
public final class ChatRoomMemberInfoValidator extends d<ECLiveChatRoomMemberInfoBuilder> {

    public ChatRoomMemberInfoValidator(ECLiveChatRoomMemberInfoBuilder mTarget) {
        super(mTarget);
    }

    @Override
    public final void a() throws er {
        ECError err = new ECError();
        err.errorCode = 0;
        if(this.a.infoExt == null || this.a.nickName == null){
            err.errorCode = 170012;
        }
        throw new er(err);
    }
}
