/*
 * Shows the details of one dispatch task and lets the driver move it to its next step. onCreate
 * reads orderId and dispatchNo from the launching intent, binds the views and posts to the
 * dispatch-detail endpoint. progressSuccess routes every reply by the URL it came from, and
 * setDate and setSignDate fill the task, goods, carrier, sign and dispatcher sections. setDate
 * also stores orderStatus, payStatus and payChannel, which setButton reads to label the submit
 * button and doSubmit reads to pick what a tap sends. Accept and load replies close the screen
 * with a result code so the caller can refresh, and a not-logged-in reply opens the login screen.
 */
package com.belmelix.ynhsj.task;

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
import com.belmelix.ynhsj.order.SignActivity;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the sign-picture adapter's callback so that tapping a picture in the grid reaches
 * opreat and opens the full-screen viewer.
 */
public class TaskDetailActivity extends CommomActivity implements SignImgDetailAdapter.HistoryDetailInterface {
	private GridView gv_pic;
	private LinearLayout ll_first_goods;
	private TextView tv_task_msg, tv_dispache_msg;
	/**
	 * Underline drawn below whichever of the two tab headers is selected; its bounds are set once
	 * in initView and it is moved between the headers in onClick.
	 */
	private Drawable selectLine;
	private LinearLayout ll_dispache_info, ll_task_info;
	private TextView tv_dispache_man_phone;// 调度人电话
	private TextView tv_dispache_man;// 调度人
	private TextView tv_institutions;// 机构
	private TextView tv_dispache_time;// 调度时间
	private Intent mIntent;
	private TextView tv_orderid;
	private TextView tv_create_time;// 货主发货时间
	private TextView tv_phone_or_tel_consignor;// 货主电话
	private TextView tv_company_phone_consignor;// 货主真实姓名
	private TextView tv_addr_consignor;// 货主地址
	private TextView tv_phone_or_tel_consignee;// 收货人电话
	private TextView tv_company_phone_consignee;// 收货人真实姓名
	private TextView tv_addr_consignee;// 地址
	private TextView tv_company_phone_shipper;// 承运商姓名以及电话
	private TextView tv_addr_shipper;// 承运商地址
	private TextView tv_goods_comfirm;// 显示更多还是都收起
	private TextView tv_goods_id;
	private TextView tv_goods_name;
	private TextView tv_goods_weight;// 货物重量
	private TextView tv_goods_volume;// 货物体积
	private LinearLayout ll_more_goods_info;
	private MyLinearLayoutForListView ll_goods_info;
	private LinearLayout ll_goods_info_show;// 货物信息是否显示
	/**
	 * Backing list of goodsLinearnAdapter, filled from the "detail" array of the detail reply; its
	 * size decides whether the more-goods toggle appears and whether it can expand.
	 */
	private ArrayList<Map<String, Object>> goodsDate;
	private GoodsLinearnAdapter goodsLinearnAdapter;
	private TextView tv_goods_weight_total;// 货物总重量
	private TextView tv_goods_volume_total;// 货物总体积
	private TextView tv_paytype;
	private TextView tv_invoice;
	private TextView tv_receipt;
	private TextView tv_total_order_amount_money;// 运费金额
	/**
	 * First row of the "detail" array; it must be assigned before setDate runs, which
	 * progressSuccess guarantees by parsing the array before calling setDate.
	 */
	private JSONObject goodsObj1;
	/**
	 * upDrable is shown while the goods list is collapsed and downDrable while it is expanded; the
	 * images they load are chosen in initView.
	 */
	private Drawable upDrable;
	private Drawable downDrable;
	private Button btn_submit;
	private String orderId;
	/**
	 * Stays at its default of 0 until setDate assigns it, and setDate falls back to -1 when the
	 * key is missing; neither value matches a case in setButton or doSubmit, so the button is left
	 * as laid out and a tap does nothing.
	 */
	private int orderStatus;// 1:无效订单 2:待抢单 3:待接收 4:占用 5:已接收 6:待发车 7:履约中
							// 9:被强制解除 10:已接车 11:待到达 12:已完成
	private int payStatus;
	/**
	 * Comma-separated relative picture paths from the sign record; setSignDate turns them into
	 * full URLs in picList.
	 */
	private String signPicPath = "";// 如果有签收图片，签收图片的地址
	private String dispatchNo;
	private RelativeLayout re_sign_info;// 签收信息
	private TextView tv_sign_state;

