/*
 * Feeds a ViewPager with picture pages. Each page inflates showpicture and loads the map's picUrl
 * into its ImageView through the shared Universal Image Loader instance. A tap hands the row's
 * linkUrl and title to the LookDetailInterface set by the caller. Pages are added to the pager in
 * instantiateItem and removed in destroyItem, and the page view itself serves as the key object.
 * setLookDetailInterface has to be called before a picture that has a link is tapped.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/* 
 * @ClassName ImageAdapter.java
 * @Description PAGER显示图片特效
 * 
 */
public class ImageAdapter extends PagerAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> data;

	private ImageLoader imageLoader = null; // 下载网络图片框架
	private DisplayImageOptions options = null; // 下载网络图片配置信息
	private LookDetailInterface lookDetailInterface = null; // 查看详情接口

	public ImageAdapter(Context ct, List<HashMap<String, Object>> pcPictures) {
		this.mContext = ct;
		data = pcPictures;

		// These options are shared by every page: defaultpic for empty URIs and failed loads,
		// memory and disc caching, and a custom displayer.
		imageLoader = ImageLoader.getInstance();
		// 下载网络图片时的配置信息
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaultpic).showImageOnFail(R.drawable.defaultpic).cacheInMemory().cacheOnDisc().displayer(new BitmapDisplayer() {
			@Override
			public Bitmap display(Bitmap bm, ImageView imageView) {
				// 定义Matirx对象
				Matrix matrix = new Matrix();
				// The displayer passes the whole bitmap through Bitmap.createBitmap with an
				// identity Matrix and filtering on, then sets the result on the ImageView itself,
				// so no scaling or rotation is applied to the pixels.
				int bmHeight = bm.getHeight();
				int bmWidth = bm.getWidth();
				imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true));
				return null;
			}
		}).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page view as its key, so an identity comparison is
		// enough to match a page to its object.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// instantiateItem adds a new view each time, so the destroyed page's view is always removed.
		ViewPager pViewPager = ((ViewPager) container);
		pViewPager.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View output = null;
		try {
			// Inflated with attachToRoot false so the container's layout params are applied, and
			// the view is attached explicitly by addView further down.
			output = LayoutInflater.from(mContext).inflate(R.layout.showpicture, container, false);
			final ImageView picture = (ImageView) output.findViewById(R.id.picture);

			// 异步下载网络图片
			imageLoader.displayImage(StringUtils.isCheckNullStringObj(data.get(position).get("picUrl")), picture, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String s, View view) {
					// The default picture is set as the background while loading and again after a
					// failure or cancellation. A completed load sets its bitmap through the
					// displayer in front of that background, so the completion callback is empty.
					picture.setBackgroundResource(R.drawable.defaultpic);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					picture.setBackgroundResource(R.drawable.defaultpic);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap loadedImage) {}

				@Override
				public void onLoadingCancelled(String s, View view) {
					picture.setBackgroundResource(R.drawable.defaultpic);
				}
			});

			// The page index is stored as the view id so that the click listener can find the row
			// again from v.getId(). For example, the third page has id 2 and reads data.get(2).
			picture.setId(position);
			//添加图片的链接
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens when linkUrl is absent or when StringUtils.isNotNull rejects
					// it. A missing title is passed as an empty string.
					if (data.get(v.getId()).get("linkUrl") == null) {
						
					} else {
						if (StringUtils.isNotNull(StringUtils.isCheckNullStringObj(data.get(v.getId()).get("linkUrl")))) {
							if (data.get(v.getId()).get("title") == null) {
								lookDetailInterface.showDetail(StringUtils.isCheckNullStringObj(data.get(v.getId()).get("linkUrl")), "");
							} else {
								lookDetailInterface.showDetail(StringUtils.isCheckNullStringObj(data.get(v.getId()).get("linkUrl")), StringUtils.isCheckNullStringObj(data.get(v.getId()).get("title")));
							}
						}
					}
				}
			});
			Log.e("position", position + "");
			((ViewPager) container).addView(output, 0);
		} catch (Exception ex) {
			// When anything throws, the trace is printed and output is returned as it stands,
			// which is null if inflation itself failed.
			ex.printStackTrace();
		}
		return output;
	}

	// 为viewPage设置接口
	public void setLookDetailInterface(LookDetailInterface lookDetailInterface) {
		// Stores the single callback that every page's click listener uses.
		this.lookDetailInterface = lookDetailInterface;
	}

	// 为viewPage设置接口
	public interface LookDetailInterface {
		void showDetail(String url, String title);
	}
}
