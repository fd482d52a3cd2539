/*
 * 替身（stand-in）：百度定位 SDK 的定位客户端 LocationClient（定位设备），只有应用调用的成员。
 * 定位交给 Android 自己的 LocationManager：网络定位，选项打开 GPS 时加 GPS，按选项的间隔请求更新
 * （间隔小于 1000 毫秒只定位一次）；requestLocation() 交出最近一次已知位置。每个位置作为 BDLocation
 * 交给登记的监听：GPS 定位类型 61，其他 161；速度 km/h；地址由 android.location.Geocoder 给出，
 * 没有 Geocoder 或查不到时为坐标文字。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context context;
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.scanSpan < 1000) {
				locationManager.removeUpdates(this);
			}
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		long span = option.scanSpan < 1000 ? 0 : option.scanSpan;
		request(LocationManager.NETWORK_PROVIDER, span);
		if (option.openGps) {
			request(LocationManager.GPS_PROVIDER, span);
		}
	}

	private void request(String provider, long span) {
		try {
			locationManager.requestLocationUpdates(provider, span, 0, fixListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// 设备没有这种定位方式，或没有定位权限
			Log.w(TAG, provider, e);
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(fixListener);
	}

	public boolean isStarted() {
		return started;
	}

	/** 请求一次定位：交出 GPS 与网络定位中最近的已知位置 */
	public void requestLocation() {
		// When neither provider has a last known fix, nothing is delivered; Baidu's
		// requestLocation instead asks asynchronously for a fresh fix.
		if (!started) {
			return;
		}
		Location last = null;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, provider, e);
			}
		}
		if (last != null) {
			deliver(last);
		}
	}

	private void deliver(Location location) {
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		BDLocation bdLocation = new BDLocation(type, location.getLatitude(), location.getLongitude(),
				location.getSpeed() * 3.6f, option.isNeedAddress ? address(location) : null);
		// 监听可能在回调里 stop 或注销
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	private String address(Location location) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
						sb.append(list.get(0).getAddressLine(i));
					}
					if (sb.length() > 0) {
						return sb.toString();
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "geocoder", e);
			}
		}
		// Unlike Baidu's getAddrStr, which can be null when no address is found, a failed lookup
		// here still gives text such as "25.04,102.71".
		return location.getLatitude() + "," + location.getLongitude();
	}
}
