/*
 * Builds the shared parts of an HTTPS request to the document server: a URL chosen by event type
 * from the user's host and port, a default header set and a parsed port number. Subclasses pass an
 * event constant to the constructor. They add their own headers, usually a cmd header after
 * calling the base header method, and override getHttpReqBody, which returns null here. headList
 * is one list per request object, filled by getHttpReqHead.
 */
package com.welmerex.mobiark.mcm.http.event;

import android.content.Context;

import com.welmerex.mobiark.mcm.PersonInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseRequest {

	protected int eventType;
	protected String url;
	/**
	 * Header methods only append to this list and nothing here clears it, so calling
	 * getHttpReqHead twice on the same object sends each header twice.
	 */
	protected ArrayList<Header> headList = new ArrayList<Header>();
	/**
	 * -1 means not yet parsed; getPort caches the parsed value here.
	 */
	protected int port = -1;

	//document
	public static final int EVE_GETDOCUMENTLIST = 0x4002;
	public static final int EVE_GETDOCDOWNLOADURLORPREVIEWURL = 0x4006;// 获取文档下载地址

	public static final int EVE_LOGFILEUPLOAD = 0x9003;

	public static final String PROPERTY_SESSIONID = "sessionid";
	protected static final String PROPERTY_CMD = "cmd";
	protected static final String PROPERTY_VERSION = "version";
	private static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String PROPERTY_GZIP = "gzip";
	private static final String PROPERTY_CONNECTION = "Connection";
	private static final String PROPERTY_KEEP_ALIVE = "keep-alive";
	private static final String PROPERTY_COOKIE = "Cookie";
	private static final String PROPERTY_SECRETFLAG = "Secretflag";
	private static final String PROPERTY_USER_AGENT = "User-Agent";

	private static final String RELATEURL_EMP = "/client";
	private static final String UPLOADURL_EMP = "/clientupload";
	private static final String HTTPS = "https://";

	protected static final String PROTOCAL_VERSION = "1.0.0";

	public BaseRequest(int eventType) {
		super();
		this.eventType = eventType;
	}


	/**
	 * Overwrites any value given through setUrl, because the URL is rebuilt from the settings on
	 * every call.
	 */
	public String getUrl(PersonInfo settinginfo) {
		url = getEmpServerUrl(eventType, settinginfo);
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public int getPort(PersonInfo settingInfo) {
		// A port string that fails to parse, null or non-numeric, leaves port at -1; the next call
		// tries again and -1 is returned meanwhile.
		if (port == -1) {
			String portstring = settingInfo.getPort();
			try {
				port = Integer.valueOf(portstring).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return port;
	}

	public ArrayList<Header> getHttpReqHead(PersonInfo settings, Context context) {
		headList.add(new BasicHeader(PROPERTY_USER_AGENT, "GAEA-Client"));
		headList.add(new BasicHeader(PROPERTY_CONNECTION,PROPERTY_KEEP_ALIVE));
		headList.add(new BasicHeader(PROPERTY_ACCEPT_ENCODING,PROPERTY_GZIP));
		headList.add(new BasicHeader(PROPERTY_SECRETFLAG,"false"));
		// With a token the Cookie carries token and serverip; without one it carries login id,
		// password, ecid and serverip instead.
		if (settings.getToken() != null) {
			headList.add(new BasicHeader(PROPERTY_COOKIE, "token = "
					+ settings.getToken() + ";serverip = " + settings.getIp()));
		} else {
			headList.add(new BasicHeader(PROPERTY_COOKIE, "loginid = "
					+ settings.getLoginid() + ";password = " + settings.getPassword()
					+ ";ecid = " + settings.getEcid() + ";serverip = " + settings.getIp()));
		}
		headList.add(new BasicHeader("serverip", settings.getIp()));
		return headList;
	}


	public String getHttpReqBody() {
		return null;

	}

	public String getEmpServerUrl(int eventType, PersonInfo settingInfo) {
		StringBuffer url = new StringBuffer();
		String ip = settingInfo.getIp();
		String port = settingInfo.getPort();

		String httpStr = HTTPS;

		if (eventType == EVE_GETDOCUMENTLIST) {
			url.append(httpStr).append(ip).append(":").append(port).append(RELATEURL_EMP);
		}
		if (eventType == EVE_GETDOCDOWNLOADURLORPREVIEWURL) {
			url.append(httpStr).append(ip).append(":").append(port).append(RELATEURL_EMP);
		}
		if (eventType == EVE_LOGFILEUPLOAD){
			url.append(httpStr).append(ip).append(":").append(port).append(UPLOADURL_EMP);
		}
		return url.toString();
	}
}
