/*
 * Drives a pick-or-capture, crop and save flow for photos on external storage. A caller starts
 * getByAlbum or getByCamera, then forwards each result to an onActivityResult overload. The first
 * result launches the system crop activity, which writes to the path in beforeCropFileName. The
 * later CROP result decodes that file, may stamp time and address on it with drawTimeAndAddress,
 * and writes it to the given photo name with saveImageToSD. Because the crop target lives in a
 * static field, the pick result and the CROP result must pass through this class in that order,
 * one flow at a time.
 */
package com.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belmelix.ynhsj.App;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"SdCardPath", "SimpleDateFormat"})
public class SelectPicUtils {
	
	// 从相册中选照片
	public static final int GET_BY_ALBUM = 0x321;
	// 通过拍照获得
	public static final int GET_BY_CAMERA = 0x322;
	// 裁剪照片
	public static final int CROP = 0x323;

	// Root for the paths below; the camera temp file resolves to SDCARDPATH plus the package name
	// plus "/image/temp.jpg", which is the folder dealImagePath creates and onActivityResult reads
	// back.
	public static final String SDCARDPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "data" + File.separator;
	public static final String tempFileName = "temp.jpg";
	public static final String IMGFOLDER = "image";
	private static boolean isRota = false;
	// Reset to 0 when the camera starts and set to the EXIF rotation of the temp file when its
	// result arrives; rotateBitmapByDegree takes its angle as a parameter instead.
	private static int rotationAngle = 0;

	// Output path handed to the crop intent. It is set from photoName on the pick or camera result
	// and read back in the CROP case, so it must keep its value between the two results.
	private static String beforeCropFileName = "";
	// Path the cropped image was last saved to, set from photoName in each CROP case.
	private static String exportFileName = "";

	/**
	 * 处理图片路径，逐级创建目录
	 * 
	 * @return 图片目录，创建失败时为空字符串
	 */
	public static String dealImagePath() {
		// Builds the image folder one level at a time with mkdir, so each parent must exist before
		// its child. If an upper level fails, the lower mkdir fails too and the empty string is
		// returned.
		String returnPath = "";
		File f1 = new File(SDCARDPATH);
		if (!f1.exists()) {
			boolean do1 = f1.mkdir();
			Log.e("do1", String.valueOf(do1));
		}
		File f2 = new File(SDCARDPATH + App.getInstance().getPackageName()
				+ File.separator);
		if (!f2.exists()) {
			boolean do1 = f2.mkdir();
			Log.e("do1", String.valueOf(do1));
		}
		File f = new File(SDCARDPATH + App.getInstance().getPackageName()
				+ File.separator + "image" + File.separator);
		if (!f.exists()) {
			boolean do2 = f.mkdir();
			if (do2) {
				returnPath = SDCARDPATH + App.getInstance().getPackageName()
						+ File.separator + "image" + File.separator;
			}
			Log.e("do2", String.valueOf(do2));
		} else
			returnPath = SDCARDPATH + App.getInstance().getPackageName()
					+ File.separator + "image" + File.separator;
		return returnPath;
	}

	// 判断SD卡是否存在
	public static boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从相册中得到图片
	 */
	public static void getByAlbum(Activity act) {
		// ACTION_PICK on the external images collection; the chosen item's content URI arrives as
		// data.getData() in the GET_BY_ALBUM case.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		act.startActivityForResult(intent, GET_BY_ALBUM);
	}

