/*
 * Schedules and cancels a repeating wake-up alarm aimed at WeatherClientService, and handles the
 * periodic alarm action by asking that service for weather when refresh is enabled and allowed.
 * startPeriodicRefresh requests one fetch at once and then reschedules, so every call pushes the
 * next alarm thirty minutes out. cancelPeriodicRefresh rebuilds the same intent so the alarm
 * manager matches it and drops the alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.WidgetConfig;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 说明:定期刷新天气
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final String PERIODIC_ALARM_ACTION = "com.brinedor.weather.widget.clock.receiver.action.widget.PERIODIC_ALARM";
    public static final int ONE_SECOND = 1000;
    /**
     * Units are milliseconds: ONE_MINUTE is 60,000 and ONE_HOUR is 3,600,000.
     */
    public static final int ONE_MINUTE = 60 * ONE_SECOND;
    public static final int ONE_HOUR = 60 * ONE_MINUTE;
    public static final long LONG_DELAY = 1000000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates are checked first, so a disabled or disallowed refresh ignores even a valid
        // alarm action.
        if(!WidgetConfig.isRefreshEnabled() || !AppUtils.isRefreshAllowed(context)){
            return;
        }
        if(intent == null){
            return;
        }
        final String action = intent.getAction();
        if(action == null) {
            return;
        }
        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.startAction(context, "com.brinedor.weather.widget.clockservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    public static void startPeriodicRefresh(Context context) {
        if(WidgetConfig.isRefreshEnabled()){
            // Set the alarm here.
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            WeatherClientService.startAction(context, "com.brinedor.weather.widget.clockservice.REQUEST_WEATHER_DAT");
            Intent alarmIntent = new Intent(context, WeatherClientService.class)
                    .setAction(PERIODIC_ALARM_ACTION);

            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling first replaces any earlier schedule instead of stacking alarms; the first
            // firing is 30 × 60,000 = 1,800,000 ms from now on the since-boot clock, which keeps
            // counting during sleep and wakes the device, and inexact repeating lets the system
            // batch firings.
            alarm.cancel(pendingIntent);
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (30 * ONE_MINUTE), 30 * ONE_MINUTE, pendingIntent);
        }
    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent =  new Intent(context, WeatherClientService.class)
                .setAction(PERIODIC_ALARM_ACTION);

        // Same component, action and request code as in startPeriodicRefresh, so this
        // PendingIntent matches the scheduled one and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);
    }
}
