/*
 * Shows the bills already applied for, paged from the server ten at a time in a pull-to-refresh
 * list. Refresh and load-more each wait one second, set isLoadMore and the page number, and call
 * getHasApplyDate. The shared response handler then uses isLoadMore to either replace dataList or
 * append to it. It takes currentPage and countPage from the reply to decide whether more pages can
 * load. The owning activity pushes a filter date through filterTime, which stops pending requests
 * and restarts from a refresh.
 */
package com.belmelix.ynhsj.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * 已申请电子回单列表
 * 
 */
@SuppressLint("SimpleDateFormat")
public class HasApplyBillFram extends CommomFragment implements
		BillApplyActivity.FilterInterfaceHas {

	private Handler handler;
	private LinearLayout ll_null_content;
	private ZrcListView list_bill; // 单据列表
    private ArrayList<Map<String, Object>> dataList;
	private BillAdapter billAdapter;
	private boolean isLoadMore = false;
	private int currentPage;
	private int countPage;
	private String filterTime = "";
	private SimpleDateFormat format;

	/**
	 * Registers this fragment as the activity's applied-tab filter callback; the no-argument form
	 * registers nothing, so an instance built with it gets no filter dates.
	 */
	public HasApplyBillFram(BillApplyActivity activity) {
		activity.setFilterInterfaceHas(this);
	}

	public HasApplyBillFram() {
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.has_apply_bill_list_layout;
	}

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		initRequestHandler(getActivity());
		filterTime = "";
		format = new SimpleDateFormat("yyyy-mm");
		list_bill = (ZrcListView) mLeak.findViewById(R.id.list_bill);
		ll_null_content = (LinearLayout) mLeak.findViewById(R.id.ll_null_content);
		dataList = new ArrayList<Map<String, Object>>();
		// No selection list is passed, because BillAdapter reads one only in the not-applied mode.
		billAdapter = new BillAdapter(dataList, null, getActivity(), BillApplyActivity.FILTER_TYPE_HAS);
		list_bill.setAdapter(billAdapter);

		handler = new Handler();

		list_bill.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// A refresh always restarts at page 1 and clears isLoadMore, so the reply replaces
				// the list instead of extending it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getHasApplyDate(currentPage);
					}
				}, 1000);
			}
		});

		list_bill.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						// Load-more advances from the page the server last reported; for example,
						// a reply with currentPage 2 makes this request page 3.
						currentPage++;
						getHasApplyDate(currentPage);
					}
				}, 1000);

			}
		});

		isLoadMore = false;
		// Starts the first load through the refresh listener registered above.
		list_bill.refresh();
	}
	
	/**
	 * 获取申请完成电子回单
	 * @param currentPage
	 */
	private void getHasApplyDate(int currentPage){
		// A date containing a dash is parsed and re-formatted with format; if it fails to parse it
		// is cleared, and the request goes out with an empty selectApplyTime.
		if(StringUtils.isNotNull(filterTime) && filterTime.contains("-")){
			try {
				Date date = format.parse(filterTime);
				filterTime = format.format(date);
			} catch (ParseException e) {
				filterTime = "";
			}			
		}
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		params.put("selectApplyTime", filterTime);
		HttpUtils.post(getActivity(), "/billWithdraw/BillYesWithdraw.do", params, requestServerHandler);
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if (success) {
			if (url.contains("/billWithdraw/BillYesWithdraw.do")) {
				// The server's page numbers overwrite the local ones. With currentPage 2 and
				// countPage 5, load-more stays available; with 5 and 5, it stops.
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String jsonList = response.optString("result");
				if (isLoadMore) {
					List<Map<String, Object>> addList = AppUtils.jsonToList(jsonList);
					dataList.addAll(addList);
					billAdapter.notifyDataSetChanged();
					if (currentPage < countPage)
						list_bill.setLoadMoreSuccess();
					else
						list_bill.stopLoadMore();
				} else {
					// A refresh replaces the whole list and then toggles the empty-state view; a
					// reply with no records hides the list and shows ll_null_content.
					dataList.clear();
					List<Map<String, Object>> addList = AppUtils.jsonToList(jsonList);
					dataList.addAll(addList);
					billAdapter.notifyDataSetChanged();
					list_bill.setRefreshSuccess(App.getInstance().getString(
							R.string.loadsuccess_text));
					if (currentPage < countPage)
						list_bill.startLoadMore();
					else
						list_bill.stopLoadMore();
					if (dataList.size() <= 0) {
						list_bill.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_bill.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}

		} else {
			String msg = response.optString("msg");
			// On the server's not-logged-in message, the SessionId from the reply is stored before
			// the login screen opens.
			if ("请先登录".equals(msg)) {// 判断是否未登录
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// Other errors end whichever indicator isLoadMore says is running: load-more is
				// stopped, or the refresh is marked failed.
				if (url.contains("/billWithdraw/BillYesWithdraw.do")) {
					if (isLoadMore)
						list_bill.stopLoadMore();
					else
						list_bill.setRefreshFail("加载失败");
				}
			}
		}
	}

	/**
	 * 加载失败
	 * 
	 * @param context
	 * @param url
	 * @param throwable
	 */
	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// A request failure ends the running indicator the same way as an error reply.
		if (url.contains("/billWithdraw/BillYesWithdraw.do")) {
			if (isLoadMore)
				list_bill.stopLoadMore();
			else
				list_bill.setRefreshFail("加载失败");
		}

	}

	@Override
	public void filterTime(String date) {
		// The new date is checked and normalised in getHasApplyDate on the next request. Resetting
		// the adapter and calling refresh reloads page 1 with that date.
		this.filterTime = date;
		HttpUtils.stop(getActivity(), true);
		isLoadMore = false;
		list_bill.setAdapter(billAdapter);
		list_bill.refresh();
	}

}
