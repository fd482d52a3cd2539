/*
 * Holds shared helpers for the certification tests. myPage builds the main screen through an
 * ActivityController kept in a static field, and backTo pauses and resumes that same controller,
 * so backTo works only after myPage in the same test. tile and clickInDialog reach the certificate
 * grid and dialog buttons that the tests click.
 */
package com.belmelix.ynhsj.cert;

import android.view.View;
import android.widget.GridView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.PictureTestSupport;
import com.belmelix.ynhsj.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 认证区的测试：我的页面、资质证书格子、对话框的按钮 */
abstract class CertTestSupport extends PictureTestSupport {

	/**
	 * Controller of the last main screen that myPage built; backTo drives its lifecycle.
	 */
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

	/** 资质证书格子 position 上的图 */
	static View tile(GridView grid, int position) {
		// Passes no view to reuse, so the adapter builds the tile, with whatever listeners it
		// sets, for the click that follows.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.img_item);
	}

	/** 等有 id 这个按钮的对话框出现（进度框之后），点它 */
	static void clickInDialog(int id) {
		dialogWith(id).findViewById(id).performClick();
	}
}
