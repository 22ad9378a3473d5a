/*
 * Holds the forecast as a list of per-day entries. The holder and each entry are Serializable, and
 * the parcel and cache-file code depend on that, so any new field must be serializable as well.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * 说明:多天天气预报，温度为摄氏度，时间为Unix秒
 */
public class WeatherDailyModel implements Serializable {
    /**
     * Kept exactly as passed, with no copy made here, so later changes to the caller's list show
     * through.
     */
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {
        private final long dt;
        private final float tempMax;
        private final float tempMin;
        private final int weatherIconID;

        public WeatherDailyInfo(long dt, float tempMax, float tempMin, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.weatherIconID = weatherIconID;
        }

        public long getDt() {
            return dt;
        }

        public float getTempMax() {
            return tempMax;
        }

        public float getTempMin() {
            return tempMin;
        }

        public float getTempMaxFah() {
            // Uses F = C × 9 / 5 + 32 in float arithmetic: a 20 °C high gives 68 and a 10 °C low
            // gives 50; 21 gives 69.8.
            return tempMax * 9 / 5 + 32;
        }

        public float getTempMinFah() {
            return tempMin * 9 / 5 + 32;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
