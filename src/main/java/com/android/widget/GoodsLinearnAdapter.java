/*
 * Builds one goods row per call for a LinearLayout-based list. getView(position) inflates
 * goods_list_item, fills name, weight and volume from the map at that position, and shows the
 * divider under every row except the last.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.ArrayList;
import java.util.Map;

/**LinearLayout智能加载 货源adapter
 */
@SuppressLint("InflateParams")
public class GoodsLinearnAdapter extends LinearLayoutBaseAdapter {

	private Context context;
	private ArrayList<Map<String, Object>> data;

	/**
	 * The same list is handed to the base class and also kept here, because getView reads both the
	 * row at a position and the last index from it.
	 */
	public GoodsLinearnAdapter(Context context, ArrayList<Map<String, Object>> data) {
		super(context, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position) {
		// LayoutInflater.inflate(resource, root, attachToRoot)
		// resource：数字类型的表示，例如R.layout.item ； 
		// 如果root 为空，attachToRoot 将失去作用，届时parms, 设置的所有布局都不生效
		View view = LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);
		HolderView holderView = new HolderView();
		holderView.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
		holderView.tv_goods_weight = (TextView) view.findViewById(R.id.tv_goods_weight);
		holderView.tv_goods_volume = (TextView) view.findViewById(R.id.tv_goods_volume);
		holderView.line = view.findViewById(R.id.line);
		view.setTag(holderView);
		
		Map<String, Object> itemMap = data.get(position);
		holderView.tv_goods_name.setText(StringUtils.isCheckNullStringObj(itemMap.get("GOODSNAME")));
		// Weight text is the INITIALSUTTLE value followed by the unit_goodweight resource, while
		// volume gets a fixed 立方 suffix instead of a resource.
		holderView.tv_goods_weight.setText(StringUtils.isCheckNullStringObj(itemMap.get("INITIALSUTTLE")) + context.getString(R.string.unit_goodweight));
		holderView.tv_goods_volume.setText(StringUtils.isCheckNullStringObj(itemMap.get("INITIALVOLUME")) + "立方");
		
		// The divider only separates rows, so only the final row hides it: with 3 items, positions
		// 0 and 1 show the line and position 2 gets GONE. The inner visibility checks only avoid
		// setting a value that is already in place.
		if (position != data.size() - 1) {
			if (holderView.line.getVisibility() == View.GONE) {
				holderView.line.setVisibility(View.VISIBLE);
			}
		} else {
			if (holderView.line.getVisibility() == View.VISIBLE) {
				holderView.line.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class HolderView {
		TextView tv_goods_name;
		TextView tv_goods_weight;
		TextView tv_goods_volume;
		View line;
	}
}
