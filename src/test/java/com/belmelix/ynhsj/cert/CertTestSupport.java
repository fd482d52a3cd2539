package com.belmelix.ynhsj.cert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.login.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** 认证区的测试：按账户登录、我的页面、经相机或相册和裁剪界面取图 */
abstract class CertTestSupport extends AppTestSupport {

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** 设备的媒体扫描：targetSdkVersion 23 的拍照 intent 启动时经它换输出地址，这里答回文件自己的地址 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 在登录界面以 account / 123456 登录 */
	static void login(String account) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edtTxt_inputAccount, account);
		type(login, R.id.edtTxt_inputPassword, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> App.getInstance().loginState, 5000);
	}

	private static ActivityController<MainmenuActivity> mainmenu;

	/**
	 * 主界面切到第四个标签“我的”，等登录检查的回复画好页面（先等找货页的刷新：它在 onResume、广告图到后 1 秒时取消主界面上进行中的请求）
	 */
	static MainmenuActivity myPage() {
		mainmenu = Robolectric.buildActivity(MainmenuActivity.class).setup();
		MainmenuActivity main = mainmenu.get();
		idle(1600);
		main.findViewById(R.id.re_myself).performClick();
		waitUntil(() -> main.findViewById(R.id.tv_phone) != null
				&& text(main, R.id.tv_phone).equals(App.getInstance().mobile), 5000);
		return main;
	}

	/** 从打开过的界面回到主界面：它暂停后恢复，我的页面重新检查登录；等 labelId 显示 text */
	static void backTo(MainmenuActivity main, int labelId, String text) {
		mainmenu.pause().resume();
		waitUntil(() -> text(main, labelId).equals(text), 5000);
	}

	/** 等 from 收到回复后启动的下一个界面，打开它 */
	static Activity followReply(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		return follow(from);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点 tile 打开选图弹窗，拍照（camera）或从相册取一张图，经裁剪界面交回 activity */
	static void pickPicture(Activity a, View tile, boolean camera) {
		tile.performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(camera ? R.id.photoGraph : R.id.choicePic).performClick();
		ShadowActivity shadow = shadowOf(a);
		Intent source = started(shadow);
		if (camera) {
			writeImage(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			shadow.receiveResult(source, Activity.RESULT_OK, null);
		} else {
			File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
			writeImage(album.getPath());
			shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		}
		Intent crop = started(shadow);
		writeImage(((Uri) crop.getParcelableExtra("output")).getPath());
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** 下一个为结果启动的 intent（也从启动过的界面里取走） */
	private static Intent started(ShadowActivity shadow) {
		shadow.getNextStartedActivity();
		return shadow.getNextStartedActivityForResult().intent;
	}

	private static void writeImage(String path) {
		try {
			new File(path).getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** 等有 id 这个按钮的对话框出现（进度框之后），点它 */
	static void clickInDialog(int id) {
		waitUntil(() -> dialogView(id) != null, 5000);
		dialogView(id).performClick();
	}

	/** 最近显示着的对话框里 id 的控件，没有则 null */
	static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewById(id);
	}
}
