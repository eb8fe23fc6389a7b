/*
 * Builds the token request from three parts: the base https URL for EVE_GETTOKEN, the default
 * headers plus a cmd header of GETTOKEN, and a JSON body carrying the login id, the settings'
 * ecid, the ESN and the password.
 */
package com.welmerex.mobiark.sso_v2.http.event;

import android.content.Context;

import com.welmerex.mobiark.sso_v2.SettingInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : request class of getting token
 */
public class GetTokenReq extends BaseRequest{
    private String mLoginId;
    private String mEcid;
    private String mPassword;
    private String mESN;

    public GetTokenReq(SettingInfo settingInfo, String loginId, String password, String ESN) {
        super(EVE_GETTOKEN, settingInfo);
        mLoginId = loginId;
        mEcid = settingInfo.getEcid();
        mPassword = password;
        mESN = ESN;
    }

    @Override
    public ArrayList<Header> getHttpReqHead(Context context) {
        // The base headers are added first so that the cmd header follows them in the same shared
        // list.
        super.getHttpReqHead(context);
        headList.add(new BasicHeader(PROPERTY_CMD, "GETTOKEN"));
        return headList;
    }

    @Override
    public String getHttpReqBody() {
        StringBuffer body = new StringBuffer();
        JSONObject json = new JSONObject();
        try {
            json.put(PROPERTY_VERSION, "4.0");
            // With org.json, putting a null value drops the key, so a null field is left out of
            // the body instead of being sent as null.
            json.put("loginid", mLoginId);
            json.put("ecid", mEcid);
            json.put("esn", mESN);
            json.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.append(json.toString());
        return body.toString();
    }

}
