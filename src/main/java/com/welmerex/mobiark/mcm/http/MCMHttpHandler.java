package com.welmerex.mobiark.mcm.http;

import android.content.Context;

import com.welmerex.mobiark.mcm.PersonInfo;
import com.welmerex.mobiark.mcm.http.event.BaseRequest;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;
import com.welmerex.mobileark.net.HttpUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.util.ArrayList;

/**
 * Sends the document requests to the server named in PersonInfo.
 */
public class MCMHttpHandler {

	private static final int TIMEOUT = 30 * 1000;

	private final Context context;

	public MCMHttpHandler(Context context) {
		this.context = context;
	}

	/**
	 * POSTs the request; a 200 reply is read into response, any other status is recorded in it
	 * as its internal error number and reason. No server address throws CusHttpException 800; a
	 * network failure throws its IOException.
	 */
	public void sendMessage(BaseRequest request, BaseResponse response, PersonInfo settings) throws Exception {
		String url = request.getUrl(settings);
		if (settings.getIp() == null || settings.getIp().length() == 0) {
			throw new CusHttpException(800);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		// the https scheme takes the server's certificate as the app's other server calls do
		HttpUtil.doHttps(context, url, request.getPort(settings), client, null, null, null, response);
		try {
			HttpPost post = new HttpPost(url);
			ArrayList<Header> headers = request.getHttpReqHead(settings, context);
			post.setHeaders(headers.toArray(new Header[headers.size()]));
			String body = request.getHttpReqBody();
			if (body != null) {
				post.setEntity(new ByteArrayEntity(body.getBytes("UTF-8")));
			}
			HttpResponse httpResponse = client.execute(post);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == 200) {
				response.init(httpResponse);
			} else {
				response.setInteralErrorNo(status);
				response.setResultmessage(httpResponse.getStatusLine().getReasonPhrase());
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
