/*
 * Builds a folder listing request: base headers plus cmd GETPERSONDOCUMENTLIST, and a JSON body
 * with version "3.0", folderid and the optional order, type, shareid and passwd. Callers set the
 * public fields or setters, pick one of the three order setters, then read the headers and the
 * body.
 */
package com.welmerex.mobiark.mcm.http.event;

import android.content.Context;

import com.welmerex.mobiark.mcm.PersonInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取客户端个人文档列表*/
public class MCMGetPersonDocumentListEvent extends BaseRequest{
	/**
	 * Defaults to "-1" from the constructor and is always put in the body.
	 */
	public String folderid;
	/**排序规则：2为按文件夹名称排序
	 * 	1为按文件夹最后修改时间排序
	 *	0为按文件夹大小排序 */
	private String order;
	public String type;
	/**共享文件夹id*/
	private String shareid;
	/**密码*/
	private String passwd;
	
	public MCMGetPersonDocumentListEvent() {
		super(EVE_GETDOCUMENTLIST);
		folderid = "-1";
		// An empty string, not null, so the body carries "order":"" until an order setter runs.
		order = "";
	}
	public void setNameOrder(){
		order = "2";
	}
	public void setSizeOrder() {
		order = "0";
	}
	public void setTimeOrder() {
		order = "1";
	}
	
	public String getShareid() {
		return shareid;
	}
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public ArrayList<Header> getHttpReqHead(PersonInfo settings,Context context) {
		super.getHttpReqHead(settings, context);
		headList.add(new BasicHeader(PROPERTY_CMD,"GETPERSONDOCUMENTLIST"));
		return headList;
	}
	public String getHttpReqBody(){
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put(PROPERTY_VERSION,"3.0");
			json.put("folderid",folderid);
			// Null fields are skipped; a non-null value, even an empty one, is put as is. Example:
			// only setShareid("s") gives
			// {"version":"3.0","folderid":"-1","order":"","shareid":"s"}.
			if(order != null && order.trim() != null){
				json.put("order",order);
			}
			if(type!= null && type.trim()!= null){
				json.put("type",type);
			}
			if(shareid!= null && shareid.trim()!= null){
				json.put("shareid",shareid);
			}
			if(passwd!= null && passwd.trim()!= null){
				json.put("passwd",passwd);
			}
		 } catch (JSONException e) {
			e.printStackTrace();
		}		
		body.append(json.toString());
		return body.toString();
	}
}
