/*
 * Holds MapUtil's wake lock while the screen is off so location data keeps coming, releases it
 * when the screen turns on, and records GPS mode changes from the trace broadcast in
 * App.gpsStatusCode.
 */
package com.belmelix.ynhsj.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmelix.ynhsj.App;

public class PowerReceiver extends BroadcastReceiver {
	
	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			System.out.println("screen off,acquire wake lock!");
			//屏幕灭屏时,使用户仍然可以获取gps数据
			if (MapUtil.wakeLock != null && !MapUtil.wakeLock.isHeld()) {
				MapUtil.wakeLock.acquire();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			System.out.println("screen on,release wake lock!");
			//屏幕点亮，wakelock被释放
			if (MapUtil.wakeLock != null && MapUtil.wakeLock.isHeld()) {
				// Checking isHeld first keeps acquire and release paired; releasing a lock that is
				// not held throws.
				MapUtil.wakeLock.release();
			}
		} else if("com.baidu.trace.action.GPS_STATUS".equals(action)){
			//当前GPS定位模式发生变化时,触发此广播
			App.getInstance().gpsStatusCode = intent.getIntExtra("statusCode", 0);
		}
	}
}
