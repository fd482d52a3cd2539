/*
 * Shows an image from a URL or a local path through the shared ImageLoader, caching it in memory
 * and on disk.
 */
package com.android.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络或本地图片（ImageLoader 由 App 初始化）
 */
public class ImageLoaderUtils {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	/**
	 * url 为 http 地址，或本地文件的绝对路径（补上 file://）
	 */
	public static void displayImage(String url, ImageView imageView) {
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
