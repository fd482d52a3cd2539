/*
 * Shows route lines in a ListView, recycling rows through a HolderView tag. Each row titles the
 * line by its 1-based position and shows start and end places built from province, city and area
 * fields, plus the minimum price. Its delete area passes the row's ID to a HistoryDetailInterface.
 * setHistoryDetailInterface must be called before any delete is tapped.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class LinesListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;

	private HistoryDetailInterface historyDetailInterface = null;

	public LinesListAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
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

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView holderView = null;
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.lines_list_item, null);
			holderView.tv_line_title = (TextView) view.findViewById(R.id.tv_line_title);
			holderView.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
			holderView.tv_start_place = (TextView) view.findViewById(R.id.tv_start_place);
			holderView.tv_end_place = (TextView) view.findViewById(R.id.tv_end_place);
			holderView.tv_vehicle_price = (TextView) view.findViewById(R.id.tv_vehicle_price);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		
		final Map<String, Object> itemMap = data.get(position);
		// Titles count from 1: position 0 shows the line string followed by 1.
		holderView.tv_line_title.setText(context.getResources().getString(R.string.line) + (position + 1));
		// Parts are joined with dots, and String.replace then strips the null placeholders.
		// "A.null.null" loses each ".null" to give "A", and "null.B" loses the leading "null." to
		// give "B".
		holderView.tv_start_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("BPROVINCE")) + "." + StringUtils.isCheckNullStringObj(itemMap.get("BCITY")) + "." + StringUtils.isCheckNullStringObj(itemMap.get("BAREA"))).replace(".null", "").replace("null.", ""));
		holderView.tv_end_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("EPROVINCE")) + "." + StringUtils.isCheckNullStringObj(itemMap.get("ECITY")) + "." + StringUtils.isCheckNullStringObj(itemMap.get("EAREA"))).replace(".null", "").replace("null.", ""));
		holderView.tv_vehicle_price.setText((StringUtils.isCheckNullStringObj(itemMap.get("MINPRICE"))));

		// A new listener is set on every bind, so a recycled row deletes the ID of the item it now
		// shows rather than the one it showed before. itemMap is final so the listener can capture
		// it.
		holderView.ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyDetailInterface.deleteLine(StringUtils.isCheckNullStringObj(itemMap.get("ID")));
			}
		});
		return view;
	}

	// 为删除接口设置接口
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}

	public interface HistoryDetailInterface {
		void deleteLine(String id);
	}

	class HolderView {
		TextView tv_line_title;
		LinearLayout ll_delete;
		TextView tv_start_place;
		TextView tv_end_place;
		TextView tv_vehicle_price;
	}
}
