package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * A contact server reply whose success carries one list: code "1" is success and brings the list
 * under listName (an itemName element each, read as itemClass); any other code fails with message
 * (or error_message).
 */
public abstract class ContactListResponse<T> extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private final String listName;
	private final String itemName;
	private final Class<T> itemClass;
	private String message;
	/** The list of a successful reply; what the subclass gives until then. */
	protected List<T> list;

	ContactListResponse(String listName, String itemName, Class<T> itemClass, List<T> list) {
		this.listName = listName;
		this.itemName = itemName;
		this.itemClass = itemClass;
		this.list = list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ContactListResponse<T> parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else if (reader.hasReturnField(listName)) {
					this.list = (List<T>) reader.getListObjects(listName, itemName, itemClass);
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
}
