/*
 * Response for message 1034. On success it takes encrykey from the body and passes it to
 * GlobalSet, the crypto SDK interface and KAesUtil.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.util.KAesUtil;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 获取密钥的响应
 */
public class DataAuthRsp extends BaseJsonResponseMsg {

	
	public DataAuthRsp(){
		setMsgno(1034);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
  	super.init(httpresponse);
  	
  	if(isOK()){
  		//解析结果中返回的encrykey
  			
  			try{
  				// If the key is absent, get throws before any of the three targets is updated, so
  				// they all keep their old key.
  				String encrykey = (String) jso.get("encrykey");
  				// 设置encrykey到全局变量中
  				GlobalSet.encrykey = encrykey;
  				
  				CryptoSDKManager.getInstance().getCryptoInterface().setPws(encrykey);
  				KAesUtil.setPWD(encrykey);
  			}catch(JSONException e){
  				e.printStackTrace();
  			}
  	}
	}
}
