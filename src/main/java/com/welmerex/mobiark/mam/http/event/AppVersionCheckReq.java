/*
 * Builds the app version check request: the constructor stores the app and device identifiers,
 * getHttpReqHead adds a cmd header to the base headers, and getHttpReqBody turns the identifiers
 * into a JSON object.
 */
package com.welmerex.mobiark.mam.http.event;

import android.content.Context;

import com.welmerex.mobiark.mam.SettingInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckReq extends BaseRequest {

	private String mAppId;

	private String mEcid;

	private String mAppVersion;

	private String mAppType;

	private String mEsn;

	public AppVersionCheckReq(SettingInfo settingInfo, String appId,
			String ecid, String appversion, String apptype, String esn) {
		super(EVE_APPVERSIONCHECK, settingInfo);

		mAppId = appId;
		mEcid = ecid;
		mAppVersion = appversion;
		mAppType = apptype;
		mEsn = esn;
	}

	@Override
	public ArrayList<Header> getHttpReqHead(Context context) {
		// The base headers go in first, so cmd ends up after them in the shared headList.
		super.getHttpReqHead(context);

		headList.add(new BasicHeader("cmd", "APPVRESIONCHECK"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();

		JSONObject json = new JSONObject();
		try {
			// The body version is fixed at 4.0 and is separate from the base class
			// PROTOCAL_VERSION; an identifier that is null leaves its key out, because
			// JSONObject.put with a null value removes that key.
			json.put("version", "4.0");
			json.put("appid", mAppId);
			json.put("ecid", mEcid);
			json.put("appversion", mAppVersion);
			json.put("apptype", mAppType);
			json.put("esn", mEsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());

		return body.toString();
	}

}
