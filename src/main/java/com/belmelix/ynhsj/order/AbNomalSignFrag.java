/*
 * Collects an exception sign-off for an order (signer, time, exception type with shortage or
 * damage counts, notes and up to five photos) and posts it as a form to "/sign/sign.do".
 * initContent wires the views, creates the image folders, builds the photo-source popup and starts
 * a location client whose listener fills currPoition, which is handed to the picture helper. Each
 * photo comes from the camera or the album and passes through a crop step; the cropped file is
 * added to both imgList (grid display, with a trailing add-button marker) and fileList (upload),
 * which stay index-aligned. The server reply opens either the login screen or the success screen
 * under request code 1101, and that result finishes the host activity with the same code.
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
import android.view.ViewGroup;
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.commom.Popmenu;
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

@SuppressLint("ValidFragment") @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AbNomalSignFrag extends CommomFragment implements View.OnClickListener,
		Popmenu.PopItemClick, View.OnKeyListener,SignImgGridViewAdapter.HistoryDetailInterface {

	// 签收图片名称
	public static final String resultFileName = "sign.jpg";
	private Button btn_submit; // 提交
	private EditText edt_sign_man; // 签收人
	private TextView tv_sign_time;// 签收时间
	private EditText edt_sign_notes;// 签收备注
	/**
	 * Form values copied from the views in submit and sent as request fields; initContent sets
	 * damageNum, missingNum and opNotes to "" so unset counts go out as empty strings.
	 */
	private String signMan, signTime, opNotes, damageNum, missingNum;
	// 异常类型（短少、破损等）
	private TextView tv_sign_type;
	/**
	 * exceptionStatus is derived from the type label in submit, while signType is fixed at 2 by
	 * initContent.
	 */
	private int exceptionStatus, signType;// 异常状态 1，短少；2，破损；3，短少和破损；4，综合事故；5，其他

	private EditText edt_short;// 短少件数
	private RelativeLayout re_short;
	private EditText edt_warn;// 破损件数
	private RelativeLayout re_warn;

	/**
	 * Order matters: onItemClick picks the visible count rows by index 0 to 2, and submit maps
	 * these exact strings to exceptionStatus 1 to 5, so any rename or reorder must be made in both
	 * places.
	 */
	private final String[] array = { "短少", "破损", "短少和破损", "综合事故", "其他" };

	private Context context;
	private ImageButton selectTime;

	private String msg;
	private String sessionId; // sessionId
	private String success; // 成功标识
	private String orderId;

    private  List<String> imgList; //签收图片集合
    private  List<File> fileList; //签收文件集合
    private List<String> showBigPic;//大图显示列表
    private SignImgGridViewAdapter signImgGridViewAdapter;
	private GridView gv_pic;


	private Button photoGraph;// 拍照上传
	private Button choicePic;// 相册上传
	private Button cancel;// 取消
	private View choicePicView;
	private PopupWindow choicePicPop;
	private RelativeLayout rl;
	/**
	 * opreat strips this marker before a preview and deletePic puts it back, so it is only ever
	 * the last element of imgList.
	 */
	private String DEFAULT_STR="default";//图片后面的附加按钮标识

	/**
	 * rl is the anchor for choicePicPop.showAtLocation in opreat, so this must be called before
	 * the add slot can be tapped.
	 */
	public void setRelativeLayout(RelativeLayout rl) {
		this.rl = rl;
	}
	/**
	 * 签收图片
	 */
	private File pakegPath;
	private File tempPath;
	private File tempFile;
	/**
	 * Set after a successful crop and cleared when the last picture is deleted; submit refuses to
	 * send while it is false.
	 */
	private boolean hasSignPic;
	private File picFile;
	private String filePath = "";

	/**
	 * The folders are created parent first because File.mkdir makes only one level, so the "image"
	 * folder needs the package folder to exist.
	 */
	@SuppressLint("SimpleDateFormat") @Override
	public void initContent() {
		newInstance(getActivity());
		context = getActivity();

		// 百度地址（定位->获取地址
		initLocation();
		// initLocation must run first, since it creates mLocationClient.
		mLocationClient.start();

		// 在sd卡创建文件夹
		File path = new File(SelectPicUtils.SDCARDPATH);
		if (!path.exists()) {
			boolean r = path.mkdir();
			Log.e("do1", r + "");
		}
		// 包文件夹/包名
		pakegPath = new File(SelectPicUtils.SDCARDPATH
				+ getActivity().getPackageName() + File.separator);
		// 判断有没有文件夹。有不创建。没有创建
		if (!pakegPath.exists()) {
			boolean r = pakegPath.mkdir();
			Log.e("do1", r + "");
		}
		// 临时文件夹
		tempPath = new File(SelectPicUtils.SDCARDPATH
				+ getActivity().getPackageName() + File.separator + "image"
				+ File.separator);
		// 判断有没有文件夹。有不创建。没有创建
		if (!tempPath.exists()) {
			boolean r = tempPath.mkdir();
			Log.e("do2", r + "");
		}

		filePath = SelectPicUtils.SDCARDPATH + getActivity().getPackageName()
				+ File.separator + "image" + File.separator
				+ resultFileName;

        fileList = new ArrayList<File>();
		edt_sign_man = (EditText) mLeak.findViewById(R.id.edt_sign_man);

		tv_sign_time = (TextView) mLeak.findViewById(R.id.tv_sign_time);

		edt_sign_notes = (EditText) mLeak.findViewById(R.id.edt_sign_notes);

		tv_sign_type = (TextView) mLeak.findViewById(R.id.tv_sign_type);

		re_short = (RelativeLayout) mLeak.findViewById(R.id.re_short);

		re_warn = (RelativeLayout) mLeak.findViewById(R.id.re_warn);

		edt_short = (EditText) mLeak.findViewById(R.id.edt_short);

		edt_warn = (EditText) mLeak.findViewById(R.id.edt_warn);

		btn_submit = (Button) mLeak.findViewById(R.id.btn_submit);

		selectTime = (ImageButton) mLeak.findViewById(R.id.selectTime);

        gv_pic = (GridView) mLeak.findViewById(R.id.gv_pic);
        // The list starts with only the marker, so the grid first shows a single slot.
        imgList = new ArrayList<String>();
        imgList.add(DEFAULT_STR);
        signImgGridViewAdapter = new SignImgGridViewAdapter(getActivity(), imgList);
        signImgGridViewAdapter.setHistoryDetailInterface(this);
        gv_pic.setAdapter(signImgGridViewAdapter);
        signImgGridViewAdapter.notifyDataSetChanged();

        // 初始化popupWindow
        choicePicView = LayoutInflater.from(mActivity.get()).inflate(R.layout.choicepicpop, null);
        photoGraph = (Button) choicePicView.findViewById(R.id.photoGraph);
        choicePic = (Button) choicePicView.findViewById(R.id.choicePic);
        cancel = (Button) choicePicView.findViewById(R.id.cancel);

		Log.e("statusheight:",ScreenUtils.getStatusHeight(mActivity.get())+"");
        // The height is the screen height minus the status bar, and opreat shows the popup at the
        // status-bar offset, so it fills the area below the status bar.
        choicePicPop = new PopupWindow(choicePicView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(context)-ScreenUtils.getStatusHeight(context));
        choicePicPop.setOutsideTouchable(true);
        choicePicPop.setAnimationStyle(android.R.style.Animation_Dialog);// 设置弹窗样式
        choicePicPop.update();
        choicePicPop.setTouchable(true);
        // Focus plus the key listener on the content view lets the back key reach onKey while the
        // popup is open.
        choicePicPop.setFocusable(true);
        choicePicView.setFocusableInTouchMode(true);
        choicePicView.setOnKeyListener(this);
        // 设置页面点击事件
        btn_submit.setOnClickListener(this);
        selectTime.setOnClickListener(this);
        tv_sign_time.setOnClickListener(this);
        tv_sign_type.setOnClickListener(this);
        photoGraph.setOnClickListener(this);
        choicePic.setOnClickListener(this);
        cancel.setOnClickListener(this);
		// requestServerHandler, used by submit, is only ready after this call.
		initRequestHandler(mActivity.get());

		// Default sign time with seconds; the picker path appends ":00" so both sources give the
		// same shape.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_sign_time.setText(ft.format(new Date(System.currentTimeMillis())));
		// hasSignPic初始化为false
		hasSignPic = false;
		// orderId comes from the host activity's intent and is sent unchanged.
		orderId = getActivity().getIntent().getStringExtra("orderId");
		signType = 2; // 异常签收
		damageNum = "";
		missingNum = "";
		opNotes = "";
        showBigPic = new ArrayList<String>();
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.abnomal_sigin_layout;
	}

	/**
	 * success is "true" only on a good reply; optString returns "" for a missing key, so an absent
	 * flag takes the failure branch. On success a SessionId that differs from the app's stored one
	 * is saved, the login flag is cleared in preferences and the login screen opens; a matching id
	 * clears the form and opens the success screen.
	 */
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(context, "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), LoginActivity.class);
				startActivityForResult(intent,1101);
			} else {
				clearContent();
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), SignsuccessActivity.class);
				startActivityForResult(intent,1101);
			}

		} else {
			msg = response.optString("msg");
			// This server message marks an expired login and is handled like a session change; any
			// other message is only shown as a toast.
			if ("请先登录".equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(context, "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(mActivity.get(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void onItemClick(int index, int type) {
		tv_sign_type.setText(array[index]);
		// 签收类型 1：短少 2:破损 3:短少和破损 4：综合事故 5：其他
		if (array[0].equals(array[index])) {
			// 短少
			re_short.setVisibility(View.VISIBLE);
			re_warn.setVisibility(View.GONE);
		} else if (array[1].equals(array[index])) {
			// '破损'
			re_short.setVisibility(View.GONE);
			re_warn.setVisibility(View.VISIBLE);
		} else if (array[2].equals(array[index])) {
			// '短少和破损'
			re_short.setVisibility(View.VISIBLE);
			re_warn.setVisibility(View.VISIBLE);
		} else {
			re_short.setVisibility(View.GONE);
			re_warn.setVisibility(View.GONE);
		}

		edt_short.setText("");
		edt_warn.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Named by the next picture number, e.g. with two pictures stored it is "sign3.jpg"; it is
		// passed, with currPoition, to the camera and album results.
		String newPicName = SelectPicUtils.SDCARDPATH
				+ getActivity().getPackageName() + File.separator + "image"
				+ File.separator + "sign" + (fileList.size()+1) + ".jpg";
		try {
			switch (requestCode) {
			case SelectPicUtils.GET_BY_ALBUM:
				SelectPicUtils.onActivityResult(this, requestCode, resultCode,
						data, 0, 0, 0, 0,newPicName, currPoition);
				break;
			case SelectPicUtils.GET_BY_CAMERA:
				SelectPicUtils.onActivityResult(this, requestCode, resultCode,
						data, 0, 0, 0, 0,newPicName, currPoition);
				break;
			// A good crop replaces the trailing marker with the new file URI and re-adds the
			// marker only while the list holds fewer than five entries. Example: [p1..p4, marker]
			// becomes [p1..p5], so the grid loses its add slot at five pictures.
			case SelectPicUtils.CROP: // 获取处理后的图片并加入列表
				String exportFileName = SelectPicUtils.SDCARDPATH
						+ getActivity().getPackageName() + File.separator + "image"
						+ File.separator + "sign"+ AppUtils.getTimePicName()+".jpg";
				boolean flage = SelectPicUtils.onActivityResult(this, requestCode, resultCode,
						data, 0, 0, 0, 0,exportFileName, currPoition);
				if (flage) {
					hasSignPic = true;
					picFile = new File(exportFileName);
					imgList.remove(imgList.size()-1);
					imgList.add("file://" + picFile.getAbsolutePath());
					if(imgList.size()<5)
						imgList.add(DEFAULT_STR);

					fileList.add(picFile);
					signImgGridViewAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showShort("获取图片失败，请重试！");
				}
				break;
			// Result of the login or success screen; the null check covers a fragment that is no
			// longer attached.
			case 1101:
				if(getActivity() != null) {
					getActivity().setResult(1101);
					getActivity().finish();
				}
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
		// The superclass is called for every request code, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choicePicView.isShown()) {
				choicePicPop.dismiss();
			}
			ret = true;
		}
		return (ret);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sign_time:
		case R.id.selectTime:
			// The confirm listener reads the picked value from the static AppUtils.selDateTime;
			// the cancel listener leaves the time unchanged.
			AppUtils.showDialogSelDateTime(mActivity.get(), true, "", 100,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_sign_time.setText(AppUtils.selDateTime + ":00");
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			break;
		case R.id.tv_sign_type:
			// The chosen entry comes back through onItemClick on this fragment.
			AppUtils.showPopmenu(context, array, this, tv_sign_type);
			break;
		// 提交
		case R.id.btn_submit:
			submit();
			break;
		case R.id.photoGraph:// 拍照上传
			// The popup is dismissed first so it is not left over the camera or album screen.
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
			} else {
				// 确定文件存在。
				tempFile = new File(tempPath, "temp.jpg");
				if (!tempPath.exists()) {
					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				SelectPicUtils.getByCamera(this);
			}
			break;
		case R.id.choicePic:// 相册上传
			choicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
			} else {
				SelectPicUtils.getByAlbum(this);
			}
			break;
		case R.id.cancel:// 取消
			choicePicPop.dismiss();
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return new StringBuilder(String.valueOf(dateFormat.format(date)))
				.append(".jpg").toString();
	}

	/**
	 * Resets only the text fields; pictures, fileList and hasSignPic are kept.
	 */
	private void clearContent() {
		edt_sign_man.setText("");
		tv_sign_time.setText("");
		tv_sign_type.setText("");
		edt_sign_notes.setText("");
		edt_short.setText("");
		edt_warn.setText("");
	}

	/**
	 * The checks run in order and the first failure shows its toast and stops. The combined check
	 * comes before the single ones so that, with both rows visible and both empty, the combined
	 * message is shown rather than the shortage one.
	 */
	private void submit() {
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edt_sign_man, context);
		if (edt_sign_man.getText().toString().equals("")) {
			Toast.makeText(mActivity.get(),
					getText(R.string.tripnullsignman_text), Toast.LENGTH_SHORT)
					.show();
		} else if (tv_sign_type.getText().toString().equals("")) {
			Toast.makeText(mActivity.get(),
					getText(R.string.tripnullsigntype_text), Toast.LENGTH_SHORT)
					.show();
		} else if ((re_short.getVisibility() == View.VISIBLE
				&& re_warn.getVisibility() == View.VISIBLE)
				&& (edt_short.getText().toString().equals("") && edt_warn
						.getText().toString().equals(""))) {

			Toast.makeText(mActivity.get(),
					getText(R.string.tripnullshortanddamagenum_text),
					Toast.LENGTH_SHORT).show();
		} else if (re_short.getVisibility() == View.VISIBLE
				&& edt_short.getText().toString().equals("")) {
			Toast.makeText(mActivity.get(),
					getText(R.string.tripnullshortnum_text), Toast.LENGTH_SHORT)
					.show();

		} else if (re_warn.getVisibility() == View.VISIBLE
				&& edt_warn.getText().toString().equals("")) {
			Toast.makeText(mActivity.get(),
					getText(R.string.tripnulldamagenum_text), Toast.LENGTH_SHORT)
					.show();
		} else if (!hasSignPic) {
			Toast.makeText(mActivity.get(),
					getText(R.string.tripnullsignform_text), Toast.LENGTH_SHORT)
					.show();
		} else {
			signMan = edt_sign_man.getText().toString();
			signTime = tv_sign_time.getText().toString();
			opNotes = edt_sign_notes.getText().toString();
			if (edt_short.getVisibility() == View.VISIBLE) {
				damageNum = edt_warn.getText().toString();
			}

			if (edt_warn.getVisibility() == View.VISIBLE) {
				missingNum = edt_short.getText().toString();
			}
			// The label is set from array by onItemClick and an empty one was rejected above, so
			// one branch matches.
			if (tv_sign_type.getText().toString().equals("短少")) {
				exceptionStatus = 1;
			} else if (tv_sign_type.getText().toString().equals("破损")) {
				exceptionStatus = 2;
			} else if (tv_sign_type.getText().toString().equals("短少和破损")) {
				exceptionStatus = 3;
			} else if (tv_sign_type.getText().toString().equals("综合事故")) {
				exceptionStatus = 4;
			} else if (tv_sign_type.getText().toString().equals("其他")) {
				exceptionStatus = 5;
			}
			RequestParams params = new RequestParams();
			params.add("SessionId", App.getInstance().sessionId);
			params.add("orderId", orderId);
			params.add("signType", String.valueOf(signType));
			params.add("signMan", signMan);
			params.add(Constants.KEY_SIGNTIME, signTime);
			if (hasSignPic) {
				try {
					// Images go out as img0, img1 and so on in fileList order; a
					// FileNotFoundException from put ends submit with a toast before any request
					// is sent.
					for(int i=0;i<fileList.size();i++){
						File fileToUpload = new File(fileList.get(i)
								.getAbsolutePath());
						if (fileToUpload != null) {
							params.put("img" + i, fileToUpload);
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
			params.add("exceptionStatus", String.valueOf(exceptionStatus));

			// The progress dialog stays up until requestServerHandler, set up in initContent,
			// handles the reply.
			showProgress(R.string.request_prompt);
			HttpUtils.post(mActivity.get(), "/sign/sign.do", params,
					requestServerHandler);
		}
	}

	private LocationClient mLocationClient; // 定位客户端
	/**
	 * High-accuracy mode with the gcj02 coordinate type for the location client.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy; // 定位模式
	private String tempcoor = "gcj02"; // 坐标系类型

	/**
	 * 当前位置描述
	 */
	private String currPoition = "";
	@Override
	public void onDestroyView() {
		// Stops the client started in initContent.
		mLocationClient.stop();
		super.onDestroyView();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(App.getInstance());
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor); // 坐标系类型
		// Address output is requested because the listener builds currPoition from getAddrStr.
		option.setIsNeedAddress(true); // 需要地址信息
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only two location type codes count as success and yield the address plus " 附近"; the
			// description text built for the other codes is discarded. The client is stopped in
			// both branches, so each start yields one update.
			boolean LocSuccess = false;
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == 61) {
				sb.append(location.getAddrStr());
				LocSuccess = true;
			} else if (location.getLocType() == 161) {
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
				String positon = sb.toString() + " 附近";
				mLocationClient.stop();
				currPoition = positon;
			} else {
				mLocationClient.stop();
				currPoition = "";
			}
		}
	}

	@Override
	public void opreat(String path,boolean flage,int tag) {
        if(flage){
            KeyBoardUtils.closeKeybord(edt_sign_man, context);
            choicePicPop.showAtLocation(rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(mActivity.get()));
        }else{
            Intent intent = new Intent(mActivity.get(),ImageShow.class);
			intent.putExtra("pagerPosition",tag);
			List<String> showList = new ArrayList<String>();
			showList.addAll(imgList);
			if(DEFAULT_STR.equals(showList.get(showList.size()-1))) {
				showList.remove(showList.size() - 1);
			}
            intent.putExtra("images",(Serializable)showList);
            startActivity(intent);
        }
	}

	@Override
	public void deletePic(int tag) {
        // tag is a picture index, so the same entry is removed from both lists and they stay
        // aligned.
        imgList.remove(tag);
		fileList.remove(tag);
		// 删除后不足5张时补回添加按钮
		if(fileList.size() == 4) imgList.add(DEFAULT_STR);

		if(fileList.size()==0) hasSignPic = false;
        signImgGridViewAdapter.notifyDataSetChanged();

	}
}
