/*
 * Shows the shipper's orders filtered by orderStatus 11 in a pull-to-refresh, load-more list, and
 * opens SignActivity for an order from its right-hand action. Refresh and load-more listeners set
 * isLoadMore and currentPage, then call getWeiSignDate after a one-second delay. Replies arrive
 * through requestServerHandler in progressSuccess or progressFail, which use isLoadMore to replace
 * or append to order_date and to end the matching list animation. order_date is shared with the
 * adapter and only mutated in place. Results from the detail or sign screens under request code
 * 1101 trigger a full reload.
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

public class WeitSignFragment extends CommomFragment implements TaskListListAdapter.HistoryDetailInterface{
    private ZrcListView list_task;
    private Handler handler;
    /**
     * Same list instance the adapter renders; it must be changed in place followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> order_date;
    private LinearLayout ll_null_content;
    private TaskListListAdapter taskListListAdapter;
    private int countPage,currentPage;
    /**
     * Set before every list request; progressSuccess and progressFail read it to decide between
     * appending (true) and replacing (false).
     */
    private boolean isLoadMore=false;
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
                // Delays each pull by 1000 ms on the main-thread Handler, then reloads page 1 in
                // replace mode.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadMore = false;
                        currentPage = 1;
                        getWeiSignDate(1);
                    }
                },1000);
            }
        });
        list_task.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadMore = true;
                        // Requests the page after the server's last reported page, e.g.
                        // currentPage 4 becomes a request for page 5.
                        currentPage = currentPage + 1;
                        getWeiSignDate(currentPage);
                    }
                }, 1 * 1000);
            }
        });
        isLoadMore = false;
        // Fires the refresh listener, so the initial load uses the same delayed page-1 path.
        list_task.refresh();
    }

    @Override
    public void progressSuccess(String url, JSONObject jsonParser) {
        super.progressSuccess(url, jsonParser);
        boolean success = jsonParser.optBoolean("success");
        if(success) {
            if(url.contains("/order/findOrderListShipper.do")){
                // Server values overwrite the local counters; optInt gives 0 for missing keys,
                // which makes currentPage < countPage false and stops load-more.
                currentPage=jsonParser.optInt("currentPage");
                countPage=jsonParser.optInt("countPage");
                String array1=jsonParser.optString("result");
                if (isLoadMore) {
                    order_date.addAll(AppUtils.jsonToList(array1));
                    taskListListAdapter.notifyDataSetChanged();
                    // For example, page 1 of countPage 2 keeps load-more enabled, while page 2 of
                    // 2 stops it.
                    if (currentPage < countPage) {
                        list_task.setLoadMoreSuccess();
                    } else {
                        list_task.stopLoadMore();
                    }
                } else {
                    // Clearing in place rather than reassigning keeps the adapter's reference
                    // valid.
                    order_date.clear();
                    order_date.addAll(AppUtils.jsonToList(array1));
                    taskListListAdapter.notifyDataSetChanged();
                    list_task.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
                    if (currentPage < countPage) {
                        list_task.startLoadMore();
                    } else {
                        list_task.stopLoadMore();
                    }
                    // The empty-state view is switched only after a refresh; load-more pages never
                    // change it.
                    if(order_date.size()<=0){
                        list_task.setVisibility(View.GONE);
                        ll_null_content.setVisibility(View.VISIBLE);
                    }else{
                        list_task.setVisibility(View.VISIBLE);
                        ll_null_content.setVisibility(View.GONE);
                    }
                }
            }
        }else {
            String discription=jsonParser.optString("msg");
            // The login-required message stores the reply's SessionId on App and opens
            // LoginActivity; any other message is toasted and ends the list animation matching
            // isLoadMore.
            if("请先登录".equals(discription)) {
                App.getInstance().sessionId=jsonParser.optString("SessionId");
                Intent intet=new Intent();
                intet.setClass(getActivity(),LoginActivity.class);
                startActivity(intet);
            } else {
                ToastUtils.showShort(discription);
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
    public void progressFail(Context context, String url, Throwable e) {
        super.progressFail(context, url, e);
        // Only failures of the list request end a list animation.
        if (url.contains("/order/findOrderListShipper.do")) {
            if (isLoadMore) {
                list_task.stopLoadMore();
            } else {
                list_task.setRefreshFail("加载失败");
            }
        }
    }

    /**
     * The parameter shadows the field, so the field is set by the callers; each request asks for
     * 10 rows with orderStatus 11.
     */
    private void getWeiSignDate(int currentPage) {
        HttpUtils.stop(getActivity(), true);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        params.put("pageSize", 10);
        params.put("currentPage", currentPage);
        params.put("orderStatus", 11);
        HttpUtils.post(getActivity(), "/order/findOrderListShipper.do", params, requestServerHandler);
    }
    /*
    *点击列表查看详情
    * */
    @Override
    public void showDetail(String order_id,int order_state,int paystatus) {
        // Uses request code 1101 so the detail screen's result reaches onActivityResult.
        Intent intent=new Intent(CommomFragment.mActivity.get(), OrderDetailActivity.class);
        intent.putExtra("orderId",order_id);
        intent.putExtra("orderState",order_state);
        intent.putExtra("payState", paystatus);
        startActivityForResult(intent, 1101);
    }

    @Override
    public void clickRight(String orderId, int paystatus) {
        // Opens SignActivity with the same request code 1101, so its result also drives the reload
        // in onActivityResult.
        Intent intent=new Intent();
        intent.putExtra("orderId",orderId);
        intent.setClass(getActivity(), SignActivity.class);
        startActivityForResult(intent, 1101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1101 and 1102 from request 1101 both clear the list and refresh from page
        // 1; other codes are ignored.
        if (1101 == requestCode && 1101 == resultCode) {
            if (order_date.size() > 0) {
                order_date.clear();
            }
            isLoadMore = false;
            list_task.setAdapter(taskListListAdapter);
            list_task.refresh();
        } else if( 1101 == requestCode && 1102 == resultCode) {
            if (order_date.size() > 0) {
                order_date.clear();
            }
            isLoadMore = false;
            list_task.setAdapter(taskListListAdapter);
            list_task.refresh();
        }

    }
}
