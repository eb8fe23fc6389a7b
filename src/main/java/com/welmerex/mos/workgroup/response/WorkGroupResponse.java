package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.util.List;

/**
 * A reply of the work circle server: code "100000" is success, any other code fails with message
 * (or error_message) and solution. Replies with data read it in parseData, only on success.
 * A reply without data is read by this class itself; its "id" (the id of what was created, such
 * as a new reply) is kept. The people a successful reply names ("userInfo") are remembered.
 */
public class WorkGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	public static final String WG_OK = "100000";

	private String message;
	private String solution;
	private String id;

	@Override
	public WorkGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				Object c = reader.getPrimitiveObject("code");
				this.code = c == null ? null : String.valueOf(c);
				if (isWgOk()) {
					Object i = reader.getPrimitiveObject("id");
					id = i == null ? null : String.valueOf(i);
					readPersons(reader);
					parseData(reader);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * The people a reply names come under "userInfo"; they go into the person map of
	 * MAWorkGroupManager, where the models look their ids up.
	 */
	private static void readPersons(Reader reader) throws Exception {
		List<WorkGroupPersoninfo> persons = (List<WorkGroupPersoninfo>) reader.getListObjects("userInfo", "userInfo",
				WorkGroupPersoninfo.class);
		if (persons != null) {
			for (WorkGroupPersoninfo p : persons) {
				if (StringUtil.areNotEmpty(p.userid)) {
					MAWorkGroupManager.getInstance().getPersoninfoMap().put(p.userid, p);
				}
			}
		}
	}

	/**
	 * Reads the data of a successful reply.
	 */
	protected void parseData(Reader reader) throws Exception {
	}

	public boolean isWgOk() {
		return WG_OK.equals(code);
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

	public String getId() {
		return id;
	}
}
