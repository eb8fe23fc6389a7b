/*
 * Carries the server settings that ServerSet reads from and writes to preferences: address, port,
 * enterprise id, VPN fields and the guide flag.
 */
package com.welmerex.mobileark.model;

/**
 * 服务器设置：企业服务器地址、端口、企业号，以及深信服 VPN 设置
 */
public class OaSetInfo {

	/**
	 * String fields start as "" rather than null, so a new object's getters never return null
	 * until a setter passes null.
	 */
	private String ip = "";
	/**
	 * Defaults to 0; ServerSet fills it from the stored value or from the default port resource.
	 */
	private int port;
	private String ecid = "";
	/** 是否使用 VPN，"true" 为使用 */
	private String vpnsangforis = "false";
	private String vpnsangforIp = "";
	private String vpnsangforPort = "";
	private String vpnsangforUsername = "";
	private String vpnsangforKey = "";
	/** 启动时是否显示引导页 */
	private boolean showGuide;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getVpnsangforis() {
		return vpnsangforis;
	}

	public void setVpnsangforis(String vpnsangforis) {
		this.vpnsangforis = vpnsangforis;
	}

	public String getVpnsangforIp() {
		return vpnsangforIp;
	}

	public void setVpnsangforIp(String vpnsangforIp) {
		this.vpnsangforIp = vpnsangforIp;
	}

	public String getVpnsangforPort() {
		return vpnsangforPort;
	}

	public void setVpnsangforPort(String vpnsangforPort) {
		this.vpnsangforPort = vpnsangforPort;
	}

	public String getVpnsangforUsername() {
		return vpnsangforUsername;
	}

	public void setVpnsangforUsername(String vpnsangforUsername) {
		this.vpnsangforUsername = vpnsangforUsername;
	}

	public String getVpnsangforKey() {
		return vpnsangforKey;
	}

	public void setVpnsangforKey(String vpnsangforKey) {
		this.vpnsangforKey = vpnsangforKey;
	}

	public boolean isShowGuide() {
		return showGuide;
	}

	public void setShowGuide(boolean showGuide) {
		this.showGuide = showGuide;
	}
}
