/*
 * Supplies the shared parts of an HTTP request to the SSO server: a URL built from the settings'
 * ip and port, a port number parsed lazily from the settings, a fixed set of default headers and
 * an empty body. A subclass passes an event type to the constructor, which selects the URL path,
 * and then extends the header list and the body. getUrl recomputes and stores the URL on each
 * call. getHttpReqHead appends to the single list created in the constructor and returns that same
 * list.
 */
package com.welmerex.mobiark.sso_v2.http.event;

import android.content.Context;

import com.welmerex.mobiark.sso_v2.SettingInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Description : Base class of requests
 */
public abstract class BaseRequest {
    protected int eventType;
    protected String url;
    /**
     * A value of -1 marks the port as not yet parsed, and getPort replaces it on the first
     * successful parse.
     */
    protected int port = -1;
    protected ArrayList<org.apache.http.Header> headList;
    protected SettingInfo mSettingInfo;
    protected static final String PROPERTY_CMD = "cmd";
    protected static final String PROPERTY_VERSION = "version";
    protected static final String PROTOCAL_VERSION = "1.0.0";

    /**
     * eventtype for building url
     */
    public static final int EVE_GETTOKEN = 1;

    /**
     * The properties for building header
     */
    public static final String PROPERTY_SESSIONID = "sessionid";
    private final String HTTPS = "https://";
    private final String RELATEURL_EMP = "/client";

    public BaseRequest(int eventType, SettingInfo settingInfo) {
        headList = new ArrayList<Header>();
        this.eventType = eventType;
        mSettingInfo = settingInfo;
    }

    public String getUrl() {
        url = getEmpServerUrl(eventType);
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        // If the settings' port string is not a number, the exception is printed, port stays -1,
        // and the parse is tried again on the next call.
        if (port == -1) {
            String portstring = mSettingInfo.getPort();
            try {
                port = Integer.valueOf(portstring);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return port;
    }

    private final String PROPERTY_USER_AGENT = "User-Agent";
    private final String PROPERTY_CONNECTION = "Connection";
    private final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
    private final String PROPERTY_SECRETFLAG = "Secretflag";
    private final String PROPERTY_KEEP_ALIVE = "keep-alive";
    private final String PROPERTY_GZIP = "gzip";

    public ArrayList<org.apache.http.Header> getHttpReqHead(Context context) {
        headList.add(new BasicHeader(PROPERTY_USER_AGENT, "GAEA-Client"));
        headList.add(new BasicHeader(PROPERTY_CONNECTION, PROPERTY_KEEP_ALIVE));
        headList.add(new BasicHeader(PROPERTY_ACCEPT_ENCODING, PROPERTY_GZIP));
        headList.add(new BasicHeader(PROPERTY_SECRETFLAG, "false"));
        return headList;
    }

    /**
     * Returning null means there is no body, and subclasses override this to send one.
     */
    public String getHttpReqBody() {
        return null;
    }

    public String getEmpServerUrl(int eventType) {
        StringBuffer url = new StringBuffer();
        String ip = mSettingInfo.getIp();
        String port = mSettingInfo.getPort();
        String httpStr = HTTPS;

        if (eventType == EVE_GETTOKEN) {
            url.append(httpStr).append(ip).append(":").append(port).append(RELATEURL_EMP);
        }

        return url.toString();
    }
}
