/*
 * Reads both circle lists of the user's home screen with the groups helper shared with
 * GroupFollowEditResponse.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;

/**
 * Reply to mapps.wg.group.concernall: the circles the user follows ("myfollow") and the recommended ones ("recommend").
 */
public class GetGroupMyfollowAndRecommendResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private ArrayList<WorkGroupinfo> myfollow = new ArrayList<WorkGroupinfo>();
	private ArrayList<WorkGroupinfo> recommend = new ArrayList<WorkGroupinfo>();

	@Override
	protected void parseData(Reader reader) throws Exception {
		// groups returns a fresh ArrayList that is empty when the key is absent, so both getters
		// never return null and the lists can be changed without touching the reader's list.
		myfollow = GroupFollowEditResponse.groups(reader, "myfollow");
		recommend = GroupFollowEditResponse.groups(reader, "recommend");
	}

	public ArrayList<WorkGroupinfo> getMyfollowWorkGroupinfos() {
		return myfollow;
	}

	public ArrayList<WorkGroupinfo> getRecommendWorkGroupinfos() {
		return recommend;
	}
}
