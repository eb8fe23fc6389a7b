package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to mapps.contact.group.get: the organization's groups (departments) under "groups".
 */
public class GetGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	private List<GroupData> allGroupData;

	@Override
	public GetGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					this.allGroupData = (List<GroupData>) reader.getListObjects("groups", "group", GroupData.class);
				}
			} catch (Exception e) {
				Log.e("GetGroupResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public List<GroupData> getAllGroupData() {
		return allGroupData;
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
