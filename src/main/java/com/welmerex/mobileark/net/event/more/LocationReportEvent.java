/*
 * Builds the LOCATIONREPORT request that sends a batch of location fixes. getHttpReqHead appends
 * the command header to the base headers. getHttpReqBody adds a version and one JSON object per
 * fix (latitude, longitude, accuracy, time) to the base body and returns it as text.
 */
package com.welmerex.mobileark.net.event.more;

import android.content.Context;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.LocationInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报定位结果
 */
public class LocationReportEvent extends BaseRequest {

	private ArrayList<LocationInfo> locationInfos;
	private Context context;

	public LocationReportEvent(ArrayList<LocationInfo> locationInfos, Context context) {
		super(36890);
		this.locationInfos = locationInfos;
		this.context = context;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The base call fills headList first, so the command header is appended after the common
		// headers.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOCATIONREPORT"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "4.0");
			JSONArray locations = new JSONArray();
			// A null list is sent as an empty "locations" array; the key is still written.
			if (locationInfos != null) {
				for (LocationInfo info : locationInfos) {
					JSONObject loc = new JSONObject();
					loc.put("latitude", info.getLatitude());
					loc.put("longitude", info.getLongitude());
					loc.put("accuracy", info.getAccuracy());
					loc.put("time", info.getTime());
					locations.put(loc);
				}
			}
			json.put("locations", locations);
		} catch (JSONException e) {
			// If a put fails, for example because org.json rejects a NaN or infinite latitude, the
			// loop stops and "locations" is not added, but the body built so far is still
			// returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
