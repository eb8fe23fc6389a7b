/*
 * Turns the add-custom-group reply into this object. A failing code fills solution and message. A
 * code of "1" parses the new group from the same Reader into a CustomGroupData. Errors are logged,
 * not thrown, so callers check code and mCustomGroupData.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.response.GetCustomGroupResponse.CustomGroupData;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to AddCustomGroupRequest. On code "1" the new group (cgroupid, cgroupname, sequ,
 * jianpin, mcount) is read into mCustomGroupData.
 */
public class AddCustomGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String solution;
	private String message;
	public CustomGroupData mCustomGroupData;

	@Override
	public AddCustomGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// A missing code reads as null, which "1".equalsIgnoreCase rejects, so it is
				// handled as a failure.
				if (!"1".equalsIgnoreCase(this.code)) {
					this.solution = (String) reader.getPrimitiveObject("solution");
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					// mCustomGroupData stays null on any failing code or when its parsing throws,
					// so check it before use.
					this.mCustomGroupData = new CustomGroupData().parseReader(reader);
				}
			} catch (Exception e) {
				Log.e("AddCustomGroupResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}
}
