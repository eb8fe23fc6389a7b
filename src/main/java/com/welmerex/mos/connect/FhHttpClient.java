package com.welmerex.mos.connect;

/**
 * Sends a request to the server and hands back its parsed response.
 */
public interface FhHttpClient {

	<T extends FhContactResponse> T execute(FhContactRequest<T> request) throws ApiException;

	<T extends FhContactResponse> T execute(FhContactRequest<T> request, String session) throws ApiException;
}
