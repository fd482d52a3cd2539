/*
 * Shows a vehicle's processed track on a map for a time range given in the launching intent. init
 * hands the map and query settings to the MapUtil held on App, then asks it for the track,
 * splitting the range into one query per day. Drawing the results is left to MapUtil.
 */
package com.belmelix.ynhsj.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看轨迹界面
 */
public class ShowTrajectory extends CommomActivity {

    /** 百度地图对象 */
    protected MapView bmapView = null;
    protected BaiduMap mBaiduMap = null;

    private String vehicleId;
    private String startTime;
    private String endTime;
    private String entityName;

    /** 从开始时间到结束时间有多少天，按天分开发送查询请求 */
    private int dayCount;

    /** 已发送的按天查询次数 */
    private int doCount;
    
    private boolean isNeedTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.trajectory_layout);
        init();
    }

    /**
     * 初始化页面
     */
    private void init() {
        // doCount counts the queries sent, and its value picks which bounds each query uses.
        doCount = 0;

        App.getInstance().addActivity(this);

        mTextViewTitle.setText(R.string.title_showtrace);
        mTextViewEdit.setVisibility(View.GONE);

        Intent intent = getIntent();
        vehicleId = intent.getStringExtra("vehicleId");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        entityName = intent.getStringExtra("entityName");
        // Defaults to true when the caller sets no flag.
        isNeedTrack = intent.getBooleanExtra("isNeedTrack", true);

        bmapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = bmapView.getMap();
        bmapView.showZoomControls(false);
        // MapUtil is held on App rather than on this screen, so these setters overwrite whatever
        // an earlier screen configured.
        App.getInstance().mapUtil.setBaiduMap(this, mBaiduMap);
        App.getInstance().mapUtil.initMapListener();
        App.getInstance().mapUtil.setPlateNum(vehicleId);
        App.getInstance().mapUtil.setQueryStartTime(startTime);
        App.getInstance().mapUtil.setQueryEndTime(endTime);
        App.getInstance().mapUtil.setIsNeedTrack(isNeedTrack);
        List<String> activityList = new ArrayList<String>();
        activityList.add("ShowTrajectory");
        App.getInstance().mapUtil.initFinishActivity(activityList);
        try {
            // daysBetween decides the split: with 1, the whole range goes out as a single query;
            // otherwise the loop below sends dayCount queries.
            dayCount = App.getInstance().mapUtil.daysBetween(startTime,
                    endTime);
            if (dayCount == 1) {
                App.getInstance().mapUtil.queryProcessedHistoryTrack(startTime,
                        endTime, entityName);
            } else {
                // Trace for dayCount 3: doCount 0 queries startTime to getEndTime(startTime, 0),
                // doCount 1 queries getStartTime(startTime, 1) to getEndTime(startTime, 1), and
                // doCount 2 queries getStartTime(startTime, 2) to endTime; doCount then reaches 3
                // and the loop breaks. A dayCount of 0 or less still sends the first query once,
                // since the check comes after it.
                while (true) {
                    if (doCount == 0) {
                        App.getInstance().mapUtil.queryProcessedHistoryTrack(
                                startTime, App.getInstance().mapUtil
                                        .getEndTime(startTime, doCount),
                                entityName);
                    } else if (doCount == dayCount - 1) {
                        App.getInstance().mapUtil.queryProcessedHistoryTrack(
                                App.getInstance().mapUtil.getStartTime(
                                        startTime, doCount), endTime,
                                entityName);
                    } else {
                        App.getInstance().mapUtil.queryProcessedHistoryTrack(
                                App.getInstance().mapUtil.getStartTime(
                                        startTime, doCount),
                                App.getInstance().mapUtil.getEndTime(startTime,
                                        doCount), entityName);
                    }
                    doCount++;
                    if (doCount >= dayCount) {
                        break;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
