/*
 * Builds a GET request to the channel server's /api endpoint that fetches the replies under one
 * comment. getHttpGetParam appends the API version, JSON format, method name and the user as
 * account@ecid. It then adds the caller's timestamp and the comment id to the inherited params
 * list.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.GetHttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommentReplyListEvent extends GetHttpRequest {
	
	private String commentId; 
	private String timestamp;
	
	public GetCommentReplyListEvent(String commentId, String timestamp) {
		// Passes this request type's fixed code to GetHttpRequest.
		super(12359);
		this.commentId = commentId;
		this.timestamp = timestamp;
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		try {
			params.add(new BasicNameValuePair("v", "1.0"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("method", "mapps.content.commentreply.get"));
			Global global = Global.getInstance();
			PersonInfo pinfo = global.getPersonInfo();
			String account = pinfo.getAccount();
			// The username joins the logged-in account and the ecid from the settings info with an
			// @.
			params.add(new BasicNameValuePair("username", account + "@" + Global.getInstance().getSettinfo().getEcid()));

			params.add(new BasicNameValuePair("timestamp", timestamp));
			params.add(new BasicNameValuePair("commentid", commentId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl() throws CusHttpException {
		return GlobalSet.CHANNEL_URL+"/api";
	}

}
