/*
 * Binds order records, each a map keyed by upper-case field names, to order_list_item rows showing
 * shipper, time, route, goods summary, fee and a state icon with an optional action button.
 * getView reuses rows through a HolderView in the view tag, parses ORDERSTATUS, PAYSTATUS and
 * PAYCHANNEL into ints, and picks the icon and button from them in a fixed order of checks. Row
 * taps go to showDetail and button taps to clickRight of the HistoryDetailInterface, which must be
 * set before either is tapped.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class TaskListListAdapter extends BaseAdapter {
	
	private HistoryDetailInterface historyDetailInterface = null;
	
	private Context context;
	private List<Map<String, Object>> data;
	
	public TaskListListAdapter(Context context, List<Map<String, Object>> data) {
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
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
			
			holderView.tv_shipper_name = (TextView) convertView.findViewById(R.id.tv_shipper_name);
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.tv_start_place = (TextView) convertView.findViewById(R.id.tv_start_place);
			holderView.tv_end_place = (TextView) convertView.findViewById(R.id.tv_end_place);
			holderView.tv_goods_msg = (TextView) convertView.findViewById(R.id.tv_goods_msg);
			holderView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holderView.img_order_state = (ImageView) convertView.findViewById(R.id.img_order_state);
			holderView.btn_right = (Button) convertView.findViewById(R.id.btn_right);
			
			
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		
		
		Map<String, Object> itemMap = data.get(position);
		holderView.tv_shipper_name.setText(StringUtils.isCheckNullStringObj(itemMap.get("OPCOMPANY")));
		holderView.tv_time.setText(AppUtils.formatDateTime((StringUtils.isCheckNullStringObj(itemMap.get("CREATEDTIME")))));
		// Builds each place from dot-joined parts with null pieces removed, so "A.B.null" becomes
		// "A.B".
		holderView.tv_start_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("DEPARTUREPROVINCE"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECITY"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECOUNTY"))).
											replace(".null", "").replace("null.", ""));
		holderView.tv_end_place.setText((StringUtils.isCheckNullStringObj(itemMap.get("ARRIVEPROVINCE"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECITY"))+"."
											+StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECOUNTY"))).
											replace(".null", "").replace("null.", ""));
		
		// Joins goods name, weight, volume and piece count with two spaces, appending the unit
		// strings from resources and 件 for pieces; each unit is appended whatever its field holds.
		String goodsMsg = StringUtils.isCheckNullStringObj(itemMap.get("SUMNAME"))+"  "
				+StringUtils.isCheckNullStringObj(itemMap.get("SUMSUTTLE"))+context.getString(R.string.unit_goodweight)+"  "
				+StringUtils.isCheckNullStringObj(itemMap.get("SUMVOLUME"))+context.getString(R.string.unit_volume)+"  "
				+StringUtils.isCheckNullStringObj(itemMap.get("SUMPIECE"))+"件";
						

		holderView.tv_goods_msg.setText(goodsMsg);
		// The fee is shown as received after a yuan sign and a space, with no number formatting.
		holderView.tv_money.setText("¥ "+StringUtils.isCheckNullStringObj(itemMap.get("CARRIERACTUALFEE")));
		
		
		// 获取订单状态和支付状态
		int orderState = -1;
		// A blank ORDERSTATUS keeps -1, which reaches the final else and clears the icon.
		if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(itemMap.get("ORDERSTATUS")))) {
			orderState = Integer.parseInt(StringUtils.isCheckNullStringObj(itemMap.get("ORDERSTATUS")));
		}
		int payState = -1;
		if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(itemMap.get("PAYSTATUS")))) {
			payState = Integer.parseInt(StringUtils.isCheckNullStringObj(itemMap.get("PAYSTATUS")));
		}
		final String orderId = StringUtils.isCheckNullStringObj(itemMap.get("ORDERID"));
		
		int payChannel = -1;
		try {
			payChannel = Integer.parseInt(StringUtils.isCheckNullStringObj(itemMap.get("PAYCHANNEL")));
		} catch (Exception e) {
			// 支付渠道无法解析时保持 -1
		}
		

		// Hidden first because rows are recycled; only the branches that show 接单, 揽货 and 签收 make
		// it visible again, so no row keeps a stale button.
		holderView.btn_right.setVisibility(View.GONE);
		
		// The checks run in order, so state 3 splits by payment: pay 1 with channel 1 gives
		// wait_pay, otherwise pay 3 or channel 2 gives weit_accept with the button. For example
		// state 3, pay 1, channel 2 fails the first test and passes the second, while state 3, pay
		// 1, channel -1 passes neither and falls to the final else, clearing the icon.
		if (1 == orderState) {
			// 已取消
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.canle_over));
		}else if (3 == orderState && 1 == payState && payChannel == 1) {
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.wait_pay));
		}else if (3 == orderState && (3 == payState || 
				payChannel == 2)) {
			// 待接单
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.weit_accept));
			holderView.btn_right.setVisibility(View.VISIBLE);
			holderView.btn_right.setText("接单");
		}else if (4 == orderState) {
			// 状态 4 不显示状态图标
			holderView.img_order_state.setBackgroundDrawable(null);
		}else if (6 == orderState) {
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.weit_lanhuo));
			
			holderView.btn_right.setVisibility(View.VISIBLE);
			holderView.btn_right.setText("揽货");
		}else if (11 == orderState) {
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.wei_sign));
			
			holderView.btn_right.setVisibility(View.VISIBLE);
			holderView.btn_right.setText("签收");
		}else if (7 == orderState) {
			// 签收
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.sign_over));
		}else if (9 == orderState) {
			// States 9, 10 and 12 all show deal_done.
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.deal_done));
		}else if (10 == orderState) {
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.deal_done));
		}else if (12 == orderState) {
			holderView.img_order_state.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.deal_done));
		}else {
			// Unknown states, including -1, clear the background. State 4 clears it as well.
			holderView.img_order_state.setBackgroundDrawable(null);
		}
		
		
		final int orderState2 = orderState;
		// Re-registered on every bind so the button reports the order id and state of the row now
		// shown; the state matches the label set above, 3 for 接单, 6 for 揽货, 11 for 签收.
		holderView.btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.clickRight(orderId, orderState2);
			}
		});
		
		final int payState2 = payState;
		// Also replaced on each bind; it passes the parsed order and pay states, each -1 when its
		// field was blank.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.showDetail(orderId, orderState2, payState2);
			};
		});
		return convertView;
	}
	
	class HolderView {
		TextView tv_shipper_name;
		TextView tv_time;
		TextView tv_start_place;
		TextView tv_end_place;
		TextView tv_goods_msg;
		TextView tv_money;
		Button btn_right;
		ImageView img_order_state;

	}
	
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	
	public interface HistoryDetailInterface{
		/**
		 * Receives the parsed integer states rather than their raw text.
		 */
		void showDetail(String orderId, int orderState, int payState);
		void clickRight(String orderId, int orderState);
	}
	
}
