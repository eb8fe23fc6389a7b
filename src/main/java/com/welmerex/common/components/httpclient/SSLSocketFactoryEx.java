package com.welmerex.common.components.httpclient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An https socket factory whose TLS context checks server certificates with the given trust
 * managers (the platform's default ones when null).
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
		super(createContext(trustManagers).getSocketFactory());
	}

	private static SSLContext createContext(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers, null);
		return context;
	}
}
