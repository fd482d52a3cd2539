/*
 * Drives the app's update flow under Robolectric against the stub server. A version check at
 * launch or from settings shows a dialog, and confirming it starts UpdateService; the tests then
 * run the service by hand from the captured start intent. newApk loads the packaged 1.0.1 bytes to
 * seed the server, downloadedApk names the path the download lands on, and notification reads the
 * first posted notification to check the failure text. runUpdateService takes the next started
 * service, so it must be called only after the dialog has been confirmed.
 */
package com.belmelix.ynhsj.launch;

import static com.belmelix.ynhsj.launch.LaunchTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.constants.Constants;
import com.android.constants.Constatic;
import com.android.utils.FileUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.SplashscreenActivity;
import com.belmelix.ynhsj.commom.UpdateService;
import com.belmelix.ynhsj.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** 新版本：启动时和设置里检查，UpdateService 下载安装包、校验后交给安装程序 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

	/** 服务器替身种子里的新版本安装包：本应用的包名，版本 1.0.1，未签名 */
	static byte[] newApk() throws Exception {
		// getResourceAsStream returns null when the resource is absent, so a missing file fails
		// here with a NullPointerException instead of returning empty bytes.
		try (InputStream in = UpdateTest.class.getResourceAsStream("/apk/ynhsj-1.0.1.apk")) {
			return in.readAllBytes();
		}
	}

	static File downloadedApk() {
		// Tests clear or prefill this fixed path to control whether a downloaded package is
		// already on storage.
		return new File(Constants.SDCARDPATH + "com.belmelix.ynhsj/updateapk/YLTSJ.apk");
	}

	/** 运行启动界面交给 UpdateService 的下载 */
	static Intent runUpdateService() {
		// Robolectric records services started through the application, and this takes the next
		// one; a second call would see a later start or null.
		Intent intent = shadowOf(App.getInstance()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
		// Builds the service with the captured intent and delivers one start command (flags 0,
		// startId 1), so the download runs as it would after startService.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes index 0, so it relies on the download notification being the first one posted;
		// with none posted, get(0) throws.
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void updateOfferedAtStartIsDownloadedAndChecked() throws Exception {
		// Clears any earlier download so the isDirectory check below proves this run created the
		// folder; the folder is emptied first because File.delete cannot remove a non-empty
		// directory.
		File folder = downloadedApk().getParentFile();
		FileUtils.delAllFile(folder.getPath());
		folder.delete();
		// Seeds a newer version together with its package bytes, so the launch check offers the
		// update and the download has something to fetch.
		server.setLatestVersion("1.0.1", newApk());
		SplashscreenActivity splash = launch(SplashscreenActivity.class);
		waitUntil(() -> dialogText() != null, 10000);
		assertEquals(String.format(splash.getString(R.string.apkupdatecontent_text), "云货司机1.0.1\r\n",
				server.version().getString("contentDriver")), dialogText());
		clickDialog(R.id.alertdialog_id_ok);
		// 后台下载，启动照常继续
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
		Intent download = runUpdateService();
		assertEquals(Constatic.httpApk + "/ynhsj-1.0.1.apk", download.getStringExtra("apk_downloadUrl"));
		// 下载完成后校验：替身的安装包未签名，与本应用的签名不符，删去并报下载失败
		waitUntil(() -> splash.getString(R.string.downloadapkfail_text).equals(latestToast()), 10000);
		assertTrue(folder.isDirectory()); // 下载写到了这里
		assertFalse(downloadedApk().exists());
		assertEquals("云货司机下载失败", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** 版本号按段比数字：1.0.10 比 1.0.9 新 */
	@Test
	public void tenthMinorReleaseIsOfferedOverTheNinth() throws Exception {
		// Set just below the offered version so only the comparison decides: compared as strings,
		// 1.0.10 sorts before 1.0.9; compared per segment as numbers, 10 > 9, so it is newer and
		// must be offered.
		App.getInstance().appVersion = "1.0.9";
		// null bytes: this test only reads the dialog and never downloads.
		server.setLatestVersion("1.0.10", null);
		SplashscreenActivity splash = launch(SplashscreenActivity.class);
		waitUntil(() -> dialogText() != null, 10000);
		assertEquals(String.format(splash.getString(R.string.apkupdatecontent_text), "云货司机1.0.10\r\n",
				server.version().getString("contentDriver")), dialogText());
	}

	@Test
	public void forcedUpdateExitsAndMissingApkIsReported() throws Exception {
		// With a forced-update version set, the dialog uses the contentNeedForceUpdateDriver notes
		// instead of the normal driver notes.
		server.version().put("versionNeedForceUpdateDriver", "1.0.0");
		server.setLatestVersion("1.0.1", null);
		SplashscreenActivity splash = launch(SplashscreenActivity.class);
		waitUntil(() -> dialogText() != null, 10000);
		assertEquals(String.format(splash.getString(R.string.apkupdatecontent_text), "云货司机1.0.1\r\n",
				server.version().getString("contentNeedForceUpdateDriver")), dialogText());
		clickDialog(R.id.alertdialog_id_ok);
		// Confirming a forced update toasts that the download is running, then finishes the
		// splash. After idling, no next screen has started, so the login check is skipped.
		assertEquals("后台下载中，请稍等！", latestToast());
		assertTrue(splash.isFinishing());
		idle(500);
		assertNull(shadowOf(splash).getNextStartedActivity()); // 不再检查登录

		// The server holds no package bytes here, so the service's download fails with the
		// URL-error toast.
		runUpdateService();
		waitUntil(() -> splash.getString(R.string.downloadapkurlerror_text).equals(latestToast()), 10000);
	}

	@Test
	public void settingsCheckUpdateOffersTheDownloadedApk() throws Exception {
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.ll_checkUpdate).performClick();
		// With no newer version seeded, checking from settings only toasts that the app is
		// current.
		waitUntil(() -> setting.getString(R.string.trip_notupdateapp).equals(latestToast()), 10000);

		// 已下载的新版本安装包在存储上：提示安装，确认后交给安装程序
		server.setLatestVersion("1.0.1", newApk());
		// A package already at the download path makes the next check offer to install it rather
		// than download.
		downloadedApk().getParentFile().mkdirs();
		Files.write(downloadedApk().toPath(), newApk());
		setting.findViewById(R.id.ll_checkUpdate).performClick();
		waitUntil(() -> setting.getString(R.string.trip_newupdateapk).equals(dialogText()), 10000);
		clickDialog(R.id.alertdialog_id_ok);
		Intent install = shadowOf(setting).getNextStartedActivity();
		// The hand-off to the installer is an ACTION_VIEW intent on the file URI with the APK MIME
		// type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(downloadedApk()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Removes the file so no later test finds a prior download.
		downloadedApk().delete();
	}
}
