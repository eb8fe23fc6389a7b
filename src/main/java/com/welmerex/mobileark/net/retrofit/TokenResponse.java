/*
 * Result of HttpService.getToken. The fields mirror the JSON keys of the response, including error
 * and error_description.
 */
package com.welmerex.mobileark.net.retrofit;

public class TokenResponse {

    public String access_token;
    public String session_key;
    public String scope;
    public String refresh_token;
    public String session_secret;
    public int expires_in;
    public String error;
    public String error_description;
    public long timeout;
}
