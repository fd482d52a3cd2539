/*
 * Full-screen picture browser. It reads a list of image strings and a start index from the
 * launching Intent, shows the images in a HackyViewPager through ImagePagerAdapter, and opens on
 * that index, or 0 when the extra is absent.
 */
package com.android.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.browsepicture.HackyViewPager;
import com.android.browsepicture.ImagePagerAdapter;
import com.belmelix.ynhsj.R;

import java.util.List;

public class ImageShow extends FragmentActivity {
	
	private HackyViewPager mPager;
	private int pagerPosition;
	private List<String> localImages;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show_layout); 
		
		init();
	}
	private void init(){
		pagerPosition = getIntent().getIntExtra("pagerPosition", 0);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        localImages = (List<String>) getIntent().getSerializableExtra("images");
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), localImages);
        mPager.setAdapter(mAdapter);
        // setCurrentItem comes after setAdapter because ViewPager ignores it while it has no
        // adapter with items.
        mPager.setCurrentItem(pagerPosition);
	}
	
}
