/*
 * Shows a paged, pull-to-refresh list of dispatch tasks requested with status 3, using the same
 * load, append and reload flow as the all-tasks list. Refresh and load-more run one second after
 * the gesture and call getWeiSignDate. progressSuccess appends or replaces rows according to
 * isLoadMore, and progressFail ends whichever indicator is running. Row actions call the contact's
 * phone, open the task's details or open SignActivity, and a return with request code 1101 and
 * result 1101 or 1102 reloads from page 1.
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

public class HasSignTaskFragment extends CommomFragment implements TaskListtAdapter.HistoryDetailInterface {
	
	private ZrcListView list_task;
	
	private TaskListtAdapter taskListtAdapter;
	
	/**
	 * Page number sent with the last list request; it is overwritten by the server's currentPage
	 * when a page arrives.
	 */
	private int currentPage;
	
	private int countPage;
	
	private Handler handler;
	
	private LinearLayout ll_null_content;
	
	/**
	 * Set just before each list request; on success it selects append versus replace, and on error
	 * stopLoadMore versus setRefreshFail.
	 */
	private boolean isLoadMore = false;
	
	/**
	 * Shared with the adapter, so edits are made in place and announced with notifyDataSetChanged.
	 */
	private ArrayList<Map<String,Object>> order_date;

	@Override
	public int getFlagmentLayout() {
		return R.layout.order_list_layout;
	}

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		initRequestHandler(getActivity());
		list_task = (ZrcListView) mLeak.findViewById(R.id.list_task);
		ll_null_content = (LinearLayout) mLeak.findViewById(R.id.ll_null_content);
		order_date = new ArrayList<Map<String,Object>>();
		taskListtAdapter = new TaskListtAdapter(getActivity(), order_date);
		taskListtAdapter.setHistoryDetailInterface(this);
		list_task.setAdapter(taskListtAdapter);
		handler = new Handler();
		list_task.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// One-second delay before the request; resetting to page 1 and clearing isLoadMore
				// makes the response replace every row.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getWeiSignDate(1);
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
						// The next page is the current one plus one, e.g. 2 becomes 3, sent before
						// any response confirms it.
						isLoadMore = true;
						currentPage+=1;
						getWeiSignDate(currentPage);
					}
				}, 1000);
			}
		});
		isLoadMore = false;
		list_task.refresh();
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if(success){
			// On success only list responses are handled; any other URL reaches only the parent's
			// progressSuccess.
			if (url.contains("/vehicle/findDispatchList.do")) {
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String jsonList = response.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListtAdapter.notifyDataSetChanged();
					// More pages remain while currentPage is below countPage, e.g. 1 of 2 keeps
					// load-more and 2 of 2 stops it.
					if (currentPage < countPage) {
						list_task.setLoadMoreSuccess();
					} else {
						list_task.stopLoadMore();
					}
				}else {
					order_date.clear();
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListtAdapter.notifyDataSetChanged();
					list_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));

					if (currentPage < countPage) {
						list_task.startLoadMore();
					} else {
						list_task.stopLoadMore();
					}
					// Swaps in the empty-state layout when the refreshed page has no rows.
					if (order_date.size() <= 0) {
						list_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}
		}else {
			String msg = response.optString("msg");
			// A login prompt from the server stores the returned SessionId and opens LoginActivity
			// instead of showing a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				if (url.contains("/vehicle/findDispatchList.do")) {
					if (isLoadMore) {
						list_task.stopLoadMore();
					}else {
						list_task.setRefreshFail("加载失败");
					}
				}
			}
		}
	}
	
	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// Network failure path; only the list request has an indicator to end.
		if (url.contains("/vehicle/findDispatchList.do")) {
			if (isLoadMore) {
				list_task.stopLoadMore();
			}else {
				list_task.setRefreshFail("加载失败");
			}
		}
	}
	
	private void getWeiSignDate(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		// 用户的sessionId
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		//全部	0、未衔接 1、已衔接 2、进入作业 3、已签收
		params.put("dispatchStatus", 3);
		HttpUtils.post(getActivity(), "/vehicle/findDispatchList.do", params,
				requestServerHandler);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int resultCode_back = 1101;
		// For request 1101, results 1101 and 1102 both drop the rows and refresh from page 1.
		if (resultCode_back == requestCode && resultCode_back == resultCode) {
			
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
		}else if (resultCode_back == requestCode && 1102 == resultCode) {
			if (order_date.size() > 0) {
				order_date.clear();
			}
			isLoadMore = false;
			list_task.setAdapter(taskListtAdapter);
			list_task.refresh();
		}
	}

	@Override
	public void showDetail(String orderId,int orderState,String disPathchOrderId) {
			Intent intent = new Intent(CommomFragment.mActivity.get(), TaskDetailActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("dispatchNo", disPathchOrderId);
			startActivityForResult(intent, 1101);
	}

	@Override
	public void clickLeft(String contact,String mobile,String tellPhone) {
		// When both numbers are missing a toast is shown; otherwise mobile is dialled, falling
		// back to tellPhone.
		if (StringUtils.isNull(mobile)&&StringUtils.isNull(tellPhone)) {
			ToastUtils.showShort("未发现联系方式，请找其他方式联系！");
		}else {
			String callphone = "";
			if (StringUtils.isNull(mobile)) {
				callphone = tellPhone;
			}else {
				callphone = mobile;
			}
			callA(getActivity(),callphone);
		}
	}

	/**
	 * Every row's right action opens SignActivity for the order, whatever its state, with request
	 * code 1101 so that a result reloads the list.
	 */
	@Override
	public void clickRight(final String orderId, int orderState) {
		Intent intent=new Intent();
		intent.putExtra("orderId", orderId);
		intent.setClass(getActivity(), SignActivity.class);
		startActivityForResult(intent,1101);
	}

}
