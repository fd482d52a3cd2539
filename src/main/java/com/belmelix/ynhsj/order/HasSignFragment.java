/*
 * Shows a paged, pull-to-refresh list of orders fetched from "/order/findOrderListShipper.do" with
 * orderStatus 7, and opens an order's detail screen when the adapter reports a tap. initContent
 * builds the list and adapter over the shared order_date list and then starts a refresh. The
 * refresh and load-more listeners each wait one second and call getDate, whose response arrives in
 * progressSuccess or progressFail. isLoadMore is set before each request and decides whether a
 * response replaces or appends rows and how the list's spinner is ended.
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

/***
 * 已签收
 * **/
public class HasSignFragment extends CommomFragment implements
		TaskListListAdapter.HistoryDetailInterface {

	private ZrcListView list_task;

	private LinearLayout ll_null_content;
	// 分页后的当前数
	private int currentPage;
	// 总页数
	private int countPage;
	// 是否是加载更多
	private boolean isLoadMore = false;
	private TaskListListAdapter taskListListAdapter;
	private Handler handler;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private ArrayList<Map<String, Object>> order_date;

	@Override
	public int getFlagmentLayout() {
		return R.layout.order_list_layout;
	}

	@Override
	public void initContent() {
		// Both calls run before any request is made, since getDate posts its results to
		// requestServerHandler.
		newInstance(getActivity());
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
				// Both listeners delay the request by 1000 ms on the same Handler; a refresh
				// resets the page to 1, while load more increments it first, e.g. page 2 becomes 3
				// before the call.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getDate(1);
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
						currentPage++;
						getDate(currentPage);
					}
				}, 1000);
			}
		});

		// refresh() starts the pull-down state, which fires the refresh listener above and so
		// loads page 1.
		isLoadMore = false;
		list_task.refresh(); // 主动下拉刷新
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if (success) {
			if (url.contains("/order/findOrderListShipper.do")) {
				// The server's page numbers overwrite the local counter, so the next load more
				// increments from the page the server reports.
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String jsonList = response.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListListAdapter.notifyDataSetChanged();
					// More pages remain only while currentPage is below countPage; with
					// currentPage 3 and countPage 3, load more is stopped.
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
					// The empty placeholder is toggled only on a refresh; appended pages never
					// change which view is shown.
					if (order_date.size() <= 0) {
						list_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}

			}
		} else {
			String msg = response.optString("msg");
			// A reply asking the user to log in first stores the returned SessionId on App and
			// opens LoginActivity, and the spinner is not ended on this path.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				if (isLoadMore) {
					list_task.stopLoadMore();
				} else {
					list_task.setRefreshFail("加载失败");
				}
			}
		}

	}

	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		if (isLoadMore) {
			list_task.stopLoadMore();
		} else {
			list_task.setRefreshFail("加载失败");
		}
	}

	private void getDate(int i) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		// Requests page i of 10 rows, with the stored session id sent along.
		params.put("pageSize", 10);
		params.put("currentPage", i);
		params.put("orderStatus", 7);
		HttpUtils.post(getActivity(), "/order/findOrderListShipper.do", params,
				requestServerHandler);

	}

	@Override
	public void showDetail(String orderId, int orderState, int payState) {

		// Uses the activity held in CommomFragment.mActivity, and starts the detail screen with
		// request code 1101.
		Intent intent = new Intent(CommomFragment.mActivity.get(),
				OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderState", orderState);
		intent.putExtra("payState", payState);
		startActivityForResult(intent, 1101);
	}

	@Override
	public void clickRight(String orderId, int orderState) {

	}

}
