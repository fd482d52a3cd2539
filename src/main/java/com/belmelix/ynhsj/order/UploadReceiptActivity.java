/*
 * Lets the user send back a receipt for one order, with the order's id, time and two addresses
 * read from intent extras. The user picks a return method, fills in courier fields when they are
 * shown, and adds up to five photos through camera or album followed by a crop step. The form is
 * then posted with the photos to /receipt/receipt.do. A Baidu location client is started at init
 * and writes one address into currPoition, which is passed to every picture-utility call. imgList
 * and fileList hold the photos in the same order, and imgList may also end with one DEFAULT_STR
 * entry that fileList does not have.
 */
package com.belmelix.ynhsj.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ImageShow;
import com.android.widget.SignImgGridViewAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.ChoicePicPop;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadReceiptActivity extends CommomActivity implements
		View.OnKeyListener, RadioGroup.OnCheckedChangeListener,
		SignImgGridViewAdapter.HistoryDetailInterface {
	private Context context;
	private RadioGroup receiptwayGroup;
	private LinearLayout ll_expressInfo;
	private EditText edt_express_company, edt_express_orderid, edt_notes;
	private GridView gv_pic;
	private Button btn_submit;
	private View choicePicView;

	/**
	 * Only picFile is assigned and read in the shown methods; receiptFile is only cleared by
	 * clearContent.
	 */
	private File receiptFile, pakegPath, picFile;// 图像文件
	private String tempPath;// 暂存图像的文件夹
	private File tempFile;// 选择相机的拍照图像文件
	/**
	 * Empty until the location listener gets a GPS or network fix, and reset to empty on any
	 * failed fix.
	 */
	private String currPoition = "";// 当前位置
	/**
	 * Marker entry kept at the end of imgList while fewer than five photos exist, so the grid
	 * keeps an extra cell after the photos.
	 */
	private String DEFAULT_STR = "default";

	private List<String> imgList;// 图片地址集合
	/**
	 * Files that are posted as img0, img1, …; index i here is the same photo as index i in
	 * imgList.
	 */
	private List<File> fileList;// 图片对象集合
	private SignImgGridViewAdapter signImgGridViewAdapter;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	private String orderId;// 订单ID
	/**
	 * Starts at 2 in init and is changed only by onCheckedChanged.
	 */
	private int receiptType;// 送单方式,1快递和2商家车上回收
	/**
	 * Set by a successful crop and cleared when deletePic empties fileList; submit attaches photos
	 * only while it is true.
	 */
	private boolean hasSignPic;// 是否上传回单图片
	private TextView tv_orderid, tv_order_time, tv_consignor_addr,tv_consignee_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.upload_reciept_layout);
		initRequestHandler(this);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources()
				.getString(R.string.upload_receipt));
		// Matches the default the radio listener would set for bringbacktothecar, so a submit
		// without touching the group sends type 2.
		receiptType = 2;
		context = this;
		initLocation();
		// Started here and stopped by the listener after its first callback, so at most one
		// address is taken per screen.
		mLocationClient.start();
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_consignor_addr = (TextView) findViewById(R.id.tv_consignor_addr);
		tv_consignee_addr = (TextView) findViewById(R.id.tv_consignee_addr);
		edt_express_company = (EditText) findViewById(R.id.edt_express_company);
		edt_express_orderid = (EditText) findViewById(R.id.edt_express_orderid);
		edt_notes = (EditText) findViewById(R.id.edt_notes);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		receiptwayGroup = (RadioGroup) findViewById(R.id.receiptwayGroup);
		ll_expressInfo = (LinearLayout) findViewById(R.id.ll_expressInfo);
		btn_submit.setOnClickListener(this);
		receiptwayGroup.setOnCheckedChangeListener(this);

		gv_pic = (GridView) findViewById(R.id.gv_pic);
		imgList = new ArrayList<String>();
		// The grid opens with only the marker entry, i.e. zero photos.
		imgList.add(DEFAULT_STR);
		signImgGridViewAdapter = new SignImgGridViewAdapter(this, imgList);
		signImgGridViewAdapter.setHistoryDetailInterface(this);
		gv_pic.setAdapter(signImgGridViewAdapter);
		signImgGridViewAdapter.notifyDataSetChanged();
		fileList = new ArrayList<File>();
		hasSignPic = false;

		orderId = "";
		Intent mIntent = getIntent();
		orderId = mIntent.getStringExtra("ORDERID");
		tv_orderid.setText(StringUtils.isCheckNullStringObj(orderId));
		tv_order_time.setText(StringUtils.isCheckNullStringObj(mIntent
				.getStringExtra("CREATEDTIME")));
		tv_consignor_addr.setText(mIntent.getStringExtra("start"));
		tv_consignee_addr.setText(mIntent.getStringExtra("end"));
	}

	@Override
	public void progressSuccess(String url, JSONObject mJsonObject) {
		super.progressSuccess(url, mJsonObject);
		// The base class handles the response first; only the receipt upload is handled here.
		if (url.contains("/receipt/receipt.do")) {
			boolean success = mJsonObject.optBoolean("success");
			if (success) {
				ToastUtils.showShort(getResources().getString(
						R.string.upload_success));
				// 1101 is the code that callers such as WeitAcceptFragment check when this screen
				// or one it started finishes.
				setResult(1101);
				finish();
			} else {
				String sessionId = mJsonObject.optString("SessionId");
				String msg = mJsonObject.optString("msg");
				// A failed upload whose SessionId differs from the stored one is treated as an
				// expired login. The new id is stored and LoginActivity is opened, while this
				// screen stays open. With a matching id, only the server's msg is shown.
				if (!App.getInstance().sessionId.equals(sessionId)) {
					App.getInstance().sessionId = mJsonObject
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

	// 清空页面内容
	private void clearContent() {
		hasSignPic = false;
		edt_express_company.setText("");
		edt_express_orderid.setText("");
		edt_notes.setText("");
		receiptFile = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.bringbacktothecar:// 商家车子上回收
			receiptType = 2;
			if (ll_expressInfo.getVisibility() == View.VISIBLE) {
				ll_expressInfo.setVisibility(View.GONE);
			}
			break;
		case R.id.expressmail:// 快递送回
			receiptType = 1;
			if (ll_expressInfo.getVisibility() == View.GONE) {
				ll_expressInfo.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:// 上传回单
			// Courier fields are always sent, as empty strings when the cash-on-car method hides
			// them.
			if (checkParams()) {
				RequestParams mParams = new RequestParams();
				mParams.put("SessionId", App.getInstance().sessionId);
				mParams.put("orderId", orderId);
				mParams.put("expressageCompany", edt_express_company.getText()
						.toString());
				mParams.put("expressageNum", edt_express_orderid.getText()
						.toString());
				mParams.put("opNotes", edt_notes.getText().toString());
				mParams.put("receiptType", receiptType);
				// Photos go out as img0, img1, … in fileList order. If one file cannot be found,
				// nothing is posted.
				if (hasSignPic) {
					try {
						for (int i = 0; i < fileList.size(); i++) {
							File receiptPic = new File(fileList.get(i)
									.getAbsolutePath());
							if (receiptPic != null) {
								mParams.put("img" + i, receiptPic);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.showShort("图片文件不存在！");
						return;
					}
				}
				showProgress(R.string.progressgialog_content6);
				HttpUtils.post(this, "/receipt/receipt.do", mParams,
						requestServerHandler);
			}
			break;
		// Camera, album and cancel are the buttons of ChoicePicPop, which opreat shows with this
		// activity as its click listener.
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
			// The temp.jpg file is created inside the folder from dealImagePath before the camera
			// is launched. A failure to create it is only logged.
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
			SelectPicUtils.getByAlbum(this);
			break;
		case R.id.cancel:
			ChoicePicPop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入参数
	 */
	private boolean checkParams() {
		boolean result = false;
		// The order id is checked first. The courier rules apply only while ll_expressInfo is
		// visible, which onCheckedChanged ties to receiptType 1.
		if (StringUtils.isNull(orderId)) {
			ToastUtils.showShort("订单号不能为空！");
		} else {
			if (ll_expressInfo.getVisibility() == View.VISIBLE) {
				// Allows 1 to 10 chars, each a CJK ideograph in U+4E00–U+9FA5 or a Latin letter.
				// For example, "顺丰" passes and "SF123" fails because of its digits.
				if (!edt_express_company
						.getText()
						.toString()
						.matches("^[\u4e00-\u9fa5a-zA-Z]{1,10}+$")) {
					ToastUtils.showShort("快递公司格式错误，请输入1~10位中文或字母！");
					return result;
				}
				// Allows 1 to 18 ASCII letters or digits. A 19-char number, or one with a hyphen,
				// is rejected.
				if (!edt_express_orderid.getText().toString()
						.matches("^[a-zA-Z0-9]{1,18}+$")) {
					ToastUtils.showShort("快递单号格式错误，请输入1~18位字母或数字！");
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Any back key is consumed: it closes the picture popup if it is open and never reaches
		// the default back handling.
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
		// The name numbers from the photo count, so with two photos it ends in "receipt3.jpg".
		// Only the CROP branch below adds to the grid, and it uses a time-based name instead.
		String newPicName = SelectPicUtils.SDCARDPATH + getPackageName()
				+ File.separator + "image" + File.separator + "receipt"
				+ (fileList.size() + 1) + ".jpg";
		// Album and camera results both go to SelectPicUtils.onActivityResult; the crop result
		// then comes back here as CROP.
		switch (requestCode) {
		// 上传回单
		case SelectPicUtils.GET_BY_ALBUM:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode,
					data, 0, 0, 0, 0, newPicName, currPoition);
			break;
		case SelectPicUtils.GET_BY_CAMERA:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode,
					data, 0, 0, 0, 0, newPicName, currPoition);
			break;
		case SelectPicUtils.CROP:
			// A time-based name keeps each cropped photo in its own file, so earlier photos in
			// fileList are not overwritten.
			String exportFileName = SelectPicUtils.SDCARDPATH
					+ getPackageName() + File.separator + "image"
					+ File.separator + "receipt" + AppUtils.getTimePicName()
					+ ".jpg";
			Bitmap bitmap = SelectPicUtils
					.onActivityResult(this, requestCode, resultCode, data, 0,
							0, 0, 0, exportFileName, currPoition);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				hasSignPic = true;
				picFile = new File(exportFileName);
				// 显示上传的图片
				imgList.remove(imgList.size() - 1);
				imgList.add("file://" + picFile.getAbsolutePath());
				if (imgList.size() < 5) {
					imgList.add(DEFAULT_STR);
				}
				fileList.add(picFile);
				signImgGridViewAdapter.notifyDataSetChanged();
			} else {
				ToastUtils.showShort("获取图片失败，请重试！");
				return;
			}
			break;
		case 1101:
			// Passes a 1101 result from a child screen on to this screen's caller and closes this
			// screen.
			setResult(1101);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 回单图片添加按钮，点击事件
	 */
	@Override
	public void opreat(String filePath, boolean isGetPic, int position) {
		// isGetPic comes from the adapter and picks between opening the picture-source popup and
		// viewing a photo.
		if (isGetPic) {
			KeyBoardUtils.closeKeybord(edt_notes, context);
			// The keyboard is closed first so it does not cover the popup, which is placed at the
			// top of rl just below the status bar.
			ChoicePicPop.showAtLocation(this, this, rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
		} else {
			// 点击图片事件
			Intent intent = new Intent(this, ImageShow.class);
			intent.putExtra("pagerPosition", position);
			List<String> showPicList = new ArrayList<String>();
			showPicList.addAll(imgList);
			// The viewer gets a copy without the trailing marker. Since the marker is always last,
			// position still indexes the same photo.
			if (DEFAULT_STR.equals(showPicList.get(showPicList.size() - 1))) {
				showPicList.remove(showPicList.size() - 1);
			}
			intent.putExtra("images", (Serializable) showPicList);
			startActivity(intent);
		}
	}

	/**
	 * 图片删除按钮，点击事件
	 */
	@Override
	public void deletePic(int position) {
		// The same index is removed from both lists, which works because the marker is last and
		// fileList has no entry for it.
		imgList.remove(position);
		fileList.remove(position);
		// Reaching 4 means the list was full with no marker, so the add cell comes back. Example:
		// five photos, delete one, and four photos plus the marker remain.
		if (fileList.size() == 4) {
			imgList.add(DEFAULT_STR);
		}
		if (fileList.size() == 0) {
			hasSignPic = false;
		}
		signImgGridViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and the listener unregistered so no callback arrives after the
		// activity is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
		super.onDestroy();
	}

	/**
	 * 初始化定位参数
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(App.getInstance());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		// Asks for GCJ-02 coordinates with a street address, GPS allowed, in high-accuracy mode.
		option.setCoorType(tempcoor);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现定位监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			boolean LocSuccess = false;
			StringBuffer sb = new StringBuffer(256);
			// Only GPS and network fixes count as success; each other type only appends a describe
			// text that is never shown.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append(location.getAddrStr());
				LocSuccess = true;
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append(location.getAddrStr());
				LocSuccess = true;
			} else if (location.getLocType() == 167) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == 63) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == 62) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			if (LocSuccess) {
				// The address string gets " 附近" appended and is stored for the next picture call.
				String address = sb.toString() + " 附近";
				mLocationClient.stop();
				currPoition = address;
			} else {
				mLocationClient.stop();
				currPoition = "";
			}
		}
	}
}
