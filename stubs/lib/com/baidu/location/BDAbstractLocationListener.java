/*
 * 替身（stand-in）：百度定位 SDK 的定位监听抽象类 BDAbstractLocationListener。
 * 替身里它实现 BDLocationListener，LocationClient 对两者一视同仁。
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
	@Override
	public abstract void onReceiveLocation(BDLocation location);
}
