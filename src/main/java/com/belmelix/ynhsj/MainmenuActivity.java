/*
 * Hosts a four-tab bottom bar that swaps one fragment at a time into fragment_container and marks
 * the chosen tab with a selected icon and a title-colored label. The active tab index is kept both
 * in this activity and in App.getInstance().index. onTabClicked and onResume each take a target
 * index, replace the fragment only when it differs from currentTabIndex, and then move the
 * highlight. Tabs 1 to 3 need App's loginState and otherwise open LoginActivity. Touch events go
 * to registered listeners before normal dispatch, and a second back press within two seconds
 * exits.
 */
package com.belmelix.ynhsj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainmenuActivity extends FragmentActivity {
	//监听手机触摸屏幕
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
		}

	/**
	 * Listeners are kept in registration order. A listener registered twice is called twice, and
	 * each unregister removes only one copy.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);
	
	public FindgoodsFragment findgoodsFragment;
	private TasklistFragment tasklistFragment;
	private OrderlistFragment orderlistFragment;
	private MyselfFragment myselfFragment;
	/**
	 * Target tab for the switch in progress, from 0 to 3. It mirrors App's index, which onResume
	 * reads back.
	 */
	public int index;
	// 当前fragment的index
	private int currentTabIndex;
	/**
	 * Icons and labels are indexed by tab number 0 to 3, the same values that onTabClicked and
	 * onResume use for index.
	 */
	private ImageView[] imagebuttons;
	private TextView[] textviews;
	protected RelativeLayout rl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		//判断app被系统kill掉后，重新启动时加载首页fragment
		if (savedInstanceState != null) {
			// When the activity is recreated, App's data is read back from the bundle that
			// onSaveInstanceState filled.
			App.getInstance().loadData(savedInstanceState);
		} 
		initView();
	}

	/**
	 * Creates all four tab fragments once, and later tab switches reuse these instances. Tab 0 is
	 * highlighted here, which matches currentTabIndex's default of 0.
	 */
	private void initView() {
		App.getInstance().addActivity(this);
		App.getInstance().isStart = true;
		rl = (RelativeLayout) findViewById(R.id.rl);
		findgoodsFragment = new FindgoodsFragment();
		tasklistFragment = new TasklistFragment();
		orderlistFragment = new OrderlistFragment();
		myselfFragment=new MyselfFragment();
		myselfFragment.setRelativeLayout(rl);
		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.ib_findgood);
		imagebuttons[1] = (ImageView) findViewById(R.id.ib_task_list);
		imagebuttons[2] = (ImageView) findViewById(R.id.ib_order_list);
		imagebuttons[3] = (ImageView) findViewById(R.id.ib_myself);
		imagebuttons[0].setSelected(true);
		textviews = new TextView[4];
		textviews[0] = (TextView) findViewById(R.id.tv_findgood);
		textviews[1] = (TextView) findViewById(R.id.tv_task_list);
		textviews[2] = (TextView) findViewById(R.id.tv_order_list);
		textviews[3] = (TextView) findViewById(R.id.tv_myself);
		textviews[0].setTextColor(getResources().getColor(R.color.titlebg));
		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, findgoodsFragment).commit();
		
	}

	/**
	 * The App index is written before the login check, so a tab that redirects to LoginActivity
	 * stays pending. When this activity resumes, onResume reads that index and switches to the
	 * tab. Example: tapping re_order_list while logged out sets index 2, opens LoginActivity and
	 * returns without touching the highlight.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.re_findgood:
			App.getInstance().index = 0;
			index = 0;
			break;
		case R.id.re_task_list:
			App.getInstance().index = 1;
			index = 1;
			if(!App.getInstance().loginState){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		case R.id.re_order_list:
			App.getInstance().index = 2;
			index = 2;
			if(!App.getInstance().loginState){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		case R.id.re_myself:
			App.getInstance().index = 3;
			index = 3;
			if(!App.getInstance().loginState){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		}
		// Replacing only on a change stops a repeated tap on the current tab from rebuilding its
		// fragment. The highlight below is reapplied either way.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			switch (index) {
			case 0:
				trx.replace(R.id.fragment_container, findgoodsFragment).commit();
				break;
			case 1:
				trx.replace(R.id.fragment_container, tasklistFragment).commit();
				break;
			case 2:
				trx.replace(R.id.fragment_container, orderlistFragment).commit();
				break;
			case 3:
				trx.replace(R.id.fragment_container, myselfFragment).commit();
				break;
			}
		}
		// The old highlight is cleared before the new one is set. When both indexes are equal, the
		// second pair of calls leaves the tab selected.
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(getResources().getColor(R.color.commomTextColor));
		textviews[index].setTextColor(getResources().getColor(R.color.titlebg));
		// Updated last because the lines above still need the old value.
		currentTabIndex = index;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking: this onPageStart/onResume pair is matched by onPageEnd/onPause in
		// onPause.
		MobclickAgent.onPageStart(AppUtils.getShowActivityClassName(this));
		MobclickAgent.onResume(this);
		// Picks up a tab chosen while this activity was hidden, such as the one saved before a
		// login redirect. It then applies the same replace-and-highlight steps as onTabClicked.
		index = App.getInstance().index;
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			switch (index) {
			case 0:
				trx.replace(R.id.fragment_container, findgoodsFragment).commit();
				break;
			case 1:
				trx.replace(R.id.fragment_container, tasklistFragment).commit();
				break;
			case 2:
				trx.replace(R.id.fragment_container, orderlistFragment).commit();
				break;
			case 3:
				trx.replace(R.id.fragment_container, myselfFragment).commit();
				break;
			}
		}
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(getResources().getColor(R.color.commomTextColor));
		textviews[index].setTextColor(getResources().getColor(R.color.titlebg));
		currentTabIndex = index;
	}
	
	//依次传递触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees the event first, and super still dispatches it to the view tree
		// afterwards.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }
	
 // 按两次退出
    private long exitTime = 0;
    /**
     * Back key-down events are always consumed, and any other key returns false. Example: a first
     * press at 10000 ms is more than 2000 ms after exitTime 0, so it shows the hint and stores
     * 10000. A press at 11500 is only 1500 ms later, so it exits.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShort(R.string.trips_exitapp);
                exitTime = System.currentTimeMillis();
            } else {
				// The shared tab index is reset to 0 before exit so it no longer points at the
				// previously chosen tab.
				App.getInstance().index = 0;
                App.getInstance().exit();
            }
            return true;
        }
        return false;
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// App writes its data into the bundle before super saves view state. onCreate and
		// onRestoreInstanceState read it back with loadData.
		App.getInstance().saveData(outState);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			App.getInstance().loadData(savedInstanceState);
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppUtils.getShowActivityClassName(this));
		MobclickAgent.onPause(this);
	}
}