	/**
	 * 得到图片
	 * 
	 * @param act
	 */
	public static void getByAlbum(Fragment act) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		act.startActivityForResult(intent, GET_BY_ALBUM);
	}

	/**
	 * 拍照获取图片
	 * 
	 * @param act
	 */
	public static void getByCamera(Activity act) {
		// Cleared before launching, so a cancelled capture leaves 0 rather than the angle of an
		// earlier photo.
		rotationAngle = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full-size photo to this fixed temp file
			// instead of returning a thumbnail. Every camera result reads from this same path, so
			// each new capture overwrites the last one.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(SDCARDPATH + act.getPackageName()
							+ File.separator + IMGFOLDER + File.separator
							+ tempFileName)));
			act.startActivityForResult(intent, GET_BY_CAMERA);
		} else {
			Log.e("msg", "请确认已经插入SD卡");
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 * @param act
	 */
	public static void getByCamera(Fragment act) {
		rotationAngle = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(SDCARDPATH + act.getActivity()
							.getPackageName() + File.separator + IMGFOLDER
							+ File.separator + tempFileName)));
			act.startActivityForResult(intent, GET_BY_CAMERA);
		} else {
			Log.e("msg", "请确认已经插入SD卡");
		}
	}

	/**
	 * 处理结果
	 * 
	 * @param act
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static Bitmap onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data, int outputX, int outputY,
			int aspectX, int aspectY, String photoName, String location) {
		Bitmap bitmap = null;
		// -1 is Activity.RESULT_OK; any other result code returns null and leaves the static paths
		// untouched.
		if (resultCode == -1) {
			Uri uri = null;
			switch (requestCode) {
			case GET_BY_CAMERA:
				// 拍照得到图片
				beforeCropFileName = photoName;
				rotationAngle = getBitmapDegree(SDCARDPATH
						+ act.getPackageName() + File.separator + IMGFOLDER
						+ File.separator + tempFileName);
				uri = Uri.fromFile(new File(SDCARDPATH + act.getPackageName()
						+ File.separator + IMGFOLDER + File.separator
						+ tempFileName));
				// The temp photo is decoded only to learn its pixel size, which becomes the crop
				// output size. Aspect 0 and 0 makes crop leave out the aspect extras. The decoded
				// copy is recycled right after the crop is launched.
				Bitmap bitmap0 = dealCrop(
						act,
						SDCARDPATH + act.getPackageName() + File.separator
								+ IMGFOLDER + File.separator + tempFileName);
				if (bitmap0 != null) {
					act.startActivityForResult(
							crop(act, uri, bitmap0.getWidth(),
									bitmap0.getHeight(), 0, 0), CROP);
					if (!bitmap0.isRecycled()) {
						bitmap0.recycle();
					}
				}
				break;
			case GET_BY_ALBUM:
				// 选择本地图片
				beforeCropFileName = photoName;
				// data.getData() is the picked image's URI; crop writes its result to
				// beforeCropFileName, not back to that URI.
				uri = data.getData();
				act.startActivityForResult(
						crop(act, uri, outputX, outputY, aspectX, aspectY), CROP);
				break;
			case CROP:
				// Any OutOfMemoryError in this case is swallowed and null is returned. On success
				// the method returns a fresh decode of the saved file, which is the image as it is
				// on disk after JPEG compression.
				try {
					// 获得裁剪后的图片
					Bitmap bitmap1 = dealCrop(act, beforeCropFileName);
					exportFileName = photoName;
					// The literal "notLocation" skips the time and address stamp; any other value,
					// null included, is drawn onto the image.
					if (!"notLocation".equals(location)) {
						if (bitmap1 == null) {
							return null;
						}
						// 先画图片再保存
						Bitmap bitmap2 = drawTimeAndAddress(bitmap1, location);
						// Writes JPEG at quality 70. Both bitmaps are recycled only after a
						// successful write, and a failed write returns null.
						if (saveImageToSD(act, exportFileName, bitmap2, 70)) {
							if (bitmap2 != null && !bitmap2.isRecycled()) {
								bitmap2.recycle();
							}
							if (bitmap1 != null && !bitmap1.isRecycled()) {
								bitmap1.recycle();
							}
						} else {
							return null;
						}
					} else {
						if (!saveImageToSD(act, exportFileName, bitmap1, 70)) {
							return null;
						}

						if (bitmap1 != null && !bitmap1.isRecycled()) {
							bitmap1.recycle();
						}
					}
					// 重新读取保存后的图片
					bitmap = dealCrop(act, exportFileName);
				} catch (OutOfMemoryError e) {
				}
				break;
			}
		}
		return bitmap;
	}

	/**
	 * 处理结果
	 * 
	 * @param act
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param outputX
	 * @param outputY
	 * @param aspectX
	 * @param aspectY
	 * @return Bitmap
	 */
	public static Bitmap onActivityResult(Fragment act, int requestCode,
			int resultCode, Intent data, int outputX, int outputY,
			int aspectX, int aspectY, String photoName) {
		Bitmap bitmap = null;
		// Screen pixel size is read on every call and passed as the album crop size, though
		// crop(Fragment, ...) sets its own fixed 1:1, 1080 by 1080 extras.
		DisplayMetrics dm = new DisplayMetrics();
		act.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int x = dm.widthPixels;
		int y = dm.heightPixels;
		Log.i("width:hight", "" + x + ":" + y);
		if (resultCode == -1) {
			Uri uri = null;
			switch (requestCode) {
			case GET_BY_CAMERA:
				// 拍照得到图片
				beforeCropFileName = photoName;
				rotationAngle = getBitmapDegree(SDCARDPATH
						+ act.getActivity().getPackageName() + File.separator
						+ IMGFOLDER + File.separator + tempFileName);
				uri = Uri.fromFile(new File(SDCARDPATH
						+ act.getActivity().getPackageName() + File.separator
						+ IMGFOLDER + File.separator + tempFileName));
				Bitmap bitmap0 = dealCrop(
						act.getActivity(),
						SDCARDPATH + act.getActivity().getPackageName()
								+ File.separator + IMGFOLDER + File.separator
								+ tempFileName);
				if (bitmap0 != null) {
					// The Fragment overloads of crop and startActivityForResult are used here, so
					// the CROP result returns to the fragment's onActivityResult.
					act.startActivityForResult(
							crop(act, uri, bitmap0.getWidth(),
									bitmap0.getHeight(), aspectX, aspectY), CROP);
					if (!bitmap0.isRecycled()) {
						bitmap0.recycle();
					}
				}
				break;
			case GET_BY_ALBUM:
				// 选择本地图片
				beforeCropFileName = photoName;
				uri = data.getData();
				act.startActivityForResult(
						crop(act, uri, x, y, aspectX, aspectY), CROP);
				break;
			case CROP:
				try {
					// 获得裁剪后的图片
					Bitmap bitmap1 = dealCrop(act.getActivity(),
							beforeCropFileName);
					exportFileName = photoName;
					// Unlike the Activity overload, nothing is stamped and quality is 85. A null
					// bitmap1 makes saveImageToSD return false, and this then returns null.
					if (!saveImageToSD(act.getActivity(), exportFileName,
							bitmap1, 85)) {
						return null;
					}
					if (bitmap1 != null && !bitmap1.isRecycled()) {
						bitmap1.recycle();
					}
					// 重新读取保存后的图片
					bitmap = dealCrop(act.getActivity(), exportFileName);
				} catch (OutOfMemoryError e) {
				}
				break;
			}
		}
		return bitmap;
	}

	/**
	 * 处理结果
	 * 
	 * @param act
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param outputX
	 * @param outputY
	 * @param aspectX
	 * @param aspectY
	 * @param photoName
	 * @return boolean
	 */
	public static boolean onActivityResult(Fragment act, int requestCode,
			int resultCode, Intent data, int outputX, int outputY,
			int aspectX, int aspectY, String photoName, String address) {
		// Returns true only when the cropped image was stamped and saved; the saved file is not
		// decoded back.
		boolean flag = false;
		if (resultCode == -1) {
			Uri uri = null;
			switch (requestCode) {
			case GET_BY_CAMERA:
				// 拍照得到图片
				beforeCropFileName = photoName;
				rotationAngle = getBitmapDegree(SDCARDPATH
						+ act.getActivity().getPackageName() + File.separator
						+ IMGFOLDER + File.separator + tempFileName);
				uri = Uri.fromFile(new File(SDCARDPATH
						+ act.getActivity().getPackageName() + File.separator
						+ IMGFOLDER + File.separator + tempFileName));
				Bitmap bitmap0 = dealCrop(
						act.getActivity(),
						SDCARDPATH + act.getActivity().getPackageName()
								+ File.separator + IMGFOLDER + File.separator
								+ tempFileName);
				if (bitmap0 != null) {
					// Calls crop(Activity, ...) through getActivity(), so the caller's output size
					// and aspect values are passed on here, unlike the other Fragment overload.
					act.startActivityForResult(
							crop(act.getActivity(), uri, outputX, outputY,
									aspectX, aspectY), CROP);
					if (!bitmap0.isRecycled()) {
						bitmap0.recycle();
					}
				}
				break;
			case GET_BY_ALBUM:
				// 选择本地图片
				beforeCropFileName = photoName;
				uri = data.getData();
				act.startActivityForResult(
						crop(act.getActivity(), uri, outputX, outputY, aspectX,
								aspectY), CROP);
				break;
			case CROP:
				try {
					// 获得裁剪后的图片
					Bitmap bitmap1 = dealCrop(act.getActivity(),
							beforeCropFileName);
					exportFileName = photoName;
					if (bitmap1 == null) {
						return false;
					}
					Bitmap bitmap2 = drawTimeAndAddress(bitmap1, address);
					// bitmap2 is a separate copy drawn from bitmap1, so the source can be freed
					// before saving.
					if (bitmap1 != null && !bitmap1.isRecycled()) {
						bitmap1.recycle();
					}
					if (!saveImageToSD(act.getActivity(), photoName, bitmap2,
							85)) {
						return false;
					}

					if (bitmap2 != null && !bitmap2.isRecycled()) {
						bitmap2.recycle();
					}
					flag = true;
				} catch (OutOfMemoryError e) {
				}
				break;
			}
		}
		return flag;
	}

	/**
	 * 设置照片的大小的属性
	 * 
	 * @param act
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param aspectX
	 * @param aspectY
	 * @return
	 */
	public static Intent crop(Activity act, Uri uri, int outputX, int outputY,
			int aspectX, int aspectY) {

		// Intent for the system crop activity. With return-data false and an output URI, the
		// cropped JPEG goes to beforeCropFileName, which must be set before this is called.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A zero in either aspect value leaves out both aspect extras; the camera path passes 0
		// and 0, which leaves the ratio to the crop activity.
		if (aspectX != 0 && aspectY != 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		// Likewise, a zero in either size leaves out both output size extras.
		if (outputX != 0 && outputY != 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("output", Uri.fromFile(new File(beforeCropFileName)));

		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		return intent;
	}

	/**
	 * 设置照片的大小的属性
	 * 
	 * @param act
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param aspectX
	 * @param aspectY
	 * @return
	 */
	public static Intent crop(Fragment act, Uri uri, int outputX, int outputY,
			int aspectX, int aspectY) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 固定1:1裁剪，输出1080x1080
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1080);
		intent.putExtra("outputY", 1080);
		intent.putExtra("output", Uri.fromFile(new File(beforeCropFileName)));

		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		return intent;
	}

	/**
	 * 读取指定路径的图片
	 * 
	 * @param act
	 * @param filePath
	 */
	public static Bitmap dealCrop(Context act, String filePath) {

		// Opened through the ContentResolver with a file URI; a missing file is caught and yields
		// null.
		Uri uri = Uri.fromFile(new File(filePath));
		// 对原始图片进行压缩
		Bitmap photoBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 1080 by 1080 crop
			// takes 2,332,800 bytes rather than 4,665,600.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream in = act.getContentResolver().openInputStream(uri);
			try {
				photoBitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				closeQuietly(in);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return photoBitmap;
	}

	/**
	 * 按给定的解码参数读取拍照的临时图片
	 * 
	 * @param act
	 * @param outPadding
	 * @param options
	 * @param filePath
	 * @return
	 */

	public static Bitmap dealCrop(Context act, Rect outPadding,
			BitmapFactory.Options options, String filePath) {

		// Decodes the camera temp file, built from the package name, using the caller's options.
		Uri uri = Uri.fromFile(new File(SDCARDPATH + act.getPackageName()
				+ File.separator + IMGFOLDER + File.separator + tempFileName));
		Bitmap photoBitmap = null;
		try {
			InputStream in = act.getContentResolver().openInputStream(uri);
			try {
				photoBitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				closeQuietly(in);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return photoBitmap;
	}

	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 * @return int
	 */
	public static int getBitmapDegree(String path) {
		// Maps the EXIF orientation to degrees. Flips, unknown values, a missing tag and any
		// IOException all give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片进行旋转
	 * 
	 * @param filePath
	 * @param rotationAngle
	 * @return
	 */
	public static Bitmap rotateBitmapByDegree(String filePath,
			int rotationAngle) {
		// 根据旋转角度，生成旋转矩阵
		Bitmap photoBitmap = null;
		Bitmap rotaBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		try {
			// The matrix rotates by the given angle, and createBitmap with filtering on applies it
			// to a new bitmap.
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);
			InputStream in = new FileInputStream(filePath);
			try {
				photoBitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				closeQuietly(in);
			}
			// 进行旋转后读取Bitmap
			rotaBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
					photoBitmap.getWidth(), photoBitmap.getHeight(), matrix,
					true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		// If the rotation ran out of memory, the unrotated decode is returned instead.
		if (rotaBitmap == null) {
			rotaBitmap = photoBitmap;
		}
		// The original is recycled only when a distinct rotated copy was made, since createBitmap
		// can return its input unchanged.
		if (photoBitmap != rotaBitmap) {
			photoBitmap.recycle();
		}
		return rotaBitmap;
	}

	/**
	 * 将图片以JPEG格式保存到指定路径
	 * 
	 * @param act
	 * @param filePath
	 * @param bitmap
	 * @param quality
	 */
	public static boolean saveImageToSD(Activity act, String filePath,
			Bitmap bitmap, int quality) {
		boolean flag = false;
		// A null bitmap writes nothing and returns false.
		if (bitmap != null) {
			try {
				// The parent folder is cut at the last separator, so /x/data/pkg/image/a.jpg gives
				// /x/data/pkg/image. A path without a separator makes substring throw, which the
				// catch turns into false.
				File fileP1 = new File(filePath.substring(0,
						filePath.lastIndexOf(File.separator)));
				if (!fileP1.exists()) {
					fileP1.mkdirs();
				}
				OutputStream output = act.getContentResolver()
						.openOutputStream(Uri.fromFile(new File(filePath)));
				BufferedOutputStream bos = new BufferedOutputStream(output);
				try {
					// Writes JPEG at the given quality (0 to 100) through the buffer. The flag is
					// set only after the stream closes without an exception.
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 照片显示时间和地点信息
	 * 
	 * @param src
	 * @param address
	 * @return Bitmap
	 */
	public static Bitmap drawTimeAndAddress(Bitmap src, String address) {
		// The copy matches the source size; callers in this class check for a null source before
		// calling.
		int w = 0, h = 0;
		if (src != null) {
			w = src.getWidth();
			h = src.getHeight();
		}
		// An ARGB_8888 copy gives a mutable canvas target while the source bitmap stays unchanged.
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		Paint paint = new Paint();
		paint.setDither(true); // 获取跟清晰的图像采样
		paint.setFilterBitmap(true);// 过滤一些
		Rect src_mm = new Rect(0, 0, w, h);
		Rect dst_mm = new Rect(0, 0, w, h);
		cv.drawBitmap(src, src_mm, dst_mm, paint);
		// 加入文字
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		// Two bold red lines are drawn at x 60 with baselines at 80 and 150, which is 70 pixels
		// apart for text size 40. The time shown is the moment of drawing, not of capture.
		textPaint.setTextSize(40);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.RED);

		long currentTime = System.currentTimeMillis();
		Date dateAndTime = new Date(currentTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(dateAndTime);
		cv.drawText("时间:" + time, 60, 80, textPaint);
		cv.drawText("地址:" + address, 60, 150, textPaint);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}

	// Close errors are logged and ignored, so a decode that succeeded still returns its bitmap.
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
