/*
 * On a successful response, parses "eventlist" into RemindEventInfo records, stores them in
 * RemindDb, and then stores the new timestamp. The list and the hasmore flag stay readable
 * afterwards. The stamp is written after the events, and only when the response carries one.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提醒事件列表的响应（消息号 1032）。成功时把 "eventlist" 中的事件写入 RemindDb，
 * 再保存 "timestamp"（下次只取其后的事件）；hasmore 表示服务端还有更多。
 */
public class GetEventListRsp extends BaseJsonResponseMsg {

	private ArrayList<RemindEventInfo> list;
	private boolean hasMore = false;

	public GetEventListRsp() {
		setMsgno(1032);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// isOK is overridden below, so only a result code of exactly "0" gets past this check.
		if (isOK() && jso != null) {
			try {
				// optString gives "" when the key is missing, and the length check further down
				// then skips the stamp update.
				String timestamp = jso.optString("timestamp");
				hasMore = jso.optBoolean("hasmore");
				list = new ArrayList<RemindEventInfo>();
				JSONArray events = jso.optJSONArray("eventlist");
				// A missing "eventlist" leaves the list empty: nothing is inserted, but a
				// timestamp is still saved.
				for (int i = 0; events != null && i < events.length(); i++) {
					// A non-object entry throws. It is caught below, but then nothing is inserted,
					// the stamp is not saved, and the list keeps only the entries read before it.
					JSONObject json = events.getJSONObject(i);
					RemindEventInfo info = new RemindEventInfo();
					info.eventid = json.optString("eventid");
					info.appid = json.optString("appid");
					info.appname = json.optString("appname");
					info.apptype = json.optString("apptype");
					info.appversion = json.optString("appversion");
					// A missing event type becomes "0"; every other missing field becomes "".
					info.eventtype = json.optString("eventtype", "0");
					info.title = json.optString("title");
					info.summary = json.optString("summary");
					info.params = json.optString("params");
					info.timeseconds = json.optString("timeseconds");
					info.timestamp = json.optString("timestamp");
					list.add(info);
				}
				if (list.size() > 0) {
					RemindDb.getInstance().insert(list);
				}
				if (timestamp.length() > 0) {
					RemindDb.getInstance().updateStampTime(timestamp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	/** 本次取到的事件；未成功时为 null */
	public ArrayList<RemindEventInfo> getList() {
		return list;
	}

	/**
	 * Stays false unless a successful response says "hasmore": true.
	 */
	public boolean hasMore() {
		return hasMore;
	}
}
