/*
 * Accepts a JSON command with a "method" name and an optional "param" object, stores the caller's
 * listener in a static list shared by every instance, and passes the command to the matching
 * ExmobiBridgeAbilities call. The listener's position in that list plus one becomes the callback
 * id handed to the ability. When the ability answers, doCallback uses the id to find the listener,
 * delivers the reply text and clears the slot. callByBridge returns 0 once the command is
 * dispatched, and -1 for unparsable JSON or a missing or unrecognised method.
 */
package com.welmerex.mobileark.mplusexmobibridge;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.localability.ExmobiBridgeAbilities;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class bridge {
	/**
	 * Slots are never removed, only set to null after use, so ids stay stable: the first stored
	 * listener gets id 1, the second id 2, and so on.
	 */
	static private ArrayList<MplusExmobiBridgeCallBackListener> callbacks=new ArrayList<MplusExmobiBridgeCallBackListener>();
	public  int callByBridge(String info,MplusExmobiBridgeCallBackListener cbListener){
		try {
			JSONObject   jsonInfo=new JSONObject(info);
			String method=jsonInfo.optString("method");
			JSONObject param=null;
			// A missing or non-object "param" is swallowed here, so the method still runs with
			// param null.
			try {
				param=jsonInfo.getJSONObject("param");
			} catch (Exception e) {
			}
			// Missing or unknown methods are rejected before the listener is stored, so a rejected
			// call uses up no slot.
			if(method==null ||method.length()==0 || !isKnownMethod(method))
				return -1;
			callbacks.add(cbListener);
			// size() after the add is the 1-based id of the listener just added; e.g. after two
			// earlier calls, this one gets id 3 and sits at index 2.
			doMethod(callbacks.size(),method,param);
			return 0;
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	return -1;	
	}
	/**
	 * These names must match the branches in doMethod; a name accepted here but not handled there
	 * would store a listener that is never answered.
	 */
	private static boolean isKnownMethod(String method) {
		return method.equals("test") || method.equals("openMessageChat") || method.equals("openGroupChat")
				|| method.equals("inviteJoinGroupChat") || method.equals("createGroupChat") || method.equals("openMCM");
	}
	private void doCallback(int callbackId,String callbackinfo)
	{
		// Converts the 1-based id back to a list index; nulling the slot afterwards means each id
		// is answered once.
		callbacks.get(callbackId-1).callback(callbackinfo);
		callbacks.set(callbackId-1, null);
	}
	private void doMethod(final int callbackId,String method_name, JSONObject param) {
		if(method_name.equals("test"))
		{
			ExmobiBridgeAbilities.Test(callbackId,param,new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					// This branch passes on the id reported back by the ability, while the other
					// branches use the id captured at dispatch.
					doCallback(CallbackId,retinfo);
				}
			});
		}
		if(method_name.equals("openMessageChat"))
		{
			ExmobiBridgeAbilities.openMessageChat(callbackId,param,new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					doCallback(callbackId,retinfo);
				}
			});
		}
		if(method_name.equals("openGroupChat"))
		{
			ExmobiBridgeAbilities.openGroupChat(callbackId,param,new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					doCallback(callbackId,retinfo);
				}
			});
		}
		if(method_name.equals("inviteJoinGroupChat"))
		{
			ExmobiBridgeAbilities.inviteJoinGroupChat(callbackId,param,new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					doCallback(callbackId,retinfo);
				}
			});
		}
		if(method_name.equals("createGroupChat"))
		{
			ExmobiBridgeAbilities.createGroupChat(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					doCallback(callbackId, retinfo);
				}
			});
		}
		if(method_name.equals("openMCM"))
		{
			ExmobiBridgeAbilities.openMCM(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {	
				@Override
				public void onCallback(int CallbackId, boolean success, String retinfo) {
					doCallback(callbackId, retinfo);
				}
			});
		}
	}
}
