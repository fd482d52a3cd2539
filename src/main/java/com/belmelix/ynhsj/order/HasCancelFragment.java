/*
 * Shows a paged, pull-to-refresh list of orders requested from /order/findOrderListShipper.do with
 * orderStatus 1; tapping a row opens its detail screen. A refresh or load-more gesture posts
 * getDate after one second. The network callbacks then either replace order_date with the first
 * page or append the next one, depending on isLoadMore. They use the server's currentPage and
 * countPage to decide whether load-more stays enabled.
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

public class HasCancelFragment extends CommomFragment implements TaskListListAdapter.HistoryDetailInterface {

    /**
     * Backing rows for taskListListAdapter. They are changed only by clear and addAll before
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> order_date;
    private ZrcListView list_task;
    private LinearLayout ll_null_content;
    private Handler handler;
    /**
     * Set by the delayed runnables before each request and read by the callbacks to choose between
     * append and replace.
     */
    private boolean isLoadMore = false;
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
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh waits one second, then requests page 1 as a replacement for
                        // the whole list.
                        isLoadMore = false;
                        currentPage = 1;
                        getDate(currentPage);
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
                        // Load-more bumps currentPage before posting; for example, page 3 follows
                        // page 2.
                        isLoadMore = true;
                        currentPage++;
                        getDate(currentPage);
                    }
                }, 1000);
            }
        });
        isLoadMore = false;
        // Kicks off the first load through the refresh listener.
        list_task.refresh();
    }

    @Override
    public void progressSuccess(String request, JSONObject object) {
        super.progressSuccess(request, object);
        // Successful replies from endpoints other than the list request fall through with no
        // effect here.
        boolean success = object.optBoolean("success");
        if (success) {
            if (request.contains("/order/findOrderListShipper.do")) {//获取订单列表
                currentPage = object.optInt("currentPage");
                countPage = object.optInt("countPage");
                String result = object.optString("result");
                if (isLoadMore) {
                    order_date.addAll(AppUtils.jsonToList(result));
                    taskListListAdapter.notifyDataSetChanged();
                    // Load-more stays open only while currentPage is below countPage; for example,
                    // 4 of 5 keeps it, 5 of 5 stops it.
                    if (currentPage < countPage) {
                        list_task.setLoadMoreSuccess();
                    } else {
                        list_task.stopLoadMore();
                    }
                } else {
                    order_date.clear();
                    order_date.addAll(AppUtils.jsonToList(result));
                    taskListListAdapter.notifyDataSetChanged();
                    list_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
                    if (currentPage < countPage) {
                        list_task.startLoadMore();
                    } else {
                        list_task.stopLoadMore();
                    }
                    // An empty first page hides the list and shows ll_null_content; a load-more
                    // never toggles this view.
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
            String text = object.optString("msg");
            // On this fixed login message, the new SessionId is saved and LoginActivity is
            // started.
            if ("请先登录".equals(text)) {
                App.getInstance().sessionId = object.optString("SessionId");
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                // Other failures show the server's msg and end whichever indicator isLoadMore
                // selects.
                ToastUtils.showShort(text);
                if (isLoadMore) {
                    list_task.stopLoadMore();
                } else {
                    list_task.setRefreshFail("加载失败");
                }
            }
        }
    }

    @Override
    public void progressFail(Context context, String request, Throwable error) {
        super.progressFail(context, request, error);
        // Network failure ends the refresh or load-more indicator for any request.
        if (isLoadMore) {
            list_task.stopLoadMore();
        } else {
            list_task.setRefreshFail("加载失败");
        }
    }

    //加载已取消的订单
    private void getDate(int page) {
        HttpUtils.stop(getActivity(),true);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        params.put("pageSize", 10);
        params.put("currentPage", page);
        // Requests 10 rows per page with orderStatus 1.
        params.put("orderStatus", 1);
        HttpUtils.post(getActivity(), "/order/findOrderListShipper.do", params, requestServerHandler);
    }

    @Override
    public void showDetail(String orderId, int orderState,int payState) {
        Intent intent = new Intent(CommomFragment.mActivity.get(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderState", orderState);
        intent.putExtra("payState", payState);
        // Passes id, order state and payment state to OrderDetailActivity under request code 1101.
        startActivityForResult(intent, 1101);
    }

    @Override
    public void clickRight(String orderId, int orderState) {

    }
}
