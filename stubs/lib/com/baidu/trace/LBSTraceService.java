/*
 * 替身（stand-in）：百度鹰眼轨迹 SDK 的采集服务 LBSTraceService（云端轨迹）。
 * LBSTraceClient.startTrace 记下要采集的实体（entity）并启动本服务；服务用定位替身 LocationClient
 * 每 5 秒取一次位置，把实体的每个位置连同时间记在本机文件里（代替云端），LBSTraceClient 按实体和时间段查询。
 * 没有实体时服务自行停止。看到 GPS 开关状态变化时发广播 com.baidu.trace.action.GPS_STATUS，
 * int 附加值 statusCode：1 GPS 打开，2 GPS 关闭。
 */
package com.baidu.trace;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current entity in the private preferences file baidu_trace and appends tab-separated
 * points to baidu_trace.txt in the app's files folder, so both outlast the service; each query
 * reads the whole file again.
 */
public class LBSTraceService extends Service {

	public static final String ACTION_GPS_STATUS = "com.baidu.trace.action.GPS_STATUS";

	private static final String TAG = "LBSTraceService";

	private LocationClient locationClient;
	private BroadcastReceiver providersReceiver;
	/**
	 * Starts at 0, which equals neither 1 nor 2, so the first checkGps in onCreate always
	 * broadcasts the current state.
	 */
	private int gpsStatus;

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				String entityName = entity(LBSTraceService.this);
				if (entityName.length() > 0) {
					addPoint(LBSTraceService.this, entityName, location.getLatitude(), location.getLongitude());
				}
			}
		});
		providersReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkGps();
			}
		};
		registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		checkGps();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (entity(this).length() == 0) {
			stopSelf();
		} else {
			locationClient.start();
		}
		// Not sticky: once the system kills the service, the system does not restart it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationClient.stop();
		unregisterReceiver(providersReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkGps() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		int status = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 2;
		if (status != gpsStatus) {
			gpsStatus = status;
			sendBroadcast(new Intent(ACTION_GPS_STATUS).putExtra("statusCode", status));
		}
	}

	/** 正在采集的实体，没有时为 "" */
	static String entity(Context context) {
		return prefs(context).getString("entity", "");
	}

	static void setEntity(Context context, String entityName) {
		prefs(context).edit().putString("entity", entityName == null ? "" : entityName).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("baidu_trace", Context.MODE_PRIVATE);
	}

	private static File store(Context context) {
		return new File(context.getFilesDir(), "baidu_trace.txt");
	}

	/** 记一个点：实体、时间（毫秒）、纬度、经度，一行一个 */
	static synchronized void addPoint(Context context, String entityName, double latitude, double longitude) {
		try {
			FileWriter writer = new FileWriter(store(context), true);
			writer.write(entityName + "\t" + System.currentTimeMillis() + "\t" + latitude + "\t" + longitude + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "addPoint", e);
		}
	}

	/** 实体在 [startTime, endTime]（毫秒）内记下的点，按时间先后，每点 {纬度, 经度} */
	static synchronized List<double[]> points(Context context, String entityName, long startTime, long endTime) {
		List<double[]> points = new ArrayList<double[]>();
		File file = store(context);
		if (!file.exists()) {
			return points;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] f = line.split("\t");
				long time = Long.parseLong(f[1]);
				if (f[0].equals(entityName) && time >= startTime && time <= endTime) {
					points.add(new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])});
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "points", e);
		}
		return points;
	}
}
