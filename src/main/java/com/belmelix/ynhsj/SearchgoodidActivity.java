/*
 * Screen for looking up one goods number and showing whether the server found it. search posts the
 * trimmed input with the app-wide session id. progressSuccess handles the reply: it refreshes the
 * cached session id when the server sends a different one, parses the result list and shows either
 * the found row or the not-found row. Tapping the found row serializes that list back to JSON and
 * opens the detail screen. The back button and the hardware back key both just finish the
 * activity.
 */
package com.belmelix.ynhsj;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.quote.GoodsourceinfoActivity;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @Title 报价查询货号
 */
public class SearchgoodidActivity extends CommomActivity {
	private ImageButton imgBtn_back;
	private Button btn_search;
	private ClearEditText edtTxt_inputGoodId;
	private TextView txt_showGoodId;
	private TextView txt_showGoodName;
	private LinearLayout ll_result;
	private LinearLayout ll_result_yes;
	private LinearLayout ll_result_no;

	private String success;
	private String sessionId;
	private String msg;
	private String goodsNo;

	/**
	 * Parsed result rows from the last successful reply; assigned only in progressSuccess and read
	 * when the found row is tapped.
	 */
	private List<Map<String, Object>> goodsourceInfoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.searchgooid);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);

		rl.setVisibility(View.GONE);
		content.setBackgroundColor(Color.argb(200, 0, 0, 0)); // 设置全局背景遮罩

		imgBtn_back = (ImageButton) findViewById(R.id.imgBtn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		edtTxt_inputGoodId = (ClearEditText) findViewById(R.id.edtTxt_inputGoodId);
		txt_showGoodId = (TextView) findViewById(R.id.txt_showGoodId);
		txt_showGoodName = (TextView) findViewById(R.id.txt_showGoodName);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_result_yes = (LinearLayout) findViewById(R.id.ll_result_yes);
		ll_result_no = (LinearLayout) findViewById(R.id.ll_result_no);

		imgBtn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		ll_result_yes.setOnClickListener(this);

		initRequestHandler(this);
	}

	/**
	 * 返回操作
	 */
	private void back() {
		this.finish();
	}

	/**
	 * 查询货号
	 */
	private void search() {
		KeyBoardUtils.closeKeybord(edtTxt_inputGoodId, this);
		// Blank or whitespace-only input shows a toast and sends no request.
		if (edtTxt_inputGoodId.getText().toString().trim().equals("")) {
			ToastUtils.showShort(R.string.trip_nullsearchgoodid);
		} else {
			// The query sent is the trimmed text, and the emptiness check above also runs on the
			// trimmed text.
			goodsNo = edtTxt_inputGoodId.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("goodsNo", goodsNo);
			// The progress dialog is shown before posting, and the reply arrives through
			// requestServerHandler.
			showProgress(R.string.progressgialog_content1);
			HttpUtils.post(this, "/supplyGoods/findGoodsDetail.do", params,
					requestServerHandler);

		}
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optString returns an empty string for a missing key, so a reply without "success" goes
		// to the else branch and toasts "msg".
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// The preferences file is written only when the id actually differs, and is kept under
			// SETTING_Infos/SessionId.
			if (!sessionId.equals(App.getInstance().sessionId)) { // 存储最新的sessionId
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "SessionId",
						App.getInstance().sessionId);
			}
			goodsourceInfoData = AppUtils.jsonArrayOrJSONObjectToListMap(response.optString("result"));
			ll_result.setVisibility(View.VISIBLE);
			// An empty list makes the not-found row visible, while the outer ll_result container
			// is shown in both cases.
			if (goodsourceInfoData.size() <= 0) {
				ll_result_yes.setVisibility(View.GONE);
				ll_result_no.setVisibility(View.VISIBLE);
			} else {
				ll_result_yes.setVisibility(View.VISIBLE);
				ll_result_no.setVisibility(View.GONE);
				// Only the first row is displayed: its GOODSNO and GOODSNAME are passed through
				// isCheckNullStringObj and then into the format strings.
				txt_showGoodId.setText(String.format(
						getString(R.string.searchgoodid_text),
						StringUtils.isCheckNullStringObj(goodsourceInfoData
								.get(0).get("GOODSNO"))));
				txt_showGoodName.setText(String.format(
						getString(R.string.searchgoodname_text),
						StringUtils.isCheckNullStringObj(goodsourceInfoData
								.get(0).get("GOODSNAME"))));
			}
		} else {
			msg = response.optString("msg");
			ToastUtils.showShort(msg);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgBtn_back:
			back();
			break;
		case R.id.btn_search:
			search();
			break;
		case R.id.ll_result_yes:
			Intent intent = new Intent();
			// The whole list goes to the detail screen, not just the displayed first row, as a
			// JSON array string under "goodsourceinfo".
			intent.putExtra("goodsourceinfo", AppUtils.listMapToJsonArray(goodsourceInfoData)
					.toString());
			intent.setClass(this, GoodsourceinfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here. Every other key returns false without calling the
		// superclass handler.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back();
			return true;
		} else {
			return false;
		}
	}
}
