/*
 * Parses a workgroup nickname-set response into the inherited code plus a total, solution and
 * message. parseReader first looks up a file path under the reader's "mapps.wg.group.nickset" key.
 * When that file exists and is non-empty, it streams the file's top-level JSON object; otherwise
 * it reads code, solution and message straight from the reader. getMessage falls back to a
 * localized server-not-found string when no message was parsed, and stores that string in the
 * field.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;

public class WGNickSetResponse extends FhContactResponse {

	
	/**
	 * Stays 0 unless the file branch meets a "total" key, whose string value StringUtils.ObjtoInt
	 * converts.
	 */
	private int total = 0;//	总数
	private String solution;    //解决方案
	private String message;     //错误描述 

	@SuppressLint("NewApi")
	public WGNickSetResponse parseReader(Reader reader) {
		if (reader != null) {
		    try {
		    	String wgNickSet = (String) reader.getPrimitiveObject("mapps.wg.group.nickset");
		    	// A null path becomes empty so new File does not throw; an empty path fails
		    	// exists() and sends control to the reader branch.
		    	if(wgNickSet == null){
		    		wgNickSet = "";
		    	}
		        File fjson = new File(wgNickSet);
				if (fjson.exists() && fjson.length() > 0) {
					
				    JsonReader json = new JsonReader(new FileReader(fjson));
				    try {
				    json.beginObject();
				    while (json.hasNext()) {
				    	String name = json.nextName();
						// Either spelling fills message; when both appear, the later one in the
						// file wins.
						if("message".equalsIgnoreCase(name) || "error_message".equalsIgnoreCase(name)){
							message = json.nextString();	 
						}else if("code".equalsIgnoreCase(name)){
							this.code = json.nextString();
						}else if("total".equalsIgnoreCase(name)){
							this.total = StringUtils.ObjtoInt(json.nextString());
						}else if("solution".equalsIgnoreCase(name)){
							this.solution = json.nextString();
						}else{
							
							// Unknown keys must be skipped so the JSON reader is positioned at the
							// next name.
							json.skipValue();
							Log.d(getClass().getSimpleName() + ".parseReader():  json skipValue == " + name);
						}
					}
				    json.endObject();
				    } finally {
				    json.close();
				    }
					
				}else{
					// 100000请求成功
					this.code = (String) reader.getPrimitiveObject("code");
					// Solution and message are read only for codes other than "100000", so a
					// success leaves them null.
					if(!"100000".equalsIgnoreCase(this.code)){
						this.solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
						if(message == null)
							message = (String) reader.getPrimitiveObject("error_message");
					}
				}
				
			} catch (Exception e) {
				// Any parse or I/O failure is logged and swallowed; fields keep whatever was set
				// before the failure, and the instance is still returned.
				Log.e(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		// A null or empty message is replaced once; later calls return the stored fallback.
		if(StringUtil.isEmpty(message)){
			message = Global.getInstance().getContext().getResources().getString(R.string.mobark_contact_servernotfound_text);
		}
		return message;
	}

	public String getSolution() {
		return solution;
	}

}
