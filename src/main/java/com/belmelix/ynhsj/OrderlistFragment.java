/*
 * Order tab with three sub-tabs: pending acceptance, pending pickup and pending signature. Each is
 * backed by its own child fragment placed in order_fram. initContent finds the views, hides the
 * back button, sets the title and sizes the underline drawable, then opens sub-tab 0. Label clicks
 * go through onClick to loadFram with 0, 1 or 2. loadFram recolors the three labels, moves the
 * underline to the chosen one and replaces the child fragment with a freshly created instance.
 */
package com.belmelix.ynhsj;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.order.WeitAcceptFragment;
import com.belmelix.ynhsj.order.WeitLanhuoFragment;
import com.belmelix.ynhsj.order.WeitSignFragment;

public class OrderlistFragment extends CommomFragment implements View.OnClickListener {
	private TextView tv_weit_orders;
	private TextView tv_weit_lanhuo;
	private TextView tv_weit_sign;
	private LinearLayout back_ll;
	private FragmentManager fragmentManager;
	/**
	 * Sub-tab currently shown, 0 to 2; it stays -1 until initContent runs.
	 */
	private int dataType = -1;
	/**
	 * One underline drawable shared by the three labels, and only one label holds it at a time.
	 */
	private Drawable selectLine;
	private TextView title;
	
	/**
	 * Each of these is replaced by a new instance every time loadFram opens its sub-tab, so
	 * earlier fragment state is not reused.
	 */
	private WeitAcceptFragment weitAcceptFram = null;//待接单列表
	private WeitLanhuoFragment weitLanhuoFram = null;//待揽货列表
	private WeitSignFragment weitSignFram = null;//待签收列表


	/**
	 * Layout resource that this fragment reports through the overridden getFlagmentLayout.
	 */
	@Override
	public int getFlagmentLayout() {
		return R.layout.order_list_home_layout;
	}

	@Override
	public void initContent() {
		CommomFragment.newInstance(getActivity());
		initRequestHandler(getActivity());
		tv_weit_orders = (TextView) mLeak.findViewById(R.id.tv_weit_orders);
		tv_weit_lanhuo = (TextView) mLeak.findViewById(R.id.tv_weit_lanhuo);
		tv_weit_sign = (TextView) mLeak.findViewById(R.id.tv_weit_sign);
		back_ll = (LinearLayout) mLeak.findViewById(R.id.back_ll);
		
		title = (TextView) mLeak.findViewById(R.id.title);
		back_ll.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.my_order));
		
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		// 这一步必须有，否则不会显示。
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(), selectLine.getMinimumHeight());
				
		tv_weit_orders.setOnClickListener(this);
		tv_weit_lanhuo.setOnClickListener(this);
		tv_weit_sign.setOnClickListener(this);
		
		// Sub-tab 0 is opened by default each time initContent runs.
		dataType = 0;
		loadFram(dataType);
	}

	@Override
	public void onClick(View v) {
		// Tapping the sub-tab already shown still goes through loadFram and rebuilds its child
		// fragment.
		switch (v.getId()) {
		case R.id.tv_weit_orders:
			loadFram(0);
			break;
		case R.id.tv_weit_lanhuo:
			loadFram(1);
			break;
		case R.id.tv_weit_sign:
			loadFram(2);
			break;
		}
	}
	
	
	/**
	 * Uses the child fragment manager, so sub-tab fragments are nested inside this fragment rather
	 * than in the activity's container. Each case colors the chosen label titlebg and the other
	 * two commomTextColor. A type outside 0 to 2 still updates dataType but changes nothing on
	 * screen.
	 */
	private void loadFram(int type) {
		fragmentManager = getChildFragmentManager();
		dataType = type;
		switch (dataType) {
		case 0:
			tv_weit_orders.setTextColor(getResources().getColor(R.color.titlebg));
			tv_weit_lanhuo.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_sign.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_orders.setCompoundDrawables(null, null, null, selectLine);
			tv_weit_lanhuo.setCompoundDrawables(null, null, null, null);
			tv_weit_sign.setCompoundDrawables(null, null, null, null);
			// Any exception while building or committing the transaction is printed and not
			// rethrown, after the labels have already been restyled.
			try {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				weitAcceptFram = new WeitAcceptFragment();
				fragmentTransaction.replace(R.id.order_fram, weitAcceptFram);
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			tv_weit_orders.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_lanhuo.setTextColor(getResources().getColor(R.color.titlebg));
			tv_weit_sign.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_orders.setCompoundDrawables(null, null, null, null);
			tv_weit_lanhuo.setCompoundDrawables(null, null, null, selectLine);
			tv_weit_sign.setCompoundDrawables(null, null, null, null);
			
			try {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				weitLanhuoFram = new WeitLanhuoFragment();
				fragmentTransaction.replace(R.id.order_fram, weitLanhuoFram);
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			tv_weit_orders.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_lanhuo.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_sign.setTextColor(getResources().getColor(R.color.titlebg));
			tv_weit_orders.setCompoundDrawables(null, null, null, null);
			tv_weit_lanhuo.setCompoundDrawables(null, null, null, null);
			tv_weit_sign.setCompoundDrawables(null, null, null, selectLine);
			
			try {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				weitSignFram = new WeitSignFragment();
				fragmentTransaction.replace(R.id.order_fram, weitSignFram);
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
}
