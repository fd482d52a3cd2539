/*
 * Login by phone and SMS code. getIdentifyCode() checks the number, starts a 60-second countdown
 * that locks the request button and posts a request signed with a hash of phone, App key and
 * timestamp. login() posts the phone and code. On login success progressSuccess copies profile
 * fields into App and persists the session. It then starts or stops track upload, sets the push
 * alias and opens the main menu or the set-password screen. An error response or network failure
 * on the code request calls clearTimer, which unlocks the button at once. Both requests share
 * requestServerHandler and are told apart by URL.
 */
package com.belmelix.ynhsj.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.map.CheckservicerunningService;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * <p>
 * 描述：验证码登录<br>
 * 
 */
public class VerificationcodeloginActivity extends CommomActivity
{
	/** 是否上传轨迹(如果false则不上传轨迹，true:则上传轨迹) */
	private boolean isNeedTrack;
	/** 输入电话号码 */
	private ClearEditText edtTxt_inputPhoneNum;
	/** 输入验证码 */
	private ClearEditText edtTxt_inputVerificationNum;
	/** 倒计时 */
	private TimeCount time;
	/** 获取验证码 */
	private Button btn_getIdentifyCode;
	/** 注册*/
	private Button btn_singin;
	/** 登陆 */
	private Button btn_login;
	/** 设备类型 (1:Android) */
	private int deviceType;
	/** 用户账号(用户电话号码)*/
	private String phoneNum;
	/** 验证码*/
	private String valideCode;
	
	/** 错误提示 */
	private String msg;
	/** 成功标示 */
	private String success;
	/** 登陆成功后返回的sessionid */
	private String sessionId;
	
