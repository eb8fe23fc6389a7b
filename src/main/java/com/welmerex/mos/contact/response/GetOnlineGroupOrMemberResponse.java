/*
 * Reads the online contacts-or-groups response from one of two sources. If the reader gives a
 * non-empty file path under mapps.contact.online.get, it streams that cached JSON file with
 * JsonReader; otherwise it reads code, message and lists straight from the Reader mapping. Both
 * paths fill allGroupData with GroupOrMemberData entries and myGroups with department entries.
 * They then join the departments' ids, full ids and names into comma-separated strings. Any
 * exception is logged, and the partly filled response is still returned.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据类型 或 虚拟父节点，获取在线联系人（组）接口响应数据。
 */
public class GetOnlineGroupOrMemberResponse extends FhContactResponse {

    private static final long serialVersionUID = -8162346329828729252L;
    /**
     * Starts as an empty list, so getAllGroupOrMemberData has a list to return when no "list" key
     * is parsed. Both parse paths replace the whole list rather than appending to it.
     */
    private List<GroupOrMemberData> allGroupData = new ArrayList<GroupOrMemberData>();

    //我所属部门信息
    private List<GetMyDepartmentResponse.MyDepartmentGroupData> myGroups = new ArrayList<GetMyDepartmentResponse.MyDepartmentGroupData>();
    /**
     * These three strings change only when at least one department is parsed. Until then groupId
     * and groupname are "", while groupfullid is null.
     */
    public String groupId = "";
    public String groupfullid;
    public String groupname = "";
    private String message;

