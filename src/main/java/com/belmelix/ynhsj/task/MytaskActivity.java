/*
 * Hosts the task lists under a row of four tabs built at runtime, with a sliding indicator below
 * them. onCreate looks up the views and shows AllTaskFragment first, then sizes the indicator and
 * builds the tabs, and only then attaches the tab listener. Each tab's id is its index. A change
 * of checked tab moves the indicator, scrolls the tab row and puts a new fragment for that index
 * into fram_task.
 */
package com.belmelix.ynhsj.task;

import android.annotation.SuppressLint;
import android.content.Context;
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

@SuppressLint("InflateParams")
public class MytaskActivity extends CommomActivity {

	private RelativeLayout rl_nav;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	
	private LayoutInflater mInflater;

	public static final String ARGUMENTS_NAME = "arg";
	/**
	 * Tab labels in display order; index i becomes radio button id i and selects case i in
	 * changePage.
	 */
	public static String[] tabTitle = { "全部","待揽货","待签收", "已签收" };
	
	/**
	 * Width of one tab: a quarter of the screen width, so the four tabs fill it.
	 */
	private int indicatorWidth;
	/**
	 * Left edge the indicator was last animated to; the next animation starts from here.
	 */
	private int currentIndicatorLeft = 0;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.my_task_list_layout);
		// Order matters: init finds the views that initView sizes. The listener is attached only
		// after initNavigationHSV checks the first tab, so that check does not reach changePage,
		// and init puts AllTaskFragment in place instead.
		init();
		initView();
		setListener();
	}
	
	private void setListener(){
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id doubles as the child index, since initNavigationHSV sets each
				// button's id to its position.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
							0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					// Keeps the indicator at the animation's end position after the 100 ms move
					// from currentIndicatorLeft.
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator.startAnimation(animation);
					// The scroll target is the checked tab's left minus the third tab's left, or 0
					// minus it for the first two tabs. With 270-pixel tabs starting at 0, tab 3
					// scrolls to 270, tab 2 to 0, and tabs 0 and 1 to -540.
					mHsv.smoothScrollTo(((checkedId > 1) ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
					currentIndicatorLeft = ((RadioButton) rg_nav_content
							.getChildAt(checkedId)).getLeft();
					changePage(checkedId);
				}
			}
		});
	}
	
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / 4;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels / 6,
				iv_nav_indicator.getLayoutParams().height);
		// Centres an indicator one sixth of the screen wide under a quarter-width tab. At 1080
		// pixels the tab is 270, the indicator 180 and the left margin 45; the top margin equals
		// the tab row height, placing the indicator below the tabs.
		lp.setMargins((indicatorWidth - dm.widthPixels / 6) / 2,
				rg_nav_content.getLayoutParams().height, 0, 0);
		iv_nav_indicator.setLayoutParams(lp);

		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		// With four titles this check holds, so the right arrow is hidden.
		if (tabTitle.length<=4) {
			iv_nav_right.setVisibility(View.GONE);
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
	}
	
	private void initNavigationHSV()

	{

		RadioButton rb = null;

		rg_nav_content.removeAllViews();

		for (int i = 0; i < tabTitle.length; i++)

		{

			rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item,
					null);

			// Id equals position, which the check listener relies on to find the button and choose
			// the page.
			rb.setId(i);

			rb.setText(tabTitle[i]);

			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));

			rg_nav_content.addView(rb);

		}

		// （默认）初始化页面选中第一项

		((RadioButton) rg_nav_content.getChildAt(0)).setChecked(true);

	}
	
	private void init() {
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(R.string.mytask_text));
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		
		// 创建fragmentManager
		fragmentManager = getSupportFragmentManager();
		// 初始化配送单分类显示为全部
		try {
			// Any exception from building or committing the transaction is printed and otherwise
			// ignored.
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			
			AllTaskFragment allTaskFragment=new AllTaskFragment();
			
			// 替换fragment
			fragmentTransaction.replace(R.id.fram_task, allTaskFragment);
			// commit 不进行addInStack因为add的话返回键会返回上一个fragment
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void changePage(int position) {
		// Every switch builds a new fragment and replaces whatever fram_task holds, so the chosen
		// list is rebuilt rather than reused; positions outside 0 to 3 change nothing.
		switch (position) {
		case 0:
			try {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				
				AllTaskFragment allTaskFragment=new AllTaskFragment();
				
				// 替换fragment
				fragmentTransaction.replace(R.id.fram_task, allTaskFragment);
				// commit 不进行addInStack因为add的话返回键会返回上一个fragment
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				
				WeitLanhuoTaskFragment weitLanhuoTaskFragment=new WeitLanhuoTaskFragment();
				
				// 替换fragment
				fragmentTransaction.replace(R.id.fram_task, weitLanhuoTaskFragment);
				// commit 不进行addInStack因为add的话返回键会返回上一个fragment
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				
				WeitSignTaskFragment weitSignTaskFragment=new WeitSignTaskFragment();
				
				// 替换fragment
				fragmentTransaction.replace(R.id.fram_task, weitSignTaskFragment);
				// commit 不进行addInStack因为add的话返回键会返回上一个fragment
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				
				HasSignTaskFragment hasSignTaskFragment=new HasSignTaskFragment();
				
				// 替换fragment
				fragmentTransaction.replace(R.id.fram_task, hasSignTaskFragment);
				// commit 不进行addInStack因为add的话返回键会返回上一个fragment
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
