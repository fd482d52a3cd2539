/*
 * Hosts a horizontally scrollable bar of seven order tabs and swaps the matching list fragment
 * into R.id.fram_order when a tab is checked. onCreate calls init, initView and setListener in
 * that order. init looks up the views and shows AllFragment. initView sizes the indicator and
 * builds one RadioButton per tabTitle entry. setListener then slides the indicator, scrolls the
 * bar and calls changePage. Each button's id equals its index, so the checked id serves both as a
 * child index and as the tab position.
 */
package com.belmelix.ynhsj.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.widget.SyncHorizontalScrollView;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/***
 * 我的订单
 * **/
@SuppressLint("InflateParams")
public class MyOderActivity extends CommomActivity {

	private RelativeLayout rl_nav;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	private LayoutInflater mInflater;
	private int indicatorWidth;
	/**
	 * Holds the x offset where the indicator now sits. It is the start of the next slide animation
	 * and is updated to the new tab's left edge afterwards.
	 */
	private int currentIndicatorLeft = 0;
	private FragmentManager fragmentManager;
	public static final String ARGUMENTS_NAME = "arg";
	/**
	 * The order of these titles must match the cases in changePage, because a tab's index picks
	 * its fragment.
	 */
	public static String[] tabTitle = { "全部", "待接单", "待揽货", "待签收", "已签收",
			"交易完成", "已取消" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.my_order_activity_layout);
		init();
		initView();
		setListener();
	}

	/***
	 * 设置监听
	 */
	private void setListener() {
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Ids 0 to 6 map to existing children; any other id gives null and the
						// change is ignored.
						if (rg_nav_content.getChildAt(checkedId) != null) {
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							// 执行位移动画
							iv_nav_indicator.startAnimation(animation);
							// 参考系的左边距
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Scrolls so the checked tab sits two tab widths from the left edge.
							// With 270 px tabs, checking tab 4 scrolls to 1080 − 540 = 540. For
							// tabs 0 and 1 the target is the negative of tab 2's left edge.
							mHsv.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) rg_nav_content
													.getChildAt(2)).getLeft(),
									0);
							changePage(checkedId);
						}
					}
				});

	}

	/***
	 * 初始化指示器和标签栏
	 * **/
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is a quarter of the screen wide, so four fit at once. The indicator is a sixth
		// wide and is centred in its tab by a left margin of (width/4 − width/6)/2: on a 1080 px
		// screen that gives 270 px tabs, a 180 px indicator and a 45 px margin. Its top margin
		// places it below the radio group.
		indicatorWidth = dm.widthPixels / 4;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels / 6,
				iv_nav_indicator.getLayoutParams().height);

		lp.setMargins((indicatorWidth - dm.widthPixels / 6) / 2,
				rg_nav_content.getLayoutParams().height, 0, 0);
		iv_nav_indicator.setLayoutParams(lp);
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();

	}

	/***
	 * 初始化标签项
	 */
	private void initNavigationHSV() {
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			// The button is inflated without a parent, so the layout params set below alone decide
			// its size: indicatorWidth wide and full height.
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id is set to the loop index, which the listener and changePage rely on to map a
			// checked id back to a tab.
			rb.setId(i);
			rb.setText(tabTitle[i]);

			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
		((RadioButton) rg_nav_content.getChildAt(0)).setChecked(true);
	}

	/***
	 * 初始化
	 * **/
	private void init() {
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(R.string.myOrder));
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		fragmentManager = getSupportFragmentManager();
		// An exception from the transaction is printed and startup continues.
		try {
			// 开启Fragment事务
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			AllFragment allFragment = new AllFragment();
			transaction.replace(R.id.fram_order, allFragment);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 改变页面
	 * **/
	private void changePage(int position) {
		// Each case creates a new fragment instance to replace fram_order's contents, so nothing
		// is kept from the earlier tab's fragment; ids outside 0 to 6 change nothing.
		switch (position) {
		case 0:

			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				AllFragment allFragment = new AllFragment();
				transaction.replace(R.id.fram_order, allFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				WeitAcceptFragment weitAcceptFram = new WeitAcceptFragment();
				transaction.replace(R.id.fram_order, weitAcceptFram);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				WeitLanhuoFragment weitLanhuoFragment = new WeitLanhuoFragment();
				transaction.replace(R.id.fram_order, weitLanhuoFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				WeitSignFragment weitSignFragment = new WeitSignFragment();
				transaction.replace(R.id.fram_order, weitSignFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				HasSignFragment hasSignFragment = new HasSignFragment();
				transaction.replace(R.id.fram_order, hasSignFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				DealOverFragment dealOverFragment = new DealOverFragment();
				transaction.replace(R.id.fram_order, dealOverFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				// 开启Fragment事务
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				HasCancelFragment hasCancelFragment = new HasCancelFragment();
				transaction.replace(R.id.fram_order, hasCancelFragment);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

}
