/*
 * Helpers shared by the order, task and receipt tests. They find a row in a list by its ORDERID,
 * join the last four digits of every row, switch tabs, add a photo through a grid's add cell, feed
 * a location fix, and test whether a photo carries the red address stamp. Rows are built by the
 * list's own adapter, so clicks on them run the screen's handlers.
 */
package com.belmelix.ynhsj.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.PictureTestSupport;
import com.belmelix.ynhsj.R;


import java.util.Map;

/** 订单、任务、回单测试的共同部分：列表行、页签、图片格的添加格、定位 */
public abstract class OrdersTestSupport extends PictureTestSupport {

	/** 设备定位到一处（网络定位），交给正在定位的界面 */
	static void locate() {
		// A network-provider fix is simulated and the looper is idled, so a screen waiting for a
		// location receives it.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.04);
		here.setLongitude(102.71);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.getInstance().getSystemService(App.LOCATION_SERVICE)).simulateLocation(here);
		idle(100);
	}

	/** 列表里订单 orderId 那一行的数据，没有则 null */
	static Map<?, ?> item(ListView list, String orderId) {
		// A null list gives null; otherwise the item comes from the position that position finds.
		return list == null ? null : (Map<?, ?>) list.getAdapter().getItem(position(list, orderId));
	}

	/** 列表里订单 orderId 的一行（由列表的适配器做出，带它的点击），没有则 null */
	static View row(ListView list, String orderId) {
		// Builds a fresh view with getView rather than using the one on screen; it still carries
		// the adapter's listeners.
		return item(list, orderId) == null ? null : list.getAdapter().getView(position(list, orderId), null, list);
	}

	private static int position(ListView list, String orderId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map && orderId.equals(String.valueOf(((Map<?, ?>) item).get("ORDERID")))) {
				return i;
			}
		}
		// With no match, position falls back to 0, the refresh header's place. item and row then
		// report no row only because the header item is not an order.
		return 0; // 刷新头，不是一行
	}

	/** 列表里各行订单号的末四位，以逗号连起 */
	static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		// A null list yields an empty string, the same as a list with no orders.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map) {
				String id = String.valueOf(((Map<?, ?>) item).get("ORDERID"));
				// Keeps the last four characters of each id, so an id shorter than four would
				// throw.
				ids.append(ids.length() > 0 ? "," : "").append(id.substring(id.length() - 4));
			}
		}
		return ids.toString();
	}

	/** 横排页签（RadioGroup rg_nav_content）的第 index 页 */
	static void tab(Activity host, int index) {
		((RadioGroup) host.findViewById(R.id.rg_nav_content)).getChildAt(index).performClick();
	}

	/** 等列表载入后订单 orderId 那一行 */
	static View waitRow(Activity host, int listId, String orderId) {
		waitUntil(() -> row((ListView) host.findViewById(listId), orderId) != null, 5000);
		return row((ListView) host.findViewById(listId), orderId);
	}

	/** 点图片格的添加格（最后一格），从相机（或相册）取一张图、经裁剪界面加进来 */
	static void addPhoto(Activity host, GridView grid, boolean camera) {
		// The add cell is the last cell, at count minus one.
		pickPicture(host, grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid), camera);
	}

	/** 照片上盖了时间和地址：地址一行（y≈150）的红字延伸到图片右半（有地址，不只是“地址:”） */
	static boolean stamped(byte[] jpeg) {
		// Scans rows 115–154 from x 260 to the right edge for a strongly red pixel (red above 180,
		// blue below 90). Any hit means the address text reaches the right part of the image;
		// otherwise the method returns false.
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		for (int y = 115; y < 155; y++) {
			for (int x = 260; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.red(c) > 180 && Color.blue(c) < 90) {
					return true;
				}
			}
		}
		return false;
	}
}
