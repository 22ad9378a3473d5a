package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * 说明:桌面的替身（仅用于 Robolectric）：把 Robolectric 忽略的部分更新叠加到小部件上
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            // Applies views to each widget's local view, unlike AppWidgetManager, which passes the
            // update to the system widget service.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