    @SuppressLint("NewApi")
	public GetOnlineGroupOrMemberResponse parseReader(Reader reader) {
        if (reader != null) {
            try {
                // The reader value is used as the path of a cached JSON response. A null value
                // becomes "", which names no existing file, so parsing falls through to the
                // mapped-field branch.
                String fileName = (String) reader
                        .getPrimitiveObject("mapps.contact.online.get");
                if (fileName == null) {
                    fileName = "";
                }
                File file = new File(fileName);
                // A missing or zero-length file also sends control to the else branch, which reads
                // code, message and lists straight from the Reader.
                if (file.exists() && file.length() > 0) {
                    JsonReader jsonReader = new JsonReader(new FileReader(file));
                    try {
                    jsonReader.beginObject();

                    while (jsonReader.hasNext()) {
                        String jsonKey = jsonReader.nextName();
                        // Both keys fill the same message field, so if both appear, the later one
                        // in the file wins.
                        if ("message".equalsIgnoreCase(jsonKey) || "error_message".equalsIgnoreCase(jsonKey)) {
                            this.message = jsonReader.nextString();
                        } else if ("code".equalsIgnoreCase(jsonKey)) {
                            this.code = jsonReader.nextString();
                        } else if ("list".equalsIgnoreCase(jsonKey)) {
                            allGroupData = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                GroupOrMemberData member = new GroupOrMemberData();
                                member.parseReader(jsonReader);
                                allGroupData.add(member);
                            }
                            jsonReader.endArray();
                        } else if("groups".equalsIgnoreCase(jsonKey)) {
                        	myGroups = new ArrayList<GetMyDepartmentResponse.MyDepartmentGroupData>();
                        	jsonReader.beginArray();
                        	while (jsonReader.hasNext()) {
                        		// An element that throws is logged and left out of myGroups, and
                        		// the loop goes on with the next token.
                        		try {
                        			GetMyDepartmentResponse.MyDepartmentGroupData myGroup = new GetMyDepartmentResponse.MyDepartmentGroupData();
                        			myGroup.parseReader(jsonReader);
                        			myGroups.add(myGroup);
                        		} catch(Exception ex) {
                        			Log.e("MyGroupData.parseReader(): " + ex.getMessage());
                        		}
                        	}
                        	// Joins the departments in order with commas: entries with groupid
                        	// "10" and "20" give groupId "10,20". Full ids and names are joined
                        	// the same way, and no comma follows the last entry.
                        	if (myGroups != null && myGroups.size() > 0) {
                        		groupId = "";
                        		groupfullid = "";
                        		groupname = "";
                        		for (int i = 0; i < myGroups.size(); i++) {
                        			groupId = groupId + myGroups.get(i).groupid;
                        			groupfullid = groupfullid + myGroups.get(i).groupfullid;
                        			groupname = groupname + myGroups.get(i).groupname;
                        			//多级部门之间加分隔符逗号
                        			if (i < myGroups.size() - 1) {
                        				groupId = groupId + ",";
                        				groupfullid = groupfullid + ",";
                        				groupname = groupname + ",";
                        			}
                        		}
                        	}
                        	jsonReader.endArray();
                        } else {
                            // Unknown keys must be skipped with skipValue so that nested objects
                            // or arrays under them are consumed and the next nextName call lands
                            // on a key.
                            jsonReader.skipValue();
                        }
                    }

                    jsonReader.endObject();
                    } finally {
                        // Closing in finally releases the underlying FileReader even when a
                        // malformed file makes a read throw.
                        jsonReader.close();
                    }
                } else {
                    // On this path, success means code equals "1" (case-insensitively). Any other
                    // value, including null, means failure, and only the message is read,
                    // preferring "message" over "error_message".
                    this.code = (String) reader.getPrimitiveObject("code");
                    if (!"1".equalsIgnoreCase(this.code)) {
                        this.message = (String) reader.getPrimitiveObject("message");

                        if (this.message == null) {
                            this.message = (String) reader.getPrimitiveObject("error_message");
                        }
                    } else {
                        // Reads the "list" field with "groupormember" as the element name, maps
                        // each element to GroupOrMemberData, and replaces the initial empty list
                        // with the result.
                        allGroupData = (List<GroupOrMemberData>) reader.getListObjects("list", "groupormember",
                        		GroupOrMemberData.class);
                        
                        // Without a "groups" field, myGroups keeps its earlier value, so the join
                        // below is skipped and groupId, groupfullid and groupname keep their
                        // defaults.
                        if (reader.hasReturnField("groups")) {
	                        myGroups = (List<GetMyDepartmentResponse.MyDepartmentGroupData>) reader.getListObjects("groups", "group",
	                        		GetMyDepartmentResponse.MyDepartmentGroupData.class);
                        }
                        
	                    if (myGroups != null && myGroups.size() > 0) {
	                    	groupId = "";
	                    	groupfullid = "";
	                    	groupname = "";
	                    	for (int i = 0; i < myGroups.size(); i++) {
	                    		groupId = groupId + myGroups.get(i).groupid;
	                    		groupfullid = groupfullid + myGroups.get(i).groupfullid;
	                    		groupname = groupname + myGroups.get(i).groupname;
	                    		//多级部门之间加逗号分割
	                    		if (i < myGroups.size() - 1) {
	                    			groupId = groupId + ",";
	                    			groupfullid = groupfullid + ",";
	                    			groupname = groupname + ",";
	                    		}
	                    	}
	                    }
                    }
                }
            } catch (Exception ex) {
                // Any failure on either path is logged and swallowed; the caller still gets this
                // object with whatever fields were set before the exception.
                Log.e("GetOnlineGroupOrMemberResponse.parseReader(): " + ex.getMessage());
            }
        }

        return this;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the held list itself, not a copy, so changes the caller makes show up in this
     * response.
     */
    public List<GroupOrMemberData> getAllGroupOrMemberData() {
        return allGroupData;
    }

    /**
     * 群组或成员对象
     */
    public final static class GroupOrMemberData {

        public String contactid;
        public String type;
        public String displayname;
        public String jianpin;
        public String photo;
        public String im_account;
        public String username;
        public String title;
        public String signature;
        public String mail = "";
        public String mobile = "";
        public String telephonenumber = "";
        public String memberCountAll = "";
        public boolean activeuser = true;

