package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetorganizationlogoResponse;

/**
 * Downloads the organization logo. DefaultFhClient writes the reply to the file at path and the
 * response body is that path.
 */
public class GetorganizationlogoRequest extends BaseContactRequest<GetorganizationlogoResponse> {

	private String path;

	public GetorganizationlogoRequest() {
		super("mapps.contact.organization.getlogo");
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public Class<GetorganizationlogoResponse> getResponseClass() {
		return GetorganizationlogoResponse.class;
	}
}
