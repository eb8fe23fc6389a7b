package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.follow.edit and mapps.wg.group.myfollow: the circles the user follows, in the order the user set ("myfollow").
 */
public class GroupFollowEditResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private ArrayList<WorkGroupinfo> myfollow = new ArrayList<WorkGroupinfo>();

	@Override
	protected void parseData(Reader reader) throws Exception {
		myfollow = groups(reader, "myfollow");
	}

	public ArrayList<WorkGroupinfo> getMyfollowWorkGroupinfos() {
		return myfollow;
	}

	/**
	 * The circles of the list under key; empty when absent.
	 */
	static ArrayList<WorkGroupinfo> groups(Reader reader, String key) throws Exception {
		List<WorkGroupinfo> list = (List<WorkGroupinfo>) reader.getListObjects(key, "group", WorkGroupinfo.class);
		return list == null ? new ArrayList<WorkGroupinfo>() : new ArrayList<WorkGroupinfo>(list);
	}
}
