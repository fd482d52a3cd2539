/*
 * Walks the related-company screen opened from the menu's My tab. Agreeing to a reminder adds that
 * company to my related list, and the reminder tab keeps only the rest. The back key returns to
 * the main menu with the menu's tab index unchanged. Rows are read by position after the list's
 * header views, and names are read from the children currently laid out.
 */
package com.belmelix.ynhsj.related;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.relatedcompany.RelatedcompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 关联公司：同意一条关联提醒，公司出现在我的关联里 */
@RunWith(RobolectricTestRunner.class)
public class RelatedCompanyTest extends AppTestSupport {

	@Test
	public void agreedReminderShowsUnderMyRelated() {
		loginAsDriver();
		// The index is set before launch; the back-key check at the end expects it to be still 3.
		App.getInstance().index = 3; // 我的
		Activity main = launch(MainmenuActivity.class);
		main.findViewById(R.id.re_related_company).performClick();
		RelatedcompanyActivity related = (RelatedcompanyActivity) follow(main);
		waitUntil(() -> "昆明顺达物流有限公司 曲靖宏远货运有限公司".equals(names(related)), 5000);
		// The reminder time is shown as month-day and time, with no year.
		assertEquals("05-20 09:30:00", ((TextView) row(related, 0).findViewById(R.id.txt_showTime)).getText().toString());

		// 行里的同意按钮以行的位置为 id
		row(related, 0).findViewById(0).performClick();
		// After agreeing, the list shows my related companies, now including the company just
		// agreed to.
		waitUntil(() -> "昆明顺达物流有限公司 滇运物流有限公司".equals(names(related)), 5000);

		related.findViewById(R.id.tv_related_remind).performClick();
		waitUntil(() -> "曲靖宏远货运有限公司".equals(names(related)), 5000);
		// onKeyDown is called directly; handling back must start the main menu rather than just
		// finish.
		related.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainmenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(3, App.getInstance().index);
	}

	private static View row(RelatedcompanyActivity related, int position) {
		ListView list = related.findViewById(R.id.list_relatedcompany);
		// getChildAt counts laid-out children including headers, so the header count is added;
		// this only works while the wanted row is on screen.
		return list.getChildAt(list.getHeaderViewsCount() + position);
	}

	/** 当前页签列表里显示的公司名 */
	private static String names(RelatedcompanyActivity related) {
		ListView list = related.findViewById(R.id.list_relatedcompany);
		StringBuilder names = new StringBuilder();
		// A missing list or one with no children yields an empty string.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.txt_showName);
			// Children without a name view, such as headers, are skipped.
			if (name != null) {
				// A space goes only between names, e.g. two rows give "A B" with no trailing
				// space.
				names.append(names.length() == 0 ? "" : " ").append(name.getText());
			}
		}
		return names.toString();
	}
}
