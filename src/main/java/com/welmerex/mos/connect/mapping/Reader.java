package com.welmerex.mos.connect.mapping;

import com.welmerex.mos.connect.ApiException;

import java.util.List;

/**
 * Read access to one parsed JSON object of a server reply. Values come back as String, Long
 * (whole numbers), Double, Boolean, HashMap (objects) or ArrayList (arrays); JSON null and
 * absent keys give null.
 */
public interface Reader {

	/**
	 * True when the object holds the key, even with a null value.
	 */
	boolean hasReturnField(Object name);

	Object getPrimitiveObject(Object name);

	/**
	 * The items of the array under listName, each object item turned into a subType through its
	 * parseReader(Reader) method, plain values handed back as they are. When listName holds an
	 * object, the array is looked up in it under itemName (a single object there counts as a
	 * one-item list). Null when listName is absent. An item that cannot be read as a subType
	 * throws ApiException.
	 */
	List getListObjects(Object listName, Object itemName, Class<?> subType) throws ApiException;
}
