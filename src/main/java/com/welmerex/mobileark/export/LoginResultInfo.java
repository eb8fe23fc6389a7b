package com.welmerex.mobileark.export;

/**
 * What login told the device management: where its device policy is (address and MD5 of the
 * file) and whether the device's location is to be reported at once ("1").
 */
public class LoginResultInfo {
    private final String mobileConfigUrl;
    private final String mobileConfigMd5;
    private final String immediatelyLocation;

    public LoginResultInfo(String mobileConfigUrl, String mobileConfigMd5, String immediatelyLocation) {
        this.mobileConfigUrl = mobileConfigUrl;
        this.mobileConfigMd5 = mobileConfigMd5;
        this.immediatelyLocation = immediatelyLocation;
    }

    public String getMobileConfigUrl() {
        return mobileConfigUrl;
    }

    public String getMobileConfigMd5() {
        return mobileConfigMd5;
    }

    public boolean isImmediatelyLocation() {
        return "1".equals(immediatelyLocation);
    }
}
