/*
 * Inflates a layout into a fragment, ties a single progress dialog to HTTP response handling, and
 * saves and reloads App data with the instance state. newInstance stores the activity and creates
 * the ProgressDialog in static fields that every instance shares, so it must run before
 * initRequestHandler or showProgress. Each overridden response callback hides the dialog first.
 * Success then goes to progressSuccess, and failure goes to handleError and then progressFail.
 * getFlagmentLayout, initContent and progressSuccess have zero or empty bodies here, so the layout
 * and result handling depend on overrides. callA dials a number and registers a listener that
 * brings the app back to the front when the call ends.
 */
package com.belmelix.ynhsj.commom;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommomFragment extends Fragment {

	/**
	 * Static, so every instance shares the activity set by the latest newInstance call; it is held
	 * weakly, so get() can return null once the activity has been collected.
	 */
	protected static WeakReference<Activity> mActivity;
	protected View mLeak;
	/**
	 * Also static and replaced on each newInstance call; showProgress, hideProgress and the cancel
	 * listener all act on this one dialog.
	 */
	protected static ProgressDialog pd;
	protected JsonHttpResponseHandler requestServerHandler;
	protected DialogInterface.OnCancelListener cancelListener;
	TelephonyManager tm;
	PhoneCallListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			App.getInstance().loadData(savedInstanceState);
		}
		// The instance is kept across configuration changes, and App data is still reloaded from
		// the bundle here and again in onViewStateRestored.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The default layout id 0 is not a valid resource, so getFlagmentLayout has to return a
		// real layout; initContent runs right after inflation, so it can look up views in mLeak.
		mLeak = inflater.inflate(getFlagmentLayout(), null);
		initContent();
		return mLeak;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference so that a retained fragment does not hold on to the destroyed
		// view hierarchy.
		mLeak = null;
	}

	public static CommomFragment newInstance(Activity activity) {
		CommomFragment commomFragment = new CommomFragment();
		mActivity = new WeakReference<Activity>(activity);
		pd = new ProgressDialog(activity);
		return commomFragment;
	}

	/**
	 * 初始化网络请求接口返回后的handler(每个网络请求都要传入进去)
	 */
	public void initRequestHandler(final Context context) {
		// Call this after newInstance, because it attaches the cancel listener to the static pd;
		// the captured context is later passed to HttpUtils.stop on cancel and on failure.
		requestServerHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				hideProgress();
				// The request URL is handed to the hooks so that one handler can tell its requests
				// apart.
				String url = getRequestURI().toString();
				try {
					progressSuccess(url, response);
				} catch (final Exception e) {
					// When progressSuccess throws, a toast is shown from a new thread that has its
					// own Looper, then this waits 3 seconds and finishes the activity.
					new Thread() {
						public void run() {
							Looper.prepare();
							ToastUtils.showShort(R.string.pageErrorPrompt);
							Looper.loop();
						}
					}.start();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mActivity.get().finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				hideProgress();
				// The error body is not passed on; handleError decides only by status code.
				handleError(statusCode, null);
				String url = getRequestURI().toString();
				progressFail(context, url, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideProgress();
				handleError(statusCode, null);
				String url = getRequestURI().toString();
				progressFail(context, url, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hideProgress();
				handleError(statusCode, null);
				String url = getRequestURI().toString();
				progressFail(context, url, throwable);
			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgress();
				Log.e("cancel request", "**********");
				// Stops requests and reports the cancel only while the activity is still
				// reachable.
				if (cancelListener != null && mActivity.get() != null) {
					HttpUtils.stop(context, false);
					ToastUtils.showShort(App.getInstance().getResources().getString(R.string.request_cancle));
					Log.e("cancel request", "success!");
				}
			}
		};
		pd.setOnCancelListener(cancelListener);

	}

	public void progressSuccess(String url, JSONObject response) {

	}

	public void progressFail(Context context, String url, Throwable throwable) {
		HttpUtils.stop(context, true);
	}

	public void handleError(int statusCode, JSONObject errorResponse) {

		// Codes 400, 401 and 500 show server_error; 0 and every other code (for example 404, 503
		// or 200) show connect_no_webnet.
		if (statusCode == 0) {
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else if (statusCode == 400 || statusCode == 401 || statusCode == 500) {
			try {
				ToastUtils.showShort(R.string.server_error);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (statusCode < 500 && statusCode > 401) {
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else if (statusCode > 500 && statusCode < 600) {
			ToastUtils.showShort(R.string.connect_no_webnet);
		} else if (statusCode != 400 && statusCode != 401 && statusCode != 500) {
			ToastUtils.showShort(R.string.connect_no_webnet);
		}
	}

	public void initContent() {

	}

	public int getFlagmentLayout() {
		return 0;
	}

	protected void showProgress(int msgRe) {
		// Dismissing first removes any dialog already showing, since show adds its view again;
		// this needs newInstance to have run and skips showing while the activity is finishing.
		if (!mActivity.get().isFinishing() && pd != null) {
			pd.dismiss();
			pd.show(msgRe);
		}
	}

	protected void hideProgress() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Stops outstanding requests for the shared activity, but only when the activity is still
		// reachable.
		if (mActivity.get() != null) {
			HttpUtils.stop(mActivity.get(), true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes App data into the bundle that onCreate and onViewStateRestored read back.
		App.getInstance().saveData(outState);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			App.getInstance().loadData(savedInstanceState);
		}
	}

	public void callA(final Activity activity, String mobile) {
		try {
			Intent call = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + mobile);
			call.setData(data);
			call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If CALL_PHONE is not granted, this returns without dialling and without asking for
			// the permission.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			tm = (TelephonyManager) activity.getSystemService(Service.TELEPHONY_SERVICE);
			listener = new PhoneCallListener(activity);
			// The listener is registered before the call starts so that it sees the line go
			// off-hook; tm and listener are overwritten on each call.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			activity.startActivity(call);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PhoneCallListener extends PhoneStateListener {
		private Activity activity;

		public PhoneCallListener(Activity activity) {
			this.activity = activity;
		}

		/** 电话状态 */
		private boolean bphonecalling = false;

		@Override
		public void onCallStateChanged(int state, String incomingnumber) {
			// An IDLE report that arrives before OFFHOOK is ignored, because bphonecalling is
			// still false.
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// 通话中
				bphonecalling = true;
			} else if (state == TelephonyManager.CALL_STATE_IDLE && bphonecalling) {
				// 通话结束，回到应用
				if (tm != null) {
					// 取消电话事件监听
					tm.listen(this, PhoneStateListener.LISTEN_NONE);
				}
				bphonecalling = false;
				// The listener unregisters before this point, so the app's launch intent fires
				// once per call to bring its task forward.
				Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						);
				activity.startActivity(i);
			}
			super.onCallStateChanged(state, incomingnumber);
		}
	}

}
