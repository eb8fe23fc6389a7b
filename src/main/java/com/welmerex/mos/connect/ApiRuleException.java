package com.welmerex.mos.connect;

/**
 * Thrown by FhContactRequest.check() when a request breaks a rule; the request is then not sent
 * and its response carries this code and message.
 */
public class ApiRuleException extends ApiException {

	private static final long serialVersionUID = -7787145910600194272L;

	public ApiRuleException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
