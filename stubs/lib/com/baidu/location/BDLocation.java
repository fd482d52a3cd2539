/*
 * 替身（stand-in）：百度定位 SDK 的定位结果 BDLocation，只有应用调用的成员。由 LocationClient 替身生成。
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/**
	 * The stub never reports 62, 63 or 167: a failed fix delivers nothing, unlike Baidu's SDK,
	 * which sends these error types.
	 */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float speed;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, float speed, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 速度，千米/小时 */
	public float getSpeed() {
		return speed;
	}

	/** 地址；选项未要求地址时为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
