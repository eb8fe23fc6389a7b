/*
 * Lazily builds and caches two Retrofit services behind a process-wide singleton. Each getter
 * builds its service on the first call, with an OkHttp client, Gson conversion and RxJava2 call
 * adapters. Later calls return the same instance. The getters are synchronized on the singleton,
 * so two threads cannot build the same service twice.
 */
package com.welmerex.mobileark.net.retrofit;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 服务：自然语言处理接口（地址取资源 nlp_base_url）和 IM 服务端接口（请求时给出完整地址，
 * 按系统默认方式校验服务器证书与主机名）。无法创建时返回 null。
 */
public class HttpManager {

	private static HttpManager instance;

	private HttpService httpService;
	private IMHttpService imHttpService;

	private HttpManager() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * If building fails, the exception is logged, the field stays null and null is returned; the
	 * next call tries again.
	 */
	public synchronized HttpService getHttpService() {
		if (httpService == null) {
			try {
				// The global context must be set before the first call. The resource is read only
				// once, because later calls reuse the cached service.
				String baseUrl = Global.getInstance().getContext().getString(R.string.nlp_base_url);
				httpService = new Retrofit.Builder().baseUrl(baseUrl).client(createClient(false))
						.addConverterFactory(GsonConverterFactory.create())
						.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
						.create(HttpService.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return httpService;
	}

	public synchronized IMHttpService getIMHttpService() {
		if (imHttpService == null) {
			try {
				// Retrofit needs a base URL ending in "/"; this one is fixed and does not depend
				// on resources.
				imHttpService = new Retrofit.Builder().baseUrl("https://localhost/").client(createClient(false))
						.addConverterFactory(GsonConverterFactory.create())
						.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
						.create(IMHttpService.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imHttpService;
	}

	private static OkHttpClient createClient(boolean trustAll) throws Exception {
		// Connect waits up to 30 s and each read up to 60 s. Each service gets its own client with
		// these values.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS);
		if (trustAll) {
			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
			builder.sslSocketFactory(sslContext.getSocketFactory(), tm).hostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return builder.build();
	}
}
