/*
 * Shows the wallet transaction history as a paged pull-to-refresh list. Both list listeners wait
 * one second on a Handler and then call getDate with a page number: refresh sets page 1, and
 * load-more adds one to the current page. The isLoadMore flag, set just before each request,
 * decides what happens when the reply arrives in progressSuccess or progressFail. It chooses
 * whether rows are replaced or appended and which list-state call ends the load. Page numbers come
 * back from the server and overwrite currentPage and countPage.
 */
package com.belmelix.ynhsj.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.android.widget.TransactionDetailAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * 交易明细
 */
public class TransactionDetailActivity extends CommomActivity {

    private ZrcListView list_transaction_detail;
    private TransactionDetailAdapter transactionDetailAdapter;
    /**
     * Backing list shared with the adapter; rows are changed in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<Map<String, Object>> detailData;
    /**
     * Set before each request and read in the callbacks, so it has to match the request in flight.
     */
    private boolean isLoadMore = false;
    /**
     * currentPage is raised locally for load-more and then replaced by the server's value;
     * countPage comes only from the server.
     */
    private int currentPage, countPage;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.transaction_detail_layout);
        init();
    }

    private void init() {
        mTextViewEdit.setVisibility(8);
        mTextViewTitle.setText("交易明细");
        list_transaction_detail = (ZrcListView) findViewById(R.id.list_transaction_detail);
        detailData = new ArrayList<Map<String, Object>>();
        transactionDetailAdapter = new TransactionDetailAdapter(this, detailData);
        list_transaction_detail.setAdapter(transactionDetailAdapter);
        handler = new Handler();
        list_transaction_detail.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                // The Handler was created on the main thread in init, so the delayed page request
                // runs there after one second.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoadMore = false;
                        currentPage = 1;
                        getDate(currentPage);
                    }
                }, 1000);
            }
        });
        list_transaction_detail.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoadMore = true;
                        currentPage = currentPage + 1;
                        getDate(currentPage);
                    }
                }, 1000);
            }
        });
        initRequestHandler(this);
        // Starts in refresh mode, then triggers the list's refresh, which reaches the page-1
        // request through the listener above.
        isLoadMore = false;
        list_transaction_detail.refresh();
    }

    @Override
    public void progressSuccess(String url, JSONObject hisObject) {
        super.progressSuccess(url, hisObject);
        if (url.contains("/walletRecord/findWalletRecordList.do")) {
            boolean success = hisObject.optBoolean("success");
            if (success) {
                // The server's values win. With currentPage 2 and countPage 3, more pages remain;
                // with 3 and 3, loading more is stopped.
                currentPage = hisObject.optInt("currentPage");
                countPage = hisObject.optInt("countPage");
                String jsonList = hisObject.optString("result");
                // Load-more appends the new page to the rows already shown. Refresh clears them
                // first, so page 1 is not added twice.
                if (isLoadMore) {
                    detailData.addAll(AppUtils.jsonToList(jsonList));
                    transactionDetailAdapter.notifyDataSetChanged();
                    if (currentPage < countPage) {
                        list_transaction_detail.setLoadMoreSuccess();
                    } else {
                        list_transaction_detail.stopLoadMore();
                    }
                } else {
                    detailData.clear();
                    detailData.addAll(AppUtils.jsonToList(jsonList));
                    transactionDetailAdapter.notifyDataSetChanged();
                    list_transaction_detail.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
                    // After a refresh, load-more is enabled only when the server reports more
                    // pages; for example, countPage 1 stops it.
                    if (currentPage < countPage) {
                        list_transaction_detail.startLoadMore(); // 开启LoadingMore功能
                    } else {
                        list_transaction_detail.stopLoadMore();
                    }
                }
            } else {
                // A failed reply ends the pending list state the same way progressFail does,
                // before the message is handled.
                if (isLoadMore) {
                    list_transaction_detail.stopLoadMore();
                } else {
                    list_transaction_detail.setRefreshFail(App.getInstance().getString(R.string.loadfail_text));
                }
                String msg = hisObject.optString("msg");
                // For the "请先登录" (please log in first) message, the server's SessionId replaces
                // the stored one and the login screen opens. Other messages become toasts.
                if ("请先登录".equals(msg)) {
                    App.getInstance().sessionId = hisObject.optString("SessionId");
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    this.startActivity(intent);
                } else {
                    ToastUtils.showShort(msg);
                }
            }
        }
    }

    @Override
    public void progressFail(Context context, String url, Throwable hisObject) {
        // A network failure ends the list state by the same flag and leaves the rows already shown
        // in place.
        super.progressFail(context, url, hisObject);
        if (isLoadMore) {
            list_transaction_detail.stopLoadMore();
        } else {
            list_transaction_detail.setRefreshFail(App.getInstance().getString(R.string.loadfail_text));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                // Back returns 1101 to the caller, the same result as onKeyDown.
                setResult(1101);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1101);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts one page of 10 records, with the page number sent as a string; the reply goes to
     * progressSuccess.
     */
    private void getDate(int currentPage) {
        HttpUtils.stop(this, true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("SessionId", App.getInstance().sessionId);
        requestParams.put("pageSize", 10);
        requestParams.put("currentPage", "" + currentPage);
        HttpUtils.post(this, "/walletRecord/findWalletRecordList.do", requestParams, requestServerHandler);
    }
}
