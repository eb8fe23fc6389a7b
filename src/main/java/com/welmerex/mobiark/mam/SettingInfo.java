package com.welmerex.mobiark.mam;

/**
 * Where the mam server is and which enterprise the user belongs to.
 */
public class SettingInfo {

	private String ip;
	private String port;
	private String ecid;

	public SettingInfo() {
	}

	public SettingInfo(String ip, String port, String ecid) {
		this.ip = ip;
		this.port = port;
		this.ecid = ecid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}
}
