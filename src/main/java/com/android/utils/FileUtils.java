/*
 * Helpers for files and assets: copying the bundled area database from assets into the app's files
 * directory, checking whether a path exists, emptying a directory recursively, and reading a text
 * asset as one HTML string. copy is shared by the database copy and by MyImageDownLoader.
 */
package com.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

	private static final String DB_NAME = "province_city_zone.db";

	/**
	 * 把 assets 中的省市区数据库复制到 filesDir/province_city_zone.db
	 */
	public static void copyAssetsFileToDataFile(Context context) {
		File target = new File(context.getFilesDir(), DB_NAME);
		try (InputStream in = context.getAssets().open(DB_NAME);
				OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
		} catch (IOException e) {
			Log.e("FileUtils", DB_NAME, e);
			// On failure the partly written file is removed, so no truncated database is left in
			// filesDir.
			target.delete();
		}
	}

	/** 把 in 读到末尾，写进 out */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at end of stream, which ends the loop; each chunk of n bytes is written
		// out as it is read.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件夹 path 下的所有文件和子文件夹，保留 path 本身
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles gives null when path is not a directory or cannot be listed, so there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 读取 assets 中的文本（UTF-8），行与行之间用 &lt;br&gt; 连接，供 Html.fromHtml 显示
	 */
	public static String readTxtFile(Context context, String assetName) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null;) {
				// The separator goes only between lines, so lines "a" and "b" give "a<br>b" with
				// no trailing tag; an empty asset gives "".
				if (sb.length() > 0) {
					sb.append("<br>");
				}
				sb.append(line);
			}
		} catch (IOException e) {
			// On a read error, the lines read so far are still returned.
			Log.e("FileUtils", assetName, e);
		}
		return sb.toString();
	}
}
