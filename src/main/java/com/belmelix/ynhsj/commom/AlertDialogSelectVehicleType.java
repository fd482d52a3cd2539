/*
 * Shows a dialog with two scroll pickers, one for vehicle type and one for length, each filled
 * from a caller's list. When a wheel settles on non-empty text, that wheel's current text is
 * stored in a field, and the getters return those fields. The fields start with fixed defaults
 * instead of the first list entries. If the user never scrolls, the getters return those defaults
 * even when the lists begin with other values.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.city.ScrollerNumberPicker;

import java.util.ArrayList;

/**
 * 车辆类型双滚动选择器dialog
 */
public class AlertDialogSelectVehicleType {
	private android.app.AlertDialog ad;
	private TextView cBtn,qBtn;//可以是任意view
	
    /**
     * 选择车辆类型
     */
    private ScrollerNumberPicker whe_type;
    private String selectVehiType;
    /**
     * Never reassigned here, so the id check in endSelect passes for every id other than -1; the
     * same holds for the length index.
     */
    private int tempVehicleTypeIndex=-1;
    
    /**
     * 选择车辆长度
     */
    private ScrollerNumberPicker whe_length;
    private String selectVehicleLength;
    private int temVehicleLengthIndex=-1;
	/**
	 * 构造方法
	 * @param context
	 * @param vehicleTypeLists	车辆类型列表
	 * @param vehiLengthLists	车辆长度列表
	 */
	public AlertDialogSelectVehicleType(Context context,ArrayList<String> vehicleTypeLists,ArrayList<String> vehiLengthLists){
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		// The window's content is replaced after show, so the lookups below search the custom
		// layout.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.select_vehicle_type_dialog);
		// 清除该标志，使对话框内可弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_cancel);
		
		selectVehiType="平板车";
		selectVehicleLength ="4米";
		
		whe_type = (ScrollerNumberPicker) window.findViewById(R.id.whe_type);
		
		whe_length = (ScrollerNumberPicker) window.findViewById(R.id.whe_length);
	
		whe_type.setData(vehicleTypeLists);
        whe_length.setData(vehiLengthLists);
        // Both wheels open on index 0, but the stored selections stay at the fixed defaults until
        // a wheel reports endSelect.
        whe_type.setDefault(0);
        whe_length.setDefault(0);
        whe_type.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
			}
			
			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->"+id+"text----->"+text);
				// Null or empty text is ignored, so the previous selection stays.
				if(!StringUtils.isNull(text) && tempVehicleTypeIndex!=id){
					System.out.println("endselect");
					// The stored value comes from the picker's current selection, not from the
					// text argument.
					selectVehiType = whe_type.getSelectedText();
				}
			}
		});
        
        whe_length.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
			}
			
			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->"+id+"text----->"+text);
				if(!StringUtils.isNull(text) && temVehicleLengthIndex!=id){
					System.out.println("endselect");
					selectVehicleLength = whe_length.getSelectedText();
				}
			}
		});
	}
	
	public void setPositiveButton(String text,
			View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}
	
	public void setNegativeButton(String text,
			View.OnClickListener listener) {
		cBtn.setText(text);
		cBtn.setOnClickListener(listener);
	}
	
	/**
	 * 关闭展示对话框
	 */
	public void dismiss(){
		ad.dismiss();
	}
	
	public String getVehicleType(){
		return selectVehiType;
	}
	
	public String getVehicleLength(){
		return selectVehicleLength;
	}
}
