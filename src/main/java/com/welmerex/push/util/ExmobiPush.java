package com.welmerex.push.util;

import java.io.Serializable;

/**
 * A pushed message of an ExMobi app: its message type (the push type string), push id and
 * content; a click opens the app's push page with them.
 */
public class ExmobiPush implements Serializable {

	private static final long serialVersionUID = -3326722915338519620L;

	public String pushmsgtype;
	public String pushId;
	public String msgcontent;

	public ExmobiPush(String pushmsgtype, String pushId, String msgcontent) {
		this.pushmsgtype = pushmsgtype;
		this.pushId = pushId;
		this.msgcontent = msgcontent;
	}
}
