/*
 * 替身（stand-in）：百度鹰眼轨迹 SDK 的客户端，只有 MapUtil 需要的调用：开始/停止某实体的轨迹采集
 * （由 LBSTraceService 记录定位替身报告的位置），查询实体在一段时间内的历史轨迹。
 */
package com.baidu.trace;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class LBSTraceClient {

	/** 历史轨迹查询的应答 */
	public interface OnTrackListener {
		/** points：时间段内按时间先后的点，每点 {纬度, 经度}；没有时为空表 */
		void onHistoryTrack(String entityName, long startTime, long endTime, List<double[]> points);
	}

	private final Context context;

	public LBSTraceClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 开始采集实体 entityName 的轨迹 */
	public void startTrace(String entityName) {
		LBSTraceService.setEntity(context, entityName);
		context.startService(new Intent(context, LBSTraceService.class));
	}

	/** 停止采集 */
	public void stopTrace() {
		LBSTraceService.setEntity(context, null);
		context.stopService(new Intent(context, LBSTraceService.class));
	}

	/** 查询实体在 [startTime, endTime]（毫秒）内的轨迹，应答交给 listener */
	public void queryHistoryTrack(String entityName, long startTime, long endTime, OnTrackListener listener) {
		// The listener runs before this method returns, with points read from a local file,
		// whereas the Baidu trace SDK answers a network query asynchronously.
		listener.onHistoryTrack(entityName, startTime, endTime,
				LBSTraceService.points(context, entityName, startTime, endTime));
	}
}
