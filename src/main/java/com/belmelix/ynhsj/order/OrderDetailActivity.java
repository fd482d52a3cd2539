/*
 * Shows one order's details to a carrier and lets the carrier act on it. onCreate reads the order
 * id from the launching intent and posts it to the order-detail endpoint. The reply fills the
 * goods, party, fee and payment views, sets up the single action button from the order status, and
 * chains a second request for the arrival-sign record, which fills the sign section and the photo
 * grid. The button then posts an accept or canvass request after a confirm dialog, or opens
 * SignActivity. Every reply is routed back through progressSuccess by URL, and the screen can
 * finish with result code 1101 or 1102 for its caller.
 */
package com.belmelix.ynhsj.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.GoodsLinearnAdapter;
import com.android.widget.ImageShow;
import com.android.widget.MyLinearLayoutForListView;
import com.android.widget.SignImgDetailAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the sign-image adapter's callback so that a tapped photo in the grid reaches opreat
 * with its position.
 */
public class OrderDetailActivity extends CommomActivity implements SignImgDetailAdapter.HistoryDetailInterface {

	/**
	 * Read once from the launching intent in init and sent with every request, so it must be set
	 * before initDate runs.
	 */
	private String orderId;
	private Intent mIntent;
	
	private int orderState;
	private int payState;
	/**
	 * These are copied from the order-detail result in setDate. setButton and doSubmit both switch
	 * on them, so the button shown and the request it sends match because both read the same
	 * stored values.
	 */
	private int orderStatus;
	private int payStatus;
	private int payWay;
	private int payChannel;
	// 订单信息
	private TextView tv_orderid, tv_create_time, tv_paytype, tv_invoice, tv_receipt, tv_total_order_amount_money,tv_external_supplement;
	private MyLinearLayoutForListView ll_goods_info;
	// 货物信息
	private TextView tv_goods_id, tv_goods_name, tv_goods_weight, tv_goods_volume, tv_goods_number, tv_goods_notes;
	private TextView tv_goods_weight_total, tv_goods_volume_total, tv_goods_number_total,tv_goods_comfirm;
	// 发货人信息
	private TextView tv_company_phone_consignor, tv_addr_consignor;
	// 收货人信息
	private TextView tv_company_phone_consignee, tv_addr_consignee;
	// 托运人信息
	private TextView tv_company_phone_shipper, tv_addr_shipper;
	// 按钮
	private Button btn_submit;

	// 签收信息
	private RelativeLayout re_sign_info;
	private LinearLayout ll_sign_damage, ll_sign_short, ll_exception,ll_first_goods,ll_more_goods_info,ll_goods_info_show;
	private TextView tv_sign_state, tv_sign_detail_man, tv_sign_detail_time, tv_sign_damage, tv_sign_short,
			tv_exception, tv_sign_remarks;

