package com.welmerex.imsdk.network.impl;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;

/**
 * Online and input status requests. Like the other API classes it runs on the caller's (IO)
 * thread and hands the result to the UI thread.
 */
public class StatusApiImpl {

	// 获取用户在线状态
	// The answer holds three arrays in the order of the asked users: online_status (non-zero when
	// online), presence_int (10 away, 20 busy) and presence_str (the status text).
	public void getOnlineStatus(int[] users, final IMCommCallbacks.GetOnlineStatusCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",users:[").append(IMUtil.serializeIntArray(users)).append("]");
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/status/GetOnlineStatus", reqBody.toString());

		int[] onlineStatus = new int[0];
		int[] presenceInt = new int[0];
		String[] presenceStr = new String[0];
		if (rsp.result == 200 && rsp.rspJson != null) {
			onlineStatus = IMUtil.getIntArray(rsp.rspJson.get("online_status").getAsJsonArray());
			presenceInt = IMUtil.getIntArray(rsp.rspJson.get("presence_int").getAsJsonArray());
			JsonArray array = rsp.rspJson.get("presence_str").getAsJsonArray();
			presenceStr = new String[array.size()];
			for (int i = 0; i < presenceStr.length; i++) {
				presenceStr[i] = array.get(i).getAsString();
			}
		}

		if (callback != null) {
			final int[] rOnlineStatus = onlineStatus;
			final int[] rPresenceInt = presenceInt;
			final String[] rPresenceStr = presenceStr;
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, rOnlineStatus, rPresenceInt, rPresenceStr);
				}
			});
		}
	}

	// 发送输入状态: status 1 正在输入, 0 停止输入
	public void sendInputStatus(int receiver, boolean input_state, final IMCommCallbacks.InputStatusCallback callback) {
		StringBuilder reqBody = new StringBuilder(128);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",receiver:").append(receiver);
		reqBody.append(",status:").append(input_state ? 1 : 0);
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/status/SendInputStatus", reqBody.toString());

		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}
}
