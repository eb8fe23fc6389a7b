/*
 * Reads the reply to an online voice-to-text request, message number 1079, by the same steps as
 * the offline reply. Init fills status and then either context or msg, followed by noid and opid.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;
import org.json.JSONException;

//语音文本在线转换
/***
 * //结果json示例{"status":"200","CONTEXT":"你说的：这是语音唤醒分享安装包","noid":"词典无数据","opid":"无"}
 * 　　//结果json示例失败不返回CONTEXT{"status":"500","noid":"词典无数据","msg":"转换失败：audio区长度为0"，"opid":"无"}
 */
public class TranslateVoiceRsp extends BaseJsonResponseMsg{
	public String context = ""; // 返回转换结果
	public String noid = "";
	public String opid = "";
	public String status = ""; // 200成功转换
	public String msg = ""; //转换失败描述

	public TranslateVoiceRsp() {
		setMsgno(1079);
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
		// One try covers every read, so a missing noid or opid is only logged, while fields filled
		// before it keep their values.
		try {
			status = jso.getString("status");
			// The failure sample has status "500" and no CONTEXT key, so it takes the else branch
			// and reads msg instead.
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
