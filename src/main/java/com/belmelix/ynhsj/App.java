/*
 * Application-wide singleton holding the login session, server addresses, cached region data and
 * cross-screen flags as public fields that screens read and write directly. onCreate restores a
 * few values from shared preferences, loads server addresses from an XML asset into Constatic, and
 * sets up the image loader and the track helper. It keeps a list of open activities so they can be
 * finished all together or selectively by class name. saveData and loadData copy the login fields
 * to and from a Bundle.
 */
package com.belmelix.ynhsj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.Xml;

import com.android.constants.Constants;
import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.belmelix.ynhsj.city.Cityinfo;
import com.belmelix.ynhsj.map.MapUtil;
import com.belmelix.ynhsj.map.MyIntentService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用全局：登录状态、服务器地址、地址数据缓存和打开的界面
 */
public class App extends Application {

	/**
	 * Assigned in onCreate; getInstance returns null before the application object is created.
	 */
	private static App instance;

	/**
	 * Filled through addActivity; entries that are finishing are pruned on the next add, and exit
	 * empties the list.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	// 会话、版本
	public String sessionId = "";
	public String versionNum = "";
	public String appVersion = "";
	public String newVersion = "";
	public String appSignKey = "";
	public boolean hasNewVersion;

	// 登录返回的信息
	public String syscode = "";
	public String opCompany = "";
	public String entityName = "";
	public String staffId = "";
	public String mobile = "";
	public String headImgUrl = "";
	public boolean loginState;
	public boolean isNeedTrack;
	public boolean createdFlag;
	public boolean bindBankCheck;
	public boolean isLimitStatus;
	public int authticationFlagTotal;
	public int authticationFlagInfo;
	public int authticationFlagVehicle;

	// 界面之间的状态
	public int index;
	public boolean isStart;
	public boolean isMyselfPageCheckLogin;
	public boolean isFromMyselfPage;
	public boolean isMyQuoteRefreshListData;
	public int tripCarCount;
	public int tripFinancialCount;

	// 定位、轨迹
	public int gpsStatusCode;
	public Intent checkService;
	public MapUtil mapUtil;

	// 省市区数据
	public String pathDB = "";
	public List<Cityinfo> province_list;
	public HashMap<String, List<Cityinfo>> city_map;
	public HashMap<String, List<Cityinfo>> couny_map;

	// 金融服务：是否正式环境；银联支付：00 正式，01 测试
	public boolean isRelease;
	public String unionPayMode = "01";

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Only the session, login flag, guide-screen version and the two trip counters come from
		// preferences; the other login fields stay empty until they are assigned or restored by
		// loadData.
		SharedPreferences sp = getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
		sessionId = sp.getString("SessionId", "");
		loginState = sp.getBoolean(Constants.ISLOGINSUCCESS, false);
		versionNum = sp.getString(Constants.VERSIONNUM, "");
		tripCarCount = sp.getInt(Constants.KEY_TRIPCAR, 0);
		tripFinancialCount = sp.getInt(Constants.KEY_TRIPFINANCIAL, 0);
		appVersion = AppUtils.getVersionName(this);
		// Only a path under the app's private files directory; nothing here creates or opens the
		// database.
		pathDB = getFilesDir().getAbsolutePath() + "/province_city_zone.db";
		readRequestUrl();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mapUtil = new MapUtil(this);
	}

	/**
	 * 读取 assets/interfaceurl.xml 中的服务器地址
	 */
	private void readRequestUrl() {
		try {
			InputStream in = getAssets().open(Constants.GETREQUESTURLFILENAME);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every parser event. Only start tags whose name matches the configured tag are
			// inspected, and each recognised name attribute sets one Constatic address, so a later
			// duplicate overwrites an earlier one.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG
						|| !Constants.REQUESTURLFILEPARSETAG.equals(parser.getName())) {
					continue;
				}
				String name = parser.getAttributeValue(null, "name");
				String content = parser.getAttributeValue(null, Constants.REQUESTURLFILEPARSEFIELD);
				// Unknown names are ignored; a missing content attribute stores null for a
				// recognised name.
				if ("http".equals(name)) {
					Constatic.http = content;
				} else if ("httpPic".equals(name)) {
					Constatic.httpPic = content;
				} else if ("httpApk".equals(name)) {
					Constatic.httpApk = content;
				} else if ("httpTrack".equals(name)) {
					Constatic.httpTrack = content;
				} else if ("httpPay".equals(name)) {
					Constatic.httpPay = content;
				}
			}
			in.close();
		} catch (Exception e) {
			// Any failure, such as a missing asset or malformed XML, is only logged; addresses
			// already set in Constatic remain.
			Log.e("App", Constants.GETREQUESTURLFILENAME, e);
		}
	}

	public void addActivity(Activity activity) {
		// Iterates backwards so removing an element does not shift the indices still to be
		// visited.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面；进程保留（后台下载仍在进行）
	 */
	public void exit() {
		// Skips activities that are already finishing, then clears the list so later adds start
		// fresh.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 关闭包 packageName 下类名在 activityNames 中的界面
	 */
	public void choiceFinishActivity(String packageName, List<String> activityNames) {
		for (Activity activity : activityList) {
			for (String name : activityNames) {
				// Matches the full class name: package a.b with name Foo finishes a.b.Foo.
				// Finished activities stay listed until addActivity prunes them.
				if (activity.getClass().getName().equals(packageName + "." + name)) {
					activity.finish();
				}
			}
		}
	}

	public int getCurrentProcessId() {
		return Process.myPid();
	}

	/**
	 * 启动位置上传服务
	 */
	public void startMyService() {
		startService(new Intent(this, MyIntentService.class));
	}

	public void saveData(Bundle outState) {
		// Keys mirror those read back in loadData; SessionId uses the same key as the preferences
		// entry.
		outState.putString("SessionId", sessionId);
		outState.putBoolean("loginState", loginState);
		outState.putString("syscode", syscode);
		outState.putString("opCompany", opCompany);
		outState.putString("entityName", entityName);
		outState.putString("staffId", staffId);
		outState.putString("mobile", mobile);
		outState.putString("headImgUrl", headImgUrl);
		outState.putString("appSignKey", appSignKey);
		outState.putBoolean("isNeedTrack", isNeedTrack);
		outState.putBoolean("bindBankCheck", bindBankCheck);
		outState.putInt("index", index);
		outState.putInt("authticationFlagTotal", authticationFlagTotal);
		outState.putInt("authticationFlagInfo", authticationFlagInfo);
		outState.putInt("authticationFlagVehicle", authticationFlagVehicle);
	}

	public void loadData(Bundle savedInstanceState) {
		// Each field's current value is the fallback, so a Bundle missing a key leaves that field
		// unchanged.
		sessionId = savedInstanceState.getString("SessionId", sessionId);
		loginState = savedInstanceState.getBoolean("loginState", loginState);
		syscode = savedInstanceState.getString("syscode", syscode);
		opCompany = savedInstanceState.getString("opCompany", opCompany);
		entityName = savedInstanceState.getString("entityName", entityName);
		staffId = savedInstanceState.getString("staffId", staffId);
		mobile = savedInstanceState.getString("mobile", mobile);
		headImgUrl = savedInstanceState.getString("headImgUrl", headImgUrl);
		appSignKey = savedInstanceState.getString("appSignKey", appSignKey);
		isNeedTrack = savedInstanceState.getBoolean("isNeedTrack", isNeedTrack);
		bindBankCheck = savedInstanceState.getBoolean("bindBankCheck", bindBankCheck);
		index = savedInstanceState.getInt("index", index);
		authticationFlagTotal = savedInstanceState.getInt("authticationFlagTotal", authticationFlagTotal);
		authticationFlagInfo = savedInstanceState.getInt("authticationFlagInfo", authticationFlagInfo);
		authticationFlagVehicle = savedInstanceState.getInt("authticationFlagVehicle", authticationFlagVehicle);
	}
}
