package com.welmerex.mos.contact.model;

/**
 * Event posted when the contact data has been loaded at start-up; contactIsOk tells whether the
 * load succeeded.
 */
public class RefreshContact {

	public boolean contactIsOk;
}
