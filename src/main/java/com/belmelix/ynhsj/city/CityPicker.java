/*
 * Builds three linked scrolling columns for province, city and district from region lists cached
 * on App. Choosing a province reloads the city column and resets it to its first entry, which in
 * turn reloads the district column. Choosing a city reloads only the district column. Each
 * column's final selection then notifies the optional listener, after the cascade has run.
 */
package com.belmelix.ynhsj.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级联动选择器，数据来自 AddressUtil 加载到 App 的 province_list、city_map（键为省编号）
 * 和 couny_map（键为市编号）。选定后 getCity_string 为 "省-市-区"，市下没有区时为 "省-市"。
 */
public class CityPicker extends LinearLayout {

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	private List<Cityinfo> provinces;
	private List<Cityinfo> cities;
	private List<Cityinfo> counties;
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);
		// Read once here, so region data must be loaded into App before this view is inflated; a
		// later reassignment of province_list is not seen.
		provinces = App.getInstance().province_list;
		provincePicker.setData(names(provinces));
		provincePicker.setDefault(0);
		showCities(0);
		provincePicker.setOnSelectListener(new Selected() {
			@Override
			public void endSelect(int id, String text) {
				showCities(id);
				// Reloading the lower columns first means the listener sees the updated city and
				// district.
				super.endSelect(id, text);
			}
		});
		cityPicker.setOnSelectListener(new Selected() {
			@Override
			public void endSelect(int id, String text) {
				showCounties(id);
				super.endSelect(id, text);
			}
		});
		counyPicker.setOnSelectListener(new Selected());
	}

	/** 省份 index 下的城市，并显示第一个城市的区县 */
	private void showCities(int index) {
		// Missing data at any level, or a province id with no entry in city_map, leaves the city
		// column empty, which in turn empties the district column.
		cities = provinces == null || provinces.isEmpty() || App.getInstance().city_map == null ? null
				: App.getInstance().city_map.get(provinces.get(index).getId());
		cityPicker.setData(names(cities));
		cityPicker.setDefault(0);
		showCounties(0);
	}

	private void showCounties(int index) {
		counties = cities == null || cities.isEmpty() || App.getInstance().couny_map == null ? null
				: App.getInstance().couny_map.get(cities.get(index).getId());
		counyPicker.setData(names(counties));
		counyPicker.setDefault(0);
	}

	private static ArrayList<String> names(List<Cityinfo> list) {
		ArrayList<String> names = new ArrayList<String>();
		if (list != null) {
			for (Cityinfo info : list) {
				names.add(info.getCity_name());
			}
		}
		return names;
	}

	public String getCity_string() {
		// An empty column contributes an empty string, because getSelectedText returns "" when it
		// has no data.
		String city = provincePicker.getSelectedText() + "-" + cityPicker.getSelectedText();
		if (counties != null && !counties.isEmpty()) {
			city += "-" + counyPicker.getSelectedText();
		}
		return city;
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** 任一列选定后通知 */
	private class Selected implements ScrollerNumberPicker.OnSelectListener {
		@Override
		public void endSelect(int id, String text) {
			// Reports true on every final selection; the listener receives no index or text.
			if (onSelectingListener != null) {
				onSelectingListener.selected(true);
			}
		}

		@Override
		public void selecting(int id, String text) {
		}
	}

	public interface OnSelectingListener {
		void selected(boolean selected);
	}
}
