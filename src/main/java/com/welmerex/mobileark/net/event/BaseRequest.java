/*
 * Base for request events: it resolves the server URL and port from the Global settings, and
 * builds the header list and JSON body that carry the language code, the session id and a secret
 * flag. The port is read from the settings once and cached, while the URL is looked up again on
 * every call.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlForPushEvent;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends BaseRequestConstant{
	
	protected String url;
	/**
	 * -1 means unset; getPort then loads the port from the settings and keeps it.
	 */
	protected int port=-1;
	public String mSessionId="";
	protected int eventType;
	protected ArrayList<Header> headList = new ArrayList<Header>();
	protected JSONObject json = new JSONObject();
	
	public BaseRequest(int eventType) {
		super();
		this.eventType = eventType;
	}
	
	/**
	 * Always reloads the URL for this event type from Global, replacing any value given to setUrl,
	 * and may throw CusHttpException.
	 */
	public String getUrl() throws CusHttpException {
		url= Global.getInstance().getEmpServerUrl(getEventType());
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getPort() {
		if(port ==-1){
			port= Global.getInstance().getSettinfo().getPort();
		}
		return port;
	}
	
	public int getEventType() {
		return eventType;
	}
	
	/**
	 * Appends to headList and returns that same list, so repeated calls accumulate duplicate
	 * headers. The language header is "1" for English and "0" for Chinese and any other language.
	 */
	public ArrayList<Header> getHttpReqHead() {
		String language = Global.getInstance().getContext().getResources()
				.getConfiguration().locale.getLanguage();
		if (language.equalsIgnoreCase("zh")) {
			BasicHeader header=new BasicHeader("language", "0");
			headList.add(header);
			header=null;
		} else if (language.equalsIgnoreCase("en")) {
			BasicHeader header=new BasicHeader("language", "1");
			headList.add(header);
			header=null;
		} else {
			BasicHeader header=new BasicHeader("language", "0");
			headList.add(header);
			header=null;
		}

		BasicHeader header=new BasicHeader("Connection", "keep-alive");
		headList.add(header);
		
		header= new BasicHeader("Accept-Encoding", "gzip");
		headList.add(header);
		
		OaSetInfo oas = Global.getInstance().getSettinfo();
		if (oas != null && StringUtils.isNotEmpty(oas.getIp())) {
			header = new BasicHeader("serverip", oas.getIp());
			headList.add(header);
		}
		
		// Only event types 12321 and 12322 send Secretflag true.
		if(getEventType()==12322 || getEventType()==12321){
			header = new BasicHeader("Secretflag", "true");
			headList.add(header);
		}else{
			header = new BasicHeader("Secretflag", "false");
			headList.add(header);
		}
		
		// The Cookie is left out for GetAppDownloadUrlForPushEvent and when no session id is
		// stored; mSessionId records the id actually sent.
		if(!(this instanceof GetAppDownloadUrlForPushEvent)){
			String sessionId=GlobalSet.getSESSIONID();
			if (StringUtils.isNotEmpty(sessionId)) {
				header = new BasicHeader("Cookie", "sessionid=" + sessionId);
				headList.add(header);
				mSessionId=sessionId;
			}
		}
		header=null;
		return headList;
	}
	
	/**
	 * Writes into the shared json field, so keys a subclass put there earlier are kept, and it
	 * uses the same language codes as the headers.
	 */
	public String getHttpReqBody(){
		StringBuffer result = new StringBuffer();

		String language = Global.getInstance().getContext().getResources()
				.getConfiguration().locale.getLanguage();
		try {
			if (language.equalsIgnoreCase("zh")) {
				json.put("language", "0");
			} else if (language.equalsIgnoreCase("en")) {
				json.put("language", "1");
			} else {
				json.put("language", "0");
			}
			
			json.put("mpsession", GlobalSet.getSESSIONID());
			// If the session id is null, put removes the key, getString throws, and the catch
			// leaves mSessionId unchanged.
			mSessionId = json.getString("mpsession");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		result.append(json.toString());

		return result.toString();
	}

}
