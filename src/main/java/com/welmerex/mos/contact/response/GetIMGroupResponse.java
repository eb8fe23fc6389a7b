/*
 * Reads an IM group list response only from the mapping Reader. When code is "1", it fills
 * allIMGroup from "groupList" entries tagged "group"; otherwise it keeps solution and message.
 * IMGroupInfo holds one group as strings, plus an int reName. It has a copy constructor and two
 * parsers. The Reader parser tries the camelCase key first and falls back to the snake_case key.
 * The JsonReader parser accepts either spelling, and the last one seen wins.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

public class GetIMGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 8944888654436656597L;
	
	private String solution;
	private String message;
	private Long total;
	
	private List<IMGroupInfo> allIMGroup;
	
	@Override
	public GetIMGroupResponse parseReader(Reader reader) {
		if(null != reader) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// A null or any non-"1" code takes the error path and leaves allIMGroup null.
				if(!"1".equalsIgnoreCase(this.code)) {
					this.solution = (String) reader.getPrimitiveObject("solution");
					this.message = (String) reader.getPrimitiveObject("message");
					// "message" wins, and "error_message" is read only when "message" is null.
					if(null == this.message) this.message = (String) reader.getPrimitiveObject("error_message");
				}
				else{
					// Exceptions here are caught below, leaving allIMGroup at whatever it held
					// before.
					allIMGroup = (List<IMGroupInfo>) reader.getListObjects("groupList", "group", IMGroupInfo.class);			
				}
			
			} catch (Exception e) {
				Log.e("GetMemberResponse.parseReader(): "+e.getMessage());
			}
		}

		return this;
	}

	public Long getTotal() {
		return total;
	}

	public String getSolution() {
		return solution;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public List<IMGroupInfo> getAllIMGrpupData(){
		return this.allIMGroup;
	}
	
	public static final class IMGroupInfo{
		public String im_groupid;
		public String group_id;
		public String name;
		public String owner;
		public String count;
		public String declared;
		public String permission;
		public String create_time;
		/**
		 * These defaults survive only the JsonReader parser, which never touches reName and sets
		 * disturb only when the key is present. The Reader parser assigns disturb unconditionally
		 * and overwrites reName whenever its cast succeeds.
		 */
		public String disturb="0";
		public String isdiscuss;
		public String groupTodo;
		public int reName=1;


		
		public IMGroupInfo(){
			
		}
		
		/**
		 * A field-by-field copy. Every field is a String or an int, so the copy shares no mutable
		 * state. A null argument throws.
		 */
		public IMGroupInfo(IMGroupInfo group){
			this.im_groupid = group.im_groupid;
			this.group_id=group.group_id;
			this.name=group.name;
			this.owner=group.owner;
			this.count=group.count;
			this.declared=group.declared;
			this.permission=group.permission;
			this.create_time=group.create_time;
			this.disturb=group.disturb;
			this.isdiscuss=group.isdiscuss;
			this.groupTodo=group.groupTodo;
			this.reName = group.reName;

		}
		
		public IMGroupInfo parseReader(Reader reader){
			if(null != reader) {
				try{
					
					// The camelCase key is tried first, and the snake_case key only when that
					// result is null or empty.
					this.im_groupid = (String) reader.getPrimitiveObject("imGroupid");
					
					if(TextUtils.isEmpty(im_groupid)){
						this.im_groupid = (String) reader.getPrimitiveObject("im_groupid");
	
					}
					
					this.group_id = (String) reader.getPrimitiveObject("groupId");
					
					if(TextUtils.isEmpty(group_id)){
						this.group_id = (String) reader.getPrimitiveObject("group_id");
	
					}
					this.name = (String) reader.getPrimitiveObject("name");
					this.owner = (String) reader.getPrimitiveObject("owner");
					this.declared = (String) reader.getPrimitiveObject("declared");
					this.create_time = (String) reader.getPrimitiveObject("create_time");
					
					if(TextUtils.isEmpty(create_time)){
						// Reached only when create_time is null or empty. When present, createTime
						// must then be a Long; otherwise the catch below ends parsing and every
						// later field keeps its earlier value.
						Object createTime = reader.getPrimitiveObject("createTime");
						if(createTime != null){
							this.create_time =Long.toString((Long)createTime);
						}
					}
					
					// The server may send count as a String or a Long. For example, Long 12
					// becomes "12". Any other type leaves count unchanged.
					Object count = reader.getPrimitiveObject("count");
					if(count != null){
						if(count instanceof String){
							this.count = (String)count;
						}
						if(count instanceof Long){
							this.count = Long.toString((Long)count);
						}
					}
					
					if(TextUtils.isEmpty(this.count)){
					}
					
					this.permission = (String) reader.getPrimitiveObject("permission");
					this.disturb = (String) reader.getPrimitiveObject("disturb");
					
					this.isdiscuss = (String) reader.getPrimitiveObject("isdiscuss");
					
					// Only groupTodo is guarded by hasReturnField; every other field here is
					// assigned whatever the lookup returns.
					if(reader.hasReturnField("groupTodo"))this.groupTodo = (String) reader.getPrimitiveObject("groupTodo");
					// This is the last step, so when the value is missing or not an Integer, the
					// exception is caught after every other field is already set, and reName keeps
					// its previous value.
					this.reName = (Integer) reader.getPrimitiveObject("reName");
				}catch(Exception e){
					// Fields assigned before a failing cast keep their new values, and later ones
					// keep their previous values.
					e.printStackTrace();
				}
				
			}
			return this;
		}

		@SuppressLint("NewApi")
		public IMGroupInfo parseReader(JsonReader reader) throws Exception{
			if(null != reader) {
				reader.beginObject();
				while(reader.hasNext()){
					String name = reader.nextName();
					if(name.equalsIgnoreCase("imGroupid")){
						this.im_groupid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("im_groupid")){
						this.im_groupid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("groupId")){
						this.group_id = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("group_id")){
						this.group_id = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("name")){
						this.name = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("owner")){
						this.owner = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("count")){
						// nextString also returns a numeric JSON value in its text form, so count
						// is a String on both paths.
						this.count = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("declared")){
						this.declared = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("permission")){
						this.permission = reader.nextString();
						continue;
					}
					// Both key spellings fill create_time, and the later one in the object wins.
					if(name.equalsIgnoreCase("createTime")){
						this.create_time = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("create_time")){
						this.create_time = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("disturb")){
						this.disturb = reader.nextString();
						continue;
					}
					
					if(name.equalsIgnoreCase("isdiscuss")){
						this.isdiscuss = reader.nextString();
						continue;
					}
					
					if(name.equalsIgnoreCase("groupTodo")){
						this.groupTodo = reader.nextString();
						continue;
					}

	
					// Unknown keys, including reName, are skipped so the loop stays aligned on
					// names.
					reader.skipValue();
				}
				reader.endObject();
			}
			return this;
		}
	}
}
