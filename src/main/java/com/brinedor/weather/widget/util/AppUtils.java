/*
 * Two checks run before acting. The main app counts as installed when the package manager returns
 * info for its package; NameNotFoundException means it is absent. A refresh is allowed only when
 * an active network exists and is connected, so no active network gives false.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 说明:主app与网络状态
 */
public class AppUtils {

    public static boolean isMainAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRefreshAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
