/*
 * Shows the shipper's receipt orders as a paged list with pull-to-refresh and load-more, and opens
 * an upload or view screen for a tapped order. Refresh and load-more listeners wait one second,
 * set isLoadMore and the page, and call getDate, which posts the page request. progressSuccess
 * then replaces or appends rows in order_date, the list the adapter also holds. It updates paging
 * from the server's currentPage and countPage. showDetail picks the next screen from the receipt
 * state; a 1101 or 1102 result from it triggers a fresh reload.
 */
package com.belmelix.ynhsj.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ReceiptListListAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * 回单管理
 *
 */
public class ReceiptListActivity extends CommomActivity implements ReceiptListListAdapter.HistoryDetailInterface {

	private ZrcListView receipt_task;
	/**
	 * Rows parsed from the server's result array; this same instance is passed to the adapter, so
	 * changing it and calling notifyDataSetChanged updates the list.
	 */
	private ArrayList<Map<String, Object>> order_date;
	/**
	 * Raised by one before a load-more request, then overwritten by the currentPage value the
	 * server returns.
	 */
	private int currentPage;
	private int countPage;
	/**
	 * Set just before each request and read when the response or failure arrives, to choose
	 * between appending or replacing rows and between stopLoadMore and setRefreshFail.
	 */
	private boolean isLoadMore = false;
	private LinearLayout ll_null_content;
	private Handler handler;
	private ReceiptListListAdapter receiptListListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.order_list_layout);
		initRequestHandler(this);
		init();
	}

	private void init() {
		App.getInstance().addActivity(ReceiptListActivity.this);
		mTextViewTitle.setText(getResources().getString(R.string.receipt_manage));
		receipt_task = (ZrcListView) findViewById(R.id.list_task);
		ll_null_content = (LinearLayout) findViewById(R.id.ll_null_content);
		order_date = new ArrayList<Map<String, Object>>();
		receiptListListAdapter = new ReceiptListListAdapter(ReceiptListActivity.this, order_date);
		receiptListListAdapter.setHistoryDetailInterface(ReceiptListActivity.this);
		receipt_task.setAdapter(receiptListListAdapter);
		// Handler created in onCreate, so the delayed runnables below run on the main thread.
		handler = new Handler();
		receipt_task.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// 下拉刷新需要做的操作
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 重新获取数据
						isLoadMore = false;
						// A refresh always restarts at page 1 because its response replaces every
						// row.
						currentPage = 1;
						getDate(1);
					}
				}, 1000);

			}
		});
		receipt_task.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// 加载更多需要做的操作
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 重新获取数据
						isLoadMore = true;
						// Example: after a response with currentPage 2, this asks for page 3 and
						// its rows are appended.
						currentPage += 1;
						getDate(currentPage);
					}
				}, 1000);

			}
		});
		// 第一次加载数据
		isLoadMore = false;
		// Triggers the refresh listener above, so the first page loads through the same path as a
		// pull-down.
		receipt_task.refresh(); // 主动下拉刷新
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean res = response.optBoolean("success");
		if (res) {
			if (url.contains("/receipt/findOrderListForReceipt.do")) {
				// Paging comes from the server, so local page counting is corrected on every
				// successful response.
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String array = response.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(array));
					receiptListListAdapter.notifyDataSetChanged();
					// Example: currentPage 2 of countPage 3 keeps load-more available; 3 of 3
					// stops it.
					if (currentPage < countPage) {
						receipt_task.setLoadMoreSuccess();
					} else {
						receipt_task.stopLoadMore();
					}
				} else {
					// Cleared before adding so a refresh never keeps rows from earlier pages.
					order_date.clear();
					order_date.addAll(AppUtils.jsonToList(array));
					receiptListListAdapter.notifyDataSetChanged();
					receipt_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
					if (currentPage < countPage) {
						receipt_task.startLoadMore();
					} else {
						receipt_task.stopLoadMore();
					}
					// An empty first page hides the list and shows the empty-content layout
					// instead.
					if (order_date.size() <= 0) {
						receipt_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						receipt_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}
		} else {
			String msg = response.optString("msg");
			// When the message equals the server's fixed login prompt, the returned SessionId is
			// stored and LoginActivity opens; the list's refresh or load-more state is not ended
			// in this branch.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(ReceiptListActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				if (isLoadMore) {
					receipt_task.stopLoadMore();
				} else {
					receipt_task.setRefreshFail("加载失败");
				}
			}
		}

	}

	@Override
	public void progressFail(Context context, String url, Throwable t) {
		super.progressFail(context, url, t);
		// Network failure ends whichever operation isLoadMore marks as running.
		if (isLoadMore) {
			receipt_task.stopLoadMore();
		} else {
			receipt_task.setRefreshFail("加载失败");
		}

	}

	private void getDate(int currentPage) {
		HttpUtils.stop(ReceiptListActivity.this, true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		// Each request asks for 10 rows of the given page, with isShipper set to 1.
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		params.put("isShipper", 1);
		HttpUtils.post(ReceiptListActivity.this, "/receipt/findOrderListForReceipt.do", params, requestServerHandler);

	}

	@Override
	public void showDetail(String orderId, String receipt_state_str, int position) {
		// Stays -1 when the state string is null, so no case of the switch matches and nothing
		// opens.
		int receipt_state = -1;
		if (StringUtils.isNotNull(receipt_state_str))
			receipt_state = Integer.parseInt(receipt_state_str);
		Map<String, Object> itemMap = order_date.get(position);

		Intent intent = new Intent();
		intent.putExtra("ORDERID", StringUtils.isCheckNullStringObj(itemMap.get("ORDERID")));
		intent.putExtra("CREATEDTIME", StringUtils.isCheckNullStringObj(itemMap.get("CREATEDTIME")));
		// Joins province, city and county with dots; when a part reads as the text null, the
		// replaces drop it, e.g. "P.null.C" becomes "P.C".
		String start = (StringUtils.isCheckNullStringObj(itemMap.get("DEPARTUREPROVINCE")) + ".")
				+ (StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECITY")) + ".")
				+ (StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECOUNTY")));
		start = start.replace(".null", "");

		start = start.replace("null.", "");
		String end = (StringUtils.isCheckNullStringObj(itemMap.get("ARRIVEPROVINCE")) + ".")
				+ (StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECITY")) + ".")
				+ (StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECOUNTY")));
		end = end.replace(".null", "");

		end = end.replace("null.", "");
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		// State 0 opens the upload screen; states 1 and 3 open the view screen; other states do
		// nothing.
		switch (receipt_state) {
		case 0:
			intent.setClass(ReceiptListActivity.this, UploadReceiptActivity.class);
			startActivityForResult(intent, 1101);
			break;
		case 1:
			intent.setClass(ReceiptListActivity.this, ShowReceiptActivity.class);
			startActivityForResult(intent, 1101);
			break;
		case 3:
			intent.setClass(ReceiptListActivity.this, ShowReceiptActivity.class);
			startActivityForResult(intent, 1101);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1101 and 1102 both clear the rows and run a full refresh from page 1.
		if (1101 == requestCode && 1101 == resultCode) {
			if (order_date.size() > 0)
				order_date.clear();
			isLoadMore = false;
			receipt_task.setAdapter(receiptListListAdapter);
			receipt_task.refresh();
		} else if (1101 == requestCode && 1102 == resultCode) {
			if (order_date.size() > 0)
				order_date.clear();
			isLoadMore = false;
			receipt_task.setAdapter(receiptListListAdapter);
			receipt_task.refresh();
		}

	}

}
