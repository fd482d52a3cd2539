package com.android.utils;

import android.content.Context;

import com.android.constants.Constatic;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求：全应用共用一个 AsyncHttpClient，请求按发起的 Context 记录，stop 按 Context 取消。
 * 回调里 getRequestURI() 是完整地址，界面按 url.contains(path) 分发回复。
 */
public class HttpUtils {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * POST 表单到 Constatic.http + path（如 "/session/checkLogin.do"）
	 */
	public static void post(Context context, String path, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, Constatic.http + path, params, responseHandler);
	}

	/**
	 * POST 到完整地址 url；params 设了 setUseJsonStreamer(true) 时正文为 JSON
	 */
	public static void post(Context context, String url, RequestParams params, String contentType,
			ResponseHandlerInterface responseHandler) {
		client.post(context, url, null, params, contentType, responseHandler);
	}

	/**
	 * 取消 context 发起的全部请求
	 */
	public static void stop(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
