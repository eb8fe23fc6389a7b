/*
 * Adds nothing to com.welmerex.mobileark.net.TrustAllSSLSocketFactory; the constructor only calls
 * the parent's and passes on its four checked exceptions.
 */
package com.welmerex.mobileark.common.http;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * 公共的信任所有证书的 SSL 套接字工厂，与 com.welmerex.mobileark.net.TrustAllSSLSocketFactory 相同
 */
public class TrustAllSSLSocketFactory extends com.welmerex.mobileark.net.TrustAllSSLSocketFactory {

	public TrustAllSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		super();
	}
}
