/*
 * Base for GET requests: a subclass supplies its parameters and getGetHttpUrl appends them,
 * encoded, to getUrl().
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * GET 方式的请求：参数由子类在 getHttpGetParam 中放入 params，拼接在 getUrl() 之后
 */
public abstract class GetHttpRequest extends BaseRequest {

	protected List<NameValuePair> params = new ArrayList<NameValuePair>();

	public GetHttpRequest(int eventType) {
		super(eventType);
	}

	/**
	 * 请求参数
	 */
	public abstract List<NameValuePair> getHttpGetParam();

	/**
	 * 完整的 GET 地址：url?参数（UTF-8 编码）
	 */
	public String getGetHttpUrl() throws CusHttpException {
		String url = getUrl();
		// Cleared before asking the subclass, so a subclass that fills params and returns it does
		// not collect values from earlier calls.
		params.clear();
		List<NameValuePair> list = getHttpGetParam();
		// With no parameters, the base address is returned unchanged.
		if (list == null || list.isEmpty()) {
			return url;
		}
		// Encodes names and values in CHARSET and joins them with "&".
		String query = URLEncodedUtils.format(list, CHARSET);
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
