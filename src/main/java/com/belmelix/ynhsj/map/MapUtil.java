/*
 * Wraps a trace client for two jobs: starting and stopping collection for the entity set by
 * setEntityName, and querying stored history to draw on a map. initTraceService lazily creates the
 * client and the shared wake lock; stop calls it, but start relies on it having already run. For
 * history, callers set the map, listener and query range, and getStartTime, getEndTime and
 * daysBetween split a range into whole days.
 */
package com.belmelix.ynhsj.map;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.trace.LBSTraceClient;
import com.belmelix.ynhsj.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 鹰眼轨迹：按实体名开始/停止轨迹采集（登录、启动页），持有灭屏时保持定位的唤醒锁（PowerReceiver），
 * 按天查询实体的历史轨迹并画在地图上（ShowTrajectory）。时间格式 yyyy-MM-dd HH:mm:ss
 */
public class MapUtil {

	/** 灭屏时由 PowerReceiver 获取，亮屏时释放 */
	public static PowerManager.WakeLock wakeLock = null;

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Query strings must match these patterns, or parsing throws ParseException.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private Context context;
	private LBSTraceClient traceClient;
	private String entityName;

	// 查看轨迹
	private Activity activity;
	private BaiduMap baiduMap;
	private LBSTraceClient.OnTrackListener trackListener;
	private String plateNum;
	private String queryStartTime;
	private String queryEndTime;
	/**
	 * Defaults to true, so queries run unless this is turned off.
	 */
	private boolean isNeedTrack = true;
	private List<String> finishActivity = new ArrayList<String>();

	public MapUtil(Context context) {
		this.context = context;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * 初始化轨迹服务：轨迹客户端和唤醒锁
	 */
	public void initTraceService() {
		// Repeat calls are harmless: the client and the static wake lock are each created only
		// once.
		if (traceClient == null) {
			traceClient = new LBSTraceClient(context);
		}
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running with the screen off; creating it does not
			// acquire it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ynhsj:trace");
		}
	}

	/**
	 * 开始采集实体的轨迹
	 */
	public void start() {
		traceClient.startTrace(entityName);
	}

	/**
	 * 停止采集轨迹，释放唤醒锁
	 */
	public void stop() {
		initTraceService();
		traceClient.stopTrace();
		// Checked because releasing a lock that is not held throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void setBaiduMap(Activity activity, BaiduMap baiduMap) {
		this.activity = activity;
		this.baiduMap = baiduMap;
	}

	/**
	 * 历史轨迹的应答：有点就画成一条折线
	 */
	public void initMapListener() {
		trackListener = new LBSTraceClient.OnTrackListener() {
			@Override
			public void onHistoryTrack(String entityName, long startTime, long endTime, List<double[]> points) {
				// Each non-empty reply adds its own polyline.
				if (!points.isEmpty()) {
					baiduMap.addPolyline(points);
				}
				try {
					// Only the reply whose end time equals the overall queryEndTime triggers the
					// empty check; a parse failure here only prints a stack trace.
					if (endTime == timeFormat.parse(queryEndTime).getTime()) {
						checkNoTrack();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public void setQueryStartTime(String queryStartTime) {
		this.queryStartTime = queryStartTime;
	}

	public void setQueryEndTime(String queryEndTime) {
		this.queryEndTime = queryEndTime;
	}

	/** 为 false 时该车不采集轨迹，不查询 */
	public void setIsNeedTrack(boolean isNeedTrack) {
		this.isNeedTrack = isNeedTrack;
	}

	/** 没有轨迹可看时关闭的界面（类名） */
	public void initFinishActivity(List<String> finishActivity) {
		this.finishActivity = finishActivity;
	}

	/**
	 * 两个时间跨了几天，同一天为 1
	 */
	public int daysBetween(String startTime, String endTime) throws ParseException {
		// Parsing only the day part lets full timestamps be passed. An end two days after the
		// start gives 2 × 86400000 ms, which rounds to 2 and returns 3.
		long diff = dayFormat.parse(endTime).getTime() - dayFormat.parse(startTime).getTime();
		return (int) Math.round(diff / 86400000d) + 1;
	}

	/** startTime 那天之后第 index 天的 00:00:00 */
	public String getStartTime(String startTime, int index) throws ParseException {
		return day(startTime, index) + " 00:00:00";
	}

	/** startTime 那天之后第 index 天的 23:59:59 */
	public String getEndTime(String startTime, int index) throws ParseException {
		return day(startTime, index) + " 23:59:59";
	}

	private String day(String time, int index) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dayFormat.parse(time));
		// Calendar rolls over months and years, so index 1 on a month's last day yields the first
		// day of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, index);
		return dayFormat.format(calendar.getTime());
	}

	/**
	 * 查询实体在一段时间内的轨迹，画到地图上；查到整段的结束时间仍没有轨迹时提示并关闭轨迹界面
	 */
	public void queryProcessedHistoryTrack(String startTime, String endTime, String entityName)
			throws ParseException {
		initTraceService();
		if (isNeedTrack) {
			// A parse failure reaches the caller as ParseException before any query is sent.
			traceClient.queryHistoryTrack(entityName, timeFormat.parse(startTime).getTime(),
					timeFormat.parse(endTime).getTime(), trackListener);
		} else if (endTime.equals(queryEndTime)) {
			checkNoTrack();
		}
	}

	/** 地图上没有轨迹时提示并关闭轨迹界面 */
	private void checkNoTrack() {
		// Closes the listed screens only when no polyline was drawn; their package comes from the
		// activity set by setBaiduMap.
		if (baiduMap.getPolylines().isEmpty()) {
			Toast.makeText(activity, (plateNum == null ? "" : plateNum) + " 在 " + queryStartTime + " 至 "
					+ queryEndTime + " 没有轨迹", Toast.LENGTH_LONG).show();
			App.getInstance().choiceFinishActivity(activity.getClass().getPackage().getName(), finishActivity);
		}
	}
}
