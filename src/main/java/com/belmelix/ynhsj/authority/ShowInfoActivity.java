/*
 * Shows the user's submitted authentication record read-only. The type extra picks either personal
 * info ("info") or vehicle info ("carInfo"), shows that section and posts the matching query.
 * progressSuccess routes a successful reply by path to setInfoData or setCarData, which fill the
 * text views, load the stored image and add its URL to a list. Tapping an image opens ImageShow
 * with that list at position 0. A failed reply whose msg is the login prompt stores the returned
 * SessionId and opens LoginActivity; any other failure is shown as a toast.
 */
package com.belmelix.ynhsj.authority;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.HttpUtils;
import com.android.utils.ImageLoaderUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ImageShow;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowInfoActivity extends CommomActivity {
	
	private TextView tv_realName;
	private TextView tv_idCard;
	private TextView tv_carNo;
	private TextView tv_vehicle_type;
	private TextView tv_vehicle_length;
	private TextView tv_loading_weight;
	
	private ImageView img_license;
	private ImageView img_idCard;
	
	private LinearLayout ll_individual_info;
	private LinearLayout ll_driver_info;
	
	private String infoType = "";
	
	/**
	 * URL lists handed to ImageShow; each gains one entry per successful reply of its kind.
	 */
	private List<String> idCardPicList;
	private List<String> driverLicensePicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.individual_info_layout);
		initRequestHandler(this);
		init();
		App.getInstance().addActivity(this);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if(success){
			if (url.contains("/auth/queryIndividualInfoAuth.do")) {
				setInfoData(response);
			}else if (url.contains("/auth/queryIndividualVehicleAuth.do")) {
				setCarData(response);
			}
		}else{
			String msg = response.optString("msg");
			// Only this exact msg triggers re-login. The SessionId from the reply replaces App's
			// before LoginActivity starts, and this screen stays open.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(ShowInfoActivity.this,LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}
	private void setInfoData(JSONObject response){
		tv_realName.setText(StringUtils.isCheckNullStringObj(response.optString("RegeditIdCardName")));
		// Shows only the first three characters followed by 15 asterisks; for example, a number
		// starting 123 shows as 123***************.
		if (StringUtils.isNotNull(response.optString("RegeditIdCardNumber"))) {
			tv_idCard.setText(response.optString("RegeditIdCardNumber").substring(0,3)+"***************");
		}
		// The image URL is the Constatic.httpPic base, a slash, then the returned FileName;
		// setCarData builds its URL the same way from DrivingLicence.
		String idCardAddr = Constatic.httpPic + "/" + response.optString("FileName");
		idCardPicList.add(idCardAddr);
		ImageLoaderUtils.displayImage(idCardAddr, img_idCard);
	}
	private void setCarData(JSONObject response){
		tv_carNo.setText(StringUtils.isCheckNullStringObj(response.optString("VehicleId")));
		tv_vehicle_type.setText(StringUtils.isCheckNullStringObj(response.optString("VehicleSort")));
		// The length gets a 米 suffix and the payload gets a space plus the unit_weight string.
		tv_vehicle_length.setText(StringUtils.isCheckNullStringObj(response.optString("Lenghts"))+" 米");
		tv_loading_weight.setText(StringUtils.isCheckNullStringObj(response.optString("NuclearPayload"))+" "+getString(R.string.unit_weight));
		String driverLicenseAddr = Constatic.httpPic + "/" + response.optString("DrivingLicence");
		driverLicensePicList.add(driverLicenseAddr);
		ImageLoaderUtils.displayImage(driverLicenseAddr, img_license);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		mTextViewEdit.setVisibility(View.GONE);
		ll_individual_info = (LinearLayout) findViewById(R.id.ll_individual_info);
		ll_driver_info = (LinearLayout) findViewById(R.id.ll_driver_info);
		tv_realName = (TextView) findViewById(R.id.tv_realName);
		tv_idCard = (TextView) findViewById(R.id.tv_idCard);
		tv_carNo = (TextView) findViewById(R.id.tv_carNo);
		tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
		tv_vehicle_length = (TextView) findViewById(R.id.tv_vehicle_length);
		tv_loading_weight = (TextView) findViewById(R.id.tv_loading_weight);
		
		img_idCard = (ImageView) findViewById(R.id.img_idCard);
		img_license = (ImageView) findViewById(R.id.img_license);
		img_idCard.setOnClickListener(this);
		img_license.setOnClickListener(this);
		infoType = getIntent().getStringExtra("type");
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		// Any other or missing type value leaves both sections at their layout visibility and
		// sends no request, although the progress dialog has already been shown.
		if ("info".equals(infoType)) {
			ll_individual_info.setVisibility(View.VISIBLE);
			ll_driver_info.setVisibility(View.GONE);
			mTextViewTitle.setText("个人信息");
			HttpUtils.post(ShowInfoActivity.this, "/auth/queryIndividualInfoAuth.do", params, requestServerHandler);
		}else if ("carInfo".equals(infoType)) {
			ll_individual_info.setVisibility(View.GONE);
			ll_driver_info.setVisibility(View.VISIBLE);
			mTextViewTitle.setText("车辆信息");
			HttpUtils.post(ShowInfoActivity.this, "/auth/queryIndividualVehicleAuth.do", params, requestServerHandler);
		}
		idCardPicList = new ArrayList<String>();
		driverLicensePicList = new ArrayList<String>();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each image tap opens ImageShow on the first page of that image's list; other ids fall to
		// default and the intent is not used.
		Intent intent = new Intent(this,ImageShow.class);
		switch (v.getId()) {
		case R.id.img_idCard:
			intent.putExtra("pagerPosition", 0);
			intent.putExtra("images", (Serializable)idCardPicList);
			startActivity(intent);
			break;
		case R.id.img_license:
			intent.putExtra("pagerPosition", 0);
			intent.putExtra("images", (Serializable)driverLicensePicList);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
