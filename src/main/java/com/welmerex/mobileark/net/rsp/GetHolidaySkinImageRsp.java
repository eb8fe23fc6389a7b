/*
 * Response for message 1078. It turns the terminalFaces array into HolidaySkinInfo entries with
 * id, start time, end time and zip url, which getSkinList returns. Parse errors are swallowed
 * without logging.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.HolidaySkinInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取皮肤图片返回
 */
public class GetHolidaySkinImageRsp extends BaseJsonResponseMsg {

	private ArrayList<HolidaySkinInfo> skinList = new ArrayList<HolidaySkinInfo>();

	public GetHolidaySkinImageRsp(){
		setMsgno(1078);
	}
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		try{
			// A missing array or an unparsed body throws here before clear runs, so the list keeps
			// its previous contents.
			JSONArray arr = jso.getJSONArray("terminalFaces");
			skinList.clear();
			if(arr != null){
				try{
					// A missing key in any item stops the loop; entries built before it are kept.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						HolidaySkinInfo hSkin = new HolidaySkinInfo();
						hSkin.setId(item.getString("id"));
						hSkin.setStartTime(item.getString("starttime"));
						hSkin.setEndTime(item.getString("endtime"));
						hSkin.setZipUrl(item.getString("zipurl"));
						skinList.add(hSkin);
					}
				}catch(JSONException e){
					
				}
			}
		}catch(Exception es){
			
		}
	}
	public ArrayList<HolidaySkinInfo> getSkinList() {
		return skinList;
	}

}
