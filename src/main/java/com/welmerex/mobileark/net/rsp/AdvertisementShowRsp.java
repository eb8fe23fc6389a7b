/*
 * Response for message 1082. It turns the advertisements array into AdvertisementInfo entries and
 * saves the raw appinfo array as a string in shared preferences under advertisementapplist. init
 * first lets the base class parse the body into jso and then reads both keys. The parsed list is
 * read back through getSkinList.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.AdvertisementInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementShowRsp extends BaseJsonResponseMsg {

	private ArrayList<AdvertisementInfo> adskinList = new ArrayList<AdvertisementInfo>();
	
	public ArrayList<CheckAppInfoRsp> needapplist = new ArrayList<CheckAppInfoRsp>();

	public AdvertisementShowRsp(){
		setMsgno(1082);
	}
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		try{
			// If jso is missing or has no advertisements key, the outer catch swallows the error
			// before clear runs, so the list keeps whatever it held before.
			JSONArray arr = jso.getJSONArray("advertisements");
			adskinList.clear();
			if(arr != null){
				try{
					// A missing key in any item ends the loop; entries built before it stay in the
					// list.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						AdvertisementInfo hSkin = new AdvertisementInfo();
						// The id is the account followed by the server id; for example, account u1
						// and id 7 give u17.
						hSkin.setId(Global.getInstance().getPersonInfo().getAccount() +item.getString("id"));
						hSkin.setStartTime(item.getString("starttime"));
						hSkin.setEndTime(item.getString("endtime"));
						hSkin.setAdUrl(item.getString("imgurl"));
						hSkin.setAppType(item.getString("appType"));
						hSkin.setAppid(item.getString("appid"));
						hSkin.setScheme(item.getString("scheme"));
						adskinList.add(hSkin);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}catch(Exception es){
			
		}
		
		// Starts as an empty array, so "[]" is stored when appinfo is absent or the body did not
		// parse.
		JSONArray arr = new JSONArray();
		try{
			 arr = jso.getJSONArray("appinfo");
		}catch(Exception e){
			e.printStackTrace();
		}
		SharedPreferencesHelper.getInstance(com.gdy.mychat.utils.Global.getContext()).putString("advertisementapplist", arr.toString());
	
	}
	public ArrayList<AdvertisementInfo> getSkinList() {
		return adskinList;
	}
	public ArrayList<CheckAppInfoRsp> getNeedappList() {
		return needapplist;
	}

}
