package com.welmerex.mobiark.mdm.util;

/**
 * The IMEIs of the two SIM slots of a dual-SIM phone; null where a slot's IMEI cannot be read.
 */
public class DoubleCardInfo {

	private String imei1;
	private String imei2;

	public String getImei1() {
		return imei1;
	}

	public void setImei1(String imei1) {
		this.imei1 = imei1;
	}

	public String getImei2() {
		return imei2;
	}

	public void setImei2(String imei2) {
		this.imei2 = imei2;
	}
}
