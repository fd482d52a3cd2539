/*
 * Restarts the Baidu trace location service from the minute-tick broadcast whenever it is not
 * among the running services.
 */
package com.belmelix.ynhsj.map;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.trace.LBSTraceService;

import java.util.List;

public class DataChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_TIME_TICK arrives once a minute, so the check repeats every minute.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			// 后台执行启动百度地图相关服务
			if (!checkServiceRunning(context)) {
				// 定位服务
				Intent lbsTraceServiceIntent = new Intent(context,
						LBSTraceService.class);
				context.startService(lbsTraceServiceIntent);
			}
		}
	}

	/**
	 * 检测service服务是否存在
	 */
	private boolean checkServiceRunning(Context context) {
		boolean isRunning = false;

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a class-name match sets the flag and
		// the loop still runs to the end.
		List<ActivityManager.RunningServiceInfo> infos = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : infos) {
			if (LBSTraceService.class.getName()
					.equals(info.service.getClassName())) {
				isRunning = true;
			}
		}

		return isRunning;
	}

}
