package com.welmerex.mos.contact.response;

import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.contact.online.mydepartment: the groups the user belongs to, under "groups".
 */
public class GetMyDepartmentResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	private List<MyDepartmentGroupData> myGroups = new ArrayList<MyDepartmentGroupData>();

	@Override
	public GetMyDepartmentResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else if (reader.hasReturnField("groups")) {
					this.myGroups = (List<MyDepartmentGroupData>) reader.getListObjects("groups", "group", MyDepartmentGroupData.class);
				}
			} catch (Exception e) {
				Log.e("GetMyDepartmentResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public List<MyDepartmentGroupData> getMyGroups() {
		return myGroups;
	}

	/**
	 * One group of the user: id, full id path and name.
	 */
	public static final class MyDepartmentGroupData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String groupid;
		public String groupfullid;
		public String groupname;

		public MyDepartmentGroupData parseReader(Reader reader) {
			if (reader != null) {
				this.groupid = LoginResponse.text(reader, "groupid");
				this.groupfullid = LoginResponse.text(reader, "groupfullid");
				this.groupname = LoginResponse.text(reader, "groupname");
			}
			return this;
		}

		public MyDepartmentGroupData parseReader(JsonReader reader) throws Exception {
			if (reader != null) {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if ("groupid".equalsIgnoreCase(name)) {
						this.groupid = reader.nextString();
					} else if ("groupfullid".equalsIgnoreCase(name)) {
						this.groupfullid = reader.nextString();
					} else if ("groupname".equalsIgnoreCase(name)) {
						this.groupname = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			return this;
		}
	}
}
