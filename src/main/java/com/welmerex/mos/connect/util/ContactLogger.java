package com.welmerex.mos.connect.util;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.pushsdk.utils.Log;

import java.util.Map;

/**
 * Logs failed server calls. The switch is static, so it holds for every client.
 */
public class ContactLogger {

	private static boolean needEnableLogger = true;

	private ContactLogger() {
	}

	public static void setNeedEnableLogger(boolean needEnableLogger) {
		ContactLogger.needEnableLogger = needEnableLogger;
	}

	/**
	 * A reply that could not be parsed.
	 */
	public static void logBizError(String rsp) {
		if (!needEnableLogger) {
			return;
		}
		Log.e("MOS reply not parsed: " + rsp);
	}

	/**
	 * A call that failed: its url, the method sent and the error of the response. Parameter
	 * values (passwords, session ids) and the secret are not written.
	 */
	public static void logErrorScene(Map<String, Object> rt, FhContactResponse rsp, String appSecret) {
		if (!needEnableLogger) {
			return;
		}
		StringBuilder sb = new StringBuilder("MOS call failed");
		sb.append(" url=").append(rt.get("url"));
		Object params = rt.get("textParams");
		if (params instanceof Map) {
			sb.append(" method=").append(((Map<?, ?>) params).get("method"));
		}
		sb.append(" errorCode=").append(rsp.getErrorCode());
		sb.append(" msg=").append(rsp.getMsg());
		sb.append(" body=").append(rt.get("rsp"));
		Log.e(sb.toString());
	}
}
