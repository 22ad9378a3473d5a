/*
 * Unbound service that turns widget actions into work: the action of each start intent picks a
 * branch, and unknown actions are dropped. A weather request asks the main app's content provider
 * for data, stores the returned config in App, caches the weather in WeatherRepository and
 * broadcasts it. Skin, refresh and alarm actions go on to WidgetProvider. Taps open the main app
 * or, when it is missing, its store page. Every path returns START_NOT_STICKY, so the system won't
 * recreate the service after a kill just to deliver a null intent.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefUtils;

/**
 * 说明:与天气主app通信，处理小部件的点击、定时刷新与天气请求
 */
public class WeatherClientService extends Service {

    public static void startAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Switching on a null String throws, so intents without an action stop here.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        switch (action) {
            case "com.brinedor.weather.widget.clockservice.REQUEST_WEATHER_DAT":
                requestWeather();
                break;
            case "com.brinedor.weather.widget.clock.CLICK_SKIN":
                // A null reply leaves the stored path unchanged, but the action is still
                // forwarded. The save happens before the forward, and apply() updates the
                // in-memory preferences at once, so later reads see the new path.
                Bundle skin = callMainApp("skin");
                if (skin != null) {
                    PrefUtils.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND",
                            skin.getString("KEY_LASTEST_WIDGET_BACKGROUND"));
                }
                //转给WidgetProvider
            case "com.brinedor.weather.widget.clock.CLICK_REFRESH":
            case "com.brinedor.weather.widget.clock.receiver.action.widget.PERIODIC_ALARM":
                // Refresh and periodic-alarm actions are only relayed; any network or timing check
                // happens on the provider side.
                WidgetProvider.sendAction(this, action);
                break;
            case "com.brinedor.weather.widget.clock.CLICK_WIDGET":
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // Service context. If no app can handle the market link, the exception is caught
                // and logged, and the tap does nothing.
                if (AppUtils.isMainAppInstalled(this)) {
                    new WidgetProvider().launchWeatherApp(this);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.brinedor.temperature.weather"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "com.brinedor.weather.widget.clock.CLICK_SETTING":
                // Unlike the widget tap, no install check is made first.
                new WidgetProvider().launchWeatherApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    private void requestWeather() {
        // Returns quietly when the provider can't be reached. Because the config is applied before
        // the data check, a reply with a config but no weather still updates the unit.
        Bundle bundle = callMainApp("weather");
        if (bundle == null) {
            return;
        }
        // The bundle must use this app's class loader to unmarshal WeatherConfig and
        // WeatherSetModel; otherwise reading them fails.
        bundle.setClassLoader(getClassLoader());
        WeatherConfig config = (WeatherConfig) bundle.getSerializable("INTENT_KEY_CONFIG");
        if (config != null) {
            App.getInstance().setWeatherConfig(config);
        }
        WeatherSetModel weatherSetModel = bundle.getParcelable("INTENT_KEY_DATA");
        if (weatherSetModel == null) {
            return;
        }
        // The data is cached before the broadcast, so anything that reads the repository on
        // receipt already finds it.
        WeatherRepository.getInstance(this).saveWeather(weatherSetModel);
        Intent intent = new Intent("com.brinedor.weather.widget.clock.ACTION_UPDATE_WEATHER");
        intent.putExtra("INTENT_KEY_DATA", weatherSetModel);
        sendBroadcast(intent);
    }

    private Bundle callMainApp(String method) {
        // A failed call and a provider that answers null both reach callers as null, so callers
        // only need a null check.
        try {
            return getContentResolver().call(
                    Uri.parse("content://com.brinedor.temperature.weather.provider"), method, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