	// 签收照片
	private GridView gv_pic;
	// 签收照片路径，多张以逗号分隔
	private String signPicPath = "";
	/**
	 * Holds full image URLs built in setSignDate. It stays null until a sign record with a
	 * non-empty imageUrl arrives, which is also the only time the grid gets an adapter that can
	 * call opreat.
	 */
	private List<String> picList;
	private SignImgDetailAdapter signImgDetailAdapter;
	/**
	 * Arrow icons for the goods toggle. Their bounds are set in init because setCompoundDrawables
	 * draws nothing for a drawable without bounds.
	 */
	private Drawable upDrable,downDrable;
	/**
	 * Backing list of the goods adapter. The response parser appends every detail row into this
	 * same instance, so the adapter shows the rows after notifyDataSetChanged without being
	 * rebuilt.
	 */
	private ArrayList<Map<String, Object>> goodsDate;
	private GoodsLinearnAdapter goodsLinearnAdapter;
	private JSONObject goodsObj1;//订单中第一条货物信息
	/**
	 * True while the full goods list is expanded; only the toggle in onClick flips it.
	 */
	private boolean goodsIsShowIn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.order_detail_layout);
		// init must run first, because it reads orderId from the intent and binds the views the
		// replies write to. The request handler must also exist before initDate posts with it.
		init();
        initRequestHandler(this);
        initDate();
	}

	/**
	 * Posts the order id with the session id; the reply arrives in progressSuccess under the
	 * order-detail URL.
	 */
	private void initDate() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.add("SessionId", App.getInstance().sessionId);
		params.add("orderId", orderId);
		HttpUtils.post(this, "/order/findOrderDetails.do", params, requestServerHandler);
	}

	/**
	 * This request is started from the detail reply, not from onCreate, so it is only sent once a
	 * detail result object has come back. Its reply reaches progressSuccess under the sign URL.
	 */
	private void initSignDate() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.add("SessionId", App.getInstance().sessionId);
		params.add("orderId", orderId);
		HttpUtils.post(this, "/sign/findArrivalSignByOrderId.do", params, requestServerHandler);
	}
	/**
	 * Single callback for every request of this screen. Each branch is chosen by a substring match
	 * on the request URL, so each endpoint path must stay distinct from the others.
	 */
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		Intent intent = new Intent();
		// success is read with optBoolean, so a reply without the flag is handled as a failure.
		if (success) {
			// Accepting and canvassing both close the screen and hand the caller 1101 or 1102, so
			// the caller can tell which action succeeded.
			if (url.contains("/order/acceptOrder.do")) {//接单
				ToastUtils.showShort("接单成功！");
				setResult(1101);
				finish();
			} else if (url.contains("/order/canvassion.do")) {//揽货
				ToastUtils.showShort("揽货成功，请保持APP打开状态，直到定位结束！");
				AppUtils.playMusic(this, R.raw.canvassing);
				setResult(1102);
				finish();
			} else if (url.contains("/order/findOrderDetails.do")) {
				// The goods number label is only set when the server sent a non-empty value;
				// otherwise the layout's text stays.
				String goodsno = StringUtils.isCheckNullStringObj(response.optString("goodsno", ""));
				if (StringUtils.isNotNull(goodsno)) {
					tv_goods_id.setText("编号: "+goodsno);
				}
				JSONObject resultObject = response.optJSONObject("result");
				JSONObject shipperInfoObject = response.optJSONObject("consignorInfo");
				JSONArray detailObject = response.optJSONArray("detail");
				if (detailObject != null) {
					// The first detail row is kept for the single-item summary, and it must be
					// stored before setDate below, which reads it. With one row the expand link
					// stays hidden; with two or more rows it appears.
					goodsObj1 = detailObject.optJSONObject(0);
					goodsDate.addAll(AppUtils.jsonArrayToListMap(detailObject.toString()));
					if (goodsDate.size() > 1) {
						ll_more_goods_info.setVisibility(View.VISIBLE);
					}
					goodsLinearnAdapter.notifyDataSetChanged();
				}
				// The sign request is sent before setDate fills the screen, and its reply comes
				// back later through this same method.
				if (resultObject != null) {
					// 获取签收信息
					initSignDate();

					setDate(resultObject, shipperInfoObject);
				}
			} else if (url.contains("/sign/findArrivalSignByOrderId.do")) {
				setSignDate(response.optJSONObject("result"));
			}

		} else {
			// On failure the server message decides what happens. The login-required message
			// stores any session id sent back, opens LoginActivity and closes this screen. Any
			// other message is shown as a toast.
			String msg = response.optString("msg");
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtils.showShort(msg);
			}
		}

	}

	private void init() {
		App.getInstance().addActivity(this);

		mIntent = getIntent();
		orderState = mIntent.getIntExtra("orderState", -1);
		payState = mIntent.getIntExtra("payState", -1);
		orderId = mIntent.getStringExtra("orderId");

		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("订单详情");
		
		// upDrable is loaded from the down-arrow image and downDrable from the up-arrow one.
		// onClick shows upDrable while the list is collapsed and downDrable while it is expanded.
		upDrable = getResources().getDrawable(R.drawable.downarrow_blue);
		upDrable.setBounds(0, 0, upDrable.getMinimumWidth(), upDrable.getMinimumHeight());
		downDrable= getResources().getDrawable(R.drawable.uparrow_blue);
		downDrable.setBounds(0, 0, downDrable.getMinimumWidth(), downDrable.getMinimumHeight());
		
		tv_external_supplement=(TextView)findViewById(R.id.tv_external_supplement);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_company_phone_consignor = (TextView) findViewById(R.id.tv_company_phone_consignor);
		tv_addr_consignor = (TextView) findViewById(R.id.tv_addr_consignor);
		tv_company_phone_consignee = (TextView) findViewById(R.id.tv_company_phone_consignee);
		tv_addr_consignee = (TextView) findViewById(R.id.tv_addr_consignee);
		tv_company_phone_shipper = (TextView) findViewById(R.id.tv_company_phone_shipper);
		tv_addr_shipper = (TextView) findViewById(R.id.tv_addr_shipper);
		tv_goods_comfirm=(TextView) findViewById(R.id.tv_goods_comfirm);
		tv_goods_id = (TextView) findViewById(R.id.tv_goods_id);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);

		tv_goods_weight = (TextView) findViewById(R.id.tv_goods_weight);
		tv_goods_volume = (TextView) findViewById(R.id.tv_goods_volume);
		tv_goods_number = (TextView) findViewById(R.id.tv_goods_number);
		tv_goods_notes = (TextView) findViewById(R.id.tv_goods_notes);

		ll_first_goods=(LinearLayout) findViewById(R.id.ll_first_goods);
		ll_more_goods_info=(LinearLayout) findViewById(R.id.ll_more_goods_info);
		ll_more_goods_info.setOnClickListener(this);
		ll_goods_info_show=(LinearLayout) findViewById(R.id.ll_goods_info_show);
		ll_goods_info=(MyLinearLayoutForListView) findViewById(R.id.ll_goods_info);
		// The adapter is built over this empty list now and filled when the detail reply arrives.
		goodsDate=new ArrayList<>();
		goodsLinearnAdapter=new GoodsLinearnAdapter(this, goodsDate);
		ll_goods_info.setAdapter(goodsLinearnAdapter);

		tv_goods_weight_total = (TextView) findViewById(R.id.tv_goods_weight_total);
		tv_goods_volume_total = (TextView) findViewById(R.id.tv_goods_volume_total);
		tv_goods_number_total = (TextView) findViewById(R.id.tv_goods_number_total);

		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		tv_invoice = (TextView) findViewById(R.id.tv_invoice);
		tv_receipt = (TextView) findViewById(R.id.tv_receipt);
		tv_total_order_amount_money = (TextView) findViewById(R.id.tv_total_order_amount_money);

		re_sign_info = (RelativeLayout) findViewById(R.id.re_sign_info);
		tv_sign_state = (TextView) findViewById(R.id.tv_sign_state);
		tv_sign_detail_man = (TextView) findViewById(R.id.tv_sign_detail_man);
		tv_sign_detail_time = (TextView) findViewById(R.id.tv_sign_detail_time);
		tv_sign_damage = (TextView) findViewById(R.id.tv_sign_damage);
		tv_sign_short = (TextView) findViewById(R.id.tv_sign_short);
		tv_exception = (TextView) findViewById(R.id.tv_exception);
		tv_sign_remarks = (TextView) findViewById(R.id.tv_sign_remarks);
		ll_sign_damage = (LinearLayout) findViewById(R.id.ll_sign_damage);
		ll_sign_short = (LinearLayout) findViewById(R.id.ll_sign_short);
		ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
		gv_pic = (GridView) findViewById(R.id.gv_pic);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Fills the sign section from the sign record and reveals it; a null record leaves the section
	 * as laid out. signType 1 hides the damage, shortage and exception rows. signType 2 picks rows
	 * by exceptionStatus: for example, 3 shows both the damage and shortage counts with a piece
	 * suffix, while 4 and 5 show only the exception row with a fixed label. Any other signType
	 * leaves those rows untouched, but remarks, signer, time and photos are still filled.
	 */
	private void setSignDate(JSONObject opt) {
		if (opt != null) {
			re_sign_info.setVisibility(View.VISIBLE);
			// 1：正常、2：异常
			int signType = opt.optInt("signType", -1);
			int exceptionStatus = opt.optInt("exceptionStatus", -1);
			if (1 == signType) {
				tv_sign_state.setText("正常签收");
				ll_sign_damage.setVisibility(View.GONE);
				ll_sign_short.setVisibility(View.GONE);
				ll_exception.setVisibility(View.GONE);
			} else if (2 == signType) {
				tv_sign_state.setText("异常签收");
				// 异常状态
				if (exceptionStatus == 1) {// 短缺
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.VISIBLE);
					tv_sign_short.setText(opt.optString("missingNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 2) {// 破损
					ll_sign_damage.setVisibility(View.VISIBLE);
					ll_sign_short.setVisibility(View.GONE);
					tv_sign_damage.setText(opt.optString("damageNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 3) {// 破损&短缺
					ll_sign_damage.setVisibility(View.VISIBLE);
					ll_sign_short.setVisibility(View.VISIBLE);
					tv_sign_damage.setText(opt.optString("damageNum", "") + "件");
					tv_sign_short.setText(opt.optString("missingNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 4) {// 综合事故
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.GONE);
					ll_exception.setVisibility(View.VISIBLE);
					tv_exception.setText("综合事故");
				} else if (exceptionStatus == 5) {// 其他
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.GONE);
					ll_exception.setVisibility(View.VISIBLE);
					tv_exception.setText("其他");
				} else {
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.GONE);
					ll_exception.setVisibility(View.GONE);
				}
			}
			tv_sign_remarks.setText(opt.optString("opNotes"));
			tv_sign_detail_man.setText(opt.optString("signMan", ""));
			tv_sign_detail_time.setText(opt.optString("signTime", ""));

			// For example, "a.jpg,b.jpg" yields two entries, each prefixed with Constatic.httpPic
			// and a slash, while a name without a comma yields one entry. An empty value skips the
			// grid entirely.
			signPicPath = opt.optString("imageUrl", "");

			if (!StringUtils.isNull(signPicPath)) {
				picList = new ArrayList<String>();
				if (signPicPath.contains(",")) {
					String[] picArray = signPicPath.split(",");
					for (int i = 0; i < picArray.length; i++) {
						picList.add(Constatic.httpPic + "/"+picArray[i]);
					}
				} else {
					picList.add(Constatic.httpPic+"/" + signPicPath);
				}
				// A new adapter is created for each sign reply. Registering this activity as its
				// callback lets a tap open the viewer through opreat.
				signImgDetailAdapter = new SignImgDetailAdapter(this, picList);
				signImgDetailAdapter.setHistoryDetailInterface(this);
				gv_pic.setAdapter(signImgDetailAdapter);
				signImgDetailAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Fills the order, party, goods, fee and payment views from the detail result and the
	 * consignor info object, then sets the action button. The first-goods summary relies on
	 * goodsObj1 having been stored from the same reply beforehand.
	 */
	private void setDate(JSONObject resultObject, JSONObject shipperInfoObject) {
		tv_orderid.setText(resultObject.optString("orderId", ""));
		tv_create_time.setText(resultObject.optString("createdTime", ""));

		tv_company_phone_consignor
				.setText(resultObject.optString("customerLinkman", "") + " "
						+ StringUtils.isCheckNullStringObj(resultObject.optString("customerMobile", "")) + " "
						+ resultObject.optString("customerCompany", ""));
		String startAddress = resultObject.optString("departureProvince", "")
				+ resultObject.optString("departureCity", "") + resultObject.optString("departureCounty", "")
				+ resultObject.optString("customerAddress", "");

		// The address is joined from its province, city, county and street parts, then every
		// literal "null" text is removed. For example, a missing county read as "null" disappears
		// from the joined string.
		startAddress = AppUtils.replaceString(startAddress, "null", "");
		tv_addr_consignor.setText(startAddress);
		tv_company_phone_consignee.setText(resultObject.optString("shipToLinkman", "") + " "
				+ StringUtils.isCheckNullStringObj(resultObject.optString("shipToMobile", "")) + "　"
				+ StringUtils.isCheckNullStringObj(resultObject.optString("shipToCompany", "")));
		String endAddress = resultObject.optString("arriveProvince", "") + resultObject.optString("arriveCity", "")
				+ resultObject.optString("arriveCounty", "") + resultObject.optString("shipToAddress", "");

		endAddress = AppUtils.replaceString(endAddress, "null", "");
		tv_addr_consignee.setText(endAddress);
		tv_company_phone_shipper.setText(StringUtils.isCheckNullStringObj(shipperInfoObject.optString("name", "")) + " "
				+ StringUtils.isCheckNullStringObj(shipperInfoObject.optString("phoneNo", "")));
		// The shipper address also loses the province and city prompt texts, as well as any "null"
		// text.
		tv_addr_shipper.setText(AppUtils
				.replaceString(StringUtils.isCheckNullStringObj(shipperInfoObject.optString("address", "")), "null", "")
				.replace("请选择省份", "").replace("请选择城市", ""));
		if (goodsObj1!=null) {
			tv_goods_name.setText(StringUtils.isCheckNullStringObj(goodsObj1.optString("GOODSNAME", "")));

			tv_goods_weight.setText(
					StringUtils.isCheckNullStringObj(goodsObj1.optString("INITIALSUTTLE", "")) + getString(R.string.unit_goodweight));
			tv_goods_volume
					.setText(StringUtils.isCheckNullStringObj(goodsObj1.optString("INITIALVOLUME", "")) + getString(R.string.unit_volume));
			tv_goods_number
					.setText(StringUtils.isCheckNullStringObj(goodsObj1.optString("INITIALPIECE", "")) + getString(R.string.unit_number));
			tv_goods_notes.setText(StringUtils.isCheckNullStringObj(goodsObj1.optString("OPNOTES", "")));
		}

		tv_goods_weight_total
				.setText(resultObject.optString("sumSuttle", "") + getString(R.string.unit_goodweight));
		tv_goods_volume_total
				.setText(resultObject.optString("sumVolume", "") + getString(R.string.unit_volume));
		tv_goods_number_total
				.setText(resultObject.optString("sumPiece", "")+ getString(R.string.unit_number));

		// needBill and receipt read as needed only when they equal exactly 1; a missing field or
		// any other value shows not needed.
		if (resultObject.optInt("needBill", -1) == 1) {
			tv_invoice.setText(getResources().getString(R.string.needed));
		} else {
			tv_invoice.setText(getResources().getString(R.string.needed_not));
		}
		if (resultObject.optInt("receipt", -1) == 1) {
			tv_receipt.setText(getResources().getString(R.string.needed));
		} else {
			tv_receipt.setText(getResources().getString(R.string.needed_not));
		}
		// 增减费用
		tv_external_supplement.setText(AppUtils.formatMoney(resultObject.optDouble("addSubtractFee", 0.00)) + " 元");
		// These four values feed setButton below and doSubmit later. The payment label is set only
		// for channels 1, 2 and 3; for any other channel the layout text stays.
		orderStatus = resultObject.optInt("orderStatus", -1);
		payStatus = resultObject.optInt("payStatus", -1);
		payWay = resultObject.optInt("payWay", -1);
		payChannel = resultObject.optInt("payChannel", -1);// 支付途径 2 线下 1 线上支付 3 平台支付
		if (payChannel == 2) {
			tv_paytype.setText("线下支付");
		} else if (payChannel == 1) {
			tv_paytype.setText("在线支付");
		} else if (payChannel == 3) {
			tv_paytype.setText("平台支付");
		}

		// Called after the status fields above are stored, because setButton reads them.
		setButton();
		tv_total_order_amount_money.setText("¥ "+AppUtils.formatMoney(resultObject.optDouble("carrierActualFee", 0.00)));
	}

	/**
	 * Chooses the visibility and label of the single action button from orderStatus, and doSubmit
	 * switches on the same value to decide what a tap sends. In status 3 the button shows accept,
	 * unless payStatus is 1 with a channel other than 2, in which case its visibility is left
	 * unchanged. Status 6 shows canvass. Status 11 shows sign unless syscode contains "E". The
	 * other listed statuses hide the button, and unlisted ones leave it as it was.
	 */
	private void setButton() {
		switch (orderStatus) {
		case 1:// 已发布
			btn_submit.setVisibility(View.GONE);
			break;
		case 3:// 支付完成
			if (1 == payStatus) {// 已支付
				if (payChannel == 2) {// 线下支付
					btn_submit.setVisibility(View.VISIBLE);
					btn_submit.setText("接单");
				}
			} else {
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setText("接单");
			}
			break;
		case 4:// 已接单
			btn_submit.setVisibility(View.GONE);
			break;
		case 6:// 揽货中
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setText("揽货");
			break;
		case 7:// 运输中
			btn_submit.setVisibility(View.GONE);
			break;
		case 9:// 异常
			btn_submit.setVisibility(View.GONE);
			break;
		case 10:
			// 10:取消
			btn_submit.setVisibility(View.GONE);
		case 12:
			btn_submit.setVisibility(View.GONE);
			break;
		case 11:
			if (StringUtils.isNull(App.getInstance().syscode)||!App.getInstance().syscode.contains("E")) {
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setText("签收");
			}else{
				btn_submit.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			doSubmit();
			break;
			// Toggles between the first-goods summary and the full list. Expanding needs at least
			// two goods, so with one item a tap does nothing, while collapsing always works.
			case R.id.ll_more_goods_info:
			 if (goodsIsShowIn) {
				 ll_first_goods.setVisibility(View.VISIBLE);
				 ll_goods_info.setVisibility(View.GONE);
				 ll_goods_info_show.setVisibility(View.GONE);
				 tv_goods_comfirm.setText("更多货物信息");
				tv_goods_comfirm.setCompoundDrawables(null, null,upDrable, null);
				goodsIsShowIn=false;
			}else {
				if (goodsDate.size()>1) {
					ll_first_goods.setVisibility(View.GONE);
					ll_goods_info.setVisibility(View.VISIBLE);
					ll_goods_info_show.setVisibility(View.VISIBLE);
					tv_goods_comfirm.setText("点击收起");
					tv_goods_comfirm.setCompoundDrawables(null, null, downDrable, null);
					goodsIsShowIn=true;
				}
			}
			break;
		}
	}

	/**
	 * Acts on the same orderStatus that chose the button label. Accept and canvass first show a
	 * confirm dialog whose cancel listener does nothing. Only the confirm listener posts the
	 * request, and its reply finishes the screen in progressSuccess. Status 11 opens SignActivity
	 * with request code 1101.
	 */
	private void doSubmit() {
		Intent intent = new Intent();
		switch (orderStatus) {
		case 3:// 支付完成
			// Accepting is sent under the same rule that shows the button in setButton: when
			// payStatus is not 1, or when it is 1 and payment was offline (channel 2).
			if (1 != payStatus || payChannel == 2) {
				
				String msg;
				// The prompt wording differs when syscode contains "E", which is the same test
				// setButton uses for the sign button.
				if (StringUtils.isCheckNullStringObj(App.getInstance().syscode).contains("E")) {
					msg="受理订单后，请及时安排车辆，以保证交易完成。";
				} else {
					msg="确认接收此订单？";
				}
				AppUtils.showDialog(this, msg, R.string.cancel_text, R.string.confirm_text, false, 8,
						new View.OnClickListener() {
							public void onClick(View v) {
							}
						}, new View.OnClickListener() {
							public void onClick(View v) {
								showProgress(R.string.request_prompt);
								RequestParams params = new RequestParams();
								params.add("SessionId", App.getInstance().sessionId);
								params.add("orderId", orderId);
								HttpUtils.post(OrderDetailActivity.this, "/order/acceptOrder.do", params,
										requestServerHandler);
							}
						});
			}
			break;
		case 6:// 揽货中
			AppUtils.showDialog(this, "确定您已经在现场并开始装货吗？", R.string.cancel_text, R.string.confirm_text, false, 8,
					new View.OnClickListener() {
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							showProgress(R.string.submit_prompt);
							RequestParams params = new RequestParams();
							params.add("SessionId", App.getInstance().sessionId);
							params.add("orderId", orderId);
							HttpUtils.post(OrderDetailActivity.this, "/order/canvassion.do", params,
									requestServerHandler);
						}
					});

			break;
		case 11:// 签收
			intent.putExtra("orderId", orderId);
			intent.setClass(this, SignActivity.class);
			startActivityForResult(intent, 1101);

			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a 1101 result from the sign screen started in doSubmit is passed on. The caller
		// then gets the same 1101 code that a successful accept produces, and this screen closes;
		// any other result keeps it open.
		if (1101 == requestCode && 1101 == resultCode) {
			setResult(1101);
			finish();
		}
	}

	/**
	 * Opens the full-screen viewer at the tapped photo. picList is an ArrayList, so the cast to
	 * Serializable lets the whole URL list go into the intent.
	 */
	@Override
	public void opreat(int position) {
		// 跳转到图片ViewPager页面
		Intent intent = new Intent(this, ImageShow.class);
		intent.putExtra("pagerPosition", position);
		intent.putExtra("images", (Serializable) picList);
		this.startActivity(intent);
	}
}
