/*
 * Base for tests that feed pictures to a screen without a real camera, gallery or crop app. Before
 * each test, external storage is reported as mounted and MediaScanner is registered under the
 * media authority. pickPicture walks the app's picture flow: tap the tile, choose camera or
 * gallery in the popup, answer that request, then answer the crop request that follows. A real
 * JPEG is written at each output URI before its answer arrives.
 */
package com.belmelix.ynhsj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 取图的测试：设备有存储卡；选图弹窗、相机或相册、裁剪界面的应答由测试给出 */
public abstract class PictureTestSupport extends AppTestSupport {

	@Before
	public void deviceWithCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under MediaStore.AUTHORITY, so media-store calls made by the app reach
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * 设备的媒体库（测试用的替身）：目标版本低于 30 的应用交给相机的 file:// 输出地址，系统先经媒体库
	 * 扫描（MediaStore.scanFile）；这里把文件原样交回
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The path that arrives in arg is handed straight back as a file URI under
			// EXTRA_STREAM. Every other provider method returns null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** 点 tile 打开选图弹窗，拍照（camera）或从相册取一张图，经裁剪界面交回 host */
	public static void pickPicture(Activity host, View tile, boolean camera) {
		tile.performClick();
		// The chooser is a PopupWindow looked up through the application's shadow, not through
		// host.
		View pop = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
		pop.findViewById(camera ? R.id.photoGraph : R.id.choicePic).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		if (camera) {
			// For the camera, the image must already exist at the EXTRA_OUTPUT location when the
			// result arrives, and the result carries no data. The gallery result carries a content
			// URI instead.
			writeImage(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		}
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
				camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop request is read only after the first result, because the host starts cropping
		// in response to it. Its "output" file is written before RESULT_OK is delivered.
		Intent crop = shadowOf(host).getNextStartedActivity();
		writeImage(crop.getParcelableExtra("output"));
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static void writeImage(Uri to) {
		Bitmap image = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xff3366cc);
		// Parent folders are created in case they do not exist yet. to must be a file-style URI,
		// since only its path is used.
		new File(to.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(to.getPath())) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
