/*
 * Downloads one URL on a new thread into dir, naming the file after the URL's last path segment.
 * It then posts a status to the listener on the main thread, so listener code may touch views.
 */
package com.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程下载图片到 dir + 地址中的文件名，在主线程回调结果
 */
public class MyImageDownLoader {

	/**
	 * status：1 下载成功，filePath 为保存的文件；0 失败，filePath 为 null
	 */
	public interface DownLoaderListener {
		void onResult(int status, String filePath);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void downloadImage(final String url, final String dir, final DownLoaderListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					file.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Any response other than 200 leaves ok false, so nothing is kept and status 0
					// is reported.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
							FileUtils.copy(in, out);
						}
						ok = true;
					}
				} catch (Exception e) {
					Log.e("MyImageDownLoader", url, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Removes a partly written or empty file, so a failed download never leaves a file
				// behind.
				if (!ok) {
					file.delete();
				}
				// The local copy is needed because the inner Runnable can only capture a final
				// variable.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(success ? 1 : 0, success ? file.getPath() : null);
					}
				});
			}
		}).start();
	}
}
