/*
 * Binds a list of maps, keyed by uppercase field names, to quote rows inflated from myquote_list.
 * Each row shows a company, a formatted time, departure and arrival places, goods info and a
 * price. Rows are reused through a HolderView kept in each view's tag. isGeneratedOrder decides
 * whether the price section is shown. setIsGeneratedOrder does not refresh the list itself, so the
 * new value applies only to rows bound after the change.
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

import com.android.utils.AppUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

public class MyquoteAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;

	/**
	 * Zero hides every row's price section; any other value shows it.
	 */
	private int isGeneratedOrder;

	public MyquoteAdapter(Context context, List<Map<String, Object>> data, int isGeneratedOrder) {
		super();
		this.context = context;
		this.data = data;
		this.isGeneratedOrder = isGeneratedOrder;
	}

	public void setIsGeneratedOrder(int isGeneratedOrder) {
		this.isGeneratedOrder = isGeneratedOrder;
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
		// The position serves as the id, so ids move when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView  holderView = null;		
		// Inflation and view lookups happen only for a fresh row. A recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.myquote_list, null);
			holderView.txt_showName = (TextView)convertView.findViewById(R.id.txt_showName);
			holderView.txt_showTime = (TextView)convertView.findViewById(R.id.txt_showTime);
			holderView.txt_showStartPlaceText = (TextView)convertView.findViewById(R.id.txt_showStartPlaceText);
			holderView.txt_showEndPlaceText = (TextView)convertView.findViewById(R.id.txt_showEndPlaceText);
			holderView.txt_showGoodInfo = (TextView)convertView.findViewById(R.id.txt_showGoodInfo);
			holderView.txt_showMoney = (TextView)convertView.findViewById(R.id.txt_showMoney);
			holderView.ll_price = (LinearLayout)convertView.findViewById(R.id.ll_price);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// Both branches set visibility because a recycled row keeps whatever the previous binding
		// left.
		if (isGeneratedOrder == 0){
			holderView.ll_price.setVisibility(View.GONE);
		}else {
			holderView.ll_price.setVisibility(View.VISIBLE);
		}

		// The replace removes every occurrence of the text null from the company name, including
		// one inside a longer word.
		holderView.txt_showName.setText(StringUtils.isCheckNullStringObj(data.get(
				position).get("OPCOMPANY")).replace("null", ""));
		holderView.txt_showTime.setText(AppUtils.formatDateTime(StringUtils.isCheckNullStringObj(data.get(position).get("CREATEDTIME"))));
		// Province, city and county are joined with hyphens. The text is then passed to
		// replaceString with "-null" and an empty replacement, so parts X, Y and a missing county
		// give "X-Y".
		holderView.txt_showStartPlaceText.setText(StringUtils.replaceString(StringUtils.isCheckNullStringObj(data.get(
				position).get("DEPARTUREPROVINCE"))+"-"+StringUtils.isCheckNullStringObj(data.get(
						position).get("DEPARTURECITY"))+"-"+StringUtils.isCheckNullStringObj(
								data.get(position).get("DEPARTURECOUNTY")), "-null", ""));
		holderView.txt_showEndPlaceText.setText(StringUtils.replaceString(StringUtils.isCheckNullStringObj(data.get(
				position).get("ARRIVEPROVINCE"))+"-"+StringUtils.isCheckNullStringObj(data.get(
						position).get("ARRIVECITY"))+"-"+StringUtils.isCheckNullStringObj(
								data.get(position).get("ARRIVECOUNTY")), "-null", ""));
		// A missing weight is shown as "--" before the weight unit. A missing volume is shown as
		// "--" only when the weight is present. When both are missing, only the weight placeholder
		// appears and the volume value is used as returned.
		if(StringUtils.isNull(StringUtils.isCheckNullStringObj(data.get(position).get("SUTTLE")))){
			holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(
					position).get("GOODSNAME"))+"   "+"--"+context.getString(R.string.unit_goodweight)+"   "
							+StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME"))+context.getString(R.string.unit_volume));
		}else if(StringUtils.isNull(StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME")))){
			holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(
					position).get("GOODSNAME"))+"   "+StringUtils.isCheckNullStringObj(data.get(
							position).get("SUTTLE"))+context.getString(R.string.unit_goodweight)+"   "
									+"--"+context.getString(R.string.unit_volume));
		}else{
			holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(
					position).get("GOODSNAME"))+"   "+StringUtils.isCheckNullStringObj(data.get(
							position).get("SUTTLE"))+context.getString(R.string.unit_goodweight)+"   "
									+StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME"))+context.getString(R.string.unit_volume));
		}

		// The price goes through formatMoney into the showmoney_text format string. This text is
		// set even when the price section is hidden.
		holderView.txt_showMoney.setText(String.format(context.getString(R.string.showmoney_text), AppUtils.formatMoney(StringUtils.isCheckNullStringObj(data.get(position).get("PRICE")))));
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	class HolderView{         	
		TextView  txt_showName,txt_showTime,txt_showStartPlaceText,txt_showEndPlaceText
		,txt_showGoodInfo,txt_showMoney;
		LinearLayout ll_price;
	}

}
