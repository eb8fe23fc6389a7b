/*
 * Reads the reply to a voice file upload, message number 1049, and keeps the server's resume
 * position as a string. The caller sets type before checking the reply, because isOK changes its
 * rule for "checkindex".
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

/***
 * 文件上传响应类
 *
 */
//读取index元素，获取上次断开时上传的位置。根据type判断操作类型。
public class VoiceFileUpLoadRsp extends BaseJsonResponseMsg{
	public String type;
	/**
	 * Stays "0" when the body is empty, jso is null or the reply has no index key.
	 */
	public String upLoadIndex="0";
	public VoiceFileUpLoadRsp(){
		super();
		setMsgno(1049);
	}
	public void setType(String type){
		this.type=type;
	}
	@Override
	public void init(HttpResponse response) {
		super.init(response);
		if (StringUtils.isNotEmpty(strResult)) {
			try {
				if(jso!=null){
					upLoadIndex=jso.getString("index");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean isOK() {
		if("checkindex".equals(type)){
			// With "checkindex", result code "1" is accepted as well as "0"; any other type uses
			// the base class rule.
			return StringUtils.isNotEmpty(resultcode) && ("1".equals(resultcode) || "0".equals(resultcode));
		}else{
			return super.isOK();
		}
	}
	/***
	 * 获取上次上传断开时的位置
	 * @return String
	 */
	public String getUpLoadIndex(){
		return upLoadIndex;
	}
}
