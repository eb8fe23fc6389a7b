/*
 * Holds a location policy as raw strings; only the two flags are interpreted here.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 定位策略：开关（"1" 为开启）、定位日期、每日开始与结束时间、频率（分钟）和是否立即定位（"1"）
 */
public class LocationPolicy {

	public String mLocationFlag;
	public String mLocationDate;
	public String mLocationStart;
	public String mLocationEnd;
	public String mFrequency;
	public String mImmediatelyLocation;

	/**
	 * 是否开启定位
	 */
	public boolean isLocation() {
		// The check is null-safe and needs exactly "1": an unset flag, "true" or " 1" all give
		// false.
		return "1".equals(mLocationFlag);
	}

	/**
	 * 是否立即定位一次
	 */
	public boolean isImmediatelyLocation() {
		return "1".equals(mImmediatelyLocation);
	}

}
