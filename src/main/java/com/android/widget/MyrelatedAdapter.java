/*
 * Binds each row map to a recycled list row, showing the company name and the link time. The
 * ViewHolder stored in the row's tag avoids repeated findViewById calls when a row is reused.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

/**
 * 已关联公司列表：公司名 OPCOMPANY 和关联时间 RELATEDLANCHTIME（与关联提醒的行相同，没有同意按钮）。
 */
public class MyrelatedAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;

	public MyrelatedAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A new row is inflated only when there is no view to recycle; a reused row keeps its
		// holder in its tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.myrelated_list, null);
			holderView.txt_showName = (TextView) convertView.findViewById(R.id.txt_showName);
			holderView.txt_showTime = (TextView) convertView.findViewById(R.id.txt_showTime);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A missing key gives null, which isCheckNullStringObj shows as "", so an old value from a
		// recycled row is always overwritten.
		holderView.txt_showName.setText(StringUtils.isCheckNullStringObj(data.get(position).get("OPCOMPANY")));
		holderView.txt_showTime.setText(StringUtils.isCheckNullStringObj(data.get(position).get("RELATEDLANCHTIME")));
		return convertView;
	}

	class HolderView {
		TextView txt_showName;
		TextView txt_showTime;
	}
}
