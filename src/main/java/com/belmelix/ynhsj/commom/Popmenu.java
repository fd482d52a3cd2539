/*
 * Wraps a PopupWindow that holds a list. addItems appends to the list behind the adapter. A tap
 * dismisses the window and then calls the listener with the position and the id of the view the
 * menu was last shown under.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belmelix.ynhsj.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 在控件下方弹出的选项列表，点选后关闭并回调所选位置
 */
public class Popmenu {

	/**
	 * index：所选项的位置；type：弹出时所依附控件的 id
	 */
	public interface PopItemClick {
		void onItemClick(int index, int type);
	}

	private PopupWindow popupWindow;
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopItemClick itemClick;
	/**
	 * Set on each showAsDropDown, so the callback reports the anchor of the latest showing.
	 */
	private int type;

	public Popmenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The adapter is bound to itemList itself, so appending to the list and notifying the
		// adapter updates what is shown.
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				popupWindow.dismiss();
				if (itemClick != null) {
					itemClick.onItemClick(position, type);
				}
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 有背景时点击外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		// With the background set, focusable plus outside-touchable lets a tap outside dismiss the
		// window.
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		// Items accumulate across calls; nothing here removes them.
		itemList.addAll(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(PopItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * 显示在 parent 下方，与 parent 同宽
	 */
	public void showAsDropDown(View parent) {
		type = parent.getId();
		// Before the anchor is laid out its width is 0, so the popup falls back to wrapping its
		// content.
		popupWindow.setWidth(parent.getWidth() > 0 ? parent.getWidth() : LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(parent);
	}
}
