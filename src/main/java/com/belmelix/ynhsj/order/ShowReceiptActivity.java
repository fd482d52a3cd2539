/*
 * Shows one order's receipt. Order id, creation time and start and end addresses come from the
 * launching intent. getDate posts the order id to the receipt endpoint. progressSuccess fills the
 * receipt way, express details, notes and a picture grid. The picture URLs it builds in picList
 * are handed to ImageShow, either from the grid's opreat callback at the tapped position or from
 * the img_receipt view at position 0.
 */
package com.belmelix.ynhsj.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ImageShow;
import com.android.widget.SignImgDetailAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看回单信息
 * 
 */
public class ShowReceiptActivity extends CommomActivity implements
		SignImgDetailAdapter.HistoryDetailInterface {
	private TextView tv_orderid, tv_order_time, tv_consignor_addr,
			tv_consignee_addr, tv_express_company, tv_receipt_way,
			tv_express_orderid, tv_notes;
	private GridView gv_pic;
	private SignImgDetailAdapter signImgDetailAdapter;
	private String orderId;
	private LinearLayout ll_expressInfo;
	/**
	 * Stays null until a response carries a non-empty receiptPicUrl; both image-opening paths pass
	 * it as is.
	 */
	List<String> picList = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.reciept_detail_layout);
		initRequestHandler(this);
		init();

	}

	private void init() {
		App.getInstance().addActivity(ShowReceiptActivity.this);

		mTextViewTitle.setText(R.string.receiptinfo_text);

		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_consignor_addr = (TextView) findViewById(R.id.tv_consignor_addr);
		tv_consignee_addr = (TextView) findViewById(R.id.tv_consignee_addr);
		tv_express_company = (TextView) findViewById(R.id.tv_express_company);
		tv_receipt_way = (TextView) findViewById(R.id.tv_receipt_way);
		tv_express_orderid = (TextView) findViewById(R.id.tv_express_orderid);
		tv_notes = (TextView) findViewById(R.id.tv_notes);

		ll_expressInfo = (LinearLayout) findViewById(R.id.ll_expressInfo);

		gv_pic = (GridView) findViewById(R.id.gv_pic);
		orderId = "";
		Intent mIntent = getIntent();
		// Replaces the empty default with the ORDERID extra set by the list screen; it is sent as
		// orderId in getDate.
		orderId = mIntent.getStringExtra("ORDERID");
		tv_orderid.setText(StringUtils.isCheckNullStringObj(orderId));
		tv_order_time.setText(StringUtils.isCheckNullStringObj(mIntent
				.getStringExtra("CREATEDTIME")));
		tv_consignor_addr.setText(mIntent.getStringExtra("start"));
		tv_consignee_addr.setText(mIntent.getStringExtra("end"));
		getDate();

	}

	private void getDate() {

		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("orderId", orderId);
		// A progress prompt is shown before the request is posted.
		showProgress(R.string.request_prompt);
		HttpUtils.post(ShowReceiptActivity.this,
				"/receipt/findReceiptByOrderId.do", params, requestServerHandler);

	}

	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		if (url.contains("/receipt/findReceiptByOrderId.do")) {
			boolean res = response.optBoolean("success");
			if (res) {

				JSONObject result = response.optJSONObject("result");
				// The receipt way text from the server; it is shown and also decides whether
				// express details are visible.
				String RECEIPTWAY = result.optString("receiptStytle");

				if (StringUtils.isNotNull(StringUtils
						.isCheckNullStringObj(RECEIPTWAY))) {
					// The express block is visible only when the receipt way equals the
					// expressmail_text string resource; any other non-empty value hides it.
					if (getString(R.string.expressmail_text).equals(RECEIPTWAY)) {
						if (ll_expressInfo.getVisibility() == View.GONE) {
							ll_expressInfo.setVisibility(View.VISIBLE);
						}
					} else {
						if (ll_expressInfo.getVisibility() == View.VISIBLE) {
							ll_expressInfo.setVisibility(View.GONE);
						}
					}
					tv_receipt_way.setText(RECEIPTWAY);
				}
				tv_express_company.setText(StringUtils.isCheckNullStringObj(result.optString("expressageCompany")));
				tv_express_orderid.setText(StringUtils.isCheckNullStringObj(result.optString("expressageNum")));
				// Comma-separated file names, each prefixed with Constatic.httpPic and a slash,
				// e.g. "a.jpg,b.jpg" gives two URLs.
				String imgPath = result.optString("receiptPicUrl");
				if (!StringUtils.isNull(imgPath)) {
					picList = new ArrayList<String>();
					if (imgPath.contains(",")) {
						String[] picArray = imgPath.split(",");
						for (int i = 0; i < picArray.length; i++) {
							picList.add(Constatic.httpPic + "/" + picArray[i]);
						}
					} else {
						picList.add(Constatic.httpPic + "/" + imgPath);
					}

					// A new adapter is built on each successful response, so the grid shows only
					// the latest picture list.
					signImgDetailAdapter = new SignImgDetailAdapter(ShowReceiptActivity.this, picList);
					signImgDetailAdapter.setHistoryDetailInterface(ShowReceiptActivity.this);
					gv_pic.setAdapter(signImgDetailAdapter);
					signImgDetailAdapter.notifyDataSetChanged();
				}

				tv_notes.setText(StringUtils
						.isCheckNullStringObj(result.optString("opNotes")));

			} else {
				String sessionId = response.optString("SessionId");
				String msg = response.optString("msg");
				// A SessionId that differs from the stored one is taken as a lost session: it is
				// stored and LoginActivity opens; otherwise the server message is shown as a
				// toast.
				if (!App.getInstance().sessionId.equals(sessionId)) {
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(ShowReceiptActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the image viewer at the first picture.
		case R.id.img_receipt:
			Intent mIntent = new Intent(ShowReceiptActivity.this, ImageShow.class);
			mIntent.putExtra("pagerPosition", 0);
			mIntent.putExtra("images", (Serializable) picList);
			startActivity(mIntent);
			break;
		}

	}

	@Override
	public void opreat(int position) {
		Intent mIntent = new Intent(ShowReceiptActivity.this, ImageShow.class);
		mIntent.putExtra("pagerPosition", position);
		mIntent.putExtra("images", (Serializable) picList);
		startActivity(mIntent);
	}
}
