/*
 * Registration screen for a driver account. signin() checks the account, password and optional
 * invitation code, then posts them with the phone number and code taken from the launching intent.
 * A successful registration response calls login() with the same account and password. A
 * successful login response copies the profile fields into the App singleton and persists the
 * session id and login flag. It then starts the alias service, records the sign-in, closes the
 * listed earlier screen and opens CreateDriverOneActivity. Both requests use requestServerHandler,
 * and progressSuccess tells them apart by URL.
 */
package com.belmelix.ynhsj.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 描述：注册<br>
 * 
 */
public class SigninActivity extends CommomActivity
{
	/**
	 * 输入密码
	 */
	private EditText edtTxt_inputPassword;
	/**
	 * 输入账号
	 */
	private ClearEditText edtTxt_inputAccount,edtTxt_inputInvitationCode;
	/**
	 * 是否显示密码
	 */
	private boolean isShowPassword;
	/**
	 * 注册
	 */
	private Button btn_signin;
	/**
	 *  显示密码控件
	 */
	private LinearLayout ll_showPassword;
	/**
	 *  显示密码控件
	 */
	private ImageView imgView_showPassword;
	
	/**
	 * 错误提示
	 */
	private String msg;
	/**
	 * 成功标示
	 */
	private String success;
	/**
	 * 账号
	 */
	private String userCode;
	/**
	 * 密码
	 */
	private String pwd;
	/**
	 * 系统号
	 */
	private String syscode;
	/**
	 * 运营公司
	 */
	private String opCompany;
	/**
	 * 实体名字
	 */
	private String entityName;
	/**
	 * 是否需要轨迹跟踪
	 */
	private boolean isNeedTrack;
	/**
	 * 必填项认证标识符
	 */
	private int authticationFlagTotal;
	/**
	 * 个人信息标识符
	 */
	private int authticationFlagInfo;
	/**
	 * 车辆认证标识符
	 */
	private int authticationFlagVehicle;
	/**
	 * 司机等员工ID
	 */
	private String staffId;
	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 登陆成功后返回的sessionid
	 */
	private String sessionId;

	/**
	 * 头像图片地址
	 */
	private String headImgUrl; 
	
	/**
	 * 是否创建成功
	 */
	private boolean createdFlag;
	
