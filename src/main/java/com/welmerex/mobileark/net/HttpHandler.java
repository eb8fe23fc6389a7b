/*
 * Performs one blocking HTTP exchange per call using an Apache DefaultHttpClient built for the
 * given context, and writes the outcome into the caller's ResponseMsg instead of returning it.
 * sendMessage picks GET or POST and the body from the request's concrete type. requestURL builds
 * the method and rewrites headers, and doResponse executes it and maps status codes and network
 * exceptions onto internal error numbers with toast messages. Only a CusHttpException, raised when
 * the parsed body reports an expired session, reaches the caller; every other failure is recorded
 * on the response.
 */
package com.welmerex.mobileark.net;

import android.content.Context;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.GetHttpRequest;
import com.welmerex.mobileark.net.event.NoticeUploadEvent;
import com.welmerex.mobileark.net.event.more.LogFileUploadEvent;
import com.welmerex.mobileark.net.event.more.ModifyFaviconEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;

/**
 * http逻辑处理
 * 
 */
public class HttpHandler {
	private static final String TAG = HttpHandler.class.getSimpleName();

	/**
	 * Static, so every handler passes the same factory to HttpUtil.doHttps.
	 */
	private static TrustAllSSLSocketFactory socketFactory = null;

	private DefaultHttpClient httpclient;

	private Context context;

	public HttpHandler(Context context) {
		this.context = context;
		// One client per handler; doResponse clears its cookie store before each execution, so no
		// cookies carry over between requests.
		httpclient = HttpUtil.createHttpClient(context);
	}

	/**
	 * 业务请求
	 * 
	 * @throws CusHttpException
	 */
	public void sendMessage(BaseRequest request, ResponseMsg response)
			throws CusHttpException {
		String url = request.getUrl();
		ArrayList<Header> headers = request.getHttpReqHead();
		String httpReqBody = request.getHttpReqBody();
		// The session hash is only used in the session-timeout log line.
		String sessionMd5 = MD5Utils.GetMD5Code(request.mSessionId);
		// This branch tests the response type but casts the request, so a ModifyFaviconRsp must be
		// paired with a ModifyFaviconEvent, or a ClassCastException follows.
		if (response instanceof ModifyFaviconRsp) {
			requestURL(sessionMd5, url, request.getPort(), headers,
					((ModifyFaviconEvent) request).getFileEntity(), response,
					true, true);
		} else if (request instanceof GetHttpRequest) {
			GetHttpRequest req = (GetHttpRequest) request;
			String getHttpUrl = req.getGetHttpUrl();
			// GET requests use the separate GET URL and carry no body; isPostHttp false selects
			// HttpGet in requestURL.
			requestURL(sessionMd5, getHttpUrl, request.getPort(), headers,
					null, response, false, true);
		} else if (request instanceof LogFileUploadEvent) {
			requestURL(sessionMd5, url, request.getPort(), headers,
					((LogFileUploadEvent) request).getFileEntity(), response,
					true, true);
		} else if (request instanceof NoticeUploadEvent) {
			requestURL(sessionMd5, url, request.getPort(), headers,
					((NoticeUploadEvent) request).getFileEntity(), response,
					true, true);
		} else {
			// Default path: the string body is sent as bytes in the platform default charset, so
			// httpReqBody must not be null here.
			ByteArrayEntity reqBody = new ByteArrayEntity(
					httpReqBody.getBytes());
			requestURL(sessionMd5, url, request.getPort(), headers, reqBody,
					response, true, true);
		}

	}

	// ************************************************************************
	// // 访问请求响应逻辑处理
	// ************************************************************************

