package com.welmerex.mos.connect;

import java.util.Map;

/**
 * A server call: its text parameters (the API method travels in the "method" parameter), the
 * rule check run before sending, and the class its reply is parsed into.
 */
public interface FhContactRequest<T extends FhContactResponse> {

	String getApiMethodName();

	Map<String, String> getTextParams();

	Long getTimestamp();

	void setTimestamp(Long timestamp);

	void check() throws ApiRuleException;

	Class<T> getResponseClass();
}
