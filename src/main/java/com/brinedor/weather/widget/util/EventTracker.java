/*
 * Each event becomes one info-level logcat line tagged EventTracker.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * 说明:事件统计，统计SDK不在此项目中，只记录日志
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void track(String event) {
        Log.i(TAG, event);
    }
}
