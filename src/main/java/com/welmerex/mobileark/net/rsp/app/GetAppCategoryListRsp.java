/*
 * Reads the app category list reply, message number 1012, turning each entry of
 * applicationcategory into an ApplicationCategory appended to fCategoryList. Entries are read only
 * when resultcode is "0". Each entry must have appcategory, appnumber and artworkrul, and the
 * count from appnumber is stored as filenumber.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.ApplicationCategory;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取应用分类列表接口
 *
 */
public class GetAppCategoryListRsp extends BaseJsonResponseMsg{
	/**
	 * Created empty, so the getter returns an empty list rather than null when the reply fails or
	 * has no categories.
	 */
	private ArrayList<ApplicationCategory> fCategoryList=new ArrayList<ApplicationCategory>();
	public GetAppCategoryListRsp(){
		super();
		this.setMsgno(1012);
	}
	@Override
	public void init(HttpResponse response) {
		super.init(response);
		if(isOK()){
			try {
				boolean isNull = jso.isNull("applicationcategory");
				if(!isNull){
					JSONArray category=jso.getJSONArray("applicationcategory");
					// A missing key in any entry throws out of the loop, so the entries before it
					// stay in the list and the rest are dropped.
					for(int i=0;i<category.length();i++){
						JSONObject fileCategory=category.getJSONObject(i);
						String appcategory=fileCategory.getString("appcategory");
						int filenumber=fileCategory.getInt("appnumber");
						String artworkrul=fileCategory.getString("artworkrul");
						ApplicationCategory fc=new ApplicationCategory();
						fc.setAppcategory(appcategory);
						fc.setArtworkrul(artworkrul);
						fc.setFilenumber(filenumber);
						fCategoryList.add(fc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
	public ArrayList<ApplicationCategory> getfCategoryList() {
		return fCategoryList;
	}
	
	
}
