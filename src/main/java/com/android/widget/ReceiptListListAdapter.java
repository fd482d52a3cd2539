/*
 * Binds receipt records, each a map keyed by upper-case field names, to receipt_list_item rows
 * showing order id, creation time, departure and arrival places and an upload-state icon. getView
 * reuses recycled rows through the HolderView kept in the view tag and rebinds every field on each
 * call. A row tap goes to the HistoryDetailInterface given through setHistoryDetailInterface,
 * which must be set before rows are tapped.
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

@SuppressLint("InflateParams")
public class ReceiptListListAdapter extends BaseAdapter {
	
	private HistoryDetailInterface historyDetailInterface = null;
	
	private Context context;
	private List<Map<String, Object>> data;
	
	public ReceiptListListAdapter(Context context, List<Map<String, Object>> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are cached in the tag; otherwise the cached views are reused.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.receipt_list_item, null);
			
			holderView.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.tv_start_place = (TextView) convertView.findViewById(R.id.tv_start_place);
			holderView.tv_end_place = (TextView) convertView.findViewById(R.id.tv_end_place);
			holderView.img_order_state = (ImageView) convertView.findViewById(R.id.img_order_state);
			
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		
		Map<String, Object> itemMap = data.get(position);
		
		final String orderId = StringUtils.isCheckNullStringObj(itemMap.get("ORDERID"));

		
		holderView.tv_orderid.setText(StringUtils.isCheckNullStringObj(orderId));
		holderView.tv_time.setText(AppUtils.formatDateTime((StringUtils.isCheckNullStringObj(itemMap.get("CREATEDTIME")))));
		// Joins province, city and county with dots, then drops pieces that came out as the text
		// null: "A.null.null" loses each ".null" to give "A", and "null.null.C" becomes "null.C"
		// after the first replace and "C" after the second.
		holderView.tv_start_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("DEPARTUREPROVINCE"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECITY"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECOUNTY"))).
											replace(".null", "").replace("null.", ""));
		holderView.tv_end_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("ARRIVEPROVINCE"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECITY"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECOUNTY"))).
											replace(".null", "").replace("null.", ""));
		
		
		// 获取签收类型
		final String receipt_state_str = StringUtils.isCheckNullStringObj(itemMap.get("RECEIPTSTATUS"));
		// A blank status keeps -1, which matches no branch below, so the icon is cleared.
		int receipt_state = -1;
		if (StringUtils.isNotNull(receipt_state_str)) {
			receipt_state = Integer.parseInt(receipt_state_str);
		}

		if (1 == receipt_state ) {
			//全部证单已上传
			holderView.img_order_state.setImageDrawable(context.getResources().getDrawable(R.drawable.upload_over));
		} else if(0 == receipt_state ){
			//部分,或者还没证单没上传
			holderView.img_order_state.setImageDrawable(context.getResources().getDrawable(R.drawable.upload_not));
		}else if(3 == receipt_state ){
			// Status 3 shows the same upload_over icon as status 1.
			holderView.img_order_state.setImageDrawable(context.getResources().getDrawable(R.drawable.upload_over));
		}else {
			// Clearing matters because a recycled row would otherwise keep the icon of the row it
			// showed before.
			holderView.img_order_state.setImageDrawable(null);
		}
		
		// The listener is replaced on every bind so a recycled row reports its current order id,
		// raw status text and position rather than those of an earlier row.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.showDetail(orderId, receipt_state_str, position);
			};
		});
		return convertView;
	}
	
	class HolderView {
		
		TextView tv_orderid;
		TextView tv_time;
		TextView tv_start_place;
		TextView tv_end_place;
		ImageView img_order_state;

	}
	
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	
	public interface HistoryDetailInterface{
		/**
		 * Receives the order id, the unparsed RECEIPTSTATUS text and the list position of the
		 * tapped row.
		 */
		void showDetail(String orderid, String orderstate, int position);
	}
	
}
