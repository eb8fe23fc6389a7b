/*
 * Base of the HTTP response objects. A subclass parses the HttpResponse in init into resultcode
 * and resultmessage, which callers read through isOK and getResultmessage. msgno, interalErrorNo
 * and netError are held alongside for the request's handling.
 */
package com.welmerex.mobileark.common.http;

import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 响应公共基类：消息号、结果码、结果信息和内部错误号
 */
public abstract class BaseResponse {

	/** 消息号，响应回到界面时作为 Message.what */
	protected int msgno;
	/** 服务端结果码 */
	public String resultcode = "";
	/** 服务端结果信息 */
	public String resultmessage = "";
	/** 内部错误号（网络异常等） */
	protected int interalErrorNo;
	/** 是否网络错误 */
	protected boolean netError = false;
	/** 请求开始时间，用于统计响应时长 */
	public long startTime = new Date().getTime();

	/**
	 * 解析响应
	 */
	public abstract void init(HttpResponse httpresponse);

	/**
	 * Only an exact "0" is success; the default "" means a response that set no code is not OK,
	 * and a null code gives false.
	 */
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	/**
	 * 响应头，键为头名称（保持原样），值为头的值
	 */
	public LinkedHashMap<String, String> getHttpReponseHead(HttpResponse response) {
		// A LinkedHashMap keeps the headers in arrival order; when a name repeats, the last value
		// replaces the earlier ones.
		LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
		// A null response gives an empty map.
		if (response != null) {
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				hm.put(header.getName(), header.getValue());
			}
		}
		return hm;
	}

	public int getMsgno() {
		return msgno;
	}

	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultmessage() {
		return resultmessage;
	}

	public void setResultmessage(String resultmessage) {
		this.resultmessage = resultmessage;
	}

	public int getInteralErrorNo() {
		return interalErrorNo;
	}

	public void setInteralErrorNo(int interalErrorNo) {
		this.interalErrorNo = interalErrorNo;
	}

	public boolean isNetError() {
		return netError;
	}

	public void setNetError(boolean netError) {
		this.netError = netError;
	}
}
