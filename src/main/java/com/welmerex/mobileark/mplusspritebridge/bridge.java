/*
 * Checks that a JSON command names one of two sprite abilities and forwards it, with the caller's
 * listener, to SpriteBridgeAbilities. Nothing is kept between calls: the listener is passed
 * straight through to the ability. callByBridge returns 0 after dispatch, and -1 on bad JSON or an
 * unsupported method.
 */
package com.welmerex.mobileark.mplusspritebridge;

import com.welmerex.mobileark.localability.SpriteBridgeAbilities;
import com.welmerex.mplusspritebridge.MplusSpriteBridgeCallbackListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bridge {
	public  int callByBridge(String info,MplusSpriteBridgeCallbackListener cbListener){
		try {
			JSONObject   jsonInfo=new JSONObject(info);
			String method=jsonInfo.optString("method");
			JSONObject param=null;
			// An absent "param" leaves it null, which selectDocsFromCloudDisk tolerates because it
			// never receives param.
			try {
				param=jsonInfo.getJSONObject("param");
			} catch (Exception e) {
			}
			if(method==null ||method.length()==0 || !(method.equals("selectDocsFromCloudDisk")
					|| method.equals("selectMembersFromContact")))
				return -1;
			doMethod(method,param,cbListener);
			return 0;
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	return -1;	
	}
	
	private void doMethod(String method_name, JSONObject param,
			final MplusSpriteBridgeCallbackListener cbListener) {
		if(method_name.equals("selectDocsFromCloudDisk"))
		{
			SpriteBridgeAbilities.selectDocsFromCloudDisk(cbListener);
			
		}
		else if(method_name.equals("selectMembersFromContact"))
		{
			// A null param, or a missing or non-integer "showType", throws here. The catch then
			// answers the listener at once with status -1, the error message and an empty "param"
			// array, rather than leaving it waiting.
			try {
				SpriteBridgeAbilities.selectMembersFromContact(param.getInt("showType"), cbListener);
			} catch (Exception e) {
				JSONObject res=new JSONObject();
				JSONArray jsonPersons = new JSONArray();
				try {
					
					res.put("status", -1);
					res.put("errMsg", e.getMessage());
					res.put("param", jsonPersons);
				} catch (Exception ee) {
				}
				cbListener.callback(res.toString());
			}
			
			
		}
	}
}
