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
	 * Stays -1 when no "rt" field is read.
	 */
	public long rt = -1;
	public String id;
	public String nicknameReply;
	public String originalNicknameReply;
	public List<String> replyAts=new ArrayList<String>();
	public transient SpannableString emojiContent;
	public WorkGroupPersoninfo getRuid() {
		// An unknown id gives a new placeholder whose userid and name are both the raw id. It is
		// not added to the map, so each call builds a fresh one.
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
	 * Uses the same fallback as getRuid, one entry per replyAts element in order, duplicates kept.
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
	 

	public WorkGroupArticleReplayinfo parseReader(JsonReader r) throws Exception {
		if (r != null) {
			r.beginObject();
			while (r.hasNext()) {
				String name = r.nextName();
				// Names match case-insensitively; "c" carries the reply text.
				if (name.equalsIgnoreCase("id")) {
					this.id = r.nextString();
				} else if (name.equalsIgnoreCase("ruid")) {
					this.ruid = r.nextString();
				} else if (name.equalsIgnoreCase("runame")) {
					this.runame = r.nextString();
				} else if (name.equalsIgnoreCase("ouid")) {
					this.ouid = r.nextString();
				} else if (name.equalsIgnoreCase("ouname")) {
					this.ouname = r.nextString();
				} else if (name.equalsIgnoreCase("c")) {
					this.rpcontent = r.nextString();
				} else if (name.equalsIgnoreCase("rt"))
					this.rt = StringUtils.ObjtoLong(r.nextString());
				else if (name.equalsIgnoreCase("nicknameReply")) {
					this.nicknameReply = r.nextString();
				}else if (name.equalsIgnoreCase("originalNicknameReply")) {
					this.originalNicknameReply = r.nextString();
				}else if (name.equalsIgnoreCase("replyAts")) {
					// Elements are appended to the existing replyAts list, so ids already in it,
					// from a field initialiser or an earlier parse, stay in front.
					r.beginArray();
					while (r.hasNext()) {
						String ele = r.nextString();
						replyAts.add(ele);
					}
					r.endArray();
				}
				else {
					// Unmatched names are skipped so the reader is positioned on the next name.
					r.skipValue();
				}
			}
			r.endObject();
		}
		return this;
	}

	public WorkGroupArticleReplayinfo parseReader(Reader r) {
		if (r != null) {

			// Any failure is logged and this object is still returned, holding only the fields
			// read before the failure.
			try {
				// "id" is read without a presence check, unlike the other fields.
				this.id = (String) r.getPrimitiveObject("id");

				if (r.hasReturnField("ruid"))
					this.ruid = (String) r.getPrimitiveObject("ruid");

				if (r.hasReturnField("runame"))
					this.runame = (String) r.getPrimitiveObject("runame");

				if (r.hasReturnField("ouid"))
					this.ouid = (String) r.getPrimitiveObject("ouid");

				if (r.hasReturnField("ouname"))
					this.ouname = (String) r.getPrimitiveObject("ouname");
				
				if (r.hasReturnField("c"))
					this.rpcontent = (String) r.getPrimitiveObject("c");
				
				if (r.hasReturnField("nicknameReply"))
					this.nicknameReply = (String) r.getPrimitiveObject("nicknameReply");
				if (r.hasReturnField("originalNicknameReply"))
					this.originalNicknameReply = (String) r.getPrimitiveObject("originalNicknameReply");
				if (r.hasReturnField("rt"))
					this.rt = StringUtils.ObjtoLong(r.getPrimitiveObject(
							"rt"));
				// replyAts is replaced only when the result holds at least one entry; a null or
				// empty result keeps the current list.
				if (r.hasReturnField("replyAts")) {
					List<String> res = (List<String>) r.getListObjects("replyAts", "replyAts", String.class);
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
