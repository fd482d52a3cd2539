/*
 * Shows the details and certification status of one vehicle and lets the user cancel its link or
 * start certification. onCreate wires the views and posts a vehicle-auth query; progressSuccess
 * receives that reply and hands it to setData, which stores the result in carObject and carID and
 * sets the screen for the auditFlag value. Cancel posts a second request that is routed back
 * through progressSuccess, while certifying opens CreateCarActivity for a result. Both paths end
 * with result code 1101, which is passed back to whoever opened this screen.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@SuppressLint("SimpleDateFormat")
public class CarDetailActivity extends CommomActivity {
	private TextView tv_car_no, tv_type_and_length, tv_driverLincenseNo, tv_trafficInsurance_time,
			tv_driverLincense_time, tv_car_weigth, tv_car_volume, tv_authority_state,
			tv_authority, tv_relative_state, tv_cancle_relative, tv_failreson;
	/**
	 * carID is filled from the result's "id" by setData and read by cancleRelative and
	 * reAuthority, so it is null until the first query succeeds.
	 */
	private String carID, authorityStates;
	/**
	 * The "result" object of the last successful query; onClick and reAuthority read it again
	 * instead of using the view contents.
	 */
	private JSONObject carObject;
	private LinearLayout ll_failreson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.car_detail_layout);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.car_detail));

		tv_car_no = (TextView) findViewById(R.id.tv_car_no);
		tv_type_and_length = (TextView) findViewById(R.id.tv_type_and_length);
		tv_driverLincenseNo = (TextView) findViewById(R.id.tv_driverLincenseNo);
		tv_trafficInsurance_time = (TextView) findViewById(R.id.tv_trafficInsurance_time);
		tv_driverLincense_time = (TextView) findViewById(R.id.tv_driverLincense_time);
		tv_car_weigth = (TextView) findViewById(R.id.tv_car_weigth);
		tv_car_volume = (TextView) findViewById(R.id.tv_car_volume);
		tv_authority_state = (TextView) findViewById(R.id.tv_authority_state);
		tv_authority = (TextView) findViewById(R.id.tv_authority);
		tv_failreson = (TextView) findViewById(R.id.tv_failreson);
		tv_cancle_relative = (TextView) findViewById(R.id.tv_cancle_relative);
		tv_relative_state = (TextView) findViewById(R.id.tv_relative_state);
		ll_failreson = (LinearLayout) findViewById(R.id.ll_failreson);

		tv_authority.setOnClickListener(this);
		tv_cancle_relative.setOnClickListener(this);
		
		// The handler must exist before getDate, because the post hands requestServerHandler over
		// as its callback.
		initRequestHandler(this);
		getDate();
	}

	private void getDate() {
		showProgress(R.string.requesting);
		RequestParams params = new RequestParams();
		// Only the session id is sent; the request carries no car id.
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, "/auth/queryIndividualVehicleAuth.do", params,
				requestServerHandler);
	}

	@Override
	public void progressSuccess(String apiName, JSONObject json) {
		super.progressSuccess(apiName, json);
		boolean success = json.optBoolean("success");
		if (success) {
			// Replies are told apart with a substring check on the API path, so both endpoints
			// share this one callback.
			if (apiName.contains("/auth/queryIndividualVehicleAuth.do")) {
				setData(json);
			} else if (apiName.contains("/vehicle/cancleRelateVehicle.do")) {
				ToastUtils.showShort("取消成功！");
				// 1101 is the code the caller receives both after a cancel and after a completed
				// certification (see onActivityResult).
				setResult(1101);
				finish();
			}
		} else {
			String msg = json.optString("msg");
			// A login-required message stores whatever SessionId the reply carries before opening
			// LoginActivity; any other failure only shows its message.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = json.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else {
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancle_relative:
			cancleRelative();
			break;
		case R.id.tv_authority:
			// The flag is read again from carObject at click time. Flags "1" and "2" do nothing,
			// while "0", "3" and any unknown value open the certification form.
			authorityStates = StringUtils.isCheckNullStringObj(carObject
					.optString("auditFlag"));
			if ("0".equals(authorityStates)) {// 未认证
				reAuthority();
			} else if ("2".equals(authorityStates)) {// 审核中
				return;
			} else if ("1".equals(authorityStates)) {// 认证成功
				return;
			} else if ("3".equals(authorityStates)) {// 认证失败
				reAuthority();
			} else {
				reAuthority();
			}
			break;
		default:
			break;
		}
	}

	private void setData(JSONObject json) {
		carObject = json.optJSONObject("result");
		carID = StringUtils.isCheckNullStringObj(carObject.optString("id"));
		tv_car_no.setText(StringUtils.isCheckNullStringObj(carObject
				.optString("vehicleId")));
		String vehicleSort = StringUtils.isCheckNullStringObj(carObject
				.optString("vehicleSort"));
		String lenghts = StringUtils.isCheckNullStringObj(carObject
				.optString("lenghts"));
		// A unit suffix is added unless the value is "--", so a value of 4.2 shows as "4.2米".
		if (!"--".equals(lenghts)) {
			lenghts = lenghts + "米";
		}
		tv_type_and_length.setText(vehicleSort + "  " + lenghts);
		tv_driverLincenseNo.setText(StringUtils.isCheckNullStringObj(carObject
				.optString("drivingLicenceNumber")));
		String trafficInsuranceDate = carObject.optString("trafficInsuranceDate");
		String drivingLicenceTime = carObject.optString("drivingLicenceTime");

		// Parsing and then formatting with the same pattern puts the dates in a standard form.
		// parse reads only the leading yyyy-MM-dd part, so a trailing time is dropped. Empty
		// values leave the view unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (StringUtils.isNotNull(trafficInsuranceDate)) {
				trafficInsuranceDate = sdf.format(sdf.parse(trafficInsuranceDate));
				tv_trafficInsurance_time.setText(trafficInsuranceDate);
			}
			if (StringUtils.isNotNull(drivingLicenceTime)) {
				drivingLicenceTime = sdf.format(sdf.parse(drivingLicenceTime));
				tv_driverLincense_time.setText(drivingLicenceTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtils.showShort("数据错误");
		}
		tv_car_weigth.setText(StringUtils.isCheckNullStringObj(carObject
				.optString("nuclearPayload")));
		// A volume of exactly "0" is shown as blank rather than zero.
		tv_car_volume
				.setText(StringUtils.isCheckNullStringObj(carObject
						.optString("nuclearVolume")).equals("0") ? "" : StringUtils
						.isCheckNullStringObj(carObject.optString("nuclearVolume")));
		String sysCode = StringUtils.isCheckNullStringObj(carObject
				.optString("sysCode"));

		// The vehicle is self-built when its sysCode equals the app's syscode. Both branches show
		// the same views and differ only in the relation label.
		if (App.getInstance().syscode.equals(sysCode)) {
			// 自建
			tv_authority.setVisibility(View.VISIBLE);
			ll_failreson.setVisibility(View.VISIBLE);
			tv_relative_state.setText(R.string.mybuild);
		} else {
			// 非自建
			tv_authority.setVisibility(View.VISIBLE);
			ll_failreson.setVisibility(View.VISIBLE);
			tv_relative_state.setText(R.string.relative);
		}
		authorityStates = StringUtils.isCheckNullStringObj(carObject
				.optString("auditFlag"));
		// The flag chooses the status text, colour and button state. "1" and "2" hide the certify
		// button and the reason row, "2" and "3" hide cancel, and only "3" fills in the failure
		// reason from auditNote.
		if ("0".equals(authorityStates)) {
			// 未认证
			tv_authority_state.setText("未认证");
			tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
			tv_cancle_relative.setVisibility(View.VISIBLE);
			tv_authority.setText("前往认证");
		} else if ("1".equals(authorityStates)) {
			// 认证成功
			tv_authority_state.setText("认证成功");
			tv_authority_state.setTextColor(getResources().getColor(R.color.green));
			tv_authority.setVisibility(View.GONE);
			ll_failreson.setVisibility(View.GONE);
		} else if ("2".equals(authorityStates)) {
			// 认证中
			tv_authority_state.setText("认证中");
			tv_authority_state.setTextColor(getResources().getColor(R.color.titlebg));
			tv_authority.setVisibility(View.GONE);
			ll_failreson.setVisibility(View.GONE);
			tv_cancle_relative.setVisibility(View.GONE);
		} else if ("3".equals(authorityStates)) {
			// 认证失败
			tv_authority_state.setText("认证失败");
			tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
			tv_authority
					.setText("重新认证");
			tv_failreson.setText(StringUtils.isCheckNullStringObj(carObject
					.optString("auditNote")));
			tv_cancle_relative.setVisibility(View.GONE);
		} else {
			// 未认证
			tv_authority_state.setText("未认证");
			tv_authority_state.setTextColor(getResources().getColor(R.color.orange));
			tv_authority.setText("前往认证");
			tv_cancle_relative.setVisibility(View.VISIBLE);
		}
	}

	private void cancleRelative() {
		showProgress(R.string.cancle_relative_request);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("Id", carID);
		HttpUtils.post(this, "/vehicle/cancleRelateVehicle.do", params, requestServerHandler);
	}

	private void reAuthority() {
		Intent intent = new Intent();
		intent.setClass(this, CreateCarActivity.class);
		intent.putExtra("authorityType", 1);
		intent.putExtra("type", 2);
		intent.putExtra("carId", carID);
		// The whole result object is handed to the form along with carId. type 2 and authorityType
		// 1 select the form's mode.
		intent.putExtra("carInfo", StringUtils.isCheckNullStringObj(carObject));
		startActivityForResult(intent, 1101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1101. A form that returns any other code leaves this screen open.
		if (requestCode == 1101 && resultCode == 1101) {
			setResult(1101);
			finish();
		}
	}
}
