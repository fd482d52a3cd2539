/*
 * Hosts the signing screen with three tab labels above one fragment container, sign_fram. init
 * shows NomalSignFrag first. onClick recolours the labels, moves the underline drawable and swaps
 * in a new fragment for the chosen tab. Each fragment gets the inherited rl through
 * setRelativeLayout.
 */
package com.belmelix.ynhsj.order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 签收
 * 
 */
public class SignActivity extends CommomActivity {
	private TextView tv_sign_nomal, tv_sign_abnomal, tv_sign_refuse;
	private NomalSignFrag nomalSignFrag = null;
	private AbNomalSignFrag abNomalSignFrag = null;
	private FragmentManager fragmentManager;
	/**
	 * Underline drawn under the selected tab label.
	 */
	private Drawable selectLine;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.sign_layout);
		init();
	}

	private void init() {
		App.getInstance().addActivity(SignActivity.this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("签收");
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		// Bounds are set once here because setCompoundDrawables draws with the drawable's own
		// bounds and does not size it.
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(),
				selectLine.getMinimumHeight());
		tv_sign_nomal = (TextView) findViewById(R.id.tv_sign_nomal);
		tv_sign_abnomal = (TextView) findViewById(R.id.tv_sign_abnomal);
		tv_sign_refuse = (TextView) findViewById(R.id.tv_sign_refuse);
		tv_sign_nomal.setOnClickListener(this);
		tv_sign_abnomal.setOnClickListener(this);
		tv_sign_refuse.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		// The normal-sign fragment is placed first, matching the default selected tab.
		try {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			nomalSignFrag = new NomalSignFrag();
			nomalSignFrag.setRelativeLayout(rl);
			transaction.replace(R.id.sign_fram, nomalSignFrag);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// tv_sign_refuse has this listener but no case, so its clicks reach only super.onClick.
		switch (v.getId()) {
		case R.id.tv_sign_nomal:
			tv_sign_nomal.setTextColor(getResources().getColor(
					R.color.titlebg));
			tv_sign_abnomal.setTextColor(getResources().getColor(
					R.color.commomTextColor));
			tv_sign_refuse.setTextColor(getResources().getColor(
					R.color.commomTextColor));
			tv_sign_nomal.setCompoundDrawables(null, null, null, selectLine);
			tv_sign_abnomal.setCompoundDrawables(null, null, null, null);
			tv_sign_refuse.setCompoundDrawables(null, null, null, null);
			try {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// A new fragment is created on every tab click and replaces whatever sign_fram
				// held, so earlier fragment state is not reused.
				nomalSignFrag = new NomalSignFrag();
				nomalSignFrag.setRelativeLayout(rl);
				transaction.replace(R.id.sign_fram, nomalSignFrag);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sign_abnomal:
			tv_sign_nomal.setTextColor(getResources().getColor(
					R.color.commomTextColor));
			tv_sign_abnomal.setTextColor(getResources().getColor(
					R.color.titlebg));
			tv_sign_refuse.setTextColor(getResources().getColor(
					R.color.commomTextColor));
			tv_sign_nomal.setCompoundDrawables(null, null, null, null);
			// Only the abnormal tab gets the underline; the other two labels lose theirs.
			tv_sign_abnomal.setCompoundDrawables(null, null, null, selectLine);
			tv_sign_refuse.setCompoundDrawables(null, null, null, null);
			try {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				abNomalSignFrag = new AbNomalSignFrag();
				abNomalSignFrag.setRelativeLayout(rl);
				transaction.replace(R.id.sign_fram, abNomalSignFrag);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
