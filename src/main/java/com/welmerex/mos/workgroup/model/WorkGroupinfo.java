/*
 * Models a work circle read either from the connect Reader of a reply list or from a streamed JSON
 * object such as a message payload. Creator and administrator are stored as ids. Each get turns an
 * id into a person through MAWorkGroupManager's person map. Picture paths go through url, so both
 * parsers store full urls. Several fields start with defaults ("0", "") that survive when a reply
 * leaves them out, because the Reader parser overwrites them only when the field is present.
 */
package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

/**
 * A work circle: id, name, type, remarks, cover and background picture, creator and
 * administrator, order, privacy ("1" private), whether the user follows it, how many do and how
 * many articles it has.
 */
public class WorkGroupinfo implements Serializable {

	private static final long serialVersionUID = -5790437906591331526L;

	public String id;
	public String name;
	public String type;
	public String remarks;
	public String cover;
	public String bgImg = "";
	/** How many articles the circle has. */
	public String articlenum = "0";
	/**
	 * Only the user id is kept; getCreator resolves it to a person when called.
	 */
	private String creator;
	private String administrator;
	/**
	 * Position of the circle; 0 unless the reply gives a number.
	 */
	public int sequ;
	public String groupPrivacyOptions = "0";
	/**
	 * Both parsers normalise this to exactly "1" or "0".
	 */
	public String followed = "0";
	public String follows = "0";

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setAdministrator(String administrator) {
		this.administrator = administrator;
	}

	public WorkGroupPersoninfo getCreator() {
		return person(creator);
	}

	public WorkGroupPersoninfo getAdministrator() {
		return person(administrator);
	}

	/**
	 * True for a private circle.
	 */
	public boolean isPrivacy() {
		return "1".equals(groupPrivacyOptions);
	}

	/**
	 * The map is consulted on every call, so a person registered by a later reply is found then.
	 * An unknown id gives a new person whose userid and name are both the id, created fresh each
	 * time and not stored in the map.
	 */
	private static WorkGroupPersoninfo person(String id) {
		WorkGroupPersoninfo personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(id);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = id;
			personinfo.name = id;
		}
		return personinfo;
	}

	/**
	 * For example, "img/c.png" and "/img/c.png" both become WGFILEURL + "img/c.png". Null, "" and
	 * anything starting with "http" (including "https") are returned unchanged.
	 */
	private static String url(String path) {
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return Constants.WGFILEURL + (path.startsWith("/") ? path.substring(1) : path);
	}

	public WorkGroupinfo parseReader(Reader reader) {
		if (reader != null) {
			try {
				id = WorkGroupPersoninfo.text(reader.getPrimitiveObject("id"));
				name = WorkGroupPersoninfo.text(reader.getPrimitiveObject("name"));
				type = WorkGroupPersoninfo.text(reader.getPrimitiveObject("type"));
				remarks = WorkGroupPersoninfo.text(reader.getPrimitiveObject("remarks"));
				// Unlike bgImg, cover is always assigned, so it becomes null when the reply has no
				// cover.
				cover = url(WorkGroupPersoninfo.text(reader.getPrimitiveObject("cover")));
				// a circle without a background keeps "" (the list header compares it)
				if (reader.hasReturnField("bgImg")) {
					bgImg = url(WorkGroupPersoninfo.text(reader.getPrimitiveObject("bgImg")));
				}
				creator = WorkGroupPersoninfo.text(reader.getPrimitiveObject("creator"));
				administrator = WorkGroupPersoninfo.text(reader.getPrimitiveObject("administrator"));
				Object s = reader.getPrimitiveObject("sequ");
				// Only a numeric value counts: a string such as "3" gives 0 here.
				sequ = s instanceof Number ? ((Number) s).intValue() : 0;
				// On the wire the privacy field is named "privacyOptions".
				if (reader.hasReturnField("privacyOptions")) {
					groupPrivacyOptions = WorkGroupPersoninfo.text(reader.getPrimitiveObject("privacyOptions"));
				}
				if (reader.hasReturnField("followed")) {
					// Any value other than "1", such as "true" or a missing value, is stored as
					// "0".
					followed = "1".equals(WorkGroupPersoninfo.text(reader.getPrimitiveObject("followed"))) ? "1" : "0";
				}
				if (reader.hasReturnField("follows")) {
					follows = WorkGroupPersoninfo.text(reader.getPrimitiveObject("follows"));
				}
				if (reader.hasReturnField("articlenum")) {
					articlenum = WorkGroupPersoninfo.text(reader.getPrimitiveObject("articlenum"));
				}
			} catch (Exception e) {
				Log.e("WorkGroupinfo.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * The streamed variant does not catch anything: a malformed value throws to the caller.
	 */
	public WorkGroupinfo parseReader(JsonReader reader) throws Exception {
		if (reader != null) {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if ("id".equalsIgnoreCase(key)) {
					id = reader.nextString();
				} else if ("name".equalsIgnoreCase(key)) {
					name = reader.nextString();
				} else if ("type".equalsIgnoreCase(key)) {
					type = reader.nextString();
				} else if ("remarks".equalsIgnoreCase(key)) {
					remarks = reader.nextString();
				} else if ("cover".equalsIgnoreCase(key)) {
					cover = url(reader.nextString());
				} else if ("bgImg".equalsIgnoreCase(key)) {
					bgImg = url(reader.nextString());
				} else if ("creator".equalsIgnoreCase(key)) {
					creator = reader.nextString();
				} else if ("administrator".equalsIgnoreCase(key)) {
					administrator = reader.nextString();
				} else if ("sequ".equalsIgnoreCase(key)) {
					// Unlike the Reader path, a value that is not an integer throws here instead
					// of becoming 0.
					sequ = reader.nextInt();
				} else if ("privacyOptions".equalsIgnoreCase(key)) {
					groupPrivacyOptions = reader.nextString();
				} else if ("followed".equalsIgnoreCase(key)) {
					followed = "1".equals(reader.nextString()) ? "1" : "0";
				} else if ("follows".equalsIgnoreCase(key)) {
					follows = reader.nextString();
				} else if ("articlenum".equalsIgnoreCase(key)) {
					articlenum = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return this;
	}
}
