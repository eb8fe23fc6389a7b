/*
 * Response for message 1070. On success it reads checkcode and reloadid from the parsed body.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;

/*
 * 校验校验码的返回
 */
public class CheckIdentifyCodeResponse extends BaseJsonResponseMsg{
	private String mCheckCode;// 校验码
	private String mReloadid;
	
	public String getCheckCode() {
		return mCheckCode;
	}


	public String getReloadid() {
		return mReloadid;
	}



	public CheckIdentifyCodeResponse(){
		setMsgno(1070);
	}
	
	
	@Override
  public void init(HttpResponse httpresponse) {
  	super.init(httpresponse);
  	
  	if(isOK()){
  				// Each key has its own try, so a missing checkcode does not stop reloadid from
  				// being read; a missing key leaves its field null.
  				try{mCheckCode = jso.getString("checkcode");}
					catch(Exception e1){
					e1.printStackTrace();
				}
  			
  				try{mReloadid = jso.getString("reloadid");}
					catch(Exception e1){
					e1.printStackTrace();
				}
  	}
  }
	

}
