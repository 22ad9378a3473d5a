/*
 * Stands in for the weather main app under Robolectric: install registers the package and a
 * launcher activity, then creates this provider under its authority holding the given data.
 * "weather" answers with that model and config, and "skin" cycles through the backgrounds in
 * order. Other calls answer null, and uninstall removes the package and the provider.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * 说明:天气主app的替身（仅用于 Robolectric）：装上/卸掉主app，回答 "weather" 与 "skin" 调用
 */
public class MainApp extends ContentProvider {
    public static final String PACKAGE = "com.brinedor.temperature.weather";
    private static final String AUTHORITY = "com.brinedor.temperature.weather.provider";
    private static final ComponentName ACTIVITY = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
    private WeatherSetModel weather;
    private WeatherConfig config;
    private String[] backgrounds;
    private int nextBackground;

    public static void install(Context context, WeatherSetModel weather, WeatherConfig config,
                               String... backgrounds) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        packageManager.installPackage(info);
        packageManager.addActivityIfNotPresent(ACTIVITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(ACTIVITY, filter);
        MainApp provider = Robolectric.buildContentProvider(MainApp.class).create(AUTHORITY).get();
        provider.weather = weather;
        provider.config = config;
        provider.backgrounds = backgrounds;
    }

    public static void uninstall(Context context) {
        shadowOf(context.getPackageManager()).removePackage(PACKAGE);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        switch (method) {
            case "weather":
                bundle.putParcelable("INTENT_KEY_DATA", weather);
                bundle.putSerializable("INTENT_KEY_CONFIG", config);
                return bundle;
            case "skin":
                bundle.putString("KEY_LASTEST_WIDGET_BACKGROUND",
                        backgrounds[nextBackground++ % backgrounds.length]);
                return bundle;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
