/*
 * Common base for JSON responses. init reads the HTTP body, gunzipping it when Content-Encoding is
 * gzip and otherwise decoding it as UTF-8, parses it into jso, and copies the status into
 * resultcode and resultmessage. Subclasses call super.init first and then read their own keys from
 * jso, so their parsing depends on that order. On the main looper the read runs on a worker thread
 * that init joins; elsewhere it runs inline. Both branches parse the same way, but only the
 * main-thread branch logs the body. isOK and isSessionTimeOut then classify resultcode.
 */
package com.welmerex.mobileark.net.rsp;

import android.os.Looper;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 新接口的返回公共基类 
 */
public class BaseJsonResponseMsg extends ResponseMsg{

	/**
	 * 响应的结果Json字符串
	 */
	protected String strResult;
	/**
	 * 响应的结果Json
	 */
	protected JSONObject jso;
	/**
	 * 响应的Http
	 */
	private HttpResponse httpresponse;
	

	
	@Override
	public void init(HttpResponse httpresponser) {
		// 初始化成员
		httpresponse = httpresponser;
		
		// On the main thread the body is read on a new thread and the caller waits for it to
		// finish, so strResult, jso and resultcode are set when init returns.
		if(Looper.myLooper()==Looper.getMainLooper()){
			// 主线程中不能读取网络流，在子线程中解析，主线程等待解析完成
			 Thread cutRun=new Thread(){

				 @Override
				 public void run() {
		            		try {
				            		// Only the exact value gzip selects decompression; any other
				            		// encoding is read as plain UTF-8 text.
				            		String contentGzip = getHttpReponseHead(httpresponse).get("Content-Encoding");
				    				if ((contentGzip != null) && (contentGzip.equals("gzip"))) 
				    				{
				    						//使用GZIP解码
				    					strResult = HttpUtil.unGzip(httpresponse.getEntity().getContent());
				    				}
				    				else{
			    		            	
				    					HttpEntity entity = httpresponse.getEntity();
				    		            strResult = EntityUtils.toString(entity, "utf-8");
			    		            }
		              		if (strResult != null) {
		              			
		              			Log.e(getClass().getSimpleName(), "init---" + strResult );
		              			
		              			// Triple quotes are collapsed to one before parsing; for example,
		              			// a value written as """abc""" becomes "abc".
		              			if (strResult.contains("\"\"\"")) {
		              				strResult = strResult.replaceAll("\"\"\"", "\"");
		              			}
		              			

		              			Log.e(getClass().getSimpleName(), "init---" + strResult );
		              			
			                	jso = new JSONObject(strResult);
			                	// resultcode takes priority over code, and resultmessage over
			                	// message. If neither key exists, the field keeps its prior value.
			                	if (jso.has("resultcode")) {
									resultcode = jso.get("resultcode").toString();
								}else if(jso.has("code")){
									resultcode = jso.get("code").toString();
								}
								if (jso.has("resultmessage")) {
									resultmessage = jso.get("resultmessage").toString();
								}else if(jso.has("message")){
									resultmessage = jso.get("message").toString();
								}
			                }
                        }
                        catch(Exception e) {
                        	// Any read or parse failure lands here. jso and the status fields keep
                        	// whatever was set before the failure, so jso can still be null for
                        	// subclasses.
                        	e.printStackTrace();
			              	try 
			              	{
								// Logging the status line sits in its own try, so a failure there
								// is only printed.
								Log.e(this.getClass().getName(),"presponse ( Error ):  " + httpresponse.getStatusLine().toString(),e);
			              	} 
			              	catch (Exception e1) 
			              	{
			              		e1.printStackTrace();
							}
                        }
		            } 
			 };
			 cutRun.start();
			 try{
			 // An interrupted wait is only printed; init returns either way.
			 cutRun.join();}
			 catch(Exception ew){
				 ew.printStackTrace();
			 }

		}else{
			// The same steps as the worker thread, run directly because init is already off the
			// main looper.
			try {
			  String contentGzip = getHttpReponseHead(httpresponse).get("Content-Encoding");
			  if ((contentGzip != null) && (contentGzip.equals("gzip"))) 
			  {
					//使用GZIP解码
				strResult = HttpUtil.unGzip(httpresponse.getEntity().getContent());
			  }
			  else{
    		            	
				HttpEntity entity = httpresponse.getEntity();
				strResult = EntityUtils.toString(entity, "utf-8");
	            }
	
			  if (strResult != null) {
				  
				jso = new JSONObject(strResult);
		    	if (jso.has("resultcode")) {
					resultcode = jso.get("resultcode").toString();
				}else if(jso.has("code")){
						resultcode = jso.get("code").toString();
				}
				if (jso.has("resultmessage")) {
					resultmessage = jso.get("resultmessage").toString();
				}else if(jso.has("message")){
					resultmessage = jso.get("message").toString();
				}
			  }
			}
			catch(Exception e) {
				e.printStackTrace();
				try{
					Log.e(this.getClass().getName(),"presponse ( Error ):  " + httpresponse.getStatusLine().toString(),e);}
				catch(Exception er){
				 er.printStackTrace();
				}
			}
		}
	}
	

	public HttpResponse getHttpresponse() {
		return httpresponse;
	}

	@Override
	public boolean isOK() {
		// Success is exactly the string 0; a null or empty code is never OK.
		return StringUtils.isNotEmpty(resultcode) && "0".equals(resultcode);
	}

	public boolean isSessionTimeOut() {
		// Codes -100 and 1021 both signal an expired session.
		return StringUtils.isNotEmpty(resultcode) && ("-100".equals(resultcode) || "1021".equals(resultcode));
	}
}