	/**
	 * 请求访问
	 * 
	 * @param isPostHttp
	 *            :true为Post请求,false为Get请求
	 * @throws CusHttpException
	 */
	public void requestURL(String sessionMd5, String url, int port,
			ArrayList<Header> headers, HttpEntity httpbody,
			ResponseMsg response, boolean isPostHttp, boolean first)
			throws CusHttpException {
		HttpHost target = null;
		HttpHost proxy = null;
		HttpResponse httpResponse = null;

		// target and proxy are null locals, and Java passes references by value, so doHttps cannot
		// replace them. target is therefore still null when it reaches doResponse.
		ApnManager apnManager = HttpUtil.doHttps(context, url, port, httpclient,
				socketFactory, target, proxy, response);

		HttpUriRequest postMethod;
		if (isPostHttp) {
			// A malformed URL makes HttpPost throw; the error is recorded as 1005 and the method
			// returns without sending anything.
			try {
				postMethod = new HttpPost(url);
			} catch (IllegalArgumentException e) {
				ThrowableExtension.printStackTrace(e);
				response.setInteralErrorNo(1005);
				response.setResultmessage(Utils.getString(HttpUtil
						.getToastMsg(1005)));
				return;
			}

		} else {
			postMethod = new HttpGet(url);
		}

		// Headers are rewritten before they are set, so values named url or filename are sent
		// base64-encoded.
		ArrayList<Header> header = base64EncodeHttpHeader(headers);
		postMethod.setHeaders(header.toArray(new Header[header.size()]));

		// The body is attached only for POST; a GET ignores httpbody even if one is passed.
		if (isPostHttp && httpbody != null
				&& postMethod instanceof HttpPost) {
			HttpPost hp = (HttpPost) postMethod;
			hp.setEntity(httpbody);
		}

		// httpResponse is still null here; doResponse assigns its own copy.
		doResponse(sessionMd5, response, httpResponse, apnManager, postMethod,
				target);

	}

