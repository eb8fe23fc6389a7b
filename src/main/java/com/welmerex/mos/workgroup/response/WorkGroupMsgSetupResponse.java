/*
 * Parses a workgroup message-setup response from the reader's flat keys: the inherited code, plus
 * solution and message only when the code differs from "100000". getMessage substitutes a
 * localized server-not-found text when message stays empty.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

public class WorkGroupMsgSetupResponse extends FhContactResponse {

	
	private String solution;    //解决方案
	private String message;     //错误描述 

	@SuppressLint("NewApi")
	public WorkGroupMsgSetupResponse parseReader(Reader reader) {
		if (reader != null) {
		    try {
					this.code = (String) reader.getPrimitiveObject("code");
					if(!"100000".equalsIgnoreCase(this.code)){
						this.solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
						// "error_message" is used only when "message" is absent; exceptions while
						// reading are logged and the partly filled instance is returned.
						if(message == null)
							message = (String) reader.getPrimitiveObject("error_message");
					}
				
			} catch (Exception e) {
				Log.e(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		if(StringUtil.isEmpty(message)){
			message = Global.getInstance().getContext().getResources().getString(R.string.mobark_contact_servernotfound_text);
		}
		return message;
	}

	public String getSolution() {
		return solution;
	}

	
}
