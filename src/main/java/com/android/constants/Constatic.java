/*
 * Holds mutable static server addresses, all empty, and an environment name, EVN, that starts as
 * "dev".
 */
package com.android.constants;

public class Constatic {

	public static String http = "";
	public static String httpPic = "";
	public static String httpApk = "";
	// 位置上传地址、网关支付地址
	public static String httpTrack = "";
	public static String httpPay = "";
	public static String EVN = "dev";

}
