/*
 * Turns the reply to a frequent-contacts request into a status and a list of contacts. parseReader
 * reads code first; any code other than "1", null included, fills solution and message instead,
 * while "1" with a "list" field fills the list through the Reader mapping, which builds each
 * IMFrequentcontactData and fills it through its Reader overload. A second overload reads one
 * contact from an android.util.JsonReader stream. Errors in the top-level parse are logged, not
 * thrown, so the caller always gets the response back.
 */
package com.welmerex.mos.contact.response;

import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to GetIMFrequentcontactMemberRequest: the user's frequent contacts under "list".
 */
public class GetIMFrequentcontactsResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String solution;
	private String message;
	/**
	 * Starts empty, so after a failed reply or one without "list" the getter returns an empty list
	 * rather than null.
	 */
	private List<IMFrequentcontactData> allIMFrequentcontactData = new ArrayList<IMFrequentcontactData>();

	@Override
	public GetIMFrequentcontactsResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// equalsIgnoreCase on the constant tolerates a null code, which counts as a
				// failure.
				if (!"1".equalsIgnoreCase(this.code)) {
					this.solution = (String) reader.getPrimitiveObject("solution");
					this.message = (String) reader.getPrimitiveObject("message");
					// Some replies carry the text under error_message instead, so that key is the
					// fallback.
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else if (reader.hasReturnField("list")) {
					// Each "member" entry under "list" becomes one IMFrequentcontactData.
					this.allIMFrequentcontactData = (List<IMFrequentcontactData>) reader.getListObjects("list", "member",
							IMFrequentcontactData.class);
				}
			} catch (Exception e) {
				// A value of the wrong type, such as a numeric code hitting the String cast, ends
				// up here; fields set before it keep their values.
				Log.e("GetIMFrequentcontactsResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<IMFrequentcontactData> getAllIMFrequentcontactData() {
		return allIMFrequentcontactData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One contact. photo and bigphoto are paths on the photo server, as sent.
	 */
	public static final class IMFrequentcontactData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String member_id;
		public String username;
		public String display_name;
		public String full_name;
		public String jianpin;
		public String photo;
		public String bigphoto;
		public String im_account;
		public String phone;
		public String telephone;
		public String mail;

		public IMFrequentcontactData parseReader(Reader reader) {
			if (reader != null) {
				// Each value is cast to String, and this overload has no catch, so a numeric value
				// under any of these keys throws ClassCastException to the caller.
				this.member_id = (String) reader.getPrimitiveObject("member_id");
				this.username = (String) reader.getPrimitiveObject("username");
				this.display_name = (String) reader.getPrimitiveObject("display_name");
				this.full_name = (String) reader.getPrimitiveObject("full_name");
				this.jianpin = (String) reader.getPrimitiveObject("jianpin");
				this.photo = (String) reader.getPrimitiveObject("photo");
				this.bigphoto = (String) reader.getPrimitiveObject("bigphoto");
				this.im_account = (String) reader.getPrimitiveObject("im_account");
				this.phone = (String) reader.getPrimitiveObject("phone");
				this.telephone = (String) reader.getPrimitiveObject("telephone");
				this.mail = (String) reader.getPrimitiveObject("mail");
			}
			return this;
		}

		/**
		 * Reads one contact object of a streamed reply; unknown keys are skipped.
		 */
		public IMFrequentcontactData parseReader(JsonReader reader) throws Exception {
			if (reader != null) {
				// The whole object is consumed, up to endObject, so the stream is left at the next
				// element of the enclosing array.
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					// Keys match regardless of case, and a key seen twice keeps its last value;
					// nextString also accepts a number and returns its text.
					if ("member_id".equalsIgnoreCase(name)) {
						this.member_id = reader.nextString();
					} else if ("username".equalsIgnoreCase(name)) {
						this.username = reader.nextString();
					} else if ("display_name".equalsIgnoreCase(name)) {
						this.display_name = reader.nextString();
					} else if ("full_name".equalsIgnoreCase(name)) {
						this.full_name = reader.nextString();
					} else if ("jianpin".equalsIgnoreCase(name)) {
						this.jianpin = reader.nextString();
					} else if ("photo".equalsIgnoreCase(name)) {
						this.photo = reader.nextString();
					} else if ("bigphoto".equalsIgnoreCase(name)) {
						this.bigphoto = reader.nextString();
					} else if ("im_account".equalsIgnoreCase(name)) {
						this.im_account = reader.nextString();
					} else if ("phone".equalsIgnoreCase(name)) {
						this.phone = reader.nextString();
					} else if ("telephone".equalsIgnoreCase(name)) {
						this.telephone = reader.nextString();
					} else if ("mail".equalsIgnoreCase(name)) {
						this.mail = reader.nextString();
					} else {
						// Other keys are skipped together with any nested value, which keeps the
						// loop in step with the stream.
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			return this;
		}
	}
}
