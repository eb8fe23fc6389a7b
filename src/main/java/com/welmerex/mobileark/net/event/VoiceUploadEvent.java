/*
 * Describes one chunk of a voice file upload and mirrors the notice upload request, with its own
 * request code. The headers carry the file id, length, chunk index, Base64 file name, type, device
 * esn, and a Base64 param block with the ecid, login id and token. The body is left to the base
 * class. getFileEntity turns filePath and the 1-based index into the entity for that chunk. The
 * fields are read when headers and entity are requested, so they must be set first.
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

/**
 * The public fileid, index, fileName and type default to "" and length to 0. This lets
 * getHttpReqHead run before any setter without a null fileName. folderid, foldername and filePath
 * are only stored and returned.
 */
public class VoiceUploadEvent extends BaseRequest {
    /**
     * 文件id
     */
    public String fileid = "";
    /**
     * 文件长度
     */
    public long length;
    /**
     * 断点续传起始点(第一块从1开始)
     */
    public String index = "";
    /**
     * 文件名称
     */
    public String fileName = "";
    
    /**
     * 文件类型
     */
	public String type = "";
	
	/**
	 * 文件夹id
	 */
	private String folderid;
	
	/**
     * 文件夹名称
     */
	private String foldername;
	
	/**
     * 文件路径
     */
	private String filePath;
	
	/**
     * 通信环境ID
     */
	private String ecid;
	
	/**
     * 登陆id
     */
	private String loginid;
	
	/**
     * 登陆令牌
     */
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

	/**
     * 构造方法
     */
	public VoiceUploadEvent() {
		// Passes this request's fixed code to the base class; everything else is set through
		// setters or the public fields.
		super(36897);
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		
		// Headers are appended after the base call in a fixed order, ending with the Base64 param
		// block.
		headList.add(new BasicHeader("Connection","close"));
		headList.add(new BasicHeader("fileid", fileid));
		headList.add(new BasicHeader("length", length + ""));
		headList.add(new BasicHeader("index", index));
		
		// The file name is Base64-encoded from its platform-default-charset bytes, so any
		// characters fit in the header value.
		String encode = Base64Util.encode(fileName.getBytes());		
		headList.add(new BasicHeader("fileName", new String(encode)));
		
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));
		// The esn depends on Global already holding a context.
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global.getInstance().getContext())));
		
		String param = getParam();
		headList.add(new BasicHeader("param", param));
		return headList;
	}
	
	/**
	 * Wraps the ecid, loginid, token and Base64 file name in an inner object under "param", next
	 * to type "noticefile", then Base64-encodes the JSON text. Separate catches keep one failed
	 * put from dropping later keys, and null values are omitted.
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
		// Only the base body is used; the voice data comes through getFileEntity.
		return super.getHttpReqBody();
	}
	
	public FileByPointEntity getFileEntity(){
	
		FileByPointEntity result = null;
		// An empty index means no entity is produced and null is returned.
		if(StringUtils.isEmpty(index))
			return result;
		
		// When index is non-empty, filePath must be non-null, or new File throws
		// NullPointerException. A missing file or a directory gives null.
		File upfile = new File(filePath);
		if(upfile!=null && upfile.exists() && !upfile.isDirectory())
		{
			try {
				// index counts chunks from 1, so "1" maps to 0 and "4" to 3. A non-numeric index
				// prints a trace and returns null.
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
