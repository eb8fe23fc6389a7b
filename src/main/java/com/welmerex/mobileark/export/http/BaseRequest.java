/*
 * Builds the common pieces of an HTTP request to the server configured in the engine's settings:
 * the access URL, the port and a fixed set of request headers. The URL and port come from the
 * SettingInfo held by MAEngineManager. Headers collect in a per-instance list that each
 * getHttpReqHead call refreshes. Subclasses supply the event type and can override the body, which
 * is null by default.
 */
package com.welmerex.mobileark.export.http;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.SettingInfo;
import com.welmerex.mobileark.export.util.GlobalSet;
import com.welmerex.mobileark.export.util.LangUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * http请求的基类类
 */
public abstract class BaseRequest {

    /**
     *  请求头请求信息key值
     */
    protected  static final String PROPERTY_VERSION = "version";
    /**
     * 请求头cmd参数key值
     */
    protected static final String PROPERTY_CMD = "cmd";
    /**
     * 请求头的sessionId key值
     */
    public static final String PROPERTY_SESSIONID = "sessionid";
    /**
     * 下载url中的标识
     */
    private static final String DOWNLOADURL_EMP = "/clientdownload";
    /**
     * http的前缀
     */
    private static final String HTTP = "http://";
    /**
     * https的前缀
     */
    private static final String HTTPS = "https://";
    
    /**
     * 相对路径
     */
    private static final String RELATEURL_EMP = "/clientaccess";
    /**
     * 上传的链接
     */
    private static final String UPLOADURL_EMP = "/clientupload";
    /**
     * 请求ur
     */
    protected  String url;
    /**
     * 请求头key的名称：Accept-Encoding
     */
    private static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * 请求头key的名称：Connection
     */
    private static final String PROPERTY_CONNECTION = "Connection";
    /**
     * 协议版本号
     */
    protected static final String PROTOCAL_VERSION = "1.0.0";
    /**
     * 请求头key的名称cookie
     */
    private static final String PROPERTY_COOKIE = "Cookie";
    /**
     * 请求头的值: gzip
     */
    private static final String PROPERTY_GZIP = "gzip";
    /**
     * 请求头的值：keep-alive
     */
    private static final String PROPERTY_KEEP_ALIVE = "keep-alive";
    /**
     * 请求头key的名称: Secretflag
     */
    private static final String PROPERTY_SECRETFLAG = "Secretflag";
    /**
     * 请求头key的名称：User-Agent
     */
    private static final String PROPERTY_USER_AGENT = "User-Agent";

    /**
     * Per-instance header list; entries with names other than the five fixed headers survive each
     * refresh by getHttpReqHead.
     */
    protected ArrayList<Header> headList =new ArrayList<Header>() ;
    /**
     * 服务器端口，-1表示尚未读取
     */
    protected  int port = -1;
    /**
     * 请求事件类型
     */
    protected int eventType;
    
    private static final String PROPERTY_CT_FILEPREVIEW="filepreview";
    
    /**
     * The event type is kept so getUrl can pass it to getEmpServerUrl.
     */
    public BaseRequest(int eventType) {
		super();
		this.eventType = eventType;
	}

	public String getUrl() {
        // The URL is rebuilt from settings on every call, so a value given to setUrl stays in the
        // field only until the next getUrl.
        url = getEmpServerUrl(this.eventType);
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        // -1 marks "not yet read"; once parsed, the port is cached and settings are not consulted
        // again.
        if(port==-1){
            SettingInfo settingInfo = MAEngineManager.getInstance().getSettingInfo();
            String portstring = settingInfo.getPort();
            try{
            // If the setting is null, empty or non-numeric, the exception is printed and port
            // stays -1, so the next call tries the settings again.
            port=Integer.valueOf(portstring);
            } catch(Exception e){
               e.printStackTrace();  
            }
        }
        return port;
    }

    /**
     * 获得请求头
     * @return
     */
    public ArrayList<Header> getHttpReqHead() {
        // These headers are added to the instance list; copies left by an earlier call are removed first.
        for (int i = headList.size() - 1; i >= 0; i--) {
            // Walking backwards lets entries be removed without shifting indices still to be
            // visited.
            String name = headList.get(i).getName();
            if (PROPERTY_USER_AGENT.equals(name) || PROPERTY_CONNECTION.equals(name)
                    || PROPERTY_ACCEPT_ENCODING.equals(name) || PROPERTY_SECRETFLAG.equals(name)
                    || PROPERTY_COOKIE.equals(name)) {
                // Without this removal, repeated calls would append duplicate copies of each fixed
                // header.
                headList.remove(i);
            }
        }
        headList.add(new BasicHeader(PROPERTY_USER_AGENT, "GAEA-Client"));
        headList.add(new BasicHeader(PROPERTY_CONNECTION, PROPERTY_KEEP_ALIVE));
        headList.add(new BasicHeader(PROPERTY_ACCEPT_ENCODING, PROPERTY_GZIP));
        headList.add(new BasicHeader(PROPERTY_SECRETFLAG, "false"));
        // A Cookie header is added only for a non-empty session id; for example, id abc gives the
        // value sessionid=abc.
        String sessionId = GlobalSet.sessionid;
        if (LangUtils.isNotEmpty(sessionId)) {
            headList.add(new BasicHeader(PROPERTY_COOKIE, PROPERTY_SESSIONID + '=' + sessionId));
        }
        // The instance's own list is returned, so changes the caller makes to it persist into
        // later calls.
        return headList;
    }

    /**
     * 获得请求内容
     * @return
     */
    public String getHttpReqBody() {
        // Default body is null; subclasses that send content override this.
        return null;
    }

    public String getEmpServerUrl(int eventType) {
        StringBuffer url = new StringBuffer();
        SettingInfo settingInfo = MAEngineManager.getInstance().getSettingInfo();
        String ip=settingInfo.getIp();
        // The port is used here as the raw settings string, separate from the cached int in
        // getPort.
        String port=settingInfo.getPort();
        String httpStr = HTTPS;
        url.append(httpStr).append(ip).append(":").append(port).append(RELATEURL_EMP);
        return url.toString();
    }

}
