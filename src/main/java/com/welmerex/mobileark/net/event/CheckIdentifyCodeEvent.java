/*
 * Builds the CHECKIDENTIFYCODE request that checks a verification code. Callers set the login id,
 * type, phone number and code through the setters before the body is built, and getHttpReqBody
 * adds the ecid from the global OaSetInfo.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 校验验证码 请求类
 */
public class CheckIdentifyCodeEvent extends BaseRequest {
	/**
	 * These fields start as null, and any left unset are dropped from the body, since
	 * JSONObject.put removes a key whose value is null.
	 */
	private String mLoginId;
	private String mType;
	private String mPhoneNumber;
	private String mIdentityCode;

	public CheckIdentifyCodeEvent() {
		super(36873);

	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public void setIdentityCode(String identityCode) {
		this.mIdentityCode = identityCode;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CHECKIDENTIFYCODE"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer sbBody = new StringBuffer();
		try {
			json.put("version", "4.0");

			// The settings are read when the body is built, so the ecid reflects the current
			// global settings, not those at construction.
			OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
			json.put("ecid", oaSetInfo.getEcid());
			json.put("loginid", mLoginId);
			json.put("type", mType);
			json.put("phonenumber", mPhoneNumber);
			json.put("identifycode", mIdentityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbBody.append(json.toString());

		return sbBody.toString();
	}

}
