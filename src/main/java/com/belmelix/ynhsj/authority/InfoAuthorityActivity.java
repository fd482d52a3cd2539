/*
 * Collects the shipper's real name, ID card number and ID card photo, checks them on the client
 * and posts them to /auth/individualInfoAuth.do. init reads the firstAuth and authorityType
 * extras; on a re-auth (firstAuth false) it first fetches the stored record from
 * /auth/queryIndividualInfoAuth.do to prefill the form. Photos come from the camera or album
 * through ChoicePicPop and SelectPicUtils, and onActivityResult records the cropped file in
 * idCardFile and hasPic, which the submit branch of onClick then reads. A successful submit chains
 * into /session/checkLogin.do, whose reply refreshes the auth flags on App before
 * AuthorityInfoSubmitSuccActivity opens and this screen finishes.
 */
package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.android.utils.CheckIdCard;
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

import org.json.JSONObject;

/**
 * 货主身份认证（姓名和证件号为必输项；证件照仅进行客户端验证必须上传）
 */
@SuppressLint("InflateParams")
public class InfoAuthorityActivity extends CommomActivity implements View.OnKeyListener {
	
	//真实姓名
	private EditText tv_realName;
	private EditText tv_idCard;
	private TextView tv_problem_msg;
	private LinearLayout ll_first_show;
	private LinearLayout ll_other_show;
	
	private ImageView img_idCard;
	private Button btn_individual_shipper_authority;
	/**
	 * Directory returned by SelectPicUtils.dealImagePath, set by both the camera and the album
	 * choice; only the camera branch creates temp.jpg inside it.
	 */
	private String tempPath;
	private File tempFile;
	//加载图片
	private ImageLoader imageLoader;
	//显示图片
	private DisplayImageOptions options;
	private int authorityType;//0 为强制认证   1为非强制认证
	/**
	 * Read from the firstAuth extra, defaulting to true; when false the screen is in re-auth mode,
	 * so the stored record is loaded, a photo becomes optional and isUpdate is sent.
	 */
	private boolean firstAuth;
	
