/*
 * Shows a paged, pull-to-refresh list of bills not yet applied for withdrawal, lets the user tick
 * bills, totals the ticked amounts and submits a withdrawal request for them. The refresh and
 * load-more listeners call getNeverApplyDate, and its reply arrives in progressSuccess, which
 * rebuilds or extends the parallel lists dataList and selectList. The apply button first requests
 * bank info; that reply opens a confirmation dialog whose button calls applyBill, and the success
 * dialog of that request reloads page one. isLoadOver blocks select-all and apply while a list
 * request is pending.
 */
package com.belmelix.ynhsj.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@SuppressLint("SimpleDateFormat")
public class NeverApplyBillFram extends CommomFragment implements View.OnClickListener, BillApplyActivity.FilterInterfaceNever, BillAdapter.CheckedChangeInterface {

	private ZrcListView list_bill;
	private CheckBox cb_select_all;
	private ArrayList<Map<String, Object>> dataList;
	/**
	 * One checkbox state per row, kept at the same length and order as dataList, because
	 * changeView and the adapter read both lists by index.
	 */
	private ArrayList<Boolean> selectList;
	private BillAdapter billAdapter;
	private Handler handler;
	private boolean isLoadMore = false;
	private int countPage;
	private int currentPage;
	private String filterTime = "";
	private LinearLayout ll_null_content;
	private TextView tv_bill_money;
	private Button btn_prensentation;
	private double selectedMoney = 0;
	/**
	 * ID values of the ticked rows, rebuilt by changeView and joined by applyBill into the
	 * request.
	 */
	private List<String> selectedList;
	/**
	 * Set false when a refresh or load-more starts and true again when its reply or failure
	 * arrives.
	 */
	private boolean isLoadOver = true;
	private SimpleDateFormat format;

	@Override
	public int getFlagmentLayout() {
		return R.layout.never_apply_bill_list_layout;
	}

