/*
 * Reads the followers of a circle from the "users" list, whose items are named "user", into person
 * models.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.group.followusers: the followers of a circle ("users", with their role).
 */
public class GetGroupFollowusersResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until a non-null list is read, so the getter never returns null.
	 */
	private List<WorkGroupPersoninfo> persons = new ArrayList<WorkGroupPersoninfo>();

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupPersoninfo> list = (List<WorkGroupPersoninfo>) reader.getListObjects("users", "user",
				WorkGroupPersoninfo.class);
		if (list != null) {
			persons = list;
		}
	}

	public List<WorkGroupPersoninfo> getWorkGroupPersoninfoData() {
		return persons;
	}
}
