/*
 * Pairs current weather with the forecast so both travel as one Parcelable through a Bundle and go
 * into the file cache together. writeToParcel stores each part with writeSerializable, and CREATOR
 * reads them back in the same order, so the two must stay in step. Either part may be null, since
 * nothing here checks.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * 说明:主app传来的天气数据，当前天气与多天预报
 */
public class WeatherSetModel implements Parcelable {
    private final WeatherModel weatherModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.dailyModel = dailyModel;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(weatherModel);
        dest.writeSerializable(dailyModel);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel source) {
            return new WeatherSetModel((WeatherModel) source.readSerializable(),
                    (WeatherDailyModel) source.readSerializable());
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
