/*
 * 替身（stand-in）：百度地图 SDK 的地图控件 MapView（渲染器不重建）：一个普通 View，
 * 把 BaiduMap 记下的折线按经纬度缩放画在浅色底上（北在上），没有折线时写“暂无轨迹”。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean zoomControls = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.rgb(0xEE, 0xF2, 0xE6));
		line.setColor(Color.rgb(0x1E, 0x6F, 0xE0));
		line.setStrokeWidth(4 * density);
		line.setStyle(Paint.Style.STROKE);
		text.setColor(Color.DKGRAY);
		text.setTextSize(16 * density);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 是否在右下角显示缩放按钮“＋ －” */
	public void showZoomControls(boolean show) {
		zoomControls = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pad = text.getTextSize() * 2;
		if (zoomControls) {
			// Only the text is drawn here and it does not react to taps, whereas the Baidu map
			// SDK's zoom controls zoom the map.
			canvas.drawText("＋ －", getWidth() - pad * 2, getHeight() - pad / 2, text);
		}
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (List<double[]> points : map.getPolylines()) {
			for (double[] p : points) {
				minLat = Math.min(minLat, p[0]);
				maxLat = Math.max(maxLat, p[0]);
				minLon = Math.min(minLon, p[1]);
				maxLon = Math.max(maxLon, p[1]);
			}
		}
		if (minLat > maxLat) {
			canvas.drawText("暂无轨迹", pad, pad, text);
			return;
		}
		double scale = Math.min((getWidth() - 2 * pad) / Math.max(maxLon - minLon, 1e-6),
				(getHeight() - 2 * pad) / Math.max(maxLat - minLat, 1e-6));
		for (List<double[]> points : map.getPolylines()) {
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				float x = (float) (pad + (points.get(i)[1] - minLon) * scale);
				float y = (float) (getHeight() - pad - (points.get(i)[0] - minLat) * scale);
				if (i == 0) {
					path.moveTo(x, y);
					canvas.drawCircle(x, y, line.getStrokeWidth(), line);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, line);
		}
	}
}
