/*
 * Hosts the electronic receipt list with two tabs, not applied and applied, and swaps a fresh list
 * fragment into bill_fram whenever a tab is chosen. dataType holds the current tab as 0 or 1 and
 * drives both the tab styling and which filter callback gets a date. Fragments register through
 * setFilterInterfaceNever or setFilterInterfaceHas. The title bar's filter popup then hands its
 * chosen date to the callback matching dataType.
 */
package com.belmelix.ynhsj.bill;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 电子回单单据列表
 * 
 */
@SuppressLint("HandlerLeak")
public class BillApplyActivity extends CommomActivity {

	/**
	 * Callback for the not-applied tab's filter date; it is kept separate from FilterInterfaceHas
	 * so that each tab's fragment registers on its own.
	 */
	interface FilterInterfaceNever {
		void filterTime(String date);
	}

	interface FilterInterfaceHas {
		void filterTime(String date);
	}

	public static String selDateTime = ""; // 筛选条件时间
	public static final int FILTER_TYPE_NEVER = 0x01; // 未申请
	public static final int FILTER_TYPE_HAS = 0x02; // 已申请
	private FragmentManager fragmentManager;
	private FrameLayout bill_fram;
	private TextView tv_never_apply;
	private TextView tv_has_apply;
	/**
	 * 0 for the not-applied tab and 1 for the applied tab; it is -1 only until init selects the
	 * first tab.
	 */
	private int dataType = -1; // 数据类型，未申请，已申请
	private Drawable selectLine;
	private NeverApplyBillFram neverApplyBillFram = null;
	private HasApplyBillFram hasApplyBillFram = null;
	private FilterInterfaceNever filterInterfaceNever;
	private FilterInterfaceHas filterInterfaceHas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bill_presentation_layout);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		tv_never_apply = (TextView) findViewById(R.id.tv_never_apply);
		tv_has_apply = (TextView) findViewById(R.id.tv_has_apply);
		bill_fram = (FrameLayout) findViewById(R.id.bill_fram);

		mTextViewTitle.setText(getResources().getString(R.string.bill_presentation));
		mTextViewEdit.setText(getResources().getString(R.string.filter));
		mTextViewEdit.setOnClickListener(this);

		// setCompoundDrawables draws a drawable at its own bounds, so they are set here from its
		// minimum size for the underline to appear.
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(), selectLine.getMinimumHeight());

		tv_never_apply.setOnClickListener(this);
		tv_has_apply.setOnClickListener(this);

		// The screen opens on the not-applied tab.
		dataType = 0;
		loadFram(dataType);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_never_apply:
				loadFram(0);
				break;
			case R.id.tv_has_apply:
				loadFram(1);
				break;
			case R.id.opreat:
				filter();
				break;
			default:
				break;
		}
	}

	/**
	 * The popup title follows the current tab. The confirm action reads AppUtils.selApplyDate and
	 * dataType at click time.
	 */
	private void filter() {
		String title = "";
		if (dataType == 0)
			title = getResources().getString(R.string.comfirm_receipt_time);
		else
			title = getResources().getString(R.string.comfirm_apply_time);
		AppUtils.showSelApplyDatePop(BillApplyActivity.this, title, bill_fram, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback for the current tab must already be registered; for tab 1,
				// HasApplyBillFram does this in its constructor.
				if (dataType == 0)
					filterInterfaceNever.filterTime(AppUtils.selApplyDate);
				else
					filterInterfaceHas.filterTime(AppUtils.selApplyDate);
			}
		});

	}

	/**
	 * Each call builds a new fragment and replaces whatever bill_fram holds, so tapping the tab
	 * that is already selected reloads its list from scratch. For the applied tab, the constructor
	 * also points the filter callback at the new instance.
	 */
	private void loadFram(int dataType) {
		fragmentManager = getSupportFragmentManager();
		this.dataType = dataType;
		switch (dataType) {
			case 0:
				tv_never_apply.setTextColor(getResources().getColor(R.color.titlebg));
				tv_has_apply.setTextColor(getResources().getColor(R.color.commomTextColor));
				tv_never_apply.setCompoundDrawables(null, null, null, selectLine);
				tv_has_apply.setCompoundDrawables(null, null, null, null);
				// A commit failure is only logged, and the tab stays styled as selected.
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					neverApplyBillFram = new NeverApplyBillFram(this);
					transaction.replace(R.id.bill_fram, neverApplyBillFram);
					transaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				tv_never_apply.setTextColor(getResources().getColor(R.color.commomTextColor));
				tv_has_apply.setTextColor(getResources().getColor(R.color.titlebg));
				tv_never_apply.setCompoundDrawables(null, null, null, null);
				tv_has_apply.setCompoundDrawables(null, null, null, selectLine);
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					hasApplyBillFram = new HasApplyBillFram(this);
					transaction.replace(R.id.bill_fram, hasApplyBillFram);
					transaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	public void setFilterInterfaceNever(FilterInterfaceNever filterInterfaceNever) {
		this.filterInterfaceNever = filterInterfaceNever;
	}

	public void setFilterInterfaceHas(FilterInterfaceHas filterInterfaceHas) {
		this.filterInterfaceHas = filterInterfaceHas;
	}

}
