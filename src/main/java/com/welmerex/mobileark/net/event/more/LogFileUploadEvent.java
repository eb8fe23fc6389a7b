/*
 * Uploads a log archive so that an interrupted upload can resume. The caller sets the public
 * fields. getHttpReqHead turns them into headers: the file name and a JSON account block are
 * Base64-encoded, and the device id comes from AppConstant.getImei. getFileEntity then opens the
 * file at the position given by index.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.entity.FileByPointEntity;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.util.Base64Util;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日志压缩包（断点续传）。文件信息放在请求头，文件内容由 getFileEntity 从 index 处起发送。
 * type 为 "checkindex" 时只询问续传位置。
 */
public class LogFileUploadEvent extends BaseRequest {

	/**
	 * The text fields start as "" so the headers built from them carry empty values until a caller
	 * sets them.
	 */
	public String fileid = "";
	public long length;
	/**
	 * Kept as text and parsed only in getFileEntity, so a non-numeric value is noticed there and
	 * nowhere else.
	 */
	public String index = "";
	public String fileName = "";
	public String type = "";
	public String filePath;

	public LogFileUploadEvent() {
		super(36867);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("Connection", "close"));
		headList.add(new BasicHeader("fileid", fileid));
		headList.add(new BasicHeader("length", length + ""));
		headList.add(new BasicHeader("index", index));
		// The name is Base64-encoded from its bytes in the platform default charset, which is
		// UTF-8 on Android.
		headList.add(new BasicHeader("fileName", new String(Base64Util.encode(fileName.getBytes()))));
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global.getInstance().getContext())));
		// The param header is rebuilt on every call, so it reflects the account and token current
		// at that moment.
		headList.add(new BasicHeader("param", getParam()));
		return headList;
	}

	/**
	 * {"type":"logfile","param":{ecid, loginid, token}}，整体 Base64
	 */
	private String getParam() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "logfile");
			JSONObject param = new JSONObject();
			param.put("ecid", Global.getInstance().getSettinfo().getEcid());
			param.put("loginid", Global.getInstance().getPersonInfo().getAccount());
			param.put("token", GlobalSet.secrettoken);
			json.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the partly filled object is still encoded and sent.
		return new String(Base64Util.encode(json.toString().getBytes()));
	}

	/**
	 * 从 index（从 1 数）处起的文件内容；index 为空、文件不存在或 index 非数字时为 null
	 */
	public FileByPointEntity getFileEntity() {
		// An empty index means there is no resume position, so no body is produced; a null path is
		// treated the same way.
		if (StringUtils.isEmpty(index) || filePath == null) {
			return null;
		}
		File upfile = new File(filePath);
		if (!upfile.exists() || upfile.isDirectory()) {
			return null;
		}
		try {
			// index is counted from 1, so "1" starts at position 0 and "1025" at 1024; a value
			// such as "abc" throws, is caught, and gives null.
			return new FileByPointEntity(upfile, Integer.parseInt(index) - 1, "application/octet-stream");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}
}
