/*
 * Shows a paged, pull-to-refresh ZrcListView of shipper orders with orderStatus 3, ten per page. A
 * refresh reloads page 1 and replaces the data, and a load-more asks for the next page and appends
 * to it. isLoadMore is set just before each request so that progressSuccess and progressFail know
 * which of the two to finish. Accepting an order, or coming back from OrderDetailActivity with
 * result 1101 or 1102, clears the data and starts a new refresh.
 */
package com.belmelix.ynhsj.order;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.android.widget.TaskListListAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * 待接受
 */
public class WeitAcceptFragment extends CommomFragment implements
		TaskListListAdapter.HistoryDetailInterface {
	/**
	 * Both page values are overwritten by the server's currentPage and countPage after each
	 * successful list response.
	 */
	private int countPage;// 总页数
	private int currentPage;// 当前页数
	private boolean isLoadMore = false;// 是否是加载更多
	private ZrcListView list_task;
	private LinearLayout ll_null_content;
	/**
	 * The same list object is given to the adapter, so it is only cleared and filled in place,
	 * never replaced.
	 */
	private ArrayList<Map<String, Object>> order_date;
	private TaskListListAdapter taskListListAdapter;
	private Handler handler;

	@Override
	public int getFlagmentLayout() {
		return R.layout.order_list_layout;
	}

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		initRequestHandler(getActivity());
		list_task = (ZrcListView) mLeak.findViewById(R.id.list_task);
		ll_null_content = (LinearLayout) mLeak
				.findViewById(R.id.ll_null_content);
		order_date = new ArrayList<Map<String, Object>>();
		taskListListAdapter = new TaskListListAdapter(getActivity(), order_date);
		taskListListAdapter.setHistoryDetailInterface(this);
		list_task.setAdapter(taskListListAdapter);
		handler = new Handler();

		list_task.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// The request starts 1000 ms after the pull gesture begins, and it always resets
				// paging to page 1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getWeitOrdersDate(currentPage);
					}
				}, 1000);

			}
		});

		list_task.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						// Uses the page number last returned by the server plus one. For example,
						// after page 2 of 3 it asks for page 3.
						currentPage = currentPage + 1;
						getWeitOrdersDate(currentPage);
					}
				}, 1000);

			}
		});
		isLoadMore = false;
		// Starting the list's refresh here runs the refresh listener above, which makes the first
		// page load.
		list_task.refresh();
	}

	@Override
	public void progressSuccess(String url, JSONObject mJsonObject) {
		super.progressSuccess(url, mJsonObject);
		boolean success = mJsonObject.optBoolean("success");
		if (success) {
			if (url.contains("/order/findOrderListShipper.do")) {
				currentPage = mJsonObject.optInt("currentPage");
				countPage = mJsonObject.optInt("countPage");
				String jsonList = mJsonObject.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListListAdapter.notifyDataSetChanged();
					// For example, with currentPage 2 and countPage 3 more loading stays on, while
					// 3 of 3 stops it.
					if (currentPage < countPage) {
						list_task.setLoadMoreSuccess();
					} else {
						list_task.stopLoadMore();
					}
				} else {
					order_date.clear();
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListListAdapter.notifyDataSetChanged();
					list_task.setRefreshSuccess(App.getInstance().getString(
							R.string.loadsuccess_text));
					if (currentPage < countPage) {
						list_task.startLoadMore();
					} else {
						list_task.stopLoadMore();
					}
					// An empty first page hides the list and shows the empty-content layout
					// instead.
					if (order_date.size() <= 0) {
						list_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}else if(url.contains("/order/acceptOrder.do")){
				//接单成功，刷新数据
				ToastUtils.showShort("接单成功！");
				// The accepted order should no longer appear, so the list is reloaded from page 1
				// and not edited in place.
				if (order_date.size() > 0) {
					order_date.clear();
				}
				isLoadMore = false;
				list_task.setAdapter(taskListListAdapter);
				list_task.refresh();
			}
		} else {
			String msg = mJsonObject.optString("msg");
			// Only this exact server message counts as a lost login. It stores the returned
			// SessionId and opens LoginActivity, and any other message is shown as a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = mJsonObject
						.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// A failed list request must still end the list's spinner: the footer for
				// load-more, or the header with a failure text for a refresh.
				if (url.contains("/order/findOrderListShipper.do")) {
					if (isLoadMore) {
						list_task.stopLoadMore();
					} else {
						list_task.setRefreshFail("加载失败");
					}
				}
			}
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable error) {
		super.progressFail(context, url, error);
		// Network-level failures end the same spinner as a server-side failure for this URL.
		if (url.contains("/order/findOrderListShipper.do")) {
			if (isLoadMore) {
				list_task.stopLoadMore();
			} else {
				list_task.setRefreshFail("加载失败");
			}
		}
	}

	/**
	 * 获取任务单数据
	 */
	private void getWeitOrdersDate(int currentPage) {
		// 终止当前页面的请求
		HttpUtils.stop(getActivity(), true);

		RequestParams mParams = new RequestParams();
		mParams.put("SessionId", App.getInstance().sessionId);
		// Page size 10 is fixed and orderStatus 3 picks the orders this tab lists.
		mParams.put("pageSize", 10);
		mParams.put("currentPage", currentPage);
		mParams.put("orderStatus", 3);// 待接受
		HttpUtils.post(getActivity(), "/order/findOrderListShipper.do",
				mParams, requestServerHandler);
	}

	/**
	 * 查看详情
	 */
	@Override
	public void showDetail(String orderId, int orderState, int payState) {
		Intent intent = new Intent(mActivity.get(), OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderState", orderState);
		intent.putExtra("payState", payState);
		// Request code 1101 is checked in onActivityResult, where both result 1101 and 1102 lead
		// to a full reload.
		startActivityForResult(intent, 1101);
	}

	/**
	 * 接受
	 */
	@Override
	public void clickRight(final String orderId, int orderState) {
		AppUtils.showDialog(getContext(), "确认接受此订单吗？",
				R.string.cancel_text, R.string.confirm_text, false, 8,
				new View.OnClickListener() {
					// The cancel button just closes the dialog without a request.
					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// orderId is final so this inner listener can send it once the user
						// confirms.
						showProgress(R.string.request_prompt);
						RequestParams params = new RequestParams();
						params.add("SessionId", App.getInstance().sessionId);
						params.add("orderId", orderId);
						HttpUtils.post(getContext(), "/order/acceptOrder.do",
								params, requestServerHandler);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1101 == requestCode && 1101 == resultCode) {
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListListAdapter);
			list_task.refresh();// 重新刷新
		} else if (1101 == requestCode && 1102 == resultCode) {
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListListAdapter);
			list_task.refresh();// 重新刷新
		}
	}
}
