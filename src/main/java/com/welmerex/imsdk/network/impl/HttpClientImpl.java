/*
 * Sends one POST request to the IM server and turns the result into an ApiResponse. It returns an
 * error result when the server URL is empty, when the call throws, when the response is not
 * successful, or when the body cannot be parsed as a JSON object. For other URIs it takes result
 * and msg from the body's JSON. The URL is the configured API base URL with the given URI
 * appended.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HttpClientImpl {
	public ApiResponse sendApiRequest(String uri, String body) {
		ApiResponse rsp = new ApiResponse();
		
		// An empty base URL returns 501 at once, without any network call.
		if ("".equals(IMCommService.instance.getIMServerApiUrl())) {
			rsp.result = 501;
			rsp.msg = "IP为空，连接服务器失败";
			return rsp;
		}
		
		String url = IMCommService.instance.getIMServerApiUrl() + uri;

		MediaType mime = MediaType.parse("text/json;charset=utf-8");
		RequestBody formBody  = RequestBody.create(mime,body);
		Request request = new Request.Builder().url(url).post(formBody).build();
		String rspText;
		Response response;
		try {
			request.setConnectTimeout(20);
			request.setReadTimeout(20);
			// The call runs synchronously on the calling thread.
			response = OkHttpClient.getInstance().newCall(request).execute();
			rspText = response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
			com.welmerex.Logger.Log.e("IMCommService", "request fail, " + url);
			rsp.result = 501;
			rsp.msg = "连接服务器失败";
			return rsp;
		}
		
		// Any unsuccessful response is reported as 404, with the real status code only in msg.
		if (!response.isSuccessful()) {
			rsp.result = 404;
			rsp.msg = "服务器返回错误代码 " + response.code();
			return rsp;
		}
		
		rsp.rspBody = rspText;
					System.out.println("response:"+rspText);
		// exists 接口只取 HTTP 状态码作为结果
		if((uri!=null)&&(!"".equals(uri))&&(uri.indexOf("/doc/exists?")!=-1 || uri.indexOf("/media/exists?")!=-1)){
			rsp.result = response.code();					
		}else{	
			// An empty body leaves result, msg and rspJson as ApiResponse starts them.
			if (rsp.rspBody.length() > 0) {
				try {
					JsonElement jelement = new JsonParser().parse(rspText);
					JsonObject jobject = jelement.getAsJsonObject();

					rsp.rspJson = jobject;

					if (jobject.has("result")) 
						rsp.result = jobject.get("result").getAsInt();
					if (jobject.has("msg")) 					

						rsp.msg = jobject.get("msg").getAsString();
				} catch (Exception e) {
					// A body that is not a JSON object gives 502. The raw text is still kept in
					// rspBody.
					com.welmerex.Logger.Log.e("IMCommService", "parse result fail", e);
					rsp.result = 502;
					rsp.msg = "解析服务器返回的应答失败";
					return rsp;
				}
			}
		}

		return rsp;
	}
}
