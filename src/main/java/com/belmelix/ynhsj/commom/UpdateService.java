/*
 * Downloads an update package on a worker thread, shows progress in a custom notification, checks
 * that the file has this app's package name and signing certificates, and then opens it with the
 * system installer. onStartCommand reads the app name, URL and activity class from the intent
 * extras. It runs createNotification before createThread because the download and the handler use
 * notificationManager, builder, contentView and notification. The worker posts its result to a
 * Handler created on the thread that called createThread, and that Handler verifies and opens the
 * file.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.constants.Constants;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 *
 * 版本更新
 */
@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	
	/**
	 * Used for both the connect timeout and the read timeout: 10 s.
	 */
	private static final int TIMEOUT = 10 * 1000;// 超时

	/* 返回的安装包 */
	private static final String saveFileName = "YLTSJ.apk";
	private static final String savePath =  Constants.SDCARDPATH;
	/**
	 * The same id is used for every notify and cancel call, so progress updates replace one
	 * notification.
	 */
	private int notification_id = 0;

	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private Notification notification;
	RemoteViews contentView;
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	
	private String app_name;// 软件名称
	private String packageName;
	private String down_url = "";// 升级文件下载路径
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	/**
	 * Resolved from the activity_name extra; it is the target of the notification's tap intent.
	 */
	private Class<?> activityClass;

	
	/**
	 * 通过Intent传递参数
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("apk_downloadUrl");

			try {
				String className = intent.getStringExtra("activity_name");
				// packageName is set only when this class lookup succeeds.
				activityClass = Class.forName(className);
				packageName = App.getInstance().getPackageName();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			createNotification();
			createThread();
		} catch (Exception e) {
			// Any other failure during setup is only logged.
			Log.d("wz", "下载失败");
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	public void createThread() {

		// Created on the thread that calls createThread; when called from onStartCommand, that is
		// the service's main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case DOWN_OK:
					File apkfile = new File(savePath + packageName + File.separator + "updateapk" + File.separator
							+ saveFileName);
					// A file whose package name or certificates differ from the installed app is
					// deleted and reported as a failure instead of being opened.
					if (!hasSameSignature(apkfile)) {
						apkfile.delete();
						builder.setContentText(app_name + getString(R.string.downloadapkfail_text));
						ToastUtils.showLong(R.string.downloadapkfail_text);
						notificationManager.notify(notification_id, notification);
						break;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
							"application/vnd.android.package-archive");
					
					builder.setContentText(app_name + getString(R.string.downloadapksuccess_text));
					notificationManager.notify(notification_id, notification);
					
					stopService(updateIntent);
					ToastUtils.showLong(R.string.downloadapkfinish_text);
					openFile(apkfile);
					break;
				case DOWN_ERROR:
					builder.setContentText(app_name + getString(R.string.downloadapkfail_text));
					ToastUtils.showLong(R.string.downloadapkfail_text);
					notificationManager.notify(notification_id, notification);

					break;
				default:
					stopService(updateIntent);
					break;
				}
			}
		};

		// This one Message is sent at most once: DOWN_OK after a download longer than zero bytes,
		// or DOWN_ERROR when the download throws; a zero result sends nothing.
		final Message message = new Message();
		new Thread(new Runnable() {
			public void run() {
				try {
					long downloadSize = downloadUpdateFile();
					if (downloadSize > 0) {
						message.what = DOWN_OK;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	// 创建下载通知
	@SuppressLint("NewApi")
	public void createNotification() {
		// 下载通知
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// 创建通知的布局文件,布局在notification_item中定义
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		// Starts the custom view at 0% on a progress bar with a maximum of 100.
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		builder = new Notification.Builder(this);
		builder.setContentTitle(app_name);
		builder.setContentText(getString(R.string.downloadapksuccess_text));
		builder.setSmallIcon(R.drawable.icon);
		builder.setCustomContentView(contentView);
		updateIntent = new Intent(this, activityClass);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		builder.setContentIntent(pendingIntent);
		notification = builder.build();
	}

	public long downloadUpdateFile() throws Exception {
		int down_step = 1;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经显示的下载进度(百分比)

		URL url = new URL(down_url);

		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		if (null == httpURLConnection) {
			return downloadCount;
		}

		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// Content-Length, or -1 when the server does not send it, in which case the percentage
		// below never passes 1%.
		totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			notificationManager.cancel(notification_id);
			// Showing a toast needs a Looper on this worker thread, and Looper.loop does not
			// return until that looper quits.
			Looper.prepare();
			ToastUtils.showLong(R.string.downloadapkurlerror_text);
			Looper.loop();
			return 0;
		}

		InputStream inputStream = httpURLConnection.getInputStream();
		File dataPath = new File(savePath);
		// mkdir creates only one level, so each directory down to updateapk is created in turn.
		if (!dataPath.exists()) {
			dataPath.mkdir();
		}
		
		File pakegPath = new File(savePath + packageName + File.separator);
		if (!pakegPath.exists()) {
			pakegPath.mkdir();
		}
		File file = new File(savePath + packageName + File.separator + "updateapk" + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		String apkFile =  savePath + packageName + File.separator + "updateapk" + File.separator +saveFileName;
		File ApkFile = new File(apkFile);
		// Overwrites any earlier download at the same path.
		OutputStream outputStream = new FileOutputStream(ApkFile);

		byte[] buffer = new byte[1024];
		int readsize = 0;

		try {
			while ((readsize = inputStream.read(buffer)) != -1)// 读取输入流的内容
			{
				outputStream.write(buffer, 0, readsize);// 将读取的内容写入到输出流中
				downloadCount += readsize;// 累计下载大小

				// The first chunk always shows 1%; after that the shown value rises by one step
				// when the real percentage reaches it plus one. For example, with 5120 of 200000
				// bytes, 5120*100/200000 is 2, and 2 - 1 is at least 1, so it shows 2%.
				if (updateCount == 0
						|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;

					contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							updateCount, false);
					notificationManager.notify(notification_id, notification);
				}
			}
		} finally {
			// The connection and streams are closed even when reading throws; the exception still
			// reaches createThread, which posts DOWN_ERROR.
			httpURLConnection.disconnect();
			inputStream.close();
			outputStream.close();
		}
		return downloadCount;
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// Without readable signatures in the archive, the file is treated as not matching.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures pairwise in order, so the certificate count
			// and order must match the installed app's.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {
		Log.e("OpenFile", file.getName());

		Intent intent = new Intent();

		// Starting an activity from a Service context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);

		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		startActivity(intent);

	}

}
