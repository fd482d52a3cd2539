/*
 * Shows related reminder records as rows with a company name, a shortened launch time and an agree
 * button, reusing recycled rows through a HolderView in the view tag. The adapter itself is the
 * click listener for every agree button: getView stores the row position as the button's id, and
 * onClick reads it back to fetch that row's SYSCODE and STAFFID and pass them to agree on the
 * HistoryDetailInterface, which must be set first.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

public class RelatedremindAdapter extends BaseAdapter implements View.OnClickListener {
	
	private HistoryDetailInterface historyDetailInterface = null;
	
	private Context context;
	private List<Map<String, Object>> data;

	public RelatedremindAdapter(Context context, List<Map<String, Object>> data) {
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
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.relatedremind_list, null);
			holderView.btn_agree=(Button) convertView.findViewById(R.id.btn_agree);
			holderView.txt_showName=(TextView)convertView.findViewById(R.id.txt_showName);
			holderView.txt_showTime=(TextView)convertView.findViewById(R.id.txt_showTime);
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Removes every occurrence of the text null, including one inside a longer name, so a
		// missing company shows as empty.
		holderView.txt_showName.setText(StringUtils.isCheckNullStringObj(data.get(position).get("OPCOMPANY")).replace("null", ""));
		// This drops the first five characters; text shorter than five characters shows as
		// empty.
		String showTime = StringUtils.isCheckNullStringObj(data.get(position).get("RELATEDLANCHTIME"));
		holderView.txt_showTime.setText(showTime.length() >= 5 ? showTime.substring(5) : "");
		// 按钮 id 保存列表位置，供 onClick 取数据
		holderView.btn_agree.setId(position);
		// One shared listener serves all rows, so the position held in the id is the only thing
		// that tells rows apart.
		holderView.btn_agree.setOnClickListener(this);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked button's id is used as the list index, so it relies on the position set in
		// getView still matching the current data list.
		historyDetailInterface.agree(
				StringUtils.isCheckNullStringObj(data.get(v.getId()).get("SYSCODE")),
				StringUtils.isCheckNullStringObj(data.get(v.getId()).get("STAFFID")));
	}
	
	class HolderView {
		Button btn_agree;
		TextView txt_showName;
		TextView txt_showTime;

	}
	
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	
	public interface HistoryDetailInterface{
		/**
		 * sysCode  ;  	关联id
		 * staffId	;		接收人id
		 * */
		void agree(String sysCode, String staffId);
	}
	
}
