/*
 * Binds each transaction record map to a reused row of transaction_detail_list_item, showing
 * serial number, creation time, a signed and coloured amount, a transaction-type label and a
 * status label. getView parses TYPE, BUSTYPE and FLAG into integers, with -1 as the default when a
 * string is empty. It maps each code through an if-chain, and any unmatched value gets a fallback
 * label. The amount view's default colours are captured once per inflated row, so a row reused
 * after an income or expense item can be reset.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class TransactionDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	class HolderView{
		TextView tv_serial_number;
		TextView tv_create_time;
		TextView tv_transaction_type;
		TextView tv_amount_yuan;
		TextView tv_payment_state;
		/**
		 * Colours the amount view had straight after inflation; they restore the layout colour for
		 * rows whose TYPE is neither 1 nor 2.
		 */
		ColorStateList defaultAmountColors;
		
	}
	public TransactionDetailAdapter(Context context,List<Map<String, Object>> data) {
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
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView=null;
		if (convertView==null) {
			holderView=new HolderView();
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView= inflater.inflate(R.layout.transaction_detail_list_item, null);
			holderView.tv_serial_number=(TextView) convertView.findViewById(R.id.tv_serial_number);
			holderView.tv_create_time=(TextView) convertView.findViewById(R.id.tv_create_time);
			holderView.tv_transaction_type=(TextView) convertView.findViewById(R.id.tv_transaction_type);
			holderView.tv_amount_yuan=(TextView) convertView.findViewById(R.id.tv_amount_yuan);
			// Read before any bind calls setTextColor, so it holds the layout's own colours and
			// not a previous item's.
			holderView.defaultAmountColors=holderView.tv_amount_yuan.getTextColors();
			holderView.tv_payment_state=(TextView) convertView.findViewById(R.id.tv_payment_state);
			convertView.setTag(holderView);
		}else {
			holderView=(HolderView) convertView.getTag();
		}
		Map<String, Object>itemMap=data.get(position);
		holderView.tv_serial_number.setText(StringUtils.isCheckNullStringObj(itemMap.get("SERIALNO")));
		holderView.tv_create_time.setText(StringUtils.isCheckNullStringObj(itemMap.get("CREATEDTIME")));
		String busTypeStr=StringUtils.isCheckNullStringObj(itemMap.get("BUSTYPE"));
		String flagStr=StringUtils.isCheckNullStringObj(itemMap.get("FLAG"));
		String typeStr=StringUtils.isCheckNullStringObj(itemMap.get("TYPE"));
		int busType = -1;
		int flag  = -1;
		int type = -1;
		// Each code stays -1 when its string is empty and so reaches the else branches; a
		// non-numeric string makes Integer.parseInt throw NumberFormatException.
		if (!StringUtils.isNull(busTypeStr)) {
			busType=Integer.parseInt(busTypeStr);
		}
		if (!StringUtils.isNull(flagStr)) {
			flag=Integer.parseInt(flagStr);
		}
		if (!StringUtils.isNull(typeStr)) {
			type=Integer.parseInt(typeStr);
		}
		// TYPE picks the sign and colour: 1 prefixes +, 2 prefixes -, and any other code shows no
		// sign. AMOUNT is parsed as a double and formatted to two decimals, so 12.5 gives +12.50
		// for income; a non-numeric AMOUNT, empty included, makes Double.parseDouble throw.
		if (1==type) {//收入
			holderView.tv_amount_yuan.setTextColor(context.getResources().getColor(R.color.titlebg));
			holderView.tv_amount_yuan.setText("+"+new DecimalFormat("0.00").format(Double.parseDouble(StringUtils.isCheckNullStringObj(itemMap.get("AMOUNT")))));
		}else if (2==type) {//支出
			holderView.tv_amount_yuan.setTextColor(context.getResources().getColor(R.color.orange_deep));
			holderView.tv_amount_yuan.setText("-"+new DecimalFormat("0.00").format(Double.parseDouble(StringUtils.isCheckNullStringObj(itemMap.get("AMOUNT")))));
		}else {
			// Every branch sets a colour, so a recycled row never keeps the previous item's green
			// or orange.
			holderView.tv_amount_yuan.setTextColor(holderView.defaultAmountColors);
			holderView.tv_amount_yuan.setText(new DecimalFormat("0.00").format(Double.parseDouble(StringUtils.isCheckNullStringObj(itemMap.get("AMOUNT")))));
		}
		// BUSTYPE codes 1 to 7 map to fixed labels; any other code, including the -1 default,
		// shows the fallback label.
		if (1==busType) {//支付
			holderView.tv_transaction_type.setText("支付");
		}else if (2==busType) {//充值
			holderView.tv_transaction_type.setText("充值");
		}else if (3==busType) {//提现
			holderView.tv_transaction_type.setText("提现");
		}else if (4==busType) {//确认收货
			holderView.tv_transaction_type.setText("确认收货");
		}else if (5==busType) {//结算对账
			holderView.tv_transaction_type.setText("结算对账");
		}else if (6==busType) {//邀请奖励
			holderView.tv_transaction_type.setText("邀请奖励");
		}else if (7==busType) {//确认回单
			holderView.tv_transaction_type.setText("确认回单");
		}else {
			holderView.tv_transaction_type.setText("其他");
		}
		// FLAG works the same way: codes 1 to 3 map to status labels, and anything else, including
		// -1, gets the fallback.
		if (1==flag) {//流水状态：1，成功
			holderView.tv_payment_state.setText("成功");
		}else if (2==flag) {//流水状态：2，失败
			holderView.tv_payment_state.setText("失败");
		}else if (3==flag) {//流水状态：3，审核中
			holderView.tv_payment_state.setText("审核中");
		}else {
			holderView.tv_payment_state.setText("其他");
		}
		//不能点击
		convertView.setClickable(false);
		return convertView;
	}
}
