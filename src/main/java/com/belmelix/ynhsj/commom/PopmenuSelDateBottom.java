/*
 * Shows a bottom popup with year and month wheels for picking a month. It opens on the current
 * month, within years 2016 to the current year. The constructor inflates the view, sets up
 * WheelMainToBillApply and wires the cancel and outside-tap dismissal. showAsDropDown creates the
 * PopupWindow, so dismiss must not be called before it. The OK action is whatever listener
 * setPositiveButton attaches.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.widget.datetime.JudgeDate;
import com.android.widget.datetime.ScreenInfo;
import com.android.widget.datetime.WheelMainToBillApply;
import com.android.widget.datetime.WheelView;
import com.belmelix.ynhsj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *
 * 底部选择时间的对话框
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class PopmenuSelDateBottom {

	// Holds the current year and month as text, for example "2024-3"; nothing in this class
	// changes it after construction.
	public String time;
	private PopupWindow popupWindow;
	private View datetimeView;
	private ImageView img_cancle, img_ok;
	private TextView tv_title;
	private String dateFormatString;
	public SimpleDateFormat dateFormat;
	private View v_out;
	public WheelMainToBillApply wheelMainToBillApply;
	private Calendar calendar;

	public PopmenuSelDateBottom(final Context context, String title) {
		datetimeView = LayoutInflater.from(context).inflate(R.layout.sel_datetime_dialog_bottom, null);
		img_ok = (ImageView) datetimeView.findViewById(R.id.img_ok);
		img_cancle = (ImageView) datetimeView.findViewById(R.id.img_cancle);
		tv_title = (TextView) datetimeView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		v_out = datetimeView.findViewById(R.id.v_out);
		final WheelView year = (WheelView) datetimeView.findViewById(R.id.year);
		final WheelView month = (WheelView) datetimeView.findViewById(R.id.month);
		year.setVisibleItems(5);
		month.setVisibleItems(5);
		// Always false, so only the yyyy-MM branch runs and time never contains a day.
		final boolean isShowDay = false;

		calendar = Calendar.getInstance();
		if (isShowDay) {
			time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			dateFormatString = "yyyy-MM-dd";
		} else {
			// Calendar.MONTH counts from zero, hence the +1, and the month is not zero-padded;
			// March 2024 gives "2024-3", which the yyyy-MM parser still accepts.
			time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
			dateFormatString = "yyyy-MM";
		}
		dateFormat = new SimpleDateFormat(dateFormatString);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMainToBillApply = new WheelMainToBillApply(datetimeView, false);
		// The year range is set through static methods on the class, before initDateTimePicker is
		// called below.
		WheelMainToBillApply.setSTART_YEAR(2016);
		WheelMainToBillApply.setEND_YEAR(calendar.get(Calendar.YEAR));
		wheelMainToBillApply.screenheight = screenInfo.getHeight();
		if (JudgeDate.isDate(time, dateFormatString)) {
			try {
				// A successful parse resets the calendar to the first of that month at 00:00, so
				// the day, hour and minute passed below are 1, 0 and 0.
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year_num = calendar.get(Calendar.YEAR);
		int month_num = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// month_num is passed zero-based, as Calendar returns it.
		wheelMainToBillApply.initDateTimePicker(year_num, month_num, day, hour, minute);
		month.setCyclic(false);
		year.setCyclic(false);
		img_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		v_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupWindow exists only after showAsDropDown, so a tap before then does nothing.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void showAsDropDown(View parent) {
		parent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 得到parent的宽
		int popupWidth = parent.getWidth();
		// The width matches the parent's current width and the height wraps the picker; each call
		// creates a new PopupWindow.
		popupWindow = new PopupWindow(datetimeView, popupWidth, LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set so that outside touches can dismiss the popup
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Applies the focusable and outside-touch settings that were made after showAtLocation.
		popupWindow.update();
	}

	public void setPositiveButton(View.OnClickListener listener) {
		// The OK image has no listener until this is called, so tapping it before then does
		// nothing.
		img_ok.setOnClickListener(listener);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