	/**
	 * 是否绑定成功
	 */
	private boolean bindBankCheck;
	/**
	 * 是否限制主界面功能
	 */
	private boolean isLimitStatus;
	/**
	 * 验证码返回的电话号
	 */
	private String regeditMobile;
	/**
	 * 验证码
	 */
	private String valicode;
	/**
	 * 注册途径
	 */
	private int regeditSource;
	/**
	 * 需要关闭的界面清单
	 */
	private List<String>finishActivity;
	/**
	 * 推荐码
	 */
	private String invitationCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init() looks up views, so it must run after baseSetContentView has inflated the layout.
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.signin);
		init();
	}
	/**
	 * <p>
	 * 描述：初始化<br>
	 * </p>
	 */
	private void init()
	{
		// Registers this activity with the App singleton; after login the same singleton receives
		// choiceFinishActivity with the list built at the end of init().
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_signin);
		mTextViewEdit.setVisibility(View.GONE);
		// Starts true, so the first tap on ll_showPassword flips it to false and switches the
		// field to masked input.
		isShowPassword = true;
		
		btn_signin = (Button) findViewById(R.id.btn_signin);
		edtTxt_inputAccount = (ClearEditText) findViewById(R.id.edtTxt_inputAccount);
		edtTxt_inputPassword = (EditText) findViewById(R.id.edtTxt_inputPassword);
		edtTxt_inputInvitationCode = (ClearEditText) findViewById(R.id.edtTxt_inputInvitationCode);
		ll_showPassword= (LinearLayout) findViewById(R.id.ll_showPassword);
		imgView_showPassword= (ImageView) findViewById(R.id.imgView_showPassword);
		
		// The activity itself is the listener; onClick dispatches on the view id.
		ll_showPassword.setOnClickListener(this);
		btn_signin.setOnClickListener(this);
		
		// Sets up requestServerHandler, which both posts pass, so their responses arrive in
		// progressSuccess.
		initRequestHandler(this);
		
		Intent intent=getIntent();
		// Phone number and code come from the launching intent; a missing extra gives null, which
		// is still put into the registration params.
		regeditMobile=intent.getStringExtra("regeditMobile");
		valicode=intent.getStringExtra("valicode");
		// Fixed value sent as the regeditSource parameter of every registration request.
		regeditSource=1;
		
		// Names of activities to close once login succeeds.
		finishActivity=new ArrayList<String>();
		finishActivity.add("VerifyphonenumActivity");
	}
	
	/**
	 * <p>
	 * 描述：后退<br>
	 * </p>
	 */
	private void back()
	{
		// Asks before leaving. The cancel listener has an empty body; only the continue listener
		// finishes the activity.
		AppUtils.showDialog(this,
				R.string.trip_interruptregister,
				R.string.no_text,
				R.string.yes_text,
				false,
				View.GONE,
				/** 取消按钮 */
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
					}
				},
				/** 继续按钮 */
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
	}
	
	/**
	 * <p>
	 * 描述：注册<br>
	 * </p>
	 */
	private void signin()
	{
		// Checks run in order and the first failing one shows its toast and sends nothing. For
		// example "abc" fails the 4-character minimum, and "13812345678" passes that but is
		// rejected for being 11 characters starting with "1".
		KeyBoardUtils.closeKeybord(edtTxt_inputAccount, this);
		if(edtTxt_inputAccount.getText().toString().equals(""))
		{
			ToastUtils.showShort(R.string.tripnullaccount_text);
		}else if(edtTxt_inputPassword.getText().toString().equals(""))
		{
			ToastUtils.showShort(R.string.tripnullpassword_text);
		}else if(edtTxt_inputAccount.getText().toString().length()<4)
		{
			ToastUtils.showShort(R.string.tripaccounterror_text);
		}else if(edtTxt_inputAccount.getText().toString().startsWith("1")&&edtTxt_inputAccount.getText().toString().length()==11)
		{
			ToastUtils.showShort(R.string.tripaccounterror1_text);
		}else if(edtTxt_inputPassword.getText().toString().length()<6||AppUtils.isContainChineseAndSpace(edtTxt_inputPassword.getText().toString()))
		{
			ToastUtils.showShort(R.string.trippassworderror_text);
		}else if(StringUtils.isNotNull(edtTxt_inputInvitationCode.getText().toString())&&edtTxt_inputInvitationCode.getText().toString().length()<2)
		{
			ToastUtils.showShort(R.string.tripinvitationcodeerror_text);
		}
		else 
		{
			// Kept in fields because login() reuses userCode and pwd after the registration
			// response arrives.
			userCode = edtTxt_inputAccount.getText().toString();
			pwd= edtTxt_inputPassword.getText().toString();
			invitationCode=edtTxt_inputInvitationCode.getText().toString();
			
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("userCode", userCode);
			params.put("pwd", pwd);
			params.put("regeditMobile", regeditMobile);
			params.put("valicode", valicode);
			params.put("regeditSource", regeditSource);
			params.put("invitationCode", invitationCode);
			
			showProgress(R.string.progressgialog_content4);
			HttpUtils.post(this, "/regist/registDriver.do", params, requestServerHandler);
		}
	}
	
	/**
	 * <p>
	 * 描述：登陆<br>
	 * </p>
	 */
	private void login()
	{
		// Called only from progressSuccess after registration succeeds, using the account and
		// password stored by signin().
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("username", userCode);
		params.put("password", pwd);
		// deviceType is sent as the constant 1.
		params.put("deviceType", 1);
		
		showProgress(R.string.progressgialog_content2);
		HttpUtils.post(this, "/session/loginDriver.do", params, requestServerHandler);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response)
	{
		super.progressSuccess(url, response);
		// optString returns an empty string for a missing key, so any response without success
		// "true" goes to the error branch.
		success = response.optString("success");
		if(success.equals("true"))
		{
			// Every successful response may carry a new session id; when it differs from the App
			// value it is stored and persisted.
			sessionId = response.optString("SessionId");
			if(!sessionId.equals(App.getInstance().sessionId))
			{
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
			}
			// Substring match on the URL tells which step finished: registration chains straight
			// into login.
			if(url.contains("/regist/registDriver.do"))
			{
				login();
			}else if(url.contains("/session/loginDriver.do"))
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
				/** 司机等员工ID */
				staffId = response.optString("staffId");
				/** 手机号 */
				mobile = response.optString("mobile");
				/** 登陆成功后返回的sessionid */
				sessionId = response.optString("SessionId");
				/** 头像图片地址*/
				headImgUrl = response.optString("headImgUrl");
				/** 是否创建成功 */
				createdFlag=response.optBoolean("createdFlag");
				/** 是否绑定成功 */
				bindBankCheck=response.optBoolean("bindBankCheck");
				/** 是否限制主界面功能 */
				isLimitStatus=response.optBoolean("isLimitStatus");
				
				// Copied into the App singleton so other screens can read the logged-in driver's
				// data.
				App.getInstance().syscode=syscode;
				App.getInstance().opCompany=opCompany;
				App.getInstance().entityName=entityName;
				App.getInstance().isNeedTrack=isNeedTrack;
				App.getInstance().authticationFlagTotal=authticationFlagTotal;
				App.getInstance().authticationFlagInfo=authticationFlagInfo;
				App.getInstance().authticationFlagVehicle=authticationFlagVehicle;
				App.getInstance().staffId=staffId;
				App.getInstance().mobile=mobile;
				App.getInstance().headImgUrl=headImgUrl;
				App.getInstance().createdFlag=createdFlag;
				App.getInstance().bindBankCheck=bindBankCheck;
				App.getInstance().isLimitStatus=isLimitStatus;
				
				// The session id was already copied into App at the top of this method from the
				// same key, so the values match here and loginState is set true.
				if(!sessionId.equals(App.getInstance().sessionId))
				{
					App.getInstance().loginState = false;
					App.getInstance().sessionId = sessionId;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
				}else
				{
					App.getInstance().loginState = true;
				}
				// Persists the login flag alongside the session id under the same preferences
				// name.
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				
				Intent setAlias = new Intent();
				// The alias is syscode followed by staffId, prefixed with "TEST" when
				// Constatic.EVN is "uat"; syscode "S1" and staffId "42" give "TESTS142" or "S142".
				if(Constatic.EVN.equals("uat"))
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
				
				// Closes the listed activities, here VerifyphonenumActivity, before opening the
				// next screen.
				App.getInstance().choiceFinishActivity("com.belmelix.ynhsj.login",finishActivity);
				Intent nextIntent = new Intent();
				nextIntent.setClass(this, CreateDriverOneActivity.class);
				nextIntent.putExtra("authorityType", 0);
				startActivity(nextIntent);
				// Registration is done, so this screen is closed.
				finish();
			}
		}else
		{
			// On failure the server's msg is shown; after a failed registration no login is
			// attempted.
			msg=response.optString("msg");
			ToastUtils.showShort(msg);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_ll:
				back();
				break;
			case R.id.ll_showPassword:
				// Toggles the flag first; false means masked input with the normal icon, true
				// means visible input with the selected icon.
				isShowPassword=!isShowPassword;
				if(!isShowPassword)
				{
					edtTxt_inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					imgView_showPassword.setBackgroundResource(R.drawable.showpassword_normal);
				}else
				{
					edtTxt_inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					imgView_showPassword.setBackgroundResource(R.drawable.showpassword_selected);
				}
				// Places the cursor after the last character once the input type has changed.
				edtTxt_inputPassword.setSelection(edtTxt_inputPassword.getText().length());
				break;
			case R.id.btn_signin:
				/** 注册*/
				signin();
				break;
			default:
				break;
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key shows the same confirmation dialog as back_ll and is consumed; other keys
		// return false.
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			back();
			flag=true;
		} 
		return flag;
	}
}
