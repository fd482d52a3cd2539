/*
 * Runs a background service that keeps reporting the device position for one vehicle. On creation
 * it asks the server for the vehicle id and starts a location client. onStartCommand registers a
 * minute-tick receiver once and restarts a five-minute timer; the timer posts to the handler,
 * which asks the client for a fresh fix. Each fix that reaches MyLocationListener is posted as
 * JSON with the stored vehicle id, or, while no id is stored, starts another id lookup. The id
 * sits in shared preferences under SETTING_Infos/carNo: the response handler writes it and the
 * listener reads it.
 */
package com.belmelix.ynhsj.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.constants.Constatic;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.TimeUtil;
import com.android.utils.ToastUtils;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmelix.ynhsj.App;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntentService extends Service {

	/**
	 * 初始化服务和参数--每隔5分钟
	 */
	static final int DTIME = 5 * 60000;
	/**
	 * Replaced on each start command and cleared in onDestroy; initTimer cancels the old one
	 * first, so at most one schedule is live.
	 */
	private Timer timer = null;
	public LocationClient  locationClient;
	private MyLocationListener myLocationLister;
	private MyReceiver myReceiver;
	
	/**
	 * The vehicle lookup goes out before the location client starts, so early fixes may arrive
	 * before carNo is stored; the listener then repeats the lookup instead of uploading.
	 */
	public void onCreate() {
		super.onCreate();
		getCarNo();
		int osVersion = Build.VERSION.SDK_INT;
		// The client is created only on API levels above 7; on older ones locationClient stays
		// null, which the handler and onDestroy both check for.
		if (Integer.valueOf(osVersion) > 7) {
			initLocationOption();
		}
	}
	private void register() {
		// 注册广播接收者，接收时间更改广播
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK fires every minute and reaches only receivers registered at runtime
		// like this one; MyReceiver uses it to restart the service when the location client is not
		// started.
		filter.addAction(Intent.ACTION_TIME_TICK);
		myReceiver = new MyReceiver();
		registerReceiver(myReceiver, filter);
	}
	/**
	 * The vehicle lookup and every track upload share this handler, so any response whose success
	 * is true is read for result.vehicleId and stored as carNo; a missing field lands in the
	 * JSONException branch and shows a toast.
	 */
	AsyncHttpResponseHandler initRequestHandler(final Context mContext) {
        AsyncHttpResponseHandler requestServerHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
            	try {
					JSONObject jsonObject = new JSONObject(new String(response));
					if (jsonObject.has("success")&&jsonObject.getBoolean("success")) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						SharedpreferencesUtils.put(App.getInstance(), 
	            				"SETTING_Infos", "carNo", jsonResult.getString("vehicleId"));
					}
				} catch (JSONException e) {
					ToastUtils.showLong("数据解析异常");
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
            	// 网络不通时没有响应内容
            	if (errorResponse != null) {
            		// Gson serialises the body as a JSON string literal, so the toast shows it
            		// quoted and escaped.
            		ToastUtils.showLong(new Gson().toJson(new String(errorResponse)));
            	}
            }
        };
        return requestServerHandler;
    }
    /**
     * Sends the session id held by App; initRequestHandler reads the answer and stores the vehicle
     * id.
     */
    public void getCarNo(){
		RequestParams params = new RequestParams();
		params.put("SessionId",App.getInstance().sessionId);
		HttpUtils.post(getApplicationContext(), "/auth/queryIndividualVehicleAuth.do", params, initRequestHandler(getApplicationContext()));
	}
	private void initLocationOption(){
	    //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
	    locationClient = new LocationClient(getApplicationContext());
	    //声明定位监听器
	    myLocationLister = new MyLocationListener();
	    //注册监听函数
	    locationClient.registerLocationListener( myLocationLister );
	    setOption();
	}
	private void setOption(){
	    LocationClientOption option = new LocationClientOption();
	//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	//可选，默认gcj02，设置返回的定位结果坐标系
	    option.setCoorType("gcj02");
	    // With a 1000 ms span the client delivers fixes by itself about once a second, and each
	    // one reaches MyLocationListener; the five-minute timer only adds explicit requests on
	    // top.
	    int span=1000;
	//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
	    option.setScanSpan(span);
	//可选，设置是否需要地址信息，默认不需要
	    option.setIsNeedAddress(true);
	//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
	    option.setIsNeedLocationDescribe(true);
	//可选，设置是否需要设备方向结果
	    option.setNeedDeviceDirect(false);
	//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
	    option.setLocationNotify(true);
	//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死  
	    option.setIgnoreKillProcess(true);
	//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
	    option.setIsNeedLocationDescribe(true);
	//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
	    option.setIsNeedLocationPoiList(true);
	//可选，默认false，设置是否收集CRASH信息，默认收集
	    option.SetIgnoreCacheException(false);
	//可选，默认false,设置是否使用gps
	    option.setOpenGps(true);
	//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
	    option.setIsNeedAltitude(false);
	//可选，默认false，设置开启自动通知方式
	    option.setOpenAutoNotifyMode();
	//可选，设置自动通知模式的间隔、距离和灵敏度
	    option.setOpenAutoNotifyMode(3000,1,1);
	    // The options are applied before start() so the first request already uses them.
	    locationClient.setLocOption(option);
	//设置完成后启动客户端
	    locationClient.start();
	}
	
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * A repeated start command keeps the receiver from an earlier call but rebuilds the timer, so
	 * the five-minute period restarts from this moment.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (myReceiver == null) {
			register();
		}
		initTimer();
		return super.onStartCommand(intent, 1, startId);
	}

	/** 启动计时器 **/
	protected void initTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first run comes after DTIME (300000 ms), then every 300000 ms; the task runs on the
		// Timer's own thread, so it only posts a message and leaves the location call to the
		// handler.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, DTIME, DTIME);
	}

	/**
	 * Created when the service is constructed on the main thread, so handleMessage runs there;
	 * what == 1 is the only message the timer sends, and the request is skipped if the client was
	 * never created or has stopped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if(locationClient!=null && locationClient.isStarted()) {
					locationClient.requestLocation();
				}
			} 
		}
	};

	/**
	 * 服务关闭时，停止定位，注销广播接收者和定时器
	 */
	public void onDestroy() {
		super.onDestroy();
		// 停止定位
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(myLocationLister);
		}
		// 注销广播接收者
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		// 关闭定时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * The track upload endpoint from Constatic; every location post goes here.
	 */
	private String  url=Constatic.httpTrack;
	class MyLocationListener extends BDAbstractLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Double geolat = location.getLatitude();
				Double geolng = location.getLongitude();
				String speed =String.valueOf(location.getSpeed());
				RequestParams params = new RequestParams();
				// Holds the stored vehicle id, or an empty string when none has been saved yet.
				params.put("vclN",SharedpreferencesUtils.get(getApplicationContext(), "SETTING_Infos", "carNo", ""));
				params.put("lon",geolng);
				params.put("lat",geolat);
				params.put("gtm",TimeUtil.formatDateTime(new Date()));
				params.put("spd", speed);
				params.setAutoCloseInputStreams(true);
				// Sends the params as a JSON body, matching the application/json content type
				// passed to the post.
				params.setUseJsonStreamer(true);
				// A fix that arrives with no stored id is neither uploaded nor kept; it only
				// triggers another lookup, so uploads begin with the first fix after the id is
				// saved.
				if (!SharedpreferencesUtils.get(getApplicationContext(), "SETTING_Infos", "carNo", "").equals("")) {
					HttpUtils.post(getApplicationContext(), url, params, "application/json",initRequestHandler(getApplicationContext()));
				}else {
					getCarNo();
				}
			}
		}
		
	}
	
}
