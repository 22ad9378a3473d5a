package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 说明:时间格式化
 */
public class TimeUtils {

    public static String formatWeekday(long dt) {
        // Seconds are scaled to milliseconds, then formatted as the short weekday name in the
        // default locale and time zone.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
