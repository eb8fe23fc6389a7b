/*
 * Helpers for the Apache HTTP client. createHttpClient builds a client with fixed timeouts, and
 * doHttps then prepares it for one URL, registering an https scheme when needed and a WAP proxy
 * when the APN calls for one. unGzip decodes a response body, isWifiProxy tells whether a Wi-Fi
 * proxy is present but not allowed, and getToastMsg turns an internal error number into a string
 * resource.
 */
package com.welmerex.mobileark.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.mobileark.common.http.BaseResponse;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;
import com.welmerex.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http 工具：创建客户端、https 与 WAP 代理设置、gzip 解码、错误号提示
 */
public class HttpUtil {

	/** 连接超时 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	/** 读取超时 */
	public static final int SO_TIMEOUT = 60 * 1000;

	/**
	 * Each call returns a new client with a 30 s connect timeout, 60 s read timeout and 8192-byte
	 * socket buffer.
	 */
	public static DefaultHttpClient createHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return new DefaultHttpClient(params);
	}

	/**
	 * https 地址注册信任所有证书的 https 方案；WAP 接入点时设置代理。返回当前接入点信息。
	 * 无法注册 https 方案时，response（可为 null）记下错误 1003。
	 */
	public static ApnManager doHttps(Context context, String url, int port,
			DefaultHttpClient httpclient, TrustAllSSLSocketFactory socketFactory,
			HttpHost target, HttpHost proxy, BaseResponse response) {
		// Reads the APN before the https step, so the same object decides the proxy and is
		// returned even if that step fails.
		ApnManager apnManager = new ApnManager(context);
		if (url != null && url.startsWith("https://")) {
			try {
				int schemePort = port;
				int urlPort = new URL(url).getPort();
				if (urlPort > 0) {
					schemePort = urlPort;
				}
				if (schemePort <= 0) {
					schemePort = 443;
				}
				// A factory passed in is reused; otherwise a new one is built, which can throw and
				// end in the catch below.
				if (socketFactory == null) {
					socketFactory = new TrustAllSSLSocketFactory();
				}
				Scheme sch = new Scheme("https", socketFactory, schemePort);
				// Registering under the name "https" replaces any earlier https scheme in this
				// client's registry.
				httpclient.getConnectionManager().getSchemeRegistry().register(sch);
			} catch (Exception e) {
				e.printStackTrace();
				if (response != null) {
					response.setInteralErrorNo(1003);
				}
			}
		}
		// The proxy is set only for a WAP APN with a non-empty proxy host. Assigning proxy changes
		// only this local parameter, not the caller's variable.
		if (apnManager.isWapNetwork() && StringUtils.isNotEmpty(apnManager.getProxyHost())) {
			proxy = new HttpHost(apnManager.getProxyHost(), apnManager.getProxyPort());
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return apnManager;
	}

	/**
	 * gzip 解码为 UTF-8 文本
	 */
	public static String unGzip(InputStream is) throws IOException {
		// The constructor reads the gzip header and throws IOException if it is missing; that
		// happens before the try, so then the stream is not closed here.
		GZIPInputStream gis = new GZIPInputStream(is);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole decoded body is collected in memory before decoding.
			while ((n = gis.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Always decodes as UTF-8, whatever charset the response declares.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// Closing the gzip stream also closes the underlying stream.
			gis.close();
		}
	}

	/**
	 * 当前通过 Wi-Fi 联网、系统设置了代理，且配置不允许代理时为 true
	 */
	public static boolean isWifiProxy() {
		Context context = Global.getInstance().getContext();
		// Returns false without a global context or when the config allows Wi-Fi proxies.
		if (context == null || ConfigUtil.getInstance().ARK_ALLOW_WIFI_PROXY) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		// The proxy is detected only through the http.proxyHost system property.
		return StringUtils.isNotEmpty(System.getProperty("http.proxyHost"));
	}

	/**
	 * 内部错误号对应的提示文字资源
	 */
	public static int getToastMsg(int errorNo) {
		// 1003 and any number not listed map to http_error_1003; for example 404 gives
		// http_error_1003.
		switch (errorNo) {
		case 502:
			return R.string.http_error_502;
		case 600:
			return R.string.http_error_600;
		case 1001:
			return R.string.http_error_1001;
		case 1002:
			return R.string.http_error_1002;
		case 1005:
			return R.string.http_error_1005;
		case 1006:
			return R.string.http_error_1006;
		case 1007:
			return R.string.http_error_1007;
		case 1008:
			return R.string.http_error_1008;
		case 1003:
		default:
			return R.string.http_error_1003;
		}
	}
}
