/*
 * Base adapter for MyLinearLayoutForListView that holds the rows as a list of maps.
 */
package com.android.widget;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * MyLinearLayoutForListView 的数据适配器：子类只需给出每一项的 View。
 * notifyDataSetChanged 通知布局按当前数据重建全部子项。
 */
public abstract class LinearLayoutBaseAdapter {

	private List<Map<String, Object>> list;
	private MyLinearLayoutForListView.MNotifyDataSetChangedIF changedIF;

	public LinearLayoutBaseAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
	}

	public int getCount() {
		// A null list counts as empty here, but getItem still needs a real list.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public abstract View getView(int position);

	public void setNotifyDataSetChangedIF(MyLinearLayoutForListView.MNotifyDataSetChangedIF changedIF) {
		this.changedIF = changedIF;
	}

	public void notifyDataSetChanged() {
		// The call does nothing until the layout has registered its listener through
		// setNotifyDataSetChangedIF.
		if (changedIF != null) {
			changedIF.changed();
		}
	}
}
