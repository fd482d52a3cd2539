/*
 * Shows the user's invitation code and total revenue from intent extras, above a paged list of
 * invitation records from /invitationCode/queryInvitationCodeList.do. Pull-to-refresh and
 * load-more on the ZrcListView each run a request one second later. Each sets isLoadMore so that
 * progressSuccess knows whether to replace or append rows. A response whose SessionId differs from
 * App's marks the user logged out and opens LoginActivity. A failed or rejected list request ends
 * the list's loading state through endListLoading, and the two header rows open QR-code and rules
 * dialogs from the other extras.
 */
package com.belmelix.ynhsj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.TotalrevenueinfoAdapter;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.ZrcListView;

public class MyinvitationActivity extends CommomActivity {
	private Handler handler;
	private TextView txt_showMyInvitationCode;//我的邀请码
	private TextView txt_showMoney;//总收益
	private LinearLayout ll_showBarcode,ll_showExplain,ll_null_content;//点击查看二维码，邀请规则说明,加载条目为空
	
	private ZrcListView lVi_showTotalrevenueInfo;//总收益列表
	private TotalrevenueinfoAdapter totalrevenueinfoAdapter;//适配器
	/**
	 * Refresh clears and refills this same list instance, and load-more appends to it. Keeping one
	 * instance lets the adapter see every change after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> totalrevenueInfoListData;
	/**
	 * Set inside the delayed runnable just before getData and read again when the response
	 * arrives.
	 */
	private boolean isLoadMore = false;// 是否是加载更多
	/**
	 * countPage and currentPage are overwritten by each successful response. pageSize starts at 10
	 * in init and is then also taken from the server.
	 */
	private int countPage, currentPage, pageSize;//前台用于判断总共几页，当前页，
	private String sessionId;
	private String msg;
	private String myInvitationCode,totalRevenue,regulation,twodimensionalcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.myinvitation);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(R.string.title_myinvitation);
		
		txt_showMyInvitationCode=(TextView)findViewById(R.id.txt_showMyInvitationCode);
		txt_showMoney=(TextView)findViewById(R.id.txt_showMoney);
		ll_showBarcode=(LinearLayout)findViewById(R.id.ll_showBarcode);
		ll_showExplain=(LinearLayout)findViewById(R.id.ll_showExplain);
		ll_null_content=(LinearLayout)findViewById(R.id.ll_null_content);
		
		lVi_showTotalrevenueInfo=(ZrcListView)findViewById(R.id.lVi_showTotalrevenueInfo);
		
		ll_showBarcode.setOnClickListener(this);
		ll_showExplain.setOnClickListener(this);
		
		pageSize=10;
		Intent intent = getIntent();
		// A missing extra yields null here, and the matching text view then shows nothing.
		myInvitationCode=intent.getStringExtra("myInvitationCode");
		totalRevenue=intent.getStringExtra("totalRevenue");
		regulation=intent.getStringExtra("regulation");
		twodimensionalcode=intent.getStringExtra("twodimensionalcode");
		txt_showMyInvitationCode.setText(myInvitationCode);
		txt_showMoney.setText(totalRevenue);
		//邀请列表初始化
		totalrevenueInfoListData=new ArrayList<Map<String,Object>>();
		totalrevenueinfoAdapter=new TotalrevenueinfoAdapter(MyinvitationActivity.this, totalrevenueInfoListData);
		lVi_showTotalrevenueInfo.setAdapter(totalrevenueinfoAdapter);
		
		handler = new Handler();
		// Refresh always restarts from page 1 after a 1000 ms delay. The flag and page are set
		// inside the runnable, so they match the gesture whose request is about to be sent.
		lVi_showTotalrevenueInfo.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						getData(currentPage);
					}
				}, 1000);
			}
		});
		
		lVi_showTotalrevenueInfo.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMore = true;
						// Example: after a response that reports currentPage 2, load-more requests
						// page 3.
						currentPage = currentPage + 1;
						getData(currentPage);
					}
				}, 1000);
			}
		});
		initRequestHandler(this);
		// Starts the list's refresh, which the refresh listener above handles, so the first page
		// loads about a second after the screen opens.
		isLoadMore = false;
		lVi_showTotalrevenueInfo.refresh();
	}

	/**
	 * The parameter shadows the currentPage field, and the value posted is the one passed in. The
	 * reply is handled in progressSuccess or progressFail.
	 */
	private void getData(int currentPage) {
		HttpUtils.stop(this, true);
		RequestParams requestParams = new RequestParams();
		requestParams.put("SessionId", App.getInstance().sessionId);
		requestParams.put("Q_invitationCode_S_EQ", myInvitationCode);
		requestParams.put("pageSize", pageSize);
		requestParams.put("currentPage", currentPage);
		HttpUtils.post(this, "/invitationCode/queryInvitationCodeList.do", requestParams, requestServerHandler);
	}
	private String success;
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optString gives an empty string when the key is missing, so a missing flag takes the
		// else branch instead of throwing.
		success=response.optString("success");
		if(success.equals("true")){
			sessionId=response.optString("SessionId");
			//相同返回应该执行的方法，不同则是其他地方登陆了
			if(!sessionId.equals(App.getInstance().sessionId)){
				// On a mismatch, the new SessionId and a false loginState are saved under
				// SETTING_Infos before LoginActivity opens. The list's loading state is ended
				// because no rows are applied.
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(MyinvitationActivity.this, LoginActivity.class);
				startActivity(intent);
				endListLoading();
			}else{
				// The page counters come from the server's reply, not from the request that was
				// sent.
				pageSize = response.optInt("pageSize");
				countPage = response.optInt("countPage");
				currentPage = response.optInt("currentPage");
				if (isLoadMore) {
					totalrevenueInfoListData.addAll(AppUtils.jsonArrayOrJSONObjectToListMap(response.optString("result")));
					totalrevenueinfoAdapter.notifyDataSetChanged();
					// Example: with countPage 3, a load-more answered with currentPage 2 leaves
					// load-more ready for page 3. One answered with page 3 stops it.
					if (currentPage < countPage) {
						lVi_showTotalrevenueInfo.setLoadMoreSuccess();
					} else {
						lVi_showTotalrevenueInfo.stopLoadMore();
					}
					
				} else {
					totalrevenueInfoListData.clear();
					totalrevenueInfoListData.addAll(AppUtils.jsonArrayOrJSONObjectToListMap(response.optString("result")));
					totalrevenueinfoAdapter.notifyDataSetChanged();
					lVi_showTotalrevenueInfo.setRefreshSuccess(getString(R.string.loadsuccess_text));
					// After a refresh, load-more starts on its own while more pages remain.
					if (currentPage < countPage) {
						lVi_showTotalrevenueInfo.startLoadMore();
					} else {
						lVi_showTotalrevenueInfo.stopLoadMore();
					}
					
					// The empty placeholder is toggled only after a refresh. Appended pages never
					// hide the list.
					if (totalrevenueInfoListData.size() <= 0) {
						lVi_showTotalrevenueInfo.setVisibility(View.GONE);
						ll_null_content.setVisibility(View.VISIBLE);
					} else {
						lVi_showTotalrevenueInfo.setVisibility(View.VISIBLE);
						ll_null_content.setVisibility(View.GONE);
					}
				}
			}
		}else{
			msg = response.optString("msg");
			// The loading state is ended before the redirect or the toast, so an error reply never
			// leaves the list spinning.
			endListLoading();
			if (getString(R.string.trip_notlogin).equals(msg)) {// 未登录情况，先跳转到登录页面
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(MyinvitationActivity.this, LoginActivity.class);
				startActivity(intent);
			}else {
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void progressFail(Context mContext, String url, Throwable error) {
		super.progressFail(mContext, url, error);
		// Only failures of the list request affect the list. Other URLs get only the base class
		// handling.
		if (url.contains("/invitationCode/queryInvitationCodeList.do")) {
			endListLoading();
		}
	}

	/** A failed load-more stops load-more; a failed refresh is marked failed. */
	private void endListLoading() {
		if (isLoadMore) {
			lVi_showTotalrevenueInfo.stopLoadMore();
		} else {
			lVi_showTotalrevenueInfo.setRefreshFail(getString(R.string.loadfail_text));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_showBarcode:
			// twodimensionalcode comes straight from the intent extras and is passed as-is to the
			// dialog helper.
			AppUtils.showDialogBarCode(this,twodimensionalcode);
			break;
		case R.id.ll_showExplain:
			AppUtils.showDialogInvitation(this, regulation, R.string.btn_iknow, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		default:
			break;
		}
	}
}
