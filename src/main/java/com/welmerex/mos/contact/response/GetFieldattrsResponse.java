package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.contact.getfieldattrs: the fields of a contact card, their order, group and
 * visibility ("fieldpro" "1" shows a field only to members of a high enough level).
 */
public class GetFieldattrsResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	private List<FieldattrsData> fieldattrs = new ArrayList<FieldattrsData>();

	@Override
	public GetFieldattrsResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else if (reader.hasReturnField("list")) {
					this.fieldattrs = (List<FieldattrsData>) reader.getListObjects("list", "field", FieldattrsData.class);
				}
			} catch (Exception e) {
				Log.e("GetFieldattrsResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public List<FieldattrsData> getFieldattrs() {
		return fieldattrs;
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
				this.fieldorder = order == null ? 0 : Integer.parseInt(order.toString());
				Object group = reader.getPrimitiveObject("fieldgroup");
				this.fieldgroup = group == null ? 0 : Integer.parseInt(group.toString());
				this.valuetype = (String) reader.getPrimitiveObject("valuetype");
				this.fieldpro = reader.hasReturnField("fieldpro") ? (String) reader.getPrimitiveObject("fieldpro") : "0";
				this.defaultvalue = reader.hasReturnField("defaultvalue") ? (String) reader.getPrimitiveObject("defaultvalue") : "";
			}
			return this;
		}
	}
}
