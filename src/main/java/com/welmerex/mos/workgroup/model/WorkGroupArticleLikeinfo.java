package com.welmerex.mos.workgroup.model;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.MAWorkGroupManager;

import java.io.Serializable;

/**
 * One like of an article: who liked it (luid) and when (lt).
 */
public class WorkGroupArticleLikeinfo implements Serializable {

	private static final long serialVersionUID = -2235468815203387101L;

	private String luid;
	public long lt;

	public void setLuid(String luid) {
		this.luid = luid;
	}

	/**
	 * The person who liked; for an id not in the person map, a person whose id and name are the
	 * id.
	 */
	public WorkGroupPersoninfo getLuid() {
		WorkGroupPersoninfo personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(luid);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = luid;
			personinfo.name = luid;
		}
		return personinfo;
	}

	public WorkGroupArticleLikeinfo parseReader(Reader reader) {
		if (reader != null) {
			luid = WorkGroupPersoninfo.text(reader.getPrimitiveObject("luid"));
			lt = StringUtils.ObjtoLong(reader.getPrimitiveObject("lt"));
		}
		return this;
	}
}