	private TextView tv_sign_remarks;// 异常描述
	private TextView tv_sign_detail_man;// 签收人
	private TextView tv_sign_detail_time;// 签收时间
	private LinearLayout ll_sign_damage, ll_sign_short, ll_exception;
	private TextView tv_sign_damage;// 破损
	private TextView tv_sign_short;// 短少
	private TextView tv_exception;// 异常
	private TextView tv_external_supplement;// 外加外减
	/**
	 * Full picture URLs built by setSignDate; the same list feeds the grid adapter and is handed
	 * to ImageShow by opreat.
	 */
	private List<String> picList;
	private SignImgDetailAdapter signImgDetailAdapter;
	/**
	 * True while the full goods list is expanded and the single first-goods row is hidden.
	 */
	private boolean goodsIsShowIn = false;
	private int payWay;
	/**
	 * Together with payStatus, decides whether an order in status 3 can be accepted, both in
	 * setButton and in doSubmit.
	 */
	private int payChannel;

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optBoolean gives false when the key is missing, so such a reply takes the error branch.
		boolean Succse = response.optBoolean("success");
		if (Succse) {
			if (url.contains("/order/acceptOrder.do")) {
				ToastUtils.showShort("接单成功！");
				// 刷新列表的状态
				setResult(1101);
				finish();
			} else if (url.contains("/order/canvassion.do")) {
				ToastUtils.showShort("揽货成功，请保持APP打开状态，直到定位结束！");
				// The sound plays before finish, so it is started while the activity is still
				// alive.
				AppUtils.playMusic(this, R.raw.canvassing);
				setResult(1102);
				finish();
			} else if (url.contains("/vehicle/findDispatchDetail.do")) {
				String goodsno = response.optString("goodsno", "");
				goodsno = StringUtils.isCheckNullStringObj(goodsno);
				// The label is written only when StringUtils reports a value, so otherwise the
				// layout's text stays.
				if (StringUtils.isNotNull(goodsno)) {
					tv_goods_id.setText("编号: " + goodsno);
				}
				// Kept in a field because tapping the phone view later passes it to the call
				// dialog.
				dispache_man_phone = response.optString("dispatchUserMobile");
				dispache_man_phone = StringUtils.isCheckNullStringObj(dispache_man_phone);
				tv_dispache_man_phone.setText(dispache_man_phone);
				// 任务单信息
				JSONObject result = response.optJSONObject("result");
				// 承运单位信息
				JSONObject consignorInfoObj = response.optJSONObject("consignorInfo");
				JSONArray detailArr = response.optJSONArray("detail");
				JSONObject signData = response.optJSONObject("tmsArrivalSign");
				JSONObject dispacheData = response.optJSONObject("tmsOpDispatchOwn");
				if (detailArr != null) {
					// Taken out first so setDate can fill the single first-goods row from it.
					goodsObj1 = detailArr.optJSONObject(0);
					goodsDate.addAll(AppUtils.jsonArrayToListMap(detailArr.toString()));
					// With one goods row the more-goods toggle stays hidden, since the first row
					// already shows everything.
					if (goodsDate.size() > 1) {
						ll_more_goods_info.setVisibility(View.VISIBLE);
					}
					goodsLinearnAdapter.notifyDataSetChanged();
				}
				// The task, carrier, sign and dispatcher sections are filled only when the reply
				// carries a "result" object.
				if (result != null) {
					setDate(result, consignorInfoObj, signData, dispacheData);
				}
			} else if (url.contains("/sign/findArrivalSignByOrderId.do")) {
				// Reply to initSignDate; setSignDate itself ignores a null result, so a missing
				// object changes nothing.
				JSONObject result = response.optJSONObject("result");
				setSignDate(result);
			}
		} else {
			String msg = response.optString("msg");
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(TaskDetailActivity.this, LoginActivity.class);
				TaskDetailActivity.this.startActivity(intent);
				finish();
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	/**
	 * Requests only the sign record of the order; its reply goes to the sign branch of
	 * progressSuccess.
	 */
	private void initSignDate() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.add("SessionId", App.getInstance().sessionId);
		params.add("orderId", orderId);
		HttpUtils.post(this, "/sign/findArrivalSignByOrderId.do", params, requestServerHandler);
	}

