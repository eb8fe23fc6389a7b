package com.welmerex.csg.net;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Sends one request per call and maps the outcome to a RspEvent state code: 200 success, 205
 * non-200 HTTP status, 202 timeout, 201 unknown host, 203 other I/O error, 204 anything else.
 */
public class HttpManager {
	private static DefaultHttpClient httpClient = null;
	private static HttpParams params = new BasicHttpParams();
	/**
	 * Read only once by the static block below, so later changes do not reach params; 60 * 1000 =
	 * 60000 ms.
	 */
	public static int CONNECTION_TIMEOUT = 60 * 1000;
	public static int SO_TIMEOUT = 60 * 1000;
	private static TrustAllSSLSocketFactory socketFactory = null;
	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	private HttpManager() {
	}

	private static void addCommonHeader(HttpPost postMethod, Context context) {
		postMethod.setHeader("Accept-Language", "zh-cn");
		postMethod.setHeader("Accept-Charset", "utf-8");
	}

	private static void addCommonHeader(HttpGet postMethod, Context context) {
		postMethod.setHeader("Accept-Language", "zh-cn");
		postMethod.setHeader("Accept-Charset", "utf-8");
	}

	public static RspEvent doPostGcEvent(ReqEvent GCEvt, boolean backip,
			Context context) {

		// A new client for every call, but all of them share the static params with the timeouts
		// set above.
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		int statuscode = -200;
		String url = GCEvt.url_;
		RspEvent responseEvt = null;
		HttpPost postMethod = null;

		try {
			if (url.startsWith("https://")) {
				URL url1 = new URL(url);
				// getPort() returns -1 when the URL has no explicit port; any failure to register
				// the scheme is ignored and the request goes on.
				int port = url1.getPort();
				try {
					// register the default ssl socket factory for this https port
					Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
					httpClient.getConnectionManager().getSchemeRegistry()
							.register(sch);
				} catch (Exception e) {
					// ignore
				}
			}
			postMethod = new HttpPost(url);
			addCommonHeader(postMethod, context);
			if (GCEvt.getCmdType() == 1) {
				HttpEntity httpEntry = new StringEntity(GCEvt.getEventJson(),
						"UTF-8");
				postMethod.setEntity(httpEntry);
			} else {
				HttpEntity httpEntry = new StringEntity(GCEvt.getEventJson(),
						"UTF-8");
				postMethod.setEntity(httpEntry);
			}
			// With no cookie store this client neither keeps nor sends cookies.
			httpClient.setCookieStore(null);
			HttpResponse response = httpClient.execute(postMethod);
			if (response != null) {
				statuscode = response.getStatusLine().getStatusCode();
				RspInfo rsp = recvHttpHead(response);
				rsp.command_ = GCEvt.getCmdType();
				responseEvt = buildRspEvent(GCEvt.getCmdType());
				// Reads the body into rsp.httpBody before the response JSON is parsed.
				if (rsp.rspInputStream != null && processData(rsp) != 200) throw new IOException();
				printLog(rsp);
				responseEvt.parserResponseJson(rsp);
				// The body is parsed even for non-200 statuses, which are then marked invalid with
				// code 205.
				if (statuscode == 200) {
					responseEvt.setReqStateCode(200);
				} else {
					responseEvt.setReqStateCode(205);
					responseEvt.setisValid(false);
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and UnknownHostException are IOExceptions, so their catches
			// must stay ahead of the IOException one.
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(202);
			responseEvt.setisValid(false);
		} catch (UnknownHostException e) {
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setisValid(false);
			responseEvt.setReqStateCode(201);
		} catch (IOException e) {
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(203);
			responseEvt.setisValid(false);
		} catch (Exception e) {
			e.toString();
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(204);
			responseEvt.setisValid(false);
		} finally {
			// The client holds the shared static params, so this removes any default proxy for
			// later calls as well.
			httpClient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			httpClient.getConnectionManager().shutdown();
		}
		responseEvt.mContext = context;
		return responseEvt;
	}

	public static RspEvent doGetGcEvent(ReqEvent GCEvt, boolean backip,
			Context context) {

		// Same flow and state codes as doPostGcEvent, but with no request body.
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		int statuscode = -200;
		String url = GCEvt.url_;
		RspEvent responseEvt = null;
		HttpGet getMethod = null;

		try {
			if (url.startsWith("https://")) {
				URL url1 = new URL(url);
				int port = url1.getPort();
				try {
					// register the default ssl socket factory for this https port
					Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
					httpClient.getConnectionManager().getSchemeRegistry()
							.register(sch);
				} catch (Exception e) {
					// ignore
				}
			}
			getMethod = new HttpGet(url);
			addCommonHeader(getMethod, context);
			httpClient.setCookieStore(null);
			HttpResponse response = httpClient.execute(getMethod);
			if (response != null) {
				statuscode = response.getStatusLine().getStatusCode();
				RspInfo rsp = recvHttpHead(response);
				rsp.command_ = GCEvt.getCmdType();
				responseEvt = buildRspEvent(GCEvt.getCmdType());
				if (rsp.rspInputStream != null && processData(rsp) != 200) throw new IOException();
				printLog(rsp);
				responseEvt.parserResponseJson(rsp);
				if (statuscode == 200) {
					responseEvt.setReqStateCode(200);
				} else {
					responseEvt.setReqStateCode(205);
					responseEvt.setisValid(false);
				}
			}
		} catch (SocketTimeoutException e) {
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(202);
			responseEvt.setisValid(false);
		} catch (UnknownHostException e) {
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setisValid(false);
			responseEvt.setReqStateCode(201);
		} catch (IOException e) {
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(203);
			responseEvt.setisValid(false);
		} catch (Exception e) {
			e.toString();
			responseEvt = buildRspEvent(GCEvt.getCmdType());
			responseEvt.setReqStateCode(204);
			responseEvt.setisValid(false);
		} finally {
			httpClient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			httpClient.getConnectionManager().shutdown();
		}
		responseEvt.mContext = context;
		return responseEvt;
	}

	private static void printLog(RspInfo rsp) {
		if (rsp != null && rsp.httpBody != null && rsp.httpBody.length > 0) {
			String retstring = new String(rsp.httpBody);
		}
	}

	/**
	 * Drains the stream in 4096-byte chunks and closes it. A gzip body (enc_ == 1) is read but not
	 * kept in httpBody. Returns 200 after a full read, -200 when there is no stream or reading
	 * fails.
	 */
	private static int processData(RspInfo rsp) {
		int errCode = -200;
		try {
			if (rsp.rspInputStream != null) {
				int count = 0;
				byte[] data = new byte[4096];
				ByteArrayBuffer buf = new ByteArrayBuffer(4096);
				while ((count = rsp.rspInputStream.read(data)) > 0) {
					buf.append(data, 0, count);
				}
				byte[] strByte = buf.toByteArray();
				if (rsp.enc_ != 1) {
					rsp.httpBody = strByte;
				}
				rsp.rspInputStream.close();
				rsp.rspInputStream = null;
				errCode = 200;
			}
		} catch (IOException e) {
			try {
				rsp.rspInputStream.close();
				rsp.rspInputStream = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
		return errCode;
	}

	/**
	 * Null in gives null. Any exception leaves the remaining fields unset, and the partly filled
	 * RspInfo is still returned.
	 */
	public static RspInfo recvHttpHead(HttpResponse response_) {
		if (response_ == null)
			return null;

		RspInfo httpRsp = new RspInfo();
		HttpEntity httpEntry_;
		try {

			httpEntry_ = response_.getEntity();
			httpRsp.rHeaders_ = getHttpReponseHead(response_);
			httpRsp.resultcode_ = response_.getStatusLine().getStatusCode();
			httpRsp.rspInputStream = httpEntry_.getContent();
			// getContentLength() gives -1 when the length is unknown.
			httpRsp.contentLength = (int) httpEntry_.getContentLength();
			// Header names are stored lowercased, so the lookup key must be lowercase too.
			String contentcoding = httpRsp.rHeaders_.get("Content-Encoding".toLowerCase());
			if ((contentcoding != null) && (contentcoding.equals("gzip"))) {
				httpRsp.enc_ = 1;
			} else {
				httpRsp.enc_ = 0;
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return httpRsp;
	}

	/**
	 * Keys are the lowercased header names; values are kept as received.
	 */
	public static LinkeHashMap getHttpReponseHead(HttpResponse response) {
		LinkeHashMap hm = new LinkeHashMap();
		Header[] headers = response.getAllHeaders();
		int hsz = headers.length;
		for (int i = 0; i < hsz; i++) {
			hm.put(headers[i].getName().toLowerCase(), headers[i].getValue());
		}
		return hm;
	}

	/**
	 * Every command type yields a plain RspEvent.
	 */
	public static RspEvent buildRspEvent(int cmdType) {
		RspEvent RspEvt = null;
		switch (cmdType) {
		case 1:
			RspEvt = new RspEvent();
			break;
		default:
			RspEvt = new RspEvent();
			break;
		}
		return RspEvt;
	}
}
