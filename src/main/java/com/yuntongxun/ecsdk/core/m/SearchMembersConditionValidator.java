/*
 * Checks the conditions for searching live chat room members. a() sets error code 170012 when
 * roomId or userId is null, otherwise leaves it 0, then throws it wrapped in an er.
 */
package com.yuntongxun.ecsdk.core.m;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveSearchMembersConditionBuilder;
import com.yuntongxun.ecsdk.core.er;

/**
 *
 * 查询直播间用户列表参数校验
 *
 */
public final class SearchMembersConditionValidator extends d<ECLiveSearchMembersConditionBuilder> {

    public SearchMembersConditionValidator(ECLiveSearchMembersConditionBuilder mTarget) {
        super(mTarget);
    }

    @Override
    public final void a() throws er {
        ECError err = new ECError();
        err.errorCode = 0;
        if(this.a.roomId == null || this.a.userId == null){
            err.errorCode = 170012;
        }
        throw new er(err);
    }
}
