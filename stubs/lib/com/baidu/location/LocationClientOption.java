/*
 * 替身（stand-in）：百度定位 SDK 的定位选项 LocationClientOption，只有应用调用的成员。
 * LocationClient 替身用到定位间隔、是否用 GPS、是否要地址；其余选项在替身里没有作用
 * （坐标照设备给出的不转换，没有语义描述、POI、方向、海拔，也没有单独的定位进程）。
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** 高精度：网络定位加 GPS（setOpenGps） */
		Hight_Accuracy
	}

	int scanSpan;
	boolean openGps;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Ignored: coordinates stay as Android's WGS-84 values, while Baidu's SDK converts them to the
	 * requested type, such as bd09ll.
	 */
	public void setCoorType(String coorType) {
	}

	/** 定位间隔，毫秒；小于 1000 只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setIsNeedAltitude(boolean need) {
	}

	public void setOpenAutoNotifyMode() {
	}

	public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
	}
}
