/*
 * Binds each invitation record map to a recycled row, showing the masked phone number, the time,
 * the audit state text and the formatted money amount. A ViewHolder kept in the row tag saves
 * repeated view lookups.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

import java.util.List;
import java.util.Map;

/**
 * 我的邀请：邀请记录列表。每行：被邀请人手机号 regeditMobile、时间 benefitCreatedTime、
 * 被邀请人认证状态 auditFlag（0 待认证，1 已认证，2 认证中，3 认证失败）、收益 benefitMoney。
 */
@SuppressLint("InflateParams")
public class TotalrevenueinfoAdapter extends BaseAdapter {

	/**
	 * The array index equals the auditFlag value, from 0 to 3.
	 */
	private static final int[] AUDIT_STATES = { R.string.wait_authrity, R.string.authrity_over,
			R.string.authriting, R.string.authrity_fail };

	private Context context;
	private List<Map<String, Object>> data;

	public TotalrevenueinfoAdapter(Context context, List<Map<String, Object>> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.totalrevenueinfo_list, null);
			holderView.txt_showInvitee = (TextView) convertView.findViewById(R.id.txt_showInvitee);
			holderView.txt_showTime = (TextView) convertView.findViewById(R.id.txt_showTime);
			holderView.txt_showState = (TextView) convertView.findViewById(R.id.txt_showState);
			holderView.txt_showMoney = (TextView) convertView.findViewById(R.id.txt_showMoney);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		// An 11-digit number shows as "138****5678"; any other length shows unchanged.
		holderView.txt_showInvitee.setText(StringUtils.showPhoneNum(StringUtils.isCheckNullStringObj(item.get("regeditMobile"))));
		holderView.txt_showTime.setText(StringUtils.isCheckNullStringObj(item.get("benefitCreatedTime")));
		String auditFlag = StringUtils.isCheckNullStringObj(item.get("auditFlag"));
		// Cleared first, so a recycled row does not keep the state from an earlier item when
		// auditFlag is not 0 to 3.
		holderView.txt_showState.setText("");
		for (int i = 0; i < AUDIT_STATES.length; i++) {
			// Compares text, so a flag of "1" or the Integer 1 both match index 1, while "01"
			// matches nothing.
			if (auditFlag.equals(String.valueOf(i))) {
				holderView.txt_showState.setText(AUDIT_STATES[i]);
			}
		}
		// The amount text fills the showmoney_text format string.
		holderView.txt_showMoney.setText(String.format(context.getString(R.string.showmoney_text),
				AppUtils.formatMoney(StringUtils.isCheckNullStringObj(item.get("benefitMoney")))));
		return convertView;
	}

	class HolderView {
		TextView txt_showInvitee;
		TextView txt_showTime;
		TextView txt_showState;
		TextView txt_showMoney;
	}
}
