/*
 * Builds the upload request that adds one favourite. It holds text fields taken from a
 * CollectItem, the current user's account@ecid, the locale language and the session token, plus at
 * most one image file. The client reads these through getTextParams and getFileParams and parses
 * the reply as CollectAddResponse. Every field is set in the constructor, and put can add or
 * overwrite text fields afterwards.
 */
package com.welmerex.mobileark.collector.http.request;

import android.text.TextUtils;

import com.welmerex.mobileark.collector.http.response.CollectAddResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.common.util.Base64Util;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FileItem;
import com.welmerex.mos.connect.UploadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加收藏
 */
public class CollectAddReqest implements UploadRequest<CollectAddResponse> {
	/**
	 * Text form fields. Because put reuses the same map, a call with an existing name overwrites
	 * the constructor's value.
	 */
	private Map<String, String> mTextParams = new HashMap<String, String>();
	/**
	 * Stays null unless picPath names an existing file, so getFileParams may return null.
	 */
	private Map<String, FileItem> mFileParams;
	public CollectAddReqest(CollectItem item) {

		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("method", "mapps.im.message.favorite.add");
		Global global = Global.getInstance();
		PersonInfo info = global.getPersonInfo();
		// Person info must be non-null here. The username becomes account@ecid; for example,
		// account "li" with ecid "e1" gives "li@e1".
		String username = info.getAccount();
		mTextParams.put("username",
				username+"@"+ Global.getInstance().getSettinfo().getEcid());
		// Taken from the app context's current locale, for example "en" or "zh".
		mTextParams.put("language", global.getContext().getResources()
				.getConfiguration().locale.getLanguage());
		
		// Only title, sliceIndex, fileSize and timeLength fall back to "" when null. The other
		// item fields are stored exactly as given, including null, which HashMap allows.
		mTextParams.put("ftitle", item.title==null?"":item.title);
		mTextParams.put("ftype", item.type);
		mTextParams.put("sliceindex", item.sliceIndex==null?"":item.sliceIndex);
		mTextParams.put("fcontent", item.content);
		mTextParams.put("ffilesource", item.fileSource);
		mTextParams.put("fusername", item.username);
		mTextParams.put("fdisplayname", item.displayName);
		mTextParams.put("filesize", item.fileSize==null?"":item.fileSize);
		mTextParams.put("timelength", item.timeLength==null?"":item.timeLength);
		mTextParams.put("imaccount", item.imAccount);
		mTextParams.put("imgroup", item.imGroup);
		
		// msgcontent is added only when imData is set. Its bytes use the platform default charset
		// and are then encoded by Base64Util.
		if(item.imData!=null){
			mTextParams.put("msgcontent", new String(Base64Util.encodeBase64(item.imData.getBytes())));
		}
		// A missing or deleted picture file is skipped silently, and the favourite is sent without
		// an fimage part.
		if( item.picPath!=null&& new File( item.picPath).exists() ){

			FileItem picItem = new FileItem( item.picPath );
			mFileParams = new HashMap<String, FileItem>();
			mFileParams.put("fimage", picItem);
			
		}
		// An unset or empty session token is sent as "".
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken) ? "" : GlobalSet.secrettoken);
	}

	/**
	 * A null name or value is ignored, not stored.
	 */
	public void put(String name, String value) {
		if (name != null &&  value!=null) {
			mTextParams.put(name, value);
		}
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// No timestamp is kept: the getter returns null and the setter discards its value.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Class<CollectAddResponse> getResponseClass() {
		return CollectAddResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {

	}

	public String toString() {

		return mTextParams.toString();
	}

	public Map<String, FileItem> getFileParams() {
		return mFileParams;
	}


}
