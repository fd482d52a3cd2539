/*
 * Shows a dialog holding a single image, which is loaded from a URL through ImageLoaderUtils when
 * setPic is called. The back key dismisses it, but a touch outside does not.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.utils.ImageLoaderUtils;
import com.belmelix.ynhsj.R;

public class AlertDialogBarCode {
	Context context;
	android.app.AlertDialog ad;
	ImageView imgView_showCodePic;
	public AlertDialogBarCode(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(true);
		// Shown before setContentView so the custom layout is not overwritten when the dialog
		// builds its default content.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.showbarcode_dialog);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		imgView_showCodePic = (ImageView) window.findViewById(R.id.imgView_showCodePic);
	}
	
	public void setPic(String picUrl) {
	    ImageLoaderUtils.displayImage(picUrl, imgView_showCodePic);
	}
}
