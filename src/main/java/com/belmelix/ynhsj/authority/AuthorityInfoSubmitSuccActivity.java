/*
 * Shows the success screen after real-information or vehicle authentication is submitted. It reads
 * two int extras and picks the title, the top-right action text and which of the driver or car
 * panels is visible. The top-right action closes the screen. The car button leads on to
 * CreateCarActivity.
 */
package com.belmelix.ynhsj.authority;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * description：认证信息提交成功界面
 */
public class AuthorityInfoSubmitSuccActivity extends CommomActivity {
	private Button btn_authority_car;
	private LinearLayout ll_driver;
	private LinearLayout ll_car;
	private int authoritySuccType;// 传入值 认证类型（0：真实信息认证；1：我的车辆）
	private int authorityType;// 传入值 第一次修改个人信息（0：第一次；1：不是第一次）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.authority_info_submit_success_layout);
		init();
		App.getInstance().addActivity(AuthorityInfoSubmitSuccActivity.this);
	}

	private void init() {
		btn_authority_car = (Button) findViewById(R.id.btn_authority_car);
		ll_driver = (LinearLayout) findViewById(R.id.ll_driver);
		ll_car = (LinearLayout) findViewById(R.id.ll_car);
		btn_authority_car.setOnClickListener(this);
		Intent mIntent = getIntent();
		// Both extras default to -1 when absent. Any pair outside 0/1 matches none of the branches
		// below, so the views keep their layout defaults while the top-right listener is still
		// attached.
		authorityType = mIntent.getIntExtra("authorityType", -1);
		authoritySuccType = mIntent.getIntExtra("authoritySuccType", -1);
		if (authorityType == 0 && authoritySuccType == 0) {
			// 真实信息第一次认证成功(显示我的->真实信息认证 右上角显示“跳过认证”)
			mTextViewTitle.setText(getResources().getString(R.string.real_info_authority));
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit.setText(getResources().getString(R.string.skipAuthority));
			// Only the first real-info success offers the car button, which leads straight into
			// vehicle entry.
			btn_authority_car.setVisibility(View.VISIBLE);
			ll_driver.setVisibility(View.VISIBLE);
			ll_car.setVisibility(View.GONE);
		} else if (authorityType == 0 && authoritySuccType == 1) {
			// 我的车辆第一次认证成功(显示我的->我的车辆 右上角显示“完成”)
			mTextViewTitle.setText(getResources().getString(R.string.myCar));
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit.setText(getResources().getString(R.string.over));
			btn_authority_car.setVisibility(View.GONE);
			ll_driver.setVisibility(View.GONE);
			ll_car.setVisibility(View.VISIBLE);
		} else if (authorityType == 1 && authoritySuccType == 0) {// 不是第一次认证(显示我的->真实信息认证 右上角显示“完成”)
			// 真实信息修改成功
			mTextViewTitle.setText(getResources().getString(R.string.real_info_authority));
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit.setText(getResources().getString(R.string.over));
			btn_authority_car.setVisibility(View.GONE);
			ll_driver.setVisibility(View.VISIBLE);
			ll_car.setVisibility(View.GONE);
		} else if (authorityType == 1 && authoritySuccType == 1) {// 不是第一次认证(显示我的->我的车辆 右上角显示“完成”)
			// 车辆信息修改成功
			mTextViewTitle.setText(getResources().getString(R.string.myCar));
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit.setText(getResources().getString(R.string.over));
			btn_authority_car.setVisibility(View.GONE);
			ll_driver.setVisibility(View.GONE);
			ll_car.setVisibility(View.VISIBLE);
		}
		mTextViewEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Both known authorityType values close the screen; with -1 or any other value the tap
		// does nothing.
		case R.id.opreat:
			if (authorityType == 0) {
				finish();
			} else if (authorityType == 1) {
				finish();
			}
			break;
		case R.id.btn_authority_car:
			// Forwards type 1 and the received authorityType, then finishes this screen so Back
			// does not return to it.
			Intent intent = new Intent(AuthorityInfoSubmitSuccActivity.this, CreateCarActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("authorityType", authorityType);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
