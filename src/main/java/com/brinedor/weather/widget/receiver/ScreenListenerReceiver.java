/*
 * Listens for screen-on broadcasts and, at most once every ten minutes, starts a weather refresh,
 * keeping the time of the last accepted screen-on in preferences; screen-off and other actions are
 * ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefUtils;

/**
 * 说明:监听开屏广播，每隔十分钟刷新天气
 */
public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    private static  final long THROTTLE_INTERVAL = 10 * 60 * 1000;
    @Override
    public void onReceive(Context context, Intent intent) {
        //判断此广播接受者接收的广播类型
        if(intent == null ||intent.getAction()==null){
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                //开屏
                handleScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                //锁屏
            default:
                break;
        }
    }

    private void handleScreenOn(Context context) {
        // The stored time defaults to 0, so the first screen-on always passes; with
        // THROTTLE_INTERVAL at 600,000 ms, a screen-on 300,000 ms after the last accepted one is
        // dropped and the stored time stays unchanged.
        long lastOn = PrefUtils.getLong(context,"screen_on", 0L);
        long now = System.currentTimeMillis();
        if(now - lastOn < THROTTLE_INTERVAL){
            return;
        }
        PrefUtils.putLong(context,"screen_on", now);
        // With the main app present the schedule is restarted, which also fetches at once;
        // otherwise the refresh action is broadcast, which WidgetProvider.onReceive handles by
        // showing its spinner and restarting the same schedule.
        if(AppUtils.isMainAppInstalled(context)){
            PeriodicRefreshReceiver.startPeriodicRefresh(context);
        }else {
            WidgetProvider.sendAction(context, "com.brinedor.weather.widget.clock.CLICK_REFRESH");
        }
    }
}
