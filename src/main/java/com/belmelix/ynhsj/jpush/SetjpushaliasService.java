/*
 * Started service that applies the alias extra through JPushInterface, then stops itself for each
 * start.
 */
package com.belmelix.ynhsj.jpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置推送别名：按 Intent 的 alias 设置极光推送别名（"" 清除别名），设置后自行停止
 */
public class SetjpushaliasService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			JPushInterface.setAlias(getApplicationContext(), intent.getStringExtra("alias"));
		}
		// Stopping by startId ends the service only when no newer start is pending;
		// START_NOT_STICKY avoids a restart with a null intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
