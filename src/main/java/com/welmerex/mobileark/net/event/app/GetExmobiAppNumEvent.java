/*
 * GET request whose address and query come from two public fields. It overrides getGetHttpUrl, so
 * the parameter list of the base class is never used.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.GetHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;

/**
 * 查询模块角标数字：GET bcsUrl，param 为已编码好的查询串（如 "a=1&b=2"），拼在地址之后
 */
public class GetExmobiAppNumEvent extends GetHttpRequest {

	/** 模块角标地址 */
	public String bcsUrl;
	/** 查询参数 */
	public String param;

	public GetExmobiAppNumEvent() {
		super(12315);
	}

	@Override
	public String getUrl() {
		return bcsUrl;
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		// Not consulted by the override below.
		return new ArrayList<NameValuePair>();
	}

	@Override
	public String getGetHttpUrl() {
		// A null address becomes ""; param is appended as given, with no encoding.
		String url = bcsUrl == null ? "" : bcsUrl;
		if (StringUtils.isEmpty(param)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + param;
	}
}
