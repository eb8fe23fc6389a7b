package com.welmerex.mobileark.common.http;

/**
 * 公共 Json 响应基类，与 com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg 相同
 */
public class BaseJsonResponseMsg extends com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg {
}
