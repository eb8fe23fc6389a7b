/*
 * On a successful response, reads the "startupimages" array and sorts each entry into the default
 * list or the holiday list by its imagetype.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.ImageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取启动图片返回：节日图片（imagetype 1，起止日期 yyyyMMdd）和默认图片（imagetype 0，起止时间
 * HH:mm:ss）两个列表
 */
public class GetStartupImageRsp extends BaseJsonResponseMsg {

	/**
	 * Both lists are created up front, so the getters return empty lists, never null, when the
	 * response fails.
	 */
	private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
	private ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();

	public GetStartupImageRsp() {
		setMsgno(1071);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK() && jso != null) {
			JSONArray arr = jso.optJSONArray("startupimages");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				// Non-object entries are skipped one by one; the rest of the array is still read.
				if (item == null) {
					continue;
				}
				ImageInfo info = new ImageInfo();
				info.setImageId(item.optString("imageid"));
				// A missing imagetype counts as 0 and goes to the default list; any other value,
				// for example 2, goes to the holiday list.
				info.setType(item.optInt("imagetype", 0));
				info.setFlat(item.optString("flat"));
				info.setStartTime(item.optString("starttime"));
				info.setEndTime(item.optString("endtime"));
				info.setImageUrl(item.optString("imageurl"));
				if (info.getType() == 0) {
					defaultImageLists.add(info);
				} else {
					imageList.add(info);
				}
			}
		}
	}

	/** 节日图片 */
	public ArrayList<ImageInfo> getImageList() {
		return imageList;
	}

	/** 默认图片 */
	public ArrayList<ImageInfo> getDefaultImageLists() {
		return defaultImageLists;
	}
}
