package com.welmerex.loc.model;

import android.content.Context;
import android.util.Log;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.net.obj.LocationPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The settings of the location service, kept in a JSON file of the app's files folder: the server
 * the locations are reported to (ip, port) and the policy of the login (flag, days, daily start
 * and end time, frequency in minutes, whether to locate at once).
 */
public class XLocConfig {

	private static final String TAG = "XLocConfig";
	static final String FILE_NAME = "xloc_config.json";

	public String ip;
	public String port;
	/** "1" when locating is on. */
	public String flag;
	/** Week days located on, "1" (Monday) to "7", comma separated; empty means every day. */
	public String date;
	/** Daily window "HH:mm"; empty means the whole day. */
	public String start;
	public String end;
	/** Minutes between two locations. */
	public int frequency;
	public boolean immediately;

	public static File configFile(Context context) {
		return new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * Writes the policy and the server address to the config file that LocalService reads.
	 */
	public static boolean genConfigFile(LocationPolicy policy, String ip, String port, Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("ip", ip);
			json.put("port", port);
			json.put("flag", policy.mLocationFlag);
			json.put("date", policy.mLocationDate);
			json.put("start", policy.mLocationStart);
			json.put("end", policy.mLocationEnd);
			json.put("frequency", policy.mFrequency);
			json.put("immediately", policy.mImmediatelyLocation);
		} catch (JSONException e) {
			Log.e(TAG, "genConfigFile(): " + e.getMessage());
			return false;
		}
		return FileUtil.writeFile(configFile(context).getAbsolutePath(), json.toString());
	}

	/**
	 * The settings written by genConfigFile; null when there are none.
	 */
	public static XLocConfig load(Context context) {
		String text = FileUtil.readFile(configFile(context).getAbsolutePath(), context);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			XLocConfig config = new XLocConfig();
			config.ip = json.optString("ip");
			config.port = json.optString("port");
			config.flag = json.optString("flag");
			config.date = json.optString("date");
			config.start = json.optString("start");
			config.end = json.optString("end");
			try {
				config.frequency = Integer.parseInt(json.optString("frequency").trim());
			} catch (NumberFormatException e) {
				config.frequency = 0;
			}
			config.immediately = "1".equals(json.optString("immediately"));
			return config;
		} catch (JSONException e) {
			Log.e(TAG, "load(): " + e.getMessage());
			return null;
		}
	}
}
