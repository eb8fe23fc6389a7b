/*
 * Request asking the server for the latest client version. It adds a "cmd" header to the base
 * headers and fills the shared json body with fixed version and OS values and this device's pad
 * flag, client id and version name.
 */
package com.welmerex.mobileark.net.event.more;

import android.content.Context;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 查询最新客户端版本：带上当前客户端的标识、版本和系统信息
 */
public class GetLatestClientEvent extends BaseRequest {

	public GetLatestClientEvent() {
		super(12314);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// Calls the base first so its headers come before the cmd header in the shared headList.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETLATESTCLIENT"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Runs the base body step first, then adds to the shared json object and returns that
		// object's text, not the base method's return value.
		super.getHttpReqBody();
		Context context = Global.getInstance().getContext();
		try {
			json.put("version", "3.0");
			json.put("ostype", "android");
			// Sent as the string "1" or "0", not as a boolean.
			json.put("ispad", ActivityUtil.isPad(context) ? "1" : "0");
			json.put("clientid", AppConstant.getClientID(context));
			json.put("clientversion", AppConstant.getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
