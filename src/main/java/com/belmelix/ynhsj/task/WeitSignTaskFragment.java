/*
 * Shows a paged, pull-to-refresh list of dispatches fetched with dispatchStatus 2 and opens
 * signing for an order from a row. The refresh and load-more listeners call getWeiSignDate after a
 * one-second delay. The reply returns through progressSuccess or progressFail, where the
 * isLoadMore flag decides whether the page replaces order_date or is appended to it. The detail
 * and signing screens are both started with request code 1101, and onActivityResult reloads the
 * list when either returns 1101 or 1102.
 */
package com.belmelix.ynhsj.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.TaskListtAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.login.LoginActivity;
import com.belmelix.ynhsj.order.SignActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

public class WeitSignTaskFragment extends CommomFragment implements
		TaskListtAdapter.HistoryDetailInterface {

	/**
	 * Main-thread handler used only to delay the refresh and load-more requests.
	 */
	private Handler handler;
	// 适配器
	private TaskListtAdapter taskListtAdapter;
	// 数据
	private ArrayList<Map<String, Object>> order_date;
	private ZrcListView list_task;
	// 判断是否是上拉加载
	private boolean isLoadMore = false;
	// 当前第几页
	private int currentPage;
	// 总页数
	private int countPage;
	// 空内容
	private LinearLayout ll_null_content;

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

		// The adapter is handed order_date itself, so changing that list and calling
		// notifyDataSetChanged updates the rows.
		taskListtAdapter = new TaskListtAdapter(getActivity(), order_date);
		taskListtAdapter.setHistoryDetailInterface(this);
		list_task.setAdapter(taskListtAdapter);
		handler = new Handler();

		// Pull-to-refresh always restarts at page 1 in replace mode.
		list_task.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getWeiSignDate(currentPage);
					}
				}, 1000);
			}
		});

		// Load-more asks for the next page in append mode; the server's currentPage overwrites the
		// local value on success.
		list_task.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						currentPage++;
						getWeiSignDate(currentPage);
					}
				}, 1000);
			}
		});

		isLoadMore = false;
		// Triggers the refresh listener, so the first page loads when the view is built.
		list_task.refresh();
	}

	@Override
	public void progressSuccess(String url, JSONObject daten) {
		super.progressSuccess(url, daten);
		boolean ansyc = daten.optBoolean("success");
		if (ansyc) {
			// Only list replies are handled here; this screen sends no other request that reaches
			// this branch.
			if (url.contains("/vehicle/findDispatchList.do")) {
				// Paging comes from the reply, for example page 1 of 4 starts load-more, while
				// page 4 of 4 stops it.
				currentPage = daten.optInt("currentPage");
				countPage = daten.optInt("countPage");
				String jsonlist = daten.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(jsonlist));
					taskListtAdapter.notifyDataSetChanged();
					if (currentPage < countPage) {
						list_task.setLoadMoreSuccess();
					} else {
						list_task.stopLoadMore();
					}
				} else {
					// A refresh replaces all rows with the first page.
					order_date.clear();
					order_date.addAll(AppUtils.jsonToList(jsonlist));
					taskListtAdapter.notifyDataSetChanged();
					list_task.setRefreshSuccess(App.getInstance().getString(
							R.string.loadsuccess_text));
					if (currentPage < countPage) {
						list_task.startLoadMore();
					} else {
						list_task.stopLoadMore();
					}

					// An empty first page shows the empty-content layout in place of the list.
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
			String msg = daten.optString("msg");
			// A login-required reply stores the returned SessionId and opens the login screen.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = daten.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// Any other failure shows the message and ends whichever list indicator is active.
				if (url.contains("/vehicle/findDispatchList.do")) {
					if (isLoadMore)
						list_task.stopLoadMore();
					else
						list_task.setRefreshFail("加载失败");
				}
			}
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable error) {
		super.progressFail(context, url, error);
		// On a network failure, the active refresh or load-more indicator is ended so the list
		// does not keep spinning.
		if (url.contains("/vehicle/findDispatchList.do")) {
			if (isLoadMore)
				list_task.stopLoadMore();
			else
				list_task.setRefreshFail("加载失败");
		}
	}

	/**
	 * Requests one page of 10 dispatches with dispatchStatus 2; the reply is handled in
	 * progressSuccess.
	 */
	private void getWeiSignDate(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		params.put("dispatchStatus", 2);
		HttpUtils.post(getActivity(), "/vehicle/findDispatchList.do", params,
				requestServerHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 1101 and 1102 both clear the rows and reload from page 1, so a signed or changed
		// order is shown in its new state.
		if (1101 == requestCode && 1101 == resultCode) {
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
		} else if (1101 == requestCode && 1102 == resultCode) {
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
		}
	}

	@Override
	public void showDetail(String orderId, int orderState,
			String disPathchOrderId) {
		Intent intent = new Intent(CommomFragment.mActivity.get(),
				TaskDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("dispatchNo", disPathchOrderId);
		startActivityForResult(intent, 1101);
	}

	@Override
	public void clickLeft(String contact, String mobile, String tellPhone) {
		if (StringUtils.isNull(mobile) && StringUtils.isNull(tellPhone)) {
			ToastUtils.showShort("未发现联系方式，请找其他方式联系！");
		} else {
			// Mobile is preferred; tellPhone is dialled only when mobile is empty.
			callA(getActivity(), StringUtils.isNull(mobile) ? tellPhone : mobile);
		}
	}

	@Override
	public void clickRight(String orderId, int orderState) {
		// The right button opens signing for the order with request code 1101, so its result
		// reaches onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.setClass(getActivity(), SignActivity.class);
		startActivityForResult(intent, 1101);
	}
}
