/*
 * Drives a year-month-day wheel picker with optional hour and minute wheels found in one inflated
 * view. The constructor hides the time wheels unless they are requested. initDateTimePicker fills
 * every wheel and records the start year that getYear adds to the year index, so it must run
 * before getTime. A shared listener on the year and month wheels rebuilds the day list after each
 * final selection, so the day count follows the chosen month.
 */
package com.android.widget.datetime;

import android.view.View;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.city.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年-月-日（-时-分）滚轮，滚轮是 view 里 id 为 year、month、day、hour、min 的 WheelView。
 * 年份范围由静态的 START_YEAR、END_YEAR 给出，在 initDateTimePicker 时生效。
 * getTime 返回 "yyyy-MM-dd"，带时间时为 "yyyy-MM-dd HH:mm"。
 */
public class WheelMain {

	/**
	 * Shared by every instance; a change takes effect only at the next initDateTimePicker call.
	 */
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;

	/**
	 * When set above zero before initDateTimePicker, text sizes scale with it: 960 gives 16 and 20
	 * pixels.
	 */
	public int screenheight;
	private boolean hasSelectTime;
	private int startYear;
	protected WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		setShown(wv_hours, hasSelectTime);
		setShown(wv_mins, hasSelectTime);
	}

	public static void setSTART_YEAR(int start_year) {
		START_YEAR = start_year;
	}

	public static void setEND_YEAR(int end_year) {
		END_YEAR = end_year;
	}

	protected static void setShown(View wheel, boolean shown) {
		if (wheel != null) {
			wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/** month 从 0 开始（Calendar.MONTH） */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Snapshotting the year keeps getYear consistent if setSTART_YEAR is called later.
		startYear = START_YEAR;
		init(wv_year, items(startYear, END_YEAR, "年"), year - startYear);
		init(wv_month, items(1, 12, "月"), month);
		// Runs before the day wheel is positioned so the day list already has the month's length;
		// an index beyond it is ignored by setDefault.
		updateDays();
		init(wv_day, null, day - 1);
		ScrollerNumberPicker.OnSelectListener daysFollow = new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				updateDays();
			}

			@Override
			public void selecting(int id, String text) {
			}
		};
		wv_year.setOnSelectListener(daysFollow);
		wv_month.setOnSelectListener(daysFollow);
		if (hasSelectTime) {
			init(wv_hours, items(0, 23, "时"), h);
			init(wv_mins, items(0, 59, "分"), m);
		}
	}

	private void init(WheelView wheel, ArrayList<String> items, int index) {
		if (screenheight > 0) {
			// 字号随屏幕高度变化
			wheel.setTextSize(screenheight / 60f, screenheight / 48f);
		}
		if (items != null) {
			wheel.setData(items);
		}
		wheel.setDefault(index);
	}

	/** 日的个数随年、月变化，已选的日超出时取当月最后一天 */
	private void updateDays() {
		int day = wv_day.getSelected();
		// GregorianCalendar months are zero-based, hence getMonth() - 1; February of a leap year
		// yields 29.
		int days = new GregorianCalendar(getYear(), getMonth() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setData(items(1, days, "日"));
		// Keeps the chosen index when it still fits: index 30 (the 31st) becomes 29 when the month
		// changes to one with 30 days.
		wv_day.setDefault(Math.min(day, days - 1));
	}

	private static ArrayList<String> items(int from, int to, String unit) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			// Pads single digits: 5 with unit 月 becomes 05月.
			items.add((i < 10 ? "0" + i : String.valueOf(i)) + unit);
		}
		return items;
	}

	protected int getYear() {
		return startYear + wv_year.getSelected();
	}

	/** 1 到 12 */
	protected int getMonth() {
		return wv_month.getSelected() + 1;
	}

	public String getTime() {
		// The day index is zero-based, so index 8 prints as 09.
		String time = String.format("%d-%02d-%02d", getYear(), getMonth(), wv_day.getSelected() + 1);
		if (hasSelectTime) {
			time += String.format(" %02d:%02d", wv_hours.getSelected(), wv_mins.getSelected());
		}
		return time;
	}
}
