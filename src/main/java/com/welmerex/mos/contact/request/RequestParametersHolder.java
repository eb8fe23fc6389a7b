package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.util.ContHashMap;

/**
 * The parameters of one call as DefaultFhClient sends them.
 */
public class RequestParametersHolder {

	private ContHashMap applicationParams;

	public ContHashMap getApplicationParams() {
		return applicationParams;
	}

	public void setApplicationParams(ContHashMap applicationParams) {
		this.applicationParams = applicationParams;
	}
}
