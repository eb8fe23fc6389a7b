package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetMemberPhotoResponse;

/**
 * Downloads the photo of a member (callers put member_id). DefaultFhClient writes the reply to
 * the file at path and the response body is that path.
 */
public class GetMemberPhotoRequest extends BaseContactRequest<GetMemberPhotoResponse> {

	private String path;

	public GetMemberPhotoRequest() {
		super("mapps.contact.member.getphoto");
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public Class<GetMemberPhotoResponse> getResponseClass() {
		return GetMemberPhotoResponse.class;
	}
}
