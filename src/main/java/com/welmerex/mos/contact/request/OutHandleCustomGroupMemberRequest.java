/*
 * Builds the outside-contact call for a custom group by putting each of its fifteen arguments into
 * mTextParams under the parameter of the same name. The card fields cover names, mobile,
 * telephone, mail, title, company and the two addresses.
 */
package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.OutHandleCustomGroupMemberResponse;

/**
 * Adds, edits or removes an outside contact of a custom group (type tells which) with its card fields. Callers put username.
 */
public class OutHandleCustomGroupMemberRequest extends BaseContactRequest<OutHandleCustomGroupMemberResponse> {

	/**
	 * Nothing here checks or trims the values; each argument is put into mTextParams as passed.
	 * Callers pass the loginids of the contact, the type of change and the card values the server
	 * should hold.
	 */
	public OutHandleCustomGroupMemberRequest(String cgroupid, String loginids, String type,
			String displayname, String nickname, String phone, String sphone, String telephone, String stelephone,
			String mail, String smail, String title, String company, String caddress, String haddress) {
		super("mapps.contact.custommember.outhandle");
		mTextParams.put("cgroupid", cgroupid);
		mTextParams.put("loginids", loginids);
		mTextParams.put("type", type);
		mTextParams.put("displayname", displayname);
		mTextParams.put("nickname", nickname);
		mTextParams.put("phone", phone);
		mTextParams.put("sphone", sphone);
		mTextParams.put("telephone", telephone);
		mTextParams.put("stelephone", stelephone);
		mTextParams.put("mail", mail);
		mTextParams.put("smail", smail);
		mTextParams.put("title", title);
		mTextParams.put("company", company);
		mTextParams.put("caddress", caddress);
		mTextParams.put("haddress", haddress);
	}

	@Override
	public Class<OutHandleCustomGroupMemberResponse> getResponseClass() {
		return OutHandleCustomGroupMemberResponse.class;
	}
}
