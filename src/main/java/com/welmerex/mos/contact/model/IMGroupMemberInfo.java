package com.welmerex.mos.contact.model;

import java.io.Serializable;

/**
 * One member of an IM group: the member's contact card.
 */
public class IMGroupMemberInfo implements Serializable {

	private static final long serialVersionUID = -2740390917612342357L;

	public EnterDetailInfo info;
}
