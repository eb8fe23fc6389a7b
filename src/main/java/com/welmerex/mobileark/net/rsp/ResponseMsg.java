package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.common.http.BaseResponse;

/**
 * 业务响应基类，成员见 BaseResponse
 */
public abstract class ResponseMsg extends BaseResponse {
}
