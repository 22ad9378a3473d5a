/*
 * Draws the home-screen weather widget from a WeatherSetModel and keeps its click targets in step
 * with whether the main weather app is installed. Broadcast actions arrive in onReceive and go to
 * helpers that each build a fresh RemoteViews holding only their own changes and push it with
 * partiallyUpdateAppWidget to every instance of this provider. updateWidget renders current
 * conditions and the daily forecast, then setupClickActions wires the buttons to
 * WeatherClientService. The lifecycle callbacks start or cancel the periodic refresh, and a shared
 * Timer reverts the refresh spinner.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.PrefUtils;
import com.brinedor.weather.widget.util.TimeUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明:窗口小部件广播接收者
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Set once updateWidget gets a model with current weather; onUpdate checks it before drawing
     * from the cache.
     */
    private boolean dataLoaded = false;
    /**
     * Static so one timer thread serves every instance; showRefreshing queues its spinner reset on
     * it.
     */
    private static final Timer timer = new Timer();
    /**
     * 发送广播
     * @param context
     * @param action 广播Action
     */
    public static void sendAction(Context context, String action) {
        try {
            // The intent names only an action, so it reaches any receiver registered for that
            // action string; send failures are printed and otherwise ignored.
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled, onDeleted and
        // onDisabled; the switch then handles this app's own action strings, and any other action
        // passes through untouched.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        switch (action) {
            case "com.brinedor.weather.widget.clock.INSTALLED_MAINAPP":
                EventTracker.track("激活天气主app" );
                // Install switches the top-right button to settings and the widget body to the app
                // action; removal below switches both back to the logo and store actions.
                setupSettingButton(context);
                setupWidgetClickForApp(context);
                break;
            case "com.brinedor.weather.widget.clock.REMOVE_MAINAPP":
                EventTracker.track("移除主天气app" );
                setupLogoButton(context);
                setupWidgetClickForStore(context);
                break;
            // The model travels as a Parcelable extra under INTENT_KEY_DATA; a missing extra
            // yields null, which updateWidget ignores.
            case "com.brinedor.weather.widget.clock.ACTION_UPDATE_WEATHER":
                //接收到天气数据
                updateWidget(context, -1,
                        intent.getParcelableExtra("INTENT_KEY_DATA"));
                break;
            case "com.brinedor.weather.widget.clock.CLICK_REFRESH":
                EventTracker.track("点击刷新按钮" );
                showRefreshing(context);
                break;
            case "com.brinedor.weather.widget.clock.CLICK_SKIN":
                updateBackground(context);
                break;
        }
    }

    private void updateBackground(Context context) {
        // The saved background path is kept in lastBackground; null or empty leaves the widget's
        // current background unchanged.
        lastBackground = PrefUtils.getString(context,"KEY_LASTEST_WIDGET_BACKGROUND", null);
        if(lastBackground == null || lastBackground.equals("")){
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        final Bitmap background = BitmapUtils.loadBitmap(lastBackground);
        // The loaded bitmap goes through BitmapUtils.processBitmap with argument 2 and is pushed
        // as its own partial update, separate from the one updateWidget sends.
        views.setImageViewBitmap(R.id.widget_background,BitmapUtils.processBitmap(background,2));
        ComponentName componentName = new ComponentName(context,WidgetProvider.class);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(componentName), views);
    }

    private String lastBackground;

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every system update restarts the refresh schedule, which also requests a fetch at once.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        if(!dataLoaded){
            // Until updateWidget has run on this instance, the repository's cached model is drawn
            // so the widget shows data while the fetch is pending.
            WeatherSetModel weatherSetModel = WeatherRepository.getInstance(context).getCachedWeather();
            if(weatherSetModel != null){
                updateWidget(context,0,weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first widget instance is placed; tracks that and starts the refresh
        // schedule.
        EventTracker.track("添加桌面小部件" );
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onDisabled(Context context) {
        EventTracker.track("移除桌面小部件" );
        //结束service
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    private void showRefreshing(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        // The spinner swap is pushed by the update at the end of this method; the task puts the
        // refresh icon back after 5000 ms whether or not new data has arrived.
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        // The task builds its own RemoteViews because a partial update applies only the operations
        // recorded on the object sent.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.weather_widget);
                ComponentName thisWidget = new ComponentName(context,
                        WidgetProvider.class);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager aWM = AppWidgetManager.getInstance(context);
                aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
            }
        };
        timer.schedule(task,5000);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
    }

    public void updateWidget(Context context, int source, WeatherSetModel weatherSetModel) {

        // Returns when either the set or its current-weather part is missing; dataLoaded is set
        // only after both exist, and before the config check, so a missing config still counts as
        // loaded.
        if (weatherSetModel == null) {
            return;
        }

        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        dataLoaded = true;
        // Without a WeatherConfig nothing is drawn, since its temperature unit picks every number
        // below.
        WeatherConfig mConfig = App.getInstance().getWeatherConfig();

        //更新Widget
        if (mConfig != null) {
            ComponentName thisWidget = new ComponentName(context,
                    WidgetProvider.class);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.weather_widget);

            views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
            views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
            views.setViewVisibility(R.id.loading_error, View.GONE);
            views.setTextViewText(R.id.city, weatherModel.getCity());

            //更新天气描述
            views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

            // Sends its own partial update with the saved background, independently of the views
            // built here.
            updateBackground(context);

            final int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
            // Unit 0 picks the Celsius fields and any other value Fahrenheit; the (int) cast
            // truncates toward zero, so 23.7 renders as 23° and -2.6 as -2°, drawn to a white
            // bitmap in the app typeface.
            views.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));
            //更新当前温度
            if (mConfig.getTemperatureUnit() == 0) {//摄氏度
                views.setImageViewBitmap(R.id.temp,
                        BitmapUtils.textToBitmap(context,String.format(Locale.ENGLISH, "%d°",
                                (int) weatherModel.getCurrentTemp()), FontUtils.getTypeface(), textSize, Color.WHITE));
            } else {
                views.setImageViewBitmap(R.id.temp,
                        BitmapUtils.textToBitmap(context,String.format(Locale.ENGLISH, "%d°"
                                , (int) weatherModel.getCurrentTempFah()), FontUtils.getTypeface(), textSize, Color.WHITE));
            }

            // Sets the skin and refresh targets on these views; the top-right button and widget
            // body go out through their own partial updates.
            setupClickActions(context,views);

            WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
            if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
                List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfoList;
                // At most five days are used: with seven entries subList(0, 5) keeps indices 0–4,
                // where index 0 fills the high/low text and indices 1–4 become four forecast rows.
                if (weatherDailyModel.getWeathers().size() > 5) {
                    weatherDailyInfoList = weatherDailyModel.getWeathers().subList(0, 5);
                } else {
                    weatherDailyInfoList = weatherDailyModel.getWeathers();
                }
                // Clearing the container first keeps rows from piling up, since addView in a
                // partial update appends to the rows already shown.
                views.removeAllViews(R.id.linearLayout);
                //更新多天的天气预报
                for (int i = 0; i < weatherDailyInfoList.size(); i++) {
                    WeatherDailyModel.WeatherDailyInfo dailyInfo = weatherDailyInfoList.get(i);
                    if (i == 0) {//更新当日最高最低温度
                        if (mConfig.getTemperatureUnit() == 0) {//摄氏度
                            views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH,
                                    "%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin()));
                        } else {
                            views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH,
                                    "%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah()));
                        }
                    }else {
                        RemoteViews item = new RemoteViews(context.getPackageName(),
                                R.layout.item);
                        if (mConfig.getTemperatureUnit() == 0) {//摄氏度
                            item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH,
                                    "%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin()));
                        } else {
                            item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH,
                                    "%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah()));
                        }
                        // Each row shows the weekday from the entry's dt value, its icon, and its
                        // high/low in the chosen unit.
                        item.setTextViewText(R.id.item_week, TimeUtils.formatWeekday(dailyInfo.getDt()));
                        item.setImageViewResource(R.id.item_weather, getWeatherIcon(dailyInfo.getWeatherIconID()));
                        views.addView(R.id.linearLayout, item);
                    }
                }
            }
            AppWidgetManager aWM = AppWidgetManager.getInstance(context);
            // Applies only the operations recorded on views to every instance of this provider,
            // leaving anything not set here as it was.
            aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Maps icon IDs 1–19 to drawables, with several IDs sharing one image; any other ID, including
     * 0 or a negative value, falls back to the clear icon.
     */
    public int getWeatherIcon(int iconID) {
        switch (iconID) {
            case 1: return  R.mipmap.nt_clear;
            case 2: return  R.mipmap.fewclouds;
            case 3: return  R.mipmap.nt_fewclouds;
            case 4: return  R.mipmap.scatteredclouds;
            case 5: return  R.mipmap.nt_scatteredclouds;
            case 6: return  R.mipmap.brokenclouds;
            case 7: return  R.mipmap.brokenclouds;
            case 8: return  R.mipmap.fog;
            case 9: return  R.mipmap.fog;
            case 10: return  R.mipmap.hazy;
            case 11: return  R.mipmap.rain;
            case 12: return  R.mipmap.rain;
            case 13: return  R.mipmap.rain;
            case 14: return  R.mipmap.rain;
            case 15: return  R.mipmap.snow;
            case 16: return  R.mipmap.tstorms;
            case 17: return  R.mipmap.snow;
            case 18: return  R.mipmap.snow;
            case 19: return  R.mipmap.rain;
        }
        return R.mipmap.clear;
    }

    /**
     * NEW_TASK is needed because the context may not be an activity; any exception, including one
     * from a missing launch intent, is printed and ignored.
     */
    public void launchWeatherApp(Context context) {
        // 启动WeatherApp
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent t = packageManager
                    .getLaunchIntentForPackage("com.brinedor.temperature.weather");

            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupLogoButton(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        // The top-right button shows the logo and sends CLICK_WIDGET to WeatherClientService, the
        // same action both body setups below give the widget body.
        views.setImageViewResource(R.id.iv_setting,R.mipmap.weather_logo);
        try {
            views.setOnClickPendingIntent(R.id.iv_setting,
                    PendingIntent.getService(context, 0, new Intent(context,
                                    WeatherClientService.class).setAction(
                                    "com.brinedor.weather.widget.clock.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
    }

    public void setupSettingButton(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        // Same service and request code 0 as the other targets; the differing action strings keep
        // these PendingIntents distinct, and FLAG_UPDATE_CURRENT replaces an existing one's
        // extras.
        views.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0, new Intent(context,
                                WeatherClientService.class).setAction(
                                "com.brinedor.weather.widget.clock.CLICK_SETTING"),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
        // Logged each time the button is set up, which happens on every updateWidget with the main
        // app installed and on each install broadcast.
        EventTracker.track("点击设置按钮");
    }

    public void setupWidgetClickForStore(Context context) {
        // Logged each time the body target is set up for the no-main-app case, from
        // setupClickActions or the removal broadcast.
        EventTracker.track("点击widget跳到googleplay");
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        try {
            views.setOnClickPendingIntent(R.id.relativeLayout,
                    PendingIntent.getService(context, 0, new Intent(context,
                                    WeatherClientService.class).setAction(
                                    "com.brinedor.weather.widget.clock.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
    }

    public void setupWidgetClickForApp(Context context) {
        EventTracker.track("点击widget进入主天气app");
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        // Both body setups attach the same CLICK_WIDGET service action; only the tracked event
        // differs.
        views.setOnClickPendingIntent(R.id.relativeLayout,
                PendingIntent.getService(context, 0, new Intent(context,
                                WeatherClientService.class).setAction(
                                "com.brinedor.weather.widget.clock.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager aWM = AppWidgetManager.getInstance(context);
        aWM.partiallyUpdateAppWidget(aWM.getAppWidgetIds(thisWidget), views);
    }

    private void setupClickActions(final Context context, RemoteViews remoteViews) {
        //设置widget点击事件

        if (!AppUtils.isMainAppInstalled(context)) {
            //没有安装主app时，点击跳转到googlePlay
            setupLogoButton(context);
        } else {
            setupSettingButton(context);
        }

        if (!AppUtils.isMainAppInstalled(context)) {
            setupWidgetClickForStore(context);

        } else {
            //当安装主app时，点击进入主天气app
            setupWidgetClickForApp(context);
        }

        // Unlike the helpers above, the skin and refresh targets are set on the caller's views and
        // reach the widget only when updateWidget sends them.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.brinedor.weather.widget.clock.CLICK_SKIN");
        remoteViews.setOnClickPendingIntent(R.id.iv_skin,
                PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        // Refresh clicks go to WeatherClientService rather than straight to this provider;
        // showRefreshing runs only when a CLICK_REFRESH broadcast reaches onReceive.
        refreshIntent.setAction("com.brinedor.weather.widget.clock.CLICK_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh,
                PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    }
}