	/**
	 * 执行请求并处理响应
	 * @param sessionMd5
	 * @param response
	 * @param httpResponse
	 * @param apnManager
	 * @param postMethod
	 * @param target
	 * @throws CusHttpException
	 */
	private void doResponse(String sessionMd5, ResponseMsg response,
			HttpResponse httpResponse, ApnManager apnManager,
			HttpUriRequest postMethod, HttpHost target)
			throws CusHttpException {
		try {
			// 清空cookie
			httpclient.setCookieStore(null);

			// With a target host the request is sent to it explicitly; otherwise the host comes
			// from the request URI.
			if (target != null) {
				httpResponse = httpclient.execute(target, postMethod);
			} else {
				httpResponse = httpclient.execute(postMethod);
			}

			// 检查Response状态码
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only 200 counts as success, and response.init is called only on this path; every
			// other status is mapped to an error number below.
			if (statusCode == HttpStatus.SC_OK) {
				// 初始化Response信息
				response.init(httpResponse);

				// 检查Session会话
				if (response instanceof BaseJsonResponseMsg) {
					BaseJsonResponseMsg baseRes = (BaseJsonResponseMsg) response;
					// A session timeout reported by the parsed body becomes CusHttpException 900,
					// because isNeedAutoLogin returns false; the catch below rethrows it.
					if (baseRes.isSessionTimeOut()) {
						HttpLogUtil
								.getInstance()
								.getLogger()
								.d("Session Time Out : "
										+ response.getClass().getSimpleName()
										+ baseRes.getResultcode() + "session:"
										+ sessionMd5);
						if (isNeedAutoLogin()) {
							doLoginAgain();
						} else {
							throw new CusHttpException(900);
						}
					}
				}
			} else {
				HttpLogUtil
						.getInstance()
						.getLogger()
						.e("Response Error: "
								+ response.getClass().getSimpleName()
								+ httpResponse.getStatusLine()
										.getReasonPhrase());
				// 判断APN
				if (apnManager.getApn() != null
						&& (apnManager.getApn().equals("3GWAP")
								|| apnManager.getApn().equals("CMWAP")
								|| apnManager.getApn().equals("UNIWAP") || apnManager
									.getApn().equals("CTWAP"))) {
					// On a WAP access point, any non-200 status is reported as 502 with netError
					// set, before the status itself is examined; e.g. a 403 over CMWAP still ends
					// as 502.
					response.setNetError(true);
					response.setInteralErrorNo(502);
					response.setResultmessage(Utils.getString(HttpUtil
							.getToastMsg(502)));
				} else if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
					// Outside WAP, 502 maps to 502 and 403 maps to 1008; every other status falls
					// through to 1003.
					response.setInteralErrorNo(502);
					response.setResultmessage(Utils.getString(HttpUtil
							.getToastMsg(502)));
				} else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
					response.setInteralErrorNo(1008);
					response.setResultmessage(Utils.getString(HttpUtil
							.getToastMsg(1008)));
				} else {
					// The error body is read in full only so it can be logged with the URI; it is
					// not stored on the response.
					InputStream is = httpResponse.getEntity().getContent();
					byte[] data = new byte[1024];
					int n = 0;
					ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					int receivedlength = 0;
					while ((n = is.read(data)) != -1) {
						buf.append(data, 0, n);
						receivedlength += n;
					}
					byte[] strByte = buf.toByteArray();
					// Decoded as UTF-8 whatever charset the server declared.
					String rsp = new String(strByte, "UTF-8");
					HttpLogUtil
							.getInstance()
							.getLogger()
							.e("Response Error Other: "
									+ postMethod.getURI() + "\n" + rsp);
					response.setInteralErrorNo(1003);
					response.setResultmessage(Utils.getString(HttpUtil
							.getToastMsg(1003)));
				}
			}
		} catch (CusHttpException cEx) {
			// Rethrown unchanged so the caller can react to code 900; every other exception below
			// is recorded on the response instead.
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(cEx);
			throw cEx;
		} catch (IllegalArgumentException Ie) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(Ie);
			response.setInteralErrorNo(1002);
			response.setResultmessage(Utils.getString(HttpUtil
.getToastMsg(1002)));
		} catch (UnknownHostException In) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(In);
			// A failed host lookup is recorded as 1001 when the device has a network, and as 1006
			// when it has none.
			if (NetworkUtil.isNetworkAvailable(context)) {
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil
						.getToastMsg(1001)));
			} else {
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}
		} catch (ConnectTimeoutException Ce) {
			// ConnectTimeoutException and SocketTimeoutException both extend
			// InterruptedIOException, so their clauses must come before that one to keep their own
			// codes.
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(Ce);
			if (NetworkUtil.isNetworkAvailable(context)) {
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil
						.getToastMsg(1001)));
			} else {
				response.setNetError(true);
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}
		} catch (SocketTimeoutException Se) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(Se);
			if (NetworkUtil.isNetworkAvailable(context)) {
				// A read timeout on a working network is recorded as 1002, unlike the 1001 used
				// for connect timeouts.
				response.setInteralErrorNo(1002);
				response.setResultmessage(Utils.getString(HttpUtil
						.getToastMsg(1002)));
			} else {
				response.setNetError(true);
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}
		} catch (SocketException es) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(es);
			if (NetworkUtil.isNetworkAvailable(context)) {
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil
						.getToastMsg(1001)));
			} else {
				response.setNetError(true);
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}
		} catch (ClientProtocolException ce) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(ce);
			// Protocol errors get 600 whatever the network state.
			response.setInteralErrorNo(600);
			response.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(600)));
		} catch (InterruptedIOException e) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			// Reached only for interrupted I/O that is not one of the timeout types caught above.
			response.setInteralErrorNo(1007);
			response.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(1007)));
		} catch (Exception e) {
			HttpLogUtil.getInstance().getLogger()
					.d(response.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			// Any other exception, such as one thrown while reading or parsing the response, ends
			// as the generic 1003.
			response.setInteralErrorNo(1003);
			response.setResultmessage(Utils.getString(HttpUtil
					.getToastMsg(1003)));
		} finally {
			// Runs on every outcome: it removes the default-proxy route parameter from this
			// handler's client, so a proxy set there does not carry over to the next request.
			httpclient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			// 非200响应释放连接
			if (httpResponse != null && httpResponse.getEntity() != null
					&& httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Non-200 entities are drained here to release the connection; a 200 entity is
				// left to response.init.
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException ignored) {
				}
			}

			// 计算请求、响应时间
			long timeUsed = new Date().getTime() - response.startTime;
			// 统计响应超时的请求
			if (timeUsed > ConfigUtil.getInstance().RESPONSE_TOO_LONG_TIME) {
				// Elapsed time is measured from response.startTime and only produces a log line
				// when it exceeds the configured threshold.
				HttpLogUtil.getInstance().getLogger()
						.d("NetWork took too long: "
								+ response.getClass().getSimpleName()
								+ " used:" + timeUsed + " ms");
			}
		}
	}


	/**
	 * Always false, so an expired session always ends in CusHttpException 900.
	 */
	private boolean isNeedAutoLogin() {
		return false;
	}

	private void doLoginAgain() {

	}

		// http url header特殊字符转码
		private ArrayList<Header> base64EncodeHttpHeader(ArrayList<Header> headers) {
			// Builds a new list in the same order. Each url or filename header becomes $url or
			// $filename with a base64 value, and other headers are copied as they are; null input
			// gives an empty list. E.g. [url: a, Accept: b] becomes [$url: base64(a), Accept: b].
			ArrayList<Header> results = new ArrayList<Header>();
			if (headers != null) {
				for (Header header : headers) {
					String name = header.getName();
					String value = header.getValue();
					if ("url".equals(name) || "filename".equals(name)) {
						String key = "$" + name;
						String val = Utils.base64Encode(value);
						results.add(new BasicHeader(key, val));
					} else {
						results.add(header);
					}
				}
			}
			return results;
		}
}
