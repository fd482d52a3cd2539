/*
 * Form for publishing a new bus line: the user picks start and end addresses from an address
 * dialog and enters a whole-vehicle price. Vehicle type, length and payload are not entered here
 * but filled from the vehicle authorization query that runs on every onResume. submit validates
 * the form, splits each address into province, city and county, and posts everything to
 * addBusLine. On success progressSuccess sets result 1102 and finishes, which tells the list
 * screen to reload. Replies carrying the login-required message open LoginActivity.
 */
package com.belmelix.ynhsj.lines;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ReleaseLineActivity extends CommomActivity {
	
	private Button btn_submit;
	private EditText edt_vehicle_price;
	private TextView start_address;
	private TextView end_address;
	/**
	 * Start and end address parts, filled by submit from the chosen address labels just before
	 * posting.
	 */
	private String satrProvince;
	private String satrCity;
	private String satrCounty;
	private String endProvince;
	private String endCity;
	private String endCounty;
	/**
	 * Payload from the vehicle query, sent as vehicleLoadm.
	 */
	private String NuclearPayload;

	/**
	 * Filled from the vehicle query's "VehicleSort" and "Lenghts" keys and sent as vehicleDesc and
	 * lenghts.
	 */
	private String selectVehiType;
	private String selectVehicleLength;
	
	private ArrayList<String> wheTypeList;
	private ArrayList<String> wheLengthList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.car_release);
		init();
		App.getInstance().addActivity(this);
	}
	
	@SuppressWarnings("deprecation")
	public void init() {
		mTextViewTitle.setText(getResources().getString(R.string.lines));
		
		wheTypeList = new ArrayList<String>();
		for (int i = 0; i < AppUtils.arrayVehicleType.length; i++) {
			wheTypeList.add(AppUtils.arrayVehicleType[i]);
		}
		wheLengthList = new ArrayList<String>();
		for (int i = 0; i < AppUtils.arrayVehicleLength.length; i++) {
			wheLengthList.add(AppUtils.arrayVehicleLength[i]);
		}
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		start_address = (TextView) findViewById(R.id.start_address);
		end_address = (TextView) findViewById(R.id.end_address);
		edt_vehicle_price = (EditText) findViewById(R.id.edt_vehicle_price);
		start_address.setOnClickListener(this);
		end_address.setOnClickListener(this);
		
		//限制输入
		edt_vehicle_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit is passed with the field to AppUtils.checkInputOne, which screens the
				// price text as it is typed.
				AppUtils.checkInputOne(edt_vehicle_price, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		initRequestHandler(this);
		
	}
	/**
	 * 获取车辆详细信息
	 */
	private void queryCarInfo(){
		// The progress shown here is hidden when the reply reaches the queryIndividualVehicleAuth
		// branch of progressSuccess.
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, "/auth/queryIndividualVehicleAuth.do", params,requestServerHandler);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if(success){
			if(url.contains("/busline/addBusLine.do")){//发布成功
				ToastUtils.showShort("发布成功！");
				// LinesListActivity checks for 1102 under request code 1101 and reloads its list.
				setResult(1102);
				finish();
			}else if (url.contains("/auth/queryIndividualVehicleAuth.do")) {
				hideProgress();
				// Missing keys default to "", so submit then sends empty strings for these fields.
				selectVehiType = response.optString("VehicleSort", "");
				selectVehicleLength = response.optString("Lenghts", "");
				NuclearPayload = response.optString("NuclearPayload", "");
			}
		}else{
			String msg = response.optString("msg");
			if("请先登录".equals(msg)){
				App.getInstance().sessionId=response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				ToastUtils.showShort(msg);
			}
		}
	}
	
	@Override
	public void progressFail(Context mContext,String url,Throwable throwable ) {
		super.progressFail(mContext,url,throwable);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Querying on every resume refreshes the vehicle fields, e.g. after returning from
		// LoginActivity.
		queryCarInfo();
	}
	
	private void clearContent(){
		start_address.setText("");
		end_address.setText("");
		edt_vehicle_price.setText("");
		satrProvince = "";
		satrCity = "";
		satrCounty = "";
		endProvince = "";
		endCity = "";
		endCounty = "";
	}
	
	/**
	 * 提交
	 */
	private void submit() {
		String start_address_str = start_address.getText().toString();
		String end_address_str = end_address.getText().toString();
		// The chosen address reads "province-city" or "province-city-county". For example, "A-B-C"
		// gives county C. With only two parts, the county is empty.
		if (!StringUtils.isNull(start_address_str)) {
			String[] start_address_array = start_address_str.split("-");
			satrProvince = start_address_array[0];
			satrCity = start_address_array[1];
			satrCounty = start_address_array.length >= 3 ? start_address_array[2] : "";
		} else {
			ToastUtils.showShort("请选择出发地！");
			return;
		}
		
		if (!StringUtils.isNull(end_address_str)) {
			String[] end_address_array = end_address_str.split("-");
			endProvince = end_address_array[0];
			endCity = end_address_array[1];
			endCounty = end_address_array.length >= 3 ? end_address_array[2] : "";
		} else {
			ToastUtils.showShort("请选择目的地！");
			return;
		}
		
		String edt_vehicle_price_str = edt_vehicle_price.getText().toString();
		if(StringUtils.isNull(edt_vehicle_price_str)){
			ToastUtils.showShort("请输入整车价格！");
			return;
		}else if (Double.parseDouble(edt_vehicle_price_str) <= 0 || Double.parseDouble(edt_vehicle_price_str) >= 1000000) {
			ToastUtils.showShort("整车价格必须是0~1000000之间的数字！");
			return;
		}
		
		showProgress(R.string.submit_prompt);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("bprovince", satrProvince);
		params.put("bcity", satrCity);
		params.put("barea", satrCounty);
		params.put("eprovince", endProvince);
		params.put("ecity", endCity);
		params.put("earea", endCounty);
		params.put("vehicleDesc", selectVehiType);
		params.put("lenghts", selectVehicleLength);
		params.put("vehicleLoadm", NuclearPayload);
		params.put("vehicleLoadv", 1);
		// The price is sent as the typed text, not as the parsed number.
		params.put("minPrice", edt_vehicle_price_str);
		HttpUtils.post(this, "/busline/addBusLine.do", params,requestServerHandler);
		
	}
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.btn_submit:
			// The keyboard is closed before validation so any error toast is not hidden behind it.
			KeyBoardUtils.closeKeybord(edt_vehicle_price, this);
			submit();
			break;
		case R.id.start_address:
			// The first listener copies the shared AppUtils.address into the label, the second
			// does nothing and the third clears the label.
			AppUtils.showDialogSelAddress(this, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_address.setText(AppUtils.address);
				}
			},new View.OnClickListener(){
				@Override
				public void onClick(View v) {}
			},new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_address.setText("");
				}
			});
			break;
		case R.id.end_address:
			AppUtils.showDialogSelAddress(this, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					end_address.setText(AppUtils.address);
				}
			},new View.OnClickListener(){
				@Override
				public void onClick(View v) {}
			},new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					end_address.setText("");
				}
			});
			break;
		default:
			break;
		}
	}
}
