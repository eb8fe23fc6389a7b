package com.welmerex.mobiark.http;

import android.content.Context;

import com.welmerex.mobiark.http.event.BaseRequest;
import com.welmerex.mobiark.http.exceptions.CusHttpException;
import com.welmerex.mobiark.http.rsp.BaseResponse;
import com.welmerex.mobiark.utils.UAALogUtil;
import com.welmerex.mobileark.net.HttpUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.ArrayList;

/**
 * Sends the analytics requests with the app's HTTP client (HttpUtil: its timeouts and its https scheme).
 */
public class UAAHttpHandler {

	private final Context context;

	public UAAHttpHandler(Context context) {
		this.context = context;
	}

	/**
	 * POSTs the request and reads a 200 reply into response. Any other status, or no server
	 * address, throws CusHttpException with the status (800 for a missing address); a network
	 * failure throws its IOException.
	 */
	public void sendMessage(BaseRequest request, BaseResponse response) throws Exception {
		String url = request.getUrl();
		if (url == null || url.length() == 0) {
			throw new CusHttpException(800);
		}
		DefaultHttpClient client = HttpUtil.createHttpClient(context);
		HttpUtil.doHttps(context, url, 0, client, null, null, null, null);
		try {
			HttpPost post = new HttpPost(url);
			ArrayList<Header> headers = request.getHttpReqHead();
			post.setHeaders(headers.toArray(new Header[headers.size()]));
			post.setEntity(new ByteArrayEntity(request.getHttpReqBody().getBytes("UTF-8")));
			HttpResponse httpResponse = client.execute(post);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status != 200) {
				UAALogUtil.d("UAA HTTP: " + url + " answered " + status);
				throw new CusHttpException(status);
			}
			response.init(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
