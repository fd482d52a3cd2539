/*
 * Collects and submits a driver's license type, validity start and end dates, and first-issued
 * date, with each field prefilled from intent extras. init connects the fields to a type menu and
 * to date dialogs unless status is 1, which leaves them read-only. Submitting runs checkParams,
 * which calls both date checks, and then posts the field texts. progressSuccess sends the reply to
 * the login screen, the success screen or a toast.
 */
package com.belmelix.ynhsj.financialservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.commom.Popmenu;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class SupplementaryinfoActivity extends CommomActivity {

	public static final String DRIVER_ID = "driverId";
	
	public static final String DRIVER_INFO = "driverInfo";

	// Read from the "status" extra, with 0 as the default when the extra is missing; 1 makes the
	// form read-only, and any other value leaves it editable.
	private int status;
	private TextView tv_driver_license_type;
	private TextView tv_firstdriver_license_begin;
	private TextView tv_driver_license_begin;
	private TextView tv_driver_license_end;
	private Button btn_submit;
	private Popmenu driverTypePopmenu;
	private String sessionId;
	private String success;
	private String msg;
	// Popmenu positions index this array, so the item order here decides the text that the item
	// click writes into the field.
	private String[] driverTypes = new String[] { "A1", "A2", "A3", "B1", "B2", "C1", "C2", "C3", "C4", };
	private String licenseStart;
	private String licenseEnd;
	private String licenseType;
	private String initialProofTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.supplementaryinfo);
		init();
		initRequestHandler(this);
	}

	private void init() {
		App.getInstance().addActivity(this);
		App.getInstance().isFromMyselfPage = false;
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(R.string.title_fillindata));

		tv_driver_license_type = (TextView) findViewById(R.id.tv_driver_license_type);
		tv_firstdriver_license_begin = (TextView) findViewById(R.id.tv_firstdriver_license_begin);
		tv_driver_license_begin = (TextView) findViewById(R.id.tv_driver_license_begin);
		tv_driver_license_end = (TextView) findViewById(R.id.tv_driver_license_end);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		driverTypePopmenu = new Popmenu(this);
		driverTypePopmenu.addItems(driverTypes);

		btn_submit.setOnClickListener(this);
		Intent intent = getIntent();
		status = intent.getIntExtra("status", 0);
		licenseStart = intent.getStringExtra("licenseStart");
		licenseEnd = intent.getStringExtra("licenseEnd");
		licenseType = intent.getStringExtra("licenseType");
		initialProofTime = intent.getStringExtra("initialProofTime");

		// In editable mode each field opens a picker on click. In read-only mode no field gets a
		// click listener and the field icons are removed. The submit button's listener is set
		// above in both modes.
		if (status != 1) {
			btn_submit.setVisibility(View.VISIBLE);
			driverTypePopmenu.setOnItemClickListener(new Popmenu.PopItemClick() {

				@Override
				public void onItemClick(int position, int menuItemId) {
					tv_driver_license_type.setText(driverTypes[position]);
				}
			});

			tv_driver_license_type.setOnClickListener(this);
			tv_firstdriver_license_begin.setOnClickListener(this);
			tv_driver_license_begin.setOnClickListener(this);
			tv_driver_license_end.setOnClickListener(this);
		} else {
			tv_driver_license_type.setCompoundDrawables(null, null, null, null);
			tv_firstdriver_license_begin.setCompoundDrawables(null, null, null, null);
			tv_driver_license_begin.setCompoundDrawables(null, null, null, null);
			tv_driver_license_end.setCompoundDrawables(null, null, null, null);
		}

		// Each prefilled value is shown only when it is non-empty, so blank extras leave the
		// layout's default text.
		if (StringUtils.isNotNull(licenseStart)) {
			tv_driver_license_begin.setText(licenseStart);
		}

		if (StringUtils.isNotNull(licenseEnd)) {
			tv_driver_license_end.setText(licenseEnd);
		}

		if (StringUtils.isNotNull(licenseType)) {
			tv_driver_license_type.setText(licenseType);
		}

		if (StringUtils.isNotNull(initialProofTime)) {
			tv_firstdriver_license_begin.setText(initialProofTime);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			doSubmit();
			break;
		case R.id.tv_driver_license_type:
			driverTypePopmenu.showAsDropDown(tv_driver_license_type);
			break;
		case R.id.tv_firstdriver_license_begin:
			// The dialog opens on the field's current text. The first listener copies the picked
			// value from the static AppUtils.selDateTime into the field, and the second leaves the
			// field unchanged.
			AppUtils.showDialogSelDateTime2(this, false, tv_firstdriver_license_begin.getText().toString(), 1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_firstdriver_license_begin.setText(AppUtils.selDateTime);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		case R.id.tv_driver_license_begin:
			AppUtils.showDialogSelDateTime2(this, false, tv_driver_license_begin.getText().toString(), 1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_driver_license_begin.setText(AppUtils.selDateTime);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		case R.id.tv_driver_license_end:
			AppUtils.showDialogSelDateTime2(this, false, tv_driver_license_end.getText().toString(), 1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_driver_license_end.setText(AppUtils.selDateTime);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		default:
			break;
		}
	}

	// Sends the four field texts rather than the intent values, so picker edits are what reach the
	// server; nothing is sent when checkParams fails.
	private void doSubmit() {
		if (checkParams()) {
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("licenseStart", tv_driver_license_begin.getText().toString());
			params.put("licenseEnd", tv_driver_license_end.getText().toString());
			params.put("licenseType", tv_driver_license_type.getText().toString());
			params.put("initialProofTime", tv_firstdriver_license_begin.getText().toString());
			// The prompt is shown before the post, and the reply arrives in progressSuccess.
			showProgress(R.string.submit_prompt);
			HttpUtils.post(this, "/financial/updateLicenseInfo.do", params, requestServerHandler);
		}
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optString yields an empty string for a missing key, so a reply without "success" takes
		// the failure branch instead of throwing.
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A session id that differs from the stored one is treated as a lost login: the new id
			// and a false login state are saved to "SETTING_Infos" and the login screen opens. A
			// matching id goes on to the success screen.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, SupplementaryinfosuccessActivity.class);
				startActivity(intent);
			}
		} else {
			msg = response.optString("msg");
			// A message equal to the trip_notlogin resource also clears the saved login state and
			// opens login; any other message is shown as a toast.
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}
	
	// Accepts the range only when the two texts differ, the start is not after today, and the
	// start is not after the end. Each failure shows its own toast and returns false.
	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseDate(String driverLicenseBegin,String driverLicenseEnd) {
		boolean checkFlag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The texts are compared as strings before parsing, so identical texts are rejected
			// even when neither would parse.
			if(driverLicenseBegin.equals(driverLicenseEnd)) {
				ToastUtils.showShort("驾驶证有效期开始时间与结束时间不能相同！");
			}else {
				Date dt1 = df.parse(driverLicenseBegin);
				Date dt2 = df.parse(driverLicenseEnd);
				// Formatting and reparsing today drops the time of day, so a start date of today
				// equals currentSysTime and is not after it.
				Date currentSysTime = df.parse(df.format(new Date(System.currentTimeMillis())));
				if(dt1.after(currentSysTime)) {
					ToastUtils.showShort("驾驶证有效期开始时间不能晚于当前系统时间！");
				}else if(dt1.after(dt2)) {
					ToastUtils.showShort("驾驶证有效期开始时间不能晚于结束时间！");
				}else {
					checkFlag = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// A date that fails to parse makes the method return true, so the range is left
			// unchecked.
			checkFlag = true;
		}
		
		return checkFlag;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseBeginDate(String firstDriverLicenseBegin,String driverLicenseBegin) {
		// Starts true, so only a first-issued date strictly after the validity start fails; the
		// same day passes, and so does a parse failure.
		boolean checkFlag = true;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(firstDriverLicenseBegin);
			Date dt2 = df.parse(driverLicenseBegin);
			if(dt1.after(dt2)) {
				ToastUtils.showShort("初次领驾照日期不能晚于驾驶证有效期开始时间！");
				checkFlag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return checkFlag;
	}
	
	private boolean checkParams() {
		// Stays false unless every branch passes. Only the first failure is reported, with checks
		// in this order: type, validity start, validity end, first-issued date, then the two date
		// rules. The date-rule branches have empty bodies because those methods show their own
		// toast.
		boolean checkFlag = false;
		if (StringUtils.isNull(tv_driver_license_type.getText().toString())) {
			ToastUtils.showShort("请选择驾照类型！");
		} else if (StringUtils.isNull(tv_driver_license_begin.getText().toString())) {
			ToastUtils.showShort("请选择驾驶证有效期开始时间！");
		} else if (StringUtils.isNull(tv_driver_license_end.getText().toString())) {
			ToastUtils.showShort("请选择驾驶证有效期结束时间！");
		} else if (StringUtils.isNull(tv_firstdriver_license_begin.getText().toString())) {
			ToastUtils.showShort("请选择初次领驾照日期！");
		}else if(!checkDriverLicenseDate(tv_driver_license_begin.getText().toString(),tv_driver_license_end.getText().toString())) {	
		}else if(!checkDriverLicenseBeginDate(tv_firstdriver_license_begin.getText().toString(), tv_driver_license_begin.getText().toString())) {	
		}else {
			checkFlag = true;
		}

		return checkFlag;
	}
}