	/** 系统号 */
	private String syscode;
	/** 运营公司 */
	private String opCompany;
	/** 实体名字 */
	private String entityName;
	/** 必填项认证标识符 */
	private int authticationFlagTotal;
	/** 个人信息标识符 */
	private int authticationFlagInfo;
	/** 车辆认证标识符 */
	private int authticationFlagVehicle;
	/** 是否设置登陆密码 （0：已设置登陆密码1：需要设置登陆密码）*/
	private int isNotSetPassWord;
	/** 司机等员工ID */
	private String staffId;
	/** 手机号 */
	private String mobile;
	/** 头像图片地址*/
	private String headImgUrl; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.verificationcodelogin);
		init();
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
	/**
	 * <p>
	 * 描述：初始化<br>
	 * </p>
	 */
	private void init()
	{
		// Registers this activity with the App singleton.
		App.getInstance().addActivity(this);
		
		mTextViewTitle.setText(R.string.login);
		mTextViewEdit.setVisibility(View.GONE);
		/** 倒计时 */
		time = new TimeCount(60000, 1000);
		
		// The countdown object is created just above with 60000 ms total and 1000 ms ticks.
		btn_getIdentifyCode = (Button) findViewById(R.id.btn_getIdentifyCode);
		btn_singin = (Button) findViewById(R.id.btn_verildcodeSingin);
		btn_login = (Button) findViewById(R.id.btn_login);
		
		edtTxt_inputPhoneNum = (ClearEditText) findViewById(R.id.edtTxt_inputPhoneNum);
		edtTxt_inputVerificationNum = (ClearEditText) findViewById(R.id.edtTxt_inputVerificationNum);
		
		btn_getIdentifyCode.setOnClickListener(this);
		btn_singin.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		/** 设备类型 (1:Android) */
		deviceType = 1;
		// Sets up requestServerHandler so both posts report to progressSuccess and progressFail.
		initRequestHandler(this);
	}
	
	/**
	 * <p>
	 * 描述：获取手机验证码<br>
	 * </p>
	 */
	private void getIdentifyCode()
	{
		// Only numbers of at least 11 characters starting with "1" pass; "2381234567" is rejected,
		// and a longer value starting with "1" is not rejected here.
		KeyBoardUtils.closeKeybord(edtTxt_inputPhoneNum, this);
		if(edtTxt_inputPhoneNum.getText().toString().equals(""))
		{
			ToastUtils.showShort(R.string.tripnullphonenum_text);
		}else if(edtTxt_inputPhoneNum.getText().toString().length()<11||!edtTxt_inputPhoneNum.getText().toString().startsWith("1"))
		{
			ToastUtils.showShort(R.string.tripphonenumerror_text);
		} else
		{
			/** 开始倒计时 */
			time.start();
			phoneNum = edtTxt_inputPhoneNum.getText().toString();
			
			// Milliseconds since the epoch, sent as a parameter and also part of the signed
			// string.
			long timestamp = System.currentTimeMillis();
			
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("phoneNum", phoneNum);
			params.put("timestamp", timestamp);
			// appSignKey is AppUtils.encoderString over phoneNum, then App.appSignKey, then
			// timestamp concatenated in that order; the App key itself is not sent as a separate
			// parameter.
			params.put("appSignKey", AppUtils.encoderString(phoneNum+App.getInstance().appSignKey+timestamp));
			
			showProgress(R.string.progressgialog_content5);
			HttpUtils.post(this, "/session/getValicodeForLogin.do", params, requestServerHandler);
		}
	}
	
	/**
	 * Countdown for the request button: each tick disables it and shows the remaining seconds, and
	 * the finish restores its label and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish()
		{
			btn_getIdentifyCode.setText(getText(R.string.identifycode_text));
			btn_getIdentifyCode.setClickable(true);
			// Also dismisses the base class progress dialog pd if it is still showing.
			if (pd.isShowing())
			{
				pd.dismiss();
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			btn_getIdentifyCode.setClickable(false);
			// Integer division drops the fraction: 45300 ms left shows "45" followed by the
			// seconds text.
			btn_getIdentifyCode.setText(millisUntilFinished / 1000 + getString(R.string.seconds_text));
		}
	}
	
	/**
	 * <p>
	 * 描述：返回<br>
	 * </p>
	 */
	private void back()
	{
		// Opens LoginActivity explicitly and closes this screen.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * <p>
	 * 描述：手机验证码登入<br>
	 * </p>
	 */
	private void login()
	{
		// Only emptiness is checked here; the phone format rules of getIdentifyCode are not
		// applied.
		KeyBoardUtils.closeKeybord(edtTxt_inputPhoneNum, this);
		if(edtTxt_inputPhoneNum.getText().toString().equals(""))
		{
			// A duration of 0 is Toast.LENGTH_SHORT; the empty account and empty password messages
			// are reused for phone and code.
			Toast.makeText(this, getText(R.string.tripnullaccount_text), 0).show();
		}else if(edtTxt_inputVerificationNum.getText().toString().equals(""))
		{
			Toast.makeText(this, getText(R.string.tripnullpassword_text), 0).show();
		}else
		{
			phoneNum = edtTxt_inputPhoneNum.getText().toString();
			valideCode = edtTxt_inputVerificationNum.getText().toString();
			
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("phoneNum", phoneNum);
			params.put("valideCode", valideCode);
			// deviceType was set to 1 in init().
			params.put("deviceType", deviceType);
			
			showProgress(R.string.progressgialog_content2);
			HttpUtils.post(this, "/session/loginPhoneCode.do", params, requestServerHandler);
		}
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response)
	{
		super.progressSuccess(url, response);
		success = response.optString("success");
		if (success.equals("true"))
		{
			sessionId = response.optString("SessionId");
			// A changed session id in any successful response is stored in App and persisted.
			if (!sessionId.equals(App.getInstance().sessionId))
			{
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
			}
			// A successful code request only shows a toast through mHandler; the countdown keeps
			// running.
			if(url.contains("/session/getValicodeForLogin.do"))
			{
				mHandler.sendEmptyMessage(0);
			}else if(url.contains("/session/loginPhoneCode.do"))
			{
				/** 系统号 */
				syscode = response.optString("syscode");
				/** 运营公司 */
				opCompany = response.optString("opCompany");
				/** 实体名字 */
				entityName = response.optString("entityname");
				/** 是否需要轨迹跟踪 */
				isNeedTrack = response.optBoolean("isNeedTrack");
				/** 必填项认证标识符 */
				authticationFlagTotal = response.optInt("authticationFlagTotal");
				/** 个人信息标识符 */
				authticationFlagInfo = response.optInt("authticationFlagInfo");
				/** 车辆认证标识符 */
				authticationFlagVehicle = response.optInt("authticationFlagVehicle");
				/** 是否设置登陆密码 （0：已设置登陆密码1：需要设置登陆密码） */
				isNotSetPassWord = response.optInt("isNotSetPassWord");
				/** 司机等员工ID */
				staffId = response.optString("staffId");
				/** 手机号 */
				mobile = response.optString("mobile");
				/** 登陆成功后返回的sessionid */
				sessionId = response.optString("SessionId");
				/** 头像图片地址*/
				headImgUrl = response.optString("headImgUrl");
				
				App.getInstance().syscode = syscode;
				App.getInstance().opCompany = opCompany;
				App.getInstance().entityName = entityName;
				
				App.getInstance().authticationFlagTotal = authticationFlagTotal;
				App.getInstance().authticationFlagInfo = authticationFlagInfo;
				App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
				App.getInstance().staffId = staffId;
				App.getInstance().mobile = mobile;
				App.getInstance().headImgUrl = headImgUrl;
				
				// loginState is set true unconditionally, and both the session id and the flag are
				// persisted.
				App.getInstance().loginState = true;
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
				
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				
				// 轨迹上传
				if (isNeedTrack)
				{
					// Tracking starts only when App has a non-empty entityName. The checkService
					// intent is created once and reused. mapUtil receives the entity name before
					// initTraceService and start.
					if (!StringUtils.isNull(App.getInstance().entityName))
					{
						if (null == App.getInstance().checkService)
						{
							App.getInstance().checkService = new Intent(App.getInstance(), CheckservicerunningService.class);
						}
						startService(App.getInstance().checkService);
						
						App.getInstance().mapUtil.setEntityName(App.getInstance().entityName);
						App.getInstance().mapUtil.initTraceService();
						App.getInstance().mapUtil.start();
					}
				}
				else
				{
					// When tracking is not needed, the check service is stopped if an intent for
					// it exists, and mapUtil is stopped.
					if (null != App.getInstance().checkService)
					{
						stopService(App.getInstance().checkService);
					}
					App.getInstance().mapUtil.stop();
				}
				
				Intent setAlias = new Intent();
				// The alias is syscode followed by staffId, prefixed with "TEST" when
				// Constatic.http is "dev".
				if(Constatic.http.equals("dev"))
				{
					setAlias.putExtra("alias", "TEST"+syscode+staffId);
				}else
				{
					setAlias.putExtra("alias", syscode+staffId);
				}
				setAlias.setClass(this, SetjpushaliasService.class);
				startService(setAlias);
				
				/** 友盟之用户统计 */
				MobclickAgent.onProfileSignIn(staffId);
				
				Intent nextIntent = new Intent();
				// isNotSetPassWord 0 opens the main menu after setting App.index to 0; 1 opens
				// SetloginpwdActivity.
				switch (isNotSetPassWord)
				{
				// 已经设置登录密码
					case 0:
						App.getInstance().index = 0;
						nextIntent.setClass(this, MainmenuActivity.class);
						break;
						// 需要设置登陆密码
					case 1:
						nextIntent.setClass(this, SetloginpwdActivity.class);
						break;

					default:
						break;
				}
				startActivity(nextIntent);
				finish();
			}
		} else
		{
			msg = response.optString("msg");
			ToastUtils.showShort(msg);
			
			// A failed code request resets the countdown so the button can be pressed again
			// immediately.
			if (url.contains("/session/getValicodeForLogin.do"))
			{
				clearTimer();
			}
		}
	}
	
	@Override
	public void progressFail(Context context, String url, Throwable error)
	{
		super.progressFail(context, url, error);
		
		// A network failure on the code request resets the countdown in the same way as an error
		// response.
		if (url.contains("/session/getValicodeForLogin.do"))
		{
			clearTimer();
		}
	}
	
	/**
	 * <p>
	 * 描述：清除定时器<br>
	 * </p>
	 */
	private void clearTimer()
	{
		// cancel stops further ticks. The direct onTick(0) then onFinish calls leave the button
		// clickable with its original label, because onFinish runs last.
		time.cancel();
		time.onTick(0);
		time.onFinish();
		if (pd.isShowing())
		{
			pd.dismiss();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.back_ll:
				back();
				break;
			case R.id.btn_getIdentifyCode:
				getIdentifyCode();
				break;
			case R.id.btn_verildcodeSingin:
				// Passes this button's own view id as "buttonId" to VerifyphonenumActivity and
				// closes this screen.
				Intent intent=new Intent();
				intent.putExtra("buttonId", v.getId());
				intent.setClass(this, VerifyphonenumActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_login:
				login();
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// The back key goes to LoginActivity through back() and is consumed; other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			flag = true;
		}
		return flag;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message 0, sent after a successful code request, shows the success toast; other
			// values are ignored.
			switch (msg.what)
			{
				case 0:
					ToastUtils.showShort(R.string.getvailcodesuccess_text);
					break;
				
				default:
					break;
			}
		}
	};
}
