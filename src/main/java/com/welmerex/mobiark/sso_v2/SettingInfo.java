package com.welmerex.mobiark.sso_v2;

/**
 * Where the sso_v2 server is and which enterprise the user belongs to: the same settings as the mam server's.
 */
public class SettingInfo extends com.welmerex.mobiark.mam.SettingInfo {

	public SettingInfo() {
	}

	public SettingInfo(String ip, String port, String ecid) {
		super(ip, port, ecid);
	}
}
