/*
 * Extends the log file upload response to read an upload index and to classify the result code by
 * exact string match.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.rsp.more.LogFileUpLoadRsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

public class DocUploadRsp extends LogFileUpLoadRsp {
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// The index is read on success and also when resultcode is "1"; a missing key is printed
		// and leaves upLoadIndex as it was.
		if(isOK() || isGoUpload()) {
			try {
				upLoadIndex = jso.getString("index");
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Each of these four checks is true for one exact code string only, so a null or empty
	 * resultcode makes every one false.
	 */
	public boolean isGoUpload() {
		return (StringUtils.isNotEmpty(resultcode) && "1".equals(resultcode));
	}
	
	public boolean isFileExist() {
		return (StringUtils.isNotEmpty(resultcode) && "2".equals(resultcode));
	}
	
	public boolean isMd5Diff() {
		return (StringUtils.isNotEmpty(resultcode) && "-2".equals(resultcode));
	}
	
	public boolean isNoPermit() {
		return (StringUtils.isNotEmpty(resultcode) && "-3".equals(resultcode));
	}

}
