/*
 * Reads one page of app comments, message number 1016, keeping whether more pages follow and the
 * comments as AppCommentInfo objects. Init parses the reply without checking isOK, and the hasmore
 * and commentinfos reads sit in separate try blocks, so either can fail alone.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取应用评论列表接口
 *
 */
public class GetAppEvaluationRsp extends BaseJsonResponseMsg{
	int starnumber = 0;
	String comments = "";
	ArrayList<AppCommentInfo> commentinfos;
	/**
	 * Stays false unless hasmore is exactly "1"; a missing key or any other value leaves it false.
	 */
	private boolean hasMore = false;
	public GetAppEvaluationRsp(){
		super();
		this.setMsgno(1016);
	}
	@Override
	public void init(HttpResponse response) {
		super.init(response);
		try {
			String hasMoreStr =jso.getString("hasmore"); 
			if(StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)){
				hasMore = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// getJSONArray throws when the key is absent, so commentinfos stays null then, and
			// becomes an empty list when the array is empty.
			JSONArray commentinfosJson = jso.getJSONArray("commentinfos");
			if(commentinfosJson != null){
				commentinfos = new ArrayList<AppCommentInfo>();
				for(int j = 0;j < commentinfosJson.length();j++){
					JSONObject json = commentinfosJson.getJSONObject(j) ;
					// An entry missing any of the four keys becomes a null element, which is kept
					// in the list.
					AppCommentInfo appC = parseAppComment(json);
					commentinfos.add(appC);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Returns null rather than a partly filled object when any key is missing, because all four
	 * are read before any setter runs.
	 */
	private AppCommentInfo parseAppComment(JSONObject json) {
		AppCommentInfo app = new AppCommentInfo();
		try {
			String loginid = json.getString("loginid");
			String starnumber = json.getString("starnumber");
			String commentinfo = json.getString("commentinfo");
			String commenttime = json.getString("commenttime");
			
			app.setCommentinfo(commentinfo);
			app.setLoginid(loginid);
			app.setStarnumber(starnumber);
			app.setCommenttime(commenttime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			app = null;
		}
		return app;
	}
	
	public int getStarnumber() {
		return starnumber;
	}
	public String getComments() {
		return comments;
	}
	public ArrayList<AppCommentInfo> getCommentinfos() {
		return commentinfos;
	}
	public boolean isHasMore() {
		return hasMore;
	}
	
	
}
