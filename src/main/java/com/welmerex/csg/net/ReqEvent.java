package com.welmerex.csg.net;

/**
 * One request for HttpManager: the URL, its command type and the JSON text it sends.
 */
public class ReqEvent {
	public String url_;
	private final int cmdType;
	private final String eventJson;

	public ReqEvent(int cmdType, String url, String eventJson) {
		this.cmdType = cmdType;
		this.url_ = url;
		this.eventJson = eventJson;
	}

	public int getCmdType() {
		return cmdType;
	}

	public String getEventJson() {
		return eventJson;
	}
}
