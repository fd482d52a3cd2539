/*
 * A test screen that creates the app's image folder on external storage, shows a loading
 * indicator, and lets the user pick a picture from the camera or the album through the
 * ChoicePicPop popup. Clicks on the popup's buttons and on img_horizontal all arrive in onClick.
 * Results come back through onActivityResult and are handed to SelectPicUtils, which writes them
 * under the image folder. A CROP result that yields a Bitmap is shown in img_horizontal. The back
 * key only dismisses the popup.
 */
package com.belmelix.ynhsj.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.utils.AppUtils;
import com.android.utils.ImageLoaderUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.SelectPicUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.ChoicePicPop;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.io.File;
import java.io.IOException;

public class TestActivity extends CommomActivity implements View.OnKeyListener {

	private ImageView img_horizontal, img_vertical;
	/**
	 * tempPath is the image folder under SelectPicUtils.SDCARDPATH and is set in init before any
	 * click can use it. tempFile is temp.jpg inside it, prepared before the camera opens.
	 */
	private File tempFile, tempPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.test_layout);
		init();
	}

	private void init() {
		mTextViewTitle.setText("测试");
		img_horizontal = (ImageView) findViewById(R.id.img_horizontal);
		img_vertical = (ImageView) findViewById(R.id.img_vertical);
		img_horizontal.setOnClickListener(this);
		img_vertical.setOnClickListener(this);
		// mkdirs creates any missing parent directories along with the image folder.
		tempPath = new File(SelectPicUtils.SDCARDPATH + getPackageName()
				+ File.separator + "image" + File.separator);
		if (!tempPath.exists()) {
			tempPath.mkdirs();
		}
		// The handler's cancel listener lets the back key dismiss the loading indicator.
		initRequestHandler(this);
		showProgress(R.string.loading_text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each popup button dismisses the popup first, so it is gone even when the SD card check
		// fails and the method returns early.
		case R.id.photoGraph:// 拍照获取
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			tempFile = new File(tempPath, "temp.jpg");
			if (!tempFile.exists()) {
				try {
					// A failure here is only printed, and the camera is still launched below.
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			SelectPicUtils.getByCamera(this);
			break;
		case R.id.choicePic:// 相册获取
			ChoicePicPop.dismiss();
			if (!SelectPicUtils.existSDCard()) {
				ToastUtils.showShort("sd卡不存在！");
				return;
			}
			SelectPicUtils.getByAlbum(this);
			break;
		case R.id.cancel:
			ChoicePicPop.dismiss();
			break;
		case R.id.img_horizontal:
			// The popup is anchored to rl at the top, shifted down by the status bar height so
			// that it sits below the bar.
			ChoicePicPop.showAtLocation(this,this , rl, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(this));
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results GET_BY_ALBUM and GET_BY_CAMERA are saved under this one fixed name, so each new
		// picture overwrites the previous one.
		String picName = "enterpriseLicense";// 图片命名
		String newPicName = SelectPicUtils.SDCARDPATH + getPackageName()
				+ File.separator + "image" + File.separator + picName + ".jpg";
		// Album and camera results pass zero for all four numeric arguments. Their return value is
		// discarded; only the CROP branch checks the Bitmap.
		switch (requestCode) {
		case SelectPicUtils.GET_BY_ALBUM:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode,
					data, 0, 0, 0, 0, newPicName, "notLocation");
			break;
		case SelectPicUtils.GET_BY_CAMERA:
			SelectPicUtils.onActivityResult(this, requestCode, resultCode,
					data, 0, 0, 0, 0, newPicName, "notLocation");
			break;
		case SelectPicUtils.CROP:
			// The time-based suffix gives every CROP result its own file, so earlier pictures are
			// kept.
			String exportFileName = SelectPicUtils.SDCARDPATH + getPackageName()
					+ File.separator + "image" + File.separator + picName
					+ AppUtils.getTimePicName() + ".jpg";
			Bitmap bitmap = SelectPicUtils.onActivityResult(this, requestCode,
					resultCode, data, 0, 0, 0, 0, exportFileName,
					"notLocation");
			// A null Bitmap, whatever the reason, leads to the retry toast, and img_horizontal
			// keeps its old image.
			if (bitmap != null) {
				// 获取到了图片资源,根据自己需要进行处理
				ImageLoaderUtils.displayImage(exportFileName, img_horizontal);
			} else {
				ToastUtils.showShort("获取图片失败，请重试！");
			}
			break;
		// Request code 1101 passes 1101 back as this activity's own result and closes it.
		case 1101:
			setResult(1101);
			finish();
			break;

		default:
			break;
		}
		// The superclass still receives every result, including 1101 after finish() has been
		// called.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every back key event is consumed, whether or not the popup was showing. Other keys
		// return false, so their default handling goes on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键
			if (ChoicePicPop.isShown()) {
				ChoicePicPop.dismiss();
			}
			return true;
		}
		return false;
	}

}
