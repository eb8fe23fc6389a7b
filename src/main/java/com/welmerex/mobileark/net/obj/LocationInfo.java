/*
 * Plain holder for one location fix. LocationReportEvent copies it field by field into its JSON
 * body.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 一次定位结果：纬度、经度、精度（米）和定位时间（毫秒）
 */
public class LocationInfo {

	/**
	 * The fields are primitives, so an unset fix reports 0, 0 with accuracy 0 and time 0.
	 */
	private double latitude;
	private double longitude;
	private float accuracy;
	private long time;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
