package com.welmerex.mos.connect;

/**
 * Turns the reply text of a request into its response object.
 */
public interface FhContactParser<T extends FhContactResponse> {

	T parse(String rsp) throws ApiException;

	Class<T> getResponseClass() throws ApiException;
}
