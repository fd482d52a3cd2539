/*
 * Shows the signed-in user's own bus lines as a paged list with pull-to-refresh and load-more, and
 * lets the user add or delete lines. Both list gestures wait one second on a shared Handler and
 * then call getDate, which posts the page request. progressSuccess and progressFail receive the
 * reply and use the isLoadMore flag, set before the request, to decide whether to replace or
 * append rows and which list indicator to end. The adapter is built on lines_date, and every
 * change to that list is followed by notifyDataSetChanged. A confirmed delete, or a return from
 * ReleaseLineActivity with result 1102, triggers a full reload from page 1.
 */
package com.belmelix.ynhsj.lines;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.android.widget.LinesListAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

/**
 * @Description  路线列表
 */
public class LinesListActivity extends CommomActivity implements LinesListAdapter.HistoryDetailInterface {
    
    /**
     * Pull-to-refresh list whose refresh and load-more callbacks drive all paging in this screen.
     */
    private ZrcListView list_lines;

    private LinesListAdapter linesListAdapter;
    
    /**
     * Rows parsed from the reply's "result" JSON; cleared and refilled on refresh, appended to on
     * load-more.
     */
    private ArrayList<Map<String, Object>> lines_date;
    
    /**
     * Delays both refresh and load-more requests by one second on the main thread.
     */
    private Handler handler;
    
    /**
     * Page to request next, overwritten by the page number the server reports in each successful
     * list reply.
     */
    private int currentPage;
    
    /**
     * Total pages from the last reply; load-more stays enabled only while currentPage < countPage.
     */
    private int countPage;
    
    /**
     * True for a load-more request and false for a refresh; because one flag serves both, reply
     * handlers act on whichever kind was set last.
     */
    private boolean isLoadMore = false;
    
