/*
 * Parses a friend sync response into a timestamp and three FriendInfo lists: new_list, undeallist
 * and delete_list. As in the custom group parser, it first looks for a file path under
 * "mapps.contact.myfriend.get" and streams the JSON file when it exists and is non-empty.
 * Otherwise it reads from the mapping Reader, and only when code is "1". On the Reader path the
 * delete list arrives as a map holding comma-separated friend ids, each becoming a FriendInfo with
 * only friendid set. On the file path "deletelist" is an array of full objects. FriendInfo has one
 * parser for each path.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetMyFriendResponse extends FhContactResponse {

	private static final long serialVersionUID = -8162346329829739252L;
	
	public String timestamp;
	private String message;
	public List<FriendInfo> new_list;
	public List<FriendInfo> undeallist;
	public List<FriendInfo> delete_list;
	
	
	@SuppressLint("NewApi")
	@Override
	public GetMyFriendResponse parseReader(Reader reader) {
		if(null != reader) {
			try {
				String filePath = (String) reader.getPrimitiveObject("mapps.contact.myfriend.get");
				// An empty path names no existing file, so a null lookup leads to the mapping
				// branch.
				if(null == filePath) filePath = "";
				
				File file = new File(filePath);
				if(file.exists() && file.length()>0){
					JsonReader jReader = new JsonReader(new FileReader(file));
					// Closing in finally releases the file even when a value fails to parse. The
					// exception still reaches the outer catch.
					try {
					
					jReader.beginObject();
					while(jReader.hasNext()){
						String key = jReader.nextName();
						// Both message keys share one field, and whichever comes later in the file
						// wins.
						if("message".equalsIgnoreCase(key) || "error_message".equalsIgnoreCase(key)){
							this.message = jReader.nextString();
							continue;
						}
						
						if("code".equalsIgnoreCase(key)){
							this.code = jReader.nextString();
							continue;
						}
						if("timestamp".equalsIgnoreCase(key)){
							this.timestamp = jReader.nextString();
							continue;
						}
						// The JSON key "newlist" fills new_list, and a repeated key replaces the
						// earlier list rather than merging.
						if("newlist".equalsIgnoreCase(key)){
							this.new_list = new ArrayList<FriendInfo>();
							
							jReader.beginArray();
							// Each FriendInfo parser consumes one whole object, which keeps
							// hasNext in step with the array elements.
							while(jReader.hasNext()){
								FriendInfo item = new FriendInfo();
								item.parseReader(jReader);
								this.new_list.add(item);
							}
							jReader.endArray();

							continue;
						}
						if("undeallist".equalsIgnoreCase(key)){
							this.undeallist = new ArrayList<FriendInfo>();
							
							jReader.beginArray();
							while(jReader.hasNext()){
								FriendInfo item = new FriendInfo();
								item.parseReader(jReader);
								this.undeallist.add(item);
							}
							jReader.endArray();

							continue;
						}
						// Here the delete list holds full friend objects, unlike the
						// comma-separated ids on the mapping path.
						if("deletelist".equalsIgnoreCase(key)){
							this.delete_list = new ArrayList<FriendInfo>();
							
							jReader.beginArray();
							while(jReader.hasNext()){
								FriendInfo item = new FriendInfo();
								item.parseReader(jReader);
								this.delete_list.add(item);
							}
							jReader.endArray();

							continue;
						}

						// Skipping the value is required before the next nextName. The key is
						// logged so that unexpected server fields show up.
						jReader.skipValue();
						Log.d("GetMyFriendResponse.parseReader():json skipValue == " + key);
					}
					jReader.endObject();
					} finally {
						jReader.close();
					}
				}else{
					this.code = (String) reader.getPrimitiveObject("code");
					// A null or non-"1" code keeps only the message, so all three lists stay null.
					if(!"1".equalsIgnoreCase(this.code)) {
						this.message = (String) reader.getPrimitiveObject("message");
						if(null == this.message) this.message = (String) reader.getPrimitiveObject("error_message");
					}
					else{
						// String.valueOf turns a missing timestamp into the text "null", not a
						// null reference.
						this.timestamp = String.valueOf(reader.getPrimitiveObject("timestamp"));
						this.new_list = (List<FriendInfo>) reader.getListObjects("newlist", "friend", FriendInfo.class);
						this.undeallist = (List<FriendInfo>) reader.getListObjects("undeallist", "friend", FriendInfo.class);
						
						// The delete list must come back as a HashMap. Any other type makes the
						// cast throw, which the outer catch logs, with timestamp, new_list and
						// undeallist already set.
						HashMap deleteMap = (HashMap)reader.getPrimitiveObject("deletelist");

						if(deleteMap!=null){
							String friendIds = (String) deleteMap.get("friendid");
							if(!TextUtils.isEmpty(friendIds)){
								// For example, "a,b" gives two FriendInfo entries with friendid
								// "a" and "b". With "a,,b" the middle entry gets an empty id,
								// while trailing commas add nothing because split drops trailing
								// empty strings.
								String fids[] = friendIds.split(",");
								for(String fid: fids){
									FriendInfo deletedFriend = new FriendInfo();
									deletedFriend.friendid = fid;
									// The list is created lazily, so it stays null when the map
									// has no ids.
									if(this.delete_list == null) this.delete_list = new ArrayList<FriendInfo>();
									
									this.delete_list.add(deletedFriend);
								}
							}
						}
					
					}
				}
			
			} catch (Exception e) {
				// Errors are only logged, and the caller gets whatever fields were filled before
				// the failure.
				Log.e("GetMyFriendResponse.parseReader(): "+e.getMessage());
			}
		}

		return this;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Serializable object for one friend record. isdeal and isonline are never set by either
	 * parser here, so they keep their defaults "0" and false.
	 */
	public static final class FriendInfo implements Serializable{
		private static final long serialVersionUID = -8162346329829739352L;
		
		public String friendid;
		public String typeid;
		public String reqloginid;
		public String reqmemberid;
		public String reqname;
		public String reqjianpin;
		public String reqphoto;
		public String reqmail="";
		public String reqmobile="";
		public String accloginid;
		public String accmemberid;
		public String accname;
		public String accjianpin;
		public String accphoto;
		public String accmail="";
		public String accmobile="";
		public Long modifiedtime;
		public String reqmsg;
		public String reqimaccount;
		public String accimaccount;
		public String isdeal="0";
		public boolean activeuser = true;
		public boolean isonline=false;
		
		public FriendInfo parseReader(Reader reader) {
			if(null != reader) {
				// Each key is guarded by hasReturnField, so an absent key keeps the field's
				// initial value, for example "" for the mail and mobile fields.
				if(reader.hasReturnField("friendid")) this.friendid = (String) reader.getPrimitiveObject("friendid");
				if(reader.hasReturnField("typeid")) this.typeid = (String) reader.getPrimitiveObject("typeid");
				if(reader.hasReturnField("reqloginid")) this.reqloginid = (String) reader.getPrimitiveObject("reqloginid");
				if(reader.hasReturnField("reqmemberid")) this.reqmemberid = (String) reader.getPrimitiveObject("reqmemberid");
				if(reader.hasReturnField("reqname")) this.reqname = (String) reader.getPrimitiveObject("reqname");
				if(reader.hasReturnField("reqjianpin")) this.reqjianpin = (String) reader.getPrimitiveObject("reqjianpin");
				if(reader.hasReturnField("reqphoto")) this.reqphoto = (String) reader.getPrimitiveObject("reqphoto");

				if(reader.hasReturnField("accloginid")) this.accloginid = (String) reader.getPrimitiveObject("accloginid");
				if(reader.hasReturnField("accmemberid")) this.accmemberid = (String) reader.getPrimitiveObject("accmemberid");
				if(reader.hasReturnField("accname")) this.accname = (String) reader.getPrimitiveObject("accname");
				if(reader.hasReturnField("accjianpin")) this.accjianpin = (String) reader.getPrimitiveObject("accjianpin");
				if(reader.hasReturnField("accphoto")) this.accphoto = (String) reader.getPrimitiveObject("accphoto");
				
				// A modifiedtime that is not a Long throws ClassCastException, which this method
				// does not catch. Fields after it are then left unset.
				if(reader.hasReturnField("modifiedtime")) this.modifiedtime = (Long) reader.getPrimitiveObject("modifiedtime");
				
				if(reader.hasReturnField("reqmsg")) this.reqmsg = (String) reader.getPrimitiveObject("reqmsg");
				if(reader.hasReturnField("reqimaccount")) this.reqimaccount = (String) reader.getPrimitiveObject("reqimaccount");
				if(reader.hasReturnField("accimaccount")) this.accimaccount = (String) reader.getPrimitiveObject("accimaccount");
				// Compared by text form, so a String "1" and a numeric 1 both give true, while "0"
				// or a null value ("null") give false.
				if(reader.hasReturnField("activeuser")) this.activeuser = "1".equalsIgnoreCase(String.valueOf(reader.getPrimitiveObject("activeuser")));

				if(reader.hasReturnField("reqmail")) this.reqmail = (String) reader.getPrimitiveObject("reqmail");
				if(reader.hasReturnField("reqmobile")) this.reqmobile = (String) reader.getPrimitiveObject("reqmobile");
				if(reader.hasReturnField("accmail")) this.accmail = (String) reader.getPrimitiveObject("accmail");
				if(reader.hasReturnField("accmobile")) this.accmobile = (String) reader.getPrimitiveObject("accmobile");

			}
			return this;
		}

		@SuppressLint("NewApi")
		public FriendInfo parseReader(JsonReader reader) throws Exception{
			if(null != reader) {
				reader.beginObject();
				while(reader.hasNext()){
					String name = reader.nextName();
					if(name.equalsIgnoreCase("typeid")){
						this.typeid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("friendid")){
						this.friendid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqloginid")){
						this.reqloginid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqmemberid")){
						this.reqmemberid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqname")){
						this.reqname = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqjianpin")){
						this.reqjianpin = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqphoto")){
						this.reqphoto = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accloginid")){
						this.accloginid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accmemberid")){
						this.accmemberid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accname")){
						this.accname = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accjianpin")){
						this.accjianpin = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accphoto")){
						this.accphoto = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("modifiedtime")){
						// A non-numeric modifiedtime throws and ends parsing of the whole file
						// through the outer catch.
						this.modifiedtime = reader.nextLong();
						continue;
					}
					if(name.equalsIgnoreCase("accimaccount")){
						this.accimaccount = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqimaccount")){
						this.reqimaccount = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqmsg")){
						this.reqmsg = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("activeuser")){
						// nextString returns a numeric 1 as "1", so both the string and the number
						// forms mark the user active.
						this.activeuser = "1".equalsIgnoreCase(reader.nextString());
						continue;
					}
					if(name.equalsIgnoreCase("reqmail")){
						this.reqmail = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("reqmobile")){
						this.reqmobile = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accmail")){
						this.accmail = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("accmobile")){
						this.accmobile = reader.nextString();
						continue;
					}

					// Unknown keys are skipped so the loop stays aligned on property names.
					reader.skipValue();
				}
				reader.endObject();
			}
			return this;
		}
	}
}
