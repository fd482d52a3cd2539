/*
 * Shows a two-tab task screen in which each tab swaps its own child fragment into the task_fram
 * container. initContent binds the views, hides the back control, prepares the underline drawable
 * and opens tab 1. Each tab click then calls loadFram, which restyles both tabs and replaces the
 * container content with a freshly built fragment for that tab. The dataType field records the tab
 * last requested.
 */
package com.belmelix.ynhsj;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.commom.CommomFragment;
import com.belmelix.ynhsj.task.WeitLanhuoTaskFragment;
import com.belmelix.ynhsj.task.WeitSignTaskFragment;

public class TasklistFragment extends CommomFragment implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private LinearLayout back_ll;
	private TextView title;
	private TextView tv_weit_lanhuo;
	private TextView tv_weit_sign;
	private Drawable selectLine;
	
	/**
	 * Stays -1 until initContent runs; after that, every loadFram call stores its argument here
	 * before the switch, so onClick leaves it at 1 or 2.
	 */
	private int dataType = -1;
	private WeitLanhuoTaskFragment weitLanhuoTaskFragment = null;
	private WeitSignTaskFragment weitSignTaskFragment = null;

	@Override
	public int getFlagmentLayout() {
		return R.layout.task_list_home_layout;
	}

	@Override
	public void initContent() {
		newInstance(getActivity());
		initRequestHandler(getActivity());
		
		tv_weit_lanhuo = (TextView) mLeak.findViewById(R.id.tv_weit_lanhuo);
		tv_weit_sign = (TextView) mLeak.findViewById(R.id.tv_weit_sign);
		back_ll = (LinearLayout) mLeak.findViewById(R.id.back_ll);
		title = (TextView) mLeak.findViewById(R.id.title);
		
		
		back_ll.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.my_tasks));
		
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// once here from the drawable's minimum size before loadFram attaches it under a tab.
		selectLine = getResources().getDrawable(R.drawable.selectedline);
		selectLine.setBounds(0, 0, selectLine.getMinimumWidth(),selectLine.getMinimumHeight());

		
		tv_weit_lanhuo.setOnClickListener(this);
		tv_weit_sign.setOnClickListener(this);
		
		// Tab 1 opens on start, so the first screen shows a fragment in task_fram without waiting
		// for a click.
		dataType = 1;
		loadFram(dataType);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_weit_lanhuo:
			loadFram(1);
			break;
		case R.id.tv_weit_sign:
			loadFram(2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Both cases follow the same steps: the chosen tab gets the titlebg colour and the underline,
	 * the other gets the common colour and no drawable, then a new fragment instance replaces
	 * whatever task_fram holds. A repeat click on the active tab still builds and commits a new
	 * fragment.
	 */
	private void loadFram(int dataType) {
		// The child manager ties the tab fragments to this fragment's lifecycle rather than to the
		// activity's.
		fragmentManager = getChildFragmentManager();
		this.dataType = dataType;
		
		switch (this.dataType) {
		case 1:
			tv_weit_lanhuo.setTextColor(getResources().getColor(R.color.titlebg));
			tv_weit_sign.setTextColor(getResources().getColor(R.color.commomTextColor));
			
			tv_weit_lanhuo.setCompoundDrawables(null, null, null, selectLine);
			tv_weit_sign.setCompoundDrawables(null, null, null, null);
			
			// A failed transaction is only logged, so the tab stays styled as selected while the
			// earlier fragment remains in task_fram.
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				weitLanhuoTaskFragment = new WeitLanhuoTaskFragment();
				transaction.replace(R.id.task_fram, weitLanhuoTaskFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			tv_weit_lanhuo.setTextColor(getResources().getColor(R.color.commomTextColor));
			tv_weit_sign.setTextColor(getResources().getColor(R.color.titlebg));
			
			tv_weit_lanhuo.setCompoundDrawables(null, null, null, null);
			tv_weit_sign.setCompoundDrawables(null, null, null, selectLine);
			
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				weitSignTaskFragment = new WeitSignTaskFragment();
				transaction.replace(R.id.task_fram, weitSignTaskFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		}
		
	}
}
