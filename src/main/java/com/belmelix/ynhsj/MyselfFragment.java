/*
 * Runs the account page of the app. It binds the profile header, the authentication status labels
 * and the menu rows, and sends each tap either straight to another activity or through a server
 * query whose answer picks the next screen. Every request posts the session id held in App through
 * HttpUtils with requestServerHandler, and progressSuccess sorts each reply by URL. Apart from the
 * login check, a successful reply carrying a different SessionId, or a failed reply with the
 * not-logged-in message, clears the login state and opens LoginActivity. The viewId field carries
 * the tapped control from onClick into the later reply, and isUploadHeadPic stops onResume from
 * checking login again while a new head picture is uploading.
 */
package com.belmelix.ynhsj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.roundimage.RoundedImageView;
import com.belmelix.ynhsj.account.AccountHmoeActivity;
import com.belmelix.ynhsj.authority.CarDetailActivity;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;
import com.belmelix.ynhsj.authority.DriverDetailActivity;
import com.belmelix.ynhsj.bill.BillApplyActivity;
import com.belmelix.ynhsj.commom.ChoicePicPop;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.financialservice.FinancialserviceActivity;
import com.belmelix.ynhsj.lines.LinesListActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.belmelix.ynhsj.order.MyOderActivity;
import com.belmelix.ynhsj.order.ReceiptListActivity;
import com.belmelix.ynhsj.quote.MyquoteActivity;
import com.belmelix.ynhsj.relatedcompany.RelatedcompanyActivity;
import com.belmelix.ynhsj.setting.SettingActivity;
import com.belmelix.ynhsj.task.MytaskActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class MyselfFragment extends CommomFragment implements View.OnClickListener, View.OnKeyListener {
	
	/**
	 * Shows the head picture; tapping it opens the picture-choice popup, and a cropped picture is
	 * shown here before its upload finishes.
	 */
	private RoundedImageView img_header;
	private ImageView img_set;
	private RelativeLayout re_bill,re_myTask,re_myOrder,re_myOffer,re_myCar,re_car_resource;
	private RelativeLayout re_financial_service;
	private RelativeLayout re_related_company;
	private RelativeLayout re_receipt;
	private RelativeLayout re_invitation_code;
	private TextView tv_authority_info;
	private RelativeLayout re_wallet;
	private LinearLayout ll_info_state;
	private TextView tv_myCar_authority_state;
	private TextView tv_authority_info_state;
	private TextView tv_phone;
	private String msg;
	private String sessionId;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private RelativeLayout rl;
	private String tempPath;
	private File tempFile;
	/**
	 * Copied from the checkLogin reply into App along with the other profile fields; it is not
	 * read anywhere else here.
	 */
	private boolean createdFlag;
	private String sysCode;
	private String success;
	/**
	 * File of the last cropped head picture, set in onActivityResult just before uploadHeadPic
	 * reads it.
	 */
	private File headFile;
	/**
	 * Id of the last tapped view, written at the start of onClick and read when an authentication
	 * query answers. A second tap before the reply arrives changes where that reply leads.
	 */
	private int viewId;
	private String regulation;
	private String myInvitationCode;
	private String totalRevenue;
	/**
	 * True from the moment an upload is posted until its reply, a failure or the next
	 * loadAuthData; while true, onResume skips checkLogin.
	 */
	private boolean isUploadHeadPic;
	private String twodimensionalcode;
	private String reason;
	private int status;
	private String agreement;
	private String index;
	private String review;
	private String createDate;
	
	
	// 设置选图弹窗的父控件
	public void setRelativeLayout(RelativeLayout rl) {
		// onClick passes this layout to ChoicePicPop.showAtLocation as the anchor when the header
		// is tapped; until this is called it is null.
		this.rl = rl;
	}
	
	@Override
	public int getFlagmentLayout() {
		
		return R.layout.myself_layout;
	}
	
	@Override
	public void initContent() {
		// Both calls run before any listener is attached, so no tap can post a request before they
		// have run.
		newInstance(getActivity());
		initRequestHandler(getActivity());
		isUploadHeadPic = false;
		// Clearing the App flag lets the first onResume run checkLogin, unless an upload is in
		// progress.
		App.getInstance().isMyselfPageCheckLogin = false;
		
		// Views come from mLeak, the inflated layout of getFlagmentLayout, so every id looked up
		// here must exist in myself_layout.
		img_header = (RoundedImageView) mLeak.findViewById(R.id.img_header);
		img_set = (ImageView) mLeak.findViewById(R.id.img_set);
		tv_phone = (TextView) mLeak.findViewById(R.id.tv_phone);
		
		tv_authority_info_state = (TextView) mLeak.findViewById(R.id.tv_authority_info_state);
		ll_info_state = (LinearLayout) mLeak.findViewById(R.id.ll_info_state);
		tv_authority_info = (TextView) mLeak.findViewById(R.id.tv_authority_info);
		
		tv_myCar_authority_state = (TextView) mLeak.findViewById(R.id.tv_myCar_authority_state);
		
		re_bill = (RelativeLayout) mLeak.findViewById(R.id.re_bill);
		re_myTask = (RelativeLayout) mLeak.findViewById(R.id.re_myTask);
		re_myOrder = (RelativeLayout) mLeak.findViewById(R.id.re_myOrder);
		re_myOffer = (RelativeLayout) mLeak.findViewById(R.id.re_myOffer);
		re_receipt = (RelativeLayout) mLeak.findViewById(R.id.re_receipt);
		re_related_company = (RelativeLayout) mLeak.findViewById(R.id.re_related_company);
		re_myCar = (RelativeLayout) mLeak.findViewById(R.id.re_myCar);
		re_car_resource = (RelativeLayout) mLeak.findViewById(R.id.re_car_resource);
		re_wallet = (RelativeLayout) mLeak.findViewById(R.id.re_wallet);
		re_invitation_code = (RelativeLayout) mLeak.findViewById(R.id.re_invitation_code);
		
		re_financial_service = (RelativeLayout) mLeak.findViewById(R.id.re_financial_service);
		
		img_header.setOnClickListener(this);
		img_set.setOnClickListener(this);
		re_bill.setOnClickListener(this);
		re_myTask.setOnClickListener(this);
		re_myOrder.setOnClickListener(this);
		re_myOffer.setOnClickListener(this);
		re_receipt.setOnClickListener(this);
		re_related_company.setOnClickListener(this);
		re_myCar.setOnClickListener(this);
		re_car_resource.setOnClickListener(this);
		tv_authority_info.setOnClickListener(this);
		re_wallet.setOnClickListener(this);
		re_invitation_code.setOnClickListener(this);
		
		re_financial_service.setOnClickListener(this);
		
		imageLoader = ImageLoader.getInstance();
		// An empty URI or a failed load falls back to the headpic drawable, and loaded pictures
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.headpic).showImageOnFail(R.drawable.headpic).cacheInMemory().cacheOnDisc().build();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Both conditions must be false. Otherwise returning from the crop screen, which posts the
		// upload, would start a login check right away, and checkLogin begins by calling
		// HttpUtils.stop.
		if (!App.getInstance().isMyselfPageCheckLogin&&!isUploadHeadPic) {
			checkLogin();
		}
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// Replies are matched by substring of the request URL. Each branch checks "success", then
		// the returned SessionId against App.sessionId, and only then does its own work; optString
		// yields "" for a missing key, so the equals calls never see null.
		if (url.contains("/user/uploadHeadImg.do")) {
			success = response.optString("success");
			if (success.equals("true")) {
				sessionId = response.optString("SessionId");
				
				// A changed session id means the server dropped the old session: the new id and a
				// logged-out state are saved under SETTING_Infos, and the login screen opens.
				if (!sessionId.equals(App.getInstance().sessionId)) {
					isUploadHeadPic = false;
					App.getInstance().sessionId = sessionId;
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(R.string.trip_uploadheadpicsuccess);
					// The login check reloads the profile and repaints the header through
					// loadAuthData, which also clears isUploadHeadPic.
					checkLogin();
				}
			} else {
				isUploadHeadPic = false;
				msg = response.optString("msg");
				// Only a message equal to the trip_notlogin string sends the user to log in; any
				// other message is just toasted.
				if (getString(R.string.trip_notlogin).equals(msg)) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (url.contains("/auth/queryIndividualVehicleAuth.do")) {
			success = response.optString("success");
			if (success.equals("true")) {
				sessionId = response.optString("SessionId");
				if (!sessionId.equals(App.getInstance().sessionId)) {
					App.getInstance().sessionId = sessionId;
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					
					// result is null when the server has no vehicle record, which below leads to
					// the car creation screen rather than the car details.
					JSONObject carObject = response.optJSONObject("result");
					
					// The same reply leads to three places depending on what was tapped: financial
					// service goes through open, car resource through the route-release check, and
					// anything else opens the vehicle screens.
					if (viewId == R.id.re_financial_service) {
						open(carObject);
					} else if (viewId == R.id.re_car_resource) {
						// LinesListActivity opens only if AppUtils.checkReleaseLineAuth returns
						// true for the vehicle record.
						if (AppUtils.checkReleaseLineAuth(getActivity(), carObject)) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LinesListActivity.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent();
						if (carObject == null) {
							intent.setClass(getActivity(), CreateCarActivity.class);
							intent.putExtra("authorityType", 1);
							intent.putExtra("type", 1);
							// Request code 1101 is not handled in onActivityResult and only
							// reaches super.
							startActivityForResult(intent, 1101);
						} else {
							intent.setClass(getActivity(), CarDetailActivity.class);
							startActivityForResult(intent, 1101);
						}
					}
				}
				
			} else {
				msg = response.optString("msg");
				if (getString(R.string.trip_notlogin).equals(msg)) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (url.contains("/auth/queryIndividualInfoAuth.do")) {
			success = response.optString("success");
			if (success.equals("true")) {
				sessionId = response.optString("SessionId");
				if (!sessionId.equals(App.getInstance().sessionId)) {
					App.getInstance().sessionId = sessionId;
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					
				} else {
					// The info-auth reply's result is not read; a new empty JSONObject is passed
					// to open and to checkReleaseLineAuth in its place.
					if (viewId == R.id.re_financial_service) {
						JSONObject driverObject = new JSONObject();
						open(driverObject);
					} else if (viewId == R.id.re_car_resource) {
						
						JSONObject driverObject = new JSONObject();
						if (AppUtils.checkReleaseLineAuth(getActivity(), driverObject)) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LinesListActivity.class);
							startActivity(intent);
						}
					} else {
						// For any other tapped view, such as the info label in state 0 or car
						// resource when the info flag is 0 or 3, this opens the first driver-info
						// step.
						Intent intent = new Intent();
						intent.setClass(getActivity(), CreateDriverOneActivity.class);
						intent.putExtra("authorityType", 1);
						startActivityForResult(intent, 1101);
					}
				}
				
			} else {
				msg = response.optString("msg");
				if (getString(R.string.trip_notlogin).equals(msg)) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (url.contains("/invitationCode/getInvitationCode.do")) {
			success = response.optString("success");
			if (success.equals("true")) {
				sessionId = response.optString("SessionId");
				if (!sessionId.equals(App.getInstance().sessionId)) {
					App.getInstance().sessionId = sessionId;
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					
				} else {
					// The four strings are passed as extras to MyinvitationActivity; any missing
					// key arrives as "".
					myInvitationCode = response.optString("myInvitationCode");
					totalRevenue = response.optString("totalRevenue");
					regulation = response.optString("regulation");
					twodimensionalcode = response.optString("twodimensionalcode");
					Intent intent = new Intent();
					intent.putExtra("myInvitationCode", myInvitationCode);
					intent.putExtra("totalRevenue", totalRevenue);
					intent.putExtra("regulation", regulation);
					intent.putExtra("twodimensionalcode", twodimensionalcode);
					intent.setClass(getContext(), MyinvitationActivity.class);
					startActivity(intent);
				}
				
			} else {
				msg = response.optString("msg");
				if (getString(R.string.trip_notlogin).equals(msg)) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (url.contains("/financial/getFinalcialInfo.do")) {
			success = response.optString("success");
			if (success.equals("true")) {
				sessionId = response.optString("SessionId");
				if (!sessionId.equals(App.getInstance().sessionId)) {
					App.getInstance().sessionId = sessionId;
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// Set on App before the financial page starts.
					App.getInstance().isFromMyselfPage=true;
					status = response.optInt("status");
					Intent intent = new Intent();
					// The extras depend on status. For example, status 3 adds index, rejectReasons
					// and createDate; 2 adds only createDate; an unlisted value such as 5 adds
					// none, and only status is sent.
					switch (status) {
					case 0:// 未申请
						index = response.optString("index");
						agreement = response.optString("agreement");
						intent.putExtra("index", index);
						intent.putExtra("agreement", agreement);
						
						break;
					case 1:// 审核中
						review = response.optString("review");
						agreement = response.optString("agreement");
						intent.putExtra("review", review);
						intent.putExtra("agreement", agreement);
						
						break;
					case 2:// 通过
						createDate = response.optString("createDate");
						intent.putExtra("createDate", createDate);
						
						break;
					case 3:// 驳回
						index = response.optString("index");
						reason = response.optString("rejectReasons");
						createDate = response.optString("createDate");
						intent.putExtra("createDate", createDate);
						intent.putExtra("rejectReasons", reason);
						intent.putExtra("index", index);
						
						break;
					default:
						break;
					}
					intent.putExtra("status", status);
					intent.setClass(getActivity(), FinancialserviceActivity.class);
					startActivity(intent);// 进入金融页面
					
				}
				
			} else {
				msg = response.optString("msg");
				if (getString(R.string.trip_notlogin).equals(msg)) {
					App.getInstance().loginState = false;
					SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (url.contains("/session/checkLogin.do")) {
			// When isLogin is false, the App fields keep their old values, yet loadAuthData still
			// runs and paints them.
			boolean isLogin = response.optBoolean("isLogin");
			if (isLogin) {
				// optInt gives 0 for a missing flag, which loadAuthData shows as the
				// waiting-for-authentication state.
				int authticationFlagTotal = response.optInt("authticationFlagTotal");
				int authticationFlagInfo = response.optInt("authticationFlagInfo");
				int authticationFlagVehicle = response.optInt("authticationFlagVehicle");
				String mobile = response.optString("mobile");
				String headImgUrl = response.optString("headImgUrl");
				sysCode = response.optString("syscode");
				createdFlag = response.optBoolean("createdFlag");
				
				App.getInstance().authticationFlagTotal = authticationFlagTotal;
				App.getInstance().authticationFlagInfo = authticationFlagInfo;
				App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
				App.getInstance().mobile = mobile;
				App.getInstance().headImgUrl = headImgUrl;
				App.getInstance().syscode = sysCode;
				App.getInstance().createdFlag = createdFlag;
				
			}
			loadAuthData();
		}
	}
	
	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// Clearing the flag after any failed request lets the next onResume check login again.
		isUploadHeadPic=false;
	}
	
	private void loadAuthData() {
		// Made visible on every call, whatever the login state was.
		ll_info_state.setVisibility(View.VISIBLE);

		tv_phone.setText(App.getInstance().mobile);
		
		// let imageView show the head
		imageLoader.displayImage(Constatic.httpPic + File.separator + App.getInstance().headImgUrl, img_header, options);
		
		// Flags 0, 2 and 3 use orange text and flag 1 uses white; in all four cases the detail
		// link shows look_info. Any other value leaves the label as it was.
		switch (App.getInstance().authticationFlagInfo) {
		case 0:// 待认证
			tv_authority_info_state.setText(getString(R.string.wait_authrity_));
			tv_authority_info_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			tv_authority_info.setVisibility(View.VISIBLE);
			tv_authority_info.setText(getActivity().getResources().getString(R.string.look_info));
			break;
		case 1:// 已认证
			tv_authority_info_state.setText(getString(R.string.authrity_over_));
			tv_authority_info_state.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			tv_authority_info.setVisibility(View.VISIBLE);
			tv_authority_info.setText(getActivity().getResources().getString(R.string.look_info));
			break;
		case 2:// 认证中
			tv_authority_info_state.setText(getString(R.string.authriting_));
			tv_authority_info_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			tv_authority_info.setVisibility(View.VISIBLE);
			tv_authority_info.setText(getActivity().getResources().getString(R.string.look_info));
			break;
		case 3:// 认证失败
			tv_authority_info_state.setText(getString(R.string.authrity_fail_));
			tv_authority_info_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			tv_authority_info.setVisibility(View.VISIBLE);
			tv_authority_info.setText(getActivity().getResources().getString(R.string.look_info));
			break;
		
		default:
			break;
		}
		// Same mapping for the vehicle label, with titlebg as the colour for flag 1; other values
		// leave it unchanged.
		switch (App.getInstance().authticationFlagVehicle) {
		case 0:// 待认证
			tv_myCar_authority_state.setText(getString(R.string.wait_authrity));
			tv_myCar_authority_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			break;
		case 1:// 已认证
			tv_myCar_authority_state.setText(getString(R.string.authrity_over));
			tv_myCar_authority_state.setTextColor(getActivity().getResources().getColor(R.color.titlebg));
			break;
		case 2:// 认证中
			tv_myCar_authority_state.setText(getString(R.string.authriting));
			tv_myCar_authority_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			break;
		case 3:// 认证失败
			tv_myCar_authority_state.setText(getString(R.string.authrity_fail));
			tv_myCar_authority_state.setTextColor(getActivity().getResources().getColor(R.color.orange_deep));
			break;
		
		default:
			break;
		}
		
		// Reached at the end of each login check, including the one that follows a successful
		// upload.
		isUploadHeadPic = false;
	}
	
	private void open(JSONObject object) {
		// The financial info request is posted only when AppUtils.checkFinancialserviceAuth
		// accepts the record; otherwise nothing is sent from here.
		if (AppUtils.checkFinancialserviceAuth(getActivity(), object)) {
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			// Besides the session id, App.isRelease goes along as appProduce.
			params.put("appProduce", App.getInstance().isRelease);
			showProgress(R.string.progressgialog_content1);
			HttpUtils.post(getActivity(), "/financial/getFinalcialInfo.do", params, requestServerHandler);
		}
	}
	
	private void uploadHeadPic() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		try {
			// If the file cannot be opened, a toast shows and the method returns before the flag
			// is set or anything is posted.
			params.put("file", headFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.showShort(R.string.filenotfound_text);
			return;
		}
		// Set only when the upload is sent, still inside onActivityResult, so the onResume that
		// follows this result skips checkLogin.
		isUploadHeadPic = true;
		showProgress(R.string.progressgialog_content11);
		HttpUtils.post(getActivity(), "/user/uploadHeadImg.do", params, requestServerHandler);
	}
	
	private void checkLogin() {
		// HttpUtils.stop is called before the login check is posted.
		HttpUtils.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		HttpUtils.post(getActivity(), "/session/checkLogin.do", params, requestServerHandler);
	}
	
	/**
	 * The reply opens MyinvitationActivity with the code, revenue, rules and QR string.
	 */
	private void getInvitationCode() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(getActivity(), "/invitationCode/getInvitationCode.do", params, requestServerHandler);
	}

	/**
	 * Codes GET_BY_ALBUM and GET_BY_CAMERA both write the fixed head.jpg, with 200 and 1080 as the
	 * size arguments.
	 * Only CROP yields a bitmap that is shown and uploaded. An exception in any of these cases
	 * shows a toast and then ends the hosting activity. Code 1101 and all other codes fall to
	 * default and reach only super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picName = "head";// 图片名称
		// Fixed target path under the package's image folder, ending in head.jpg; the album and
		// camera cases overwrite this same file each time.
		String newPicName = SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image" + File.separator + picName + ".jpg";
		switch (requestCode) {
		case SelectPicUtils.GET_BY_ALBUM:
			try {
				SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 200, 200, 1, 1, newPicName);
			}
			
			catch (Exception e) {
				ToastUtils.showShort(R.string.pageErrorPrompt);
				try {
					// The thread sleeps 3000 ms after the toast before the hosting activity is
					// finished.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				getActivity().finish();
			}
			
			break;
		case SelectPicUtils.GET_BY_CAMERA:
			try {
				SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 1080, 1080, 1, 1, newPicName);
			} catch (Exception e) {
				ToastUtils.showShort(R.string.pageErrorPrompt);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				getActivity().finish();
			}
			
			break;
		
		case SelectPicUtils.CROP:
			try {
				// Unlike newPicName, this name adds AppUtils.getTimePicName() between "head" and
				// ".jpg".
				String exportFileName = SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image" + File.separator + picName + AppUtils.getTimePicName() + ".jpg";
				Bitmap bitmap = SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 200, 200, 1, 1, exportFileName);
				// A null bitmap, as when the user cancels, shows failToGetPic and uploads nothing.
				if (bitmap != null)// 在调用系统相册时，如果取消了图片选择，则返回的bitmap,即 picture为空
				{
					imageLoader.displayImage("file://" + exportFileName, img_header, options);
					headFile = new File(exportFileName);
					uploadHeadPic();
				} else {
					ToastUtils.showShort(R.string.failToGetPic);
				}
				
			} catch (Exception e) {
				ToastUtils.showShort(R.string.pageErrorPrompt);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				getActivity().finish();
			}
			
			break;
		
		default:
			break;
		}
		// Runs after every case, including the ones that finished the activity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Stored before branching so the reply handlers in progressSuccess know which control
		// started the query.
		viewId = v.getId();
		// Car resource returns before the switch below. Flags 1 and 2 query the vehicle record; 0,
		// 3 and any other value query the driver info first, whose reply in this case leads
		// through checkReleaseLineAuth.
		if (v.getId() == R.id.re_car_resource) {
			if (App.getInstance().authticationFlagInfo == 1 || App.getInstance().authticationFlagInfo == 2) {
				getDate("/auth/queryIndividualVehicleAuth.do");
			} else {
				getDate("/auth/queryIndividualInfoAuth.do");
			}
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_set:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.img_header:
			// The popup is anchored to rl at the top, pushed down by the status bar height so it
			// sits below it.
			ChoicePicPop.showAtLocation(this, this, rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(getActivity()));
			break;
		case R.id.tv_authority_info:
			// Only state 0 asks the server first, and its reply opens CreateDriverOneActivity;
			// states 1 to 3 open DriverDetailActivity with code 1101. Other values do nothing.
			switch (App.getInstance().authticationFlagInfo) {
			case 0:// 待认证
					// 跳转到个人信息认证页面
				getDate("/auth/queryIndividualInfoAuth.do");
				break;
			case 1:// 已认证
					// 跳转到个人信息认证页面
				intent.setClass(getActivity(), DriverDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			case 2:// 认证中
					// 跳转到个人信息认证页面
				intent.setClass(getActivity(), DriverDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			case 3:// 认证失败
					// 跳转到个人信息认证页面
				intent.setClass(getActivity(), DriverDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			
			default:
				break;
			}
			break;
		// photoGraph, choicePic and cancel are not bound to any view in initContent;
		// ChoicePicPop.showAtLocation receives this fragment, and these cases dismiss the popup
		// first.
		case R.id.photoGraph:
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort(R.string.picCreateFail);
				return;
			}
			// temp.jpg is created under tempPath; an IOException is only printed and the camera
			// still starts.
			tempFile = new File(tempPath, "temp.jpg");
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SelectPicUtils.getByCamera(this);
			break;
		case R.id.choicePic:
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort(R.string.picCreateFail);
				return;
			}
			// The album path checks tempPath like the camera path but creates no temp file.
			SelectPicUtils.getByAlbum(this);
			break;
		case R.id.cancel:
			ChoicePicPop.dismiss();
			break;
		// 订单结算
		case R.id.re_bill:
			intent.setClass(getActivity(), BillApplyActivity.class);
			startActivity(intent);
			break;
		
		// 金融服务
		case R.id.re_financial_service:
			// Same choice as car resource: flags 1 or 2 query the vehicle record and others the
			// driver info, and either reply goes on to open.
			if (App.getInstance().authticationFlagInfo == 1 || App.getInstance().authticationFlagInfo == 2) {
				getDate("/auth/queryIndividualVehicleAuth.do");
			} else {
				getDate("/auth/queryIndividualInfoAuth.do");
			}
			break;
		
		// 我的任务
		case R.id.re_myTask:
			intent.setClass(getActivity(), MytaskActivity.class);
			startActivity(intent);
			break;
		
		// 我的订单
		case R.id.re_myOrder:
			intent.setClass(getActivity(), MyOderActivity.class);
			startActivity(intent);
			break;
		
		// 我的报价
		case R.id.re_myOffer:
			intent.setClass(getActivity(), MyquoteActivity.class);
			startActivity(intent);
			break;
		// 回执单
		case R.id.re_receipt:
			intent.setClass(getContext(), ReceiptListActivity.class);
			startActivity(intent);
			break;
		// 相关公司
		case R.id.re_related_company:
			intent.setClass(getContext(), RelatedcompanyActivity.class);
			startActivity(intent);
			break;
		// 我的车
		case R.id.re_myCar:
			// State 0 queries the vehicle record, and its reply opens CreateCarActivity or
			// CarDetailActivity depending on whether a record exists. States 1 to 3 open
			// CarDetailActivity directly, and other values do nothing.
			switch (App.getInstance().authticationFlagVehicle) {
			case 0:// 待认证
				getDate("/auth/queryIndividualVehicleAuth.do");
				break;
			case 1:// 已认证
				intent.setClass(getActivity(), CarDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			case 2:// 认证中
				intent.setClass(getActivity(), CarDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			case 3:// 认证失败
				intent.setClass(getActivity(), CarDetailActivity.class);
				startActivityForResult(intent, 1101);
				break;
			
			default:
				break;
			}
			
			break;
		// 我的钱包
		case R.id.re_wallet:
			intent.setClass(getActivity(), AccountHmoeActivity.class);
			startActivity(intent);
			break;
		case R.id.re_invitation_code:
			getInvitationCode();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Posts only the session id to the given endpoint, after showing the requesting progress
	 * message; the reply is routed by URL in progressSuccess.
	 */
	private void getDate(String url) {
		showProgress(R.string.requesting);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(getActivity(), url, params, requestServerHandler);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed here, open popup or not; a shown popup is also
		// dismissed, and every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当PopWindow打开时，要符合activity的返回规则，关闭当前PopWindow
			if (ChoicePicPop.isShown()) {
				ChoicePicPop.dismiss();
			}
			
			flag = true;// 设置为 true,表示设置完成可返回的功能
		}
		return flag;
	}
}
