/*
 * Binds bill records, each a map of server field names to values, into rows of the bill list.
 * Inflated rows are reused through a HoldView tag. The owner passes in the data list, a parallel
 * list of Boolean selections and a filter type. With FILTER_TYPE_NEVER each row shows a checkbox
 * whose changes are written into the selection list at that row's index and reported through the
 * registered CheckedChangeInterface; otherwise the checkbox is hidden and the selection list is
 * never read. Both lists are held by reference, so the owner edits them and then notifies the
 * adapter.
 */
package com.belmelix.ynhsj.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("InflateParams")
public class BillAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views on first inflation so that recycled rows skip the findViewById
	 * lookups.
	 */
	class HoldView {
		TextView tv_bill_no; // 单号
		TextView tv_bill_apply_state; // 提现状态
		CheckBox cb_select; // 选择
		TextView tv_start_city; // 始发地
		TextView tv_end_city; // 目的地
		TextView tv_loading_time; // 装货时间
		TextView tv_good_name; // 货物名称
		TextView tv_bill_money; // 单据金额
		TextView tv_bill_type; // 单据类型
	}

	/**
	 * Receives each checkbox change with its row index; it must be set before any checkbox can
	 * change in FILTER_TYPE_NEVER mode, since the row listener calls it directly.
	 */
	interface CheckedChangeInterface {
		void onChanged(int position, boolean isChecked);
	}

	/**
	 * Parallel to dataList by index and read or written only when filterType is FILTER_TYPE_NEVER,
	 * so other modes can pass null.
	 */
	private ArrayList<Boolean> selectList;
	private ArrayList<Map<String, Object>> dataList;
	private Context context;
	private int filterType;
	private CheckedChangeInterface checkedChangeInterface;

	public void setCheckedChangeInterface(CheckedChangeInterface checkedChangeInterface) {
		this.checkedChangeInterface = checkedChangeInterface;
	}

	public BillAdapter(ArrayList<Map<String, Object>> dataList, ArrayList<Boolean> selectList,
			Context context, int filterType) {
		this.dataList = dataList;
		this.selectList = selectList;
		this.context = context;
		this.filterType = filterType;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id follows the position rather than the record
		// when the data changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_item, null);
			holdView.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			holdView.tv_bill_no = (TextView) convertView.findViewById(R.id.tv_bill_no);
			holdView.tv_bill_apply_state = (TextView) convertView.findViewById(R.id.tv_bill_apply_state);
			holdView.tv_start_city = (TextView) convertView.findViewById(R.id.tv_start_city);
			holdView.tv_end_city = (TextView) convertView.findViewById(R.id.tv_end_city);
			holdView.tv_loading_time = (TextView) convertView.findViewById(R.id.tv_loading_time);
			holdView.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
			holdView.tv_bill_money = (TextView) convertView.findViewById(R.id.tv_bill_money);
			holdView.tv_bill_type = (TextView) convertView.findViewById(R.id.tv_bill_type);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		Map<String, Object> itemMap = dataList.get(position);

		// The listener is replaced on every bind so that a recycled row reports the position it
		// now shows rather than the one it was built for.
		if (filterType == BillApplyActivity.FILTER_TYPE_NEVER) {
			holdView.cb_select.setVisibility(View.VISIBLE);
			holdView.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					selectList.set(position, isChecked);
					checkedChangeInterface.onChanged(position, isChecked);
				}
			});
		} else {
			holdView.cb_select.setVisibility(View.GONE);
		}

		holdView.tv_bill_no.setText(StringUtils.isCheckNullStringObj(itemMap.get("ORDERID")));
		holdView.tv_start_city.setText(StringUtils.isCheckNullStringObj(itemMap.get("DEPARTURECITY")));
		holdView.tv_end_city.setText(StringUtils.isCheckNullStringObj(itemMap.get("ARRIVECITY")));
		holdView.tv_good_name.setText(StringUtils.isCheckNullStringObj(itemMap.get("SUMNAME")));
		// A missing or non-numeric TRADEAMOUNT leaves the amount at 0, so the row shows the money
		// label followed by formatMoney(0) instead of failing.
		double money = 0d;
		try {
			money = Double.parseDouble(StringUtils.isCheckNullStringObj(itemMap
					.get("TRADEAMOUNT")));
		} catch (Exception e) {
		}
		holdView.tv_bill_money.setText(context.getResources().getString(R.string.bill_money)
				+ AppUtils.formatMoney(money));
		
		// Only the string "1" selects the receipt-confirmation texts; any other value, including
		// an empty one, gets the presentation and return texts.
		String tradeType = StringUtils.isCheckNullStringObj(itemMap.get("TRADETYPE"));
		if("1".equals(tradeType)){
			holdView.tv_loading_time.setText(StringUtils.isCheckNullStringObj(itemMap.get("RECGENTIME"))
					+ context.getResources().getString(R.string.comfirm_receipt));
			holdView.tv_bill_type.setText(context.getResources().getString(R.string.type_of_comfirm_receipt));
		}else{
			holdView.tv_loading_time.setText(StringUtils.isCheckNullStringObj(itemMap.get("RECGENTIME"))
					+ context.getResources().getString(R.string.bill_presentation));
			holdView.tv_bill_type.setText(context.getResources().getString(R.string.type_of_comfirm_return_from));
		}
		
		// The checked state is restored after the new listener is attached. If the state changes,
		// the callback writes this position's own stored value back, rather than overwriting the
		// entry of the row this view showed before.
		if (filterType == BillApplyActivity.FILTER_TYPE_NEVER) {
			holdView.cb_select.setChecked(selectList.get(position));
			holdView.tv_bill_apply_state.setText(context.getResources().getString(
					R.string.never_apply));
		} else {
			holdView.tv_bill_apply_state.setText(context.getResources().getString(R.string.has_apply));
		}

		return convertView;
	}

}
