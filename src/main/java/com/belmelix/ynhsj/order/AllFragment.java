/*
 * Shows a paged, pull-to-refresh list of orders fetched from /order/findOrderListShipper.do with
 * orderStatus 0, and lets the user act on single orders. Refresh and load-more gestures on the
 * ZrcListView schedule getWeitOrdersDate one second later, and that method posts the request.
 * progressSuccess and progressFail then fill order_date, update the adapter and close the list's
 * refresh or load-more state. isLoadMore, currentPage and countPage are shared between these
 * steps: the delayed runnables set them before each request and the callbacks read them. Accept
 * and canvassion actions from clickRight, and results from the detail or sign screens, all end by
 * clearing the list and calling refresh, which restarts at page 1.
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

public class AllFragment extends CommomFragment implements TaskListListAdapter.HistoryDetailInterface {
    /**
     * Rows shown by taskListListAdapter. The list is only cleared or appended to in place, never
     * reassigned, and each change is followed by notifyDataSetChanged or a refresh.
     */
    private ArrayList<Map<String, Object>> order_date;
    private ZrcListView list_task;
    private LinearLayout ll_null_content;
    private Handler handler;
    /**
     * True while the pending list request is a load-more. The callbacks then append rows instead
     * of replacing them, and close the load-more indicator instead of the refresh one.
     */
    private boolean isLoadMore = false;
    /**
     * Page being requested. On success it is overwritten by the server's currentPage and compared
     * with countPage to decide whether more pages remain.
     */
    private int currentPage;
    private int countPage;
    private TaskListListAdapter taskListListAdapter;

    @Override
    public int getFlagmentLayout() {
        return R.layout.order_list_layout;
    }

    @Override
    public void initContent() {
        CommomFragment.newInstance(getActivity());
        // Set up before refresh() below, because every request posted here reports back through
        // requestServerHandler.
        initRequestHandler(getActivity());
        list_task = (ZrcListView) mLeak.findViewById(R.id.list_task);
        ll_null_content = (LinearLayout) mLeak.findViewById(R.id.ll_null_content);
        order_date = new ArrayList<>();
        taskListListAdapter = new TaskListListAdapter(getActivity(), order_date);
        taskListListAdapter.setHistoryDetailInterface(this);
        list_task.setAdapter(taskListListAdapter);
        handler = new Handler();

        list_task.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Waits 1000 ms after the pull gesture starts. A refresh always restarts at page 1
                // and clears isLoadMore, so its response replaces the whole list.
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
                // Load-more advances currentPage before posting. For example, after page 2 has
                // loaded, the request asks for page 3 with the same page size of 10.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadMore = true;
                        currentPage++;
                        getWeitOrdersDate(currentPage);
                    }
                }, 1000);
            }
        });
        isLoadMore = false;
        // Starting a refresh fires the refresh listener above, so the first page is requested one
        // second after the content is set up.
        list_task.refresh();
    }

    @Override
    public void progressSuccess(String request, JSONObject object) {
        super.progressSuccess(request, object);
        boolean success = object.optBoolean("success");
        if (success) {
            if (request.contains("/order/findOrderListShipper.do")) {//获取订单列表
                currentPage = object.optInt("currentPage");
                countPage = object.optInt("countPage");
                String result = object.optString("result");
                if (isLoadMore) {
                    order_date.addAll(AppUtils.jsonToList(result));
                    taskListListAdapter.notifyDataSetChanged();
                    // More pages remain while the server's currentPage is below countPage. With
                    // currentPage 2 and countPage 3, load-more stays enabled; with 3 of 3 it is
                    // stopped.
                    if (currentPage < countPage) {
                        list_task.setLoadMoreSuccess();
                    } else {
                        list_task.stopLoadMore();
                    }
                } else {
                    // A refresh replaces all rows with the first page rather than appending.
                    order_date.clear();
                    order_date.addAll(AppUtils.jsonToList(result));
                    taskListListAdapter.notifyDataSetChanged();
                    list_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
                    if (currentPage < countPage) {
                        list_task.startLoadMore();
                    } else {
                        list_task.stopLoadMore();
                    }
                    // The empty-content view is toggled only after a refresh, so an empty
                    // load-more page leaves the current rows visible.
                    if (order_date.size() <= 0) {
                        list_task.setVisibility(View.GONE);
                        ll_null_content.setVisibility(View.VISIBLE);
                    } else {
                        list_task.setVisibility(View.VISIBLE);
                        ll_null_content.setVisibility(View.GONE);
                    }
                }
            } else if (request.contains("/order/acceptOrder.do")) {//接单
                ToastUtils.showShort("接单成功！");
                // After a successful accept, the rows are cleared, the adapter is set again and a
                // refresh is started, so the list reloads from page 1 with the order's new state.
                if (order_date.size() > 0) {
                    order_date.clear();
                }
                isLoadMore = false;
                list_task.setAdapter(taskListListAdapter);
                list_task.refresh();
            } else if (request.contains("/order/canvassion.do")) {//揽货
                ToastUtils.showShort("揽货成功，请保持APP打开状态，直到定位结束！");
                AppUtils.playMusic(getContext(), R.raw.canvassing);
                // When App's gpsStatusCode is 2, a one-button dialog showing tripnoopengps_text is
                // added on top of the toast and sound; its click listener has an empty body.
                if (App.getInstance().gpsStatusCode == 2) {
                    AppUtils.showDialogOneBtn(getContext(), getContext().getString(R.string.tripnoopengps_text), R.string.confirm_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                if (order_date.size() > 0) {
                    order_date.clear();
                }
                isLoadMore = false;
                list_task.setAdapter(taskListListAdapter);
                list_task.refresh();
            }
        } else {
            String text = object.optString("msg");
            // For this fixed login message, the SessionId returned with it is stored and
            // LoginActivity is opened. No list indicator is reset on this path.
            if ("请先登录".equals(text)) {
                App.getInstance().sessionId = object.optString("SessionId");
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(text);
                // Only a failed list request closes the refresh or load-more indicator. Failed
                // accept or canvassion requests just show the server's msg.
                if (request.contains("/order/findOrderListShipper.do")) {//获取订单列表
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
    public void progressFail(Context context, String request, Throwable error) {
        super.progressFail(context, request, error);
        // On a transport failure, only a list request resets an indicator, chosen by isLoadMore.
        // Other requests change nothing in this method.
        if (request.contains("/order/findOrderListShipper.do")) {//获取订单列表
            if (isLoadMore) {
                list_task.stopLoadMore();
            } else {
                list_task.setRefreshFail("加载失败");
            }
        }
    }

    //获取订单列表
    private void getWeitOrdersDate(int page) {
        HttpUtils.stop(getActivity(), true);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        // Every list request asks for 10 rows per page, with orderStatus 0 and the stored
        // SessionId.
        params.put("pageSize", 10);
        params.put("currentPage", page);
        params.put("orderStatus", 0);
        HttpUtils.post(getActivity(), "/order/findOrderListShipper.do", params, requestServerHandler);
    }

    @Override
    public void showDetail(String orderId, int orderState, int payState) {
        // Started with request code 1101, so onActivityResult can reload the list when the detail
        // screen returns.
        Intent intent = new Intent(CommomFragment.mActivity.get(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderState", orderState);
        intent.putExtra("payState", payState);
        startActivityForResult(intent, 1101);
    }

    @Override
    public void clickRight(final String orderId, int orderState) {
        // The Intent is used only in the orderState 11 case. Any state other than 3, 6 and 11 does
        // nothing.
        Intent intent = new Intent();
        switch (orderState) {
            case 3:
                // For orderState 3 a confirm dialog is shown. Its cancel listener is empty; the
                // confirm listener shows a progress prompt and posts /order/acceptOrder.do, whose
                // reply progressSuccess handles.
                AppUtils.showDialog(getContext(), "确认接受此订单吗？", R.string.cancel_text, R.string.confirm_text, false, 8, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(R.string.request_prompt);
                        RequestParams params = new RequestParams();
                        params.add("SessionId", App.getInstance().sessionId);
                        params.add("orderId", orderId);
                        HttpUtils.post(getContext(), "/order/acceptOrder.do", params, requestServerHandler);
                    }
                });
                break;
            case 6:
                // orderState 6 follows the same confirm-then-post pattern, posting
                // /order/canvassion.do.
                AppUtils.showDialog(getActivity(), "确定您已经在现场并开始装货吗？", R.string.cancel_text, R.string.confirm_text, false, 8, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(R.string.submit_prompt);
                        RequestParams params = new RequestParams();
                        params.add("SessionId", App.getInstance().sessionId);
                        params.add("orderId", orderId);
                        HttpUtils.post(getActivity(), "/order/canvassion.do", params, requestServerHandler);
                    }
                });
                break;
            case 11:
                // orderState 11 opens SignActivity with request code 1101, so its result goes
                // through the same reload path in onActivityResult.
                intent.putExtra("orderId", orderId);
                intent.setClass(getActivity(), SignActivity.class);
                startActivityForResult(intent, 1101);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1101 and 1102 for request 1101 trigger the same reload: clear the rows,
        // reattach the adapter and refresh from page 1. Any other combination is ignored.
        if (1101 == requestCode && 1101 == resultCode) {//订单状态变化后刷新列表
            if (order_date.size() > 0) {
                order_date.clear();
            }
            isLoadMore = false;
            list_task.setAdapter(taskListListAdapter);
            list_task.refresh();
        } else if (1101 == requestCode && 1102 == resultCode) {
            if (order_date.size() > 0) {
                order_date.clear();
            }
            isLoadMore = false;
            list_task.setAdapter(taskListListAdapter);
            list_task.refresh();
        }
    }
}
