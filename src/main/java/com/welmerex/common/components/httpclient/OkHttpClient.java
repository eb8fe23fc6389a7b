package com.welmerex.common.components.httpclient;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 1、这是一个http连接客户端；利用其多线程提交HTTP请求的功能。
 * 2、该类的设计成单例的。
 * 3、底层使用的是apache的包。
 * 4、同时支持非ssl和ssl的请求。&lt;br/&gt;
 */
public class OkHttpClient {
	/**
	 * Read only when the connection manager is first built, so setTrustManager must be called
	 * before the first getClient, or after release.
	 */
	private static OkHttpClient gInstance = null;
	private static TrustManager[] gTrustManager = null;
	
	HttpParams mHttpParams = null;
	ClientConnectionManager mConnMgr = null;
	
	private OkHttpClient() {
	}
	public static synchronized OkHttpClient getInstance() {
		if (gInstance == null) {
			gInstance = new OkHttpClient();
		}
		return gInstance;
	}
	public static void setTrustManager(TrustManager[] trustManagerArray) {
		gTrustManager = trustManagerArray;
	}
	/**
	 * Shuts the connection manager down on its own thread so the caller does not block; the next
	 * getInstance then builds a fresh client.
	 */
	public static synchronized void release() {
		if (gInstance != null) {
			final ClientConnectionManager conn;
			synchronized (gInstance) {
				conn = gInstance.mConnMgr;
				gInstance.mConnMgr = null;
			}
			new Thread() {
				public void run() {
					try {
						conn.shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		gInstance = null;
	}
	
	public HttpCall newCall(Request request) {
		return new HttpCall(this, request);
	}
	
	/**
	 * Builds the connection manager once, and every DefaultHttpClient returned afterwards shares
	 * it and mHttpParams.
	 */
	HttpClient getClient() {
		synchronized(OkHttpClient.this) {
			if (mConnMgr == null) {
				SSLSocketFactory sslSocketFactory = null;
				try {
					sslSocketFactory = new SSLSocketFactoryEx(gTrustManager);
					sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mHttpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(mHttpParams, "ISO-8859-1");
				// Request bodies are held back until the server answers 100 Continue.
				HttpProtocolParams.setUseExpectContinue(mHttpParams, true);
				
				SchemeRegistry schReg = new SchemeRegistry(); 
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
				// Falls back to the default SSL factory when SSLSocketFactoryEx could not be
				// created.
				schReg.register(new Scheme("https", sslSocketFactory == null ? SSLSocketFactory.getSocketFactory() : sslSocketFactory, 443)); 
				mConnMgr = new ThreadSafeClientConnManager(mHttpParams, schReg);
			}
			return new DefaultHttpClient(mConnMgr, mHttpParams);
		}
	}
}