	@Override
	public void initContent() {
		super.newInstance(this.getActivity());
		super.initRequestHandler(this.getActivity());
		filterTime = "";
		list_bill = (ZrcListView) super.mLeak.findViewById(R.id.list_bill);
		ll_null_content = (LinearLayout) super.mLeak.findViewById(R.id.ll_null_content);
		selectedList = new ArrayList<String>();
		format = new SimpleDateFormat("yyyy-mm");
		cb_select_all = (CheckBox) super.mLeak.findViewById(R.id.cb_select_all);
		tv_bill_money = (TextView) super.mLeak.findViewById(R.id.tv_bill_money);
		btn_prensentation = (Button) super.mLeak.findViewById(R.id.btn_prensentation);
		dataList = new ArrayList<Map<String, Object>>();
		// 初始化集合
		selectList = new ArrayList<Boolean>();
		// The adapter gets these same list instances, so later edits to dataList and selectList
		// show after notifyDataSetChanged.
		billAdapter = new BillAdapter(dataList, selectList, this.getActivity(), 1);
		billAdapter.setCheckedChangeInterface(this);
		list_bill.setAdapter(billAdapter);
		handler = new Handler();
		list_bill.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				isLoadOver = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// isLoadMore false makes progressSuccess replace the rows instead of
						// appending them.
						isLoadMore = false;
						currentPage = 1;
						getNeverApplyDate(1);
					}
				}, 1000);
			}
		});
		list_bill.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				isLoadOver = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						// This is only the page to request; progressSuccess overwrites currentPage
						// with the value the server returns.
						currentPage += 1;
						getNeverApplyDate(currentPage);
					}
				}, 1000);
			}
		});
		tv_bill_money.setText(new StringBuilder(this.getActivity().getResources().getString(R.string.yuan_symbol)).append(selectedMoney).toString());
		// 设置点击事件
		btn_prensentation.setOnClickListener(this);
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 全选或取消全选
				if (isLoadOver) {
					// Writes the new state into every row and then lets changeView recompute the
					// total and the selected IDs.
					for (int i = 0; i < selectList.size(); i++) {
						selectList.set(i, isChecked);
					}
					billAdapter.notifyDataSetChanged();
					changeView();
				}
			}
		});
		isLoadMore = false;
		// refresh() fires the refresh listener above, so the first page loads as soon as the
		// content is set up.
		list_bill.refresh();
	}

	/**
	 * 
	 * @Title getNeverApplyDate
	 * @Description 获取未申请提款的账单
	 */
	private void getNeverApplyDate(int currentPage) {
		// A filter containing a hyphen is parsed and reformatted with format; if parsing fails, an
		// empty filter is sent instead.
		if (StringUtils.isNotNull(filterTime) && filterTime.contains("-")) {
			try {
				Date date = format.parse(
						filterTime);
				filterTime = format.format(date);
			} catch (ParseException e) {
				filterTime = "";
			}
		}
		HttpUtils.stop(this.getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		params.put("selectTime", filterTime);
		HttpUtils.post(this.getActivity(), "/billWithdraw/BillNoWithdraw.do", params, requestServerHandler);
	}

	/**
	 * 
	 * @Title getBankInfo
	 * @Description 获取用户银行提款信息
	 */
	private void getBankInfo() {
		HttpUtils.stop(this.getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this.getActivity(), "/billWithdraw/BankShow.do", params, requestServerHandler);
	}

	/**
	 * 
	 * @Title applyBill
	 * @Description 发起提款申请
	 */
	private void applyBill() {
		String ids = "";
		// Builds a comma-joined ID string, e.g. ["7","9"] gives ",7,9" and then "7,9" after the
		// substring; it expects at least one ID, which onClick checks.
		for (int i = 0; i < selectedList.size(); i++) {
			ids = new StringBuilder(ids).append(",").append(selectedList.get(i)).toString();
		}
		ids = ids.substring(1, ids.length());
		HttpUtils.stop(this.getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("IDS", ids);
		HttpUtils.post(this.getActivity(), "/billWithdraw/BillapplyMoney.do", params, requestServerHandler);
	}

	/**
	 * Registers this fragment with the activity so that filterTime is called when the date filter
	 * changes; the no-argument constructor leaves it unregistered.
	 */
	public NeverApplyBillFram(BillApplyActivity billApplyActivity) {
		billApplyActivity.setFilterInterfaceNever(this);
	}

	public NeverApplyBillFram() {
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// All three requests share this handler, and the branch is chosen by the URL.
		boolean success = response.optBoolean("success");
		if (success) {
			if (url.contains("/billWithdraw/BillNoWithdraw.do")) {
				// 获取未申请提款的账单
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String jsonList = response.optString("result");
				// Load-more appends the new rows and one false state per row, keeping both lists
				// aligned; e.g. currentPage 2 of countPage 3 still allows more loading.
				if (isLoadMore) {
					// 加载数据
					List<Map<String, Object>> addList = AppUtils.jsonToList(jsonList);
					dataList.addAll(addList);
					// 设置是否选择
					ArrayList<Boolean> booleanList = new ArrayList<Boolean>();
					for (int i = 0; i < addList.size(); i++) {
						booleanList.add(i, false);
					}
					selectList.addAll(booleanList);
					billAdapter.notifyDataSetChanged();
					if (currentPage < countPage) {
						list_bill.setLoadMoreSuccess();
					} else {
						list_bill.stopLoadMore();
					}
				} else {
					// A refresh drops all rows, selections and the total and unticks select-all
					// before adding the first page.
					dataList.clear();
					selectList.clear();
					selectedList.clear();
					cb_select_all.setChecked(false);
					selectedMoney = 0;
					tv_bill_money.setText(new StringBuilder(this.getActivity().getResources().getString(R.string.yuan_symbol)).append(selectedMoney).toString());
					List<Map<String, Object>> addList = AppUtils.jsonToList(jsonList);
					dataList.addAll(addList);
					// 设置是否选择
					ArrayList<Boolean> booleanList = new ArrayList<Boolean>();
					for (int i = 0; i < addList.size(); i++) {
						booleanList.add(i, false);
					}
					selectList.addAll(booleanList);
					billAdapter.notifyDataSetChanged();
					list_bill.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
					if (currentPage < countPage) {
						list_bill.startLoadMore();
					} else {
						list_bill.stopLoadMore();
					}
					// An empty result swaps the list for the empty-content view.
					if (dataList.size() <= 0) {
						list_bill.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_bill.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
				isLoadOver = true;
			} else if (url.contains("/billWithdraw/BankShow.do")) {
				// 获取用户银行提款信息
				try {
					JSONObject result = response;
					// Shows openAccount followed by bankNo in full-width parentheses, using empty
					// text for missing keys.
					String bankInfo = new StringBuilder(result.optString("openAccount", "")).append("（").append(result.optString("bankNo", "")).append("）").toString();
					// Recomputes selectedMoney so that the dialog shows the current total.
					changeView();
					AppUtils.showDialogForBill(this.getActivity(), R.string.alert, AppUtils.formatMoney(selectedMoney), false, bankInfo, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							applyBill();
						}
					});
				} catch (Exception e) {
					ToastUtils.showShort("数据异常!");
				}
			} else if (url.contains("/billWithdraw/BillapplyMoney.do")) {
				// 发起申请
				AppUtils.showDialoSuccess(this.getActivity(), R.drawable.success_icon, R.string.withdrawalssuccess_text, R.string.tripwithdrawalscontent_text,
						AppUtils.formatMoney(selectedMoney), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 点击对话框事件
								isLoadMore = false;
								// Resetting the adapter and refreshing reloads page one, which
								// also clears the selection and the total.
								list_bill.setAdapter(billAdapter);
								list_bill.refresh();
							}
						});
			}
		} else {
			String msg = response.optString("msg");
			// On this exact login message, the SessionId from the reply is stored and
			// LoginActivity is opened; other messages are shown, and a pending list refresh or
			// load is ended.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(this.getActivity(), LoginActivity.class);
				this.startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				if (url.contains("/billWithdraw/BillNoWithdraw.do")) {
					// 设置刷新和加载都失败
					if (isLoadMore) {
						list_bill.stopLoadMore();
					} else {
						list_bill.setRefreshFail("加载失败");
					}
				}
			}
			isLoadOver = true;
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// Only the bill-list request has a spinner to end, but isLoadOver is reset whatever the
		// URL.
		if (url.contains("/billWithdraw/BillNoWithdraw.do")) {
			if (isLoadMore) {
				list_bill.stopLoadMore();
			} else {
				list_bill.setRefreshFail("加载失败");
			}
		}
		isLoadOver = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prensentation:
			// 点击申请
			if (isLoadOver) {
				if (selectedList.size() > 0) {
					this.getBankInfo();
				} else {
					ToastUtils.showShort(R.string.never_select);
				}
			}
			break;
		}
	}

	/**
	 * 
	 * @Title changeView
	 * @Description 修改选择界面
	 */
	private void changeView() {
		// Sums TRADEAMOUNT over the checked rows, counting unparseable amounts as 0; e.g. ticked
		// rows of 12.5 and 30 give 42.5 and two IDs.
		selectedMoney = 0;
		selectedList.clear();
		for (int i = 0; i < selectList.size(); i++) {
			boolean isChecked = selectList.get(i);
			double temp = 0.00;
			try {
				temp = Double.parseDouble(dataList.get(i).get("TRADEAMOUNT").toString());
			} catch (Exception e) {

			}
			if (isChecked) {
				selectedMoney += temp;
				selectedList.add(dataList.get(i).get("ID").toString());
			}
		}
		// The select-all box is checked when every row is selected (including when there are no
		// rows at all) and unchecked when none is; a partial selection leaves it unchanged.
		// Calling setChecked runs its listener, which writes the same state back and recomputes
		// once more.
		if (selectedList.size() == dataList.size()) {
			cb_select_all.setChecked(true);
			cb_select_all.setText(this.getActivity().getResources().getString(R.string.select_all_canlse));
		} else if (selectedList.size() == 0) {
			cb_select_all.setChecked(false);
			cb_select_all.setText(this.getActivity().getResources().getString(R.string.select_all));
		}
		tv_bill_money.setText(new StringBuilder(this.getActivity().getResources().getString(R.string.yuan_symbol)).append(AppUtils.formatMoney(selectedMoney)).toString());
	}

	@Override
	public void filterTime(String date) {
		// Stores the new filter, switches to page-one mode and lets the refresh listener send the
		// request.
		filterTime = date;
		HttpUtils.stop(this.getActivity(), true);
		isLoadMore = false;
		list_bill.setAdapter(billAdapter);
		list_bill.refresh();
	}

	@Override
	public void onChanged(int position, boolean isChecked) {
		// 选择状态改变后
		changeView();
	}

}
