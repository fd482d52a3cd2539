/*
 * Lets the user enter or edit a vehicle's details and up to five document photos, then sends them
 * to the server for vehicle certification. init wires the views and, in modify mode, fills them
 * from a JSON string extra. onClick routes every tap: the photo picker popup, the type/length and
 * date dialogs, the plate lookup and submit. A photo goes from a tap that sets picType, through
 * the popup and SelectPicUtils, to onActivityResult, which stores the cropped file and sets the
 * matching has...Pic flag that doSubmit reads. All server replies come back through
 * progressSuccess, which dispatches on the URL; a submit can lead to a link request or a login
 * check, and the login check closes the screen with result 1101.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressions cover inflating the popup layout with a null root and building a
 * SimpleDateFormat without an explicit locale.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class CreateCarActivity extends CommomActivity implements OnKeyListener, OnFocusChangeListener {
	
	// Extra key read by init. When the caller sends none the screen runs as CREATE_CAR, and the
	// value also decides the isUpdate flag that doSubmit sends.
	public static final String INTENT_TYPE = "type";
	
	/** 创建车辆 **/
	public static final int CREATE_CAR = 1;
	
	/**修改车辆**/
	public static final int MODIFY_CAR = 2;
	
	// Extra key holding the vehicle as a JSON string; it is only read in MODIFY_CAR mode.
	public static final String CAR_INFO = "carInfo";
	
	public static final String CAR_ID = "carId";
	
	/**行驶证**/
	private static final int DRIVING_LINCENSE = 1;
	/**交强险**/
	private static final int TRAFFICINSURANCE = 2;
	/**出租车营业证**/
	private static final int TAXILINCENSE = 3;
	/**保险卡正面**/
	private static final int INSURANCECARDFOUNT = 4;
	/**保险卡反面**/
	private static final int INSURANCECARDBACK = 5;
	
	private Button photoGraph;
	private Button choicePic;
	private Button cancel;
	// Says which of the five document photos the current pick is for. The image taps set it before
	// opening the popup, and onActivityResult reads it to choose the file name, ImageView, File
	// field and flag. At -1 the file is named "pic" and no view or flag is updated.
	private int picType = -1;
	// Each File is set only together with its has...Pic flag after a successful crop, so doSubmit
	// uploads only photos picked in this session.
	private File drivingLicenseFile;
	private File trafficInsuranceFile;
	private File taxiLincenseFile;
	private File insuranceCardFountFile;
	private File insuranceCardBackFile;
	
	// Picker popup with camera, album and cancel buttons; its content view sends key events to
	// onKey.
	private PopupWindow choicePicPop;
	private View choicePicView;
	//for camera
	private String tempPath;
	private File tempFile;
	
	// CREATE_CAR or MODIFY_CAR from the launch intent. It decides whether the form is prefilled,
	// whether the driving licence photo is required, and the isUpdate value sent.
	private int intentType;
	
	private  ImageLoader imageLoader;
	private  DisplayImageOptions options;
	
	private ImageView img_driving_license;
	private ImageView img_trafficInsurance;
	private ImageView img_taxiLincense;
	private ImageView img_insuranceCardFount;
	private ImageView img_insuranceCardBack;
	
	private TextView tv_search;//查询
	private EditText edi_car_no;//车牌号
	private TextView tv_type_and_length;//车型车长
	private EditText edi_driverLincenseNo;//行驶证编号
	private TextView tv_trafficInsurance_time;//交通强制险到期日
	private TextView tv_driverLincense_time;//行驶证到期日
	private EditText edi_car_weigth;//最大载重
	private EditText edi_car_volume;//载重体积
	private Button btn_submit;//提交
	// Type and length as prefilled or chosen in the dialog. The length may carry the "米" suffix,
	// which doSubmit strips before sending.
	private String selectVehiType;
	private String selectVehicleLength;
	private ArrayList<String> wheTypeList;
	private ArrayList<String> wheLengthList;
	// Only forwarded to the success screen after the login check; it is -1 when the caller did not
	// send it.
	private int authorityType;//认证状态
	
	// All flags start false on each launch, so in modify mode the photos shown from the server are
	// not sent again unless the user replaces them.
	private boolean hasDrivingLincesePic;//是否已上传行驶证
	private boolean hasTrafficInsurancePic;//是否已上传交强险
	private boolean hasTaxiLincensePic;//是否已上传出租车证
	private boolean hasInsuranceCardFountPic;//保险卡正面
	private boolean hasInsuranceCardBackPic;//保险卡反面
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.create_car_layout);
		init();
		initRequestHandler(this);
	}
	
	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.create_car));//标题
		authorityType = getIntent().getIntExtra("authorityType", -1);
		hasDrivingLincesePic = false;
		hasTrafficInsurancePic = false;
		hasTaxiLincensePic = false;
		hasInsuranceCardFountPic = false;
		hasInsuranceCardBackPic = false;
		//---
		edi_car_no = (EditText) findViewById(R.id.edi_car_no);//车牌号
		tv_type_and_length = (TextView) findViewById(R.id.tv_type_and_length);//车型车长
		edi_driverLincenseNo = (EditText) findViewById(R.id.edi_driverLincenseNo);//行驶证编号
		tv_trafficInsurance_time = (TextView) findViewById(R.id.tv_trafficInsurance_time);//交通强制险到期日
		tv_driverLincense_time = (TextView) findViewById(R.id.tv_driverLincense_time);//行驶证到期日
		edi_car_weigth = (EditText) findViewById(R.id.edi_car_weigth);//最大载重
		edi_car_volume = (EditText) findViewById(R.id.edi_car_volume);//载重体积
		img_driving_license = (ImageView) findViewById(R.id.img_driving_license);//行驶证
		img_trafficInsurance = (ImageView) findViewById(R.id.img_trafficInsurance);//交强险
		img_taxiLincense = (ImageView) findViewById(R.id.img_taxiLincense);//出租车营业证
		img_insuranceCardFount = (ImageView) findViewById(R.id.img_insuranceCardFount);//保险卡正面
		img_insuranceCardBack = (ImageView) findViewById(R.id.img_insuranceCardBack);//保险卡反面
		btn_submit = (Button) findViewById(R.id.btn_submit);//提交
		tv_search = (TextView) findViewById(R.id.tv_search);//查询按钮
		tv_search.setOnClickListener(this);
		
		
		//车型
		wheTypeList = new ArrayList<String>();
		// Copies the shared AppUtils arrays into lists for the type/length selection dialog.
		for (int i = 0; i < AppUtils.arrayVehicleType.length; i++) {
			wheTypeList.add(AppUtils.arrayVehicleType[i]);
		}
		
		//车长
		wheLengthList = new ArrayList<String>();
		for (int i = 0; i < AppUtils.arrayVehicleLength.length; i++) {
			wheLengthList.add(AppUtils.arrayVehicleLength[i]);
		}
		
		imageLoader = ImageLoader.getInstance();
		// With these options the take_photos drawable shows for an empty URI or a failed load, and
		// results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(R.drawable.take_photos)
										.showImageOnFail(R.drawable.take_photos)
										.cacheInMemory()
										.cacheOnDisc()
										.build();
		//pop
		choicePicView = LayoutInflater.from(this).inflate(R.layout.choicepicpop, null);
		// Height is the screen minus the status bar. showAtLocation later offsets it by the status
		// bar height, so the popup covers exactly the area below the status bar.
		choicePicPop = new PopupWindow(choicePicView, LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
		choicePicPop.setOutsideTouchable(true);
		choicePicPop.setAnimationStyle(android.R.style.Animation_Dialog);
		choicePicPop.update();
		choicePicPop.setTouchable(true);
		choicePicPop.setFocusable(true);
		// The content view must be focusable in touch mode to get key events; that lets the back
		// key reach onKey while the popup is open.
		choicePicView.setFocusableInTouchMode(true);
		choicePicView.setOnKeyListener(this);
		photoGraph = (Button) choicePicView.findViewById(R.id.photoGraph);
		choicePic = (Button) choicePicView.findViewById(R.id.choicePic);
		cancel = (Button) choicePicView.findViewById(R.id.cancel);
		
		photoGraph.setOnClickListener(this);
		choicePic.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tv_type_and_length.setOnClickListener(this);//车型车长
		tv_trafficInsurance_time.setOnClickListener(this);//交通强制险到期日
		tv_driverLincense_time.setOnClickListener(this);//行驶证到期日
		img_driving_license.setOnClickListener(this);//行驶证
		img_trafficInsurance.setOnClickListener(this);//交强险
		img_taxiLincense.setOnClickListener(this);//出租车营业证
		img_insuranceCardFount.setOnClickListener(this);//保险卡正面
		img_insuranceCardBack.setOnClickListener(this);//保险卡反面
		btn_submit.setOnClickListener(this);//提交按钮
		edi_car_no.setOnFocusChangeListener(this);//车牌号
		
		//控制输入框只能输入两位有效数字
		edi_car_weigth.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit of the weight field; checkParams later parses the value and
				// checks its range.
				AppUtils.checkInputTwo(edi_car_weigth, s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		edi_car_volume.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppUtils.checkInputTwo(edi_car_volume, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// A missing extra falls back to CREATE_CAR, which skips the prefill switch below.
		intentType = getIntent().getIntExtra(INTENT_TYPE, CREATE_CAR);
		
		switch (intentType) {
		case MODIFY_CAR:
			//修改车辆,填充数据
			//页面显示(车牌号,车型,车长,行驶证编号,交通强制险到期日,行驶证到期日,最大载重,载重体积)
			String carStr = getIntent().getStringExtra(CAR_INFO);
			// An absent or empty extra leaves the form blank even in modify mode.
			if (!StringUtils.isNull(carStr)) {
				try {
					JSONObject carObj = new JSONObject(carStr);
					edi_car_no.setText(StringUtils.isCheckNullStringObj(carObj.optString("vehicleId")));
					selectVehiType = StringUtils.isCheckNullStringObj(carObj.optString("vehicleSort"));
					selectVehicleLength = StringUtils.isCheckNullStringObj(carObj.optString("lenghts"));
					// Example: lengths "9.6" becomes "9.6米" for display, while the placeholder
					// "--" stays bare; doSubmit removes the suffix again.
					selectVehicleLength = "--".equals(selectVehicleLength)? selectVehicleLength : selectVehicleLength+"米";
					tv_type_and_length.setText(selectVehiType + "  " + selectVehicleLength);
					edi_driverLincenseNo.setText(StringUtils.isCheckNullStringObj(carObj.optString("drivingLicenceNumber")));
					String trafficInsuranceDate = carObj.optString("trafficInsuranceDate");
					String drivingLicenceTime = carObj.optString("drivingLicenceTime");
					// Parsing and reformatting normalises the server value. parse reads the
					// leading yyyy-MM-dd part and ignores any trailing text, so a value that also
					// carries a time shows as the date alone.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						if (StringUtils.isNotNull(trafficInsuranceDate)) {
							trafficInsuranceDate = format.format(format.parse(trafficInsuranceDate));
							tv_trafficInsurance_time.setText(trafficInsuranceDate);
						}
						if (StringUtils.isNotNull(drivingLicenceTime)) {
							drivingLicenceTime = format.format(format.parse(drivingLicenceTime));
							tv_driverLincense_time.setText(drivingLicenceTime);
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
						ToastUtils.showShort("数据错误");
					}
					edi_car_weigth.setText(StringUtils.isCheckNullStringObj(carObj.optString("nuclearPayload")));
					// A stored volume of "0" shows as an empty field, which checkParams rejects
					// until the user types a volume.
					edi_car_volume.setText(StringUtils.isCheckNullStringObj(carObj.optString("nuclearVolume")).equals("0") ? "" : StringUtils.isCheckNullStringObj(carObj.optString("nuclearVolume")));
					setImageInfo(carObj);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort("数据异常！");
				}
			}
			break;

		}
		
	}


	/**
	 * 照片显示
	 * @param carObj
	 */
	private void setImageInfo(JSONObject carObj) {
		// A missing key gives "", so the URL ends at the slash; if the load fails, the options
		// show the take_photos fallback.
		String driving_license = carObj.optString("drivingLicence", "");//行驶证
		imageLoader.displayImage(Constatic.httpPic+"/"+driving_license, img_driving_license, options);
		
		String trafficInsurance = carObj.optString("trafficInsurance", "");//交强险
		imageLoader.displayImage(Constatic.httpPic+"/"+trafficInsurance, img_trafficInsurance, options);
		
		String taxiLincense = carObj.optString("transportLicense", "");//出租车营业证
		imageLoader.displayImage(Constatic.httpPic+"/"+taxiLincense, img_taxiLincense, options);
		
		String insuranceCardFount = carObj.optString("insuranceCardUp", "");//保险卡正面
		imageLoader.displayImage(Constatic.httpPic+"/"+insuranceCardFount, img_insuranceCardFount, options);
		
		String insuranceCardBack = carObj.optString("insuranceCardDown", "");//保险卡反面
		imageLoader.displayImage(Constatic.httpPic+"/"+insuranceCardBack, img_insuranceCardBack, options);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit://提交按钮
			doSubmit();
			
			break;
		case R.id.img_driving_license://行驶证
			// picType must be set before the popup opens, because onActivityResult only knows
			// which document a returned picture belongs to through this field.
			picType = DRIVING_LINCENSE;
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.tv_type_and_length://车型车长
			AppUtils.showDialogSelectVihicleType(this, wheTypeList, wheLengthList, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The selection dialog leaves its choice in static AppUtils fields. This
					// confirm handler copies them into the label and into the fields that doSubmit
					// sends.
					tv_type_and_length.setText(AppUtils.selectVehiType + "    " + AppUtils.selectVehicleLength);
					selectVehiType = AppUtils.selectVehiType;
					selectVehicleLength = AppUtils.selectVehicleLength;
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		case R.id.tv_trafficInsurance_time://交通强制险到期日
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			// The date dialog is seeded with the field's current text. On confirm, the shared
			// AppUtils.selDateTime value is copied back into the field.
			AppUtils.showDialogSelDateTime2(this,false,tv_trafficInsurance_time.getText().toString(),1,new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tv_trafficInsurance_time.setText(AppUtils.selDateTime);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
			break;
		case R.id.tv_driverLincense_time://行驶证到期日
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			AppUtils.showDialogSelDateTime2(this,false,tv_driverLincense_time.getText().toString(),1,new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tv_driverLincense_time.setText(AppUtils.selDateTime);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
			break;
		
		case R.id.photoGraph:
			// The popup is dismissed first, so it is closed even when a check below returns early.
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort("图片存储路径创建失败！");
				return;
			}
			// An empty temp.jpg is made in the directory from dealImagePath. A failure to create
			// it is only logged, and the camera still launches.
			tempFile = new File(tempPath, "temp.jpg");
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SelectPicUtils.getByCamera(this);
			break;
		case R.id.choicePic:
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort("图片存储路径创建失败！");
				return;
			}
			// Unlike the camera path, the album path creates no temp file before launching.
			SelectPicUtils.getByAlbum(this);
			break;
		case R.id.cancel:
			choicePicPop.dismiss();
			break;
		case R.id.tv_search://查询按钮
			checkCar();//查询车辆是否已认证
			break;
		case R.id.img_taxiLincense://出租车营业证
			picType = TAXILINCENSE;
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_trafficInsurance://交强险
			picType = TRAFFICINSURANCE;
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_insuranceCardFount://保险卡正面
			picType = INSURANCECARDFOUNT;
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_insuranceCardBack://保险卡反面
			picType = INSURANCECARDBACK;
			KeyBoardUtils.closeKeybord(edi_car_weigth, this);
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		}
	}
	
	/**
	 * 查询车辆是否已认证
	 */
	@SuppressLint("DefaultLocale")
	private void checkCar(){
		// The plate is upper-cased before the lookup. The reply's status field is handled in the
		// findVehicleIsExist branch of progressSuccess.
		showProgress(R.string.search_request);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("vehicleId", edi_car_no.getText().toString().toUpperCase());
		HttpUtils.post(this, "/vehicle/findVehicleIsExist.do", params, requestServerHandler);
	}
	
	/**
	 * 检查登录状态
	 */
	private void checkLogin() {
		// Called only after a submit whose reply reports isRelated. Its reply is handled first in
		// progressSuccess.
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		HttpUtils.post(this, "/session/checkLogin.do", params, requestServerHandler);
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// This branch is checked before the success field, so any reply to the login check closes
		// the screen. It stores the four flags in App, returns result 1101 and opens the success
		// screen with authoritySuccType 1.
		if (url.contains("/session/checkLogin.do")) {
			int authticationFlagTotal = response.optInt("authticationFlagTotal");//个人认证
			int authticationFlagInfo = response.optInt("authticationFlagInfo");//企业信息认证认证
			int authticationFlagVehicle = response.optInt("authticationFlagVehicle");//车辆认证
			String opCompany = response.optString("opCompany");//车辆企业认证名称
			App.getInstance().authticationFlagTotal = authticationFlagTotal;
			App.getInstance().authticationFlagInfo = authticationFlagInfo;
			App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
			App.getInstance().opCompany = opCompany;
			setResult(1101);
			Intent intent = new Intent(CreateCarActivity.this, AuthorityInfoSubmitSuccActivity.class);
			intent.putExtra("authorityType", authorityType);
			intent.putExtra("authoritySuccType", 1);
			startActivity(intent);
			finish();
			return ;
		}
		// A missing success field reads as false and takes the failure branch below.
		boolean success = response.optBoolean("success");
		if (success) {
			if (url.contains("/auth/individualVehicleAuth.do")) {//如果上传车辆认证信息
				//是否已被关联
				boolean isRelated = response.optBoolean("isRelated");
				// When isRelated is true the submit is complete and the login state is refreshed.
				// Otherwise the user is asked whether to link the vehicle: confirm calls
				// relativeCar, cancel does nothing.
				if (isRelated) {
					//不用关联  上传认证  成功
					checkLogin();
				}else {
					//确认关联
					AppUtils.showDialog(this, R.string.comfirm_relative_car,
							R.string.cancel_text, R.string.relative, false, View.GONE,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, new OnClickListener() {
								public void onClick(View v) {
									relativeCar();
								}
							});
				}
			}else if (url.contains("/vehicle/addRelateVehicle.do")) {
				//关联车辆
				ToastUtils.showShort("车辆关联成功！");
				// A successful link returns result 1101 to the caller and closes the screen
				// without a login check.
				setResult(1101);
				finish();
			}else if (url.contains("/vehicle/findVehicleIsExist.do")) {
				//查询车辆是否已认证
				int state = response.optInt("status", -1);
					switch (state) {
						case 0:
							ToastUtils.showShort("该车辆为其他司机的专属车辆,请创建自己的车辆！");
							break;
						case 1:
							//车辆已被个人认证
							//弹出对话框确定是否关联
							AppUtils.showDialog(this, R.string.comfirm_relative_car,
									R.string.cancel_text, R.string.relative, false, View.GONE,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}, new OnClickListener() {
										public void onClick(View v) {
											relativeCar();
										}
									});
							break;
						case 2:
							break;
						case 3:
							ToastUtils.showShort("该车辆认证审核中，无法关联！");
							break;
						case 5:
							ToastUtils.showShort("该车辆认证失败， 无法关联！");
							break;
					}
			}
		}else{
			//请求失败,未登录时跳转登录页
			String msg = response.optString("msg");
			// Only this exact login-required message stores the returned SessionId and opens
			// LoginActivity, and this screen stays open. Any other message is shown as a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = response.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				ToastUtils.showShort(msg);
			}
		}
	}
	
	/**
	 * 关联车辆
	 */
	private void relativeCar() {
		showProgress(R.string.relative_request);
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		// The plate is upper-cased here, the same as in the lookup and submit requests.
		params.put("vehicleId", edi_car_no.getText().toString().toUpperCase());
		HttpUtils.post(this, "/vehicle/addRelateVehicle.do", params, requestServerHandler);
	}
	
	/**
	 * 提交
	 */
	@SuppressLint("DefaultLocale")
	private void doSubmit() {
		// If the plate field held focus, moving focus here runs onFocusChange, which may post a
		// plate lookup just before this submit.
		btn_submit.setFocusable(true);
		btn_submit.requestFocusFromTouch();//单独一个view如果想获取焦点，必须先设置setFocusable(true),然后调用requestFocusFormTouch()方法，这样就马上执行了onfocuschang()方法
		if (checkParams()) {//检查参数
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("vehicleId", edi_car_no.getText().toString().toUpperCase());
			// Example: a prefilled "9.6米" and a dialog value are both sent as the bare number
			// "9.6".
			params.put("lenghts", StringUtils.isCheckNullStringObj(selectVehicleLength).replace("米", ""));// 车长
			params.put("vehicleSort", StringUtils.isCheckNullStringObj(selectVehiType));// 车型
			params.put("drivingLicenceNumber", edi_driverLincenseNo.getText().toString());
			params.put("trafficInsuranceDate", tv_trafficInsurance_time.getText().toString());
			params.put("drivingLicenceTime", tv_driverLincense_time.getText().toString());
			params.put("nuclearPayload", edi_car_weigth.getText().toString());//最大载重
			params.put("nuclearVolume", edi_car_volume.getText().toString());//容积
			//上传图片
			if (hasDrivingLincesePic) {
				// 行驶证
				try {
					// Any photo whose file cannot be opened aborts the whole submit with a toast,
					// and no request is sent.
					params.put("drivingLicence", drivingLicenseFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if (hasTrafficInsurancePic) {
				// 交强险
				try {
					params.put("trafficInsurance", trafficInsuranceFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if (hasTaxiLincensePic) {
				// 出租车营业证
				try {
					params.put("transportLicense", taxiLincenseFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if (hasInsuranceCardFountPic) {
				// 保险卡正面
				try {
					params.put("insuranceCardUp", insuranceCardFountFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if (hasInsuranceCardBackPic) {
				// 保险卡反面
				try {
					params.put("insuranceCardDown", insuranceCardBackFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			
			// isUpdate follows the launch mode; any other intentType sends no isUpdate parameter.
			switch (intentType) {
			case CREATE_CAR:
				//创建车辆
				params.put("isUpdate", Boolean.valueOf(false));
				break;
			case MODIFY_CAR:
				//修改车辆
				params.put("isUpdate", Boolean.valueOf(true));
				break;
			}
			showProgress(R.string.submit_prompt);
			// The reply is handled in the individualVehicleAuth branch of progressSuccess, which
			// may lead to checkLogin or relativeCar.
			HttpUtils.post(this, "/auth/individualVehicleAuth.do", params, requestServerHandler);
		}
	}
	
	/**
	 * 检查参数
	 */
	private boolean checkParams() {
		// Checks run in field order and stop at the first failure, each with its own toast. b
		// stays false unless every check passes.
		boolean b = false;
		
		// The plate must be one character from the listed set and one Latin letter, then either
		// five Latin letters or digits, or four of them followed by one character in
		// U+4E00–U+9FFF. onFocusChange uses the same pattern.
		if (!edi_car_no.getText().toString().matches("^([\u4eac|\u6d25|\u6caa|\u6e1d|\u8499|\u6842|\u5b81|\u85cf|\u65b0|\u6e2f|\u6fb3|\u6d59|\u82cf|\u8d63|\u4e91|\u9102|\u7696|\u95fd|\u7ca4|\u8d35|\u6e58|\u5ddd|\u743c|\u9c81|\u664b|\u5180|\u8c6b|\u9655|\u7518|\u9752|\u8fbd|\u5409|\u9ed1|\u53f0]{1}[A-Za-z]{1})(([A-Za-z0-9]{4}[\\u4E00-\\u9FFF]{1})|([A-Za-z0-9]{5}))$")) {
			ToastUtils.showShort("车牌号码格式错误！");
		}else if (StringUtils.isNull(tv_type_and_length.getText().toString())) {
			ToastUtils.showShort("请选择车型车长！");
		}else if (StringUtils.isNotNull(edi_driverLincenseNo.getText().toString()) &&
				!edi_driverLincenseNo.getText().toString().matches("^[0-9]{10,14}+$")) {
			ToastUtils.showShort("行驶证编号(10~14位数字)！");
		}else if (StringUtils.isNull(edi_car_weigth.getText().toString())) {
			ToastUtils.showShort("请输入最大载重！");
		}else if (StringUtils.isNull(edi_car_volume.getText().toString())) {
			ToastUtils.showShort("请输入载重体积！");
		}else{
			// Always true here, since empty weight and volume were rejected above; the check only
			// guards the parse.
			if (StringUtils.isNotNull(edi_car_weigth.getText().toString())) {
				try {
					double carWeight = Double.parseDouble(edi_car_weigth.getText().toString());
					// Both bounds are exclusive: 0 and 100 are rejected, 0.5 and 99.9 pass. Text
					// that is not a number gets its own toast.
					if (carWeight <= 0 || carWeight >= 100) {
						ToastUtils.showShort("最大载重请输入0~99之间的数字！");
						return b;
					}
				} catch (NumberFormatException e) {
					ToastUtils.showShort("最大载重请输入数字！");
					return b;
				}
			}
			if (StringUtils.isNotNull(edi_car_volume.getText().toString())) {
				try {
					double carWeight = Double.parseDouble(edi_car_volume.getText().toString());
					// Also exclusive: 1000 is rejected, 999.99 passes.
					if (carWeight <= 0 || carWeight >= 1000) {
						ToastUtils.showShort("载重体积请输入0~999之间的数字！");
						return b;
					}
				} catch (NumberFormatException e) {
					ToastUtils.showShort("载重体积请输入数字！");
					return b;
				}
			}
			// Only a new vehicle must have a driving licence photo picked in this session. In
			// modify mode the server's copy is kept when none is picked.
			if (intentType == CREATE_CAR && !hasDrivingLincesePic) {
				ToastUtils.showShort("请上传行驶证！");
			}else{
				b = true;
			}
		}
		
		return b;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The back key is always consumed here. It dismisses the popup if it is showing and
		// otherwise does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choicePicView.isShown()) {
				choicePicPop.dismiss();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Example: picType TRAFFICINSURANCE names the album/camera target "trafficInsurance.jpg"
		// under the package's image directory.
		String picName = "pic";
		switch (picType) {
		case DRIVING_LINCENSE:
			picName = "drivingLincese";
			break;
		case TRAFFICINSURANCE:
			picName = "trafficInsurance";
			break;
		case TAXILINCENSE:
			picName = "taxiLincense";
			break;
		case INSURANCECARDFOUNT:
			picName = "insuranceCardFount";
			break;
		case INSURANCECARDBACK:
			picName = "insuranceCardBack";
			break;
		}
		String newPicName = SelectPicUtils.SDCARDPATH + getPackageName() + File.separator + "image" + File.separator + picName + ".jpg";
		switch (requestCode) {
		case SelectPicUtils.GET_BY_ALBUM:
			// Album and camera results go to SelectPicUtils with the base name. Only the CROP
			// result below updates the form.
			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0,0, 0, 0, newPicName,"notLocation");
	
			break;
		case SelectPicUtils.GET_BY_CAMERA:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0,0, 0, 0, newPicName,"notLocation");
	
			break;
		case SelectPicUtils.CROP:
			// The crop result is saved under the base name plus a suffix from
			// AppUtils.getTimePicName, so its path differs from the album/camera target.
			newPicName = SelectPicUtils.SDCARDPATH + getPackageName() + File.separator + "image" + File.separator + picName + AppUtils.getTimePicName() + ".jpg";
			Bitmap bitmap = SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0,0, 0, 0, newPicName,"notLocation");
			// A null bitmap shows a toast and leaves the flag, File and previous picture
			// unchanged.
			if (bitmap != null) {
				//显示
				switch (picType) {
				case DRIVING_LINCENSE:
					hasDrivingLincesePic = true;
					imageLoader.displayImage("file://"+newPicName, img_driving_license, options);
					drivingLicenseFile = new File(newPicName);
					
					break;
				case TRAFFICINSURANCE:
					hasTrafficInsurancePic = true;
					imageLoader.displayImage("file://"+newPicName, img_trafficInsurance, options);
					trafficInsuranceFile = new File(newPicName);
					
					break;
				case TAXILINCENSE:
					hasTaxiLincensePic = true;
					imageLoader.displayImage("file://"+newPicName, img_taxiLincense, options);
					taxiLincenseFile = new File(newPicName);
					
					break;
				case INSURANCECARDFOUNT:
					hasInsuranceCardFountPic = true;
					imageLoader.displayImage("file://"+newPicName, img_insuranceCardFount, options);
					insuranceCardFountFile = new File(newPicName);
					
					break;
				case INSURANCECARDBACK:
					hasInsuranceCardBackPic = true;
					imageLoader.displayImage("file://"+newPicName, img_insuranceCardBack, options);
					insuranceCardBackFile = new File(newPicName);
					
					break;
				}
			}else {
				ToastUtils.showShort("获取图片失败，请重试！");
			}
			break;
			
		// Request code 1101 closes this screen and passes the same result on to its caller,
		// whatever resultCode says.
		case 1101:
			setResult(1101);
			finish();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edi_car_no:
			//车牌号码框
			if (!hasFocus) {
				if (!edi_car_no.getText().toString().matches("^([\u4eac|\u6d25|\u6caa|\u6e1d|\u8499|\u6842|\u5b81|\u85cf|\u65b0|\u6e2f|\u6fb3|\u6d59|\u82cf|\u8d63|\u4e91|\u9102|\u7696|\u95fd|\u7ca4|\u8d35|\u6e58|\u5ddd|\u743c|\u9c81|\u664b|\u5180|\u8c6b|\u9655|\u7518|\u9752|\u8fbd|\u5409|\u9ed1|\u53f0]{1}[A-Za-z]{1})(([A-Za-z0-9]{4}[\\u4E00-\\u9FFF]{1})|([A-Za-z0-9]{5}))$")) {
					ToastUtils.showShort("车牌号码格式错误！");
				}else{
					//查询车辆是否已被注册
					checkCar();
				}
			}
			break;
		}
	}

	

}
