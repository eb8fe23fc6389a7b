/*
 * Parses the reply to a friend-group change. Code "1" reads the group fields from the same Reader
 * into a TypeInfo, and any other code keeps only the message. TypeInfo is also the input of
 * FriendtypeHandleRequest and the element type GetFriendtypeResponse lists, so its parseReader
 * reads each field only when present.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

/**
 * Reply to FriendtypeHandleRequest: on code "1" the friend group as the server now holds it
 * (typeid, typename, deletable, sequ, timestamp).
 */
public class FriendtypeHandleResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	public TypeInfo typeinfo;

	@Override
	public FriendtypeHandleResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					// An exception thrown inside TypeInfo.parseReader is caught and logged here,
					// leaving typeinfo null.
					this.typeinfo = new TypeInfo().parseReader(reader);
				}
			} catch (Exception e) {
				Log.e("FriendtypeHandleResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A friend group. sequ -1 means no position was given; allcount and onlinecount are counted
	 * locally from the friend table.
	 */
	public static final class TypeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String typeid;
		public String typename;
		public String deletable;
		/**
		 * Starts at -1, so a group read without a sequ field is not sent back with a position by
		 * FriendtypeHandleRequest.
		 */
		public int sequ = -1;
		public long timestamp;
		public int allcount;
		public int onlinecount;

		/**
		 * Fields absent from the reply keep their current values, so calling this on an existing
		 * TypeInfo updates only what the reply carries.
		 */
		public TypeInfo parseReader(Reader reader) {
			if (reader != null) {
				if (reader.hasReturnField("typeid")) this.typeid = (String) reader.getPrimitiveObject("typeid");
				if (reader.hasReturnField("typename")) this.typename = (String) reader.getPrimitiveObject("typename");
				// String.valueOf turns a numeric or boolean deletable value into text.
				if (reader.hasReturnField("deletable")) this.deletable = String.valueOf(reader.getPrimitiveObject("deletable"));
				// ObjtoInt is inherited from FhContactResponse, so a throwaway response instance
				// is made just to call it.
				if (reader.hasReturnField("sequ")) this.sequ = new FriendtypeHandleResponse().ObjtoInt(reader.getPrimitiveObject("sequ"));
				// timestamp may arrive as a number or as text. For example, 1700 stays 1700, "
				// 1700 " trims and parses to 1700, "abc" becomes 0, and a missing value leaves the
				// field unchanged.
				Object ts = reader.getPrimitiveObject("timestamp");
				if (ts instanceof Number) {
					this.timestamp = ((Number) ts).longValue();
				} else if (ts != null) {
					try {
						this.timestamp = Long.parseLong(ts.toString().trim());
					} catch (NumberFormatException e) {
						this.timestamp = 0;
					}
				}
			}
			return this;
		}
	}
}
