/*
 * Describes one ordered attribute field (key, value, label, position, editability, format type,
 * length limit and allowed values), built from JSON by parseJsonObj. The format type can only be
 * set from outside and is read only by isPhoneFormat and isEmailFormat.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttrOrderPojo implements Serializable {

	private static final long serialVersionUID = -9206832362060180445L;
	private String attrKey;
	private String attrValue;
	private String attrName;
	private int attrSeq;
	private int edit;
	private int attrType;//1手机号，2固话，3email，4身份证号，5务必填，99其他类型
	private int maxLength;
	private ArrayList<String> range;

	public String getAttrKey() {
		return this.attrKey;
	}

	public void setAttrKey(String attrKey) {
		this.attrKey = attrKey;
	}

	public String getAttrValue() {
		return this.attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public String getAttrName() {
		return this.attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public int getAttrSeq() {
		return this.attrSeq;
	}

	public void setAttrSeq(int attrSeq) {
		this.attrSeq = attrSeq;
	}

	public void setEdit(int ye){
		this.edit=ye;
	}
	
	/**
	 * Only 1 means editable, so 0 or a missing key gives false.
	 */
	public boolean isEdit(){
		return (this.edit==1);
	}
	
	public void setAttrType(int pAttrType){
		this.attrType=pAttrType;
	}
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public ArrayList<String> getRange() {
		return range;
	}

	public void setRange(ArrayList<String> range) {
		this.range = range;
	}

	/**
	 * Returns null for null input. Otherwise each key is read in its own try block, so a missing
	 * or mistyped key leaves only that field at its default, null or 0, and the remaining keys are
	 * still read.
	 */
	public static AttrOrderPojo parseJsonObj(JSONObject jso) {
		AttrOrderPojo pojo = null;
		if (jso != null) {
			pojo = new AttrOrderPojo();
			try {
				String attrKey = jso.getString("attrKey");
				pojo.setAttrKey(attrKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String attrValue = jso.getString("attrValue");
				pojo.setAttrValue(attrValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				final String attrName = jso.getString("attrName");
				pojo.setAttrName(attrName);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				final int edit = jso.getInt("edit");
				pojo.setEdit(edit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				final int attrType = jso.getInt("attrType");
				pojo.setAttrType(attrType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				final int attrSeq = jso.getInt("attrSeq");
				pojo.setAttrSeq(attrSeq);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// This key is the lowercase "maxlength", unlike the camel-case keys above.
				final int attrMaxLength = jso.getInt("maxlength");
				pojo.setMaxLength(attrMaxLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The list is built completely before it is set, so a failure on any element
				// leaves range null rather than partly filled.
				final JSONArray attrRange = jso.getJSONArray("range");
				final ArrayList<String> range = new ArrayList<>();
				for (int i = 0; i < attrRange.length(); i++) {
					range.add(attrRange.getString(i));
				}
				pojo.setRange(range);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pojo;
	}

	/**
	 * Types 1 and 2 both count as phone formats, mobile and landline according to the field
	 * comment.
	 */
	public boolean isPhoneFormat() {
		return (this.attrType == 1 || this.attrType == 2);
	}

	public boolean isEmailFormat(){
		return this.attrType == 3;
	}
}
