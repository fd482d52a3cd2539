/*
 * Hosts two tabs that swap list fragments in one container, related_fram. Tapping a tab recolours
 * both labels, moves an underline drawable to the selected label and replaces the container with a
 * new fragment instance. The reminder tab is shown at start and is given the other tab's label, so
 * that it can switch tabs itself. Back, from the title bar or the hardware key, sets App's index
 * to 3, opens MainmenuActivity and finishes this screen.
 */
package com.belmelix.ynhsj.relatedcompany;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

public class RelatedcompanyActivity extends CommomActivity {
	
	private TextView tv_related_remind;
	private TextView tv_my_related;
	/**
	 * Underline drawn below whichever tab label is selected.
	 */
	private Drawable selectLine;
	
	private RelatedremindFrag relatedremindFrag = null;
	private MyrelatedFrag myrelatedFrag = null;
	private FragmentManager fragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.relatedcompany_layout);
		
		init();
	}
	

	private void init() {
		App.getInstance().addActivity(this);
		
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(R.string.relatedcompany_text);
		
		
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set once
		// to its minimum size before any use.
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(), selectLine.getMinimumHeight());
		
		tv_related_remind = (TextView) findViewById(R.id.tv_related_remind);
		tv_my_related = (TextView) findViewById(R.id.tv_my_related);
		
		tv_related_remind.setOnClickListener(this);
		tv_my_related.setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			relatedremindFrag = new RelatedremindFrag();
			// Passes the other tab's label to the fragment; RelatedremindFrag clicks it after a
			// confirmation succeeds, which moves the screen to that tab.
			relatedremindFrag.setMyrelatedTextView(tv_my_related);
			transaction.replace(R.id.related_fram, relatedremindFrag);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void back(){
		App.getInstance().index = 3;
		Intent intent = new Intent();
		intent.setClass(RelatedcompanyActivity.this, MainmenuActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.back_ll:
			back();
			break;
		// Each tab click creates a new fragment instance, even when that tab is already showing.
		case R.id.tv_related_remind:
			
			tv_related_remind.setTextColor(getResources().getColor(R.color.titlebg));
			tv_my_related.setTextColor(getResources().getColor(R.color.commomTextColor));
			
			tv_related_remind.setCompoundDrawables(null, null, null, selectLine);
			tv_my_related.setCompoundDrawables(null, null, null, null);
			
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				relatedremindFrag = new RelatedremindFrag();
				relatedremindFrag.setMyrelatedTextView(tv_my_related);
				transaction.replace(R.id.related_fram, relatedremindFrag);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_my_related:
			tv_related_remind.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_my_related.setTextColor(getResources().getColor(R.color.titlebg));
			
			tv_related_remind.setCompoundDrawables(null, null, null, null);
			tv_my_related.setCompoundDrawables(null, null, null, selectLine);
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// No label is passed here, because MyrelatedFrag never switches tabs.
				myrelatedFrag = new MyrelatedFrag();
				transaction.replace(R.id.related_fram, myrelatedFrag);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
			
		default:
			break;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听手机返回按钮用

		// The back key is consumed after back() runs, so no default back handling follows. Other
		// keys return false without being handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			back();
			return true;
		}

		return false;

	}
}
