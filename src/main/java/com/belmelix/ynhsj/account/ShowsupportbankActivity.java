/*
 * Lists the supported banks in two TableView widgets: national banks in the first and city and
 * regional banks in the second. Both are filled from fixed names in init. The activity registers
 * itself through App.addActivity.
 */
package com.belmelix.ynhsj.account;

import android.os.Bundle;

import com.android.widget.TableView;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

public class ShowsupportbankActivity extends CommomActivity {
	private TableView tabView_bank;
	private TableView tabView_cityBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.showsupportbank);
		init();
	}
	
	private void init(){
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.supportbank_text));
		tabView_bank = (TableView) findViewById(R.id.tabView_bank);
		tabView_cityBank = (TableView) findViewById(R.id.tabView_cityBank);
		// Each addContent call supplies one or two names, so the first table gets 15 names over 8
		// calls and the second gets 24 names over 12. Each chain begins with clearTableContents
		// and ends with refreshTable.
		tabView_bank.clearTableContents()
		.addContent("邮政储蓄总局","华夏银行")
		.addContent("工商银行","民生银行")
		.addContent("农商银行","广发银行")
		.addContent("中国银行","招商银行")
		.addContent("建设银行","兴业银行")
		.addContent("交通银行","上海浦东发展银行")
		.addContent("中信银行","平安银行")
		.addContent("中国光大银行")
		.refreshTable();
		
		tabView_cityBank.clearTableContents()
		.addContent("渤海银行","齐商银行")
		.addContent("上海银行","重庆银行")
		.addContent("北京银行","哈尔滨银行")
		.addContent("宁波银行","西安银行")
		.addContent("温州银行","台州银行")
		.addContent("广州市商业银行","长沙银行")
		.addContent("汉口银行","包商银行")
		.addContent("大连银行","龙江银行")
		.addContent("杭州银行","德阳银行")
		.addContent("乌鲁木齐市商业银行","北京农商银行")
		.addContent("天津银行","浙商银行")
		.addContent("珠海华润银行","浙江省农村信用社借记卡")
		.refreshTable();
	}
}
