/*
 * Holds the state and behaviour shared by the HTTP requests: an event type chosen by the subclass,
 * a SettingInfo that supplies the server ip and port, and a header list that subclasses extend
 * after calling the base getHttpReqHead. getUrl derives the address from the event type, and
 * building that address also installs process-wide HTTPS defaults.
 */
package com.welmerex.mobiark.mam.http.event;

import android.content.Context;

import com.welmerex.mobiark.mam.SettingInfo;
import com.welmerex.mobileark.common.http.TrustAllSSLSocketFactory;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.message.BasicHeader;

public abstract class BaseRequest {

    public final static int EVE_APPVERSIONCHECK = 1;

    private final String HTTPS = "https://";

    private final String RELATEURL_EMP = "/client";

    private final String PROPERTY_USER_AGENT = "User-Agent";

    private final String PROPERTY_CONNECTION = "Connection";

    private final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";

    private final String PROPERTY_SECRETFLAG = "Secretflag";

    public static final String PROPERTY_SESSIONID = "sessionid";

    protected static final String PROPERTY_VERSION = "version";

    protected static final String PROPERTY_CMD = "cmd";

    protected static final String PROTOCAL_VERSION = "1.0.0";

    private final String PROPERTY_KEEP_ALIVE = "keep-alive";

    private final String PROPERTY_GZIP = "gzip";

    protected int eventType = 0;

    protected SettingInfo mSettingInfo;

    protected String url;

    protected int port = -1;

    /**
     * This list is never cleared, so each call to getHttpReqHead appends another copy of the
     * headers to the same list.
     */
    protected ArrayList<Header> headList = new ArrayList();

    public BaseRequest(int type, SettingInfo settingInfo) {
        eventType = type;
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
        // A value of -1 means the port is not yet parsed; a port string such as "8443" is cached
        // as 8443, while a null or non-numeric string is caught and leaves -1, so the next call
        // tries again.
        if (port == -1) {
            String portstring = mSettingInfo.getPort();
            try {
                port = Integer.valueOf(portstring).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return port;
    }

    public ArrayList<Header> getHttpReqHead(Context context) {

        headList.add(new BasicHeader(PROPERTY_USER_AGENT, "GAEA-Client"));
        headList.add(new BasicHeader(PROPERTY_CONNECTION, PROPERTY_KEEP_ALIVE));
        headList.add(new BasicHeader(PROPERTY_ACCEPT_ENCODING, PROPERTY_GZIP));
        headList.add(new BasicHeader(PROPERTY_SECRETFLAG, "false"));

        return headList;
    }

    public String getHttpReqBody() {
        return null;
    }

    public String getEmpServerUrl(int type) {
        StringBuffer url = new StringBuffer();
        String ip = mSettingInfo.getIp();
        String port = mSettingInfo.getPort();
        String http = HTTPS;

        if (type == EVE_APPVERSIONCHECK) {
            url.append(http).append(ip).append(":").append(port)
                    .append(RELATEURL_EMP);
        }

        // 申明SSL上下文，使用系统默认的证书校验
        if (http.startsWith(HTTPS)) {
            // Here http is always HTTPS, so every call resets the default socket factory and
            // hostname verifier for every HttpsURLConnection in the process.
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(
                        (SSLSocketFactory) SSLSocketFactory.getDefault());
                HttpsURLConnection
                        .setDefaultHostnameVerifier(new StrictHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url.toString();
    }

}
