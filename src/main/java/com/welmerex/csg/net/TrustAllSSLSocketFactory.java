package com.welmerex.csg.net;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An https socket factory that accepts any server certificate and host name, as its name says.
 * HttpManager only declares a field of this type and never creates one; its requests use the
 * default, checking factory.
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

	public TrustAllSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
		super(trustAllContext().getSocketFactory());
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	private static SSLContext trustAllContext() throws NoSuchAlgorithmException, KeyManagementException {
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustAll }, null);
		return context;
	}
}
