/*
 * Shows a paged, pull-to-refresh list of dispatches fetched with dispatchStatus 1, and lets the
 * user confirm on-site loading for an order from a row. The ZrcListView refresh and load-more
 * listeners call getWeitLanhuoDate after a one-second delay. Its response comes back through
 * progressSuccess or progressFail, which tell list replies from loading replies by URL. The
 * isLoadMore flag is set before each request and decides whether a page replaces task_date or is
 * appended to it. Row actions arrive through the adapter callbacks showDetail, clickLeft and
 * clickRight.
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

public class WeitLanhuoTaskFragment extends CommomFragment implements
		TaskListtAdapter.HistoryDetailInterface {

	/**
	 * Main-thread handler used only to delay the refresh and load-more requests.
	 */
	private Handler handler;
	// 适配器
	private TaskListtAdapter taskListtAdapter;
	// 数据
	private ArrayList<Map<String, Object>> task_date;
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
		return R.layout.task_list;
	}

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		initRequestHandler(getActivity());
		list_task = (ZrcListView) mLeak.findViewById(R.id.list_task);
		ll_null_content = (LinearLayout) mLeak
				.findViewById(R.id.ll_null_content);

		task_date = new ArrayList<Map<String, Object>>();

		// The adapter is handed task_date itself, so clearing or filling that list and then
		// calling notifyDataSetChanged is how rows change.
		taskListtAdapter = new TaskListtAdapter(getActivity(), task_date);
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
						getWeitLanhuoDate(currentPage);
					}
				}, 1000);
			}
		});

		// Load-more asks for the next page in append mode; the page number from the server reply
		// then overwrites currentPage.
		list_task.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						currentPage++;
						getWeitLanhuoDate(currentPage);
					}
				}, 1000);
			}
		});

		isLoadMore = false;
		// Triggers the refresh listener, so the first page loads as soon as the view is built.
		list_task.refresh();
	}

	@Override
	public void progressSuccess(String url, JSONObject daten) {
		super.progressSuccess(url, daten);
		boolean ansyc = daten.optBoolean("success");
		if (ansyc) {
			if (url.contains("/vehicle/findDispatchList.do")) {
				// Paging state comes from the server, for example currentPage 2 of countPage 3
				// keeps load-more enabled, while 3 of 3 stops it.
				currentPage = daten.optInt("currentPage");
				countPage = daten.optInt("countPage");
				String jsonlist = daten.optString("result");
				if (isLoadMore) {
					task_date.addAll(AppUtils.jsonToList(jsonlist));
					taskListtAdapter.notifyDataSetChanged();
					if (currentPage < countPage) {
						list_task.setLoadMoreSuccess();
					} else {
						list_task.stopLoadMore();
					}
				} else {
					// A refresh replaces the whole list rather than appending to it.
					task_date.clear();
					task_date.addAll(AppUtils.jsonToList(jsonlist));
					taskListtAdapter.notifyDataSetChanged();
					list_task.setRefreshSuccess(App.getInstance().getString(
							R.string.loadsuccess_text));
					if (currentPage < countPage) {
						list_task.startLoadMore();
					} else {
						list_task.stopLoadMore();
					}

					// An empty first page hides the list and shows the empty-content layout
					// instead.
					if (task_date.size() <= 0) {
						list_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			} else if (url.contains("/order/canvassion.do")) {
				// Loading was accepted: the user is told to keep the app open until positioning
				// ends, a sound plays, and a notice is shown when gpsStatusCode is 2.
				ToastUtils.showShort("揽货成功，请保持APP打开状态，直到定位结束！");
				AppUtils.playMusic(getContext(), R.raw.canvassing);
				if (App.getInstance().gpsStatusCode == 2) {
					AppUtils.showDialogOneBtn(getContext(),
							getContext().getString(R.string.tripnoopengps_text),
							R.string.confirm_text, new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
				}
				// The accepted order should now drop out of this list, so the data is cleared and
				// page 1 is reloaded.
				if (task_date.size() > 0) {
					task_date.clear();
				}
				isLoadMore = false;
				list_task.setAdapter(taskListtAdapter);
				list_task.refresh();
			}
		} else {
			String msg = daten.optString("msg");
			// A login-required reply stores the returned SessionId and opens the login screen
			// instead of showing a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = daten.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// Only list requests need the refresh or load-more indicator ended; loading
				// requests leave the list alone.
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
		// On a network failure, whichever indicator is active (load-more or refresh) is ended, so
		// the list does not stay in a loading state.
		if (url.contains("/vehicle/findDispatchList.do")) {
			if (isLoadMore)
				list_task.stopLoadMore();
			else
				list_task.setRefreshFail("加载失败");
		}
	}

	/**
	 * Requests one page of 10 dispatches with dispatchStatus 1; the reply is handled in
	 * progressSuccess.
	 */
	private void getWeitLanhuoDate(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		params.put("dispatchStatus", 1);
		HttpUtils.post(getActivity(), "/vehicle/findDispatchList.do", params,
				requestServerHandler);
	}

	@Override
	public void showDetail(String orderId, int orderState,
			String disPathchOrderId) {
		// Request code 1101 links the detail screen's result to onActivityResult.
		Intent intent = new Intent(CommomFragment.mActivity.get(),
				TaskDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("dispatchNo", disPathchOrderId);
		startActivityForResult(intent, 1101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1101 and 1102 both reload the list from page 1; 1102 also shows the GPS
		// notice when gpsStatusCode is 2.
		if (1101 == requestCode && 1101 == resultCode) {
			if (task_date.size() > 0) {
				task_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
		} else if (1101 == requestCode && 1102 == resultCode) {
			if (task_date.size() > 0) {
				task_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
			if (App.getInstance().gpsStatusCode == 2) {
				AppUtils.showDialogOneBtn(getActivity(),
						getString(R.string.tripnoopengps_text),
						R.string.confirm_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
			}
		}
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
	public void clickRight(final String orderId, final int orderState) {
		// The cancel button does nothing; only confirm sends the loading request for this order.
		AppUtils.showDialog(getActivity(),
				"确定您已经在现场并开始装货吗？",
				R.string.cancel_text, R.string.confirm_text, false, 8,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The progress prompt covers the request until its reply reaches
						// progressSuccess.
						showProgress(R.string.submit_prompt);
						RequestParams params = new RequestParams();
						params.add("SessionId", App.getInstance().sessionId);
						params.add("orderId", orderId);
						HttpUtils.post(getActivity(),
								"/order/canvassion.do", params,
								requestServerHandler);
					}
				});
	}
}
