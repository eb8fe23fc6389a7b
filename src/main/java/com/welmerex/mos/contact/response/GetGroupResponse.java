package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to mapps.contact.group.get: the organization's groups (departments) under "groups".
 */
public class GetGroupResponse extends ContactListResponse<GetGroupResponse.GroupData> {

	private static final long serialVersionUID = 1L;

	public GetGroupResponse() {
		super("groups", "group", GroupData.class, null);
	}

	public List<GroupData> getAllGroupData() {
		return list;
	}

	/**
	 * One group: its id, parent (null for a top group), short and full name, pinyin, member
	 * count and whether the user may see it (has_privilege above 0).
	 */
	public static final class GroupData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String group_id;
		public String mParentgroupId;
		public String mName;
		public String mFullName;
		public String mPinYin;
		public Object mCountAll;
		public int has_privilege = 1;

		public GroupData parseReader(Reader reader) {
			if (reader != null) {
				this.group_id = LoginResponse.text(reader, "group_id");
				this.mParentgroupId = LoginResponse.text(reader, "parent_id");
				this.mName = LoginResponse.text(reader, "name");
				this.mFullName = LoginResponse.text(reader, "fullname");
				this.mPinYin = LoginResponse.text(reader, "pinyin");
				this.mCountAll = reader.getPrimitiveObject("count");
				if (reader.hasReturnField("has_privilege")) {
					this.has_privilege = new GetGroupResponse().ObjtoInt(reader.getPrimitiveObject("has_privilege"));
				}
			}
			return this;
		}
	}
}
