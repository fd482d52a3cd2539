/*
 * Turns a list of goods-source records into goodsourceinfo_list rows for a ListView; each record
 * is a map keyed by upper-case field names. getView recycles the incoming view through a
 * HolderView stored as its tag. It then fills company name, departure and arrival places, a goods
 * summary, creation time and a formatted amount from the map at that position. getCount, getItem
 * and getItemId read the same list, and the position doubles as the id.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

public class GoodsourceinfolistAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	
	/**
	 * The list is kept by reference and read on every call, so edits to it appear after the
	 * adapter is refreshed.
	 */
	public GoodsourceinfolistAdapter(Context context,List<Map<String, Object>> data){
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
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup arg2) {
		// A null view means there is no row to reuse, so the holder is built and attached as the
		// tag. Otherwise the tag set on first inflation supplies the cached child views without
		// another round of findViewById calls.
		HolderView holderView = null;
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.goodsourceinfo_list, null);
			holderView.imgView_showHeadPic = (ImageView) view.findViewById(R.id.imgView_showHeadPic);
			holderView.txt_showName = (TextView) view.findViewById(R.id.txt_showName);
			holderView.txt_showStartPlaceText = (TextView) view.findViewById(R.id.txt_showStartPlaceText);
			holderView.txt_showEndPlaceText = (TextView) view.findViewById(R.id.txt_showEndPlaceText);
			holderView.txt_showGoodInfo = (TextView) view.findViewById(R.id.txt_showGoodInfo);
			holderView.txt_showTime = (TextView) view.findViewById(R.id.txt_showTime);
			holderView.txt_showMoney = (TextView) view.findViewById(R.id.txt_showMoney);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		
		if (data.size() > 0) {
			holderView.txt_showName.setText(StringUtils.isCheckNullStringObj(data.get(position).get("OPCOMPANY")));
			// Province, city and county are joined with "-". The result is passed to
			// StringUtils.replaceString with "-null" and "" to deal with "-null" segments in the
			// joined place text.
			holderView.txt_showStartPlaceText.setText(StringUtils.replaceString(StringUtils.isCheckNullStringObj(data.get(position).get("DEPARTUREPROVINCE")) + "-" + 
																		StringUtils.isCheckNullStringObj(data.get(position).get("DEPARTURECITY")) + "-" + 
																		StringUtils.isCheckNullStringObj(data.get(position).get("DEPARTURECOUNTY")), "-null", ""));
			// The arrival place is built the same way from the ARRIVE fields.
			holderView.txt_showEndPlaceText.setText(StringUtils.replaceString(StringUtils.isCheckNullStringObj(data.get(position).get("ARRIVEPROVINCE")) + "-" +
																	  StringUtils.isCheckNullStringObj(data.get(position).get("ARRIVECITY")) + "-" + 
																	  StringUtils.isCheckNullStringObj(data.get(position).get("ARRIVECOUNTY")), "-null", ""));
			//重量为空 显示体积
			if (StringUtils.isNull(StringUtils.isCheckNullStringObj(data.get(position).get("SUTTLE")))) {
				 // SUTTLE is tested first, so if StringUtils.isNull reports both weight and volume
				 // as null, this branch still runs and shows the name with a blank volume plus the
				 // volume unit. Example: SUTTLE null and VOLUME 3 gives the name, three spaces, 3
				 // and unit_volume.
				 holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(position).get("GOODSNAME")) + "   " + StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME")) + context.getString(R.string.unit_volume));
			 //体积为空 显示重量  
			} else if (StringUtils.isNull(StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME")))){
				holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(position).get("GOODSNAME")) + "   " + StringUtils.isCheckNullStringObj(data.get(position).get("SUTTLE")) + context.getString(R.string.unit_goodweight));
			} else {//都不为空
				// With both values present, the text is the name, then weight plus
				// unit_goodweight, then volume plus unit_volume, each part separated by three
				// spaces.
				holderView.txt_showGoodInfo.setText(StringUtils.isCheckNullStringObj(data.get(position).get("GOODSNAME")) + "   " + StringUtils.isCheckNullStringObj(data.get(position).get("SUTTLE")) + context.getString(R.string.unit_goodweight) + "   " + StringUtils.isCheckNullStringObj(data.get(position).get("VOLUME")) + context.getString(R.string.unit_volume));
			}
			// The raw CREATEDTIME string is passed through AppUtils.formatDateTime before display.
			holderView.txt_showTime.setText(AppUtils.formatDateTime(StringUtils.isCheckNullStringObj(data.get(position).get("CREATEDTIME"))));
			// SUMMONEY is formatted by AppUtils.formatMoney and then substituted into the
			// showmoney_text resource with String.format.
			holderView.txt_showMoney.setText(String.format(context.getString(R.string.showmoney_text), AppUtils.formatMoney(StringUtils.isCheckNullStringObj(data.get(position).get("SUMMONEY")))));
		} else {
			view = null;
		}
		return view;
	}

	class HolderView {
		ImageView imgView_showHeadPic;
		TextView txt_showName;
		TextView txt_showStartPlaceText;
		TextView txt_showEndPlaceText;
		TextView txt_showGoodInfo;
		TextView txt_showTime;
		TextView txt_showMoney;
	}
}
