/*
 * Shows a paged, pull-to-refresh list of entries loaded from /user/getUserList.do with type 1.
 * initContent connects the list view, its adapter and the backing list. It then registers refresh
 * and load-more listeners, each of which sends a page request one second later, and starts a
 * refresh. Replies come back through the shared request handler into progressSuccess or
 * progressFail. The isLoadMore flag is set just before each request. It decides whether a reply
 * replaces or extends the list, and which loading indicator endListLoading resets.
 */
package com.belmelix.ynhsj.relatedcompany;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.MyrelatedAdapter;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

public class MyrelatedFrag extends CommomFragment {
	
	@Override
	public int getFlagmentLayout() {
		return R.layout.relatedcompany_list_layout;
	}
	
	private ZrcListView list_relatedcompany;
	private Handler handler;
	/**
	 * True while the pending request is a load-more and false for a refresh; progressSuccess and
	 * endListLoading read it when the reply arrives.
	 */
	private boolean isLoadMore;
	private int pageSize;
	private int currentPage;
	/**
	 * Total page count reported by the server, compared with currentPage to decide whether more
	 * pages exist.
	 */
	private int countPage;
	/**
	 * Sent as the request's type parameter and fixed at 1 in this fragment.
	 */
	private int type;
	private MyrelatedAdapter myrelatedAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Map<String, Object>> myrelatedListData;
	private String success;
	private String sessionId;
	private String msg;
	
	@Override
	public void initContent() {
		newInstance(getActivity());
		
		list_relatedcompany = (ZrcListView) mLeak.findViewById(R.id.list_relatedcompany);
		myrelatedListData = new ArrayList<Map<String,Object>>();
		myrelatedAdapter = new MyrelatedAdapter(getActivity(), myrelatedListData);
		list_relatedcompany.setAdapter(myrelatedAdapter);
		handler = new Handler();
		initRequestHandler(getActivity());
		pageSize = 10;
		currentPage = 1;
		type = 1;
		
		list_relatedcompany.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {


				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoadMore = false;
						// A refresh always restarts at page 1, and its reply's items replace the
						// whole list.
						currentPage = 1;
						getMyRelatedData(currentPage);
					}
				}, 1000);

			}
		});


		list_relatedcompany.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {

				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoadMore = true;
						// Advanced before the request, then overwritten by the currentPage in the
						// server's reply, so the next load-more continues from the page the server
						// reports.
						currentPage++;
						getMyRelatedData(currentPage);
					}
				}, 1000);
				

			}
		});
		isLoadMore = false;
		// Fires the refresh listener, so the first page loads through the same delayed path as a
		// pull-down.
		list_relatedcompany.refresh();
		

	}
	/**
	 * 获得已关联数据
	 * @param currentPage
	 */
	private void getMyRelatedData(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams requestParams = new RequestParams();
		requestParams.put("SessionId", App.getInstance().sessionId);
		requestParams.put("pageSize", pageSize);
		requestParams.put("currentPage", currentPage);
		requestParams.put("type", type);
		HttpUtils.post(getActivity(), "/user/getUserList.do", requestParams, requestServerHandler);
	}
	@Override
	public void progressSuccess(String url, JSONObject responseObj) {
		super.progressSuccess(url, responseObj);
		
		
		success = responseObj.optString("success");
		if (success.equals("true")) {
			sessionId = responseObj.optString("SessionId");
			// A SessionId that differs from the stored one is treated as a lost login. The new id
			// is saved, the login state is cleared in memory and in preferences, the login screen
			// opens and the list's loading indicator is ended.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),"SETTING_Infos", "SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(),"SETTING_Infos","ISLOGINSUCCESS", App.getInstance().loginState);
				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				endListLoading();
			}else {
				pageSize = responseObj.optInt("pageSize");
				countPage = responseObj.optInt("countPage");
				currentPage = responseObj.optInt("currentPage");
				
				if (isLoadMore) {
					List<Map<String, Object>> moreDatas = AppUtils.jsonToList(responseObj.optString("result"));
					myrelatedListData.addAll(moreDatas);
					myrelatedAdapter.notifyDataSetChanged();
					// Example: after loading page 2 with countPage 3, the test 2<3 keeps load-more
					// available; after page 3, 3<3 fails and load-more stops.
					if (currentPage<countPage) {
						list_relatedcompany.setLoadMoreSuccess();
					}else {
						list_relatedcompany.stopLoadMore();
					}
					
				}else {
					myrelatedListData.clear();
					List<Map<String, Object>> myrelatedMaps = AppUtils.jsonToList(responseObj.optString("result"));
					myrelatedListData.addAll(myrelatedMaps);
					myrelatedAdapter.notifyDataSetChanged();
					// getResources needs an attached fragment, so the status text is skipped if
					// the reply arrives after detach.
					if (isAdded()) {
						list_relatedcompany.setRefreshSuccess(getResources().getString(R.string.loadsuccess_text));
					}
					
					// After a refresh, load-more is started when further pages exist and stopped
					// otherwise.
					if (currentPage<countPage) {
						list_relatedcompany.startLoadMore();
					}else {
						list_relatedcompany.stopLoadMore();
					}
				}
		}
		}else {
			msg = responseObj.optString("msg");
			// A msg equal to the not-logged-in string clears the login state and opens the login
			// screen. Any other message is shown as a toast and ends the list's loading state.
			if (App.getInstance().getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),"SETTING_Infos","ISLOGINSUCCESS", App.getInstance().loginState);
				if (isAdded()) {
					Intent loginIntent = new Intent();
					loginIntent.setClass(getActivity(), LoginActivity.class);
					startActivity(loginIntent);
				}
			}else {
				ToastUtils.showShort(msg);
				endListLoading();
			}
		}
		
	}
	

	@Override
	public void progressFail(Context context, String url, Throwable error) {
		super.progressFail(context, url, error);
		endListLoading();
	}

	/**
	 * Resets the indicator the last request started: it stops load-more, or marks the refresh as
	 * failed when the fragment is attached.
	 */
	private void endListLoading() {
		if (isLoadMore) {
			list_relatedcompany.stopLoadMore();
		}else {
			if (isAdded()) {
				list_relatedcompany.setRefreshFail(getResources().getString(R.string.loadfail_text));
			}
		}
	}
}
