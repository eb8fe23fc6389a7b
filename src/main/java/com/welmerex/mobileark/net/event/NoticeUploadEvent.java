/*
 * Describes one chunk of a notice attachment upload. The headers carry the file id, length,
 * 1-based chunk index, Base64 file name, type and device esn. They also carry a Base64-encoded
 * JSON param block holding the ecid, login id and token. The body is left to the base class.
 * getFileEntity turns filePath and index into the entity for that chunk. Both headers and entity
 * read the fields when called, so the fields must be set before either is requested.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.entity.FileByPointEntity;
import com.welmerex.util.Base64Util;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeUploadEvent extends BaseRequest {
	
	/**
	 * The public fields default to "" and length to 0, so headers can be built before any setter
	 * runs without hitting a null name.
	 */
	public String fileid = "";
	
	public long length;
	
	public String index = "";
	
	public String fileName = "";
    
	public String type = "";
	
	private String folderid;
	
	private String foldername;		
	
	private String filePath;
	
	private String ecid;
	
	private String loginid;
	
	private String token;
	
	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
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

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public NoticeUploadEvent() {
		super(36886);
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Connection: close asks the server to close the connection after this chunk's response.
		headList.add(new BasicHeader("Connection","close"));
		headList.add(new BasicHeader("fileid", fileid));
		// length is sent as decimal text, so 2048 becomes "2048".
		headList.add(new BasicHeader("length", length + ""));
		headList.add(new BasicHeader("index", index));
		
		// The name is Base64-encoded from its platform-default-charset bytes, so a non-ASCII name
		// still fits in a header.
		String encode = Base64Util.encode(fileName.getBytes());		
		headList.add(new BasicHeader("fileName", new String(encode)));
		
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));
		// The esn is taken from the global context, not from a field, so Global must hold a
		// context before headers are built.
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global.getInstance().getContext())));
		
		String param = getParam();
		headList.add(new BasicHeader("param", param));
		return headList;
	}

	/**
	 * Builds {"type":"noticefile","param":{...}}. The inner object has an empty passwd and
	 * foldertype, the Base64 file name, ecid, loginid and token. The whole JSON text is then
	 * Base64-encoded into one header value. Each put has its own catch, so one failure leaves the
	 * other keys in place. Null ecid, loginid or token are left out by org.json.
	 */
	private String getParam() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject json = new JSONObject();
		try {
			json.put("type", "noticefile");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONObject json1 = new JSONObject();
		try {
			json1.put("passwd", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json1.put("folderid", fileid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json1.put("foldertype", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json1.put("filename", new String(Base64Util.encode(fileName.getBytes())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json1.put("ecid", ecid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json1.put("loginid", loginid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json1.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json.put("param", json1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sb.append(json.toString());
		String encode = Base64Util.encode(sb.toString().getBytes());				
		return new String(encode);
	}

	@Override
	public String getHttpReqBody() {
		// Adds nothing to the base body; the file itself is handed over separately through
		// getFileEntity.
		return super.getHttpReqBody();
	}
	
	public FileByPointEntity getFileEntity(){
	
		FileByPointEntity result = null;
		// Returns null if index is empty, if filePath is not an existing regular file, or if index
		// is not an integer.
		if(StringUtils.isEmpty(index))
			return result;
		
		// filePath must be set once index is non-empty, because new File(null) throws
		// NullPointerException.
		File upfile = new File(filePath);
		if(upfile!=null && upfile.exists() && !upfile.isDirectory())
		{
			try {
				// index is 1-based and is shifted down by one, so index "3" passes 2 to the
				// entity.
				int _index = Integer.parseInt(index);
				result = new FileByPointEntity(upfile, _index-1, "application/octet-stream");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
			
		return result;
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

	public String getFolderid() {
		return folderid;
	}
	

}
