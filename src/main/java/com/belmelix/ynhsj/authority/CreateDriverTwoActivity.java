/*
 * Runs the second page of the driver's personal verification: it collects the licence type and
 * dates, three required photos (licence, ID front, ID back) and up to three extra grid pictures,
 * then uploads everything. Each photo tap records a picture kind in picType and opens the pick
 * popup; onActivityResult then uses picType to name the cropped file and decide which view, flag
 * and file it fills. On submit, checkParams gates doSubmit, which posts the form. On success the
 * page calls checkLogin to refresh the verification flags held in App, then opens the success
 * page. Because picType is shared between the tap and the result callback, it must be set before
 * the popup opens.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.DriverAndCarImgGridViewAdapter.HistoryDetailInterface;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.commom.Popmenu;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人认证第二个页面
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class CreateDriverTwoActivity extends CommomActivity implements OnKeyListener,HistoryDetailInterface{
	// Declared public but not read anywhere on this page.
	public static final String DRIVER_INFO = "driverInfo";
	public static final String DRIVER_ID = "driverId";
	private TextView edi_phone;
	private TextView tv_driver_license_type,//驾驶证类型
					 tv_firstdriver_license_begin,//初次领取驾驶证日期
					 tv_driver_license_begin,//驾驶证有效期开始
					 tv_driver_license_end;//驾驶证有效期结束
	private ImageView img_driving_license;//驾驶证照片
	private ImageView img_id_card_positive;//身份证正面
	private ImageView img_id_card_reverse;//身份证反面
	private Button btn_submit;//提交
	private GridView gv_pic;
	private DriverAndCarImgGridViewAdapter driverAndCarImgGridViewAdapter;
	// Paths shown by the picture grid; the DEFAULT_STR entry is the add slot the adapter shows.
	// Picture entries stay in the same order as fileList.
	private List<String> imgList;
	
	// Full-screen picker offering camera, album or cancel. One popup serves all four picture
	// kinds.
	private PopupWindow choicePicPop;
	private View choicePicView;
	private Button photoGraph, choicePic, cancel;// 拍照，从相册选择，取消
	private Popmenu driverTypePopmenu;
	// Values stored in picType to tell onActivityResult which picture is being picked.
	// QUALIFICATION is set only from the grid through opreat.
	private final static int DRIVER_LINCENSE = 1,//驾驶证图片
							 ID_CARD_POSITIVE = 2,//身份证正面
							 ID_CARD_REVERSE = 3,//身份证反面
							 QUALIFICATION = 4;//资质证书
	// 驾驶证类型
	private String[] driverTypes = { "A1", "A2", "A3", "B1", "B2", "C1", "C2",
			"C3", "C4" };
	private ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private File tempFile;
	private String tempPath;
	
	private String name;//姓名
	private String idCard;//身份证号
	private int authorityType;//认证类型
	
	// The has* flags become true only when a crop succeeds for that kind. checkParams requires all
	// three before upload.
	private File driverLicenseFile;
	private boolean hasDriverLincesePic;//驾驶证图片是否存在
	private File idCardFilePositive;//身份证照片（正面）
	private boolean hasIdcardPicPositive;//身份证照片（正面）是否存在
	private File idCardFileReverse;//身份证照片（反面）
	private boolean hasIdcardPicReverse;//身份证照片（反面）是否存在
	// Files for the extra grid pictures. Index i is uploaded as key file_(i+3).
	private List<File> fileList;
	
	private String DEFAULT_STR="default";
	// Earlier pages passed to AppUtils.choiceFinishActivity once the submission is confirmed.
	private List<Class<?>> finishActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.create_driver_two_layout);
		// Views and listeners must exist before initRequestHandler(this) registers this page for
		// server callbacks.
		init();
		initRequestHandler(this);
	}
	private void init() {
		// Registers the page with the App instance.
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.create_driver));
		edi_phone = (TextView) findViewById(R.id.edi_phone);
		tv_driver_license_type = (TextView) findViewById(R.id.tv_driver_license_type);
		tv_firstdriver_license_begin = (TextView) findViewById(R.id.tv_firstdriver_license_begin);
		tv_driver_license_begin = (TextView) findViewById(R.id.tv_driver_license_begin);
		tv_driver_license_end = (TextView) findViewById(R.id.tv_driver_license_end);
		img_driving_license = (ImageView) findViewById(R.id.img_driving_license);
		img_id_card_positive = (ImageView) findViewById(R.id.img_id_card_positive);
		img_id_card_reverse = (ImageView) findViewById(R.id.img_id_card_reverse);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		driverTypePopmenu = new Popmenu(this);
		driverTypePopmenu.addItems(driverTypes);
		// Writes the chosen code into the type field, which doSubmit sends as
		// driverDrivingLicense.
		driverTypePopmenu.setOnItemClickListener(new Popmenu.PopItemClick() {
			
			@Override
			public void onItemClick(int position, int flag) {
				tv_driver_license_type.setText(driverTypes[position]);
			}
		});
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.take_photos)
		.showImageOnFail(R.drawable.take_photos)
		.cacheInMemory().cacheOnDisc().build();
		choicePicView = LayoutInflater.from(this).inflate(
				R.layout.choicepicpop, null);
		// The height is the screen minus the status bar, and onClick shows the popup offset by
		// that same status height. This way it covers the area below the status bar.
		choicePicPop = new PopupWindow(choicePicView,
				LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight(this)
						- ScreenUtils.getStatusHeight(this));
		choicePicPop.setOutsideTouchable(true);
		choicePicPop.setAnimationStyle(android.R.style.Animation_Dialog);
		choicePicPop.update();
		choicePicPop.setTouchable(true);
		choicePicPop.setFocusable(true);
		choicePicView.setFocusableInTouchMode(true);
		// Back-key presses inside the popup are routed to onKey.
		choicePicView.setOnKeyListener(this);
		photoGraph = (Button) choicePicView.findViewById(R.id.photoGraph);
		choicePic = (Button) choicePicView.findViewById(R.id.choicePic);
		cancel = (Button) choicePicView.findViewById(R.id.cancel);
		
		photoGraph.setOnClickListener(this);
		choicePic.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		tv_driver_license_type.setOnClickListener(this);
		tv_firstdriver_license_begin.setOnClickListener(this);
		tv_driver_license_begin.setOnClickListener(this);
		tv_driver_license_end.setOnClickListener(this);
		img_driving_license.setOnClickListener(this);
		img_id_card_positive.setOnClickListener(this);
		img_id_card_reverse.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		gv_pic = (GridView) findViewById(R.id.gv_pic);
		imgList = new ArrayList<String>();
		// The grid starts with a single add slot and no pictures.
		imgList.add(DEFAULT_STR);
		driverAndCarImgGridViewAdapter = new DriverAndCarImgGridViewAdapter(this, imgList);
		driverAndCarImgGridViewAdapter.setHistoryDetailInterface(this);
		gv_pic.setAdapter(driverAndCarImgGridViewAdapter);
		driverAndCarImgGridViewAdapter.notifyDataSetChanged();
		
		hasDriverLincesePic = false;
		hasIdcardPicPositive = false;
		hasIdcardPicReverse = false;
		fileList = new ArrayList<File>();
		
		edi_phone.setText(App.getInstance().mobile);

		Intent intent = this.getIntent();
		// Name and ID number come from the previous page and are sent unchanged in doSubmit.
		// authorityType is -1 when absent and is only forwarded to the success page.
		authorityType = intent.getIntExtra("authorityType", -1);
		name = intent.getStringExtra("driverName");
		idCard = intent.getStringExtra("driverIdCardNumber");
		finishActivity = new ArrayList<Class<?>>();
		finishActivity.add(CreateDriverOneActivity.class);
	}
	@Override
	public void onClick(View v) {
		// CommomActivity gets the click first, and this switch then handles the page's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.opreat:
			// Resets App.index before closing this page.
			App.getInstance().index = 0;
			finish();
			break;
		case R.id.btn_submit://提交
			doSubmit();
			break;
		case R.id.img_driving_license://驾驶证
			// picType must be set before the popup opens, because onActivityResult reads it later
			// to route the picture.
			picType = DRIVER_LINCENSE;
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_id_card_positive://身份证正面
			picType = ID_CARD_POSITIVE;
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_id_card_reverse://身份证反面
			picType = ID_CARD_REVERSE;
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
			break;
		case R.id.photoGraph:
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort("图片存储路径创建失败！");
				return;
			} else {
				// Creates an empty temp.jpg in the image folder before the camera starts. A
				// failure to create it is only printed, and the camera still launches.
				tempFile = new File(tempPath, "temp.jpg");
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SelectPicUtils.getByCamera(this);
			}
			break;
		case R.id.choicePic:
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			// The album path also makes sure the image folder exists, but it creates no temp file.
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort("图片存储路径创建失败！");
				return;
			} else {
				SelectPicUtils.getByAlbum(this);
			}
			break;
		case R.id.cancel:
			choicePicPop.dismiss();
			break;
		case R.id.tv_driver_license_type:
			driverTypePopmenu.showAsDropDown(tv_driver_license_type);
			break;
		case R.id.tv_firstdriver_license_begin:
			// Opens the date picker with the field's current text. Confirming copies
			// AppUtils.selDateTime into the field, and the cancel listener does nothing. The other
			// two date fields work the same way.
			AppUtils.showDialogSelDateTime2(this,false,tv_firstdriver_license_begin.getText().toString(),1,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_firstdriver_license_begin.setText(AppUtils.selDateTime);
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case R.id.tv_driver_license_begin:
			AppUtils.showDialogSelDateTime2(this,false,tv_driver_license_begin.getText().toString(),1,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_driver_license_begin.setText(AppUtils.selDateTime);
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case R.id.tv_driver_license_end:
			AppUtils.showDialogSelDateTime2(this,false,tv_driver_license_end.getText().toString(),1,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_driver_license_end.setText(AppUtils.selDateTime);
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			break;
		}
	}
	/**
	 * 提交
	 * */
	private void doSubmit() {
		// Nothing is sent unless every check passes. checkParams shows its own toast on failure.
		if(checkParams()) {
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("driverName", name);
			params.put("driverPhone", edi_phone.getText().toString());
			params.put("driverIdCardNumber", idCard);
			// The dates go as the text shown in the fields. The checks parse this text as
			// yyyy-MM-dd.
			params.put("driverCatchBeginLincence", tv_firstdriver_license_begin.getText().toString());
			params.put("driverDrivingLicense", tv_driver_license_type.getText().toString());
			params.put("driverLicenseValidateStrat", tv_driver_license_begin.getText().toString());
			params.put("driverLicenseValidateEnd", tv_driver_license_end.getText().toString());
			
			// The three photo flags are always true here, because checkParams rejects the form
			// otherwise. Each photo gets a fixed key: ID front file_6, ID back file_2, licence
			// file_1.
			if(hasIdcardPicPositive) {
				try {
					params.put("file_"+ "6", idCardFilePositive);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if(hasIdcardPicReverse) {
				try {
					params.put("file_"+ "2", idCardFileReverse);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			if(hasDriverLincesePic) {
				try {
					params.put("file_"+ "1", driverLicenseFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			// Grid pictures take keys from file_3 upward. With three pictures these are file_3,
			// file_4 and file_5. A file that cannot be opened aborts the whole submission with a
			// toast.
			for(int i = 0 ; i < fileList.size() ; i++){
				try {
					params.put("file_"+ (i + 3), fileList.get(i));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}
			
			params.put("isUpdate", true);
			showProgress(R.string.submit_prompt);
			// The reply arrives in progressSuccess, where the URL tells this request apart from
			// checkLogin.
			HttpUtils.post(this, "/auth/individualInfoAuth.do", params, requestServerHandler);
		}
	}
	
	// Sent only after a successful submission, to fetch the updated verification flags for this
	// session.
	private void checkLogin() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		
		showProgress(R.string.request_prompt);
		HttpUtils.post(this, "/session/checkLogin.do", params, requestServerHandler);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		
		// The checkLogin reply is handled without checking its success field. Its flags are copied
		// into App, CreateDriverOneActivity is closed, and the success page opens with
		// authoritySuccType 0 before this page finishes.
		if(url.contains("/session/checkLogin.do")) {
			int authticationFlagTotal = response.optInt("authticationFlagTotal");
			int authticationFlagInfo = response.optInt("authticationFlagInfo");//个人认证标识
			int authticationFlagVehicle = response.optInt("authticationFlagVehicle");//车辆认证标识
			String opCompany = response.optString("opCompany");//所属运营公司
			App.getInstance().authticationFlagTotal = authticationFlagTotal;
			App.getInstance().authticationFlagInfo = authticationFlagInfo;
			App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
			App.getInstance().opCompany = opCompany;
			
			AppUtils.choiceFinishActivity(finishActivity);
			
			Intent intent = new Intent(CreateDriverTwoActivity.this, AuthorityInfoSubmitSuccActivity.class);
			intent.putExtra("authorityType", authorityType);
			intent.putExtra("authoritySuccType", 0);
			CreateDriverTwoActivity.this.startActivity(intent);
			CreateDriverTwoActivity.this.finish();
		}else {
			boolean success = response.optBoolean("success");
			if(success){
				// A successful submission does not leave the page yet. It chains into checkLogin,
				// and navigation happens when that reply comes back.
				if(url.contains("/auth/individualInfoAuth.do")) {
					checkLogin();
				}
			}else {
				String msg = response.optString("msg");
				// For this message, the reply's SessionId is stored and the login page opens,
				// while this page stays open. Any other failure message is shown as a toast.
				if("请先登录".equals(msg)){
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}else {
					ToastUtils.showShort(msg);
				}
			}
		}
	}
	
	/**
	 * 校验驾驶证有效期
	 * 
	 * @param driverLicenseBegin
	 * @param driverLicenseEnd
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseDate(String driverLicenseBegin, String driverLicenseEnd) {
		// Stays true unless a rule fails. A ParseException is only printed, so a date string that
		// cannot be parsed passes this check.
		boolean isDate = true;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			if(StringUtils.isNull(driverLicenseBegin)) {
				ToastUtils.showShort("请选择驾驶证有效期开始时间！");
				isDate = false;
			}else if(StringUtils.isNull(driverLicenseEnd)) {
				ToastUtils.showShort("请选择驾驶证有效期结束时间！");
				isDate = false;
			}else {
				// Identical strings are rejected before parsing, so a range of a single day fails.
				if(driverLicenseBegin.equals(driverLicenseEnd)) {
					ToastUtils.showShort("驾驶证有效期开始时间与结束时间不能相同！");
					isDate = false;
				}else {
					Date dt1 = df.parse(driverLicenseBegin);
					Date dt2 = df.parse(driverLicenseEnd);
					// Formatting today and parsing it back drops the time of day, giving midnight
					// today. A start date of today therefore passes, and only a later day fails.
					Date currentSysTime = df.parse(df.format(new Date(System.currentTimeMillis())));
					if(dt1.after(currentSysTime)) {
						ToastUtils.showShort("驾驶证有效期开始时间不能晚于当前系统时间！");
						isDate = false;
					}
					else if(dt1.after(dt2)) {
						ToastUtils.showShort("驾驶证有效期开始时间不能晚于结束时间！");
						isDate = false;
					}
				}
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return isDate;
	}

	/**
	 * 校验初次领取驾驶证日期
	 * 
	 * @param firstDriverLicenseBegin
	 * @param driverLicenseBegin
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseBeginDate(String firstDriverLicenseBegin, String driverLicenseBegin) {
		// Parse errors are printed and return true. If the start field is empty, parsing it
		// throws, so the first-licence date is not compared at all.
		boolean isDate = true;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			Date dt1 = df.parse(firstDriverLicenseBegin);
			Date dt2 = df.parse(driverLicenseBegin);
			if(dt1.after(dt2)) {
				ToastUtils.showShort("初次领驾照日期不能晚于驾驶证有效期开始时间！");
				isDate = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return isDate;
	}
	
	/**
	 * 需要检查的参数
	 * 
	 * @return
	 */
	private boolean checkParams() {
		// The first-licence date is optional. When filled in, it must not be later than the
		// licence start date.
		if(StringUtils.isNotNull(tv_firstdriver_license_begin.getText().toString())) {
			if(!checkDriverLicenseBeginDate(tv_firstdriver_license_begin.getText().toString(), tv_driver_license_begin.getText().toString())) {
				return false;
			}
		}
		// The first two branches catch a range with only one end filled in. When both are empty,
		// the else branch runs, and checkDriverLicenseDate rejects the empty start. In effect,
		// both dates are required.
		if(StringUtils.isNull(tv_driver_license_begin.getText().toString()) && StringUtils.isNotNull(tv_driver_license_end.getText().toString())){
			ToastUtils.showShort("请选择驾驶证有效期开始时间！");
			return false;
		}else if(StringUtils.isNotNull(tv_driver_license_begin.getText().toString()) && StringUtils.isNull(tv_driver_license_end.getText().toString())) {
			ToastUtils.showShort("请选择驾驶证有效期结束时间！");
			return false;
		}else {
			if(!checkDriverLicenseDate(tv_driver_license_begin.getText().toString(), tv_driver_license_end.getText().toString())) {
				return false;
			}
		}
		// Photos are checked in the order ID front, ID back, licence, and only the first missing
		// one is reported.
		if(!hasIdcardPicPositive) {
			ToastUtils.showShort("请上传身份证图片(正面)！");
			return false;
		}
		if(!hasIdcardPicReverse) {
			ToastUtils.showShort("请上传身份证图片(反面)！");
			return false;
		}
		if(!hasDriverLincesePic) {
			ToastUtils.showShort("请上传驾驶证图片！");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Every back-key event here is consumed (returns true), even when the popup is not
		// showing. It does not reach the activity.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choicePicView.isShown()) {
				choicePicPop.dismiss();
			}
			flag = true;
		}
		return flag;
	}
	
	// Stays -1 until the first picture tap; with -1, files are named "pic". Set by the image
	// clicks in onClick and by opreat.
	private int picType = -1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Maps the picture kind to a file name. For example, ID_CARD_POSITIVE becomes idCard0: the
		// camera or album result goes to .../image/idCard0.jpg and the crop to idCard0 plus
		// AppUtils.getTimePicName() plus .jpg.
		String picName = "pic";
		switch(picType){
		case DRIVER_LINCENSE:
			picName = "driverLincese";
			break;
		case ID_CARD_POSITIVE:
			picName = "idCard0";
			break;
		case ID_CARD_REVERSE:
			picName = "idCard1";
			break;
		case QUALIFICATION:
			picName = "qualification";
			break;
		default:
			break;
		}
		// 拍照完成，剪切图片
		String newPicName = SelectPicUtils.SDCARDPATH
				+ getPackageName() + File.separator + "image"
				+ File.separator + picName + ".jpg";
		String ePicName;
		// Only the CROP result updates the flags, files and views. The GET_BY_ALBUM and
		// GET_BY_CAMERA results just pass newPicName on to SelectPicUtils.
		switch (requestCode) {
		case SelectPicUtils.GET_BY_ALBUM:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0, 0, 0,
					0, newPicName, "notLocation");
			break;
			
		case SelectPicUtils.GET_BY_CAMERA:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0, 0, 0,
					0, newPicName, "notLocation");
			break;
		case SelectPicUtils.CROP:
			// The crop output gets a name from getTimePicName, so a retaken photo of the same kind
			// is written to a new file instead of over the one already chosen.
			ePicName = SelectPicUtils.SDCARDPATH
					+ getPackageName() + File.separator + "image"
					+ File.separator + picName + AppUtils.getTimePicName() + ".jpg";
			Bitmap pic = SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,
					0, 0, 0, 0, ePicName, "notLocation");
			// A null bitmap means the crop failed. In that case no flag, file or view changes, and
			// a retry toast is shown.
			if (pic != null) {
				switch(picType){
				case DRIVER_LINCENSE:
					hasDriverLincesePic = true;
					imageLoader.displayImage("file://" + ePicName, img_driving_license, options);
					driverLicenseFile = new File(ePicName);
					break;
				case ID_CARD_POSITIVE:
					hasIdcardPicPositive = true;
					imageLoader.displayImage("file://" + ePicName, img_id_card_positive, options);
					idCardFilePositive = new File(ePicName);
					break;
				case ID_CARD_REVERSE:
					hasIdcardPicReverse = true;
					imageLoader.displayImage("file://" + ePicName, img_id_card_reverse, options);
					idCardFileReverse = new File(ePicName);
					break;
				case QUALIFICATION:
					File picFile = new File(ePicName);
					// The last entry, the add-slot placeholder or on a full grid the third
					// picture, is replaced by the new path; a replaced picture leaves fileList
					// too. A new placeholder is appended only while fewer than three entries
					// remain, so the grid holds at most three pictures: [default] -> [a, default]
					// -> [a, b, default] -> [a, b, c]. fileList stays index-aligned with the
					// picture entries.
					if (!DEFAULT_STR.equals(imgList.remove(imgList.size() - 1))) {
						fileList.remove(fileList.size() - 1);
					}
					imgList.add(picFile.getAbsolutePath());
					if (imgList.size() < 3) {
						imgList.add(DEFAULT_STR);
					}
					fileList.add(picFile);
					driverAndCarImgGridViewAdapter.notifyDataSetChanged();
					break;
				}
			} else {
				ToastUtils.showShort("获取图片失败，请重试！");
			}
			break;
		}
	}
	
	// Called by the grid adapter when the add slot or a picture is tapped. The path, flag and
	// position are ignored, and a new picture always enters through the replace-last rule in
	// onActivityResult.
	@Override
	public void opreat(String filePath, boolean isGetPic, int position) {
		picType = QUALIFICATION;
		choicePicPop.showAtLocation(rl, Gravity.TOP, 0,
				ScreenUtils.getStatusHeight(this));
	}
	@Override
	public void deletePic(int position) {
		// Removes the entry at the same position from both lists, which keeps them aligned. Size
		// checks keep an out-of-range position from throwing.
		if(imgList.size() > position) {
			imgList.remove(position);
		}
		if(fileList.size() > position) {
			fileList.remove(position);
		}
		
		// fileList size 2 means the grid was full and has just lost a picture, so the add slot
		// comes back. For example, [a, b, c] minus b becomes [a, c, default]. From [a, b,
		// default], removing a gives [b, default] and adds nothing.
		if (fileList.size() == 2) {
			imgList.add(DEFAULT_STR);
		}
		driverAndCarImgGridViewAdapter.notifyDataSetChanged();
	}
}
