/*
 * Refresh is always reported as enabled; no setting is read.
 */
package com.brinedor.weather.widget;

/**
 * 说明:小部件的配置
 */
public class WidgetConfig {
    public static boolean isRefreshEnabled() {
        return true;
    }
}
