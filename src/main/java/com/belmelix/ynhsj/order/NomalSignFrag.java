/*
 * Runs the order signing screen, where the user enters a signer name, a time and notes, attaches
 * up to five photos, and posts everything to "/sign/sign.do". initContent must run first: it
 * creates the image folders, binds the views and the picture popup, and starts the location
 * client. The location listener saves one address string, then stops the client, and that string
 * is passed to SelectPicUtils with each picture result. A photo is only added at the CROP step of
 * onActivityResult, which keeps imgList and fileList in step with each other. The server reply
 * either sends the user to login or opens SignsuccessActivity, whose result code 1101 closes the
 * host activity.
 */
package com.belmelix.ynhsj.order;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.constants.Constants;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ImageShow;
import com.android.widget.SignImgGridViewAdapter;
import com.android.widget.SignImgGridViewAdapter.HistoryDetailInterface;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NomalSignFrag extends CommomFragment implements OnClickListener, OnKeyListener, HistoryDetailInterface {
	private EditText edt_sign_man;
	private TextView tv_sign_time;
	private EditText edt_sign_notes;
	private RelativeLayout rl;
	/**
	 * Last cropped picture; the same File object is also appended to fileList.
	 */
	private File picFile;

	private File pakegPath;
	private File tempPath;
	private File tempFile;
	private Context context;
	private String FilePath = "";
	private GridView gv_pic;
	private List<String> imgList;
	private SignImgGridViewAdapter signImgGridViewAdapter;
	/**
	 * Files uploaded by submit as img0, img1 and so on, in list order.
	 */
	private List<File> fileList;
	public static final String resultFileName = "sign.jpg";
	private ImageButton selectTime;
	private PopupWindow choicePicPop;
	private View choicePicView;
	private Button photoGraph;
	private Button choicePic;
	private Button cancel;
	private Button btn_submit;

	/**
	 * Set true by a successful crop and false when the last photo is deleted; submit refuses to
	 * send while it is false.
	 */
	private boolean hasSignPic;
	private String orderId;
	/**
	 * Fixed to 1 in initContent and sent as the string "1".
	 */
	private int signType;
	private String signMan;
	private String signTime;
	private String opNotes;
	private String msg;
	private String success;
	private String sessionId;
	/**
	 * These three fields are set to empty strings in initContent and sent unchanged.
	 */
	private String damageNum;
	private String missingNum;
	private String exceptionStatus;

	private List<String> showBigPic;

	/**
	 * rl is the parent view that opreat uses to show the picture popup, so it must be set before
	 * the add tile can be tapped.
	 */
	public void setRelativeLayout(RelativeLayout rl) {
		this.rl = rl;
	}

	// dingwei
	private LocationClient mLocationClient;
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Empty until the first location fix; it is forwarded to SelectPicUtils with every picture
	 * result.
	 */
	private String currPoition = "";
	/**
	 * Placeholder marker for the add tile; opreat compares against the same literal "default".
	 */
	private String DEFAULT_STR = "default";

	@SuppressLint("SimpleDateFormat")
	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		context = getActivity();
		initLocation();
		mLocationClient.start();
		// File.mkdir creates only one level, so the base folder, the package folder and the image
		// folder are created in that order.
		File dataPath = new File(SelectPicUtils.SDCARDPATH);
		if (!dataPath.exists()) {
			boolean b = dataPath.mkdir();
			Log.e("do1", b + "");
		}
		pakegPath = new File(SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator);
		if (!pakegPath.exists()) {
			boolean b = pakegPath.mkdir();
			Log.e("do1", b + "");
		}
		tempPath = new File(SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image"
				+ File.separator);
		if (!tempPath.exists()) {
			boolean b = tempPath.mkdir();
			Log.e("do2", b + "");
		}
		FilePath = SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image" + File.separator
				+ resultFileName;
		fileList = new ArrayList<>();
		edt_sign_man = (EditText) mLeak.findViewById(R.id.edt_sign_man);
		tv_sign_time = (TextView) mLeak.findViewById(R.id.tv_sign_time);
		edt_sign_notes = (EditText) mLeak.findViewById(R.id.edt_sign_notes);
		btn_submit = (Button) mLeak.findViewById(R.id.btn_submit);
		selectTime = (ImageButton) mLeak.findViewById(R.id.selectTime);

		gv_pic = (GridView) mLeak.findViewById(R.id.gv_pic);
		imgList = new ArrayList<>();
		// The grid starts with only the placeholder, so it begins with a single add tile.
		imgList.add(DEFAULT_STR);
		signImgGridViewAdapter = new SignImgGridViewAdapter(getActivity(), imgList);
		signImgGridViewAdapter.setHistoryDetailInterface(this);
		gv_pic.setAdapter(signImgGridViewAdapter);
		signImgGridViewAdapter.notifyDataSetChanged();

		choicePicView = LayoutInflater.from(mActivity.get()).inflate(R.layout.choicepicpop, null);
		photoGraph = (Button) choicePicView.findViewById(R.id.photoGraph);
		choicePic = (Button) choicePicView.findViewById(R.id.choicePic);
		cancel = (Button) choicePicView.findViewById(R.id.cancel);
		Log.e("statusheight:", ScreenUtils.getStatusHeight(mActivity.get()) + "");
		// The popup height is the screen height minus the status bar, and opreat shows it at a y
		// offset equal to the status bar height, so it fills the area below the status bar.
		choicePicPop = new PopupWindow(choicePicView, LayoutParams.FILL_PARENT,
				ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context));
		choicePicPop.setOutsideTouchable(true);
		choicePicPop.setAnimationStyle(android.R.style.Animation_Dialog);
		choicePicPop.update();
		choicePicPop.setTouchable(true);
		choicePicPop.setFocusable(true);

		// The view must be focusable in touch mode to receive key events, which is how onKey
		// catches the back key.
		choicePicView.setFocusableInTouchMode(true);
		choicePicView.setOnKeyListener(this);
		btn_submit.setOnClickListener(this);
		selectTime.setOnClickListener(this);
		photoGraph.setOnClickListener(this);
		choicePic.setOnClickListener(this);
		cancel.setOnClickListener(this);

		initRequestHandler(mActivity.get());
		// The default time has seconds precision; the picker handler in onClick appends ":00" so a
		// chosen time keeps the same shape.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_sign_time.setText(fmt.format(new Date(System.currentTimeMillis())));
		hasSignPic = false;

		// getStringExtra yields null when the host intent has no "orderId" extra.
		orderId = getActivity().getIntent().getStringExtra("orderId");
		signType = 1;
		opNotes = "";
		damageNum = "";
		missingNum = "";
		exceptionStatus = "";
		showBigPic = new ArrayList<>();
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.nomal_sigin_layout;
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optString returns an empty string for a missing key, so these equals calls never run on
		// null.
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A SessionId that differs from the app's stored one is handled as a lost login: the
			// new id is stored, the saved login flag is cleared, and LoginActivity is opened. Only
			// a matching id leads to the success screen.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(context, "SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), LoginActivity.class);
				startActivity(intent);
			} else {
				clearContent();
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), SignsuccessActivity.class);
				startActivityForResult(intent, 1101);
			}
		} else {
			msg = response.optString("msg");
			// Only this exact server message forces a new login; any other failure message is just
			// shown as a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(context, "SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The name is built from the current photo count. For example, with two files already in
		// fileList it ends in "sign3.jpg". It is used as the target for album and camera results.
		String newPicName = SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image"
				+ File.separator + "sign" + (fileList.size() + 1) + ".jpg";
		try {
			switch (requestCode) {
			case SelectPicUtils.GET_BY_ALBUM:
				SelectPicUtils.onActivityResult(NomalSignFrag.this, requestCode, resultCode, data, 0, 0, 0, 0,
						newPicName, currPoition);
				break;
			case SelectPicUtils.GET_BY_CAMERA:
				SelectPicUtils.onActivityResult(NomalSignFrag.this, requestCode, resultCode, data, 0, 0, 0, 0,
						newPicName, currPoition);
				break;
			case SelectPicUtils.CROP:
				String s = SelectPicUtils.SDCARDPATH + getActivity().getPackageName() + File.separator + "image"
						+ File.separator + "sign" + AppUtils.getTimePicName() + ".jpg";
				// Only request CROP adds to the grid. Its file name comes from
				// AppUtils.getTimePicName rather than the photo count.
				boolean sign = SelectPicUtils.onActivityResult(NomalSignFrag.this, requestCode, resultCode, data, 0, 0,
						0, 0, s, currPoition);
				if (sign) {
					hasSignPic = true;
					picFile = new File(s);
					// The trailing placeholder is replaced by the new photo and added back only
					// while the list has fewer than five entries. For example, [a,b,c,default]
					// becomes [a,b,c,d,default], while [a,b,c,d,default] becomes [a,b,c,d,e] with
					// no tile, which caps the grid at five photos.
					imgList.remove(imgList.size() - 1);
					imgList.add("file://" + picFile.getAbsolutePath());
					if (imgList.size() < 5) {
						imgList.add(DEFAULT_STR);
					}
					fileList.add(picFile);
					signImgGridViewAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showShort("获取图片失败，请重试！");
				}

				break;
			// Code 1101 comes back from SignsuccessActivity; the host activity passes it on
			// through its own result and closes. This case has no break and falls into default,
			// which only breaks.
			case 1101:
				if (getActivity() != null) {
					getActivity().setResult(1101);
					getActivity().finish();
				}
			default:
				break;
			}
		} catch (Exception e) {
			Toast.makeText(context, "当前页面发生错误，请与客服联系！", Toast.LENGTH_LONG).show();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			getActivity().finish();
		}
		// The superclass still receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choicePicView.isShown()) {
				choicePicPop.dismiss();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectTime:
			// The first listener confirms the picker and writes the chosen time; the second is the
			// cancel action and leaves the field as it was.
			AppUtils.showDialogSelDateTime(getActivity(), true, "", 100, new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_sign_time.setText(AppUtils.selDateTime + ":00");
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.photoGraph:

			// Each picker button dismisses the popup first. The camera and album results come back
			// through onActivityResult under GET_BY_CAMERA or GET_BY_ALBUM.
			choicePicPop.dismiss();
			if (SelectPicUtils.existSDCard()) {
				tempFile = new File(tempPath, "temp.jpg");
				if (!tempPath.exists()) {
					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				SelectPicUtils.getByCamera(NomalSignFrag.this);
			} else {
				ToastUtils.showShort("sd卡不存在！");
			}
			break;
		case R.id.choicePic:

			choicePicPop.dismiss();
			if (SelectPicUtils.existSDCard()) {
				SelectPicUtils.getByAlbum(NomalSignFrag.this);
			} else {
				ToastUtils.showShort("sd卡不存在！");
			}
			break;
		case R.id.cancel:
			choicePicPop.dismiss();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Only the three text fields are cleared; the photo lists and hasSignPic keep their values.
	 */
	private void clearContent() {
		edt_sign_man.setText("");
		tv_sign_time.setText("");
		edt_sign_notes.setText("");
	}

	/**
	 * The signer name is checked before the photo, so only one toast is shown per attempt. The
	 * request is sent only if both checks pass.
	 */
	private void submit() {
		KeyBoardUtils.closeKeybord(edt_sign_man, context);
		if (edt_sign_man.getText().toString().equals("")) {
			Toast.makeText(mActivity.get(), getText(R.string.tripnullsignman_text), Toast.LENGTH_SHORT).show();
		} else if (hasSignPic == false) {
			Toast.makeText(mActivity.get(), getText(R.string.tripnullsignform_text), Toast.LENGTH_SHORT).show();
		} else {
			signMan = edt_sign_man.getText().toString();
			signTime = tv_sign_time.getText().toString();
			opNotes = edt_sign_notes.getText().toString();

			RequestParams params = new RequestParams();
			params.add("SessionId", App.getInstance().sessionId);
			params.add("orderId", orderId);

			params.add("signType", String.valueOf(signType));
			params.add("signMan", signMan);
			params.add(Constants.KEY_SIGNTIME, signTime);
			if (hasSignPic) {
				try {
					// RequestParams.put throws FileNotFoundException for a missing file; the
					// return then abandons the whole request before any progress dialog appears.
					for (int i = 0; i < fileList.size(); i++) {
						File img = new File(fileList.get(i).getAbsolutePath());
						if (img != null) {
							params.put("img" + i, img);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			params.add("opNotes", opNotes);
			params.add("damageNum", damageNum);
			params.add("missingNum", missingNum);
			params.add("exceptionStatus", exceptionStatus);
			showProgress(R.string.request_prompt);
			// The reply goes to requestServerHandler, which initContent prepares through
			// initRequestHandler.
			HttpUtils.post(getActivity(), "/sign/sign.do", params, requestServerHandler);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the client started in initContent, in case the listener has not already stopped
		// it.
		mLocationClient.stop();
		super.onDestroyView();
	}

	private void initLocation() {
		// The client is built on the application instance rather than on the activity.
		mLocationClient = new LocationClient(App.getInstance());
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		// The address is needed because the listener reads getAddrStr to build currPoition.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void opreat(String filePath, boolean isGetPic, int position) {
		if (isGetPic) {
			KeyBoardUtils.closeKeybord(edt_sign_man, context);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(mActivity.get()));
		} else {
			Intent intent = new Intent(mActivity.get(), ImageShow.class);
			intent.putExtra("pagerPosition", position);
			List<String> showPicList = new ArrayList<>();
			showPicList.addAll(imgList);
			if ("default".equals(showPicList.get(showPicList.size() - 1))) {
				showPicList.remove(showPicList.size() - 1);
			}
			intent.putExtra("images", (Serializable) showPicList);
			startActivity(intent);
		}
	}

	@Override
	public void deletePic(int position) {
		imgList.remove(position);
		fileList.remove(position);
		if (fileList.size() == 4) {
			imgList.add(DEFAULT_STR);
		}
		if (fileList.size() == 0) {
			hasSignPic = false;
		}
		signImgGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			boolean LocSuccess = false;
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				sb.append(location.getAddrStr());
				LocSuccess = true;
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append(location.getAddrStr());
				LocSuccess = true;
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			if (LocSuccess == true) {
				sb = new StringBuffer(sb + " 附近");
				mLocationClient.stop();
				currPoition = sb.toString();
			} else {
				mLocationClient.stop();
				currPoition = "";
			}
		}
	}
}
