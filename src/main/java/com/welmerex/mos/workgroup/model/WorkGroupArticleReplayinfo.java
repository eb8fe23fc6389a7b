/*
 * Holds one reply to a work group article, filled from either a streaming JsonReader or the
 * mapping Reader, with both parsers returning the same object so calls can be chained. User ids
 * kept as strings are resolved to WorkGroupPersoninfo on demand through the shared person map in
 * MAWorkGroupManager. An id missing from that map yields a new placeholder whose userid and name
 * are both the raw id.
 */
package com.welmerex.mos.workgroup.model;

import android.text.SpannableString;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkGroupArticleReplayinfo implements Serializable {

	private String ruid;
	private String ouid;
	private String ouname;
	private String runame;
	public String rpcontent;
	/**
	 * Stays -1 when the parsed input has no rt field.
	 */
	public long rt = -1;
	public String id;
	public String nicknameReply;
	public String originalNicknameReply;
	public List<String> replyAts=new ArrayList<String>();
	/**
	 * Being transient, this is not serialized and comes back null after deserialization.
	 */
	public transient SpannableString emojiContent;
	/**
	 * A lookup happens on every call, so a person added to the shared map later is picked up. For
	 * example, ruid "u7" absent from the map gives a placeholder with userid and name both "u7".
	 */
	public WorkGroupPersoninfo getRuid() {
		WorkGroupPersoninfo personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
				.get(ruid);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = ruid;
			personinfo.name = ruid;
		}
		return personinfo;
	}

	public void setRuid(String ruid) {
		this.ruid = ruid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public WorkGroupPersoninfo getOuid() {
		WorkGroupPersoninfo workGroupPersoninfo = MAWorkGroupManager
				.getInstance().getPersoninfoMap().get(ouid);
		if (workGroupPersoninfo == null) {
			workGroupPersoninfo = new WorkGroupPersoninfo();
			workGroupPersoninfo.userid = ouid;
			workGroupPersoninfo.name = ouid;
		}
		return workGroupPersoninfo;
	}
	
	/**
	 * Builds one entry per id in replyAts, keeping their order and any duplicates. Unknown ids get
	 * placeholders, so the result size always equals replyAts.size().
	 */
	public List<WorkGroupPersoninfo> getReplyAtInfoList() {
		List<WorkGroupPersoninfo> reList=new ArrayList<WorkGroupPersoninfo>();
		for (int i = 0; i < replyAts.size(); i++) {
			WorkGroupPersoninfo workGroupPersoninfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
					.get(replyAts.get(i));
			if (workGroupPersoninfo == null) {
				workGroupPersoninfo = new WorkGroupPersoninfo();
				workGroupPersoninfo.userid = replyAts.get(i);
				workGroupPersoninfo.name = replyAts.get(i);
			}
			reList.add(workGroupPersoninfo);
		}
		return reList;
	}
	 

	/**
	 * Key names match case-insensitively, and key order does not matter. A null reader leaves the
	 * object unchanged. Any malformed token throws to the caller.
	 */
	public WorkGroupArticleReplayinfo parseReader(JsonReader reader) throws Exception {
		if (reader != null) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("id")) {
					this.id = reader.nextString();
				} else if (name.equalsIgnoreCase("ruid")) {
					this.ruid = reader.nextString();
				} else if (name.equalsIgnoreCase("runame")) {
					this.runame = reader.nextString();
				} else if (name.equalsIgnoreCase("ouid")) {
					this.ouid = reader.nextString();
				} else if (name.equalsIgnoreCase("ouname")) {
					this.ouname = reader.nextString();
				} else if (name.equalsIgnoreCase("c")) {
					this.rpcontent = reader.nextString();
				} else if (name.equalsIgnoreCase("rt"))
					this.rt = StringUtils.ObjtoLong(reader.nextString());
				else if (name.equalsIgnoreCase("nicknameReply")) {
					this.nicknameReply = reader.nextString();
				}else if (name.equalsIgnoreCase("originalNicknameReply")) {
					this.originalNicknameReply = reader.nextString();
				}else if (name.equalsIgnoreCase("replyAts")) {
					reader.beginArray();
					while (reader.hasNext()) {
						String ele = reader.nextString();
						replyAts.add(ele);
					}
					reader.endArray();
				}
				else {
					// Skipping unrecognised values keeps the reader positioned on the next name,
					// so nextName() does not fail.
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return this;
	}

	/**
	 * Failures are caught and logged here, so fields assigned before the failing one keep their
	 * new values and this is still returned.
	 */
	public WorkGroupArticleReplayinfo parseReader(Reader reader) {
		if (reader != null) {

			try {
				// Unlike the other fields, id is read without a hasReturnField check.
				this.id = (String) reader.getPrimitiveObject("id");

				if (reader.hasReturnField("ruid"))
					this.ruid = (String) reader.getPrimitiveObject("ruid");

				if (reader.hasReturnField("runame"))
					this.runame = (String) reader.getPrimitiveObject("runame");

				if (reader.hasReturnField("ouid"))
					this.ouid = (String) reader.getPrimitiveObject("ouid");

				if (reader.hasReturnField("ouname"))
					this.ouname = (String) reader.getPrimitiveObject("ouname");
				
				if (reader.hasReturnField("c"))
					this.rpcontent = (String) reader.getPrimitiveObject("c");
				
				if (reader.hasReturnField("nicknameReply"))
					this.nicknameReply = (String) reader.getPrimitiveObject("nicknameReply");
				if (reader.hasReturnField("originalNicknameReply"))
					this.originalNicknameReply = (String) reader.getPrimitiveObject("originalNicknameReply");
				if (reader.hasReturnField("rt"))
					this.rt = StringUtils.ObjtoLong(reader.getPrimitiveObject(
							"rt"));
				if (reader.hasReturnField("replyAts")) {
					List<String> res = (List<String>) reader.getListObjects("replyAts", "replyAts", String.class);
					// A null or empty list leaves the current replyAts untouched. A non-empty one
					// replaces it with a fresh copy.
					if (res != null && res.size() > 0) {
						replyAts = new ArrayList<String>();
						for (String result : res) {
							replyAts.add(result);
						}
						
					}

				}
			} catch (Exception e) {
				Log.e(this.getClass().getSimpleName() + ".parseReader(): "
						+ e.getMessage());
			}

		}

		return this;
	}

}
