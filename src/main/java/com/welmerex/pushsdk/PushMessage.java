package com.welmerex.pushsdk;

import java.io.Serializable;

/**
 * A message of the push channel: its payload and the channel it came through ("XIOAMICLICK",
 * "HUWWEICLICK" for vendor notification clicks, "PNS" for the app's own push server).
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 2958164031290218851L;

	private String messageinfo;
	private String from;

	public PushMessage() {
	}

	public PushMessage(String messageinfo, String from) {
		this.messageinfo = messageinfo;
		this.from = from;
	}

	public String getMessageinfo() {
		return messageinfo;
	}

	public void setMessageinfo(String messageinfo) {
		this.messageinfo = messageinfo;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
