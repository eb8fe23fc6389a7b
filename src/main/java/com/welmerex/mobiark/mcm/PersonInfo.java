package com.welmerex.mobiark.mcm;

/**
 * The document server's address and the user's credentials sent with each request: a token when
 * there is one, otherwise login id, password and enterprise id.
 */
public class PersonInfo {

	private String ip;
	private String port;
	private String ecid;
	private String loginid;
	private String password;
	private String token;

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

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
