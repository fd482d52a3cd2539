/*
 * Builds and shows a wheel picker dialog for either a date or a date plus hour and minute. The
 * constructor first makes an initial value string: the current clock, or the caller's startTime in
 * date mode. It parses that string with the matching pattern into the calendar, sets the static
 * year range on WheelMain and seeds the wheels from the calendar fields. Callers then attach
 * button text and listeners and close the dialog with dismiss. The public wheelMain is exposed so
 * the chosen value can be read from the wheels.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.utils.StringUtils;
import com.android.widget.datetime.JudgeDate;
import com.android.widget.datetime.ScreenInfo;
import com.android.widget.datetime.WheelMain;
import com.belmelix.ynhsj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("InflateParams")
public class AlertDialogSelectDateTime {
	Context context;
	Calendar calendar;// 日历
	android.app.AlertDialog ad;
	Button cBtn, qBtn;
	
	public WheelMain wheelMain;
	@SuppressLint("SimpleDateFormat")
	public final SimpleDateFormat dateFormat;// 日期格式
	String dateFormatString;
	public String time;
	/** 
	 * @param context					上下文
	 * @param isShowTimeOrDate			判断显示时间 Or 日期   false 为显示日期  true 为时间
	 * @param startTime					初始日期（格式 yyyy-MM-dd），仅在显示日期时使用，为空时取当前日期
	 * @param selectYear				选择年份计算器，设置为 0 选择当前年份为起始年份，当不是 0 时 选择器默认从前推 100 年为起始年份
	 */
	@SuppressLint("SimpleDateFormat")
	public AlertDialogSelectDateTime(Context context,boolean isShowTimeOrDate,String startTime,int selectYear){
		this.context = context;
		View datetimeView = LayoutInflater.from(context).inflate(R.layout.sel_datetime_dialog,null);
		qBtn = (Button) datetimeView.findViewById(R.id.alertdialog_ok);
		cBtn = (Button) datetimeView.findViewById(R.id.alertdialog_cancel);
		calendar = Calendar.getInstance();
		if(isShowTimeOrDate){
			// Calendar.MONTH is zero-based, hence the +1, so a month value of 2 is written as "3";
			// no field is zero-padded.
			time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" 
					+ calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
			dateFormatString = "yyyy-MM-dd HH:mm";
		}else{
			if(StringUtils.isNull(startTime))
				time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" 
						+ calendar.get(Calendar.DAY_OF_MONTH);
			else{
				// startTime must split into at least three parts on "-", or indexing throws; any
				// parts after the third are dropped.
				String[] times = startTime.split("-");
				time = times[0] + "-" + times[1] + "-" 
						+ times[2];
			}
			dateFormatString = "yyyy-MM-dd";
		}
		dateFormat = new SimpleDateFormat(dateFormatString);

		// The context is cast to Activity, so callers must pass an Activity or a
		// ClassCastException follows.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain = new WheelMain(datetimeView,isShowTimeOrDate);
		// START_YEAR and END_YEAR are static on WheelMain, so the last dialog built sets the range
		// for all pickers. A selectYear of 0 starts the range at the current year; any other value
		// starts it 100 years back.
		if(selectYear == 0)
			WheelMain.setSTART_YEAR(calendar.get(Calendar.YEAR) );
		else{
			WheelMain.setSTART_YEAR(calendar.get(Calendar.YEAR) - 100);
			
		}
		WheelMain.setEND_YEAR(calendar.get(Calendar.YEAR) + 100);//设置自己需要的时间范围
		wheelMain.screenheight = screenInfo.getHeight();
		// If the string fails validation or parsing, the calendar keeps the current time and the
		// wheels open on now.
		if (JudgeDate.isDate(time, dateFormatString)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		// The month stays zero-based here. In date mode a successful parse with yyyy-MM-dd sets
		// the time to midnight, so h and m are 0.
		wheelMain.initDateTimePicker(year, month, day, h, m);
		
		// The dialog is already visible when the constructor returns, so button setters apply to a
		// showing dialog.
		ad = new android.app.AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_Transparent)).create();

		ad.setView(datetimeView);
		ad.show(); 
		
	}
	
	/**
	 * 设置确定按钮文字 以及点击监听事件
	 * @param text			按钮文字
	 * @param listener		点击回调监听控件
	 */
	public void setPositiveButton(String text,
			View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}
	/**
	 * 设置取消按钮文字 以及点击监听事件 
	 * @param text			按钮文字
	 * @param listener		点击回调监听控件
	 */
	public void setNegativeButton(String text,
			View.OnClickListener listener) {
		cBtn.setText(text);
		cBtn.setOnClickListener(listener);
	}
	
	/**
	 * 关闭弹框
	 */
	public void dismiss(){
		ad.dismiss();
	}
}
