/*
 * Shows one freight listing received as a JSON array string in the intent extra "goodsourceinfo",
 * filling the text views from its first element, and lets the user submit a price quote for it.
 * Pressing the offer button starts a chain of posts that all reply to requestServerHandler:
 * checkLogin, then one of two auth queries, then the quote, with progressSuccess dispatching each
 * reply by URL and sending the next request. A changed SessionId in a successful reply, or the
 * not-logged-in message in a failed one, clears loginState, saves it and opens LoginActivity. A
 * successful quote opens QuotesuccessActivity and finishes this screen.
 */
package com.belmelix.ynhsj.quote;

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
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoodsourceinfoActivity extends CommomActivity {
	//UI
	private Button btn_offer;//报价
	private TextView txt_showName;//发布人
	private TextView txt_showTime;//发布时间
	private TextView txt_showStartPlaceText;//起始地
	private TextView txt_showEndPlaceText;//目的地
	private TextView txt_showGoodId;//货运信息担保号
	private TextView txt_showGoodName;//货物名称
	private TextView txt_showGoodType;//货物规格-类型
	private TextView txt_showWeight;//货物规格-所需毛重
	private TextView txt_showVolume;//货物规格-所需体积
	private TextView txt_showNumber;//货物规格-所需件数
	private TextView txt_showInvoice;//货物规格-发票
	private TextView txt_showReceipt;//货物规格-回单
	private TextView txt_showCarTypeLength;//需要车辆类型以及车长
	private TextView txt_showMoney;//赏金
	private TextView txt_showDate;//装货日期
	private TextView txt_showLinkMan;//联系人
	private TextView txt_showDescription;//备注
	
	//请求参数
	private String goodsId;//货物id
	/**
	 * Overwritten from the SessionId of every successful reply and compared with the one held by
	 * App.
	 */
	private String sessionId;//sessionId
	/**
	 * Copied from goodsId (the listing's "ID" field, not "GOODSNO") at the end of init and sent
	 * with the quote.
	 */
	private String supplyGoodsId;//货物代码
	/**
	 * Read from AppUtils.price when the price dialog is confirmed, then checked before posting.
	 */
	private String minPrice;//报价
	
	//响应参数
	private String success;
	/**
	 * Read from a failed reply; it is matched against the trip_notlogin string to detect an
	 * expired login.
	 */
	private String msg;//响应信息
	
	//货源数据
	private List<Map<String, Object>> goodsourceInfoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view with findViewById.
		super.baseSetContentView(R.layout.goodsourceinfo);
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Registers this screen in the App's activity list through addActivity.
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_goodsourceinfo);
		mTextViewEdit.setVisibility(View.GONE);
		btn_offer = (Button) findViewById(R.id.btn_offer);
		txt_showName = (TextView) findViewById(R.id.txt_showName);
		txt_showTime = (TextView) findViewById(R.id.txt_showTime);
		txt_showStartPlaceText = (TextView) findViewById(R.id.txt_showStartPlaceText);
		txt_showEndPlaceText = (TextView) findViewById(R.id.txt_showEndPlaceText);
		txt_showGoodId = (TextView) findViewById(R.id.txt_showGoodId);
		txt_showGoodName = (TextView) findViewById(R.id.txt_showGoodName);
		txt_showGoodType = (TextView) findViewById(R.id.txt_showGoodType);
		txt_showWeight = (TextView) findViewById(R.id.txt_showWeight);
		txt_showVolume = (TextView) findViewById(R.id.txt_showVolume);
		txt_showNumber = (TextView) findViewById(R.id.txt_showNumber);
		txt_showInvoice = (TextView) findViewById(R.id.txt_showInvoice);
		txt_showReceipt = (TextView) findViewById(R.id.txt_showReceipt);
		txt_showCarTypeLength = (TextView) findViewById(R.id.txt_showCarTypeLength);
		txt_showMoney = (TextView) findViewById(R.id.txt_showMoney);
		txt_showDate = (TextView) findViewById(R.id.txt_showDate);
		txt_showLinkMan = (TextView) findViewById(R.id.txt_showLinkMan);
		txt_showDescription = (TextView) findViewById(R.id.txt_showDescription);
		
		
		// Passing this works because the activity is a View.OnClickListener; clicks arrive in
		// onClick below.
		btn_offer.setOnClickListener(this);
		
		
		goodsourceInfoData = AppUtils.jsonArrayToListMap(getIntent().getStringExtra("goodsourceinfo"));
		// When the extra is missing or parses to null or an empty list, no view is filled, goodsId
		// and supplyGoodsId stay null and initRequestHandler is not called.
		if(goodsourceInfoData != null && goodsourceInfoData.size() > 0) {
			goodsId = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ID"));
			txt_showName.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("OPCOMPANY")));
			txt_showTime.setText(AppUtils.formatDateTime(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("CREATEDTIME"))));
			
			// Joins province, city and county with "-"; an empty county gives, for example,
			// "P-C-".
			String startPlace = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTUREPROVINCE")) + "-" + StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTURECITY")) + "-" + StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTURECOUNTY"));
			// Only one trailing "-" or "." is dropped, so "P-C-" becomes "P-C" but "P--" (city and
			// county both empty) becomes "P-".
			txt_showStartPlaceText.setText(startPlace.substring(startPlace.length() - 1).equals(".") || startPlace.substring(startPlace.length() - 1).equals("-") ? startPlace.substring(0, startPlace.length() - 1) : startPlace);
			
			String endPlace = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVEPROVINCE")) + "-" + StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVECITY")) + "-" + StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVECOUNTY"));
			txt_showEndPlaceText.setText(endPlace.substring(endPlace.length() - 1).equals(".") || endPlace.substring(endPlace.length() - 1).equals("-") ? endPlace.substring(0, endPlace.length() - 1) : endPlace);
			
			txt_showGoodId.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSNO"))));
			txt_showGoodName.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSNAME")));
			txt_showGoodType.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSMODEL"))));
			
			// When StringUtils.isNull reports the weight empty, the empty value goes through
			// setNullOfDefaultMinus; otherwise the unit is appended, so "12" shows as "12" plus
			// unit_goodweight. Volume and pieces below follow the same pattern.
			if(StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE")))) {
				txt_showWeight.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE"))));
			} else {
				txt_showWeight.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE")) + getString(R.string.unit_goodweight));
			}
			if(StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME")))) {
				txt_showVolume.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME"))));
			} else {
				txt_showVolume.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME")) + getString(R.string.unit_volume));
			}
			if(StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE")))) {
				txt_showNumber.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE"))));
			} else {
				txt_showNumber.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE")) + getString(R.string.unit_number));
			}
			
			if(StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL")))) {
				// Integer.valueOf throws NumberFormatException for a non-integer value; integers
				// other than 0 and 1 match no case and leave the view's layout text unchanged. The
				// receipt flag below works the same way.
				switch (Integer.valueOf(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL")))) {
				case 0:
					txt_showInvoice.setText(R.string.needed_not);
					break;
				case 1:
					txt_showInvoice.setText(R.string.needed);
					break;
				}
			} else {
				txt_showInvoice.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL"))));
			}
			
			if(StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT")))) {
				switch (Integer.valueOf(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT")))) {
				case 0:
					txt_showReceipt.setText(R.string.needed_not);
					break;
				case 1:
					txt_showReceipt.setText(R.string.needed);
					break;
				}
			} else {
				txt_showReceipt.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT"))));
			}
			
			// When both vehicle type and length are empty, the view shows the empty placeholder.
			if(StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLETYPE"))) && StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLELENGTH")))) {
				txt_showCarTypeLength.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLETYPE")) + "  " + StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLELENGTH")) + getString(R.string.unit_meter));					
			} else if(StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLETYPE"))) && StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLELENGTH")))) {					
				// Vehicle type is empty but length is present, so only the length with the metre
				// unit is shown.
				txt_showCarTypeLength.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLELENGTH")) + getString(R.string.unit_meter));						
			} else if(StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLELENGTH")))) {				
				// Length is empty here, so the view shows the type passed through
				// setNullOfDefaultMinus whether or not the type itself is set.
				txt_showCarTypeLength.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDVEHICLETYPE"))));
			}
		
			txt_showMoney.setText(AppUtils.formatMoney(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUMMONEY"))));
			txt_showDate.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("LOADTIME")));
			txt_showLinkMan.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("CUSTOMERMOBILE"))));
			txt_showDescription.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData
					.get(0).get("GOODSCOMMENT"))));
			
			supplyGoodsId = goodsId;
			
			// Sets up the requestServerHandler that every later post hands its reply to.
			initRequestHandler(this);	
		}
	}
	
	/**
	 * A logged-out user is sent to LoginActivity without any request; otherwise the server session
	 * is checked and the reply lands in progressSuccess.
	 */
	private void checkLogin() {
		if(!App.getInstance().loginState) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			showProgress(R.string.request_prompt);
			HttpUtils.post(this, "/session/checkLogin.do", params, requestServerHandler);
		}
	}
	
	/**
	 * The object is the "result" of whichever auth query ran, possibly null;
	 * AppUtils.checkOfferAuth decides whether the price dialog opens at all.
	 */
	private void offer(final JSONObject object) {
		if(AppUtils.checkOfferAuth(GoodsourceinfoActivity.this, object)) {
			/**
			 * 弹出输入价格的区域
			 */
			AppUtils.showDialogFillinPrice(GoodsourceinfoActivity.this, new View.OnClickListener() {
				// The first listener does nothing; only the second one reads and submits the
				// price.
				@Override
				public void onClick(View v) {
	
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					minPrice = AppUtils.price;
					if(StringUtils.isNull(minPrice)){
						ToastUtils.showShort(R.string.trip_nullvehicleprice);
					} else if(Double.valueOf(minPrice) <= 0) {
						ToastUtils.showShort(R.string.trip_vehiclepriceerror);
					} else {
						RequestParams params = new RequestParams();
						params.put("SessionId", App.getInstance().sessionId);
						params.put("supplyGoodsId", supplyGoodsId);
						params.put("minPrice", minPrice);
						showProgress(R.string.progressgialog_content6);
						HttpUtils.post(GoodsourceinfoActivity.this, "/preOrder/quote.do", params, requestServerHandler);	
					}
				}
			});
		}
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		
		// optString returns an empty string for a missing key, so a reply without "success" takes
		// the failure branch.
		success = response.optString("success");
		if(success.equals("true")) {
			//判断sessionId
			sessionId = response.optString("SessionId");
			
			// A reply without SessionId yields an empty string that differs from the stored id, so
			// it also triggers the re-login path.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				//保存sessionId
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				
				//提示重新登录
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Replies are told apart only by substrings of the request URL; a successful
				// checkLogin reply matches no branch here.
				if(url.contains("/preOrder/quote.do")){
					Intent intent = new Intent();
					intent.setClass(this, QuotesuccessActivity.class);
					startActivity(intent);
					finish();
				} else if(url.contains("/auth/queryIndividualInfoAuth.do")) {
					// optJSONObject returns null when "result" is absent or not an object, and
					// that null is passed on to offer.
					JSONObject driverObject = response.optJSONObject("result");
					offer(driverObject);
				} else if(url.contains("/auth/queryIndividualVehicleAuth.do")) {
					JSONObject carObject = response.optJSONObject("result");
					offer(carObject);
				}
			}
				
		} else {
			msg = response.optString("msg");
			// The not-logged-in case is recognised by comparing msg with the app's own localized
			// string, so it is checked before the URL-specific branches.
			if(getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
				
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else if(url.contains("/preOrder/quote.do")) {
				ToastUtils.showShort(msg);
			} else if (url.contains("/session/checkLogin.do")) {
				// The checkLogin reply is read only in this branch, taken when success is not
				// "true"; a missing isLogin reads as false and shows the error toast.
				boolean isLogin = response.optBoolean("isLogin");

				if (isLogin) {
					int authticationFlagTotal = response.optInt("authticationFlagTotal");
					int authticationFlagInfo = response.optInt("authticationFlagInfo");
					int authticationFlagVehicle = response.optInt("authticationFlagVehicle");
					boolean bindBankCheck = response.optBoolean("bindBankCheck");
					
					// Caches the flags in the App singleton so other screens can read them without
					// another request.
					App.getInstance().authticationFlagTotal = authticationFlagTotal;
					App.getInstance().authticationFlagInfo = authticationFlagInfo;
					App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
					App.getInstance().bindBankCheck = bindBankCheck;
					
					// An info flag of 1 or 2 leads to the vehicle auth query; any other value,
					// including a missing one read as 0, leads to the personal info auth query.
					if (authticationFlagInfo == 1 || authticationFlagInfo == 2) {
						getDate("/auth/queryIndividualVehicleAuth.do");
					} else {
						getDate("/auth/queryIndividualInfoAuth.do");
					}
				} else {
					msg = "数据错误";
					ToastUtils.showShort(msg);
				}
			}
		}
	}
	
	/**
	 * Posts only the current SessionId to the given path; the reply comes back through
	 * progressSuccess, which calls offer with its result.
	 */
	private void getDate(String url) {
		showProgress(R.string.requesting);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, url, params,requestServerHandler);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the offer button is handled here; clicks on other views are left to the superclass
		// call above.
		switch(v.getId()) {
			case R.id.btn_offer:
				checkLogin();
				break;
		}
	}
	
}
