/*
 * Pages through a list of image addresses, one fragment per entry. getItem builds a fresh
 * ImageDetailFragment and passes its address under the "url" argument. That fragment inflates its
 * layout and hands the address to the shared ImageLoader with memory and disc caching. The
 * loader's callbacks then show and hide a progress bar. The state-pager base class decides when
 * fragments are created and destroyed.
 */
package com.android.browsepicture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belmelix.ynhsj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * 图片浏览：每页一张图片（网络地址或 file://），全屏显示，加载时显示进度圈。
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held as given; getCount and getItem read it on each call, so later changes to the list show
	 * up only after the adapter is told to refresh.
	 */
	private List<String> fileList;

	public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
		super(fm);
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages instead of throwing.
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		// The address travels in the arguments bundle so a fragment rebuilt by the framework still
		// knows which image to load.
		args.putString("url", fileList.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	/** 一页图片 */
	public static class ImageDetailFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			// Both caches are on, so paging back to an image can reuse the memory or disc copy
			// instead of loading it again.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
			ImageLoader.getInstance().displayImage(getArguments().getString("url"), image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The bar appears when loading starts, and each of the three ending
							// callbacks (failed, complete, cancelled) hides it again.
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
			return v;
		}
	}
}
