/*
 * Shows a swipeable series of full-screen guide images. The enter button stores the current
 * version name in memory and in preferences, opens the main menu and finishes this screen. The
 * pager adapter builds one ImageView per page on demand and removes it when the pager discards the
 * page.
 */
package com.belmelix.ynhsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.constants.Constants;
import com.android.utils.AppUtils;
import com.android.utils.SharedpreferencesUtils;

/**
 * 引导页：安装或升级后第一次启动时显示。点击进入后记下当前版本号，以后启动直接进主界面。
 */
public class GuidescreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Page order and count come from this array; adding a drawable adds a page.
	 */
	private static final int[] GUIDE_PICS = { R.drawable.guidepic1, R.drawable.guidepic2, R.drawable.guidepic3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidescreen);
		// Registering lets App.exit finish this screen together with the others.
		App.getInstance().addActivity(this);
		ViewPager showGuidePic = (ViewPager) findViewById(R.id.showGuidePic);
		showGuidePic.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_PICS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuidescreenActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(GUIDE_PICS[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Detaches the page view created in instantiateItem so discarded pages are not
				// kept in the container.
				container.removeView((View) object);
			}
		});
		Button enter = (Button) findViewById(R.id.enter);
		enter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 记下看过引导页的版本，SplashscreenActivity 以此判断是否再显示引导页
		App.getInstance().versionNum = AppUtils.getVersionName(this);
		SharedpreferencesUtils.put(this, Constants.SETTING_INFOS, Constants.VERSIONNUM, App.getInstance().versionNum);
		Intent intent = new Intent();
		intent.setClass(this, MainmenuActivity.class);
		startActivity(intent);
		finish();
	}
}
