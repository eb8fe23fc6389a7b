package com.welmerex.mobileark.export;

/**
 * Where the engine's server is (address and port, as text) and the organisation (ecid) the user
 * belongs to.
 */
public class SettingInfo {
    private String ip = "";
    private String port = "";
    private String organization = "";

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

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
