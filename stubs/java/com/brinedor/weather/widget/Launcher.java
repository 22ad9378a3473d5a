package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明:桌面与系统的替身（仅用于 Robolectric），README 的启动入口：添加小部件，打印它显示的内容，画到 target/widget.png
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static WeatherSetModel sampleWeather() {
        long noon = System.currentTimeMillis() / 1000 / 86400 * 86400 + 43200;
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new WeatherDailyModel.WeatherDailyInfo(noon + i * 86400L, 20 + i, 10 + i, 3 * i + 1));
        }
        return new WeatherSetModel(new WeatherModel("Lisbon", "Few clouds", 2, 18.6f),
                new WeatherDailyModel(days));
    }

    /** 替系统做事：处理消息，触发到期的闹钟，运行启动的服务 */
    public static void runSystem(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.triggerAtTime <= SystemClock.elapsedRealtime()) {
                    alarms.fireAlarm(alarm);
                }
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Each started intent gets a newly built and created WeatherClientService here, unlike
            // Android, which creates a service only when none is running and calls onStartCommand
            // on the running instance.
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherSetModel sample = sampleWeather();
        MainApp.install(app, sample, new WeatherConfig(0));
        System.out.println("main app's weather: " + sample.getWeatherModel().getCity() + ", "
                + sample.getWeatherModel().getCurrentTemp() + " °C; the widget shows:");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.weather_widget);
        runSystem(app);
        View widget = shadowOf(manager).getViewFor(id);
        print(widget, "");
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 200);
        Bitmap picture = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/widget.png");
    }

    private static void print(View view, String indent) {
        String line = indent + (view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) {
            line += ": " + ((TextView) view).getText();
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += ": (image)";
        }
        System.out.println(line + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE
                && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
