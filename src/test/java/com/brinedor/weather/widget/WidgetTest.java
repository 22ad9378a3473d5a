/*
 * Robolectric tests drive the widget end to end. MainApp stands in for the main app's package and
 * provider, and Launcher.runSystem plays the system by draining the looper, firing due alarms and
 * running started services. The shadow AppWidgetManager renders the widget's views for checks on
 * text, visibility and images. setUp clears the WeatherRepository singleton by reflection so each
 * test builds it against its own application.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private static final String REQUEST = "com.brinedor.weather.widget.clockservice.REQUEST_WEATHER_DAT";
    private static final Uri STORE = Uri.parse("market://details?id=com.brinedor.temperature.weather");
    /**
     * Lisbon at 18.6 °C with icon 2, plus seven days whose highs are 20 + i, lows 10 + i and icons
     * 3i + 1, starting at noon UTC today.
     */
    private final WeatherSetModel sample = Launcher.sampleWeather();
    /**
     * A different city with a null forecast, so tests can tell whether newly served data replaced
     * the old.
     */
    private final WeatherSetModel porto = new WeatherSetModel(new WeatherModel("Porto", "Rain", 11, 12f), null);
    private Application app;
    private AppWidgetManager manager;
    private int widget;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        freshRepository();
    }

    private WeatherRepository freshRepository() throws Exception {
        // getInstance only builds a repository when the static field is null, so clearing it
        // forces a new one.
        Field instance = WeatherRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WeatherRepository.getInstance(app);
    }

    private void install(WeatherSetModel weather, int unit, String... backgrounds) {
        // Registers the package, its launcher activity and a provider that serves this weather,
        // config unit and background paths.
        MainApp.install(app, weather, new WeatherConfig(unit), backgrounds);
    }

    private void addWidget() {
        // Running the system right after creating the widget lets the services and alarms started
        // during the add do their work before the checks.
        widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.weather_widget);
        Launcher.runSystem(app);
    }

    private View view(int id) {
        return shadowOf(manager).getViewFor(widget).findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Bitmap image(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private int imageRes(int id) {
        // Icons are compared by the resource id the drawable was loaded from, not by pixels.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        view(id).performClick();
        Launcher.runSystem(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private boolean showsTemperature(String text) {
        // Passes only if the widget drew the text with exactly this typeface, dimension and white
        // colour, since sameAs compares pixels.
        return image(R.id.temp).sameAs(BitmapUtils.textToBitmap(app, text, FontUtils.getTypeface(),
                app.getResources().getDimensionPixelSize(R.dimen.widget_sp), Color.WHITE));
    }

    @Test
    public void addingWidgetShowsCachedWeatherAndSetsAlarm() throws Exception {
        // Only the cache is available here: no main app is installed. Resetting the singleton
        // makes the new instance read the file on disk.
        WeatherRepository.getInstance(app).saveWeather(sample);
        freshRepository();
        widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.weather_widget);
        assertEquals("Lisbon", text(R.id.city));
        assertTrue(shown(R.id.relativeLayout));
        assertFalse(shown(R.id.loading_error));
        // 30 × 60 × 1000 = 1,800,000 ms between periodic alarms. runSystem was not called, so the
        // queued weather request is still there for nextService.
        assertEquals(30 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
        assertEquals(REQUEST, nextService().getAction());
    }

    @Test
    public void weatherFromMainAppIsShownAndCached() throws Exception {
        install(sample, 0);
        addWidget();
        assertEquals("Few clouds", text(R.id.weather_des));
        // Unit 0 shows Celsius from the first forecast day: high 20, low 10.
        assertEquals("20°/10°", text(R.id.max_min));
        assertEquals(R.mipmap.fewclouds, imageRes(R.id.icon_weather));
        // 18.6 shows as 18, so the fraction is expected to be dropped rather than rounded.
        assertTrue(showsTemperature("18°"));
        ViewGroup days = (ViewGroup) view(R.id.linearLayout);
        // Four items are expected from seven days, and the first item shows day 1 (21/11), so
        // today's entry is not listed.
        assertEquals(4, days.getChildCount());
        assertEquals("21°/11°", ((TextView) days.getChildAt(0).findViewById(R.id.item_temp)).getText());
        long dt = sample.getDailyModel().getWeathers().get(1).getDt();
        assertEquals(Instant.ofEpochSecond(dt).atZone(ZoneId.systemDefault()).getDayOfWeek()
                .getDisplayName(TextStyle.SHORT, Locale.getDefault()), text(R.id.item_week));
        // A fresh repository reading the file proves the served weather was written to disk.
        assertEquals("Lisbon", freshRepository().getCachedWeather().getWeatherModel().getCity());
    }

    @Test
    public void fahrenheitConfigShowsFahrenheit() {
        install(sample, 1);
        addWidget();
        assertEquals("68°/50°", text(R.id.max_min));
        assertEquals("69°/51°", text(R.id.item_temp));
        // Fahrenheit values are truncated as well: 18.6 °C is 65.48, 20 and 10 are 68 and 50, and
        // day 1's 21 and 11 are 69.8 and 51.8.
        assertTrue(showsTemperature("65°"));
    }

    @Test
    public void weatherSetModelSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        sample.writeToParcel(parcel, 0);
        // Reading must restart at position 0 after writing, or CREATOR reads past the data.
        parcel.setDataPosition(0);
        WeatherSetModel copy = WeatherSetModel.CREATOR.createFromParcel(parcel);
        assertEquals("Lisbon", copy.getWeatherModel().getCity());
        assertEquals(7, copy.getDailyModel().getWeathers().size());
    }

    @Test
    public void refreshButtonShowsProgressAndRequestsWeather() throws Exception {
        install(sample, 0);
        addWidget();
        // Swapping in Porto before the click makes the city text show whether the refresh fetched
        // new data.
        install(porto, 0);
        click(R.id.iv_refresh);
        assertTrue(shown(R.id.progress));
        assertEquals("Porto", text(R.id.city));
        // Waits 5.5 seconds of real time, then expects the progress spinner to have given way to
        // the refresh button again.
        Thread.sleep(5500);
        assertTrue(shown(R.id.iv_refresh));
        assertFalse(shown(R.id.progress));
        assertEquals("Porto", text(R.id.city));
    }

    private String imageFile(String name, int width) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank square PNG whose side sets the expected background width after halving.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void skinButtonShowsNextBackgroundAtHalfSize() throws Exception {
        String first = imageFile("first.png", 200);
        install(sample, 0, first, imageFile("second.png", 120));
        addWidget();
        click(R.id.iv_skin);
        // The provider cycles backgrounds from index 0, so the first click yields the 200-pixel
        // file, shown at 100 pixels.
        assertEquals(first, PrefUtils.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null));
        assertEquals(100, image(R.id.widget_background).getWidth());
        assertEquals("Lisbon", text(R.id.city));
        click(R.id.iv_skin);
        WeatherClientService.startAction(app, REQUEST);
        Launcher.runSystem(app);
        // The second click yields the 120-pixel file. After a weather request it is expected at 60
        // pixels.
        assertEquals(60, image(R.id.widget_background).getWidth());
    }

    @Test
    public void widgetTapOpensStoreOrMainApp() {
        WeatherRepository.getInstance(app).saveWeather(sample);
        addWidget();
        // No main app is installed yet, so the tap is expected to open the store page.
        click(R.id.relativeLayout);
        assertEquals(STORE, nextActivity().getData());
        install(sample, 0);
        WeatherClientService.startAction(app, REQUEST);
        Launcher.runSystem(app);
        click(R.id.iv_setting);
        assertEquals(MainApp.PACKAGE, nextActivity().getPackage());
        click(R.id.relativeLayout);
        assertEquals(MainApp.PACKAGE, nextActivity().getPackage());
    }

    private void packageChanged(String action) {
        // Calls the receiver directly with a package: URI, then idles the main looper to run any
        // work it posted.
        new InstallationReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + MainApp.PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installingAndRemovingMainAppSwitchesButtons() {
        install(sample, 0);
        addWidget();
        MainApp.uninstall(app);
        packageChanged(Intent.ACTION_PACKAGE_REMOVED);
        // With the main app gone, the settings slot is expected to show the logo. After reinstall
        // it switches back, and a launch plus a weather request are expected.
        assertEquals(R.mipmap.weather_logo, imageRes(R.id.iv_setting));
        install(sample, 0);
        packageChanged(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(R.mipmap.icon_settings, imageRes(R.id.iv_setting));
        assertEquals("Lisbon", text(R.id.city));
        assertEquals(MainApp.PACKAGE, nextActivity().getPackage());
        assertEquals(REQUEST, nextService().getAction());
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        addWidget();
        // No cache and no main app, so the error view is expected. The first screen-on then shows
        // progress.
        assertTrue(shown(R.id.loading_error));
        screenOn();
        assertTrue(shown(R.id.progress));
        Launcher.runSystem(app);
        install(sample, 0);
        // A stamp 660,000 ms (11 minutes) in the past is beyond the ten-minute gap, so the next
        // screen-on should request weather; an immediate repeat should start no service.
        PrefUtils.putLong(app, "screen_on", System.currentTimeMillis() - 11 * 60 * 1000);
        screenOn();
        assertEquals(REQUEST, nextService().getAction());
        screenOn();
        assertNull(nextService());
    }

    private void halfHourLater() {
        // Advancing the clock 30 minutes makes the periodic alarm due, and runSystem fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Launcher.runSystem(app);
    }

    @Test
    public void periodicAlarmRequestsWeatherOnlyWhenConnected() {
        install(sample, 0);
        addWidget();
        install(porto, 0);
        halfHourLater();
        assertEquals("Porto", text(R.id.city));
        // With no active network, AppUtils.isRefreshAllowed returns false, so the served Lisbon
        // data should not replace Porto.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        install(sample, 0);
        halfHourLater();
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void removingWidgetStopsServiceAndCancelsAlarm() {
        addWidget();
        // Delivers the disable broadcast directly. The service is expected to be stopped and every
        // alarm cancelled.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
