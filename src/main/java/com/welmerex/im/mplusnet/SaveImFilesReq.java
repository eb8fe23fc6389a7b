/*
 * Builds the SAVEIMFILES request, which registers an uploaded file's metadata with the server. The
 * constructor stores the metadata as strings. getHttpReqHead appends the command header to the
 * inherited header list, and getHttpReqBody writes the fields into the inherited json object as a
 * version 3.0 JSON body.
 */
package com.welmerex.im.mplusnet;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class SaveImFilesReq extends BaseRequest{
	private String fileid = "";
	private String filesize = "";
	private String filename = "";
	private String slicesize = "";
	private String slicenum = "";
	private String appid = "";
	private String filemd5 = "";
	
	
	public SaveImFilesReq(String fileid, String filesize, String filename,
			String slicesize, String slicenum, String appid,String filemd5) {
		super(16400);
		
		this.fileid = fileid;
		this.filesize = filesize;
		this.filename = filename;
		this.slicesize = slicesize;
		this.slicenum = slicenum;
		this.appid = appid;
		// A null MD5 becomes an empty string, so the body always carries a filemd5 string; the
		// other arguments are stored exactly as given.
		if(filemd5==null){
			this.filemd5 = "";
		}else{
			this.filemd5 = filemd5;
		}
		
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd",
				"SAVEIMFILES"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer body = new StringBuffer();
		 try {
	            json.put("version", "3.0");
	            json.put("fileid", fileid);
	            json.put("filesize", filesize);
	            json.put("filename", filename);
	            json.put("slicesize", slicesize);
	            json.put("slicenum", slicenum);
	            json.put("appid", appid);
	            json.put("filemd5", filemd5);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        body.append(json.toString());
	        return body.toString();
	}

}
