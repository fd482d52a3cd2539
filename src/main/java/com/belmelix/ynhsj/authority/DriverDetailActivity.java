/*
 * Shows the signed-in driver's profile, location-activation status and verification status. init
 * binds the views and calls getDate, which posts the session id. progressSuccess dispatches each
 * response by URL and hands the "result" object to setDate. setDate fills the views and stores
 * driverId, phoneNo, the raw info JSON and the audit flag. onClick reads those stored fields, so
 * the buttons act on whatever the last successful query filled in. Re-verification opens
 * ReauthDriverActivity with request code 1101, and a 1101 result is passed back to this screen's
 * caller before it finishes.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class DriverDetailActivity extends CommomActivity {
	public static final int AUTHTICATION_STATE_NOT = 0;  // 还没有认证
	public static final int AUTHTICATION_STATE_SUCCESS = 1; // 认证成功
	public static final int AUTHTICATION_STATE_DOING = 2; // 认证中
	public static final int AUTHTICATION_STATE_FAIL = 3; // 认证失败
	public static final int AUTHTICATION_STATE_RELATIVE = 4;  // 认证相关
	private TextView tv_name,tv_phone,tv_user_name,tv_authority,
		tv_idcard,tv_authority_state,tv_failreson,tv_driver_age,tv_driver_license_type,tv_driver_license_begin,tv_driver_license_end,
		tv_location,tv_active_location;
	private LinearLayout ll_failreson;
	private String phoneNo;
	private String driverId;
	private String driverJsonInfo;
	private String authorityStates;//1：认证成功   2：审核中    3：审核失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.driver_detail_layout);
		init();
	}
	
	
	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.driver_detail));
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_idcard = (TextView)findViewById(R.id.tv_idcard);
		tv_authority_state = (TextView)findViewById(R.id.tv_authority_state);
		tv_authority = (TextView)findViewById(R.id.tv_authority);
		tv_failreson = (TextView)findViewById(R.id.tv_failreson);
		tv_driver_age = (TextView)findViewById(R.id.tv_driver_age);
		tv_driver_license_type = (TextView)findViewById(R.id.tv_driver_license_type);
		tv_driver_license_begin = (TextView)findViewById(R.id.tv_driver_license_begin);
		tv_driver_license_end = (TextView)findViewById(R.id.tv_driver_license_end);
		tv_location = (TextView)findViewById(R.id.tv_location);
		tv_active_location = (TextView)findViewById(R.id.tv_active_location);
		ll_failreson = (LinearLayout)findViewById(R.id.ll_failreson);
		
		tv_active_location.setOnClickListener(this);
		tv_authority.setOnClickListener(this);
		
		
		initRequestHandler(this);
		getDate();
	}


	private void getDate() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.requesting);
		HttpUtils.post(this, "/auth/queryIndividualInfoAuth.do", params,requestServerHandler);
	}
	@SuppressLint("SimpleDateFormat") 
	private void setDate(JSONObject infoObj) {
		// The whole info object is kept as a string so that reAuthority can forward it to the
		// re-verification screen.
		driverJsonInfo = StringUtils.isCheckNullStringObj(infoObj);
		driverId = StringUtils.isCheckNullStringObj(infoObj.optString("id"));
		tv_name.setText(StringUtils.isCheckNullStringObj(infoObj.optString("driverName")));
		tv_phone.setText(StringUtils.isCheckNullStringObj(infoObj.optString("driverPhone")));
		tv_user_name.setText(App.getInstance().syscode);
		String idCard = StringUtils.isCheckNullStringObj(infoObj.optString("driverIdCardNumber"));
		// The masking bounds are 4 and the length minus 4. For an 18-character number that gives 4
		// and 14.
		tv_idcard.setText(StringUtils.formatShowStarString(idCard,4,idCard.length()-4));
		phoneNo = StringUtils.isCheckNullStringObj(infoObj.optString("driverPhone"));
		tv_driver_license_type.setText(StringUtils.isCheckNullStringObj(infoObj.optString("driverDrivingLicense")));
		
		
		String driverLicenseValidateStrat =StringUtils.isCheckNullStringObj(infoObj.optString("driverLicenseValidateStrat"));
		String driverLicenseValidateEnd =StringUtils.isCheckNullStringObj(infoObj.optString("driverLicenseValidateEnd"));
		String	firstdriverLicenseBegin =StringUtils.isCheckNullStringObj(infoObj.optString("driverCatchBeginLincence"));
		// Each non-empty date is parsed and re-formatted as yyyy-MM-dd. Parsing reads only the
		// leading date part, so a value that also carries a time of day is shortened to just the
		// date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (StringUtils.isNotNull(firstdriverLicenseBegin)) {
				firstdriverLicenseBegin = format.format(format.parse(firstdriverLicenseBegin));
				tv_driver_age.setText(firstdriverLicenseBegin);
			}
			if (StringUtils.isNotNull(driverLicenseValidateStrat)) {
				driverLicenseValidateStrat = format.format(format.parse(driverLicenseValidateStrat));
				tv_driver_license_begin.setText(driverLicenseValidateStrat);
			}
			if (StringUtils.isNotNull(driverLicenseValidateEnd)) {
				driverLicenseValidateEnd = format.format(format.parse(driverLicenseValidateEnd));
				tv_driver_license_end.setText(driverLicenseValidateEnd);
			}
		} catch (ParseException e) {
			// On a parse failure, the licence start and end views fall back to the raw strings.
			// Views filled before the failing field keep their formatted text, and the driving-age
			// view is not reset.
			e.printStackTrace();
			ToastUtils.showShort("数据错误");
			tv_driver_license_begin.setText(StringUtils.isCheckNullStringObj(infoObj.optString("driverLicenseValidateStrat")));
			tv_driver_license_end.setText(StringUtils.isCheckNullStringObj(infoObj.optString("driverLicenseValidateEnd")));
		}
			
			
		// The activate button stays visible for "2", "4" and any unrecognised value, including an
		// empty one, and is hidden for "1" and "3".
		String phoneStates =StringUtils.isCheckNullStringObj(infoObj.optString("locationFlag"));
		/*
			1:已激活
			2：未激活 
			3：激活中
			4：激活失败
		 */
		if("1".equals(phoneStates)) {
			tv_location.setText("已激活");
			tv_active_location.setVisibility(View.GONE);
		} else if("2".equals(phoneStates)) {
			tv_location.setText("未激活");
			tv_active_location.setVisibility(View.VISIBLE);
		} else if("3".equals(phoneStates)) {
			tv_location.setText("激活中");
			tv_active_location.setVisibility(View.GONE);
		} else if("4".equals(phoneStates)) {
			tv_location.setText("激活失败");
			tv_active_location.setVisibility(View.VISIBLE);
		} else {
			tv_location.setText("未激活");
			tv_active_location.setVisibility(View.VISIBLE);
		}
		
		/**
		 *  0 未认证
			1 已认证
			2 审核中
			3 审核不通过
		 */
		tv_authority.setVisibility(View.VISIBLE);
		// The action button and the fail-reason row are made visible before the branches, so each
		// state hides only what it does not need. States "1" and "2" hide both. "0", "3" and
		// unknown values leave them shown, and only "3" fills in the reason text.
		ll_failreson.setVisibility(View.VISIBLE);
		authorityStates =StringUtils.isCheckNullStringObj(infoObj.optString("auditFlag"));
        if("0".equals(authorityStates)) {
        	tv_authority_state.setText("未认证");
        	tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
        	tv_authority.setText("前往认证");
        } else if("2".equals(authorityStates)) {
        	tv_authority_state.setText("认证中");
        	tv_authority_state.setTextColor(getResources().getColor(R.color.titlebg));
        	tv_authority.setVisibility(View.GONE);
        	ll_failreson.setVisibility(View.GONE);
        } else if("1".equals(authorityStates)) {
        	tv_authority_state.setText("认证成功");
        	tv_authority_state.setTextColor(getResources().getColor(R.color.green));
        	tv_authority.setVisibility(View.GONE);
        	ll_failreson.setVisibility(View.GONE);
        } else if("3".equals(authorityStates)) {
        	tv_authority_state.setText("认证失败");
        	tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
        	tv_authority.setText("重新认证");
        	tv_failreson.setText(StringUtils.isCheckNullStringObj(infoObj.optString("auditNote")));
        } else {
        	tv_authority_state.setText("未认证");
        	tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
        	tv_authority.setText("前往认证");
        }
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_authority:
			// Only the stored flags "1" and "2" do nothing. "0", "3" and any other value,
			// including a flag never set because no query has succeeded, open re-verification.
			if("0".equals(authorityStates)) {
				reAuthority();
			}
			else if("1".equals(authorityStates)) {
	        	;
	        }else if("2".equals(authorityStates)) {
	         	;
	        } else if("3".equals(authorityStates)) {
	        	reAuthority();
	        } else {
	            reAuthority();
	        }
			break;
		case R.id.tv_active_location:
			activeLoction();
			break;
		default:
			break;
		}
	}
	private void reAuthority() {
		 Intent intent = new Intent();
		 intent.setClass(this, ReauthDriverActivity.class);
		 // authorityType 1, the driver id and the raw info JSON from the last setDate call go to
		 // the re-verification screen.
		 intent.putExtra("authorityType",1);
		 intent.putExtra("driverId",driverId);
		 intent.putExtra("driverInfo", StringUtils.isCheckNullStringObj(driverJsonInfo));
		 startActivityForResult(intent, 1101);
	}
	private void activeLoction() {
		// The cancel listener does nothing. Only the confirm listener posts the phone number
		// stored by the last query to the activation endpoint.
		AppUtils.showDialog(this, R.string.active_location_comfirm, R.string.cancel_text, R.string.comfirm,false,8, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(R.string.requesting);
				RequestParams params = new RequestParams();
				params.put("SessionId", App.getInstance().sessionId);
				params.put("phone", phoneNo);
				HttpUtils.post(DriverDetailActivity.this, "/cartrack/orderAndActivateLocation.do", params,requestServerHandler);
			}
		});
	}
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if(success) {
			// After an activation request is accepted, the profile is queried again so the
			// location status is refreshed.
			if(url.contains("/cartrack/orderAndActivateLocation.do")){
				ToastUtils.showShort("定位激活请求发起成功，之后请按照短信提示完成激活！");
				getDate();
			} else if(url.contains("/auth/queryIndividualInfoAuth.do")) {
				setDate(response.optJSONObject("result"));
			}
		} else {
			String msg = response.optString("msg");
			// The message "请先登录" (please log in first) makes the screen replace the stored session
			// id with the one in the response and open the login screen. Any other failure message
			// is shown as a toast.
			if("请先登录".equals(msg)) {
				App.getInstance().sessionId =  response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(DriverDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1101 result from the re-verification screen is forwarded with setResult(1101) and
		// closes this screen. Any other result leaves it open without re-querying.
		if(requestCode == 1101) {
			if(resultCode == 1101) {
				setResult(1101);
				finish();
			}
		}
			
	}
	
	
}
