/*
 * Shows a city-picker dialog with OK, cancel and clear buttons and keeps the picked city in
 * address. A fixed default is stored before any selection, and getAddress returns that default
 * until the picker reports a selection. Unlike most of the sibling dialogs, it does not disable
 * back-key cancel.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.city.CityPicker;

public class AlertDialogSelectAddress {
	private android.app.AlertDialog ad;
	private TextView cBtn, qBtn,alertdialog_clear;
	private String address = "";

	public AlertDialogSelectAddress(Context context) {
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);// 设定点击空白处弹出框不消失
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.select_address_layout);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final CityPicker citypicker = (CityPicker) window.findViewById(R.id.citypicker);
		// This is the value returned if the user confirms without the picker reporting a
		// selection.
		address  = "上海市-上海市";
		citypicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				// Only calls with selected set to true overwrite address; calls with false keep
				// the previous value.
				if(selected){
					address = citypicker.getCity_string();
				}
			}
		});
		alertdialog_clear = (TextView) window.findViewById(R.id.alertdialog_clear);
		cBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_cancel);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}
	public void setNegativeButton(String text, View.OnClickListener listener) {
		cBtn.setText(text);
		cBtn.setOnClickListener(listener);
	}
	public void  setClearButton(String text, View.OnClickListener listener){
		alertdialog_clear.setText(text);
		alertdialog_clear.setOnClickListener(listener);
	}

	public void setTitle(int resId) {
	}

	public void setTitle(String title) {
	}

	public void dismiss() {
		ad.dismiss();
	}

	public String  getAddress(){
		return address;
	}
}
