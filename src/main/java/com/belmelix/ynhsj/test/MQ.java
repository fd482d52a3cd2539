/*
 * Fills a RequestParams object with a plate-style string, lon and lat values, the formatted
 * current time and a speed, then prints the formatted current time.
 */
package com.belmelix.ynhsj.test;

import com.android.utils.TimeUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;

public class MQ {

	public static void main(String[] args) {
		RequestParams params = new RequestParams();
		params.put("vclN", "陕A-00000");
		params.put("lon", 35.25255);
		params.put("lat", 45.36636);
		params.put("gtm", TimeUtil.formatDateTime(new Date()));
		params.put("speed", 25);
		System.out.println(TimeUtil.formatDateTime(new Date()));
	}

}
