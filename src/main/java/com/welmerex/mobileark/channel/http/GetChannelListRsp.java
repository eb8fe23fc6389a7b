/*
 * Parses the channel list reply into CMSChannelInfo objects, each with its nested menu entries.
 * init runs the base parsing first, then, only when the result code is "1", walks the "channels"
 * array. It copies each channel's fields and builds a ChannelMenuInfo list from its "menus".
 * getList and hasNew expose the result after init has run.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelListRsp extends BaseJsonResponseMsg {
	private ArrayList<CMSChannelInfo> list;

	/**
	 * Set to true only when parsing yields at least one channel; it stays false on failure or on
	 * an empty array.
	 */
	public boolean hasNew = false;

	public GetChannelListRsp() {
		super();
		this.setMsgno(262179);
	}

	/**
	 * Null until init succeeds, since the list is created only inside the isOK branch.
	 */
	public ArrayList<CMSChannelInfo> getList() {
		return list;
	}

	/**
	 * Result code "1" means success.
	 */
	@Override
	public boolean isOK() {
		if ("1".equals(this.resultcode)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetChannelListRsp", this.strResult);
		JSONArray ja;
		if (isOK()) {
			try {
				// A JSONException later in the loop leaves this list partly filled, but it also
				// resets resultcode so isOK reports failure.
				list = new ArrayList<CMSChannelInfo>();
				
				ja = jso.optJSONArray("channels");

				// A missing or non-array "channels" key gives null, so the loop runs zero times
				// and the list stays empty.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject CMSChannelInfoJson = ja.getJSONObject(i);
					
					if (CMSChannelInfoJson != null) {
						CMSChannelInfo channelinfo = new CMSChannelInfo();
						channelinfo.channelName = CMSChannelInfoJson.optString("channel_name");
						channelinfo.channelCode = CMSChannelInfoJson.optString("channel_code");
						channelinfo.channelType = CMSChannelInfoJson.optString("channel_type");
						channelinfo.jianpin = CMSChannelInfoJson.optString("jianpin");
						channelinfo.logoUrl = CMSChannelInfoJson.optString("logo_id");
						// Description and summary fall back to an empty string when the key is
						// absent, so the search adapter can test them with TextUtils.isEmpty.
						if(CMSChannelInfoJson.has("description")){
							channelinfo.description = CMSChannelInfoJson.optString("description");
						}else{
							channelinfo.description = "";
						}
						
						channelinfo.showType = CMSChannelInfoJson.optString("showtype");
						
					  // On a tablet the server's showtype is overridden with "0" for every
					  // channel.
					  if (ActivityUtil.isPad(Global.getInstance().getContext())) {
                          channelinfo.showType = "0";	
                	}
					  
						if(CMSChannelInfoJson.has("summary")){
							channelinfo.summary = CMSChannelInfoJson.optString("summary");
						}else{
							channelinfo.summary = "";
						}
						
						// Menus are attached only when "menus" is a JSON array. Otherwise
						// mChannelMenuInfos is left unset on that channel.
						if (CMSChannelInfoJson.has("menus")) {
							JSONArray jmenus = CMSChannelInfoJson.optJSONArray("menus");
							
							if (jmenus != null) {
								ArrayList<ChannelMenuInfo> mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
								
								for (int jm = 0; jm < jmenus.length(); jm++) {
                                     ChannelMenuInfo channelMenuInfo = new ChannelMenuInfo();
                                     // Each menu records its owning channel's code as its
                                     // channelid, linking the menu back to the channel.
                                     channelMenuInfo.channelid = channelinfo.channelCode;
                                     channelMenuInfo.menuid = jmenus.getJSONObject(jm).optString("menuid");
                                     channelMenuInfo.parentid = jmenus.getJSONObject(jm).optString("parentid");
                                     channelMenuInfo.contentype  = jmenus.getJSONObject(jm).optString("contentype");
                                     channelMenuInfo.menuinfo = jmenus.getJSONObject(jm).optString("menuinfo");
                                     channelMenuInfo.sequ  = jmenus.getJSONObject(jm).optString("sequ");
                                     channelMenuInfo.menuname  = jmenus.getJSONObject(jm).optString("menuname");
                                     channelMenuInfo.originalurl  = jmenus.getJSONObject(jm).optString("originalurl");
                                     mChannelMenuInfos.add(channelMenuInfo);
								}
								
								channelinfo.mChannelMenuInfos = mChannelMenuInfos;
							}
						}
						
						list.add(channelinfo);
					}
				}
				
				// The list is never null at this point, so the check amounts to "at least one
				// channel parsed".
				if (list != null && list.size() > 0) {
					hasNew = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Marking the result code "0" with the exception text turns a malformed reply into
				// an ordinary failure that isOK reports.
				resultcode = "0";
				resultmessage = e.getMessage();
			}
		}
	}

}
