/*
 * Binds each dispatch-task map in the list to a reused row of task_list_item, filling in company,
 * time, route, goods, vehicle and a status badge. It also wires two buttons and the row itself to
 * a HistoryDetailInterface callback. getView reads the map at the position and derives an integer
 * order state from ORDERSTATUS. From that state it picks the badge drawable, whether the buttons
 * show, and which party's contact details the left button passes on. The callback must be set
 * through setHistoryDetailInterface before any click, since all three listeners call it directly.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
public class TaskListtAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and read on every getCount, getItem and getView call rather than copied.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Caches the child views found in one inflated row and is stored as the row's tag, so a
	 * recycled row skips the findViewById lookups.
	 */
	class HolderView{
		TextView tv_company;
		TextView tv_time;
		TextView tv_start_addr;
		TextView tv_end_addr;
		TextView tv_good_name;
		TextView tv_good_volunme_and_weight;
		TextView tv_carno;
		ImageView img_state;
		Button btn_lift;
		Button btn_right;

	}
	public TaskListtAdapter(Context context,List<Map<String, Object>> data) {
		this.context=context;
		this.data=data;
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
		// The id is just the position, so it does not follow an item when the list is reordered.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView=null;
		// A null convertView means no row is free for reuse, so one is inflated and its holder
		// built; otherwise the holder saved as its tag is read back.
		if (convertView==null) {
			holderView=new HolderView();
			LayoutInflater inflater=LayoutInflater.from(context);
			// Inflated without a parent, which is what the InflateParams suppression on the class
			// covers.
			convertView= inflater.inflate(R.layout.task_list_item, null);
			holderView.tv_company=(TextView) convertView.findViewById(R.id.tv_company);
			holderView.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holderView.tv_start_addr=(TextView) convertView.findViewById(R.id.tv_start_addr);
			holderView.tv_end_addr=(TextView) convertView.findViewById(R.id.tv_end_addr);
			holderView.tv_good_name=(TextView) convertView.findViewById(R.id.tv_good_name);
			holderView.tv_good_volunme_and_weight=(TextView) convertView.findViewById(R.id.tv_good_volunme_and_weight);
			holderView.tv_carno=(TextView) convertView.findViewById(R.id.tv_carno);
			holderView.img_state=(ImageView) convertView.findViewById(R.id.img_state);
			holderView.btn_lift=(Button) convertView.findViewById(R.id.btn_lift);
			holderView.btn_right=(Button) convertView.findViewById(R.id.btn_right);
			convertView.setTag(holderView);
		}else {
			holderView=(HolderView) convertView.getTag();
		}
		final Map<String, Object>itemMap=data.get(position);
		holderView.tv_company.setText(StringUtils.isCheckNullStringObj(itemMap.get("OPCOMPANY")));
		holderView.tv_time.setText(AppUtils.formatDateTime(StringUtils.isCheckNullStringObj(itemMap.get("DISPATCHTIME"))));
		// A city string may hold the text null as one dot-separated part; removing ".null" and
		// "null." drops that part, so "Shanghai.null" becomes "Shanghai".
		holderView.tv_start_addr.setText(StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECITY")).replace(".null", "").replace("null.", ""));
		holderView.tv_end_addr.setText(StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECITY")).replace(".null", "").replace("null.", ""));
		String goodsNum=StringUtils.isCheckNullStringObj(itemMap.get("INITIALPIECE"));
		String goodsDes="";
		// The piece count is added only when present: name, two spaces, count, then unit_number,
		// e.g. "Steel  5" plus the unit. Otherwise only the goods name shows.
		if (StringUtils.isNotNull(goodsNum)) {
			goodsDes=StringUtils.isCheckNullStringObj(itemMap.get("GOODSNAME"))+"  "+StringUtils.isCheckNullStringObj(itemMap.get("INITIALPIECE"))+context.getResources().getString(R.string.unit_number);
		}else {
			goodsDes=StringUtils.isCheckNullStringObj(itemMap.get("GOODSNAME"));
		}
		holderView.tv_good_name.setText(goodsDes);
		String volum=StringUtils.isCheckNullStringObj(itemMap.get("INITIALVOLUME"));
		String weight=StringUtils.isCheckNullStringObj(itemMap.get("INITIALSUTTLE"));
		String volum_weight="";
		// Volume and weight are each added only when non-empty, and the weight part starts with a
		// space, so a row that has only a weight begins with a blank.
		if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(volum))) {
			volum_weight=StringUtils.isCheckNullStringObj(itemMap.get("INITIALVOLUME"))+context.getResources().getString(R.string.unit_volume);
		}
		if (StringUtils.isNotNull(weight)) {
			volum_weight=volum_weight+" "+StringUtils.isCheckNullStringObj(itemMap.get("INITIALSUTTLE"))+context.getResources().getString(R.string.unit_weight);
		}
		holderView.tv_good_volunme_and_weight.setText(volum_weight);
		holderView.tv_carno.setText(StringUtils.isCheckNullStringObj(itemMap.get("DISPATCHVEHICLEID")));
		//订单状态
		int orderState = -1;
		// orderState stays -1 when ORDERSTATUS is empty, which falls to the final else branch; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(itemMap.get("ORDERSTATUS")))) {
			orderState=Integer.parseInt(StringUtils.isCheckNullStringObj(itemMap.get("ORDERSTATUS")));
		}
		//订单编号
		final String orderId=StringUtils.isCheckNullStringObj(itemMap.get("ORDERID"));
		//派车单编号
		final String disPathchOrderId=StringUtils.isCheckNullStringObj(itemMap.get("DISPATCHORDERID"));
		String consignor =StringUtils.isCheckNullStringObj(itemMap.get("CUSTOMERLINKMAN"));//托运人
		String consignorMobile=StringUtils.isCheckNullStringObj(itemMap.get("CUSTOMERMOBILE"));//托运人手机
		String consignorTellphone=StringUtils.isCheckNullStringObj(itemMap.get("CUSTOMERTEL"));//托运人电话
		String consignee=StringUtils.isCheckNullStringObj(itemMap.get("SHIPTOLINKMAN"));//收货人
		String consigneeMobile=StringUtils.isCheckNullStringObj(itemMap.get("SHIPTOMOBILE"));//收货人手机
		String consigneeTellphone=StringUtils.isCheckNullStringObj(itemMap.get("SHIPTOTEL"));//收货人电话
		//联系人
		String contact="";
		String mobile="";
		String tellPhone="";
		
		// Both buttons are hidden first because a recycled row may still show them from an earlier
		// state 6 or 11 item; only those two states make them visible again.
		holderView.btn_lift.setVisibility(View.GONE);
		holderView.btn_right.setVisibility(View.GONE);
		// Each branch sets the badge, null included, so no drawable carries over from a recycled
		// row; states 7, 9, 10 and 12 share the sign_over badge.
		if (1==orderState) {//已取消
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.canle_over));
		}else if (3==orderState) {
			holderView.img_state.setBackgroundDrawable(null);
		}else if (4==orderState) {
			holderView.img_state.setBackgroundDrawable(null);
		}else if (6==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.weit_lanhuo));
			holderView.btn_lift.setVisibility(View.VISIBLE);
			holderView.btn_right.setVisibility(View.VISIBLE);
			holderView.btn_lift.setText("联系发货人");
			holderView.btn_right.setText("装车");
			// State 6 hands the consignor's details to the left button and state 11 the
			// consignee's; in every other state contact, mobile and tellPhone stay empty strings.
			contact=consignor;
			mobile=consignorMobile;
			tellPhone=consignorTellphone;
		}else if (11==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wei_sign));
			holderView.btn_lift.setVisibility(View.VISIBLE);
			holderView.btn_right.setVisibility(View.VISIBLE);
			holderView.btn_lift.setText("联系收货人");
			holderView.btn_right.setText("确认到达");
			contact=consignee;
			mobile=consigneeMobile;
			tellPhone=consigneeTellphone;
		}else if (7==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sign_over));
		}else if (9==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sign_over));
		}else if (10==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sign_over));
		}else if (12==orderState) {
			holderView.img_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sign_over));
		}else {
			holderView.img_state.setBackgroundDrawable(null);
		}
		// Final copies let the anonymous listeners capture the values chosen above. Listeners are
		// set anew on each bind, so a recycled row reports its current item.
		final String contact1=contact;
		final String mobile1=mobile;
		final String tellPhone1=tellPhone;
		final int orderState1=orderState;
		holderView.btn_lift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.clickLeft(contact1, mobile1, tellPhone1);
			}
		});
		holderView.btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.clickRight(orderId, orderState1);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A row tap passes order id, state and dispatch order id so the host can open the
				// matching detail.
				historyDetailInterface.showDetail(orderId, orderState1,disPathchOrderId);
			}
		});
		return convertView;
	}
	/**
	 * Null until setHistoryDetailInterface is called; it is read at click time, not bind time, so
	 * it may be set after the adapter is attached but before the first click.
	 */
	private HistoryDetailInterface historyDetailInterface = null;
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	/**
	 * Callbacks the host implements: showDetail for a row tap, clickRight for the action button
	 * with order id and state, clickLeft with the contact chosen for the state.
	 */
	public interface HistoryDetailInterface {
		public void showDetail(String orderId, int orderStatue,String dispatchOrderId);
		public void clickRight(String orderId, int orderStatue);
		public void clickLeft(String contact, String mobile, String tellPhone);
	}
}
