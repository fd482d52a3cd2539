/*
 * Runs a goods-source screen: an auto-advancing banner ViewPager with dot indicators on top, and a
 * paged pull-to-refresh ZrcListView of goods filtered by a start and an end place. initContent
 * wires the views and listeners, then requests the banner; a successful banner response builds the
 * pages and dots, starts the timer and refreshes the list. Refresh and load-more both wait one
 * second, split the chosen places into province, city and county fields, and post through
 * getGoodData. progressSuccess routes each response by URL and clearData handles failed list
 * requests. Touches forwarded by MainmenuActivity pause the carousel and turn swipes inside the
 * banner into page changes.
 */
package com.belmelix.ynhsj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.GoodsourceinfolistAdapter;
import com.android.widget.ImageAdapter;
import com.android.widget.ImageAdapter.LookDetailInterface;
import com.belmelix.ynhsj.MainmenuActivity.MyOnTouchListener;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.financialservice.FinancialserviceActivity;
import com.belmelix.ynhsj.quote.GoodsourceinfoActivity;
import com.belmelix.ynhsj.webview.FirstAcitivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import zrc.widget.ZrcListView;
import zrc.widget.ZrcListView.OnItemClickListener;
import zrc.widget.ZrcListView.OnStartListener;

/**
 * Acts as its own listener for view clicks, list item taps, banner detail callbacks from
 * ImageAdapter, and ViewPager page changes.
 */