	/**
	 * Timestamped cropped image written in the CROP branch; it is attached as fileName on every
	 * first auth, and on a re-auth only when hasPic is true.
	 */
	private File idCardFile;
	/**
	 * Set only by request CROP; a re-auth screen showing the server's image still has this false
	 * until a new picture is picked.
	 */
	private boolean hasPic;
	private TextView tv_content_prompt;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.individual_shipper_authority_layout);
		//初始化请求
		initRequestHandler(this);
		init();
		App.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		Intent intent = getIntent();
		// A missing authorityType extra gives -1, which matches neither branch below, so the skip
		// button keeps its layout visibility.
		firstAuth = intent.getBooleanExtra("firstAuth", true);
		authorityType = intent.getIntExtra("authorityType", -1);
		mTextViewTitle.setText(getResources().getString(R.string.real_info_authority));
		hasPic = false;
		tv_realName = (EditText) findViewById(R.id.tv_realName);
		tv_idCard = (EditText) findViewById(R.id.tv_idCard);
		img_idCard = (ImageView) findViewById(R.id.img_idCard);
		tv_content_prompt = (TextView) findViewById(R.id.tv_content_prompt);
		tv_problem_msg = (TextView) findViewById(R.id.tv_problem_msg);
		ll_first_show = (LinearLayout) findViewById(R.id.ll_first_show);
		ll_other_show = (LinearLayout) findViewById(R.id.ll_other_show);
		btn_individual_shipper_authority = (Button) findViewById(R.id.btn_individual_shipper_authority);
		img_idCard.setOnClickListener(this);
		btn_individual_shipper_authority.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.take_photos)//设置图片地址为空时显示的图片
		.showImageOnFail(R.drawable.take_photos)//设置图片加载失败时显示的图片
		.cacheInMemory()//设置下载的图片是否缓存在内存中
		.cacheOnDisc()//设置下载的图片是否缓存在SD卡中
		.build();
		if(authorityType == 0){//强制认证 有跳过按钮
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit.setText(getResources().getString(R.string.skipAuthority));
			mTextViewEdit.setOnClickListener(this);
			
			ll_first_show.setVisibility(View.VISIBLE);
		}else if(authorityType == 1){
			mTextViewEdit.setVisibility(View.GONE);
		}
		if(firstAuth){
			ll_first_show.setVisibility(View.VISIBLE);
			//修改身份证为红色
			String content=tv_content_prompt.getText().toString();
			int bstart=content.indexOf(getResources().getString(R.string.idcard_red));
			int bend=bstart+getResources().getString(R.string.idcard_red).length();
			SpannableStringBuilder style=new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_content_prompt.setText(style);
		}else{
			// Re-auth relabels the submit button and loads the existing record, so the fields show
			// what was sent before.
			btn_individual_shipper_authority.setText("重新认证");
			getAuthInfo();
		}
	}
	
	/**
	 * 获取认证信息
	 */
	private void getAuthInfo() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.request_prompt);
		// The reply comes back to progressSuccess under this same path, which fills in the name,
		// the ID number, the OpNotes text and the stored image.
		HttpUtils.post(InfoAuthorityActivity.this, "/auth/queryIndividualInfoAuth.do", params, requestServerHandler);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// Replies are told apart by a substring match on the request path: submit, checkLogin and
		// the record query each have a branch.
		if (url.contains("/auth/individualInfoAuth.do")) {
			boolean success = response.optBoolean("success");
			if (success) {
				checkLogin();
			}else {
				String sessionId = response.optString("SessionId");
				String msg = response.optString("msg");
				// A failure that carries the current SessionId is only shown as a toast. A
				// different SessionId is stored on App and LoginActivity is started, and this
				// screen is not finished.
				if (App.getInstance().sessionId.equals(sessionId)) {
					ToastUtils.showShort(msg);
				} else {
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(InfoAuthorityActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		}else if (url.contains("/session/checkLogin.do")) {
			// checkLogin is only requested after a successful submit. This branch therefore copies
			// the refreshed flags and opCompany into App, then opens the success page with
			// authoritySuccType 0 and closes this screen.
			int authticationFlagTotal = response.optInt("authticationFlagTotal");
			int authticationFlagInfo = response.optInt("authticationFlagInfo");
			int authticationFlagVehicle = response.optInt("authticationFlagVehicle");
			String opCompany = response.optString("opCompany");

			App.getInstance().authticationFlagTotal = authticationFlagTotal;
			App.getInstance().authticationFlagInfo = authticationFlagInfo;
			App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
			App.getInstance().opCompany = opCompany;
			
			Intent intent = new Intent(InfoAuthorityActivity.this, AuthorityInfoSubmitSuccActivity.class);
			intent.putExtra("authorityType", authorityType);
			intent.putExtra("authoritySuccType", 0);
			startActivity(intent);
			finish();
		} else if (url.contains("/auth/queryIndividualInfoAuth.do")) {
			boolean success = response.optBoolean("success");
			if (success) {
				tv_realName.setText(StringUtils.isCheckNullStringObj(response.optString("RegeditIdCardName")));
				tv_idCard.setText(StringUtils.isCheckNullStringObj(response.optString("RegeditIdCardNumber")));
				tv_problem_msg.setText(StringUtils.isCheckNullStringObj(response.optString("OpNotes")));
				ll_other_show.setVisibility(View.VISIBLE);
				// The server's image is only displayed; idCardFile and hasPic stay untouched, so a
				// re-submit without picking a new photo sends no fileName.
				ImageLoaderUtils.displayImage(Constatic.httpPic + "/" + response.optString("FileName"), img_idCard);
			}else {
				String sessionId = response.optString("SessionId");
				String msg = response.optString("msg");
				if (App.getInstance().sessionId.equals(sessionId)) {
					ToastUtils.showShort(msg);
				} else {
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(InfoAuthorityActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	
	
	/**
	 * 验证登录状态，同时获取认证标志和opCompany
	 */
	private void checkLogin() {
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			showProgress(R.string.request_prompt);
			HttpUtils.post(InfoAuthorityActivity.this, "/session/checkLogin.do", params, requestServerHandler);
		}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_idCard:
			// Hides the keyboard, then shows the picker popup at the top, offset down by the
			// status bar height.
			KeyBoardUtils.closeKeybord(tv_idCard, InfoAuthorityActivity.this);
			ChoicePicPop.showAtLocation(this, InfoAuthorityActivity.this, rl, Gravity.TOP, 0, ScreenUtils.getStatusHeight(InfoAuthorityActivity.this));
			
			break;
		case R.id.photoGraph:
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();//根据具体文件生成路径
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort(R.string.picCreateFail);
				return;
			}
			// An IOException while creating temp.jpg is only logged, and the camera is still
			// launched.
			tempFile = new File(tempPath,"temp.jpg");
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SelectPicUtils.getByCamera(InfoAuthorityActivity.this);
			break;
		case R.id.choicePic:
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort(R.string.sdCardNotFind);
				return;
			}
			tempPath = SelectPicUtils.dealImagePath();//根据具体文件生成路径
			if (StringUtils.isNull(tempPath)) {
				ToastUtils.showShort(R.string.picCreateFail);
				return;
			}
			SelectPicUtils.getByAlbum(InfoAuthorityActivity.this);
			break;
		case R.id.cancel:
			ChoicePicPop.dismiss();
			break;
		case R.id.opreat:
			// Sets App's index to 0 and closes the screen without submitting.
			App.getInstance().index = 0;
			finish();
			break;
		case R.id.btn_individual_shipper_authority:
			if(checkParams()){
				RequestParams params = new RequestParams();
				params.put("SessionId", App.getInstance().sessionId);
				params.put("regeditIdCardName", tv_realName.getText().toString());
				params.put("regeditIdCardNumber", tv_idCard.getText().toString());
				// checkParams has already required hasPic on a first auth, so idCardFile is set
				// here. A FileNotFoundException shows a toast and breaks out of the switch, so
				// nothing is posted.
				if(firstAuth){
					try {
						params.put("fileName", idCardFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.showShort(R.string.filenotfound_text);
						break;
					}
				}else{
					if(hasPic){
						try {
							params.put("fileName", idCardFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							ToastUtils.showShort(R.string.filenotfound_text);
							break;
						}
					}
					// Marks the request as an update; a photo goes with it only when a new one was
					// cropped on this screen.
					params.put("isUpdate", Boolean.valueOf(true));
				}
				showProgress(R.string.submit_prompt);
				HttpUtils.post(InfoAuthorityActivity.this, "/auth/individualInfoAuth.do", params, requestServerHandler);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the fields in order and stops at the first failure with a toast. The name must be 2
	 * to 15 characters, all in U+4E00..U+9FA5: a three-character Chinese name passes, while one
	 * with a space or a Latin letter fails. Next the ID number must pass CheckIdCard.validate, and
	 * on a first auth a cropped photo must exist. Returns true only when every check passes.
	 */
	private boolean checkParams(){
		boolean b = false;
		if(!tv_realName.getText().toString().matches("^[\\u4e00-\\u9fa5]{2,15}$"))
			ToastUtils.showShort("真实姓名格式错误，请输入2~15位中文！");
		else{
			CheckIdCard checkIdCard = new CheckIdCard();
			checkIdCard.setCardNumber(tv_idCard.getText().toString());
			if(!checkIdCard.validate())
				ToastUtils.showShort("身份证号格式错误！");
			else{
				if(firstAuth && hasPic == false){
					ToastUtils.showShort("请上传身份证！");
				}else{
					b = true;
				}
			}
		}
		return b;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean b = false;
		// Consumes every back key press seen by this listener, whether or not the popup was open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键，关闭选图弹窗
			if(ChoicePicPop.isShown()){
				ChoicePicPop.dismiss();
			}
			b = true;
		}
		return b;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picName = "idCardShipper";
		// Requests GET_BY_ALBUM and GET_BY_CAMERA both write to this fixed idCardShipper.jpg path,
		// overwriting the previous file.
		String idCardFileName = SelectPicUtils.SDCARDPATH + getPackageName()+ File.separator +"image"+ File.separator + picName + ".jpg";
		try {
			switch (requestCode) {
			// Album and camera results go to SelectPicUtils with the fixed path and their return
			// value is ignored; only the CROP result updates the form.
			case SelectPicUtils.GET_BY_ALBUM:
				SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,
						0, 0, 0, 0,
						idCardFileName,
						"notLocation");
				break;
			case SelectPicUtils.GET_BY_CAMERA:
				SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,
						0, 0, 0, 0,
						idCardFileName,
						"notLocation");
				break;
			case SelectPicUtils.CROP://得到最终图片，保存为带时间戳的文件
				// Appends AppUtils.getTimePicName to idCardShipper, so each crop writes its own
				// file apart from the fixed intermediate path.
				String idCardFileName2 = SelectPicUtils.SDCARDPATH + getPackageName()+ File.separator +"image"+ File.separator + picName + AppUtils.getTimePicName() + ".jpg";
				Bitmap bitmap2 = SelectPicUtils.onActivityResult(this, requestCode, resultCode, data,
						0, 0, 0, 0,
						idCardFileName2,
						"notLocation");
				if (bitmap2 != null) {
					hasPic = true;
					imageLoader.displayImage("file://"+idCardFileName2 , img_idCard, options);
					idCardFile = new File(idCardFileName2);
				}else{
					ToastUtils.showShort(R.string.failToGetPic);
				}
				break;
			// Passes result 1101 back to the caller and finishes.
			case 1101:
				setResult(1101);
				finish();
			default:
				break;
			}
		}catch (Exception e) {
			// Any exception while handling a result shows a long toast, waits 3 seconds on the
			// calling thread, then finishes the screen.
			Toast.makeText(this, "当前页面发生错误，请与客服联系！", Toast.LENGTH_LONG).show();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			finish();
		}
		// Runs after the switch on every path, including after the error branch has called finish.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
