/*
 * Response for message 1069. On success it reads the time and loginid keys from the parsed body.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;

/*
 * 获取校验码的返回
 */
public class GetIdentifyCodeResponse extends BaseJsonResponseMsg{

	private String mTime;// 时间
	private String mLoginId;//登录名
	
	
	public GetIdentifyCodeResponse(){
		setMsgno(1069);
	}
	
  public String getTime() {
  	return mTime;
  }


	public String getLoginId() {
		return mLoginId;
	}


	
	
	@Override
  public void init(HttpResponse httpresponse) {
  	super.init(httpresponse);
  	
  	if(isOK()){
  				// Both reads share one try. A missing time also skips loginid, while a missing
  				// loginid leaves only time set.
  				try{mTime = jso.getString("time");
  						mLoginId = jso.getString("loginid");}
					catch(Exception e1){
					e1.printStackTrace();
				}
  			
  	}
  }
	
}
