/*
 * Starts the app's real launch flow against a StubServer bound to the port in the configured URL,
 * and follows the screens the app opens by itself. Each new explicit intent is launched and
 * becomes the current screen. The loop ends once no new screen has appeared for 5 s, or after 2
 * minutes in total. report then prints the visible texts of the last screen and of any dialog
 * showing, plus the latest toast, and saves a screenshot with the dialog centred over a dimmed
 * screen. The server is stopped in finally even when a step fails.
 */
package com.belmelix.ynhsj;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.constants.Constatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import stubserver.StubServer;

/**
 * 启动应用：在应用自带设置（interfaceurl.xml）的端口上启动后台服务器替身，由清单的启动界面打开应用，
 * 跟随它接连启动的界面（首次运行经过引导页时点它的进入按钮），直到几秒内不再有新界面；打印到达的界面和它显示的文字，截图存为 target/start.png。
 * 运行：mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The follow loop ends once no new screen has appeared for this long.
	 */
	private static final long QUIET_MILLIS = 5000;
	/**
	 * Hard limit on the whole follow loop, so an app that keeps opening screens still stops.
	 */
	private static final long LIMIT_MILLIS = 120000;

	@Test
	public void start() throws Exception {
		int port = URI.create(Constatic.http).getPort();
		// URI.getPort returns -1 when the URL gives no explicit port, so an address without one
		// fails here.
		assertTrue("no server port in interfaceurl.xml: " + Constatic.http, port > 0);
		StubServer server = new StubServer(port);
		server.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Activity screen = AppTestSupport
					.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			System.out.println("[start] screen " + screen.getClass().getName());
			long begin = System.currentTimeMillis();
			long lastScreen = begin;
			while (System.currentTimeMillis() - lastScreen < QUIET_MILLIS
					&& System.currentTimeMillis() - begin < LIMIT_MILLIS) {
				AppTestSupport.idle(50);
				// nextStarted reads the application's queue, so screens started by any activity or
				// by App are seen.
				Intent next = AppTestSupport.nextStarted();
				if (next != null && next.getComponent() != null) {
					screen = AppTestSupport.launch(next);
					System.out.println("[start] screen " + screen.getClass().getName());
					lastScreen = System.currentTimeMillis();
					if (screen instanceof GuidescreenActivity) {
						screen.findViewById(R.id.enter).performClick(); // 首次运行：像用户一样点引导页的按钮
					}
				} else if (next != null) {
					System.out.println("[start] not followed: " + next);
				}
			}
			report(screen);
		} finally {
			server.stop();
		}
	}

	/** 打印界面（和其上显示的对话框）的文字、最近的 Toast，并截图 */
	private static void report(Activity screen) throws Exception {
		System.out.println("[start] reached " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogRoot != null) {
			System.out.println("[start] dialog " + dialog.getClass().getName());
			printTexts(dialogRoot);
		}
		System.out.println("[start] latest toast: " + AppTestSupport.latestToast());

		// A root that was never laid out has size 0, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		layOut(root, w, h, View.MeasureSpec.EXACTLY);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialogRoot != null) {
			// AT_MOST lets the dialog take its own wrapped size within the screen. It is then
			// centred by translating by half of the leftover width and height.
			layOut(dialogRoot, w, h, View.MeasureSpec.AT_MOST);
			canvas.drawColor(0x99000000);
			canvas.translate((w - dialogRoot.getWidth()) / 2f, (h - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
		}
		// The output folder comes from the ynhsj.buildDir system property, defaulting to target.
		File out = new File(System.getProperty("ynhsj.buildDir", "target"), "start.png");
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("[start] screenshot " + out.getAbsolutePath());
	}

	private static void layOut(View view, int w, int h, int mode) {
		// Views that are already laid out keep their size; only unsized ones are measured and
		// placed at the origin.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
	}

	/** 可见的 TextView（含按钮、输入框）的文字；空输入框给出提示文字 */
	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped entirely.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses instead. Line breaks become " / " so
			// each text stays on one output line.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.trim().isEmpty()) {
				System.out.println("[start]   " + shown.replace("\n", " / "));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
