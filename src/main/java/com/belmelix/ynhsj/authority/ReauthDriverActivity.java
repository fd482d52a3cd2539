/*
 * Drives a screen for re-submitting a driver's details for review. On create it fills the form
 * from a JSON string in the intent. It shows the license and ID card pictures by URL, puts up to
 * three qualification pictures into a grid (downloading any not cached yet), and then posts a
 * login check. Tapping a picture records which one it is and opens a camera/album popup, and the
 * cropped result in onActivityResult updates that view and its file field. imgList, fileList,
 * choosePositionList and isUploadQualificationPicFlag are shared by setImageInfo,
 * onActivityResult, deletePic and doSubmit. After a successful submit a second login check opens
 * the success screen.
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

import com.android.constants.Constants;
import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.MyImageDownLoader;
import com.android.utils.MyImageDownLoader.DownLoaderListener;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.DriverAndCarImgGridViewAdapter.HistoryDetailInterface;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.commom.Popmenu;
import com.belmelix.ynhsj.commom.Popmenu.PopItemClick;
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
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 重新审核的驾驶员界面
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ReauthDriverActivity extends CommomActivity implements
		OnKeyListener, HistoryDetailInterface {

	// Set in the crop branch of onActivityResult and null until a crop succeeds; doSubmit attaches
	// each one only when its matching has... flag is also true.
	private File driverLicenseFile, idCardFilePositive,idCardFileReverse;

	private ClearEditText edi_idcard,edi_name;

	private TextView edi_phone;

	// The three date fields hold yyyy-MM-dd text that checkParams parses and doSubmit sends as
	// shown.
	private TextView tv_driver_license_type, tv_driver_license_begin,tv_driver_license_end,tv_firstdriver_license_begin;

	private ImageView img_driving_license,img_id_card_positive,img_id_card_reverse;

	private Button btn_submit;

	public static final String DRIVER_ID = "driverId";

	public static final String DRIVER_INFO = "driverInfo";

	// Local folder for cached qualification pictures; setImageInfo joins it with the file name
	// taken from each picture URL.
	private final String downloadPath = Constants.SDCARDPATH
			+ App.getInstance().getPackageName() + File.separator + "image" + File.separator;

	private Popmenu driverTypePopmenu;

	// Items of driverTypePopmenu; the position passed to onItemClick indexes this array to get the
	// text shown.
	private String[] driverTypes = new String[] { "A1", "A2", "A3", "B1", "B2","C1", "C2", "C3", "C4" };

	private PopupWindow choicePicPop;

	private View choicePicView;

	private Button photoGraph, choicePic, cancel;

	private File tempFile;

	private String tempPath;

	// Which picture the popup was opened for, read later in onActivityResult to pick the file name
	// and the target view; -1 until a picture is tapped.
	private int picType=-1;

	// QUALIFICATION is set by opreat when a grid cell is tapped; the other three come from the
	// fixed image views in onClick.
	private static final int DRIVER_LINCENSE = 1,ID_CARD_POSITIVE=2,ID_CARD_REVERSE=3,QUALIFICATION=4;

	// Each flag turns true only when a crop result for that picture yields a bitmap.
	private boolean hasDriverLincesePic,hasIdcardPicPositive,hasIdcardPicReverse;

	// Server-relative picture paths from the driver info, joined with Constatic.httpPic to build
	// display URLs.
	private String idCardPositive,idCardReverse,driving_license;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	// Set when the submit request succeeds, so the next login-check response opens the success
	// screen instead of only updating state.
	private boolean isSubmitSuccess;

	private MyImageDownLoader myImageDownLoader;

	private GridView gv_pic;

	// Grid entries: local paths of qualification pictures, plus DEFAULT_STR as the add placeholder
	// while fewer than three pictures are held.
	private List<String> imgList;

	private DriverAndCarImgGridViewAdapter driverAndCarImgGridViewAdapter;

	// Kept in step with choosePositionList: entry i of this list belongs to grid slot
	// choosePositionList.get(i).
	private List<File> fileList;

	// Grid index tapped in opreat, read in the crop branch to place the new picture.
	private int choosePosition;

	private int authorityType;

	// Slot numbers 0 to 2; doSubmit adds 3 to form the upload field name, so slot 0 goes out as
	// file_3.
	private List<Integer> choosePositionList;

	// One flag per grid slot, true once a new picture was cropped for that slot and must be
	// uploaded; pictures loaded from driver info stay false.
	private List<Boolean> isUploadQualificationPicFlag;

	// Marker stored in imgList for the add cell; compared with equals in the crop branch.
	private String DEFAULT_STR="default";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The form is built and filled before checkLogin posts, since the response may make the
		// name and ID fields unfocusable.
		baseSetContentView(R.layout.reauth_driver_layout);
		init();
		initRequestHandler(this);
		checkLogin();
	}

	private void init() {
		App.getInstance().addActivity(this);

		mTextViewTitle.setText(getResources().getString(R.string.create_driver));

		isSubmitSuccess = false;

		myImageDownLoader = new MyImageDownLoader();

		edi_phone = (TextView) findViewById(R.id.edi_phone);
		tv_driver_license_type = (TextView) findViewById(R.id.tv_driver_license_type);

		tv_firstdriver_license_begin = (TextView) findViewById(R.id.tv_firstdriver_license_begin);

		tv_driver_license_begin = (TextView) findViewById(R.id.tv_driver_license_begin);

		tv_driver_license_end = (TextView) findViewById(R.id.tv_driver_license_end);

		edi_name = (ClearEditText) findViewById(R.id.edi_name);

		edi_idcard = (ClearEditText) findViewById(R.id.edi_idcard);

		img_driving_license = (ImageView) findViewById(R.id.img_driving_license);

		img_id_card_positive = (ImageView) findViewById(R.id.img_id_card_positive);
		img_id_card_reverse = (ImageView) findViewById(R.id.img_id_card_reverse);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		edi_phone.setFocusable(true);
		edi_phone.setFocusableInTouchMode(true);
		edi_phone.requestFocus();

		driverTypePopmenu = new Popmenu(this);
		driverTypePopmenu.addItems(driverTypes);
		// The chosen license class text is what doSubmit later sends as driverDrivingLicense.
		driverTypePopmenu.setOnItemClickListener(new PopItemClick() {
			@Override
			public void onItemClick(int position, int id) {
				tv_driver_license_type.setText(driverTypes[position]);
			}
		});

		imageLoader = ImageLoader.getInstance();
		// Empty or failed loads show the take_photos drawable, so a missing picture still shows a
		// tappable image.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.take_photos)
				.showImageOnFail(R.drawable.take_photos).cacheInMemory().cacheOnDisc().build();

		choicePicView = LayoutInflater.from(this).inflate(R.layout.choicepicpop,null);
		// Full width and the screen height minus the status bar; onClick shows it at a y offset
		// equal to the status bar height, so it covers the area below the bar.
		choicePicPop = new PopupWindow(choicePicView, LayoutParams.FILL_PARENT,ScreenUtils.getScreenHeight(this)-ScreenUtils.getStatusHeight(this));

		choicePicPop.setOutsideTouchable(true);
		choicePicPop.setAnimationStyle(android.R.style.Animation_Dialog);
		choicePicPop.update();
		choicePicPop.setTouchable(true);
		choicePicPop.setFocusable(true);

		// The popup view takes key events so that onKey can close it on back.
		choicePicView.setFocusableInTouchMode(true);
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
		// With no driver info the grid holds only the add placeholder.
		imgList.add(DEFAULT_STR);

		driverAndCarImgGridViewAdapter = new DriverAndCarImgGridViewAdapter(this, imgList);
		driverAndCarImgGridViewAdapter.setHistoryDetailInterface(this);
		gv_pic.setAdapter(driverAndCarImgGridViewAdapter);
		driverAndCarImgGridViewAdapter.notifyDataSetChanged();

		hasDriverLincesePic = false;
		hasIdcardPicPositive = false;
		hasIdcardPicReverse = false;

		fileList = new ArrayList<File>();
		choosePositionList = new ArrayList<Integer>();

		isUploadQualificationPicFlag = new ArrayList<Boolean>();

		// Defaults to the logged-in mobile number; driverPhone from the driver info overrides it
		// below.
		edi_phone.setText(App.getInstance().mobile);

		Intent intent = getIntent();

		// Passed on unchanged to the success screen in progressSuccess.
		authorityType = intent.getIntExtra("authorityType", -1);

		String driverStr = intent.getStringExtra(DRIVER_INFO);

		// Without driver info the form stays empty and setImageInfo is not called, so
		// isUploadQualificationPicFlag stays empty.
		if (!StringUtils.isNull(driverStr)) {
			Map<String, Object> driverMap;
			try {

				driverMap = AppUtils.jsonToMap(driverStr);
				edi_name.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverName")));
				edi_phone.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverPhone")));
				edi_idcard.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverIdCardNumber")));

				tv_driver_license_type.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverDrivingLicense")));

				String driverLicenseValidateStrat=StringUtils.isCheckNullStringObj(driverMap.get("driverLicenseValidateStrat"));
				
				String driverLicenseValidateEnd=StringUtils.isCheckNullStringObj(driverMap.get("driverLicenseValidateEnd"));

				String firstdriverLicenseBegin=StringUtils.isCheckNullStringObj(driverMap.get("driverCatchBeginLincence"));

				// Each date is parsed and formatted again to normalise it; parse reads only the
				// leading part, so a value such as "yyyy-MM-dd HH:mm:ss" text is shown with the
				// date part only.
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				try {
					if(StringUtils.isNotNull(firstdriverLicenseBegin)){
						firstdriverLicenseBegin=format.format(format.parse(firstdriverLicenseBegin));
						tv_firstdriver_license_begin.setText(firstdriverLicenseBegin);
					}
					
					if(StringUtils.isNotNull(driverLicenseValidateStrat)){
						driverLicenseValidateStrat=format.format(format.parse(driverLicenseValidateStrat));
						tv_driver_license_begin.setText(driverLicenseValidateStrat);
					}
					
					if(StringUtils.isNotNull(driverLicenseValidateEnd)){
						driverLicenseValidateEnd=format.format(format.parse(driverLicenseValidateEnd));
						tv_driver_license_end.setText(driverLicenseValidateEnd);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					ToastUtils.showShort("数据错误");

					tv_driver_license_begin.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverLicenseValidateStrat")));

					tv_driver_license_end.setText(StringUtils.isCheckNullStringObj(driverMap.get("driverLicenseValidateEnd")));
				}

				setImageInfo(driverMap);

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShort("数据异常！");
			}

		}

	}

	// Shows the three fixed pictures by URL. For each qualification picture key present it adds a
	// local cache path to imgList and fileList and a fixed slot to choosePositionList, downloading
	// the file when it is not cached. Slots follow the key, so a second picture without a first
	// gets slot 1 at fileList index 0.
	private void setImageInfo(Map<String, Object> driverMap) {

		driving_license=StringUtils.isCheckNullStringObj(driverMap.get("driverLicensePicUrl"));

		imageLoader.displayImage(Constatic.httpPic + "/" + driving_license, img_driving_license, options);

		idCardPositive=StringUtils.isCheckNullStringObj(driverMap.get("driverIdCardPicFront"));

		imageLoader.displayImage(Constatic.httpPic + "/" + idCardPositive, img_id_card_positive, options);

		idCardReverse=StringUtils.isCheckNullStringObj(driverMap.get("driverIdCardPic"));

		imageLoader.displayImage(Constatic.httpPic + "/" + idCardReverse, img_id_card_reverse, options);

		String driverJobSeniorityPic1=StringUtils.isCheckNullStringObj(driverMap.get("driverJobSeniorityPic1"));

		String driverJobSeniorityPic2=StringUtils.isCheckNullStringObj(driverMap.get("driverJobSeniorityPic2"));

		String driverJobSeniorityPic3=StringUtils.isCheckNullStringObj(driverMap.get("driverJobSeniorityPic3"));

		// isUploadQualificationPicFlag gets its three false entries here. Without driver info
		// it stays empty until a qualification picture is picked.
		for (int i = 0; i < 3; i++) {
			isUploadQualificationPicFlag.add(false);
		}

		// Both branches make the same list changes and use the local path even before the file
		// exists; only the download differs, and its onResult refreshes the grid once it ends.
		if(StringUtils.isNotNull(driverJobSeniorityPic1)){
			if(isDownloadPic(downloadPath+getFileName(driverJobSeniorityPic1))){
				// The last entry is the placeholder; it is dropped, the path added, and a
				// placeholder put back while fewer than three entries remain.
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic1));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic1)));

				myImageDownLoader.downloadImage(Constatic.httpPic + "/" + driverJobSeniorityPic1,downloadPath,
						new DownLoaderListener() {

					@Override
					public void onResult(int status, String filePath) {

						driverAndCarImgGridViewAdapter.notifyDataSetChanged();

					}
				});

			}else{
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic1));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic1)));
				
				driverAndCarImgGridViewAdapter.notifyDataSetChanged();
			}
			// Recorded whether or not a download was started, keeping fileList and
			// choosePositionList the same length.
			choosePositionList.add(0);

		}

		if(StringUtils.isNotNull(driverJobSeniorityPic2)){
			if(isDownloadPic(downloadPath+getFileName(driverJobSeniorityPic2))){
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic2));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic2)));

				myImageDownLoader.downloadImage(Constatic.httpPic + "/" + driverJobSeniorityPic2,downloadPath,
						new DownLoaderListener() {

					@Override
					public void onResult(int status, String filePath) {

						driverAndCarImgGridViewAdapter.notifyDataSetChanged();

					}
				});

			}else{
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic2));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic2)));

				driverAndCarImgGridViewAdapter.notifyDataSetChanged();
			}
			choosePositionList.add(1);

		}
		
		// After three pictures imgList holds three paths and no placeholder, so the grid offers no
		// add cell.
		if(StringUtils.isNotNull(driverJobSeniorityPic3)){
			if(isDownloadPic(downloadPath+getFileName(driverJobSeniorityPic3))){
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic3));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic3)));

				myImageDownLoader.downloadImage(Constatic.httpPic + "/" + driverJobSeniorityPic3,downloadPath,
						new DownLoaderListener() {

					@Override
					public void onResult(int status, String filePath) {

						driverAndCarImgGridViewAdapter.notifyDataSetChanged();

					}

				});

			}else{
				imgList.remove(imgList.size()-1);
				imgList.add(downloadPath+getFileName(driverJobSeniorityPic3));
				if(imgList.size()<3){
					imgList.add(DEFAULT_STR);
				}

				fileList.add(new File(downloadPath+getFileName(driverJobSeniorityPic3)));

				driverAndCarImgGridViewAdapter.notifyDataSetChanged();
			}
			choosePositionList.add(2);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			doSubmit();
			break;
		case R.id.img_driving_license:

			// picType must be set before the popup opens, as the camera, album and crop results
			// all read it in onActivityResult.
			picType = DRIVER_LINCENSE;
			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));

			break;
		case R.id.photoGraph:

			choicePicPop.dismiss();

			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			// If the SD card or image path is missing, onClick returns early and no picker starts,
			// but picType keeps the value set by the earlier tap.
			tempPath = SelectPicUtils.dealImagePath();
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort("图片存储路径创建失败！");
				return;
			}

			// A failure to create the empty temp file is only logged; the camera is still
			// launched.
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

			SelectPicUtils.getByAlbum(this);

			break;
		case R.id.cancel:
			choicePicPop.dismiss();
			break;
		case R.id.tv_driver_license_type:
			driverTypePopmenu.showAsDropDown(tv_driver_license_type);
			break;
		case R.id.tv_firstdriver_license_begin:
			// The current text seeds the dialog; the first listener copies AppUtils.selDateTime
			// into the field on confirm, the second does nothing.
			AppUtils.showDialogSelDateTime2(ReauthDriverActivity.this, false,tv_firstdriver_license_begin.getText().toString(), 1,
					new OnClickListener() {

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
			AppUtils.showDialogSelDateTime2(ReauthDriverActivity.this, false,tv_driver_license_begin.getText().toString(), 1,
					new OnClickListener() {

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
			AppUtils.showDialogSelDateTime2(ReauthDriverActivity.this, false,tv_driver_license_end.getText().toString(), 1,
					new OnClickListener() {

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
		case R.id.img_id_card_positive:
			picType = ID_CARD_POSITIVE;

			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.img_id_card_reverse:
			picType = ID_CARD_REVERSE;

			choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));
			break;
		case R.id.opreat:
			// Resets App.getInstance().index to 0 before closing this screen.
			App.getInstance().index=0;
			finish();
			break;
		}

	}

	// Runs only when checkParams passes. Text fields go out as shown, empty ones included.
	// Pictures are attached only when a new one was cropped, and a FileNotFoundException on any
	// picture shows a toast and returns without sending the request.
	private void doSubmit() {
		if (checkParams()) {

			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("driverName", edi_name.getText().toString());
			params.put("driverPhone", edi_phone.getText().toString());
			params.put("driverIdCardNumber", edi_idcard.getText().toString());

			params.put("driverCatchBeginLincence", tv_firstdriver_license_begin.getText().toString());
			params.put("driverDrivingLicense", tv_driver_license_type.getText().toString());
			params.put("driverLicenseValidateStrat", tv_driver_license_begin.getText().toString());
			params.put("driverLicenseValidateEnd", tv_driver_license_end.getText().toString());
			if(hasIdcardPicPositive && idCardFilePositive != null){
				try {
					// Upload field names: file_6 is the ID card front, file_2 the reverse, file_1
					// the driving license.
					params.put("file_6", idCardFilePositive);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}

			if(hasIdcardPicReverse && idCardFileReverse != null){
				try {
					params.put("file_2", idCardFileReverse);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}

			if(hasDriverLincesePic && driverLicenseFile != null){
				try {
					params.put("file_1", driverLicenseFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtils.showShort("图片文件不存在！");
					return;
				}
			}

			// count indexes fileList and choosePositionList. A fileList entry whose path contains
			// "rBD-" is skipped. Example: fileList [rBD-a.jpg at slot 0, new crop at slot 1] with
			// flags [false, true, false]: i=0 skips entry 0 (count=1), and i=1 sends entry 1 as
			// file_4 (count=2).
			int count=0;

			// Qualification pictures occupy the upload slots file_3 .. file_5
			for(int i=0;i<isUploadQualificationPicFlag.size();i++){
				if(fileList.size()>i){
					if(fileList.get(i).getAbsolutePath().contains("rBD-")){
						count++;
					}
				}

				if(isUploadQualificationPicFlag.get(i)){
					try {
						params.put("file_"+(choosePositionList.get(count)+3), fileList.get(count));
						count++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.showShort("图片文件不存在！");
						return;
					}
				}
			}

			params.put("isUpdate", Boolean.valueOf(true));
			// The response arrives in progressSuccess through requestServerHandler.
			showProgress(R.string.submit_prompt);
			HttpUtils.post(this, "/auth/individualInfoAuth.do", params,
					requestServerHandler);
		}
	}

	/**
	 * 检测登陆
	 * 
	 */
	private void checkLogin() {
		// Called from onCreate and again after a successful submit; progressSuccess tells the two
		// apart by isSubmitSuccess.
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		HttpUtils.post(this, "/session/checkLogin.do", params, requestServerHandler);
	}

	@Override
	public void progressSuccess(String url, JSONObject object) {
		super.progressSuccess(url, object);
		if (url.contains("/session/checkLogin.do")) {

			// optInt, optString and optBoolean give 0, an empty string and false for missing keys,
			// so a partial response still overwrites the App fields.
			int authticationFlagTotal = object.optInt("authticationFlagTotal");

			int authticationFlagInfo = object.optInt("authticationFlagInfo");

			int authticationFlagVehicle=object.optInt("authticationFlagVehicle");

			String opCompany=object.optString("opCompany");

			boolean bindBankCheck=object.optBoolean("bindBankCheck");

			App.getInstance().authticationFlagTotal=authticationFlagTotal;

			App.getInstance().authticationFlagInfo=authticationFlagInfo;

			App.getInstance().authticationFlagVehicle=authticationFlagVehicle;

			App.getInstance().opCompany = opCompany;

			App.getInstance().bindBankCheck = bindBankCheck;

			// Only the submit response sets isSubmitSuccess, so the check from onCreate never
			// opens the success screen.
			if (isSubmitSuccess) {
				setResult(1101);
				Intent intent=new Intent(this,AuthorityInfoSubmitSuccActivity.class);
				intent.putExtra("authorityType", authorityType);
				intent.putExtra("authoritySuccType", 0);
				startActivity(intent);
				finish();
			}else if (App.getInstance().bindBankCheck) {
				edi_name.setFocusable(false);
				edi_idcard.setFocusable(false);
			}
		} else {
			boolean success = object.optBoolean("success");
			
			if (success) {
				if (url.contains("/auth/individualInfoAuth.do")) {
					
					isSubmitSuccess = true;
					
					checkLogin();
					
				}
			} else {

				String msg = object.optString("msg");
				if("请先登录".equals(msg)){
					App.getInstance().sessionId=object.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}else{
					ToastUtils.showShort(msg);
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseDate(String beginDate, String endDate) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
		try {
			dt1 = df.parse(beginDate);
			Date dt2 = df.parse(endDate);
			if (dt1.after(dt2)) {
				ToastUtils.showShort("驾驶证有效期开始时间不能晚于结束时间！");
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkDriverLicenseBeginDate(String beginDate) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
		try {
			dt1 = df.parse(beginDate);
			// Formatting and parsing the current time drops the time of day, so today's date
			// passes and tomorrow's fails.
			Date dt2=df.parse(df.format(new Date(System.currentTimeMillis())));
			if (dt1.after(dt2)) {
				ToastUtils.showShort("初次领驾照日期不能晚于当前系统时间！");
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	private boolean checkParams() {
		if (StringUtils.isNotNull(tv_firstdriver_license_begin.getText().toString())) {
			if (checkDriverLicenseBeginDate(tv_firstdriver_license_begin.getText()
					.toString())) {

			} else {
				return false;
			}
		}

		// Begin and end must be both set or both empty. With both empty, checkDriverLicenseDate
		// gets two empty strings, parsing fails, and it returns true.
		if (StringUtils.isNull(tv_driver_license_begin.getText().toString()) && StringUtils.isNotNull(tv_driver_license_end.getText().toString())) {
			ToastUtils.showShort("请选择驾驶证有效期开始时间！");
			return false;
		}else if(StringUtils.isNotNull(tv_driver_license_begin.getText().toString()) && StringUtils.isNull(tv_driver_license_end.getText().toString())){
			ToastUtils.showShort("请选择驾驶证有效期结束时间！");
			return false;
		}

		if (checkDriverLicenseDate(tv_driver_license_begin.getText().toString(), tv_driver_license_end
				.getText().toString())) {

		} else {
			return false;
		}

		// Each picture check fails only when its file is set while its flag is still false.
		if (!hasDriverLincesePic && driverLicenseFile != null) {
			ToastUtils.showShort("请上传驾驶证图片！");
			return false;
		}

		if (!hasIdcardPicPositive && idCardFilePositive != null) {
			ToastUtils.showShort("请上传身份证图片(正面)！");
			return false;
		}
		
		if (!hasIdcardPicReverse && idCardFileReverse != null) {
			ToastUtils.showShort("请上传身份证图片(反面)！");
			return false;
		}
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean flag = false;

		if(keyCode == KeyEvent.KEYCODE_BACK){

			flag = true;

			if (choicePicView.isShown()) {

				choicePicPop.dismiss();

			}
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays "pic" when picType is still -1.
		String picName="pic";

		switch (picType) {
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

		String newPicName = SelectPicUtils.SDCARDPATH+ getPackageName() + File.separator + "image"
				+ File.separator + picName + ".jpg";

		switch (requestCode) {
		case SelectPicUtils.GET_BY_ALBUM:

			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data, 0, 0, 0,0, newPicName, "notLocation");

			break;
		case SelectPicUtils.GET_BY_CAMERA:

			SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,0, 0, 0, 0, newPicName, "notLocation");

			break;
		
		// Only this request code yields a bitmap and updates the screen. GET_BY_ALBUM and
		// GET_BY_CAMERA just hand the result to SelectPicUtils with the fixed name newPicName.
		case SelectPicUtils.CROP:

			String exportFileName = SelectPicUtils.SDCARDPATH + getPackageName() + File.separator + "image" + File.separator + picName+AppUtils.getTimePicName()+".jpg";

			Bitmap bitmap = SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,0, 0, 0, 0, exportFileName, "notLocation");

			if (bitmap != null) {
				File picFile;

				switch (picType) {
				case DRIVER_LINCENSE:
					hasDriverLincesePic = true;
					imageLoader.displayImage("file://"+exportFileName, img_driving_license, options);
					driverLicenseFile = new File(exportFileName);
					break;
				case ID_CARD_POSITIVE:
					hasIdcardPicPositive = true;

					imageLoader.displayImage("file://"+exportFileName, img_id_card_positive, options);

					idCardFilePositive = new File(exportFileName);
					break;
				case ID_CARD_REVERSE:
					hasIdcardPicReverse = true;

					imageLoader.displayImage("file://"+exportFileName, img_id_card_reverse, options);

					idCardFileReverse = new File(exportFileName);
					break;

				case QUALIFICATION:

					// picFile points at the same exportFileName that SelectPicUtils was given for
					// the crop.
					picFile = new File(exportFileName);

					// Missing entries in isUploadQualificationPicFlag are filled with false
					// first, since setImageInfo creates them only when driver info is given.
					while(isUploadQualificationPicFlag.size()<3){
						isUploadQualificationPicFlag.add(false);
					}
					// Marks the tapped slot for upload in doSubmit; pictures loaded from driver
					// info stay false until replaced.
					isUploadQualificationPicFlag.set(choosePosition, true);
					// The tapped grid entry, whether a placeholder or an earlier picture, is
					// replaced by the new local path. A new placeholder is appended when the
					// placeholder was tapped and fewer than three entries remain.
					String replaced = imgList.remove(choosePosition);
					imgList.add(choosePosition, picFile.getAbsolutePath());

					if(imgList.size()<3 && DEFAULT_STR.equals(replaced)){
						imgList.add(DEFAULT_STR);
					}

					// A replaced picture leaves fileList and choosePositionList first. Both lists
					// get the same index so they stay aligned.
					int replacedIndex = fileList.indexOf(new File(replaced));
					if(replacedIndex >= 0){
						fileList.remove(replacedIndex);
						choosePositionList.remove(replacedIndex);
					}
					// With nothing held the picture goes to index 0; otherwise positions 0 and 1
					// insert at their own index and position 2 appends.
					if(fileList.size() > 0){

						if(choosePosition>1){
							fileList.add(picFile);
							choosePositionList.add(choosePosition);
						}else{
							fileList.add(choosePosition, picFile);
							choosePositionList.add(choosePosition,choosePosition);
						}

					}else{
						fileList.add((choosePosition>0) ? 0 : choosePosition, picFile);
						choosePositionList.add((choosePosition>0) ? 0 : choosePosition,choosePosition);

					}

					driverAndCarImgGridViewAdapter.notifyDataSetChanged();

					break;
				}

			}else{
				// After the crop branch, control falls into default, which only breaks.
				ToastUtils.showShort("获取图片失败，请重试！");
			}

		default:
			break;

		case 1101:
			setResult(1101);
			finish();
			break;
		}

	}

	@Override
	public void opreat(String filePath, boolean isGetPic, int position) {

		choosePosition = position;
		picType=QUALIFICATION;
		choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(this));

	}

	@Override
	public void deletePic(int position) {

		isUploadQualificationPicFlag.set(position, false);

		if(imgList.size()>position){
			imgList.remove(position);
		}

		// The index removed is the position itself, or index 0 with one file held.
		// choosePositionList below follows the same rule so it stays aligned with fileList.
		if(fileList.size()>1 && fileList.size()<3){
			fileList.remove(position);
		}else if(fileList.size()==1){
			fileList.remove(0);
		}else{
			fileList.remove(position);
		}

		// When two files remain, a placeholder is put back at the deleted position so the grid
		// keeps an add slot. Otherwise later slots move up, and their flags move with them.
		if(fileList.size()==2){
			imgList.add(position, DEFAULT_STR);
		}else{
			isUploadQualificationPicFlag.remove(position);
			isUploadQualificationPicFlag.add(false);
		}

		if(choosePositionList.size()>1 && choosePositionList.size()<3){
			choosePositionList.remove(position);
		}else if(choosePositionList.size()==1){
			choosePositionList.remove(0);
		}else{
			choosePositionList.remove(position);
		}

		driverAndCarImgGridViewAdapter.notifyDataSetChanged();
	}

	// Returns the text after the last slash, or the whole string when there is none, since
	// lastIndexOf gives -1; "a/b/c.jpg" gives "c.jpg".
	private String getFileName(String picUrl){
		int index=picUrl.lastIndexOf("/");
		return picUrl.substring(index+1);
	}

	// True when the picture is not cached locally yet and has to be downloaded
	private boolean isDownloadPic(String filePath){

		File file=new File(filePath);

		if(!file.exists()){
			return true;
		}else{
			return false;
		}

	}
}
