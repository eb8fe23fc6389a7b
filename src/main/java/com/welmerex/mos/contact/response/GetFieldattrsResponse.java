/*
 * Reads the contact-card field definitions through ContactListResponse, which fills list from the
 * "field" children of "list" on code "1". Each FieldattrsData holds one field's name, code,
 * attributes, order, group and value type. fieldpro and defaultvalue fall back to "0" and "" when
 * the reply lacks them.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.contact.getfieldattrs: the fields of a contact card, their order, group and
 * visibility ("fieldpro" "1" shows a field only to members of a high enough level).
 */
public class GetFieldattrsResponse extends ContactListResponse<GetFieldattrsResponse.FieldattrsData> {

	private static final long serialVersionUID = 1L;

	public GetFieldattrsResponse() {
		// Starting with an empty ArrayList means getFieldattrs returns an empty list rather than
		// null when the reply fails or lacks "list".
		super("list", "field", FieldattrsData.class, new ArrayList<FieldattrsData>());
	}

	public List<FieldattrsData> getFieldattrs() {
		return list;
	}

	public static final class FieldattrsData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String fieldname;
		public String fieldcode;
		public String fieldattr;
		public int fieldorder;
		public int fieldgroup;
		public String fieldpro = "0";
		public String valuetype;
		public String defaultvalue = "";

		public FieldattrsData parseReader(Reader reader) {
			if (reader != null) {
				this.fieldname = (String) reader.getPrimitiveObject("fieldname");
				this.fieldcode = (String) reader.getPrimitiveObject("fieldcode");
				this.fieldattr = (String) reader.getPrimitiveObject("fieldattr");
				Object order = reader.getPrimitiveObject("fieldorder");
				// Order and group accept numbers or numeric text through toString, and missing
				// values give 0; e.g. "3" gives 3. Non-numeric text throws NumberFormatException
				// out of this method.
				this.fieldorder = order == null ? 0 : Integer.parseInt(order.toString());
				Object group = reader.getPrimitiveObject("fieldgroup");
				this.fieldgroup = group == null ? 0 : Integer.parseInt(group.toString());
				this.valuetype = (String) reader.getPrimitiveObject("valuetype");
				// Unlike the other fields, fieldpro and defaultvalue are checked with
				// hasReturnField, so an absent field resets them to "0" and "".
				this.fieldpro = reader.hasReturnField("fieldpro") ? (String) reader.getPrimitiveObject("fieldpro") : "0";
				this.defaultvalue = reader.hasReturnField("defaultvalue") ? (String) reader.getPrimitiveObject("defaultvalue") : "";
			}
			return this;
		}
	}
}
