/*
 * Shows a bottom date picker built on WheelMain in a transparent-themed dialog, preselecting
 * either a full day or only a month. The constructor derives a time string from startTime or from
 * today and parses it with the matching pattern to position the calendar. It then sets the wheel's
 * year range and initial values, and only after that creates and shows the dialog. Callers attach
 * OK and cancel listeners afterwards and read the choice from the public wheelMain. Neither image
 * dismisses the dialog by itself.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.utils.StringUtils;
import com.android.widget.datetime.JudgeDate;
import com.android.widget.datetime.ScreenInfo;
import com.android.widget.datetime.WheelMain;
import com.belmelix.ynhsj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("InflateParams")
public class AlertDialogSelectDateBottom {
	Context context;
	android.app.AlertDialog ad;
	ImageView img_ok,img_cancle;
    Calendar calendar;
    public String time ;
    String dateFormatString ;
    public final SimpleDateFormat dateFormat ;
	public WheelMain wheelMain;
	
	@SuppressLint("SimpleDateFormat")
	public AlertDialogSelectDateBottom(Context context, boolean showDay,String startTime,int judgeDate) {
		this.context = context;
		LayoutInflater infalter = LayoutInflater.from(context);
		View datetimeView = infalter.inflate(R.layout.sel_datetime_dialog_bottom, null);
		img_ok = (ImageView) datetimeView.findViewById(R.id.img_ok);
		img_cancle = (ImageView) datetimeView.findViewById(R.id.img_cancle);

        // 添加选择时间选择 
        calendar = Calendar.getInstance();
        if (showDay) {
        	if(StringUtils.isNull(startTime)){
        		// Calendar months are zero-based, hence the +1. No zero padding is added, and
        		// SimpleDateFormat still parses single-digit months and days.
        		time = calendar.get(Calendar.YEAR) + "-" +(calendar.get(Calendar.MONTH) +1)+"-" + calendar.get(Calendar.DATE) ; 
        	}else {
        		// startTime must have at least three dash-separated parts here, or two in the
        		// month branch, or the indexing throws. Any extra parts are dropped.
        		String arrStrings[] = startTime.split("-");
        		time = arrStrings[0] +"-"+arrStrings[1]+"-" + arrStrings[2] ; 
        	}
            dateFormatString = "yyyy-MM-dd";
		} else {
        	if(StringUtils.isNull(startTime)){
        		time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) +1);
        	}else {
        		String arrStrings[] = startTime.split("-");
        		time = arrStrings[0] +"-"+arrStrings[1]; 
        	}
            dateFormatString = "yyyy-MM";
		}
        dateFormat = new SimpleDateFormat(dateFormatString);  
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain = new WheelMain(datetimeView, false);
		// The year bounds are set through static setters, so they apply to WheelMain as a whole,
		// not just to this picker.
		if(judgeDate==0){
			/** 设置年选择范围 */
			WheelMain.setSTART_YEAR(calendar.get(Calendar.YEAR));
		}else {
			/** 设置年选择范围 */
			WheelMain.setSTART_YEAR(calendar.get(Calendar.YEAR)-100);
		}
		/** 设置年选择范围 */
		WheelMain.setEND_YEAR(calendar.get(Calendar.YEAR)+100);
		wheelMain.screenheight = screenInfo.getHeight();
        // If time does not match the pattern, the calendar stays at the current moment. After a
        // successful parse, the hours and minutes passed to the wheel are zero, because the
        // pattern holds no time.
        if(JudgeDate.isDate(time, dateFormatString)) {
            try {  
                calendar.setTime(dateFormat.parse(time));  
            } catch (ParseException e) {  
                e.printStackTrace();  
            }  
        }
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hours, minute);
	    Context dialogContext = new ContextThemeWrapper(context, R.style.Theme_Transparent);
        ad = new android.app.AlertDialog.Builder(dialogContext).create();
        ad.setView(datetimeView);
	    ad.show();
	}

	public void setPositiveButton(View.OnClickListener listener) {
		img_ok.setOnClickListener(listener);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		img_cancle.setOnClickListener(listener);
	}
	
	public void dismiss(){
		ad.dismiss();
	}
	
}
