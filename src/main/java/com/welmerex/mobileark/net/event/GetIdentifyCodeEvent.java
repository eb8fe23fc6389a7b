/*
 * Builds the GETIDENTIFYCODE request that asks for a verification code. Callers set the login id,
 * phone number, type and check code through the setters, and getHttpReqBody writes them along with
 * the ecid from the global OaSetInfo.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 获取验证码 请求类
 */
public class GetIdentifyCodeEvent extends BaseRequest {

	/**
	 * Each field starts as an empty string, so an unset value is still sent as "" rather than
	 * dropped. This differs from CheckIdentifyCodeEvent, whose unset fields are null and omitted.
	 */
	private String mLoginId = "";
	private String mPhoneNumber = "";
	private String mType = "";
	private String mCheckCode = "";

	public GetIdentifyCodeEvent() {
		super(36872);

	}

	/**
	 * 设置用户名
	 * 
	 * @param loginid
	 */
	public void setLoginId(String loginid) {
		this.mLoginId = loginid;
	}

	/**
	 * 设置手机号
	 * 
	 * @param phoneNumbner
	 */
	public void setPhoneNumber(String phoneNumbner) {
		this.mPhoneNumber = phoneNumbner;
	}

	/**
	 * 设置验证码类型
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * 设置checkcode
	 * 
	 * @param checkCode
	 */
	public void setCheckCode(String checkCode) {
		this.mCheckCode = checkCode;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETIDENTIFYCODE"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer sbBody = new StringBuffer();
		try {
			json.put("version", "4.0");
			// The settings are read when the body is built, so the ecid is whatever the global
			// settings hold at that point.
			OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
			json.put("ecid", oaSetInfo.getEcid());
			json.put("loginid", mLoginId);
			json.put("phonenumber", mPhoneNumber);
			json.put("type", mType);
			json.put("checkcode", mCheckCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbBody.append(json.toString());

		return sbBody.toString();
	}

}