        /**
         * Unguarded fields are always assigned whatever getPrimitiveObject returns. Fields behind
         * hasReturnField, such as mail, mobile, telephonenumber and activeuser, keep their
         * defaults ("" and true) when the Reader lacks them.
         */
        public GroupOrMemberData parseReader(Reader reader) {
            if (reader != null) {
                this.contactid = (String) reader.getPrimitiveObject("contactid");
                this.type = (String) reader.getPrimitiveObject("type");

                if (reader.hasReturnField("display_name")) {
                    this.displayname = (String) reader.getPrimitiveObject("display_name");
                }
                if (reader.hasReturnField("jianpin")) {
                    this.jianpin = (String) reader.getPrimitiveObject("jianpin");
                }
                this.photo = (String) reader.getPrimitiveObject("photo");
                // Builds a thumbnail URL by prefixing Constants.PHOTOMOSURL and inserting "_min"
                // before the last dot, so photo "u/42.png" becomes PHOTOMOSURL + "u/42_min.png".
                if (!TextUtils.isEmpty(this.photo)) {
                    this.photo = Constants.PHOTOMOSURL + this.photo;
                    this.photo = this.photo.substring(0, this.photo.lastIndexOf(".")) + "_min" + this.photo.substring(this.photo.lastIndexOf("."));
                }
                this.im_account = (String) reader.getPrimitiveObject("im_account");
                if (reader.hasReturnField("username")) {
                    this.username = (String) reader.getPrimitiveObject("username");
                }
                this.title = (String) reader.getPrimitiveObject("title");
                this.signature = (String) reader.getPrimitiveObject("signature");
                if (reader.hasReturnField("mail")) {
                    this.mail = (String) reader.getPrimitiveObject("mail");
                }
                if (reader.hasReturnField("mobile")) {
                    this.mobile = (String) reader.getPrimitiveObject("mobile");
                }
                if (reader.hasReturnField("telephonenumber")) {
                    this.telephonenumber = (String) reader.getPrimitiveObject("telephonenumber");
                }
                if (reader.hasReturnField("activeuser")) {
                    String activeuserTmp = (String) reader.getPrimitiveObject("activeuser");

                    // Only the string "1" (any case) counts as active; any other value, including
                    // null, sets activeuser to false.
                    this.activeuser = "1".equalsIgnoreCase(activeuserTmp);
                }
            }

            return this;
        }

        @SuppressLint("NewApi")
        public GroupOrMemberData parseReader(JsonReader reader) throws Exception {
            if (reader != null) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();

                    if (key.equalsIgnoreCase("contactid")) {
                        this.contactid = reader.nextString();
                    } else if (key.equalsIgnoreCase("type")) {
                        this.type = reader.nextString();
                    } else if (key.equalsIgnoreCase("display_name")) {
                        this.displayname = reader.nextString();

                    } else if (key.equalsIgnoreCase("jianpin")) {
                        this.jianpin = reader.nextString();
                    } else if (key.equalsIgnoreCase("username")) {
                        this.username = reader.nextString();
                    } else if (key.equalsIgnoreCase("title")) {
                        this.title = reader.nextString();
                    } else if (key.equalsIgnoreCase("signature")) {
                        this.signature = reader.nextString();
                    } else if (key.equalsIgnoreCase("photo")) {
                        this.photo = reader.nextString();
                        if (!TextUtils.isEmpty(this.photo)) {
                            this.photo = Constants.PHOTOMOSURL + this.photo;
                            this.photo = this.photo.substring(0, this.photo.lastIndexOf(".")) + "_min" + this.photo.substring(this.photo.lastIndexOf("."));
                        }
                    } else if (key.equalsIgnoreCase("mail")) {
                        this.mail = reader.nextString();
                    } else if (key.equalsIgnoreCase("mobile")) {
                        this.mobile = reader.nextString();
                    } else if (key.equalsIgnoreCase("telephonenumber")) {
                        this.telephonenumber = reader.nextString();
                    } else if (key.equalsIgnoreCase("activeuser")) {
                        // JsonReader.nextString also returns a number in its string form, so both
                        // 1 and "1" mark the member active.
                        this.activeuser = "1".equalsIgnoreCase(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }

            return this;
        }
    }
}
