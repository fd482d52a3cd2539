/*
 * 替身（stand-in）：百度地图 SDK 的地图对象 BaiduMap（渲染器不重建）：记下给它的折线，由 MapView 画出。
 */
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies each polyline's points, then redraws the owning view.
 */
public class BaiduMap {

	private final View view;
	private final List<List<double[]>> polylines = new ArrayList<List<double[]>>();

	BaiduMap(View view) {
		this.view = view;
	}

	/** 加一条折线，每点 {纬度, 经度} */
	public void addPolyline(List<double[]> points) {
		polylines.add(new ArrayList<double[]>(points));
		view.invalidate();
	}

	/** 已加的折线 */
	public List<List<double[]>> getPolylines() {
		return polylines;
	}
}
