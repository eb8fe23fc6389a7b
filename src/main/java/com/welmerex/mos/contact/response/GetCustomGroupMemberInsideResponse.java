package com.welmerex.mos.contact.response;

/**
 * Reply to GetCustomGroupMemberInsideRequest: the group under "cgroups" with its members, read
 * as a custom group list.
 */
public class GetCustomGroupMemberInsideResponse extends GetCustomGroupResponse {

	private static final long serialVersionUID = 1L;
}
