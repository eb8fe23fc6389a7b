/*
 * Reads the server's reply to an offline voice-to-text request, message number 1080. After the
 * base class has parsed the body into jso, init reads status and then either the text or the
 * failure message, and after that noid and opid.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;
import org.json.JSONException;

//语音文件离线转文字
public class TranslateVoiceOfflineRsp extends BaseJsonResponseMsg{
	public String context = ""; // 返回转换结果
	public String noid = "";
	public String opid = "";
	public String status = ""; // 200成功转换
	public String msg = ""; //转换失败描述

	public TranslateVoiceOfflineRsp() {
		setMsgno(1080);
	}
	
	public String getContext() {
		return context;
	}
	
	public String getMsg() {
		return msg;
	}

	@Override
	public void init(HttpResponse response) {
		super.init(response);
		// All reads share one try, so the first absent key makes getString throw, and every field
		// after it keeps its empty default.
		try {
			status = jso.getString("status");
			// Status is compared as a string, so only exactly "200" counts as success; a reply
			// that reads "500" fills msg and leaves context empty.
			if ("200".equals(status)) {
				context = jso.getString("CONTEXT");
			} else {
				msg = jso.getString("msg");
			}
			noid = jso.getString("noid");
			opid = jso.getString("opid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