	/**
	 * Requests the task, goods, carrier, sign and dispatch data in one call, keyed by both
	 * dispatchNo and orderId read from the intent in initView.
	 */
	private void initDate() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.add("SessionId", App.getInstance().sessionId);
		params.add("dispatchNo", dispatchNo);
		params.add("orderId", orderId);
		HttpUtils.post(this, "/vehicle/findDispatchDetail.do", params, requestServerHandler);
	}

	/**
	 * initView must run before initDate because the request reads orderId and dispatchNo that
	 * initView takes from the intent, and the reply writes into views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.task_detail_layout);
		initView();
		initRequestHandler(this);
		initDate();
	}

	/**
	 * Looks up every view, hooks click handlers, reads the intent extras and creates the goods
	 * list and its adapter; it also registers the activity with App.
	 */
	private void initView() {
		App.getInstance().addActivity(this);
		tv_task_msg = (TextView) findViewById(R.id.tv_task_msg);
		tv_dispache_msg = (TextView) findViewById(R.id.tv_dispache_msg);
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		// setCompoundDrawables draws a drawable using its own bounds, so they are set here to its
		// minimum size; the arrows below get the same treatment.
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(), selectLine.getMinimumHeight());
		tv_task_msg.setOnClickListener(this);
		tv_dispache_msg.setOnClickListener(this);
		ll_dispache_info = (LinearLayout) findViewById(R.id.ll_dispache_info);
		tv_dispache_man = (TextView) findViewById(R.id.tv_dispache_man);
		tv_dispache_man_phone = (TextView) findViewById(R.id.tv_dispache_man_phone);
		tv_dispache_man_phone.setOnClickListener(this);
		tv_institutions = (TextView) findViewById(R.id.tv_institutions);
		tv_dispache_time = (TextView) findViewById(R.id.tv_dispache_time);
		ll_task_info = (LinearLayout) findViewById(R.id.ll_task_info);
		mIntent = getIntent();
		// Both extras are read once here and reused by every request and by the sign screen.
		orderId = mIntent.getStringExtra("orderId");
		dispatchNo = mIntent.getStringExtra("dispatchNo");
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("任务单详情");
		upDrable = getResources().getDrawable(R.drawable.downarrow_blue);
		upDrable.setBounds(0, 0, upDrable.getMinimumWidth(), upDrable.getMinimumHeight());
		downDrable = getResources().getDrawable(R.drawable.uparrow_blue);
		downDrable.setBounds(0, 0, downDrable.getMinimumWidth(), downDrable.getMinimumHeight());
		tv_external_supplement = (TextView) findViewById(R.id.tv_external_supplement);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_company_phone_consignor = (TextView) findViewById(R.id.tv_company_phone_consignor);
		tv_phone_or_tel_consignor = (TextView) findViewById(R.id.tv_phone_or_tel_consignor);
		tv_phone_or_tel_consignor.setOnClickListener(this);
		tv_addr_consignor = (TextView) findViewById(R.id.tv_addr_consignor);
		tv_company_phone_consignee = (TextView) findViewById(R.id.tv_company_phone_consignee);
		tv_phone_or_tel_consignee = (TextView) findViewById(R.id.tv_phone_or_tel_consignee);
		tv_phone_or_tel_consignee.setOnClickListener(this);
		tv_addr_consignee = (TextView) findViewById(R.id.tv_addr_consignee);
		tv_company_phone_shipper = (TextView) findViewById(R.id.tv_company_phone_shipper);
		tv_addr_shipper = (TextView) findViewById(R.id.tv_addr_shipper);
		tv_goods_comfirm = (TextView) findViewById(R.id.tv_goods_comfirm);
		tv_goods_id = (TextView) findViewById(R.id.tv_goods_id);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_weight = (TextView) findViewById(R.id.tv_goods_weight);
		tv_goods_volume = (TextView) findViewById(R.id.tv_goods_volume);
		ll_first_goods = (LinearLayout) findViewById(R.id.ll_first_goods);
		ll_more_goods_info = (LinearLayout) findViewById(R.id.ll_more_goods_info);
		ll_more_goods_info.setOnClickListener(this);
		ll_goods_info_show = (LinearLayout) findViewById(R.id.ll_goods_info_show);
		ll_goods_info = (MyLinearLayoutForListView) findViewById(R.id.ll_goods_info);
		// The list is created and bound to the adapter before any request is sent, so the later
		// addAll and notifyDataSetChanged act on the same instance the adapter shows.
		goodsDate = new ArrayList<Map<String, Object>>();
		goodsLinearnAdapter = new GoodsLinearnAdapter(this, goodsDate);
		ll_goods_info.setAdapter(goodsLinearnAdapter);
		tv_goods_weight_total = (TextView) findViewById(R.id.tv_goods_weight_total);
		tv_goods_volume_total = (TextView) findViewById(R.id.tv_goods_volume_total);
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
	 * Shows the sign block and fills it from a sign record; a null record leaves the block as the
	 * layout defines it. Example: signType 2 with exceptionStatus 3, missingNum 2 and damageNum 1
	 * shows both rows as "1件" and "2件". A signType other than 1 or 2 leaves the state text and
	 * rows untouched but still sets remarks, signer, time and pictures.
	 */
	private void setSignDate(JSONObject result) {
		if (result != null) {
			re_sign_info.setVisibility(View.VISIBLE);
			// 1:正常签收 2：异常签收
			int signType = result.optInt("signType", -1);
			// 1:短少 2:破损 3:短少与破损 4：综合事故 5：其他
			int exceptionStatus = result.optInt("exceptionStatus", -1);
			if (1 == signType) {
				tv_sign_state.setText("正常签收");
				// 是否存在破损、短少、异常，有则显示
				ll_sign_damage.setVisibility(View.GONE);
				ll_sign_short.setVisibility(View.GONE);
				ll_exception.setVisibility(View.GONE);
			} else if (2 == signType) {
				tv_sign_state.setText("异常签收");
				if (exceptionStatus == 1) {
					// 短少
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.VISIBLE);
					// optString falls back to "", so a missing count shows only "件".
					tv_sign_short.setText(result.optString("missingNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 2) {
					// 破损
					ll_sign_damage.setVisibility(View.VISIBLE);
					ll_sign_short.setVisibility(View.GONE);
					tv_sign_damage.setText(result.optString("damageNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 3) {
					// 短少与破损
					ll_sign_damage.setVisibility(View.VISIBLE);
					ll_sign_short.setVisibility(View.VISIBLE);
					tv_sign_damage.setText(result.optString("damageNum", "") + "件");
					tv_sign_short.setText(result.optString("missingNum", "") + "件");
					ll_exception.setVisibility(View.GONE);
				} else if (exceptionStatus == 4) {
					ll_sign_damage.setVisibility(View.GONE);
					ll_sign_short.setVisibility(View.GONE);
					ll_exception.setVisibility(View.VISIBLE);
					tv_exception.setText("综合事故");
				} else if (exceptionStatus == 5) {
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
			// optString without a default still returns "" for a missing key.
			tv_sign_remarks.setText(result.optString("opNotes"));
			tv_sign_detail_man.setText(result.optString("signMan", ""));
			tv_sign_detail_time.setText(result.optString("signTime", ""));
			signPicPath = result.optString("imageUrl", "");
			// The picture grid is built only when StringUtils reports a non-empty path string.
			if (!StringUtils.isNull(signPicPath)) {
				picList = new ArrayList<String>();
				// Example: "a.jpg,b.jpg" becomes two entries, httpPic + "/a.jpg" and httpPic +
				// "/b.jpg"; a path without a comma becomes one entry.
				if (signPicPath.contains(",")) {
					String[] picArray = signPicPath.split(",");
					for (int i = 0; i < picArray.length; i++) {
						picList.add(new StringBuilder().append(Constatic.httpPic).append("/").append(picArray[i])
								.toString());
					}
				} else {
					picList.add(new StringBuilder().append(Constatic.httpPic).append("/").append(signPicPath)
							.toString());
				}

				// A new adapter is made on each call, and the activity registers as its callback
				// so picture taps reach opreat.
				signImgDetailAdapter = new SignImgDetailAdapter(this, picList);
				signImgDetailAdapter.setHistoryDetailInterface(this);
				gv_pic.setAdapter(signImgDetailAdapter);
				signImgDetailAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Contact names and numbers kept after setDate so the call dialogs in onClick can use them;
	 * they stay "" until a detail reply arrives.
	 */
	private String manConsignor = "";
	private String moblieConsignor = "";
	private String telConsignor = "";
	private String manConsignee = "";
	private String moblieConsignee = "";
	private String telConsignee = "";
	private String dispache_man = "";
	private String dispache_man_phone = "";

	/**
	 * Fills the task panel from object (the task), the carrier line from consignorInfoObj, the
	 * sign block from signData and the dispatcher panel and order number from dispacheData, then
	 * stores the status fields and updates the button.
	 */
	private void setDate(JSONObject object, JSONObject consignorInfoObj, JSONObject signData, JSONObject dispacheData) {
		// 任务单
		String op_orderid = dispacheData.optString("dispatchOrderId", "");
		op_orderid = StringUtils.isCheckNullStringObj(op_orderid);
		tv_orderid.setText(op_orderid);
		manConsignor = object.optString("customerLinkman", "");
		moblieConsignor = object.optString("customerMobile", "");
		telConsignor = object.optString("customerTel", "");
		// The label prefers the mobile number and falls back to the landline only when the mobile
		// is empty; the call dialog still receives both.
		if (StringUtils.isNull(moblieConsignor)) {
			tv_phone_or_tel_consignor.setText(telConsignor);
		} else {
			tv_phone_or_tel_consignor.setText(moblieConsignor);
		}
		tv_company_phone_consignor.setText(object.optString("customerLinkman", ""));

		// Province, city, county and street are joined with no separator, and replaceString strips
		// any literal "null" text from the result.
		String startAddress = object.optString("departureProvince", "") + object.optString("departureCity", "")
				+ object.optString("departureCounty", "") + object.optString("customerAddress", "");
		tv_addr_consignor.setText(AppUtils.replaceString(startAddress, "null", ""));

		manConsignee = object.optString("shipToLinkman", "");
		moblieConsignee = object.optString("shipToMobile", "");
		telConsignee = object.optString("shipToTel", "");
		if (StringUtils.isNull(moblieConsignee)) {
			tv_phone_or_tel_consignee.setText(telConsignee);
		} else {
			tv_phone_or_tel_consignee.setText(moblieConsignee);
		}
		tv_company_phone_consignee.setText(object.optString("shipToLinkman", ""));

		String endAddress = object.optString("arriveProvince", "") + object.optString("arriveCity", "")
				+ object.optString("arriveCounty", "") + object.optString("shipToAddress", "");
		tv_addr_consignee.setText(AppUtils.replaceString(endAddress, "null", ""));
		// 承运商信息
		String shipper = consignorInfoObj.optString("name", "");
		shipper = StringUtils.isCheckNullStringObj(shipper);
		String phoneNo = consignorInfoObj.optString("phoneNo", "");
		phoneNo = StringUtils.isCheckNullStringObj(phoneNo);
		tv_company_phone_shipper.setText(new StringBuilder().append(shipper).append(" ").append(phoneNo).toString());
		String carrierAddress = consignorInfoObj.optString("address", "");
		carrierAddress = StringUtils.isCheckNullStringObj(carrierAddress);
		// Besides "null", the placeholder prompts for province and city are removed from the
		// carrier address.
		tv_addr_shipper.setText(AppUtils.replaceString(carrierAddress, "null", "").replace("请选择省份", "")
				.replace("请选择城市", ""));

		// Only the first goods row is filled here; the rest are shown by goodsLinearnAdapter when
		// the list is expanded.
		if (goodsObj1 != null) {
			tv_goods_name.setText(StringUtils.isCheckNullStringObj(goodsObj1.optString("GOODSNAME", "")));
			tv_goods_weight.setText(new StringBuilder().append(
					StringUtils.isCheckNullStringObj(goodsObj1.optString("INITIALSUTTLE", ""))).append(
					getString(R.string.unit_goodweight)));
			tv_goods_volume.setText(new StringBuilder().append(
					StringUtils.isCheckNullStringObj(goodsObj1.optString("INITIALVOLUME", ""))).append(
					getString(R.string.unit_volume)));
		}
		// Totals come from the task object as sent and are not summed from the goods rows.
		tv_goods_weight_total.setText(new StringBuilder().append(object.optString("sumSuttle", "")).append(
				getString(R.string.unit_goodweight)));
		tv_goods_volume_total.setText(new StringBuilder().append(object.optString("sumVolume", "")).append(
				getString(R.string.unit_volume)));
		// 是否需要发票 1:需要
		if (object.optInt("needBill", -1) == 1) {
			tv_invoice.setText(getResources().getString(R.string.needed));
		} else {
			tv_invoice.setText(getResources().getString(R.string.needed_not));
		}
		if (object.optInt("receipt", -1) == 1) {
			tv_receipt.setText(getResources().getString(R.string.needed));
		} else {
			tv_receipt.setText(getResources().getString(R.string.needed_not));
		}
		// A missing fee falls back to 0.00 before formatting.
		tv_external_supplement.setText(new StringBuilder().append(
				AppUtils.formatMoney(object.optDouble("addSubtractFee", 0.00))).append(" 元"));
		// The sign block is filled from the sign record embedded in the detail reply, without a
		// separate request.
		setSignDate(signData);

		dispache_man = StringUtils.isCheckNullStringObj(dispacheData.optString("createdBy"));
		tv_dispache_man.setText(dispache_man);
		tv_institutions.setText(StringUtils.isCheckNullStringObj(dispacheData.optString("opCompany")));
		tv_dispache_time.setText(StringUtils.isCheckNullStringObj(dispacheData.optString("createdTime")));

		// The create-time label shows the dispatch record's createdTime, the same value as the
		// dispatch time.
		tv_create_time.setText(StringUtils.isCheckNullStringObj(dispacheData.optString("createdTime")));
		// 1:无效订单 2:待抢单 3:待接收 4:占用 5:已接收 6:待发车 7:履约中 9:被强制解除 10:已接车
		// 11:待到达 12:已完成
		orderStatus = object.optInt("orderStatus", -1);
		payStatus = object.optInt("payStatus", -1);
		payWay = object.optInt("payWay", -1);
		// 1:在线支付 2:线下支付 3：平台支付
		payChannel = object.optInt("payChannel", -1);
		// A channel other than 1, 2 or 3 leaves the pay-type label with its current text.
		if (payChannel == 2) {
			tv_paytype.setText("线下支付");
		} else if (payChannel == 1) {
			tv_paytype.setText("在线支付");
		} else if (payChannel == 3) {
			tv_paytype.setText("平台支付");
		} 
		// 根据是否直接接单
		setButton();
		tv_total_order_amount_money.setText("¥ "
				+ AppUtils.formatMoney(object.optDouble("carrierActualFee", 0.00)));

	}

	/**
	 * Sets the submit button's visibility and label from orderStatus; statuses without a case,
	 * such as 2 or 5, leave the button as it was. For status 3: payStatus 1 with payChannel 1
	 * leaves the button untouched, payStatus 1 with payChannel 2 shows "接单", and any other
	 * payStatus shows "接单".
	 */
	private void setButton() {
		switch (orderStatus) {
		case 1:
			// 无效订单
			btn_submit.setVisibility(View.GONE);
			break;
		case 3:
			// 待付款且非线下支付时不显示接单按钮
			if (1 == payStatus) {
				if (payChannel == 2) {
					btn_submit.setVisibility(View.VISIBLE);
					btn_submit.setText("接单");
				}
			} else {
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setText("接单");
			}

			break;
		case 4:
			// 占用
			btn_submit.setVisibility(View.GONE);
			break;
		case 6:
			// 待发车
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setText("确认装车");
			break;
		case 7:
			// 履约中
			// 按钮消失
			btn_submit.setVisibility(View.GONE);
			break;
		case 9:
			// 被强制解除
			btn_submit.setVisibility(View.GONE);
			break;
		// Statuses 10 and 12 both end with the button hidden.
		case 10:
			// 已接车
			btn_submit.setVisibility(View.GONE);
		case 12:
			// 已完成
			btn_submit.setVisibility(View.GONE);
			break;
		case 11:
			// 待到达
			// 系统标记含E时不显示这个按钮
			if (!StringUtils.isNull(App.getInstance().syscode) && App.getInstance().syscode.contains("E")) {
				btn_submit.setVisibility(View.GONE);
			} else {
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setText("确认到达");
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
		case R.id.ll_more_goods_info:
			// Collapsing works in any state, but expanding needs more than one goods row, so a
			// single-goods order ignores the tap.
			if (goodsIsShowIn) {
				ll_first_goods.setVisibility(View.VISIBLE);
				ll_goods_info.setVisibility(View.GONE);
				ll_goods_info_show.setVisibility(View.GONE);
				tv_goods_comfirm.setText("更多货物信息");
				tv_goods_comfirm.setCompoundDrawables(null, null, upDrable, null);
				goodsIsShowIn = false;
			} else if (goodsDate.size() > 1) {
				ll_first_goods.setVisibility(View.GONE);
				ll_goods_info.setVisibility(View.VISIBLE);
				ll_goods_info_show.setVisibility(View.VISIBLE);
				tv_goods_comfirm.setText("点击收起");
				tv_goods_comfirm.setCompoundDrawables(null, null, downDrable, null);
				goodsIsShowIn = true;
			}
			break;
		// The two tab headers swap text colour and underline and show only their own panel.
		case R.id.tv_task_msg:
			tv_task_msg.setTextColor(getResources().getColor(R.color.titlebg));
			tv_dispache_msg.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_task_msg.setCompoundDrawables(null, null, null, selectLine);
			tv_dispache_msg.setCompoundDrawables(null, null, null, null);

			ll_task_info.setVisibility(View.VISIBLE);
			ll_dispache_info.setVisibility(View.GONE);
			break;
		case R.id.tv_dispache_msg:
			tv_task_msg.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_dispache_msg.setTextColor(getResources().getColor(R.color.titlebg));
			tv_task_msg.setCompoundDrawables(null, null, null, null);
			tv_dispache_msg.setCompoundDrawables(null, null, null, selectLine);
			ll_task_info.setVisibility(View.GONE);
			ll_dispache_info.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_phone_or_tel_consignor:
			// The dialog receives the contact name, mobile and landline that setDate stored.
			AppUtils.showCallPhoneDialog(this, manConsignor,moblieConsignor, telConsignor, R.string.cancel_text,
					R.string.dial_text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			break;
		case R.id.tv_phone_or_tel_consignee:
			AppUtils.showCallPhoneDialog(this, manConsignee,moblieConsignee, telConsignee, R.string.cancel_text,
					R.string.dial_text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			break;
		case R.id.tv_dispache_man_phone:
			// The dispatcher has no landline field, so an empty string is passed in its place.
			AppUtils.showCallPhoneDialog(this, dispache_man,dispache_man_phone, "", R.string.cancel_text,
					R.string.dial_text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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

	/**
	 * Chooses the action from the same orderStatus that setButton used for the label: 3 accepts
	 * the order, 6 confirms loading, 11 opens the sign screen; the two server requests are sent
	 * only after the user confirms in a dialog.
	 */
	private void doSubmit() {
		Intent intent = new Intent();
		switch (orderStatus) {
		case 3:
			// Accepting is sent under the same rule that shows the button in setButton: when
			// payStatus is not 1, or when it is 1 and payment was offline (channel 2).
			if (1 != payStatus || payChannel==2) {
				String strings ="确认接收此订单？";
				// syscode goes through StringUtils first, and contains is called on the returned
				// value.
				String sysCode=StringUtils.isCheckNullStringObj(App.getInstance().syscode);
				if(sysCode.contains("E")){
					strings ="受理订单后，请及时安排车辆，以保证交易完成。";
				}
				AppUtils.showDialog(this,
						strings, R.string.cancel_text,
						R.string.confirm_text, false, 8, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, new View.OnClickListener() {
							// The request is posted only from this second listener, the confirm
							// action.
							@Override
							public void onClick(View v) {
								showProgress(R.string.request_prompt);
								RequestParams params = new RequestParams();
								params.add("SessionId", App.getInstance().sessionId);
								params.add("orderId", orderId);
								HttpUtils.post(TaskDetailActivity.this, "/order/acceptOrder.do", params,
										requestServerHandler);
							}
						});
			}
			break;
		// Confirms that loading has started; a successful reply reaches the canvassion branch of
		// progressSuccess, which plays a sound and closes with 1102.
		case 6:
			AppUtils.showDialog(this, "确定您已经在现场并开始装货吗？",
					R.string.cancel_text, R.string.confirm_text, false, 8, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgress(R.string.submit_prompt);
							RequestParams params = new RequestParams();
							params.add("SessionId", App.getInstance().sessionId);
							params.add("orderId", orderId);
							HttpUtils.post(TaskDetailActivity.this, "/order/canvassion.do", params,
									requestServerHandler);
						}
					});
			break;
		case 11:
			// 待到达，跳转到签收
			intent.putExtra("orderId", orderId);
			intent.setClass(TaskDetailActivity.this, SignActivity.class);
			startActivityForResult(intent, 1101);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 想要刷新任务单
		if (1101 == requestCode && 1101 == resultCode) {
			setResult(1101);
			finish();
		}
	}

	@Override
	public void opreat(int position) {
		Intent pictureIntent = new Intent(TaskDetailActivity.this, ImageShow.class);
		pictureIntent.putExtra("pagerPosition", position);
		pictureIntent.putExtra("images", (Serializable) picList);
		startActivity(pictureIntent);
	}
}
