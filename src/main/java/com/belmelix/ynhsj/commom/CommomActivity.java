/*
 * A base activity that puts each screen inside a shared frame whose header back and close areas
 * finish the activity. Subclasses call baseSetContentView to inflate their layout into the content
 * area, which also creates the progress dialog. After that they call initRequestHandler, which
 * builds one JSON response handler for their requests. That handler hides the progress dialog,
 * then sends successes to the overridable progressSuccess and failures to handleError and
 * progressFail. The class also saves and restores App data with the instance state, reports page
 * views to analytics, and stops requests when destroyed.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.LogUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommomActivity extends FragmentActivity implements View.OnClickListener {


	/** 请求服务器结果返回处理 */
	protected JsonHttpResponseHandler requestServerHandler;
	/**
	 * 网络请求取消监听器
	 */
	protected DialogInterface.OnCancelListener cancelListener;

	/** 请求服务器进度提示对话框 **/
	protected ProgressDialog pd;
	protected LinearLayout back_ll, close_ll;
	protected TextView mTextViewTitle, mTextViewEdit;
	protected LinearLayout content;
	protected RelativeLayout rl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_layout);
		if (savedInstanceState != null) {
			// App data is loaded here and again in onRestoreInstanceState, so it is read twice on
			// a restore.
			App.getInstance().loadData(savedInstanceState);
		}
		initHeaderView();
	}

	/**
	 * 初始化头部view
	 */
	private void initHeaderView() {
		rl = (RelativeLayout) findViewById(R.id.rl);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		close_ll = (LinearLayout) findViewById(R.id.close_ll);
		content = (LinearLayout) findViewById(R.id.content);
		mTextViewTitle = (TextView) findViewById(R.id.title);
		mTextViewEdit = (TextView) findViewById(R.id.opreat);
		back_ll.setOnClickListener(this);
		close_ll.setOnClickListener(this);

	}

	/**
	 * The target is the content area of commom_layout, so this works only after onCreate has set
	 * that layout.
	 */
	public void baseSetContentView(int contentView) {
		LinearLayout llContent = (LinearLayout) findViewById(R.id.content);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(contentView, null);
		llContent.addView(v);
		// pd is created here. showProgress and hideProgress do nothing before this, and
		// initRequestHandler uses pd without a null check, so it must be called after this method.
		pd = new ProgressDialog(this);

	}

	public void initRequestHandler(final Context context) {
		requestServerHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				hideProgress();
				// The request URL lets a subclass tell apart replies from several requests in
				// progressSuccess.
				String url = this.getRequestURI().toString();
				try {
					// Any exception a subclass throws while handling the reply shows a page error
					// toast, logs it, waits 3000 ms and finishes the activity.
					progressSuccess(url, response);
				} catch (Exception e) {
					Toast.makeText(context,
							getResources().getString(R.string.pageErrorPrompt),
							Toast.LENGTH_LONG).show();
					LogUtils.error("info", e.toString());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				hideProgress();
				handleError(statusCode,null);
				String url = this.getRequestURI().toString();
				progressFail(context, url, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				hideProgress();
				handleError(statusCode, errorResponse);
				String url = this.getRequestURI().toString();
				progressFail(context, url, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString,
					Throwable throwable ) {
				hideProgress();
				handleError(statusCode, null);
				String url = this.getRequestURI().toString();
				progressFail(context, url, throwable);
			}
		};

		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgress();
				if (cancelListener != null) {
					// Cancelling the progress dialog tells HttpUtils to stop requests for the
					// given context and shows a cancelled toast.
					HttpUtils.stop(context, true);
					ToastUtils.showShort(getString(R.string.request_cancle));
				}
			}
		};
		pd.setOnCancelListener(cancelListener);

	}

	/**
	 * 请求成功处理
	 * 
	 * @param url
	 *            请求地址
	 * @param response
	 *            请求返回
	 */
	public void progressSuccess(String url, JSONObject response) {

	}

	/**
	 * 请求失败处理
	 * 
	 * @param url
	 *            请求地址
	 * @param throwable
	 *            异常
	 */
	public void progressFail(Context context, String url, Throwable throwable) {
		// By default a failure tells HttpUtils to stop requests for the context; subclasses that
		// override this should keep that behavior if they need it.
		HttpUtils.stop(context, true);
	}

	/**
	 * 展示提示框
	 * 
	 * @param msgRe
	 *            提示框提示信息
	 */
	public void showProgress(int msgRe) {
		if (pd != null) {
			// Any dialog already showing is dismissed first, then shown again with the new
			// message.
			pd.dismiss();
			pd.show(msgRe);
		}
	}

	public void hideProgress() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
		case R.id.close_ll:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 处理请求错误
	 * 
	 * @param statusCode
	 * @param errorResponse
	 */
	public void handleError(int statusCode, JSONObject errorResponse) {
		// Status 0 is taken as no network. Only 400, 401 and 500 show server_error; every other
		// code, such as 404 or 503, shows the no-network message.
		if (statusCode == 0) {
			/** 网路不允许 */
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else if (statusCode == 400 || statusCode == 401 || statusCode == 500) {
			/** 服务器错误 */
			try {
				ToastUtils.showShort(R.string.server_error);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (statusCode < 500 && statusCode > 401) {
			/** 400 到 500 错误 */
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else if (statusCode > 500 && statusCode < 600) {
			/** 500 到600 错误 */
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else {
		/** 其他错误 */
		ToastUtils.showShort(R.string.connect_no_webnet);
		}
	}

	/**
	 * 重写回退键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the event. Other keys return false without
		// calling super, so default Activity key handling is skipped.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Asks HttpUtils to stop requests for this activity before the activity is destroyed.
		HttpUtils.stop(this, true);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AppUtils.getShowActivityClassName(this)); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppUtils.getShowActivityClassName(this)); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// App data is written before super so it is stored in the same bundle.
		App.getInstance().saveData(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			App.getInstance().loadData(savedInstanceState);
		}
	}

}
