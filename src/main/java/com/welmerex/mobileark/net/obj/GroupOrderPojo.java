/*
 * Holds one ordered group and its attribute entries, parsed from JSON by parseJsonObj, which hands
 * each element of attrModels to AttrOrderPojo.parseJsonObj.
 */
package com.welmerex.mobileark.net.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupOrderPojo {
	private String groupUuid;
	private String groupName;
	private int groupSeq;
	private ArrayList<AttrOrderPojo> attrModels;

	public String getGroupUuid() {
		return groupUuid;
	}

	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupSeq() {
		return groupSeq;
	}

	public void setGroupSeq(int groupSeq) {
		this.groupSeq = groupSeq;
	}

	public ArrayList<AttrOrderPojo> getAttrModels() {
		return attrModels;
	}

	public void setAttrModels(ArrayList<AttrOrderPojo> attrModels) {
		this.attrModels = attrModels;
	}

	/**
	 * Returns null only for a null argument. groupSeq stays 0 when its key is missing or not an
	 * int.
	 */
	public static GroupOrderPojo parseJsonObj(JSONObject jso) {
		GroupOrderPojo pojo = null;
		if (jso != null) {
			pojo = new GroupOrderPojo();
			try {
				String groupUuid = jso.getString("groupUuid");
				pojo.setGroupUuid(groupUuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String groupName = jso.getString("groupName");
				pojo.setGroupName(groupName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				int groupSeq = jso.getInt("groupSeq");
				pojo.setGroupSeq(groupSeq);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// attrModels stays null if the key is missing, if it is not an array, or if any
				// element is not a JSON object. The list is assigned only after every element is
				// parsed, so one bad element drops the whole list.
				Object attrs = jso.get("attrModels");
				if (attrs instanceof JSONArray) {
					JSONArray jsons = (JSONArray) attrs;
					if (jsons != null) {
						ArrayList<AttrOrderPojo> attrModels = new ArrayList<AttrOrderPojo>();
						for (int j = 0; j < jsons.length(); j++) {
							JSONObject json = jsons.getJSONObject(j);
							AttrOrderPojo app = AttrOrderPojo
									.parseJsonObj(json);
							attrModels.add(app);
						}
						pojo.setAttrModels(attrModels);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pojo;
	}
}