public class FindgoodsFragment extends CommomFragment implements OnClickListener, OnItemClickListener, LookDetailInterface,
		OnPageChangeListener {

	private ImageButton imgBtn_search;// 搜索图标

	private TextView txt_startPlace;// 出发地

	private TextView txt_endPlace;// 目的地

	private LinearLayout ll_exchange;// 起始地互换

	/**
	 * Shows goodsourceListData through goodsourceinfolistAdapter; its refresh and load-more
	 * listeners drive every list request.
	 */
	private ZrcListView lVi_showGoodSourceInfo;

	/**
	 * Banner pager; its current page is set directly from index, with no animation.
	 */
	private ViewPager showPicture;

	/**
	 * Checked by the timer task on each tick: cleared on touch down or move, and set again after a
	 * touch-up inside the banner, in onResume and in initContent.
	 */
	private boolean isAutoScroll;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Wraps past the last page, e.g. with 3 pages index 2 becomes 3, which is greater
				// than 2, so it goes back to 0; with an empty data list it also lands on 0.
				index++;
				if (index > data.size() - 1) {
					index = 0;
				}
				showPicture.setCurrentItem(index, false);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Current banner page, moved by mHandler and the touch listener; onPageSelected only repaints
	 * the dots and never writes it.
	 */
	private int index;

	private ImageView pageIndex;

	/**
	 * One dot per banner page, built when the banner response arrives; updatePageIndex indexes
	 * into it, so positions must stay below its length.
	 */
	private ImageView[] pageIndexs;

	/**
	 * Each prompt counter is raised and saved before its dialog shows, e.g. a count of 2 becomes 3
	 * and the dialog shows, and the next time 3 < 3 fails and no dialog appears.
	 */
	private static final int tripCount = 3;// 提示去认证或开通的最多次数

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		// The GPS warning's confirm listener does nothing beyond the dialog's own handling.
		if (App.getInstance().isNeedTrack) {// 轨迹要求
			if (App.getInstance().gpsStatusCode == 2) {// 未打开GPS
				AppUtils.showDialogOneBtn(getContext(), getContext().getString(R.string.tripnoopengps_text),
						R.string.confirm_text, new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}
		}
		if (App.getInstance().isStart) {// 首次进入
			// Cleared at once, so the prompts below run only on the first initContent after
			// isStart is set.
			App.getInstance().isStart = false;
			// A vehicle prompt needs personal info flag 1 and vehicle flag 0; the financial prompt
			// needs vehicle flag 1, a bound card and no limit status.
			if (App.getInstance().authticationFlagInfo == 1) {// 已认证个人信息
				if (App.getInstance().authticationFlagVehicle == 0) {// 未认证车辆
					if (App.getInstance().tripCarCount < tripCount) {
						App.getInstance().tripCarCount++;
						// Persisted under "SETTING_Infos" so the cap of tripCount holds beyond
						// this run.
						SharedpreferencesUtils.put(getContext(), "SETTING_Infos", "tripcar",
								App.getInstance().tripCarCount);
						AppUtils.showDialog(getActivity(), "您还未认证车辆，是否立即去认证？", R.string.cancel_text, R.string.goauth_text, false,
								8, new OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								}, new OnClickListener() {

									@Override
									public void onClick(View v) {
										App.getInstance().isFromMyselfPage = false;
										Intent intent = new Intent();
										intent.setClass(getActivity(), CreateCarActivity.class);
										startActivity(intent);
									}
								});
					}
				} else if (App.getInstance().authticationFlagVehicle == 1) {// 车辆认证通过
					if (App.getInstance().bindBankCheck && !App.getInstance().isLimitStatus) {// 已绑卡、非黑名单
						if (App.getInstance().tripFinancialCount < tripCount) {
							App.getInstance().tripFinancialCount++;
							SharedpreferencesUtils.put(getContext(), "SETTING_Infos",
									"tripfinancial", App.getInstance().tripFinancialCount);
							AppUtils.showDialog(getActivity(), "开通金融服务，0账期，快速拿到运费，是否立即去开通？", R.string.cancel_text,
									R.string.goopen_text, false, 8, new OnClickListener() {

										@Override
										public void onClick(View v) {
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											App.getInstance().isFromMyselfPage = false;
											Intent intent = new Intent();
											intent.setClass(getActivity(), FinancialserviceActivity.class);
											startActivity(intent);
										}
									});
						}
					}
				}
			}
		}
		// Per-view state starts fresh every time the content is built.
		isAutoScroll = true;
		index = 0;
		downX = 0;
		upX = 0;
		downY = 0;
		upY = 0;
		// Plain handler used only for the one-second delay before each list request.
		handler = new Handler();
		imgBtn_search = (ImageButton) mLeak.findViewById(R.id.imgBtn_search);
		txt_startPlace = (TextView) mLeak.findViewById(R.id.txt_startPlace);
		txt_endPlace = (TextView) mLeak.findViewById(R.id.txt_endPlace);
		ll_exchange = (LinearLayout) mLeak.findViewById(R.id.ll_exchange);
		lVi_showGoodSourceInfo = (ZrcListView) mLeak.findViewById(R.id.lVi_showGoodSourceInfo);
		showPicture = (ViewPager) mLeak.findViewById(R.id.showPicture);
		group = (ViewGroup) mLeak.findViewById(R.id.ll_pageindexView);
		// Posted so it runs after layout; the banner's global visible rect then gives the top and
		// visible height that the touch listener uses to decide whether a gesture hit the banner.
		showPicture.post(new Runnable() {

			public void run() {
				// 获取轮播图在屏幕中的顶部位置和高度
				// visibleFrame是图片可见范围的矩形
				Rect visibleFrame = new Rect();
				showPicture.getGlobalVisibleRect(visibleFrame);
				viewpagerY = visibleFrame.top;
				viewpagerHeight = visibleFrame.height();
			}
		});
		// Decoded only so each dot view can be sized from its width and height.
		selectPic = BitmapFactory.decodeResource(getResources(), R.drawable.point_selected);
		imgBtn_search.setOnClickListener(this);
		txt_startPlace.setOnClickListener(this);
		txt_endPlace.setOnClickListener(this);
		ll_exchange.setOnClickListener(this);
		// Must come before getBannerPic and any list request, since they all pass
		// requestServerHandler.
		initRequestHandler(getActivity());
		// Empty filter strings mean no filter, because getGoodData leaves out every empty value.
		pageSize = 10;
		currentPage = 1;
		departureProvince = "";
		departureCounty = "";
		departureCity = "";
		arriveProvince = "";
		arriveCity = "";
		arriveCounty = "";
		// goodsNo is set only to an empty string here and is sent as is with detail requests.
		goodsNo = "";
		// Starts empty so the size checks in mHandler, onPageSelected and the touch listener work
		// before the banner response.
		data = new ArrayList<HashMap<String, Object>>();
		goodsourceListData = new ArrayList<Map<String, Object>>();
		// The adapter and this fragment share goodsourceListData; responses change the list and
		// then call notifyDataSetChanged.
		goodsourceinfolistAdapter = new GoodsourceinfolistAdapter(getActivity(), goodsourceListData);
		lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
		lVi_showGoodSourceInfo.setOnItemClickListener(this);
		// 刷新模式
		lVi_showGoodSourceInfo.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				// After the delay a refresh resets to page 1 with isLoadMore false, so the
				// response replaces the list instead of appending.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isLoadMore = false;
						currentPage = 1;
						// The place string is split on "-": part 0 is the province and part 1 the
						// city, e.g. "P-C-D" gives "P" and "C"; it needs at least one "-" or index
						// 1 throws, and the county comes from StringUtils.getAreaData.
						if (txt_startPlace.getText().toString().equals(App.getInstance().getString(R.string.startplace_text))
								|| StringUtils.isNull(goodStartPlace)) {
							departureProvince = "";
							departureCounty = "";
							departureCity = "";
						} else {
							// 取出出发地的省份
							departureProvince = goodStartPlace.split("-")[0];
							// 取出出发地城市
							departureCity = goodStartPlace.split("-")[1];
							// 取出出发地的区域,存在为空的情况
							departureCounty = StringUtils.getAreaData(goodStartPlace);
						}
						if (txt_endPlace.getText().toString().equals(App.getInstance().getString(R.string.endplace_text))
								|| StringUtils.isNull(goodEndPlace)) {
							arriveProvince = "";
							arriveCity = "";
							arriveCounty = "";
						} else {
							// 取出接货地址的省份
							arriveProvince = goodEndPlace.split("-")[0];
							// 取出接货地址的城市
							arriveCity = goodEndPlace.split("-")[1];
							// 取出接货地址的区域,存在为空的情况
							arriveCounty = StringUtils.getAreaData(goodEndPlace);
						}
						// This second check compares the start field with the end placeholder,
						// which the exchange can put there; it rewrites the same fields, so its
						// result is what gets sent.
						if (txt_startPlace.getText().toString().equals(App.getInstance().getString(R.string.endplace_text))
								|| StringUtils.isNull(goodStartPlace)) {
							departureProvince = "";
							departureCounty = "";
							departureCity = "";
						} else {
							// 取出出发地的省份
							departureProvince = goodStartPlace.split("-")[0];
							// 取出出发地城市
							departureCity = goodStartPlace.split("-")[1];
							// 取出出发地的区域,存在为空的情况
							departureCounty = StringUtils.getAreaData(goodStartPlace);
						}
						// Same again for the end field against the start placeholder; the last
						// block to run decides the arrive values.
						if (txt_endPlace.getText().toString().equals(App.getInstance().getString(R.string.startplace_text))
								|| StringUtils.isNull(goodEndPlace)) {
							arriveProvince = "";
							arriveCity = "";
							arriveCounty = "";
						} else {
							// 取出接货地址的省份
							arriveProvince = goodEndPlace.split("-")[0];
							// 取出接货地址的城市
							arriveCity = goodEndPlace.split("-")[1];
							// 取出接货地址的区域,存在为空的情况
							arriveCounty = StringUtils.getAreaData(goodEndPlace);
						}
						getGoodData(currentPage);
					}
				}, 1000);
			}
		});
		// 加载更多
		lVi_showGoodSourceInfo.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isLoadMore = true;
						// The page goes up before the request; the response's currentPage then
						// overwrites it.
						currentPage++;
						if (txt_startPlace.getText().toString().equals(App.getInstance().getString(R.string.startplace_text))
								|| StringUtils.isNull(goodStartPlace)) {
							departureProvince = "";
							departureCounty = "";
							departureCity = "";
						} else {
							// 取出出发地的省份
							departureProvince = goodStartPlace.split("-")[0];
							// 取出出发地城市
							departureCity = goodStartPlace.split("-")[1];
							// 取出出发地的区域,存在为空的情况
							departureCounty = StringUtils.getAreaData(goodStartPlace);
						}
						if (txt_endPlace.getText().toString().equals(App.getInstance().getString(R.string.endplace_text))
								|| StringUtils.isNull(goodEndPlace)) {
							arriveProvince = "";
							arriveCity = "";
							arriveCounty = "";
						} else {
							// 取出接货地址的省份
							arriveProvince = goodEndPlace.split("-")[0];
							// 取出接货地址的城市
							arriveCity = goodEndPlace.split("-")[1];
							// 取出接货地址的区域,存在为空的情况
							arriveCounty = StringUtils.getAreaData(goodEndPlace);
						}
						if (txt_startPlace.getText().toString().equals(App.getInstance().getString(R.string.endplace_text))
								|| StringUtils.isNull(goodStartPlace)) {
							departureProvince = "";
							departureCounty = "";
							departureCity = "";
						} else {
							// 取出出发地的省份
							departureProvince = goodStartPlace.split("-")[0];
							// 取出出发地城市
							departureCity = goodStartPlace.split("-")[1];
							// 取出出发地的区域,存在为空的情况
							departureCounty = StringUtils.getAreaData(goodStartPlace);
						}
						if (txt_endPlace.getText().toString().equals(App.getInstance().getString(R.string.startplace_text))
								|| StringUtils.isNull(goodEndPlace)) {
							arriveProvince = "";
							arriveCity = "";
							arriveCounty = "";
						} else {
							// 取出接货地址的省份
							arriveProvince = goodEndPlace.split("-")[0];
							// 取出接货地址的城市
							arriveCity = goodEndPlace.split("-")[1];
							// 取出接货地址的区域,存在为空的情况
							arriveCounty = StringUtils.getAreaData(goodEndPlace);
						}
						getGoodData(currentPage);
					}
				}, 1000);
			}
		});
		// Down and move stop the carousel and drop queued advance messages; up inside the banner
		// turns the gesture into a page step and restarts the carousel.
		myOnTouchListener = new MyOnTouchListener() {

			@Override
			public boolean onTouch(MotionEvent ev) {
				boolean isHave = false;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isAutoScroll = false;
					cancelTimerTask();
					mHandler.removeMessages(0);
					downX = (int) ev.getX();
					downY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					isAutoScroll = false;
					cancelTimerTask();
					mHandler.removeMessages(0);
					break;
				case MotionEvent.ACTION_UP:
					upX = (int) ev.getX();
					upY = (int) ev.getY();
					// The hit test uses only the vertical positions of the down and up points
					// against the banner's measured top and height.
					if (downY > viewpagerY && upY < viewpagerY + viewpagerHeight) {
						showPicture.onTouchEvent(ev);
						// A horizontal travel over 150 pixels counts as a swipe, e.g. down at x
						// 400 and up at x 200 gives 200, so the next page; right-swiping from page
						// 0 wraps to the last page.
						if (downX - upX > 150) {
							index++;
							if (index > data.size() - 1) {
								index = 0;
							}
						} else if (upX - downX > 150) {
							index--;
							if (index < 0) {
								index = data.size() - 1;
							}
						}
						showPicture.setCurrentItem(index, false);
						isAutoScroll = true;
						initTimerTask();
						isHave = true;
					}
					break;

				default:
					break;
				}
				// True only for an up gesture handled inside the banner; every other event returns
				// false.
				return isHave;
			}
		};
		((MainmenuActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
		// The banner comes first; its success handler is what calls the first list refresh.
		getBannerPic();
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.findgood;
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		success = response.optString("success");
		// Only the literal "true" counts as success; anything else shows the server's msg and ends
		// the list's refresh or load-more when the list failed.
		if (success.equals("true")) {
			// A changed session id is saved in the App instance and persisted, so later requests
			// send the new one.
			sessionId = response.optString("SessionId");
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId",
						App.getInstance().sessionId);
			}
			if (url.contains("/banner/getHomepageBanner.do")) {
				// imageAndLinkUrl is a comma-separated list of picture@link entries, parsed by
				// addPicData.
				picAndLinkUrl = response.optString("imageAndLinkUrl");
				data = addPicData(picAndLinkUrl);
				pageIndexs = new ImageView[data.size()];
				// 循环新建底部圆点ImageView
				for (int i = 0; i < pageIndexs.length; i++) {
					pageIndex = new ImageView(getActivity());
					// Each dot is the selected bitmap's width plus 15 pixels wide with 5 pixels of
					// side padding; only dot 0 starts selected.
					pageIndex.setLayoutParams(new LayoutParams(selectPic.getWidth() + 15, selectPic.getHeight()));
					pageIndex.setPadding(5, 0, 5, 0);
					pageIndexs[i] = pageIndex;
					if (i == 0) {
						pageIndexs[i].setImageResource(R.drawable.point_selected);
					} else {
						pageIndexs[i].setImageResource(R.drawable.point_normal);
					}
					group.addView(pageIndexs[i]);
				}
				imageAdapter = new ImageAdapter(getActivity(), data);
				imageAdapter.setLookDetailInterface(this);
				showPicture.setAdapter(imageAdapter);
				showPicture.setOnPageChangeListener(this);

				// The carousel starts once pages exist, then the list refreshes in replace mode.
				initTimerTask();
				isLoadMore = false;
				lVi_showGoodSourceInfo.refresh();
			} else if (url.contains("/supplyGoods/findSupplyGoodsList.do")) {
				// The server's paging values replace the local ones, so the next load-more counts
				// on from what was returned.
				pageSize = response.optInt("pageSize");
				countPage = response.optInt("countPage");
				currentPage = response.optInt("currentPage");
				if (isLoadMore) {
					goodsourceListData.addAll(AppUtils.jsonToList(response.optString("result")));
					goodsourceinfolistAdapter.notifyDataSetChanged();
					// More pages remain while currentPage < countPage, e.g. page 2 of 3 allows
					// another load, page 3 of 3 stops it.
					if (currentPage < countPage) {
						lVi_showGoodSourceInfo.setLoadMoreSuccess();
					} else {
						lVi_showGoodSourceInfo.stopLoadMore();
					}
				} else {
					// A refresh clears and refills the shared list, then opens load-more only when
					// more pages exist.
					goodsourceListData.clear();
					goodsourceListData.addAll(AppUtils.jsonToList(response.optString("result")));
					goodsourceinfolistAdapter.notifyDataSetChanged();
					lVi_showGoodSourceInfo.setRefreshSuccess(App.getInstance().getString(R.string.loadsuccess_text));
					if (currentPage < countPage) {
						lVi_showGoodSourceInfo.startLoadMore();
					} else {
						lVi_showGoodSourceInfo.stopLoadMore();
					}
				}
			} else if (url.contains("/supplyGoods/findGoodsDetail.do")) {
				// The detail result is turned into a list of maps and back into a JSON array
				// string, passed to GoodsourceinfoActivity as "goodsourceinfo".
				goodsourceInfoData = AppUtils.jsonArrayOrJSONObjectToListMap(response.optString("result"));
				Intent intent = new Intent();
				intent.putExtra("goodsourceinfo", AppUtils.listMapToJsonArray(goodsourceInfoData).toString());
				intent.setClass(getActivity(), GoodsourceinfoActivity.class);
				startActivity(intent);
			}
		} else {// 失败,其他情况
			msg = response.optString("msg");
			ToastUtils.showShort(msg);
			clearData(url);
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable error) {
		super.progressFail(context, url, error);
		clearData(url);
	}

	@Override
	public void onResume() {
		// Only when App.getInstance().index is 0: the banner goes back to page 0, the carousel
		// restarts and the list is emptied and refreshed from page 1.
		if (App.getInstance().index == 0) {
			index = 0;
			isAutoScroll = true;
			showPicture.setCurrentItem(index, false);
			initTimerTask();
			isLoadMore = false;
			if (goodsourceListData.size() > 0) {
				goodsourceListData.clear();
			}
			lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
			lVi_showGoodSourceInfo.refresh();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		((MainmenuActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Stopping the timer and removing queued message 0 keeps the banner still while paused;
		// onResume restarts it.
		cancelTimerTask();
		mHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	public void showDetail(String url, String title) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		if (StringUtils.isNotNull(title)) {
			intent.putExtra("title", title);
		}
		intent.setClass(getActivity(), FirstAcitivity.class);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Positions past the last banner entry are clamped to 0 before the dots update.
		if (arg0 > data.size() - 1) {
			arg0 = 0;
		}
		updatePageIndex(arg0);
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		// Takes the tapped row's "ID" and posts a detail request; the response opens
		// GoodsourceinfoActivity in progressSuccess.
		goodsId = StringUtils.isCheckNullStringObj(goodsourceListData.get(position).get("ID"));
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("goodsId", goodsId);
		params.put("goodsNo", goodsNo);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(getActivity(), "/supplyGoods/findGoodsDetail.do", params, requestServerHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtn_search:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchgoodidActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_startPlace:
			// The address dialog takes three listeners: confirm, a second one that does nothing,
			// and clear.
			AppUtils.showDialogSelAddress(getActivity(), new OnClickListener() {

				@Override
				public void onClick(View v) {// 确定
					// AppUtils.address holds the address picked in the dialog; it becomes both the
					// shown text and goodStartPlace.
					txt_startPlace.setText(AppUtils.address);
					currentPage = 1;
					goodStartPlace = AppUtils.address;
					if (txt_startPlace.getText().toString().equals(getString(R.string.startplace_text))
							|| StringUtils.isNull(goodStartPlace)) {
						departureProvince = "";
						departureCounty = "";
						departureCity = "";
					} else {
						// 取出出发地的省份
						departureProvince = goodStartPlace.split("-")[0];
						// 取出出发地城市
						departureCity = goodStartPlace.split("-")[1];
						// 取出出发地的区域,存在为空的情况
						departureCounty = StringUtils.getAreaData(goodStartPlace);
					}
					if (getString(R.string.endplace_text).equals(txt_endPlace.getText().toString())
							|| StringUtils.isNull(goodEndPlace)) {
						arriveProvince = "";
						arriveCity = "";
						arriveCounty = "";
					} else {
						// 取出接货地址的省份
						arriveProvince = goodEndPlace.split("-")[0];
						// 取出接货地址的城市
						arriveCity = goodEndPlace.split("-")[1];
						// 取出接货地址的区域,存在为空的情况
						arriveCounty = StringUtils.getAreaData(goodEndPlace);
					}
					// Each filter change reattaches the adapter and refreshes in replace mode from
					// page 1.
					isLoadMore = false;
					lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
					lVi_showGoodSourceInfo.refresh();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			}, new OnClickListener() {// 清除

				@Override
				public void onClick(View v) {
					// Showing the placeholder and nulling goodStartPlace sends the parse below
					// down the empty branch, so no departure filter is sent.
					txt_startPlace.setText(getString(R.string.startplace_text));
					currentPage = 1;
					// The field now shows the placeholder, so no start place is kept.
					goodStartPlace = null;
					if (txt_startPlace.getText().toString().equals(getString(R.string.startplace_text))
							|| StringUtils.isNull(goodStartPlace)) {
						departureProvince = "";
						departureCounty = "";
						departureCity = "";
					} else {
						// 取出出发地的省份
						departureProvince = goodStartPlace.split("-")[0];
						// 取出出发地城市
						departureCity = goodStartPlace.split("-")[1];
						// 取出出发地的区域,存在为空的情况
						departureCounty = StringUtils.getAreaData(goodStartPlace);
					}
					if (txt_endPlace.getText().toString().equals(getString(R.string.endplace_text))
							|| StringUtils.isNull(goodEndPlace)) {
						arriveProvince = "";
						arriveCity = "";
						arriveCounty = "";
					} else {
						// 取出接货地址的省份
						arriveProvince = goodEndPlace.split("-")[0];
						// 取出接货地址的城市
						arriveCity = goodEndPlace.split("-")[1];
						// 取出接货地址的区域,存在为空的情况
						arriveCounty = StringUtils.getAreaData(goodEndPlace);
					}
					isLoadMore = false;
					lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
					lVi_showGoodSourceInfo.refresh();
				}
			});
			break;
		case R.id.txt_endPlace:
			AppUtils.showDialogSelAddress(getActivity(), new OnClickListener() {

				@Override
				public void onClick(View v) {// 确定
					// Mirrors the start-place confirm, but the departure values are re-parsed
					// before goodEndPlace is updated.
					txt_endPlace.setText(AppUtils.address);
					currentPage = 1;
					if (txt_startPlace.getText().toString().equals(getString(R.string.startplace_text))
							|| StringUtils.isNull(goodStartPlace)) {
						departureProvince = "";
						departureCounty = "";
						departureCity = "";
					} else {
						// 取出出发地的省份
						departureProvince = goodStartPlace.split("-")[0];
						// 取出出发地城市
						departureCity = goodStartPlace.split("-")[1];
						// 取出出发地的区域,存在为空的情况
						departureCounty = StringUtils.getAreaData(goodStartPlace);
					}
					goodEndPlace = AppUtils.address;
					if (txt_endPlace.getText().toString().equals(getString(R.string.endplace_text))
							|| StringUtils.isNull(goodEndPlace)) {
						arriveProvince = "";
						arriveCity = "";
						arriveCounty = "";
					} else {
						// 取出接货地址的省份
						arriveProvince = goodEndPlace.split("-")[0];
						// 取出接货地址的城市
						arriveCity = goodEndPlace.split("-")[1];
						// 取出接货地址的区域,存在为空的情况
						arriveCounty = StringUtils.getAreaData(goodEndPlace);
					}
					isLoadMore = false;
					lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
					lVi_showGoodSourceInfo.refresh();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			}, new OnClickListener() {// 清除

				@Override
				public void onClick(View v) {
					// Clearing the end place re-parses the start place unchanged and empties only
					// the arrive fields.
					txt_endPlace.setText(getString(R.string.endplace_text));
					currentPage = 1;
					if (txt_startPlace.getText().toString().equals(getString(R.string.startplace_text))
							|| StringUtils.isNull(goodStartPlace)) {
						departureProvince = "";
						departureCounty = "";
						departureCity = "";
					} else {
						// 取出出发地的省份
						departureProvince = goodStartPlace.split("-")[0];
						// 取出出发地城市
						departureCity = goodStartPlace.split("-")[1];
						// 取出出发地的区域,存在为空的情况
						departureCounty = StringUtils.getAreaData(goodStartPlace);
					}
					// The field now shows the placeholder, so no end place is kept.
					goodEndPlace = null;
					if (txt_endPlace.getText().toString().equals(getString(R.string.endplace_text))
							|| StringUtils.isNull(goodEndPlace)) {
						arriveProvince = "";
						arriveCity = "";
						arriveCounty = "";
					} else {
						// 取出接货地址的省份
						arriveProvince = goodEndPlace.split("-")[0];
						// 取出接货地址的城市
						arriveCity = goodEndPlace.split("-")[1];
						// 取出接货地址的区域,存在为空的情况
						arriveCounty = StringUtils.getAreaData(goodEndPlace);
					}
					isLoadMore = false;
					lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
					lVi_showGoodSourceInfo.refresh();
				}
			});
			break;
		case R.id.ll_exchange:
			tempStartPlace = txt_startPlace.getText().toString();
			tempEndPlace = txt_endPlace.getText().toString();
			// With both fields on placeholders there is nothing to swap.
			if (tempStartPlace.equals(getString(R.string.startplace_text))
					&& tempEndPlace.equals(getString(R.string.endplace_text))) {

			} else {
				// An empty side swaps in the other placeholder first, so after the swap each empty
				// field still shows its own placeholder.
				if (tempStartPlace.equals(getString(R.string.startplace_text))) {
					tempStartPlace = getString(R.string.endplace_text);
				} else if (tempEndPlace.equals(getString(R.string.endplace_text))) {
					tempEndPlace = getString(R.string.startplace_text);
				}
				txt_startPlace.setText(tempEndPlace);
				txt_endPlace.setText(tempStartPlace);
				currentPage = 1;
				isLoadMore = false;
				if (txt_startPlace.getText().toString().equals(getString(R.string.startplace_text))
						|| txt_startPlace.getText().toString().equals(getString(R.string.endplace_text))) {
					goodStartPlace = null;
				} else {
					// Any "." in the shown text becomes "-" so the refresh can split it, e.g.
					// "A.B.C" becomes "A-B-C"; placeholders set the place to null instead.
					goodStartPlace = tempEndPlace.replace(".", "-");
				}
				if (txt_endPlace.getText().toString().equals(getString(R.string.endplace_text))
						|| txt_endPlace.getText().toString().equals(getString(R.string.startplace_text))) {
					goodEndPlace = null;
				} else {
					goodEndPlace = tempStartPlace.replace(".", "-");
				}
				lVi_showGoodSourceInfo.setAdapter(goodsourceinfolistAdapter);
				lVi_showGoodSourceInfo.refresh();
			}
			break;
		default:
			break;
		}
	}

	private void getBannerPic() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(getActivity(), "/banner/getHomepageBanner.do", params, requestServerHandler);
	}

	/**
	 * The parameter shadows the currentPage field; callers pass the field.
	 */
	private void getGoodData(int currentPage) {
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("pageSize", pageSize);
		params.put("currentPage", currentPage);
		// Only non-empty filters are sent, e.g. a start of "P-C" with an empty county sends just
		// departureProvince and departureCity.
		if (!departureProvince.equals("")) {
			params.put("departureProvince", departureProvince);
		}
		if (!departureCity.equals("")) {
			params.put("departureCity", departureCity);
		}
		if (!departureCounty.equals("")) {
			params.put("departureCounty", departureCounty);
		}
		if (!arriveProvince.equals("")) {
			params.put("arriveProvince", arriveProvince);
		}
		if (!arriveCity.equals("")) {
			params.put("arriveCity", arriveCity);
		}
		if (!arriveCounty.equals("")) {
			params.put("arriveCounty", arriveCounty);
		}
		HttpUtils.post(getActivity(), "/supplyGoods/findSupplyGoodsList.do", params, requestServerHandler);
	}

	/**
	 * 添加图片和相应的外链接地址
	 * 
	 * @param picAndlinkUrl 以","分隔、每项以"@"分隔图片与链接的字符串
	 */
	private List<HashMap<String, Object>> addPicData(String picAndlinkUrl) {
		// Entries are split on "," and each on "@", e.g. "p1@l1,p2" gives picUrl Constatic.httpPic
		// + separator + "p1" with link "l1", then "p2" with a null link.
		String[] url = picAndlinkUrl.split(",");
		String[] picUrl = new String[url.length];
		String[] linkUrl = new String[url.length];
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < url.length; i++) {
			picUrl[i] = url[i].split("@")[0];
			if (url[i].split("@").length > 1) {
				linkUrl[i] = url[i].split("@")[1];
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("picUrl", Constatic.httpPic + File.separator + picUrl[i]);
			map.put("linkUrl", linkUrl[i]);
			data.add(map);
		}
		return data;
	}

	/**
	 * 轮播
	 */
	private void initTimerTask() {
		// Does nothing while a timer exists, so repeated calls never stack tasks; the first tick
		// is after 5000 ms, then every 5000 ms.
		if (timer == null) {
			timer = new Timer();
			if (timerTask == null) {
				timerTask = new TimerTask() {

					@Override
					public void run() {
						// Runs on the timer thread, so it only posts message 0 and leaves the page
						// change to mHandler; isAutoScroll is read at each tick.
						if (isAutoScroll) {
							mHandler.sendEmptyMessage(0);
						}
					}
				};
				timer.schedule(timerTask, 5000, 5000);
			}
		}
	}

	/**
	 * 取消轮播
	 */
	private void cancelTimerTask() {
		// Both references are nulled because a cancelled java.util.Timer cannot schedule again;
		// initTimerTask then builds new ones.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 更新圆点位置
	 * 
	 * @param position 当前选中的页
	 */
	private void updatePageIndex(int position) {
		// Selects the dot at position and resets the others, e.g. with 3 dots and position 1, dot
		// 1 is selected and dots 0 and 2 normal.
		for (int i = 0; i < pageIndexs.length; i++) {
			pageIndexs[position].setImageResource(R.drawable.point_selected);
			if (position != i) {
				pageIndexs[i].setImageResource(R.drawable.point_normal);
			}
		}
	}

	private void clearData(String url) {
		// Only a failed list request touches the list (a failed banner or detail request leaves
		// it as it is). While pages remain, load-more stops; otherwise the refresh is marked
		// failed, but only while the fragment is attached, since getString needs that.
		if (!url.contains("/supplyGoods/findSupplyGoodsList.do")) {
			return;
		}
		if (currentPage < countPage) {
			lVi_showGoodSourceInfo.stopLoadMore();
		} else if (isAdded()) {
			lVi_showGoodSourceInfo.setRefreshFail(getString(R.string.loadfail_text));
		}
		// A failed refresh also empties the shown list; a failed load-more keeps it.
		if (url.contains("/supplyGoods/findSupplyGoodsList.do")) {
			if (isLoadMore) {
				lVi_showGoodSourceInfo.stopLoadMore();
			} else {
				lVi_showGoodSourceInfo.setRefreshFail("加载失败");
			}
			if (!isLoadMore && goodsourceListData.size() > 0) {
				goodsourceListData.clear();
				goodsourceinfolistAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Container that receives the banner dot views.
	 */
	private ViewGroup group;

	private Timer timer;

	private TimerTask timerTask;

	private Handler handler;

	/**
	 * Starts at 10 and is then taken from each list response.
	 */
	private int pageSize;

	private int currentPage;

	private String sessionId;

	private String success;

	private String msg;

	/**
	 * A "-" separated address, or null when no start place is chosen; split by every refresh and
	 * load-more.
	 */
	private String goodStartPlace;

	private String goodEndPlace;

	private String departureProvince;

	private String departureCity;

	private String departureCounty;

	private String arriveProvince;

	private String arriveCity;

	private String arriveCounty;

	/**
	 * Total pages from the last list response; 0 before any arrives.
	 */
	private int countPage;

	/**
	 * Tells list responses and clearData whether to append to the list or replace it.
	 */
	private boolean isLoadMore;

	private String goodsId;

	private String goodsNo;

	private List<Map<String, Object>> goodsourceListData;

	private List<Map<String, Object>> goodsourceInfoData;

	private GoodsourceinfolistAdapter goodsourceinfolistAdapter;

	private Bitmap selectPic;

	/**
	 * Banner entries with "picUrl" and "linkUrl" keys; its size drives every wrap of index.
	 */
	private List<HashMap<String, Object>> data;

	private ImageAdapter imageAdapter;

	private String picAndLinkUrl;

	/**
	 * Touch coordinates in pixels, taken from the down and up events.
	 */
	private int downX;

	private int downY;

	private int upX;

	private int upY;

	private MyOnTouchListener myOnTouchListener;

	private String tempStartPlace;

	private String tempEndPlace;

	/**
	 * Top and visible height of the banner in screen coordinates, measured once after layout.
	 */
	private int viewpagerY;

	private int viewpagerHeight;
}
