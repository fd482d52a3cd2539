/*
 * Tests location upload, the guard service that keeps the trace service alive, screen and GPS
 * state tracking, and the trajectory view. Robolectric only records the services the app starts at
 * login, so runStarted takes the recorded intent and builds, creates and starts the service by
 * hand. nextStart consumes the started-service queue and skips intents for other classes. fix()
 * feeds GPS locations through the shadow LocationManager once grantLocation has granted fine
 * location before each test.
 */
package com.belmelix.ynhsj.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.trace.LBSTraceService;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.map.CheckservicerunningService;
import com.belmelix.ynhsj.map.MapUtil;
import com.belmelix.ynhsj.map.MyIntentService;
import com.belmelix.ynhsj.map.ShowTrajectory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** 位置上传、鹰眼轨迹服务与 GPS 状态、查看轨迹：登录后由应用启动的服务在测试里创建（Robolectric 不创建） */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppTestSupport {

	private Application app;
	private LocationManager lm;
	/**
	 * Counts fixes within one test; JUnit makes a new instance per test, so it starts again from
	 * zero.
	 */
	private long fixes;

	@Before
	public void grantLocation() {
		app = App.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 还没看过的启动里 serviceClass 服务的下一个启动 intent，没有则 null */
	private Intent nextStart(Class<?> serviceClass) {
		// Intents for other services that are passed over are consumed and no later call sees
		// them.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(serviceClass.getName())) {
				return i;
			}
		}
		return null;
	}

	/** 运行应用启动过的 serviceClass 服务（按它的启动 intent） */
	private <T extends Service> ServiceController<T> runStarted(Class<T> serviceClass) {
		Intent i = nextStart(serviceClass);
		assertNotNull(serviceClass.getSimpleName() + " not started", i);
		// Flags 0 and start id 1 stand for a first start of the service.
		return Robolectric.buildService(serviceClass, i).create().startCommand(0, 1);
	}

	/** 设备报告一个 GPS 位置（各次相隔 10 秒，过得了定位请求的间隔） */
	private void fix(double lat, double lon, float metersPerSecond) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(metersPerSecond);
		l.setTime(System.currentTimeMillis());
		// The n-th fix is stamped 10·n seconds past the current elapsed time, e.g. the second at
		// +20 s, 10 s after the first; milliseconds × 1,000,000 give nanoseconds.
		l.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + 10000 * ++fixes) * 1000000);
		shadowOf(lm).simulateLocation(l);
		// Idling lets the location listener receive the fix before the caller checks.
		idle(50);
	}

	@Test
	public void loginStartsUploadOfEachFixWithTheCarNumber() throws Exception {
		loginAsDriver();
		ServiceController<MyIntentService> upload = runStarted(MyIntentService.class);
		// The car number stored in preferences shows the upload service has finished its setup, so
		// the next fix is uploaded with it.
		waitUntil(() -> "云A12345".equals(app.getSharedPreferences("SETTING_Infos", 0).getString("carNo", "")), 5000);
		fix(25.04, 102.71, 10);
		waitUntil(() -> !server.track.points("云A12345").isEmpty(), 5000);
		JSONObject p = server.track.points("云A12345").get(0);
		assertEquals("102.71", p.getString("lon"));
		assertEquals("25.04", p.getString("lat"));
		// The device's 10 m/s is uploaded as 10 × 3.6 = 36.0 km/h.
		assertEquals("36.0", p.getString("spd")); // km/h
		// The GPS time is uploaded as a date-time string that starts with today's date.
		assertTrue(p.getString("gtm").startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())));
		upload.destroy(); // 停下它的 5 分钟定时器
	}

	@Test
	public void traceRunsAfterLoginAndReportsScreenAndGpsUntilTrackIsNoLongerNeeded() throws Exception {
		loginAsDriver();
		runStarted(CheckservicerunningService.class);
		runStarted(LBSTraceService.class);
		// 每分钟：轨迹服务在运行就不再启动，不在运行则启动
		RunningServiceInfo trace = new RunningServiceInfo();
		trace.service = new ComponentName(app, LBSTraceService.class);
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// The running-service list now contains the trace service, so the next minute tick must
		// not start it again.
		am.setServices(Collections.singletonList(trace));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(50);
		assertNull(nextStart(LBSTraceService.class));
		// With the list empty, the tick must start the trace service.
		am.setServices(Collections.<RunningServiceInfo>emptyList());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(50);
		assertNotNull(nextStart(LBSTraceService.class));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(50);
		// Screen off takes the wake lock and screen on releases it.
		assertTrue(MapUtil.wakeLock.isHeld());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(50);
		assertFalse(MapUtil.wakeLock.isHeld());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(50);
		// Turning the GPS provider off sets the app's GPS status code to 2.
		assertEquals(2, App.getInstance().gpsStatusCode);

		// 服务器不再要求轨迹：再登录时停下守护服务和轨迹服务
		server.findUser("zhangshifu").put("isNeedTrack", false);
		App.getInstance().loginState = false;
		// This second login reads isNeedTrack as false from the server and stops the guard
		// service, then the trace service, in that order.
		loginAsDriver();
		assertEquals(CheckservicerunningService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LBSTraceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void showTrajectoryDrawsTheRecordedPointsOfTheDays() {
		loginAsDriver();
		// The trace service must run for the fixes that follow to be recorded.
		runStarted(LBSTraceService.class);
		fix(25.04, 102.71, 10);
		fix(25.05, 102.72, 10);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		// Yesterday is now minus 86,400,000 ms, i.e. one day.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() - 86400000L));
		// The window runs from yesterday morning to the end of today, so it covers both fixes just
		// made.
		ShowTrajectory show = (ShowTrajectory) launch(new Intent(app, ShowTrajectory.class)
				.putExtra("vehicleId", "云A12345").putExtra("entityName", "driver_13900001111")
				.putExtra("startTime", yesterday + " 08:00:00").putExtra("endTime", today + " 23:59:59"));
		BaiduMap map = ((MapView) show.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getPolylines().size());
		// Both fixes form a single two-point line; index 1 of a point holds the longitude, 102.72
		// for the second fix.
		assertEquals(2, map.getPolylines().get(0).size());
		assertEquals(102.72, map.getPolylines().get(0).get(1)[1], 1e-9);
		assertFalse(show.isFinishing());

		// 时间段里没有轨迹：提示并关闭
		show = (ShowTrajectory) launch(new Intent(app, ShowTrajectory.class)
				.putExtra("vehicleId", "云A12345").putExtra("entityName", "driver_13900001111")
				.putExtra("startTime", yesterday + " 00:00:00").putExtra("endTime", yesterday + " 23:59:59"));
		// A window that covers only yesterday holds no points, so the screen shows a toast naming
		// the vehicle and window, then finishes.
		assertEquals("云A12345 在 " + yesterday + " 00:00:00 至 " + yesterday + " 23:59:59 没有轨迹", latestToast());
		assertTrue(show.isFinishing());
	}
}
