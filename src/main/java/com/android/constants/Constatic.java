package com.android.constants;

public class Constatic {

	/**
	 * These are non-final and start empty. Any code can reassign them at runtime.
	 */
	public static String http = "";
	public static String httpPic = "";
	public static String httpApk = "";
	public static String EVN = "dev";

}
