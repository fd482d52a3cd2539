/*
 * Acts as the startup screen: if the network is reachable, it refreshes the bundled address
 * database after a version change, asks the server for the latest version, then checks the login
 * session before opening the guide or the main menu. One JsonHttpResponseHandler serves both
 * requests and branches on the request URL. The version reply leads to the login check, either
 * directly or through dialog buttons, and the login reply leads to enterToNextPage. Session and
 * user data from the replies go into App's shared fields and the "SETTING_Infos" preferences.
 * initHandler must run before checkUpdate, because it creates the handler and the cancel listener
 * that the request and the dialog use.
 */
package com.belmelix.ynhsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.constants.Constants;
import com.android.constants.Constatic;
import com.android.datamodel.UpdateInfo;
import com.android.utils.AppUtils;
import com.android.utils.FileUtils;
import com.android.utils.HttpUtils;
import com.android.utils.NetUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.city.AddressUtil;
import com.belmelix.ynhsj.commom.ProgressDialog;
import com.belmelix.ynhsj.commom.UpdateService;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.map.CheckservicerunningService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashscreenActivity extends Activity {

	/**
	 * Shown before each request and dismissed at the start of every handler callback; dialog
	 * buttons replace it with a new instance, which gets the same cancelListener.
	 */
	private ProgressDialog pd;
	/**
	 * Shared by the version request and the login request, so its callbacks use the request URL to
	 * decide which reply they are handling.
	 */
	private JsonHttpResponseHandler requestServerHandler;
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Filled from server replies; most of these values are then copied into App's fields.
	 */
	private String version, appSignKey, apkUrl, msg, contentNeedForceUpdate,
			syscode, opCompany, entityName, mobile, staffId, headImgUrl,
			sessionId, content, success, versionNeedForceUpdate;
	private boolean isNeedTrack, isLogin, createdFlag, bindBankCheck,
			isLimitStatus;
	private RequestParams params;
	/**
	 * Flags from the login reply; isNotSetPassWord decides the stored login state, and only a
	 * value of 0 keeps the server's isLogin.
	 */
	private int authticationFlagTotal, authticationFlagInfo,
			authticationFlagVehicle, isNotSetPassWord;
	/**
	 * Message code posted to mHandler once address data is loaded, to trigger navigation.
	 */
	public final int ENTER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		init();
	}

	/**
	 * Registers the activity with App first. Without network, it only shows a dialog whose button
	 * finishes the activity, and no request is sent.
	 */
	private void init() {
		App.getInstance().addActivity(this);
		if (!NetUtils.isAccessNetwork(this)) {
			AppUtils.showDialogOneBtn(
					this,
					App.getInstance()
							.getResources()
							.getString(R.string.network_notavailable),
					R.string.confirm_text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else {
			// App.versionNum differing from the installed version name marks a changed install, so
			// the stored province_city_zone.db is deleted.
			if (!App.getInstance().versionNum
					.equals(AppUtils.getVersionName(this))) {
				String fileName = App.getInstance().getApplicationContext()
						.getFilesDir().getAbsolutePath()
						+ "/province_city_zone.db";
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
			}
			// The same test, placed after the delete, copies asset files into the data directory
			// again.
			if (!App.getInstance().versionNum
					.equals(AppUtils.getVersionName(this))) {
				FileUtils.copyAssetsFileToDataFile(App.getInstance());
			}
			// pd must exist before initHandler, which attaches the cancel listener to it, and
			// before checkUpdate shows it.
			pd = new ProgressDialog(this);
			initHandler();
			// Carries only the current SessionId and is reused by checkUpdate.
			params = new RequestParams();
			params.add("SessionId", App.getInstance().sessionId);
			checkUpdate();
		}
	}

	/**
	 * The first format argument is the app name followed by the version and a line break, and the
	 * second is the notes; for version "2.1" the first argument is the app name + "2.1\r\n".
	 */
	private String getUpdateApkContent(String version, String content) {
		return String.format(getString(R.string.apkupdatecontent_text), this
				.getString(R.string.app_name)
				+ version + "\r\n", content);
	}

	private void initHandler() {
		requestServerHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				pd.dismiss();
				// Both requests share this handler, so the URL of the request tells which reply
				// arrived.
				String url = getRequestURI().toString();
				success = response.optString("success");
				if (url.contains("/version/getLatestVersion.do")) {
					if (success.equals("true")) {
						sessionId = response.optString("SessionId");
						// The server may issue a new session id; it is saved in App and the
						// preferences so that later requests send it.
						if (!sessionId.equals(App.getInstance().sessionId)) {
							App.getInstance().sessionId = sessionId;
							SharedpreferencesUtils.put(App.getInstance(),
									"SETTING_Infos", "SessionId",
									App.getInstance().sessionId);
						}
						version = response.optString("versionDriver");
						appSignKey = response.optString("appSignKey");
						App.getInstance().newVersion = version;
						App.getInstance().appSignKey = appSignKey;
						UpdateInfo updateInfo = new UpdateInfo();
						updateInfo.setVersion(version);
						// Versions are compared part by part as numbers; a greater server
						// version marks a new version.
						if (AppUtils.compareVersion(updateInfo.getVersion(),
								App.getInstance().appVersion) > 0) {
							App.getInstance().hasNewVersion = true;
							versionNeedForceUpdate = response
									.optString("versionNeedForceUpdateDriver");
							content = response.optString("contentDriver");
							// The server returns a relative path, which is joined onto the
							// Constatic.httpApk prefix.
							apkUrl = Constatic.httpApk
									+ response.optString("urlDriver");
							contentNeedForceUpdate = response
									.optString("contentNeedForceUpdateDriver");
							updateInfo.setDescription(content);
							updateInfo.setUrl(apkUrl);
							updateInfo
									.setContentNeedForceUpdate(contentNeedForceUpdate);
							// True only if a downloaded APK exists, parses, carries this app's
							// signatures and is not older than the server version.
							boolean isExists = checkLocalApkIsLast(updateInfo
									.getVersion());
							if (isExists) {
								// An update is forced when versionNeedForceUpdate is non-empty and
								// the running version is not above it; with app 1.2 and force 1.3
								// the compare gives ≤ 0, so it is forced, while app 1.4 gets the
								// optional dialog.
								if (!StringUtils
										.isNull(versionNeedForceUpdate)
										&& AppUtils.compareVersion(App.getInstance().appVersion,
												versionNeedForceUpdate) <= 0) {
									// Forced update with a local APK: the left button ends the
									// process, and the right one launches the installer and then
									// ends the process.
									AppUtils.showDialog(
											SplashscreenActivity.this,
											R.string.downloadnewapk_text,
											R.string.exit,
											R.string.confirm_text,
											false,
											8,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
													System.exit(0);
												}
											},
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													installApk();
													finish();
													System.exit(0);
												}
											});
								} else {
									// Optional update with a local APK: cancel continues to the
									// login check under a fresh progress dialog, while confirm
									// opens the installer and finishes without checking login.
									AppUtils.showDialog(
											SplashscreenActivity.this,
											R.string.downloadnewapk_text,
											R.string.cancel_text,
											R.string.confirm_text,
											false,
											8,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													pd = new ProgressDialog(
															SplashscreenActivity.this);
													pd.setOnCancelListener(cancelListener);
													pd.show(R.string.progressgialog_content7);
													params = new RequestParams();
													params.add("SessionId",
															App.getInstance().sessionId);
													HttpUtils
															.post(SplashscreenActivity.this,
																	"/session/checkLogin.do",
																	params,
																	requestServerHandler);
												}
											},
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													installApk();
													finish();
												}
											});
								}
							} else {
								if (!StringUtils
										.isNull(versionNeedForceUpdate)
										&& AppUtils.compareVersion(App.getInstance().appVersion,
												versionNeedForceUpdate) <= 0) {
									// Forced update without a local APK: the right button starts
									// UpdateService to download from apkUrl and then exits through
									// App.exit, so the app cannot be used at the old version.
									AppUtils.showDialog(
											SplashscreenActivity.this,
											getUpdateApkContent(
													updateInfo.getVersion(),
													updateInfo
															.getContentNeedForceUpdate()),
											R.string.exitapp_text,
											R.string.atonceupdate_text,
											false,
											8,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
													System.exit(0);
												}
											},
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// UpdateService reads "app_name", "activity_name"
													// and "apk_downloadUrl" from these extras.
													Intent updateIntent = new Intent(
															SplashscreenActivity.this,
															UpdateService.class);
													updateIntent
															.putExtra(
																	"app_name",
																	getResources()
																			.getString(
																					R.string.app_name));
													updateIntent
															.putExtra(
																	"activity_name",
																	getPackageName()
																			+ "."
																			+ getLocalClassName());
													updateIntent
															.putExtra(
																	"apk_downloadUrl",
																	apkUrl);
													startService(updateIntent);
													ToastUtils
															.showLong("后台下载中，请稍等！");
													App.getInstance().exit();
												}
											});
								} else {
									// Optional update without a local APK: cancel goes to the
									// login check, and update starts the download service and also
									// runs the login check, so startup continues while the
									// download runs.
									AppUtils.showDialog(SplashscreenActivity.this, getUpdateApkContent(updateInfo.getVersion(), updateInfo.getDescription()),
											R.string.cancel_text,
											R.string.atonceupdate_text,
											false,
											8,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													pd = new ProgressDialog(SplashscreenActivity.this);
													pd.setOnCancelListener(cancelListener);
													pd.show(R.string.progressgialog_content7);
													params = new RequestParams();
													params.add("SessionId",
															App.getInstance().sessionId);
													HttpUtils
															.post(SplashscreenActivity.this,
																	"/session/checkLogin.do",
																	params,
																	requestServerHandler);
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													pd = new ProgressDialog(SplashscreenActivity.this);
													pd.setOnCancelListener(cancelListener);
													pd.show(R.string.progressgialog_content7);
													params = new RequestParams();
													params.add("SessionId",
															App.getInstance().sessionId);
													Intent updateIntent = new Intent(
															SplashscreenActivity.this,
															UpdateService.class);
													updateIntent
															.putExtra(
																	"app_name",
																	getResources()
																			.getString(
																					R.string.app_name));
													updateIntent
															.putExtra(
																	"activity_name",
																	App.getInstance()
																			.getPackageName()
																			+ "."
																			+ getLocalClassName());
													updateIntent
															.putExtra(
																	"apk_downloadUrl",
																	apkUrl);
													startService(updateIntent);
													HttpUtils
															.post(SplashscreenActivity.this,
																	"/session/checkLogin.do",
																	params,
																	requestServerHandler);
												}
											});
								}
							}
						} else {
							// The server version is not newer, so startup goes straight to the
							// login check; pd is shown again because it was dismissed at the top
							// of onSuccess.
							App.getInstance().hasNewVersion = false;
							pd.show(R.string.progressgialog_content7);
							params = new RequestParams();
							params.add("SessionId",
									App.getInstance().sessionId);
							HttpUtils.post(SplashscreenActivity.this,
									"/session/checkLogin.do", params,
									requestServerHandler);
						}
					} else {
						// The server reported a failed version check; its msg is shown, and the
						// only button finishes the activity.
						msg = response.optString("msg");
						AppUtils.showDialogOneBtn(SplashscreenActivity.this,
								"检查更新出错，请与客服联系！错误信息:" + msg, R.string.exit,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				} else if (url.contains("/session/checkLogin.do")) {
					// optBoolean yields false when the key is missing, so a reply without isLogin
					// takes the logged-out branch.
					isLogin = response.optBoolean("isLogin");
					if (isLogin) {
						syscode = response.optString("syscode");
						opCompany = response.optString("opCompany");
						entityName = response.optString("entityname");
						isNeedTrack = response.optBoolean("isNeedTrack");
						authticationFlagTotal = response
								.optInt("authticationFlagTotal");
						authticationFlagInfo = response
								.optInt("authticationFlagInfo");
						authticationFlagVehicle = response
								.optInt("authticationFlagVehicle");
						isNotSetPassWord = response.optInt("isNotSetPassWord");
						staffId = response.optString("staffId");
						mobile = response.optString("mobile");
						headImgUrl = response.optString("headImgUrl");
						sessionId = response.optString("SessionId");
						createdFlag = response.optBoolean("createdFlag");
						bindBankCheck = response.optBoolean("bindBankCheck");
						isLimitStatus = response.optBoolean("isLimitStatus");
						App.getInstance().syscode = syscode;
						App.getInstance().opCompany = opCompany;
						App.getInstance().entityName = entityName;
						App.getInstance().isNeedTrack = isNeedTrack;
						App.getInstance().authticationFlagTotal = authticationFlagTotal;
						App.getInstance().authticationFlagInfo = authticationFlagInfo;
						App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
						App.getInstance().mobile = mobile;
						App.getInstance().staffId = staffId;
						App.getInstance().headImgUrl = headImgUrl;
						App.getInstance().createdFlag = createdFlag;
						App.getInstance().bindBankCheck = bindBankCheck;
						App.getInstance().isLimitStatus = isLimitStatus;
						// A changed session id forces the state to logged out and stores the new
						// id. With the same id, the state follows isLogin only when the password
						// is set (isNotSetPassWord == 0).
						if (!sessionId
								.equals(App.getInstance().sessionId)) {
							App.getInstance().loginState = false;
							App.getInstance().sessionId = sessionId;
							SharedpreferencesUtils.put(
									SplashscreenActivity.this,
									"SETTING_Infos",
									"SessionId",
									App.getInstance().sessionId);
						}else{
							if(isNotSetPassWord==0){
								App.getInstance().loginState = isLogin;
							}else{
								App.getInstance().loginState = false;
							}
						}
						// Persisted in both cases, so the stored flag always matches
						// App.loginState after this reply.
						SharedpreferencesUtils.put(SplashscreenActivity.this,
								"SETTING_Infos", "ISLOGINSUCCESS",
								App.getInstance().loginState);
						// Tracking starts only when the server asks for it and entityName is
						// non-empty; otherwise the check service and the map tracing are stopped.
						if (isNeedTrack) {
							if (StringUtils
									.isNotNull(App.getInstance().entityName)) {
								// The intent is created once and kept in App, so that a later
								// stopService call targets the same service.
								if (App.getInstance().checkService == null) {
									App.getInstance().checkService = new Intent(
											App.getInstance(),
											CheckservicerunningService.class);
								}
								startService(App.getInstance().checkService);
								App.getInstance().mapUtil
										.setEntityName(App.getInstance().entityName);
								App.getInstance().mapUtil.initTraceService();
								App.getInstance().mapUtil.start();
							}
						} else {
							if (App.getInstance().checkService != null) {
								stopService(App.getInstance().checkService);
							}
							App.getInstance().mapUtil.stop();
						}
						Intent setAlias=new Intent();
						// Builds the push alias from syscode and staffId, with a "TEST" prefix in
						// the DEV environment; syscode "A1" and staffId "7" give "A17", or
						// "TESTA17".
						if(Constatic.EVN.equals("DEV")){
							setAlias.putExtra("alias", "TEST"+syscode+staffId);
						}else{
							setAlias.putExtra("alias", syscode+staffId);
						}
						setAlias.setClass(SplashscreenActivity.this, SetjpushaliasService.class);
						startService(setAlias);
					} else {
						// Logged out: the state is persisted as false, and any server message is
						// toasted before startup continues.
						App.getInstance().loginState = false;
						SharedpreferencesUtils.put(SplashscreenActivity.this,
								"SETTING_Infos", "ISLOGINSUCCESS",
								App.getInstance().loginState);
						msg = response.optString("msg");
						if (StringUtils.isNotNull(msg)) {
							ToastUtils.showShort(msg);
						}
					}
					// Reached from both login outcomes, so the splash always moves on after a
					// parsed login reply.
					enterToNextPage();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				// Any JSON-array failure is treated as a network or server error, and the dialog
				// finishes the activity.
				pd.dismiss();
				AppUtils.showDialogOneBtn(SplashscreenActivity.this, App
						.getInstance().getResources()
						.getString(R.string.netorserver_error),
						R.string.confirm_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Same handling for failures that carry a JSON object body.
				pd.dismiss();
				AppUtils.showDialogOneBtn(SplashscreenActivity.this, App
						.getInstance().getResources()
						.getString(R.string.netorserver_error),
						R.string.confirm_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Receives failures whose body is a plain string, including replies that could not
				// be parsed as JSON.
				pd.dismiss();
				// An unparsable login check response is treated as logged out
				if (throwable.toString().contains("JSONException")
						&& getRequestURI().toString().contains(
								"/session/checkLogin.do")) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(),
							"SETTING_Infos", "ISLOGINSUCCESS",
							App.getInstance().loginState);
					enterToNextPage();
				} else {
					AppUtils.showDialogOneBtn(SplashscreenActivity.this, App
							.getInstance().getResources()
							.getString(R.string.netorserver_error),
							R.string.confirm_text, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
				}
			}
		};
		// Cancelling the progress dialog stops this activity's pending requests and finishes it.
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
				if (null != cancelListener) {
					HttpUtils.stop(SplashscreenActivity.this, true);
					finish();
				}
			}
		};
		// Covers the first dialog only; dialogs created later in button handlers attach the
		// listener themselves.
		pd.setOnCancelListener(cancelListener);
	}

	/**
	 * Created during field initialisation on the main thread, so messages are handled there. ENTER
	 * opens GuidescreenActivity when App.versionNum differs from the installed version name, and
	 * otherwise opens MainmenuActivity with TAG "home"; either way the splash then finishes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ENTER:
				Intent intent = new Intent();
				if (!App.getInstance().versionNum.equals(AppUtils
						.getVersionName(SplashscreenActivity.this))) {
					intent.setClass(SplashscreenActivity.this,
							GuidescreenActivity.class);
				} else {
					intent.putExtra("TAG", "home");
					intent.setClass(SplashscreenActivity.this,
							MainmenuActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Loads address data on a background thread, then posts ENTER so that navigation happens on
	 * mHandler's thread.
	 */
	private void enterToNextPage() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				AddressUtil.initAddressDate(App.getInstance());
				mHandler.sendEmptyMessageDelayed(ENTER, 0);
			}
		}.start();
	}

	private void checkUpdate() {
		pd.show(R.string.progressgialog_content10);
		HttpUtils.post(SplashscreenActivity.this, "/version/getLatestVersion.do", params, requestServerHandler);
	}

	/**
	 * Builds the path of the downloaded APK from the SD card path, the package name and the
	 * updateapk folder. A "V" or "v" is stripped from the server version before comparing: server
	 * "V2.3" with local "2.3" compares 0, so the method returns true, while local "2.2" returns
	 * false.
	 */
	private boolean checkLocalApkIsLast(String serApkVer) {
		boolean isLast = true;
		String archiveFilePath = Constants.SDCARDPATH + getPackageName()
				+ File.separator + "updateapk" + File.separator + "YLTSJ.apk";
		if (FileUtils.fileIsExists(archiveFilePath)) {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null && isSignedAsThisApp(archiveFilePath)) {
				String localApkVer = info.versionName;
				if (AppUtils.compareVersion(serApkVer.replace("V", "").replace("v", ""),
						localApkVer) > 0) {
					isLast = false;
				}
			} else {
				isLast = false;
			}
		} else {
			isLast = false;
		}
		return isLast;
	}

	/**
	 * Existence and signature are checked again right before the installer is launched; if either
	 * check fails, only a toast is shown.
	 */
	private void installApk() {
		String archiveFilePath = Constants.SDCARDPATH + getPackageName()
				+ File.separator + "updateapk" + File.separator + "YLTSJ.apk";
		File file = new File(archiveFilePath);
		if (file.exists() && isSignedAsThisApp(archiveFilePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(archiveFilePath)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			ToastUtils.showLong(R.string.filenotfound_text);
		}
	}

	/**
	 * Requires the archive's signatures to equal the installed app's signatures element by
	 * element, in the same order. It returns false for an unparsable archive, an archive without
	 * signatures, or a failed lookup of this package.
	 */
	private boolean isSignedAsThisApp(String archiveFilePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return installed != null
					&& Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Back ends the whole process; other keys return false and are reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets JPushInterface track this activity's foreground time, paired with onPause below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
