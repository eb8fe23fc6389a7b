package com.welmerex.mos.contact.response;

/**
 * Reply to GetCustomGroupMemberOutsideRequest: the group under "cgroups" with its members, read
 * as a custom group list.
 */
public class GetCustomGroupMemberOutsideResponse extends GetCustomGroupResponse {

	private static final long serialVersionUID = 1L;
}
