/*
 * Response for message 1031. On success it turns messagelist into PushMessageInfo entries and
 * reads the hasmore flag. The list is only created on success, so getList returns null when the
 * result code is not 0.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.PushMessageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 推送消息列表返回
* 解析JSON字符串
*/
public class GetMessageListRsp extends BaseJsonResponseMsg {

	/**
	 * 推送消息列表
	 */
	private ArrayList<PushMessageInfo> list;
	/**
	 * 是否还有更多数据
	 */
	private boolean hasmore = false;
	
	public ArrayList<PushMessageInfo> getList() {
		return list;
	}

	
	public boolean isHasmore() {
		return hasmore;
	}


	public GetMessageListRsp(){
		setMsgno(1031);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
	
	if(isOK()){
		
		try{
			
			// A fresh list is created on each successful init, replacing any earlier list.
			list = new ArrayList<PushMessageInfo>();
			
			// optJSONArray gives null when the key is absent, and the loop condition treats that
			// as an empty list.
			JSONArray pushmessageInfos = jso.optJSONArray("messagelist");
			
			for (int i = 0; pushmessageInfos != null && i < pushmessageInfos.length(); i++) {

					JSONObject pushInfoJson = pushmessageInfos.getJSONObject(i);
				
					if (pushInfoJson == null)
						continue;
					
					PushMessageInfo pushmessge = new PushMessageInfo();
				
					// title  标题
					String title = pushInfoJson.optString("title");
					// optString turns missing keys into empty strings, so no entry field is left
					// null by a missing key.
					pushmessge.setTitle(title);
				
					// messagetime  消息时间
					String messagetime = pushInfoJson.optString("messagetime");
					pushmessge.setMessagetime(messagetime);
				
					// url  消息内容对应的url
					String downloadurl = pushInfoJson.optString("downloadurl");
					pushmessge.setDownloadurl(downloadurl);
				
					// content  消息内容
					String content = pushInfoJson.optString("content");
					pushmessge.setContent(content);

					// source 消息来源
					String source = pushInfoJson.optString("source");
					pushmessge.setSource(source);
					
					list.add(pushmessge);

			}
		}catch(JSONException e){
			e.printStackTrace();
			// A bad element stops the loop, but resultcode stays 0, so isOK remains true and
			// resultmessage carries the exception text. Entries added before the bad element
			// remain in the list.
			resultcode = "0";
			resultmessage = e.getMessage();
		}
		
		// An absent hasmore key means there are no more pages.
		hasmore = jso.optBoolean("hasmore",false);
		}
	}
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
}
