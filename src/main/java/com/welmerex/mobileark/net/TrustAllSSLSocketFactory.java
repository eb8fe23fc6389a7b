/*
 * SSL socket factory for the Apache client whose sockets come from its own TLS context instead of
 * the parent's. HttpUtil.doHttps registers it as the https scheme, and getFactory exposes the same
 * context for javax APIs.
 */
package com.welmerex.mobileark.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 信任所有证书的 SSL 套接字工厂，用于 https 访问企业服务器
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

	/**
	 * The field initializer runs after super() returns and before the constructor body, so the
	 * context exists when init is called below.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		// Passes a null trust store to the parent; the sockets actually used come from sslContext
		// through the overrides below.
		super((KeyStore) null);
		// Both check methods return without throwing, so no certificate chain is rejected;
		// getAcceptedIssuers lists none.
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers mean no client certificate is offered; null randomness uses the
		// default source.
		sslContext.init(null, new TrustManager[] { tm }, null);
		// The parent's host name check is set to accept any host name.
		setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	/**
	 * 信任所有证书的 javax 套接字工厂
	 */
	public javax.net.ssl.SSLSocketFactory getFactory() {
		return sslContext.getSocketFactory();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already open socket, as when the connection goes through a proxy,
		// using sslContext rather than the parent's context.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
