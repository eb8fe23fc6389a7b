/*
 * Describes one chunk of a document upload entirely through HTTP headers: file identity, chunk
 * index, length, a Base64 file name and a Base64 JSON "param" header that says where the file
 * goes. Callers set the public fields and the folder setters before the request layer calls
 * getHttpReqHead. That method calls getParam, which reads the folder fields together with shared
 * state from Global and GlobalSet.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.util.Base64Util;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class DocUploadEvent extends BaseRequest {

	/**
	 * Header values are taken straight from these fields; the empty-string defaults keep
	 * BasicHeader from getting null for anything a caller did not set, and length defaults to 0.
	 */
	public String fileid="";
	public long length;
	public String index="";
	public String fileName="";
	public String type="";
	private String filePath;
	private String foldername;
	private String folderid;
	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	private String foldertype;
	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public DocUploadEvent() {
		super(36867);
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("Connection","close"));
		headList.add(new BasicHeader("fileid", fileid));
		// Concatenation with an empty string turns the long into its decimal text, e.g. 1048576
		// becomes "1048576".
		headList.add(new BasicHeader("length", length+""));
		headList.add(new BasicHeader("index", index));
		// getBytes uses the platform default charset, so the bytes that get Base64-encoded, and
		// hence the header, depend on that charset for non-ASCII names.
		headList.add(new BasicHeader("fileName", new String(Base64Util.encode(fileName.getBytes()))));
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global
				.getInstance().getContext())));
		headList.add(new BasicHeader("param", getParam()));
		return headList;
	}
	
	/**
	 * Produces Base64 of {"type":"document","param":{...}}, where the inner object carries the
	 * folder target, ecid, loginid, foldertype and token.
	 */
	private String getParam() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "document");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json1 = new JSONObject();
		// When foldertype is empty, neither folderid nor the app fields are written. The SHARE
		// type sends an empty folderid plus a fixed appid and appname; any other type sends the
		// stored folderid.
		if(StringUtils.isNotEmpty(foldertype)){
			if(DocumentList.FILE_TYPE.SHARE.getValue().equals(foldertype)){
				try {
					json1.put("folderid", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					json1.put("appid", "im");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					json1.put("appname", "即时通讯");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					json1.put("folderid", folderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Each put has its own try, so a failure on one key does not stop the keys after it. These
		// values are read from the global singletons when the header is built, not when the event
		// is created.
		try {
			json1.put("ecid", Global.getInstance().getSettinfo().getEcid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json1.put("loginid", Global.getInstance().getPersonInfo()
					.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A null foldertype removes the key in org.json, so it is only sent once set.
			json1.put("foldertype", foldertype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json1.put("token", GlobalSet.secrettoken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("param", json1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		String encode=Base64Util.encode(body.toString().getBytes());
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
