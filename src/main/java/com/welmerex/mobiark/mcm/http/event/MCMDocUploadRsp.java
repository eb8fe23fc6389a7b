/*
 * Reads an upload reply. Besides the base success case it also reads the server's "index" when
 * resultcode is "1", and it has one check for each further resultcode string: "1", "2", "-2" and
 * "-3".
 */
package com.welmerex.mobiark.mcm.http.event;

import org.apache.http.HttpResponse;

public class MCMDocUploadRsp extends MCMLogFileUpLoadRsp {
	
	public MCMDocUploadRsp() {
		super();
	}
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		// super.init already reads index when isOK holds; it is read again here so that code "1"
		// also gets it.
		if (isOK() || isGoUpload()) {
			try {
				upLoadIndex = jso.getString("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isGoUpload() {
		return (resultcode != null) && ("1".equals(resultcode));
	}

	public boolean isFileExist() {
		return (resultcode != null) && ("2".equals(resultcode));
	}
	
	public boolean isMd5Diff(){
		return (resultcode != null) && ("-2".equals(resultcode));
	}

	public boolean isNoPermit() {
		return (resultcode != null) && ("-3".equals(resultcode));
	}
}
