/*
 * Builds the DATAAUTH request body from global state: the account name, the ecid, the client app
 * id and one credential.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class DataAuthEvent extends BaseRequest {

	public DataAuthEvent() {
		super(16391);
	}

	@Override
	public String getHttpReqBody() {

		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {
			json.put("version", "3.0");

			// The person and settings objects are read each time the body is built, so the values
			// current at send time are used.
			PersonInfo mPersonInfo = Global.getInstance().getPersonInfo();
			json.put("username", mPersonInfo.getAccount());

			OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
			json.put("ecid", oaSetInfo.getEcid());

			// Either secrettoken or password is sent, never both. A non-empty
			// GlobalSet.secrettoken wins, and the stored password is used only when the token is
			// null or empty.
			if (StringUtils.isNotEmpty(GlobalSet.secrettoken)) {
				json.put("secrettoken", GlobalSet.secrettoken);
			} else {
				json.put("password", mPersonInfo.getPassword());
			}
			// The client id is computed from the global Context on each body build.
			json.put("appid",
					AppConstant.getClientID(Global.getInstance().getContext()));

		} catch (JSONException e) {
			e.printStackTrace();

		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DATAAUTH"));

		return headList;
	}
}
