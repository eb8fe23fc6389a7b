/*
 * Reads the reply to a system-parameter request: code, then either the error text or the list of
 * key/value pairs. The list reading is shared through readSysParams, which LoginResponse also
 * calls on a successful login. Parse errors are logged, and the response is returned as filled so
 * far.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to GetSysParamRequest: the asked parameters as key/value pairs under "sysparams".
 */
public class GetSysParamResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	private List<SysParam> sysParamList;

	@Override
	public GetSysParamResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// A null code fails this test too, so sysParamList stays null unless the reply is
				// a success.
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					this.sysParamList = readSysParams(reader);
				}
			} catch (Exception e) {
				Log.e("GetSysParamResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * The key/value pairs under "sysparams" of a reply; null when absent.
	 */
	static List<SysParam> readSysParams(Reader reader) throws ApiException {
		// Each "sysparam" entry is built as a SysParam and filled by its parseReader.
		return (List<SysParam>) reader.getListObjects("sysparams", "sysparam", SysParam.class);
	}

	public List<SysParam> getSysParamList() {
		return sysParamList;
	}

	public String getMessage() {
		return message;
	}

	public static final class SysParam implements Serializable {

		private static final long serialVersionUID = 1L;

		public String key;
		public String value;

		public SysParam parseReader(Reader reader) {
			if (reader != null) {
				this.key = (String) reader.getPrimitiveObject("key");
				Object v = reader.getPrimitiveObject("value");
				// The value is turned into text, so 30 arrives as "30"; the key is cast and must
				// already be text.
				this.value = v == null ? null : String.valueOf(v);
			}
			return this;
		}
	}
}
