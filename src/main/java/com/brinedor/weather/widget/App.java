/*
 * Application subclass that publishes itself through a static accessor set in onCreate. It holds
 * the current WeatherConfig, which stays at unit 0 until the service stores the one sent by the
 * main app. It also registers a ScreenListenerReceiver for screen-on and screen-off broadcasts.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * 说明:应用入口，保存主app的天气设置，注册开屏广播
 */
public class App extends Application {
    private static App instance;
    private WeatherConfig weatherConfig = new WeatherConfig(0);

    public static App getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //开屏与锁屏广播只能动态注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }
}
