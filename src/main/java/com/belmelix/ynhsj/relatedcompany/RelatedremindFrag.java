/*
 * Shows the paged list for type 0 from /user/getUserList.do, with the same delayed refresh and
 * load-more flow as the type 1 list, and lets the user confirm an entry. The adapter calls agree
 * through HistoryDetailInterface, which posts /user/confirmRelate.do through the same request
 * handler as the list. progressSuccess therefore branches on the URL: list replies update the
 * list, and a successful confirm clicks the label passed in through setMyrelatedTextView.
 * endListLoading resets the list only for list URLs.
 */
package com.belmelix.ynhsj.relatedcompany;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.RelatedremindAdapter;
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

public class RelatedremindFrag extends CommomFragment implements RelatedremindAdapter.HistoryDetailInterface {
	@Override
	public int getFlagmentLayout() {
		return R.layout.relatedcompany_list_layout;
	}
	
	private ZrcListView list_relatedcompany;
	private Handler handler;
	private boolean isLoadMore;
	private int pageSize;
	private int currentPage;
	private int countPage;
	private int type;
	private RelatedremindAdapter relatedremindAdapter;
	private ArrayList<Map<String, Object>> relatedremindListData;
	private String success;
	private String sessionId;
	private String msg;
	
	/**
	 * The other tab's label, supplied by the hosting activity. It must be set before a
	 * confirmation succeeds, because the success branch clicks it.
	 */
	private TextView tv_my_related;
	
	public void setMyrelatedTextView(TextView myrelatedTextView){
		this.tv_my_related = myrelatedTextView;
	}
	@Override
	public void initContent() {
		newInstance(getActivity());
		
		list_relatedcompany = (ZrcListView) mLeak.findViewById(R.id.list_relatedcompany);
		relatedremindListData = new ArrayList<Map<String,Object>>();
		relatedremindAdapter = new RelatedremindAdapter(getActivity(), relatedremindListData);
		// Registers this fragment so that the adapter's confirm action reaches agree.
		relatedremindAdapter.setHistoryDetailInterface(this);
		list_relatedcompany.setAdapter(relatedremindAdapter);
		handler = new Handler();
		initRequestHandler(getActivity());
		pageSize = 10;
		currentPage = 1;
		// Type 0 selects this tab's entries on the shared endpoint, while MyrelatedFrag sends 1.
		type = 0;
		
		list_relatedcompany.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {

				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoadMore = false;
						// A refresh restarts at page 1, and its reply replaces the whole list.
						currentPage = 1;
						getRelatedremindData(currentPage);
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
						// Incremented before the request and then replaced by the server's
						// currentPage. For example, 1 becomes 2 here and stays 2 if the reply
						// reports page 2.
						currentPage++;
						getRelatedremindData(currentPage);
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
	 * 获得入住关联提醒
	 * @param currentPage
	 */
	private void getRelatedremindData(int currentPage) {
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
			// The session check runs before the URL branch, so a changed SessionId on either a
			// list reply or a confirm reply opens the login screen.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),"SETTING_Infos", "SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(),"SETTING_Infos","ISLOGINSUCCESS", App.getInstance().loginState);
				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				endListLoading(url);
			}else {
				// List and confirm requests share requestServerHandler, so the URL decides how the
				// reply is read. On a confirm success, callOnClick runs the activity's click
				// listener for the other tab's label, which loads a new MyrelatedFrag into the
				// container.
				if (url.contains("/user/getUserList.do")) {
				pageSize = responseObj.optInt("pageSize");
				countPage = responseObj.optInt("countPage");
				currentPage = responseObj.optInt("currentPage");
				
				if (isLoadMore) {
					List<Map<String, Object>> moreDatas = AppUtils.jsonToList(responseObj.optString("result"));
					relatedremindListData.addAll(moreDatas);
					relatedremindAdapter.notifyDataSetChanged();
					// Example: with countPage 4, page 3 gives 3<4 and load-more stays available;
					// page 4 gives 4<4, which is false, so load-more stops.
					if (currentPage<countPage) {
						list_relatedcompany.setLoadMoreSuccess();
					}else {
						list_relatedcompany.stopLoadMore();
					}
					
				}else {
					relatedremindListData.clear();
					List<Map<String, Object>> relatedremindMaps = AppUtils.jsonToList(responseObj.optString("result"));
					relatedremindListData.addAll(relatedremindMaps);
					relatedremindAdapter.notifyDataSetChanged();
					// getResources needs an attached fragment, so the success text is skipped if
					// the reply arrives after detach.
					if (isAdded()) {
						list_relatedcompany.setRefreshSuccess(getResources().getString(R.string.loadsuccess_text));
					}
					
					if (currentPage<countPage) {
						list_relatedcompany.startLoadMore();
					}else {
						list_relatedcompany.stopLoadMore();
					}
				}
			}else if (url.contains("/user/confirmRelate.do")) {	
				//发起我的关联
				tv_my_related.callOnClick();
			}
			
		}
		}else {
			msg = responseObj.optString("msg");
			// A msg equal to the not-logged-in string clears the login state and opens the login
			// screen when the fragment is attached. Any other message is shown as a toast and ends
			// the loading state.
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
				endListLoading(url);
			}
		}
		
	}
	

	@Override
	public void progressFail(Context context, String url, Throwable error) {
		super.progressFail(context, url, error);
		endListLoading(url);
	}

	/**
	 * For a confirm URL nothing is reset, because a confirm request starts no list indicator.
	 */
	private void endListLoading(String url) {
		if (url.contains("/user/getUserList.do")) {
			if (isLoadMore) {
				list_relatedcompany.stopLoadMore();
			}else {
				if (isAdded()) {
					list_relatedcompany.setRefreshFail(getResources().getString(R.string.loadfail_text));
				}
			}
		}
		
	}


	/**
	 * 确认关联
	 * @param sysCode
	 * @param staffId
	 */
	@Override
	public void agree(String sysCode, String staffId) {
		// Sends the chosen entry's SYSCODE and STAFFID with the current session. The reply arrives
		// in progressSuccess under the confirm URL.
		RequestParams requestParams = new RequestParams();
		requestParams.put("SessionId", App.getInstance().sessionId);
		requestParams.put("SYSCODE", sysCode);
		requestParams.put("STAFFID", staffId);
		// A progress dialog is shown before the confirm request is posted.
		showProgress(R.string.progressgialog_content6);
		HttpUtils.post(getActivity(), "/user/confirmRelate.do", requestParams, requestServerHandler);
	}
}
