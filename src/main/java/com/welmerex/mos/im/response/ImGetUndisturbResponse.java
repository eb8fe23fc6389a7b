/*
 * Reads the reply to the do-not-disturb list request: the code, the list of ImDisturb entries
 * under "undisturbs", and the top-level loginid, displayname and imaccount. An error message is
 * read only when the code is not "1".
 */
package com.welmerex.mos.im.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.im.model.ImDisturb;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

public class ImGetUndisturbResponse extends FhContactResponse {
	private String message;
	private String loginId;
	private String displayName;
	private String imAccount;
	private List<ImDisturb> unDisturbList;

	public ImGetUndisturbResponse parseReader(Reader reader) {

		if (reader != null) {
            try {
			code = (String) reader.getPrimitiveObject("code");
			// Each list element is built as an ImDisturb through its Reader parse; the cast to a
			// typed list is unchecked.
			unDisturbList = (List<ImDisturb>) reader.getListObjects("undisturbs", "undisturbs", ImDisturb.class);
			loginId = (String) reader.getPrimitiveObject("loginid");
			displayName = (String) reader.getPrimitiveObject("displayname");
			imAccount = (String) reader.getPrimitiveObject("imaccount");

			// A failure in any earlier read skips the rest, leaving later fields null; it is
			// logged, not thrown. Here "message" is tried first, then "error_message".
			if (!"1".equalsIgnoreCase(code)) {
				message = (String) reader.getPrimitiveObject("message");
				if (message == null) {
					message = (String) reader.getPrimitiveObject("error_message");
				}
			}
		} catch (Exception e) {
                Log.e("ImGetUndisturbResponse.parseReader(): " + e.getMessage());
            }
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<ImDisturb> getUnDisturbList() {
		return unDisturbList;
	}

	public String getImAccount() {
		return imAccount;
	}

}
