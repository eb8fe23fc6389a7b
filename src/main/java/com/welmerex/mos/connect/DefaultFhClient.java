/*
 * Sends contact-service requests over HTTP and turns each reply into a typed response object.
 * execute picks a JSON parser; _execute then validates the request, calls doPost, parses the raw
 * text and attaches the parameters that were sent. Rule violations and network failures come back
 * as a fresh response that carries an error code and message, rather than being thrown, as long as
 * the response class can be instantiated. The needCheckRequest and needEnableParser flags, set at
 * construction or through setters, are read on each call and decide which of these steps run.
 */
package com.welmerex.mos.connect;

import android.text.TextUtils;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.parser.json.ObjectJsonParser;
import com.welmerex.mos.connect.util.ContHashMap;
import com.welmerex.mos.connect.util.ContactLogger;
import com.welmerex.mos.connect.util.ToolUtils;
import com.welmerex.mos.connect.util.WebUtils;
import com.welmerex.mos.contact.request.GetMemberPhotoRequest;
import com.welmerex.mos.contact.request.GetorganizationlogoRequest;
import com.welmerex.mos.contact.request.RequestParametersHolder;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.ConfigUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultFhClient implements FhHttpClient {

    private String serverUrl;
    
    private String appKey;
    
    private String appSecret;
    
    private String format = "json";
    
    private String signMethod = "hmac";
    
    /**
     * Values are in milliseconds: 20 s to connect and 30 s to read by default. doPost doubles the
     * read timeout for uploads and image requests.
     */
    private int connectTimeout = 20 * 1000;
    
    private int readTimeout = 30 * 1000;
    
    // 请求有效性检查
    private boolean needCheckRequest = true;
    
    // 解析器有效性处理
    private boolean needEnableParser = true;
    
    /**
     * The longer constructors chain into this one, each adding settings. format therefore stays
     * json and signMethod stays hmac unless a constructor sets them.
     */
    public DefaultFhClient(String serverUrl, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.serverUrl = serverUrl;
    }
    
    public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, boolean needCheckRequest) {
        this(serverUrl, appKey, appSecret);
        this.format = format;
        this.needCheckRequest = needCheckRequest;
    }

    public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, int connectTimeout, int readTimeout, boolean needCheckRequest) {
        this(serverUrl, appKey, appSecret, format, needCheckRequest);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
    
    public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, int connectTimeout, int readTimeout, String signMethod, boolean needCheckRequest) {
        this(serverUrl, appKey, appSecret, format, connectTimeout, readTimeout, needCheckRequest);
        this.signMethod = signMethod;
    }

    @Override
    public <T extends FhContactResponse> T execute(FhContactRequest<T> request) throws ApiException {
        return this.execute(request, null);
    }

    @Override
    public <T extends FhContactResponse> T execute(FhContactRequest<T> request, String session) throws ApiException {

        FhContactParser<T> parser = null;

        if (needEnableParser && !"xml".equals(this.format)) {
            parser = new ObjectJsonParser<T>(request.getResponseClass());
        }

        return _execute(request, parser, session);
    }
    
    private <T extends FhContactResponse> T _execute(FhContactRequest<T> request, FhContactParser<T> parser,
            String session) throws ApiException {
    	T tRsp = null ;
    	long startTime = new Date().getTime();
        // When check throws ApiRuleException, no network call is made. The caller instead gets a
        // new response instance holding the rule's code and message. If the response class cannot
        // be instantiated, the rule exception is rethrown wrapped in an ApiException.
        if (needCheckRequest) {
            try {
                request.check();
            } catch (ApiRuleException e) {
                HttpLogUtil.getInstance().getLogger().d("MOS REQ: "+request.getClass().getSimpleName()+" Check Failed");
                try {
                    tRsp = request.getResponseClass().newInstance();
                    tRsp.setErrorCode(e.getErrCode());
                    tRsp.setMsg(e.getErrMsg());
                } catch (InstantiationException e1) {
                    e1.printStackTrace();
                    throw new ApiException(e);
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    throw new ApiException(e);
                } catch (Exception e1) {
					e1.printStackTrace();
				}
                // Any other failure while filling the response is printed, and the instance is
                // returned as it stands, possibly only partly filled.
                return tRsp;
            }
        }
        try {
            Map<String, Object> rt = doPost(request, session);
            
            if (rt == null) {
                return null;
            }
            
            if (needEnableParser) {
                try {
                    if (parser != null) {
                        // Literal backslash-u sequences in the raw text are replaced with a fixed
                        // marker before parsing, so the parser does not read them as escapes. The
                        // stored rsp, and so the body set below, holds the replaced text.
                        if (((String) rt.get("rsp")).indexOf("\\u")>-1) {
                            rt.put("rsp", ((String) rt.get("rsp")).replace("\\u", "%m1_p6_u"));
                        }
                        tRsp = parser.parse((String) rt.get("rsp"));
                    }
                    if (tRsp != null) {
                        tRsp.setBody((String) rt.get("rsp"));
                    }
                } catch (RuntimeException e) {
                    ContactLogger.logBizError((String) rt.get("rsp"));
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Without parsing, the caller still gets a response object, but only its body
                    // is filled.
                    tRsp = request.getResponseClass().newInstance();
                    if (tRsp != null) {
                        tRsp.setBody((String) rt.get("rsp"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (tRsp != null) {
            	Log.d("DefaultFhClient "+request.getClass().getName()+"\n"+tRsp.getBody());
                // Attaches the parameters actually sent, including any mpsession added in doPost.
                // A failed response is logged with the whole request map and appSecret.
                tRsp.setParams((ContHashMap)rt.get("textParams"));
                if (!tRsp.isSuccess()) {
                    ContactLogger.logErrorScene(rt, tRsp, appSecret);
                }
            }
            
        } catch (ApiException e1) {
        	HttpLogUtil.getInstance().getLogger().e(e1);
        	try {
				tRsp = request.getResponseClass().newInstance();
			} catch (InstantiationException e) {
				throw new ApiException(e1);
			} catch (IllegalAccessException e) {
				throw new ApiException(e1);
			}
            if (tRsp != null) {
                tRsp.setErrorCode(e1.getErrCode());
                tRsp.setMsg(e1.getErrMsg());
            }
      
        } finally {
			// Runs after every path, including returns and rethrows. It logs only when the elapsed
			// milliseconds exceed the configured threshold.
			long timeUsed = new Date().getTime()-startTime;
			if(timeUsed>ConfigUtil.getInstance().RESPONSE_TOO_LONG_TIME){
				HttpLogUtil.getInstance().getLogger().d("NetWork took too long: "+request.getClass().getSimpleName()+" used:"+timeUsed+" ms");
			}
		} 
        
        return tRsp;

    }

    /**
     * 执行API请求
     */
    private <T extends FhContactResponse> Map<String, Object> doPost(FhContactRequest<T> request, String session)
            throws ApiException {

        Map<String, Object> result = new HashMap<String, Object>();
        
        RequestParametersHolder requestHolder = new RequestParametersHolder();
        ContHashMap appParams = new ContHashMap(request.getTextParams());
        // When the global session id is non-empty, it is sent as mpsession along with the
        // request's text parameters.
        if (!TextUtils.isEmpty(GlobalSet.getSESSIONID())) {
            appParams.put("mpsession", GlobalSet.getSESSIONID());
        }
        requestHolder.setApplicationParams(appParams);

        Log.d("DefaultFhClient.doPost(): "+request.getTextParams().toString());
        String rsp;
        try {
        	// Uploads go out as multipart with their file parameters. Organization-logo and
        	// member-photo requests pass a path to WebUtils. Both kinds use twice the read
        	// timeout, 60 s by default; all other requests pass a null path and the normal
        	// timeout.
        	if(request instanceof UploadRequest<?>){
        		UploadRequest<T> uRequest = (UploadRequest<T>)request;
        		 Map<String, FileItem> fileParams =ToolUtils.cleanupMap(uRequest.getFileParams()) ; 
        		 rsp = WebUtils.doPost(this.serverUrl, appParams, fileParams, this.connectTimeout,
        	        		this.readTimeout*2);
        	}else if(request instanceof GetorganizationlogoRequest ){
        		GetorganizationlogoRequest uRequest = (GetorganizationlogoRequest)request;

        		String pathT =    uRequest.getPath() ;
        		 rsp = WebUtils.doPost(this.serverUrl, appParams, this.connectTimeout,
        	        		this.readTimeout*2, pathT);
        		
        	}else if(request instanceof GetMemberPhotoRequest ){
        		GetMemberPhotoRequest uRequest = (GetMemberPhotoRequest)request;

        		String pathT =    uRequest.getPath() ;
        		 rsp = WebUtils.doPost(this.serverUrl, appParams, this.connectTimeout,
        	        		this.readTimeout*2, pathT);
        	}
        	else{
        		 rsp = WebUtils.doPost(this.serverUrl, appParams, this.connectTimeout,
        	        		this.readTimeout, null);
        	}
        	
        	 
        } catch (Exception e) {
        	Log.e("DefaultFhClient.doPost(): "+e.getMessage());
            throw new ApiException(e);
        }
        // _execute reads rsp and textParams from this map, and url travels with the map to
        // logErrorScene.
        result.put("rsp", rsp);
        result.put("textParams", appParams);
		result.put("url", this.serverUrl); //请求URL
        return result;
    }

    /**
     * 设置是否需要校验请求参数，默认为true
     */
    public void setNeedCheckRequest(boolean needCheckRequest) {
        this.needCheckRequest = needCheckRequest;
    }
    
    /**
     * 设置是否需要解析器, 默认为true
     */
    public void setNeedEnableParser(boolean needEnableParser) {
        this.needEnableParser = needEnableParser;
    }
    
    /**
     * 设置是否需要日志记录
     */
    public void setNeedEnableLogger(boolean needEnableLogger) {
        // The setting is handed to ContactLogger; no field of this client changes.
        ContactLogger.setNeedEnableLogger(needEnableLogger);
    }
    
}
