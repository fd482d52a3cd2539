/*
 * Shows the user's quotes in one pull-to-refresh list with two tabs: pending quotes
 * (isGeneratedOrder 0) from /preOrder/findNotQuoteList.do, and quotes already turned into waybills
 * (1) from /preOrder/findPreOrderListShipper.do. Each tab has its own row list and adapter, and
 * isGeneratedOrder decides which endpoint getMyQuoteData calls, which list progressSuccess fills
 * and which adapter is attached. The refresh and load-more listeners set isLoadMore and
 * currentPage before fetching, and each response uses isLoadMore to either replace or append rows.
 * Tapping a row requests goods detail and, on success, opens QuoteinfoActivity with that detail
 * plus the row's time and price.
 */
package com.belmelix.ynhsj.quote;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.MyquoteAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * 我的报价
 * 
 */
public class MyquoteActivity extends CommomActivity implements
		ZrcListView.OnItemClickListener {

	private ZrcListView lVi_showMyQuote;// 列表
	/**
	 * Rows for tab 0, held by reference in myquoteAdapter, so it is changed in place with clear
	 * and addAll rather than reassigned.
	 */
	private List<Map<String, Object>> myQuoteListData;// 列表
	/**
	 * Rows for tab 1, held by reference in myquoteAdapterOver in the same way.
	 */
	private List<Map<String, Object>> myQuoteListDataOver;// 列表
	private MyquoteAdapter myquoteAdapter;
	private MyquoteAdapter myquoteAdapterOver;

	/**
	 * Also decides which list, adapter and endpoint getMyQuoteData, progressSuccess, onItemClick
	 * and onResume use.
	 */
	private int isGeneratedOrder;// 0未生成运单，1已生成运单
	private TextView txt_notcompleted;// 未完成
	private TextView txt_completed;// 已完成
	/**
	 * Underline put under the selected tab; its bounds are set once in init because
	 * setCompoundDrawables draws nothing without bounds.
	 */
	private Drawable selectLine;

	private String sessionId;
	private String msg;
	private String success;
	/**
	 * Overwritten by the server's value on each list response, so load-more asks for the page
	 * after the last one the server reported.
	 */
	private int currentPage;// 当前页
	/**
	 * While currentPage is below this, more pages can load; e.g. with countPage 3, page 2 calls
	 * setLoadMoreSuccess and page 3 calls stopLoadMore.
	 */
	private int countPage;// 总页数
	/**
	 * Starts at 10 and is replaced by the pageSize in each list response.
	 */
	private int pageSize;

	private Handler handler;
	/**
	 * Set just before each list request and read when it answers, to append or replace rows and to
	 * pick stopLoadMore or setRefreshFail on failure.
	 */
	private boolean isLoadMore;// 是否是加载更多

	// 货源详情
	private List<Map<String, Object>> goodsourceInfoData;// 货源信息
	private String goodsId;// 货源id
	/**
	 * Row tapped last; read when the detail response arrives to take time and price from that row.
	 */
	private int selectPosition;// 选中项位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.myquote);

		init();
	}

	private void init() {
		
		App.getInstance().addActivity(this);
		
		
		mTextViewTitle.setText(R.string.title_myquotation);
		mTextViewEdit.setVisibility(View.GONE);
		// Cleared here so onResume does not add a second refresh on top of the one started below.
		App.getInstance().isMyQuoteRefreshListData = false;

		txt_notcompleted = (TextView) findViewById(R.id.notcompleted);
		txt_completed = (TextView) findViewById(R.id.completed);
		lVi_showMyQuote = (ZrcListView) findViewById(R.id.lVi_showMyQuote);

		selectLine = getResources().getDrawable(R.drawable.selectedline);
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(),
				selectLine.getMinimumHeight());

		txt_notcompleted.setOnClickListener(this);
		txt_completed.setOnClickListener(this);

		handler = new Handler();

		initRequestHandler(this);

		pageSize = 10;
		currentPage = 1;
		// Both adapters are built with this starting value of 0.
		isGeneratedOrder = 0;

		// Pull-to-refresh waits 1000 ms, then loads page 1 in replace mode.
		lVi_showMyQuote.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getMyQuoteData(currentPage);
					}
				}, 1000);
			}
		});

		// Load-more waits 1000 ms, then asks for the page after currentPage in append mode.
		lVi_showMyQuote.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						currentPage = currentPage + 1;
						getMyQuoteData(currentPage);
					}
				}, 1000);
			}
		});

		myQuoteListData = new ArrayList<Map<String, Object>>();
		myQuoteListDataOver = new ArrayList<Map<String, Object>>();

		myquoteAdapter = new MyquoteAdapter(this, myQuoteListData,
				isGeneratedOrder);
		myquoteAdapterOver = new MyquoteAdapter(this, myQuoteListDataOver,
				isGeneratedOrder);

		// Only the tab 0 adapter is attached at first; onClick and onResume swap adapters when the
		// tab changes.
		lVi_showMyQuote.setAdapter(myquoteAdapter);
		lVi_showMyQuote.setOnItemClickListener(this);

		isLoadMore = false;
		// Runs the refresh listener above, which makes the first request.
		lVi_showMyQuote.refresh();
	}

	/**
	 * 获取我的报价数据列表
	 */
	private void getMyQuoteData(int currentPage) {
		HttpUtils.stop(MyquoteActivity.this, true);
		RequestParams params = new RequestParams();
		// The currentPage parameter hides the field, so the page passed by the caller is what is
		// sent.
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", pageSize);
		params.put("currentPage", currentPage);

		if (isGeneratedOrder == 0) {

			HttpUtils.post(MyquoteActivity.this,
					"/preOrder/findNotQuoteList.do", params,
					requestServerHandler);

		} else {

			HttpUtils.post(MyquoteActivity.this,
					"/preOrder/findPreOrderListShipper.do", params,
					requestServerHandler);
		}
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);

		// optString gives an empty string when the key is missing, so a response without success
		// takes the error branch.
		success = response.optString("success");

		if (success.equals("true")) {
			sessionId = response.optString("SessionId");

			// A SessionId differing from the stored one saves it, marks the user logged out and
			// opens LoginActivity; endListLoading only touches the list for list URLs.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "SessionId",
						App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);

				Intent mIntent = new Intent();
				mIntent.setClass(MyquoteActivity.this, LoginActivity.class);
				MyquoteActivity.this.startActivity(mIntent);
				endListLoading(url);

			} else {

				// 获取我的报价货源成功
				if (url.contains("/preOrder/findNotQuoteList.do")) {

					// optInt yields 0 for a missing key, in which case currentPage is not below
					// countPage and load-more stops.
					pageSize = response.optInt("pageSize");
					countPage = response.optInt("countPage");
					currentPage = response.optInt("currentPage");

					if (isLoadMore) {

						// Load-more appends the new page after the rows already shown.
						myQuoteListData.addAll(AppUtils
								.jsonToList(response.optString("result")));
						myquoteAdapter.notifyDataSetChanged();

						if (currentPage < countPage) {
							lVi_showMyQuote.setLoadMoreSuccess();
						} else {
							lVi_showMyQuote.stopLoadMore();
						}

					} else {

						// Refresh replaces all rows with page 1.
						myQuoteListData.clear();
						myQuoteListData.addAll(AppUtils
								.jsonToList(response.optString("result")));
						myquoteAdapter.notifyDataSetChanged();

						lVi_showMyQuote
								.setRefreshSuccess(getString(R.string.loadsuccess_text));
						// After a refresh, load-more is started when pages remain and stopped
						// otherwise.
						if (currentPage < countPage) {
							lVi_showMyQuote.startLoadMore();
						}else{
							lVi_showMyQuote.stopLoadMore();
						}
					}
					
				}
				// 获取我的报价货源已成功
				else if (url.contains("/preOrder/findPreOrderListShipper.do")) {

					pageSize = response.optInt("pageSize");
					countPage = response.optInt("countPage");
					currentPage = response.optInt("currentPage");

					if (isLoadMore) {

						myQuoteListDataOver.addAll(AppUtils
								.jsonToList(response.optString("result")));
						myquoteAdapterOver.notifyDataSetChanged();
						if (currentPage < countPage) {
							lVi_showMyQuote.setLoadMoreSuccess();
						} else {
							lVi_showMyQuote.stopLoadMore();
						}

					} else {

						myQuoteListDataOver.clear();
						myQuoteListDataOver.addAll(AppUtils
								.jsonToList(response.optString("result")));
						myquoteAdapterOver.notifyDataSetChanged();

						lVi_showMyQuote
								.setRefreshSuccess(getString(R.string.loadsuccess_text));
						if (currentPage < countPage) {
							lVi_showMyQuote.startLoadMore();
						}else{
							lVi_showMyQuote.stopLoadMore();
						}
					}
					
				}
				// 获取货源详情成功
				else if (url.contains("/supplyGoods/findGoodsDetail.do")) {
					// Goods detail for the row chosen in onItemClick.
					String result;
					result = response.optString("result");

					goodsourceInfoData = AppUtils.jsonArrayOrJSONObjectToListMap(result);

					if (!sessionId.equals(App.getInstance().sessionId)) {
						App.getInstance().sessionId = sessionId;
						SharedpreferencesUtils.put(App.getInstance(),
								"SETTING_Infos",
								"SessionId", App.getInstance().sessionId);
					}

					Intent it = new Intent();

					// Time and price come from the selectPosition row of whichever tab's list
					// isGeneratedOrder names when the response arrives.
					if (isGeneratedOrder == 0) {

						it.putExtra("time", StringUtils.isCheckNullStringObj(myQuoteListData
								.get(selectPosition).get("CREATEDTIME")));
						it.putExtra("price",StringUtils.isCheckNullStringObj(myQuoteListData
								.get(selectPosition).get("PRICE")));
					} else {

						it.putExtra("time", StringUtils.isCheckNullStringObj(myQuoteListDataOver
								.get(selectPosition).get("CREATEDTIME")));
						it.putExtra("price", StringUtils.isCheckNullStringObj(myQuoteListDataOver
								.get(selectPosition).get("PRICE")));
					}
					// The detail rows go back into a JSON array string so they can travel as an
					// Intent extra.
					it.putExtra("goodsourceinfo",
							AppUtils.listMapToJsonArray(goodsourceInfoData)
									.toString());
					it.putExtra("isGeneratedOrder", isGeneratedOrder);
					it.setClass(this, QuoteinfoActivity.class);
					startActivity(it);
				}
			}
		}
		// 错误
		else {

			// A msg equal to the not-logged-in text marks the user logged out and opens
			// LoginActivity; any other msg is shown as a toast and ends list loading.
			msg = response.optString("msg");
			if (getString(R.string.trip_notlogin).equals(msg)) {

				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);

				Intent mIntent = new Intent();
				mIntent.setClass(MyquoteActivity.this, LoginActivity.class);
				MyquoteActivity.this.startActivity(mIntent);

			} else {
				ToastUtils.showShort(msg);
				endListLoading(url);
			}
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// Network failure ends the list's refresh or load-more indicator.
		endListLoading(url);
	}

	/** 获取我的报价货源失败：load-more 失败就停止 load-more，刷新失败就标为失败 */
	private void endListLoading(String url) {
		// Only list requests change the list state; a failed detail request leaves it as it is.
		if (url.contains("/preOrder/findPreOrderListShipper.do")
				|| url.contains("/preOrder/findNotQuoteList.do")) {
			if (isLoadMore) {
				lVi_showMyQuote.stopLoadMore();
			} else {
				lVi_showMyQuote
						.setRefreshFail(getString(R.string.loadfail_text));
			}
		}
	}

	@Override
	public void onItemClick(ZrcListView arg0, View view, int position, long id) {

		selectPosition = position;

		if (isGeneratedOrder == 0) {

			// The id key differs by tab: GOODSID for pending rows, SUPPLYGOODSID for rows already
			// ordered.
			goodsId = myQuoteListData.get(position).get("GOODSID").toString();

		} else {

			goodsId = myQuoteListDataOver.get(position).get("SUPPLYGOODSID")
					.toString();
		}

		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("goodsId", goodsId);

		// Progress is shown before the detail request.
		showProgress(R.string.progressgialog_content1);

		HttpUtils.post(MyquoteActivity.this, "/supplyGoods/findGoodsDetail.do",
				params, requestServerHandler);

	}

	/**
	 * 通知数据更新
	 */
	@Override
	public void onResume() {
		super.onResume();

		// This flag is set to true elsewhere; when set, the current tab's adapter is reattached
		// and the list refreshes from page 1 in replace mode.
		if (App.getInstance().isMyQuoteRefreshListData) {

			App.getInstance().isMyQuoteRefreshListData = false;
			isLoadMore = false;

			if (isGeneratedOrder == 0) {

				lVi_showMyQuote.setAdapter(myquoteAdapter);

			} else {
				lVi_showMyQuote.setAdapter(myquoteAdapterOver);
			}
			
			lVi_showMyQuote.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.notcompleted:

			txt_notcompleted.setTextColor(getResources().getColor(
					R.color.titlebg));
			txt_completed.setTextColor(getResources().getColor(
					R.color.black_deep));

			txt_notcompleted.setCompoundDrawables(null, null, null, selectLine);
			txt_completed.setCompoundDrawables(null, null, null, null);

			// Switching to pending resets paging, passes the tab mode to its adapter, empties its
			// rows and refreshes with its adapter attached.
			currentPage = 1;
			isGeneratedOrder = 0;
			myquoteAdapter.setIsGeneratedOrder(isGeneratedOrder);

			// Old rows are removed before the refresh so they are not shown while page 1 loads.
			myQuoteListData.clear();

			isLoadMore = false;
			lVi_showMyQuote.setAdapter(myquoteAdapter);
			lVi_showMyQuote.refresh();

			break;
		case R.id.completed:

			txt_completed.setTextColor(getResources()
					.getColor(R.color.titlebg));
			txt_notcompleted.setTextColor(getResources().getColor(
					R.color.black_deep));

			txt_completed.setCompoundDrawables(null, null, null, selectLine);
			txt_notcompleted.setCompoundDrawables(null, null, null, null);

			// Switching to ordered quotes does the same for the second list and adapter.
			currentPage = 1;
			isGeneratedOrder = 1;
			myquoteAdapterOver.setIsGeneratedOrder(isGeneratedOrder);

			myQuoteListDataOver.clear();

			isLoadMore = false;
			lVi_showMyQuote.setAdapter(myquoteAdapterOver);
			lVi_showMyQuote.refresh();

			break;

		default:

			break;
		}
	}

}