    /**
     * Empty-state view shown in place of the list when a refresh returns no rows.
     */
    private LinearLayout ll_null_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.lines_list_layout);
        init();
        App.getInstance().addActivity(this);
    }
    
    @SuppressWarnings("deprecation")
    private void init() {
        mTextViewTitle.setText(getResources().getString(R.string.lines));
        mTextViewEdit.setVisibility(View.VISIBLE);
        mTextViewEdit.setText(getResources().getString(R.string.add));
        // Clicks on the title-bar add text are routed to this activity's onClick.
        mTextViewEdit.setOnClickListener(this);
        
        list_lines = (ZrcListView) findViewById(R.id.list_lines);
        
        ll_null_content = (LinearLayout) findViewById(R.id.ll_null_content);
        
        lines_date = new ArrayList<Map<String, Object>>();
        
        linesListAdapter = new LinesListAdapter(this, lines_date);
        linesListAdapter.setHistoryDetailInterface(this);
        list_lines.setAdapter(linesListAdapter);
        
        handler = new Handler();
        
        //设置下拉刷新监听   
        list_lines.setOnRefreshStartListener(new ZrcListView.OnStartListener() {   
            @Override
            public void onStart() {   
                handler.postDelayed(new Runnable(){   
                    @Override
                    public void run() {   //刷新数据
                        // A refresh always restarts at page 1, e.g. after pages 1 to 3 are loaded,
                        // the reply for page 1 replaces all rows.
                        isLoadMore = false;
                        currentPage = 1;
                        getDate(currentPage);
                    }   
                }, 1000);   
            }   
        });   
        
        //设置加载更多监听   
        list_lines.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {   
            @Override
            public void onStart() {   
                handler.postDelayed(new Runnable(){   
                    @Override
                    public void run() {   
                        // The page is advanced before the request, e.g. from page 2 this asks for
                        // page 3.
                        isLoadMore = true;
                        currentPage++;
                        getDate(currentPage);
                    }   
                }, 1000);   
            }   
        });   
        
        // Runs before list_lines.refresh(), so its setup is in place when the delayed first
        // request is posted.
        initRequestHandler(this);
        
        isLoadMore = false;
        // The first load goes through the same refresh path as a pull-down.
        list_lines.refresh();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.opreat:
            Intent intent = new Intent(this, ReleaseLineActivity.class);
            // Request code 1101 is matched in onActivityResult to reload after a line is
            // published.
            startActivityForResult(intent, 1101);
            
            break;

        default:
            break;
        }
    }
    
    /**
     * Requests 10 lines per page for the given page with the current session id; the reply reaches
     * progressSuccess or progressFail through requestServerHandler, and the URL tells which
     * request it was.
     */
    private void getDate(int currentPage) {
        HttpUtils.stop(this, true);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        params.put("pageSize", 10);
        params.put("currentPage", currentPage);
        HttpUtils.post(this, "/busline/selfBusLineList.do", params, requestServerHandler);
    }
    
    @Override
    public void progressSuccess(String url, JSONObject response) {
        super.progressSuccess(url, response);
        
        boolean success = response.optBoolean("success");
        if (success) {
            if (url.contains("/busline/selfBusLineList.do")) {
                // Adopting the server's page numbers keeps later load-more requests in step with
                // what the server returned.
                currentPage = response.optInt("currentPage");
                countPage = response.optInt("countPage");
                
                String jsonList = response.optString("result");
                
                if (isLoadMore) {
                    lines_date.addAll(AppUtils.jsonToList(jsonList));
                    linesListAdapter.notifyDataSetChanged();
                    // Example: page 2 of 3 leaves load-more available, while page 3 of 3 stops it.
                    if (currentPage < countPage) {
                        list_lines.setLoadMoreSuccess();
                    } else {
                        list_lines.stopLoadMore();
                    }
                } else {
                    lines_date.clear();
                    lines_date.addAll(AppUtils.jsonToList(jsonList));
                    linesListAdapter.notifyDataSetChanged();
                    list_lines.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
                    if (currentPage < countPage) {
                        // Example: currentPage 1 with countPage 1 stops load-more at once, so no
                        // empty extra page is requested.
                        list_lines.startLoadMore(); //开启LoadingMore功能
                    } else {
                        list_lines.stopLoadMore();
                    }
                    
                    // The empty-state swap happens only on refresh, since load-more can only add
                    // rows.
                    if (lines_date.size() <= 0) {
                        list_lines.setVisibility(View.GONE);
                        ll_null_content.setVisibility(View.VISIBLE);
                    } else {
                        list_lines.setVisibility(View.VISIBLE);
                        ll_null_content.setVisibility(View.GONE);
                    }
                }
            } else if (url.contains("/busline/delBusLineById.do")) {
                hideProgress();
                ToastUtils.showShort("删除成功！");
                // After a delete the list is reloaded from page 1 rather than removing the row
                // locally.
                isLoadMore = false;
                list_lines.refresh();
            }
        } else {
            if (url.contains("/busline/selfBusLineList.do")) {
                // A failed list request ends whichever indicator is running, matching the kind of
                // request made.
                if (isLoadMore) {
                    list_lines.stopLoadMore();
                } else {
                    list_lines.setRefreshFail("加载失败");
                }
            }
            String msg = response.optString("msg");
            // The login-required message stores the SessionId from the reply and opens
            // LoginActivity; any other message is shown as a toast.
            if ("请先登录".equals(msg)) {
                App.getInstance().sessionId = response.optString("SessionId");
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(msg);
            }
        }
    }
    
    @Override
    public void progressFail(Context context, String url, Throwable error) {
        super.progressFail(context, url, error);
        // Ends the refresh or load-more indicator according to isLoadMore.
        if (isLoadMore) {
            list_lines.stopLoadMore();
        } else {
            list_lines.setRefreshFail("加载失败");
        }
    };

    /**
     * Called by the adapter through HistoryDetailInterface; the first listener (cancel) does
     * nothing, the second shows progress and posts the delete, whose reply is handled in the
     * delBusLineById branch of progressSuccess.
     */
    @Override
    public void deleteLine(final String lineId) {
        AppUtils.showDialog(this, R.string.confirm_delete, R.string.cancel_text, R.string.confirm_text, true, View.GONE, new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.request_prompt);
                RequestParams params = new RequestParams();
                params.add("SessionId", App.getInstance().sessionId);
                params.add("id", lineId);
                HttpUtils.post(LinesListActivity.this, "/busline/delBusLineById.do", params, requestServerHandler);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (1101 == requestCode) {
            // 1102 is the result ReleaseLineActivity sets after a successful publish; a hidden
            // empty list is made visible first so the refresh runs on a shown list.
            if (1102 == resultCode) {
                if (lines_date.size() <= 0) {
                    list_lines.setVisibility(View.VISIBLE);
                    ll_null_content.setVisibility(View.GONE);
                }
                isLoadMore = false;
                list_lines.refresh();
            }
        }
    }
}
