/*
 * Restarts the tracking service when it may have stopped. A minute tick triggers a check only if
 * the location client is missing or stopped. An unlock always triggers a check, and so does App
 * reporting no process id. Each check scans the running services for MyIntentService and starts it
 * through App only if it is absent.
 */
package com.belmelix.ynhsj.map;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmelix.ynhsj.App;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {

    /**应用场景：
     * 1.进程不存在时,重新启服务
     * 2.打开锁屏广播--重启服务
     * 3.时间改变广播--定位未启动，需要重启服务。
     */

    static final String SERVER_ACTION = "com.belmelix.ynhsj.map.MyIntentService";
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A pid above 0 is taken as the process existing; any other value goes straight to the
        // restart check.
        int pid = App.getInstance().getCurrentProcessId();
        // 当前进程存在时，按广播类型处理
        if(pid>0){
            //时间改变广播
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                // The context is the service when the tick comes through the registration in
                // MyIntentService.register(), which lets the check read locationClient directly;
                // with any other context, ticks are ignored.
                if (context instanceof MyIntentService) {
                    MyIntentService webSocketService  = (MyIntentService) context;
                    if(webSocketService.locationClient == null || !webSocketService.locationClient.isStarted()){
                        reStartService(context);
                    }
                }
            }
            //打开锁屏广播
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                reStartService(context);
            }
        }else {
            // 进行重启操作
            reStartService(context);
        }
    }

    /**
     * 服务未运行时重启服务
     * @param context
     */
    private void reStartService(Context context) {
        // Starting only when the service is not listed avoids a second start command, which would
        // reset the timer.
        if(!getRunService(context)){
            App.getInstance().startMyService();
        }
    }
    /**
     * 获取服务是否开启运行中
     * @param context
     * @return
     */
    protected boolean getRunService(Context context) {
        boolean isServiceRunning = false;
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the list limit; the match is by class name, which SERVER_ACTION
        // spells out in full.
        List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfos){
            if(SERVER_ACTION.equals(runningServiceInfo.service.getClassName())){
                isServiceRunning=true;
                break;
            }
        }
        return isServiceRunning;
    }
}
