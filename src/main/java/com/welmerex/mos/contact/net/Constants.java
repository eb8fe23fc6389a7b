package com.welmerex.mos.contact.net;

/**
 * Addresses of the work group (circle) server, set from the login's server addresses by
 * MAWorkGroupManager.init.
 */
public class Constants {

	/** Base url of work group files, ending with "/"; relative file paths are appended to it. */
	public static String WGFILEURL = "";

	/** The work group API url. */
	public static String WGURL = "";
}
