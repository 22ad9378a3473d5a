/*
 * Keeps the latest weather set in one file in the app's private files directory, reached through a
 * lazily created singleton. saveWeather writes the current weather and then the daily forecast as
 * two Java-serialized objects. getCachedWeather reads them back in that order and rebuilds the
 * set; it gives null when the file is absent or reading fails.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 说明:缓存最近一次的天气数据，保存在文件中
 */
public class WeatherRepository {
    private static WeatherRepository instance;
    private final File file;

    private WeatherRepository(Context context) {
        file = new File(context.getFilesDir(), "weather_cache");
    }

    public static synchronized WeatherRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherRepository(context.getApplicationContext());
        }
        return instance;
    }

    public WeatherSetModel getCachedWeather() {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The casts rely on saveWeather's write order: current weather first, forecast second.
            // Any mismatch or unreadable file throws, which the catch turns into a null return.
            return new WeatherSetModel((WeatherModel) in.readObject(), (WeatherDailyModel) in.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveWeather(WeatherSetModel weatherSetModel) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(weatherSetModel.getWeatherModel());
            out.writeObject(weatherSetModel.getDailyModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
