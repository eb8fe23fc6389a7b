/*
 * Reads a badge-count reply without the base parsing: init reads the body itself, unzipping it
 * when Content-Encoding is gzip and otherwise decoding it as UTF-8. When the module set through
 * setM is a payload module, the body is JSON whose corner object fills nums. Otherwise a
 * digits-only body becomes msgNum. setM must be called before init, and isOK always reports
 * success.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.HttpUtil;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetModuelNumRsp extends BaseJsonResponseMsg {

	private String msgNum;

	private com.welmerex.exmobi.Module module;

	/** 角标数字 **/
	private HashMap<String, String> nums = new HashMap<String, String>();

	public GetModuelNumRsp() {
		setMsgno(1056);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		try {
			String contentEncoding = getHttpReponseHead(httpresponse)
					.get("Content-Encoding");
			if (contentEncoding != null && contentEncoding.equals("gzip")) {
				strResult = HttpUtil.unGzip(httpresponse.getEntity()
						.getContent());
			} else {
				strResult = EntityUtils.toString(httpresponse.getEntity(),
						"utf-8");
			}
			if (module.isPayload()) {
				jso = new JSONObject(strResult);
				if (jso.has("corner")) {
					try {
						JSONObject jsonObject = jso.getJSONObject("corner");
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String next = keys.next();
							// Every corner value is stored as its string form, so a number 3
							// becomes "3".
							String value = jsonObject.get(next).toString();
							nums.put(next, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// isNotEmpty is needed because isNumeric accepts an empty string. A body of "12"
				// is kept, while "-1" or "1.5" fail and leave msgNum null.
				if (StringUtils.isNotEmpty(strResult) && StringUtils.isNumeric(strResult)) {
					msgNum = strResult;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isOK() {
		return true;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public com.welmerex.exmobi.Module getM() {
		return module;
	}

	public void setM(com.welmerex.exmobi.Module module) {
		this.module = module;
	}

	public HashMap<String, String> getNums() {
		return nums;
	}

}
