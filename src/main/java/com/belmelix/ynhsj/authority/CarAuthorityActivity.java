/*
 * Collects a vehicle's plate, type and length, payload and driving-licence photo, and submits them
 * for vehicle authentication. On first authentication the photo is required; otherwise the stored
 * record is fetched and shown, and a resubmission sets isUpdate and includes a photo only if it
 * was replaced. Every server reply comes back through progressSuccess and is dispatched by URL: a
 * successful submit triggers a login check, whose flags are stored in App before the success
 * screen opens. The photo flow runs camera or album, then crop, through onActivityResult, and
 * depends on isGetingDriverLicensePic having been set by tapping the licence image.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ImageLoaderUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.ChoicePicPop;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * description：个人司机车辆认证界面
 */
@SuppressLint("InflateParams")
public class CarAuthorityActivity extends CommomActivity implements
		View.OnKeyListener {
	private TextView tv_driver_prompt, tv_vehicle_type, tv_problem_msg;// 提示业户上传司机行驶证
	// 车牌号码，承载重量
	private EditText tv_carno, tv_loading_weight;
	private ImageView img_driving_license;// 司机行驶证图片
	/**
	 * Set only after a cropped licence picture is returned. checkParams needs it on first
	 * authentication, and submit uses it to decide whether to send driverLicenseFile when
	 * updating.
	 */
	private boolean hasDriverLicensePic;
	/**
	 * Set true on tapping the licence image; onActivityResult handles results only while it is
	 * true.
	 */
	private boolean isGetingDriverLicensePic;
	private File tempFile;
	private File driverLicenseFile;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String tempPath;
	private Button btn_authority;
	private ArrayList<String> wheTypeList;// 车辆类型
	private ArrayList<String> wheLengthList;// 车辆长度
	/**
	 * These hold the chosen type and length, filled either from the selection dialog or from the
	 * server record.
	 */
	private String selectVehiType;
	private String selectVehicleLength;
	private int authorityType;// 传入值 第一次修改个人信息（0：第一次；1：不是第一次）
	private boolean firstAuth; // 第一次认证
	private LinearLayout ll_first_show, ll_other_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.individual_driver_authority_layout);
		initRequestHandler(this);
		init();
		App.getInstance().addActivity(CarAuthorityActivity.this);
	}

	private void init() {
		Intent intent = getIntent();
		// firstAuth defaults to true when the extra is missing, so a caller must pass false to get
		// the prefilled re-authentication mode.
		firstAuth = intent.getBooleanExtra("firstAuth", true);
		authorityType = intent.getIntExtra("authorityType", -1);// 0 第一次输入个人信息
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("我的车辆");
		hasDriverLicensePic = false;
		wheTypeList = new ArrayList<String>();
		for (int i = 0; i < AppUtils.arrayVehicleType.length; i++) {
			wheTypeList.add(AppUtils.arrayVehicleType[i]);
		}
		wheLengthList = new ArrayList<String>();
		for (int i = 0; i < AppUtils.arrayVehicleLength.length; i++) {
			wheLengthList.add(AppUtils.arrayVehicleLength[i]);
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.take_photos).showImageOnFail(R.drawable.take_photos).cacheInMemory().cacheOnDisc().build();
		tv_carno = (EditText) findViewById(R.id.tv_carno);
		tv_loading_weight = (EditText) findViewById(R.id.tv_loading_weight);
		tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
		img_driving_license = (ImageView) findViewById(R.id.img_driving_license);
		tv_driver_prompt = (TextView) findViewById(R.id.tv_driver_prompt);
		btn_authority = (Button) findViewById(R.id.btn_authority);
		tv_problem_msg = (TextView) findViewById(R.id.tv_problem_msg);
		ll_first_show = (LinearLayout) findViewById(R.id.ll_first_show);
		ll_other_show = (LinearLayout) findViewById(R.id.ll_other_show);
		tv_vehicle_type.setOnClickListener(this);
		img_driving_license.setOnClickListener(this);
		btn_authority.setOnClickListener(this);
		// The first-time panel is shown for authorityType 0, and again below whenever firstAuth is
		// true.
		if (authorityType == 0) {
			ll_first_show.setVisibility(View.VISIBLE);
		}
		tv_loading_weight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppUtils.checkInputOne(tv_loading_weight, s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (firstAuth) {
			ll_first_show.setVisibility(View.VISIBLE);
			// 提示业户上传行驶证，将部分内容标红
			String str = tv_driver_prompt.getText().toString();
			// Colours the first occurrence of the license_red string within the prompt red. bend
			// is its start plus its length, e.g. a match at index 4 of length 3 spans 4 to 7.
			int bstart = str.indexOf(getResources().getString(
					R.string.license_red));
			int bend = bstart
					+ getResources().getString(R.string.license_red).length();
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_driver_prompt.setText(style);
		} else {
			btn_authority.setText("重新认证");
			// Re-authentication loads the stored record; its reply is handled in progressSuccess
			// under queryIndividualVehicleAuth.do.
			getAuthInfo();
		}
	}

	private void getAuthInfo() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		HttpUtils.post(this, "/auth/queryIndividualVehicleAuth.do", params, requestServerHandler);
	}

	@Override
	public void progressSuccess(String sendUrl, JSONObject response) {
		super.progressSuccess(sendUrl, response);
		if (sendUrl.contains("/auth/individualVehicleAuth.do")) {
			// 车辆认证请求返回
			boolean success = response.optBoolean("success");
			if (success) {
				// A successful submit is followed by a login check, so App's authentication flags
				// are refreshed before leaving.
				checkLogin();
			} else {
				String msg = response.optString("msg");
				String sessionId = response.optString("SessionId");
				// A SessionId in the reply that differs from the stored one is saved and sends the
				// user to LoginActivity; otherwise only the server msg is toasted.
				if (!App.getInstance().sessionId.equals(sessionId)) {
					App.getInstance().sessionId = response
							.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		} else if (sendUrl.contains("/session/checkLogin.do")) {
			int authticationFlagTotal = response
					.optInt("authticationFlagTotal");// 0 未认证 1 已认证
			int authticationFlagInfo = response.optInt("authticationFlagInfo");
			int authticationFlagVehicle = response.optInt("authticationFlagVehicle");
			App.getInstance().authticationFlagTotal = authticationFlagTotal; 
			App.getInstance().authticationFlagInfo = authticationFlagInfo;
			App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
			// authoritySuccType 1 makes the success screen show the vehicle panel; this screen
			// then finishes.
			Intent submitSucc = new Intent(CarAuthorityActivity.this,AuthorityInfoSubmitSuccActivity.class);
			submitSucc.putExtra("authorityType", authorityType);
			submitSucc.putExtra("authoritySuccType", 1);
			startActivity(submitSucc);
			finish();
		} else if (sendUrl.contains("/auth/queryIndividualVehicleAuth.do")) {
			boolean success = response.optBoolean("success");
			if (success) {
				tv_carno.setText(StringUtils.isCheckNullStringObj(response
						.optString("VehicleId")));
				selectVehiType = StringUtils.isCheckNullStringObj(response
						.optString("VehicleSort"));
				selectVehicleLength = StringUtils.isCheckNullStringObj(response
						.optString("Lenghts"));
				// Shown as the type, a space and the length with 米 appended, e.g. type X and
				// length 9.6 give "X 9.6米".
				tv_vehicle_type.setText(selectVehiType + " "
						+ selectVehicleLength + "米");
				tv_loading_weight.setText(StringUtils
						.isCheckNullStringObj(response
								.optString("NuclearPayload")));
				tv_problem_msg.setText(StringUtils.isCheckNullStringObj(response
						.optString("OpNotes")));
				ll_other_show.setVisibility(View.VISIBLE);
				// The licence image URL is Constatic.httpPic, a slash and the returned
				// DrivingLicence path.
				ImageLoaderUtils.displayImage(Constatic.httpPic
						+ "/"
						+ response.optString("DrivingLicence"),
						img_driving_license);
			} else {
				String sessionId = response.optString("SessionId");
				String msg = response.optString("msg");
				if (!App.getInstance().sessionId.equals(sessionId)) {
					App.getInstance().sessionId = response
							.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.showShort(msg);
				}
			}
		}
	}

	private void checkLogin() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		HttpUtils.post(this, "/session/checkLogin.do", params,
				requestServerHandler);
	}

	/**
	 * Resets the text fields and the picture state, so on first authentication checkParams would
	 * again require a new photo.
	 */
	private void clearContent() {
		tv_carno.setText("");
		tv_vehicle_type.setText("");
		tv_loading_weight.setText("");
		hasDriverLicensePic = false;
		driverLicenseFile = null;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.img_driving_license:// 上传或者更换行驶证
			// The keyboard is closed before the picture chooser pops up, and the flag arms
			// onActivityResult for this picture.
			KeyBoardUtils.closeKeybord(tv_loading_weight, this);
			isGetingDriverLicensePic = true;
			ChoicePicPop.showAtLocation(this, this, rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
			break;
		case R.id.btn_authority:// 提交
			if (checkParams()) {
				RequestParams params = new RequestParams();
				params.put("SessionId", App.getInstance().sessionId);
				params.put("vehicleId", tv_carno.getText().toString());// 车牌号
				params.put("vehicleSort", selectVehiType);// 车辆类型
				params.put("nuclearPayload", tv_loading_weight.getText()
						.toString());// 承载重量
				// The length is sent without its 米 suffix, e.g. "9.6米" becomes "9.6".
				params.put("lenghts", selectVehicleLength.replace("米", ""));// 车辆长度
				// 如果是首次认证，提交数据需要包含行驶证照片
				if (firstAuth) {
					try {
						// Putting a File into RequestParams can throw FileNotFoundException; in
						// that case a toast is shown and nothing is sent.
						params.put("drivingLicence", driverLicenseFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.showShort(R.string.filenotfound_text);
						return;
					}
				} else {
					if (hasDriverLicensePic) {
						// 更换过车辆行驶证
						try {
							params.put("drivingLicence", driverLicenseFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							ToastUtils.showShort(R.string.filenotfound_text);
							return;
						}
					}
					// Updates always carry isUpdate; the licence is sent only if a new one was
					// cropped on this screen.
					params.put("isUpdate", true);// 重新认证
				}
				showProgress(R.string.request_prompt);
				HttpUtils.post(this, "/auth/individualVehicleAuth.do", params,
						requestServerHandler);
			}
			break;

		case R.id.photoGraph:// 拍照
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			} else {
				// dealImagePath gives the folder for the picture; an empty result aborts with a
				// toast before the camera starts.
				tempPath = SelectPicUtils.dealImagePath();
				if (StringUtils.isNull(tempPath)) {
					ToastUtils.showShort(R.string.picCreateFail);
					return;
				}
				// An empty temp.jpg is created in that folder before the camera is launched; a
				// failure to create it is only logged.
				tempFile = new File(tempPath, "temp.jpg");
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SelectPicUtils.getByCamera(this);
			}
			break;

		case R.id.choicePic:// 从相册选择
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			} else {
				tempPath = SelectPicUtils.dealImagePath();
				if (StringUtils.isNull(tempPath)) {
					ToastUtils.showShort(R.string.picCreateFail);
					return;
				}
				SelectPicUtils.getByAlbum(CarAuthorityActivity.this);
			}
			break;

		case R.id.cancel:
			ChoicePicPop.dismiss();
			break;
		// 选择车辆类型
		case R.id.tv_vehicle_type:
			AppUtils.showDialogSelectVihicleType(this, wheTypeList,
					wheLengthList, new View.OnClickListener() {// 点击确定
								@Override
								public void onClick(View view) {
									// The dialog leaves its choice in AppUtils' static fields,
									// which are copied here only when confirmed; cancel changes
									// nothing.
									tv_vehicle_type.setText(AppUtils.selectVehiType
											+ "    "
											+ AppUtils.selectVehicleLength);
									selectVehiType = AppUtils.selectVehiType;
									selectVehicleLength = AppUtils.selectVehicleLength;
								}
							}, new View.OnClickListener() {// 点击取消
								@Override
								public void onClick(View cancelView) {
								}
							});
			break;
		}
	}

	private boolean checkParams() {
		boolean result = false;
		String carNo = tv_carno.getText().toString();
		// The plate must be one character from the listed region abbreviations, then one Latin
		// letter, then either four letters or digits followed by one CJK character, or five
		// letters or digits. For example, 京A12345 passes and 京12345 fails.
		String carPic = "^([京|津|沪|渝|蒙|桂|宁|藏|新|港|澳|浙|苏|赣|云|鄂|皖|闽|粤|贵|湘|川|琼|鲁|晋|冀|豫|陕|甘|青|辽|吉|黑|台]{1}[A-Za-z]{1})((([A-Za-z0-9]{4}[\\u4E00-\\u9FFF]{1})|([A-Za-z0-9]{5})))$";
		if (!carNo.matches(carPic)) {
			ToastUtils.showShort("车牌号码格式错误！");
		} else if (StringUtils.isNull(tv_vehicle_type.getText().toString())) {
			ToastUtils.showShort("请选择车辆类型！");
		} else if (StringUtils.isNull(tv_loading_weight.getText().toString())) {
			ToastUtils.showShort("请输入承载重量！");
		} else if (Double.parseDouble(tv_loading_weight.getText().toString()) <= 0
				|| Double.parseDouble(tv_loading_weight.getText().toString()) >= 1000000) {
			// Reached when the payload is 0 or less, or 1000000 or more; e.g. 0 and 1000000 land
			// here, while 25.5 does not.
			ToastUtils.showShort("承载重量必须是0~1000000之间的数字！");
		} else {
			// 首次认证，还需要上传行驶证照片
			if (firstAuth && !hasDriverLicensePic) {
				ToastUtils.showShort("请上传行驶证！");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed when this listener receives it, closing the picture chooser if
		// it is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ChoicePicPop.isShown()) {
				ChoicePicPop.dismiss();
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isGetingDriverLicensePic) {
			// Camera and album results are written to driverLicense.jpg. Only the crop result gets
			// a name with AppUtils.getTimePicName() appended, and that file becomes the uploaded
			// one.
			String picName = "driverLicense";
			String newPicName = SelectPicUtils.SDCARDPATH + getPackageName()
					+ File.separator + "image" + File.separator + picName
					+ ".jpg";
			try {
				Bitmap bitmap = null;
				String exportFileName = "";
				switch (requestCode) {
				// Camera and album results go to a fixed file name. The picture is only accepted
				// at CROP, after the crop step.
				case SelectPicUtils.GET_BY_ALBUM:
				case SelectPicUtils.GET_BY_CAMERA:
					// 原相册选择和原相机调用
					SelectPicUtils.onActivityResult(this, requestCode,
							resultCode, data, 0, 0, 0, 0, newPicName,
							"notLocation");
					break;
				// Request code 1101 is passed back to the caller as this activity's result code,
				// and the screen closes.
				case 1101:
					setResult(1101);
					finish();
					break;
				case SelectPicUtils.CROP:// 经过放缩界面处理
					exportFileName = SelectPicUtils.SDCARDPATH
							+ getPackageName() + File.separator + "image"
							+ File.separator + picName
							+ AppUtils.getTimePicName() + ".jpg";
					// A null bitmap from the crop result shows a retry toast and leaves the
					// previous picture and flags unchanged.
					bitmap = SelectPicUtils.onActivityResult(this, requestCode,
							resultCode, data, 0, 0, 0, 0, exportFileName,
							"notLocation");
					if (bitmap != null) {
						if (isGetingDriverLicensePic) {
							// 更换了司机行驶证图片
							hasDriverLicensePic = true;
							imageLoader.displayImage("file://" + exportFileName,
									img_driving_license, options);
							driverLicenseFile = new File(exportFileName);
						} else {
							Toast.makeText(this, "当前页面发生错误，请与客服联系！",
									Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						ToastUtils.showShort("获取图片失败，请重试！");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// 处理图片返回结果出错，提示后关闭页面
				Toast.makeText(this, "当前页面发生错误，请与客服联系！", Toast.LENGTH_LONG)
						.show();
				// Any exception while handling the picture shows the error toast, then closes the
				// screen after a three-second pause.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				finish();
			}
			// The superclass receives the result only on this armed path.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// Results arriving before a licence picture was requested only show the error toast.
			Toast.makeText(this, "当前页面发生错误，请与客服联系！", Toast.LENGTH_LONG)
					.show();
		}
	}
}
