/*
 * Reacts to package install and removal broadcasts, but only for the main weather app package
 * named in the intent's data URI. An install is tracked and announced to the widget through
 * WidgetProvider.sendAction so it can switch its buttons, and then the main app is launched and
 * the periodic refresh restarted. A removal is tracked and announced so the widget falls back to
 * its logo and store actions.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.AppUtils;

/**
 * 说明:接收安装与卸载的广播
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package in a package: URI whose scheme-specific part is the
        // bare package name; without data there is nothing to match against.
        if(intent == null || intent.getData() == null) {
            return;
        }

        final String action = intent.getAction();
        final String packageName = intent.getData().getSchemeSpecificPart();

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                if("com.brinedor.temperature.weather".equals(packageName)) {
                    EventTracker.track("激活天气主app" );
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.clock.INSTALLED_MAINAPP");
                    //是否需要调 启动主app
                    if(AppUtils.isMainAppInstalled(context)){
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            Intent t = packageManager
                                    .getLaunchIntentForPackage("com.brinedor.temperature.weather");

                            // A receiver context has no activity task, so NEW_TASK is needed for
                            // startActivity; any exception here, including one from a missing
                            // launch intent, is swallowed so the refresh schedule below still
                            // starts.
                            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            context.startActivity(t);
                        }catch (Exception e){}
                        PeriodicRefreshReceiver.startPeriodicRefresh(context);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if("com.brinedor.temperature.weather".equals(packageName)){
                    EventTracker.track("移除主天气app" );
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.clock.REMOVE_MAINAPP");
                }
                break;
        }
    }
}
