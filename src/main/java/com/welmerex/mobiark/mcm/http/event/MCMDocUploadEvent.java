/*
 * Describes one file upload request sent to the upload URL, since the constructor passes
 * EVE_LOGFILEUPLOAD. All file data travels in headers. The caller sets fileid, length, index,
 * fileName, type and the folder fields, then getHttpReqHead packs them together with a Base64 JSON
 * param header built from the folder fields and the saved PersonInfo. This class does not call the
 * base header method, so no User-Agent, Cookie or serverip headers are added, and Connection is
 * close.
 */
package com.welmerex.mobiark.mcm.http.event;

import android.content.Context;

import com.welmerex.mobiark.mcm.DocumentInfo;
import com.welmerex.mobiark.mcm.PersonInfo;
import com.welmerex.mobiark.mcm.util.Base64Util;
import com.welmerex.mobiark.mcm.util.MCMUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MCMDocUploadEvent extends BaseRequest {
	private String foldername;
	private String foldertype;
	private String folderid;
	public static final String type_document = "document";
	public String fileid;
	public long length; // 文件大小
	public String index;
	public String fileName;
	public String type;

	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	private String filePath;
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	/**
	 * Kept from the constructor; getParam reads credentials from it, not from the settings passed
	 * to getHttpReqHead.
	 */
	private PersonInfo settings;
	public MCMDocUploadEvent(PersonInfo settings) {
		super(EVE_LOGFILEUPLOAD);
		this.settings = settings;
		// Empty strings, not null, so the header values and fileName.getBytes() below have a value
		// even when the caller never sets them.
		fileid = "";
		index = "";
		fileName = "";
		type = "";
	}

	@Override
	public ArrayList<Header> getHttpReqHead(PersonInfo settinginfo,
			Context context) {
		headList.add(new BasicHeader("Connection", "close"));
		headList.add(new BasicHeader("fileid", fileid));
		// Sent as the decimal string of length, which is 0 unless setLength was called.
		headList.add(new BasicHeader("length", length + ""));
		headList.add(new BasicHeader("index", index));
		// The name's bytes, in the platform default charset, are Base64 encoded, so the header
		// value holds only Base64 characters.
		headList.add(new BasicHeader("fileName", new String(Base64Util.encodeBase64(fileName.getBytes(), false))));
		headList.add(new BasicHeader("type", type));//文件类型
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));
		headList.add(new BasicHeader("esn", MCMUtils.getImei(context)));
		headList.add(new BasicHeader("param", getParam()));

		return headList;
	}
	/**
	 * Result shape before encoding: {"type":"document","param":{...}}. Each put sits in its own
	 * try, so one failing key does not stop the others.
	 */
	private String getParam() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("type", type_document);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject paramJson = new JSONObject();
		// With foldertype null no folderid is added; the SHARE folder type adds fixed appid and
		// appname values besides folderid.
		if (foldertype != null) {
			if (DocumentInfo.FILE_TYPE.SHARE.getValue().equals(foldertype)) {
				try {
					paramJson.put("folderid", folderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					paramJson.put("appid", "im");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					paramJson.put("appname", "即时通讯");
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			} else {
				try {
					paramJson.put("folderid", folderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			paramJson.put("ecid", settings.getEcid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			paramJson.put("password", settings.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			paramJson.put("loginid", settings.getLoginid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// org.json put with a null value removes the key, so foldertype, token and the
			// credentials are left out of param when they are null.
			paramJson.put("foldertype", foldertype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			paramJson.put("token", settings.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("param", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		// The whole JSON text is Base64 encoded so it fits in a single header value.
		byte[] encode = Base64Util.encodeBase64(body.toString().getBytes());
		return new String(encode);  

	}
	
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFoldertype() {
		return foldertype;
	}
	public String getFolderid() {
		return folderid;
	}
}
