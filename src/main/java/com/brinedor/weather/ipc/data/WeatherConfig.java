/*
 * Immutable, Serializable holder of one unit code, passed as a bundle value from the main app and
 * kept by App.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * 说明:主app传来的天气设置，温度单位 0 摄氏度，1 华氏度
 */
public class WeatherConfig implements Serializable {
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
