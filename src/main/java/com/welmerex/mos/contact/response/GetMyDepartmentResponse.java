/*
 * Maps the reply listing the user's own groups onto the list held by the generic contact-list base
 * class, read either through the Reader mapping or from a JsonReader stream.
 */
package com.welmerex.mos.contact.response;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.contact.online.mydepartment: the groups the user belongs to, under "groups".
 */
public class GetMyDepartmentResponse extends ContactListResponse<GetMyDepartmentResponse.MyDepartmentGroupData> {

	private static final long serialVersionUID = 1L;

	public GetMyDepartmentResponse() {
		super("groups", "group", MyDepartmentGroupData.class, new ArrayList<MyDepartmentGroupData>());
	}

	/**
	 * Returns the base class's list itself, not a copy, so changes made by the caller show up in
	 * this response.
	 */
	public List<MyDepartmentGroupData> getMyGroups() {
		return list;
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
				// text stringifies numeric values, so a groupid sent as a number still arrives as
				// text.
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
					// Keys match regardless of case; unknown ones are skipped, and endObject then
					// leaves the stream after this object.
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
