/*
 * Runs the app under Robolectric and checks three things. Settings read at startup must land in
 * Constatic and App. A driver login must fill the App fields and the SETTING_Infos preferences.
 * Every resource in the compiled package must keep the id declared in R.java.
 */
package com.belmelix.ynhsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.TextView;

import com.android.constants.Constatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;

/** App 的启动：设置读入 Constatic，登录后的字段与偏好；界面按 R.java 的 id 充气 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void settingsAndLoginReachAppAndPreferences() {
		// interfaceurl.xml 的路径（测试只换了主机和端口）
		assertEquals("/pic", URI.create(Constatic.httpPic).getPath());
		assertEquals("/position/appHistoryTrace/insert", URI.create(Constatic.httpTrack).getPath());
		assertEquals("1.0.0", App.getInstance().appVersion);
		assertTrue(App.getInstance().pathDB.endsWith("/province_city_zone.db"));

		loginAsDriver();
		assertEquals("13900001111", App.getInstance().mobile);
		// The session id held in App must equal the one saved in preferences under SessionId.
		assertEquals(App.getInstance().sessionId, App.getInstance()
				.getSharedPreferences("SETTING_Infos", 0).getString("SessionId", null));
		TextView title = launch(com.belmelix.ynhsj.setting.AboutusActivity.class).findViewById(R.id.title);
		assertEquals(App.getInstance().getString(R.string.title_aboutus), title.getText().toString());
	}

	/** 资源包里的每个资源都在 R.java 的 id 上（aapt 按 R.java 固定了 id） */
	@Test
	public void compiledResourcesKeepRJavaIds() throws Exception {
		Resources res = App.getInstance().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable fields hold int arrays and attribute indexes, not resource ids, so reading
			// them as ids would fail or look up the wrong resources.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getDeclaredFields()) {
				String name;
				try {
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue; // R.java 里有、项目没有写的资源
				}
				// getResourceName returns package:type/name. The package part is cut off and dots
				// become underscores, matching how R.java field names are formed.
				assertEquals(type.getSimpleName() + "/" + f.getName(), name.substring(name.indexOf(':') + 1).replace('.', '_'));
				found++;
			}
		}
		// Requiring more than 1000 matches stops the test from passing when nearly every lookup
		// was skipped.
		assertTrue(found > 1000);
	}
}
