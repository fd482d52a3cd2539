/*
 * Holds two receivers for as long as the service lives: one for the per-minute time tick, and one
 * for screen on and off plus the trace SDK's GPS status action. Both are registered in onCreate
 * and unregistered in onDestroy.
 */
package com.belmelix.ynhsj.map;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 后台服务,循环判断服务是否正在运行：登录后需要轨迹时运行，其间注册只能动态注册的广播：
 * DataChangeReceiver（每分钟，轨迹服务不在运行时启动它）和 PowerReceiver（亮屏/灭屏、轨迹服务的 GPS 状态）
 */
public class CheckservicerunningService extends Service {

	private DataChangeReceiver dataChangeReceiver;
	private PowerReceiver powerReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		dataChangeReceiver = new DataChangeReceiver();
		registerReceiver(dataChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("com.baidu.trace.action.GPS_STATUS");
		powerReceiver = new PowerReceiver();
		registerReceiver(powerReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀掉后重建，继续守着轨迹服务
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the two registrations in onCreate one for one.
		unregisterReceiver(dataChangeReceiver);
		unregisterReceiver(powerReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
