/*
 * Shows toasts through the application context of the App singleton, so callers need no activity.
 * Every method checks the static isShow flag first and does nothing when it is false.
 */
package com.android.utils;

import android.widget.Toast;

import com.belmelix.ynhsj.App;

/**
 * Toast统一管理类
 * 
 */
public class ToastUtils
{

	private ToastUtils()
	{
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * Global switch shared by every method; setting it to false silences all toasts from this
	 * class.
	 */
	public static boolean isShow = true;

	/**
	 * 短时间显示Toast
	 * 
	 * @param message
	 */
	public static void showShort(CharSequence message)
	{
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param message
	 */
	public static void showShort(int message)
	{
		// Resolves the string resource through the App instance before building the toast.
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), App.getInstance().getString(message),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param message
	 */
	public static void showLong(CharSequence message)
	{
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param message
	 */
	public static void showLong(int message)
	{
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), App.getInstance().getString(message),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * 自定义显示Toast时间
	 * 
	 * @param message
	 * @param duration
	 */
	public static void show(CharSequence message, int duration)
	{
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), message, duration).show();
	}

	/**
	 * 自定义显示Toast时间
	 * 
	 * @param message
	 * @param duration
	 */
	public static void show(int message, int duration)
	{
		// Passes the resource id straight to Toast.makeText's resource overload, which looks up
		// the text itself.
		if (isShow)
			Toast.makeText(App.getInstance().getApplicationContext(), message, duration).show();
	}

}
