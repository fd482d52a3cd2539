/*
 * Shows a paged, pull-to-refresh list of dispatch tasks requested with status 0. From a row the
 * driver can call a contact, open the task's details, confirm loading or open the signing screen.
 * Refresh and load-more gestures wait one second, then call getWeiSignDate, whose response arrives
 * in progressSuccess or progressFail. The isLoadMore flag is set just before each request and
 * tells those callbacks whether to append the returned page or replace the list. After a confirmed
 * load, or when a detail or signing screen returns with result 1101 or 1102, the list is cleared
 * and refreshed from page 1.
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

public class AllTaskFragment extends CommomFragment implements TaskListtAdapter.HistoryDetailInterface {
	
	private ZrcListView list_task;
	
	private TaskListtAdapter taskListtAdapter;
	
	/**
	 * Page last requested; once a page arrives, the page number the server reports. Load-more asks
	 * for this value plus one.
	 */
	private int currentPage;
	
	/**
	 * Total page count reported by the server; load-more stays enabled only while currentPage is
	 * below it.
	 */
	private int countPage;
	
	private Handler handler;
	
	private LinearLayout ll_null_content;
	
	/**
	 * True while the pending list request is a load-more, so its result is appended and its error
	 * only stops load-more instead of marking the refresh as failed.
	 */
	private boolean isLoadMore = false;
	
	/**
	 * Rows shown by the list; the same instance is given to the adapter, so it is changed in place
	 * and followed by notifyDataSetChanged rather than replaced.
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
				// The request is sent after a one-second delay; isLoadMore and currentPage are
				// reset here so the response replaces the list starting at page 1.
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
						isLoadMore = true;
						// Incremented before the response arrives; progressSuccess then overwrites
						// it with the server's page number.
						currentPage+=1;
						getWeiSignDate(currentPage);
					}
				}, 1000);
			}
		});
		// Cleared before the first refresh so that its response is treated as a replacement rather
		// than appended.
		isLoadMore = false;
		list_task.refresh();
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		boolean success = response.optBoolean("success");
		if(success){
			if (url.contains("/vehicle/findDispatchList.do")) {
				// Example: currentPage 2 with countPage 3 keeps load-more available, while
				// currentPage 3 of 3 stops it.
				currentPage = response.optInt("currentPage");
				countPage = response.optInt("countPage");
				String jsonList = response.optString("result");
				if (isLoadMore) {
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListtAdapter.notifyDataSetChanged();
					if (currentPage < countPage) {
						list_task.setLoadMoreSuccess();
					} else {
						list_task.stopLoadMore();
					}
				}else {
					// A refresh replaces all rows; the empty-state view is shown only when the new
					// page has no rows.
					order_date.clear();
					order_date.addAll(AppUtils.jsonToList(jsonList));
					taskListtAdapter.notifyDataSetChanged();
					list_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));

					if (currentPage < countPage) {
						list_task.startLoadMore();
					} else {
						list_task.stopLoadMore();
					}
					if (order_date.size() <= 0) {
						list_task.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						list_task.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}else if(url.contains("/order/canvassion.do")){
				ToastUtils.showShort("揽货成功，请保持APP打开状态，直到定位结束！");
				AppUtils.playMusic(getContext(), R.raw.canvassing);
				// A toast and a sound come first; the extra dialog appears only when gpsStatusCode
				// is 2, and its button handler is empty.
				if(App.getInstance().gpsStatusCode==2){
					AppUtils.showDialogOneBtn(getContext(), getContext().getString(R.string.tripnoopengps_text),
							R.string.confirm_text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				// After a confirmed load the rows are dropped and the adapter reattached, so the
				// refresh starts again from page 1 and shows the task's new state.
				if (order_date.size() > 0) {
					order_date.clear();
				}
				isLoadMore = false;
				list_task.setAdapter(taskListtAdapter);
				list_task.refresh();
			}
		}else {
			String msg = response.optString("msg");
			// When the server message equals this login prompt, the SessionId in the response is
			// stored and LoginActivity is opened; any other message is toasted.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// Only the list request leaves a refresh or load-more indicator running, so only
				// that request ends one here.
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
		// Network failure path; for list requests it ends the refresh or load-more indicator, and
		// other URLs get only the super call.
		if (url.contains("/vehicle/findDispatchList.do")) {
			if (isLoadMore) {
				list_task.stopLoadMore();
			}else {
				list_task.setRefreshFail("加载失败");
			}
		}
	}
	
	/**
	 * The parameter shadows the field; callers pass either 1 or the already incremented field.
	 * Each request asks for 10 rows, and HttpUtils.stop is called before every post.
	 */
	private void getWeiSignDate(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		// 用户的sessionId
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", 10);
		params.put("currentPage", currentPage);
		//全部	0、未衔接 1、已衔接 2、进入作业 3、已签收
		params.put("dispatchStatus", 0);
		HttpUtils.post(getActivity(), "/vehicle/findDispatchList.do", params,
				requestServerHandler);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int resultCode_back = 1101;
		// Only request code 1101 is handled, which both showDetail and the signing screen use;
		// result codes 1101 and 1102 both clear and reload the list, and any other result leaves
		// it unchanged.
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
			// Builds the intent from the activity held by CommomFragment.mActivity and passes the
			// order id and dispatch number. It starts with 1101 so that onActivityResult reloads
			// the list on return.
			Intent intent = new Intent(CommomFragment.mActivity.get(), TaskDetailActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("dispatchNo", disPathchOrderId);
			startActivityForResult(intent, 1101);
	}

	@Override
	public void clickLeft(String contact,String mobile,String tellPhone) {
		if (StringUtils.isNull(mobile)&&StringUtils.isNull(tellPhone)) {
			ToastUtils.showShort("未发现联系方式，请找其他方式联系！");
		}else {
			// Mobile is preferred; tellPhone is dialled only when StringUtils.isNull reports
			// mobile missing, e.g. mobile null and tellPhone set calls tellPhone.
			callA(getActivity(),StringUtils.isNull(mobile) ? tellPhone : mobile);
		}
	}

    @Override
    public void clickRight(final String orderId, int orderState) {
        Intent intent=new Intent();
        // State 6 asks for confirmation before posting the load confirmation to
        // /order/canvassion.do; state 11 opens SignActivity with request code 1101; other states
        // do nothing.
        switch (orderState) {
            case 6:
                AppUtils.showDialog(getActivity(), "确定您已经在现场并开始装货吗？",
                        R.string.cancel_text, R.string.confirm_text, false, View.GONE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs from the confirm button only; the cancel handler above is
                                // empty. The response is handled in progressSuccess under the
                                // canvassion branch.
                                showProgress(R.string.submit_prompt);
                                RequestParams params = new RequestParams();
                                params.add("SessionId", App.getInstance().sessionId);
                                params.add("orderId", orderId);
                                HttpUtils.post(getActivity(), "/order/canvassion.do",
                                        params, requestServerHandler);

                            }
                        });
                break;
            case 11:
                intent.putExtra("orderId", orderId);
                intent.setClass(getActivity(), SignActivity.class);
                startActivityForResult(intent, 1101);
                break;

            default:
                break;
        }
    }

}
