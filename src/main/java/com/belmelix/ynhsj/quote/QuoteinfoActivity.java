/*
 * Shows the details of one goods source, passed in the launching Intent as a JSON array string,
 * and lets the user submit a price quote for it. init reads the Intent extras, fills the text
 * views from the first map of the parsed list and keeps that map's ID as supplyGoodsId. If the
 * list is null or empty it returns before initRequestHandler is called. Tapping the offer button
 * opens a price dialog whose confirm listener posts the price to "/preOrder/quote.do".
 * progressSuccess then sends the user to LoginActivity when the session changed or the server
 * reports not logged in, or to QuotesuccessActivity when the quote succeeded.
 */
package com.belmelix.ynhsj.quote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class QuoteinfoActivity extends CommomActivity{
	private Button btn_offer;// 估价按钮
	private TextView txt_showName;//货源发布方
	private TextView txt_showTime;//货源发布时间
	private TextView txt_showStartPlaceText;//起始地点
	private TextView txt_showEndPlaceText;//目的地点
	private TextView txt_showGoodId;//货源编号
	private TextView txt_showGoodName;//货物名称
	private TextView txt_showGoodType;//货物型号
	private TextView txt_showWeight;//货物重量
	private TextView txt_showVolume;//货物体积
	private TextView txt_showNumber;//货物数量
	
	private TextView txt_showInvoice;//需要发票
	private TextView txt_showReceipt;//需要回单
	private TextView txt_showMoney;//运费合计
	private TextView txt_showDate;//要求装车日期
	private TextView txt_showLinkMan;//联系人
	private TextView txt_showDescription;//描述
	private TextView txt_showQuoteMoney;//报价金额
	private LinearLayout ll_offer;
	private LinearLayout ll_price;
	private String time;//发布时间
	private String price;//报价金额
	/**
	 * SessionId taken from the last successful response, compared against the app-wide one in
	 * progressSuccess.
	 */
	private String sessionId;
	private String goodsId;//货源Id
	/**
	 * Copied from goodsId at the end of init; this is the ID offer() sends with the quote.
	 */
	private String supplyGoodsId;//货源Id
	
	/**
	 * Parsed from the "goodsourceinfo" extra; only element 0 is ever read.
	 */
	private List<Map<String, Object>> goodsourceInfoData;
	private int isGeneratedOrder;//是否生成订单
	
	/**
	 * Raw "success" and "msg" values of the last response; optString gives "" when a key is
	 * missing.
	 */
	private String success;
	private String msg;
	/**
	 * Read from the static AppUtils.price each time the dialog is confirmed, not from a view of
	 * this activity.
	 */
	private String minPrice;//运费
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.quoteinfo);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_quotationinfo);
		mTextViewEdit.setVisibility(View.GONE);
		btn_offer = (Button)findViewById(R.id.btn_offer);
		txt_showName = (TextView)findViewById(R.id.txt_showName);
		txt_showTime = (TextView)findViewById(R.id.txt_showTime);
		txt_showStartPlaceText = (TextView)findViewById(R.id.txt_showStartPlaceText);
		txt_showEndPlaceText = (TextView)findViewById(R.id.txt_showEndPlaceText);
		txt_showGoodId = (TextView)findViewById(R.id.txt_showGoodId);
		txt_showGoodName = (TextView)findViewById(R.id.txt_showGoodName);
		txt_showGoodType = (TextView)findViewById(R.id.txt_showGoodType);
		txt_showWeight = (TextView)findViewById(R.id.txt_showWeight);
		txt_showVolume = (TextView)findViewById(R.id.txt_showVolume);
		txt_showNumber = (TextView)findViewById(R.id.txt_showNumber);
		txt_showInvoice = (TextView)findViewById(R.id.txt_showInvoice);
		txt_showReceipt = (TextView)findViewById(R.id.txt_showReceipt);
		txt_showMoney = (TextView)findViewById(R.id.txt_showMoney);
		txt_showDate = (TextView)findViewById(R.id.txt_showDate);
		txt_showLinkMan = (TextView)findViewById(R.id.txt_showLinkMan);
		txt_showDescription = (TextView)findViewById(R.id.txt_showDescription);
		txt_showQuoteMoney = (TextView)findViewById(R.id.txt_showQuoteMoney);
		
		ll_offer = (LinearLayout)findViewById(R.id.ll_offer);
		ll_price = (LinearLayout)findViewById(R.id.ll_price);
		
		// Clicks reach onClick below, which sends btn_offer to offer().
		btn_offer.setOnClickListener(this);
		
		Intent intent = getIntent();
		time = intent.getStringExtra("time");
		price = intent.getStringExtra("price");
		// A missing extra gives -1, which takes the else branch like any non-zero value: the quote
		// amount is shown and the offer area hidden.
		isGeneratedOrder = intent.getIntExtra("isGeneratedOrder", -1);
		if (isGeneratedOrder == 0) {
			ll_offer.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);
		} else {
			ll_offer.setVisibility(View.GONE);
			ll_price.setVisibility(View.VISIBLE);
		}
		goodsourceInfoData = AppUtils.jsonArrayToListMap(intent.getStringExtra("goodsourceinfo"));
		if (goodsourceInfoData!=null&&goodsourceInfoData.size()>0) {
			goodsId = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ID"));
			txt_showName.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("OPCOMPANY")));
			txt_showTime.setText(AppUtils.formatDateTime(time));
			// The two fixed dashes make the string at least 2 characters long, so the substring
			// checks below never fail. Example: parts "P", "C" and "" give "P-C-", which is
			// trimmed to "P-C". Only one trailing character is stripped, so "P--" becomes "P-".
			String startPlace = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTUREPROVINCE"))+"-"+StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTURECITY"))+"-"+StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("DEPARTURECOUNTY"));
			// 去掉末尾多余的分隔符
			if (startPlace.substring(startPlace.length()-1).equals(".")||startPlace.substring(startPlace.length()-1).equals("-")) {
				startPlace = startPlace.substring(0,startPlace.length()-1);
			}
			txt_showStartPlaceText.setText(startPlace);
			// Same trailing-separator trim as the departure place, applied to the arrival fields.
			String endPlace = StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVEPROVINCE"))+"-"+StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVECITY"))+"-"+StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("ARRIVECOUNTY"));
			if (endPlace.substring(endPlace.length()-1).equals(".")||endPlace.substring(endPlace.length()-1).equals("-")) {
				endPlace = endPlace.substring(0,endPlace.length()-1);
			}
			txt_showEndPlaceText.setText(endPlace);
			txt_showGoodId.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSNO")));
			txt_showGoodName.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSNAME")));	
			txt_showGoodType.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSMODEL"))));
			// A blank weight goes through setNullOfDefaultMinus; otherwise the unit string is
			// appended. Volume and piece count below follow the same pattern.
			if (StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE")))) {
				txt_showWeight.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE"))));
			}else{
				txt_showWeight.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUTTLE"))+getString(R.string.unit_goodweight));
			}
			if (StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME")))) {
				txt_showVolume.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME"))));
			}else{
				txt_showVolume.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("VOLUME"))+getString(R.string.unit_volume));
			}
			if (StringUtils.isNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE")))) {
				txt_showNumber.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE"))));
			}else{
				txt_showNumber.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("PIECE"))+getString(R.string.unit_number));
			}
			// A non-blank NEEDBILL must parse as an integer, or Integer.valueOf throws
			// NumberFormatException. 0 and 1 map to strings; any other value leaves the view's
			// text unchanged.
			if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL")))) {
				switch (Integer.valueOf(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL")))) {
				case 0:
					txt_showInvoice.setText(R.string.needed_not);
					break;
				case 1:
					txt_showInvoice.setText(R.string.needed);
					break;
				default:
					break;
				}
			}else {
				txt_showInvoice.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDBILL"))));
			}
			// Same parsing rule and mapping as NEEDBILL above.
			if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT")))) {
				switch (Integer.valueOf(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT")))) {
				case 0:
					txt_showReceipt.setText(R.string.needed_not);
					break;
				case 1:
					txt_showReceipt.setText(R.string.needed);
					break;
				default:
					break;
				}
			}else {
				txt_showReceipt.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("NEEDRECEIPT"))));
			}
			// A blank SUMMONEY goes through setNullOfDefaultMinus; otherwise it must parse as a number here.
			if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUMMONEY")))) {
				txt_showMoney.setText(AppUtils.formatMoney(Double.valueOf(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUMMONEY")))));
			}else {
				txt_showMoney.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("SUMMONEY"))));
			}
			txt_showDate.setText(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("LOADTIME")));
			txt_showLinkMan.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("CUSTOMERMOBILE"))));
			txt_showDescription.setText(StringUtils.setNullOfDefaultMinus(StringUtils.isCheckNullStringObj(goodsourceInfoData.get(0).get("GOODSCOMMENT"))));
			// A blank price leaves the layout's text; a non-numeric one makes Double.valueOf
			// throw.
			if (StringUtils.isNotNull(price)) {
				txt_showQuoteMoney.setText(AppUtils.formatMoney(Double.valueOf(price)));
			}
			supplyGoodsId = goodsId;
		}else{
			// Returning here also skips initRequestHandler below.
			return;
		}
		initRequestHandler(this);
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url,response);
		
		success = response.optString("success");
		// A missing "success" reads as "" and is handled as a failure.
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A SessionId that differs from the app-wide one, including a missing one read as "",
			// replaces it and marks the app logged out. Both values are persisted to
			// "SETTING_Infos" and LoginActivity is opened. The return skips the quote handling;
			// this activity is not finished.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos",
						"SessionId",
						App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos",
						"ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(QuoteinfoActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// Only the quote request leads to the success screen. finish() removes this screen, so
			// going back from QuotesuccessActivity does not return here.
			if (url.contains("/preOrder/quote.do")) {
				App.getInstance().isMyQuoteRefreshListData = true;
				Intent intent = new Intent();
				intent.setClass(QuoteinfoActivity.this, QuotesuccessActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			msg = response.optString("msg");
			// Only a msg equal to the trip_notlogin string forces a re-login. Unlike the branch
			// above, this keeps the stored session id and only clears the login flag. Other
			// failure messages get no handling here.
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos",
						"ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(QuoteinfoActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * 估价
	 */
	private void offer() {
		// The first listener does nothing; the second validates the entered price and posts it.
		AppUtils.showDialogFillinPrice(QuoteinfoActivity.this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				minPrice = AppUtils.price;
				// Example: blank shows the empty-price toast, "0" or "-5" shows the price-error
				// toast, and "150" posts the quote. Text that is not numeric makes Double.valueOf
				// throw.
				if (StringUtils.isNull(minPrice)) {
					ToastUtils.showShort(R.string.trip_nullvehicleprice);
				}else if (Double.valueOf(minPrice)<=0) {
					ToastUtils.showShort(R.string.trip_vehiclepriceerror);
				}else {
					RequestParams params = new RequestParams();
					params.put("SessionId", App.getInstance().sessionId);
					params.put("supplyGoodsId", supplyGoodsId);
					params.put("minPrice", minPrice);
					// The progress dialog is shown before posting; the response comes back through
					// requestServerHandler to progressSuccess.
					showProgress(R.string.progressgialog_content6);
					HttpUtils.post(QuoteinfoActivity.this, "/preOrder/quote.do", params, requestServerHandler);
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		// super.onClick runs first, so the base class handles its own views before btn_offer is
		// checked.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_offer:
			offer();
			break;
		default:
			break;
		}
	}
}
