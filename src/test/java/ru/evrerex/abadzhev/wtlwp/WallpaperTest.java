/*
 * Creates WallpaperActivity and its engine, gives them a 1080 by 1920 surface and makes them
 * visible, then acts as the fetch services do by sending their broadcasts. Each test checks the
 * services started next, the stored place preferences and the AndEngine scene tree. setUp stores
 * auto-location off with London as the city; helpers build place, weather and forecast JSON.
 * Scheduled updates and retries are seen by moving the main looper clock forward and reading the
 * next started service.
 */
package ru.evrerex.abadzhev.wtlwp;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;

import com.permissioneverywhere.PermissionActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedSpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live wallpaper as the host runs it: service, engine, broadcasts of the fetch services, the scheduler. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    static final String LOC = WallpaperActivity.LOCATION_BROADCAST, WEA = WallpaperActivity.WEATHER_BROADCAST,
            FOR = WallpaperActivity.FORECAST_BROADCAST;
    /**
     * Seconds since the epoch at construction; forecast day i is dated now + i·86400.
     */
    final long now = System.currentTimeMillis() / 1000;
    Application app;
    SharedPreferences prefs;
    WallpaperActivity w;
    WallpaperService.Engine engine;

    @Before
    public void setUp() throws Exception {
        Field f = GPSHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(WallpaperActivity.PREFS, 0);
        // Every test begins from a typed city, so auto-location cases turn it on themselves.
        prefs.edit().putBoolean("PREF_AUTO_LOC", false).putString("PREF_CITY_NAME", "London").commit();
    }

    void start() {
        w = Robolectric.buildService(WallpaperActivity.class).create().get();
        engine = w.onCreateEngine();
        // A portrait surface; surfaceChangeMovesCameraLayoutAndEffects later swaps it to 1920 by
        // 1080.
        engine.onSurfaceChanged(null, 0, 1080, 1920);
        engine.onVisibilityChanged(true);
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    Intent next() {
        return shadowOf(app).getNextStartedService();
    }

    Intent after(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return next();
    }

    /**
     * Sends the JSON, or "" for a failed fetch, in the "data" extra and idles so the receiver runs
     * before the test reads anything.
     */
    void send(String action, String data) {
        app.sendBroadcast(new Intent(action).putExtra("data", data));
        idle();
    }

    static void started(Intent i, Class<?> service, String urlPart) {
        assertEquals(service.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("url"), i.getStringExtra("url").contains(urlPart));
    }

    static void task(Intent i, String tag, String urlPart) {
        assertEquals(RequestService.class.getName(), i.getComponent().getClassName());
        assertEquals(tag, i.getStringExtra("tag"));
        assertTrue(i.getBundleExtra("extras").getString("url").contains(urlPart));
    }

    /** A longitude (latitude 0) whose local solar time is now the given hour. */
    static long lonAt(double hour) {
        // The current UTC hour comes from the millisecond clock, and the hour gap times 15 degrees
        // per hour gives the longitude; at 09:00 UTC, lonAt(12) is (12 − 9)·15 = 45.
        long lon = Math.round((hour - (System.currentTimeMillis() % 86400000L) / 3600000.0) * 15);
        // Wraps the result into −180..179: for 200 this gives ((200 % 360) + 540) % 360 − 180 =
        // 740 % 360 − 180 = −160.
        return ((lon % 360) + 540) % 360 - 180;
    }

    static String place(long lon, String address) {
        // Latitude is always 0, and the address argument is placed as raw JSON.
        return "{\"lat\":\"0\",\"lon\":\"" + lon + "\",\"display_name\":\"Here\",\"address\":" + address + "}";
    }

    /**
     * Only the condition id varies. Sunrise 1 and sunset 2 are epoch seconds in 1970, and
     * dayOrNightComesFromTheStoredPlace shows that day or night follows the stored longitude
     * instead.
     */
    static String weather(int id) {
        return "{\"weather\":[{\"id\":" + id + ",\"description\":\"light rain\"}],\"main\":{\"temp\":11.3,"
                + "\"humidity\":87,\"pressure\":1008,\"temp_min\":8,\"temp_max\":13},\"wind\":{\"speed\":5.1,\"deg\":230},"
                + "\"sys\":{\"sunrise\":1,\"sunset\":2}}";
    }

    /** Day i: min i, max 10+i, humidity 70+i, wind 3.7, pressure 1013; ids rain, snow, thunder, clouds. */
    String forecast() {
        StringBuilder s = new StringBuilder("{\"list\":[");
        int[] ids = {500, 600, 200, 801};
        // Day 0's range shows as today's 0°C..10°C, and days 1 to 3 fill the forecast columns.
        for (int i = 0; i < 4; i++) {
            s.append(i > 0 ? "," : "").append(String.format("{\"dt\":%d,\"temp\":{\"min\":%d,\"max\":%d},\"pressure\":1013,"
                    + "\"humidity\":%d,\"speed\":3.7,\"weather\":[{\"id\":%d,\"description\":\"d\"}]}",
                    now + i * 86400, i, 10 + i, 70 + i, ids[i]));
        }
        return s.append("]}").toString();
    }

    /** Starts at a stored place where it is now noon (day) and loads weather id and the forecast. */
    void startLoaded(int id) {
        // Stored coordinates where it is now noon, so the scene is drawn as day.
        prefs.edit().putString("STORED_LAT", "0").putString("STORED_LON", "" + lonAt(12)).commit();
        start();
        idle();
        // Takes the service queued by start off the queue, so later next() calls see only services
        // started after loading.
        next();
        send(FOR, forecast());
        send(WEA, weather(id));
    }

    /**
     * Depth-first, parent before children, so list order follows the scene's child order.
     */
    static List<Entity> tree(Entity e, List<Entity> out) {
        out.add(e);
        for (int i = 0; i < e.getChildCount(); i++) tree(e.getChildByIndex(i), out);
        return out;
    }

    List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Entity e : tree(w.sceneController.mScene, new ArrayList<>()))
            if (e instanceof Text) out.add(((Text) e).getText().toString());
        return out;
    }

    static String asset(Entity e) {
        return ((TextureRegion) (e instanceof Sprite ? ((Sprite) e).getTextureRegion()
                : ((BatchedSpriteParticleSystem) e).getTextureRegion())).getAssetPath();
    }

    /** The today icon: the one sprite right under the scene. */
    String today() {
        List<String> icons = new ArrayList<>();
        Entity scene = w.sceneController.mScene;
        for (int i = 0; i < scene.getChildCount(); i++)
            if (scene.getChildByIndex(i) instanceof Sprite) icons.add(asset(scene.getChildByIndex(i)));
        // Exactly one Sprite sits directly under the scene; the forecast icons sit deeper and are
        // not counted.
        assertEquals(icons.toString(), 1, icons.size());
        return icons.get(0);
    }

    /** The effects' images, without folder, number and extension. */
    String effects() {
        TreeSet<String> names = new TreeSet<>();
        Entity a = w.sceneController.animationEntity;
        assertSame(w.sceneController.mScene, a.getParent());
        for (int i = 0; i < a.getChildCount(); i++)
            names.add(asset(a.getChildByIndex(i)).replaceAll("gfx/|(_\\d+)?\\.png", ""));
        return names.toString();
    }

    void assertTexts(String... expected) {
        List<String> t = texts();
        for (String s : expected) assertTrue(s + " in " + t, t.contains(s));
    }

    @Test
    public void typedCityIsLookedUpAndItsWeatherFillsTheScene() {
        long lon = lonAt(12);
        start();
        idle();
        Intent loc = next();
        // With auto-location off the typed city is searched by name with city false, not looked up
        // in reverse.
        started(loc, LocationRequestService.class, "nominatim.openstreetmap.org/search?q=London&");
        assertFalse(loc.getBooleanExtra("city", true));
        send(LOC, place(lon, "{\"city\":\"London\",\"country\":\"UK\"}"));
        // The reply's lat and lon are stored as double strings, "0.0" and lon + ".0", and
        // STORED_CITY takes the address's city part.
        assertEquals(asList("0.0", lon + ".0", "London"), asList(prefs.getString("STORED_LAT", ""),
                prefs.getString("STORED_LON", ""), prefs.getString("STORED_CITY", "")));
        // With PREF_MEASURE_UNITS unset the requests ask for metric, and the forecast asks for
        // cnt=10.
        started(next(), WeatherRequestService.class, "/weather?lat=0.0&lon=" + lon + ".0&units=metric");
        started(next(), ForecastRequestService.class, "/forecast/daily?lat=0.0&lon=" + lon + ".0&cnt=10&units=metric");
        send(WEA, weather(500));
        assertEquals(230, w.weather.getDeg());
        send(FOR, forecast());
        SimpleDateFormat day = new SimpleDateFormat("dd.MM");
        // Values are cut, not rounded: 11.3 shows as 11°, and wind 5.1 and 3.7 show as 5 and 3;
        // pressures 1008 and 1013 show as 756 and 759, which matches hectopascals turned into
        // millimetres of mercury and cut.
        assertTexts("11°", "Wind: 5 m/s", "Humidity: 87%", "LIGHT RAIN", "Pressure: 756", "0°C..10°C",
                "1°C..11°C\nHumidity: 71%\nWind: 3 m/s \nPressure: 759", "3°C..13°C\nHumidity: 73%\nWind: 3 m/s \nPressure: 759",
                day.format(new Date((now + 86400) * 1000)), day.format(new Date((now + 3 * 86400) * 1000)));
        assertTrue(texts().stream().anyMatch(s -> s.startsWith("London (")));
        List<String> icons = new ArrayList<>();
        for (Entity e : tree(w.sceneController.mScene, new ArrayList<>())) if (e instanceof Sprite) icons.add(asset(e));
        // Tree order puts forecast days 1 to 3 (ids 600, 200, 801) before today's icon for weather
        // id 500; forecast day 0 adds no icon.
        assertEquals(asList("gfx/d_snow.png", "gfx/d_thunder.png", "gfx/d_clouds.png", "gfx/d_rain.png"), icons);
        assertEquals("[drop, rain_drop, whitecloud]", effects());
    }

    /** Play services installed, auto-location on. */
    void autoLocation() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(p);
        prefs.edit().putBoolean("PREF_AUTO_LOC", true).commit();
    }

    /** Location permission granted and the device at 10, 20 (last known, or a new fix). */
    void deviceAt10And20(boolean lastKnown) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10);
        l.setLongitude(20);
        // A last known location serves the lookup made at start; simulateLocation delivers a new
        // location to registered listeners later.
        if (lastKnown) shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        else shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    void assertReverseLookupOf10And20() {
        Intent i = next();
        started(i, LocationRequestService.class, "nominatim.openstreetmap.org/reverse?format=json&lat=10.0&lon=20.0&zoom=18");
        assertTrue(i.getBooleanExtra("city", false));
    }

    @Test
    public void autoLocationLooksUpTheDevicePlace() {
        autoLocation();
        deviceAt10And20(true);
        start();
        idle();
        assertReverseLookupOf10And20();
        send(LOC, place(20, "{\"town\":\"Ten\"}"));
        // Weather is requested at the place reply's coordinates, lat 0.0 and lon 20.0, not at the
        // device's 10, 20.
        started(next(), WeatherRequestService.class, "/weather?lat=0.0&lon=20.0&");
        started(next(), ForecastRequestService.class, "/forecast/daily?lat=0.0&lon=20.0&");
    }

    @Test
    public void autoLocationWithoutLocationToastsAndShowsTheStoredPlace() {
        autoLocation();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().putString("STORED_LAT", "48.5").putString("STORED_LON", "2.5")
                .putString("STORED_CITY", "Paris").commit();
        start();
        idle();
        // With the permission but no known location, a toast appears and the stored Paris
        // coordinates are fetched at once; a later location then starts the reverse lookup.
        assertEquals(app.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        started(next(), WeatherRequestService.class, "/weather?lat=48.5&lon=2.5&");
        started(next(), ForecastRequestService.class, "/forecast/daily?lat=48.5&lon=2.5&");
        deviceAt10And20(false);
        idle();
        assertReverseLookupOf10And20();
    }

    @Test
    public void autoLocationWithoutPermissionAsksByNotificationThenLooksUp() {
        autoLocation();
        start();
        idle();
        // Without the permission nothing is started; instead a notification with id 10000 is
        // posted, and its content intent opens PermissionActivity.
        assertNull(next());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10000);
        assertNotNull(n);
        deviceAt10And20(true);
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).create().get();
        // The result is delivered directly, with request code 10000, as the platform would deliver
        // it.
        a.onRequestPermissionsResult(10000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertReverseLookupOf10And20();
    }

    @Test
    public void refusedPermissionIsNotAskedForAgain() {
        autoLocation();
        start();
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(10000);
        // Notifications are cleared so that a second request after the refusal would show; none is
        // posted and no lookup starts.
        nm.cancelAll();
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().get()
                .onRequestPermissionsResult(10000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(nm).getNotification(10000));
        assertNull(next());
    }

    @Test
    public void unitsChangeRefetchesAndSwitchesLettersWindAndPressure() {
        startLoaded(500);
        prefs.edit().putString("PREF_MEASURE_UNITS", "imperial").commit();
        idle();
        // Changing only PREF_MEASURE_UNITS starts both fetches again with the new units.
        started(next(), WeatherRequestService.class, "&units=imperial&");
        started(next(), ForecastRequestService.class, "&units=imperial&");
        send(WEA, weather(500));
        send(FOR, forecast());
        // The same JSON gives "5 mph", so the units change the request and the labels, and
        // pressures 1008 and 1013 both show as 29.
        assertTexts("Wind: 5 mph", "Pressure: 29", "0°F..10°F", "1°F..11°F\nHumidity: 71%\nWind: 3 mph \nPressure: 29");
    }

    @Test
    public void storedImperialUnitsAndSwitchBackToMetric() {
        prefs.edit().putString("PREF_MEASURE_UNITS", "imperial").commit();
        startLoaded(500);
        assertTexts("Wind: 5 mph", "Pressure: 29", "0°F..10°F");
        prefs.edit().putString("PREF_MEASURE_UNITS", "metric").commit();
        idle();
        started(next(), WeatherRequestService.class, "&units=metric&");
        started(next(), ForecastRequestService.class, "&units=metric&");
        send(WEA, weather(500));
        send(FOR, forecast());
        assertTexts("Wind: 5 m/s", "Pressure: 756", "0°C..10°C", "1°C..11°C\nHumidity: 71%\nWind: 3 m/s \nPressure: 759");
    }

    @Test
    public void frequencyChangeFetchesAtOnceThenSchedulesWithinFrequencyPlusMinusFiveMinutes() {
        startLoaded(500);
        // Changing the frequencies fetches at once, then schedules weather at 55 minutes and
        // forecast at 175, each five minutes before its frequency.
        prefs.edit().putString("PREF_UPD_FREQ", "60").putString("PREF_FOR_UPD_FREQ", "180").commit();
        idle();
        started(next(), WeatherRequestService.class, "/weather?");
        started(next(), ForecastRequestService.class, "/forecast/daily?");
        send(WEA, weather(500));
        send(FOR, forecast());
        assertNull(after(55 * 60 - 1));
        task(after(1), "WEATHER_REQUEST", "/weather?lat=0.0&");
        assertNull(after(120 * 60 - 1));
        task(after(1), "FORECAST_REQUEST", "/forecast/daily?lat=0.0&");
    }

    @Test
    public void emptyAnswersAreRetried120SecondsLater() {
        startLoaded(500);
        // Empty data is the fetch services' failure signal; both retries fall due at 120 s and
        // start in the same idle.
        send(WEA, "");
        send(FOR, "");
        assertNull(after(119));
        task(after(1), "WEATHER_REQUEST", "/weather?");
        task(next(), "FORECAST_REQUEST", "/forecast/daily?");
    }

    @Test
    public void noCityToastsAndOfflineRequestsGoThroughTheSchedulerAtOnce() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline and with no city stored, start shows a toast; nothing starts while offline, and
        // once the network returns all three requests go out as RequestService tasks.
        shadowOf(cm).setActiveNetworkInfo(null);
        prefs.edit().putString("PREF_CITY_NAME", "").commit();
        start();
        assertEquals(app.getString(R.string.city_not_found), ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("PREF_CITY_NAME", "Paris").putString("PREF_MEASURE_UNITS", "imperial").commit();
        assertNull(next());
        shadowOf(cm).setActiveNetworkInfo(online);
        idle();
        Map<String, Intent> tasks = new HashMap<>();
        // The test does not fix the order of the three tasks, so they are keyed by tag.
        for (Intent t; (t = next()) != null; ) tasks.put(t.getStringExtra("tag"), t);
        task(tasks.get("LOCATION_REQUEST"), "LOCATION_REQUEST", "/search?q=Paris&");
        assertFalse(tasks.get("LOCATION_REQUEST").getBundleExtra("extras").getBoolean("city", true));
        task(tasks.get("WEATHER_REQUEST"), "WEATHER_REQUEST", "/weather?lat=0.0&lon=0.0&units=imperial&");
        task(tasks.get("FORECAST_REQUEST"), "FORECAST_REQUEST", "/forecast/daily?lat=0.0&lon=0.0&cnt=10&units=imperial&");
    }

    @Test
    public void locationKeepsTheMostSpecificAddressPart() {
        start();
        idle();
        String address = "";
        for (String part : new String[]{"country", "state", "county", "city", "town", "hamlet"}) {
            // Each round puts one more specific part in front, so the stored city is always the
            // newest part: state over country, and so on up to hamlet over all the others.
            address = "\"" + part + "\":\"" + part + "X\"" + (address.isEmpty() ? "" : ",") + address;
            send(LOC, place(1, "{" + address + "}"));
            assertEquals(part + "X", prefs.getString("STORED_CITY", ""));
        }
        // village wins over town and city within the same address.
        send(LOC, place(1, "{\"village\":\"V\",\"town\":\"T\",\"city\":\"C\"}"));
        assertEquals("V", prefs.getString("STORED_CITY", ""));
    }

    @Test
    public void weatherIdPicksIconColumnAndEffects() {
        startLoaded(800);
        // Each id replaces the weather on the same loaded scene, so icon and effects are rebuilt
        // rather than added to; an unknown id such as 999 gives the path gfx/null.png and no
        // effects.
        Object[][] cases = {
                {800, "d_clear", "[sun_flare]"}, {801, "d_clouds", "[cloud]"}, {803, "d_heavy_clouds", "[whitecloud]"},
                {741, "d_fog", "[whitecloud]"}, {200, "d_thunder", "[darkcloud, drop, lighting, rain_drop]"},
                {211, "d_thunder", "[darkcloud, lighting]"}, {300, "d_rain", "[drop, rain_drop, whitecloud]"},
                {313, "d_heavy_rain", "[darkcloud, drop, rain_drop]"}, {511, "d_rain_snow", "[darkcloud, drop, rain_drop, snowflake]"},
                {600, "d_snow", "[snowflake, whitecloud]"}, {906, "d_heavy_rain", "[darkcloud, drop, hail, rain_drop]"},
                {901, "d_tornado", "[]"}, {905, "d_wind", "[]"}, {903, "d_ice", "[]"}, {999, "null", "[]"}};
        for (Object[] c : cases) {
            send(WEA, weather((Integer) c[0]));
            assertEquals("id " + c[0], "gfx/" + c[1] + ".png", today());
            assertEquals("id " + c[0], c[2], effects());
        }
    }

    @Test
    public void dayOrNightComesFromTheStoredPlace() {
        startLoaded(800);
        assertEquals("gfx/d_clear.png", today());
        assertEquals("[sun_flare]", effects());
        // The stored longitude moves to where it is now midnight; showing the engine again and
        // sending the same weather switches to the night icon and the star effect.
        prefs.edit().putString("STORED_LON", "" + lonAt(0)).commit();
        engine.onVisibilityChanged(true);
        send(WEA, weather(800));
        assertEquals("gfx/n_clear.png", today());
        assertEquals("[star]", effects());
    }

    @Test
    public void surfaceChangeMovesCameraLayoutAndEffects() {
        startLoaded(500);
        // Swaps the surface to landscape 1920 by 1080; the camera takes the new size.
        engine.onSurfaceChanged(null, 0, 1920, 1080);
        assertEquals(1920, w.getEngine().getEngineOptions().getCamera().getWidth(), 0);
        assertEquals(1080, w.getEngine().getEngineOptions().getCamera().getHeight(), 0);
        List<Float> xs = new ArrayList<>();
        Entity scene = w.sceneController.mScene;
        for (int i = 0; i < scene.getChildCount(); i++)
            if (scene.getChildByIndex(i) instanceof Text) xs.add(scene.getChildByIndex(i).getX());
        // The three direct Text children sit at the centres of three equal 640-wide columns: 320,
        // 960 and 1600.
        assertEquals(asList(320f, 960f, 1600f), xs);
        Entity a = w.sceneController.animationEntity;
        assertEquals(asList(960f, 540f), asList(a.getX(), a.getY()));
        for (int i = 0; i < a.getChildCount(); i++) {
            if (asset(a.getChildByIndex(i)).equals("gfx/rain_drop.png")) {
                RectangleParticleEmitter r = (RectangleParticleEmitter)
                        ((BatchedSpriteParticleSystem) a.getChildByIndex(i)).getParticleEmitter();
                // The rain emitter spans the full 1920 width, with its centre at 0.8 of the height
                // and its height at 0.2 of it: 864 and 216 of 1080.
                assertEquals(asList(960f, 864f, 1920f, 216f), asList(r.getCenterX(), r.getCenterY(), r.getWidth(), r.getHeight()));
                return;
            }
        }
        // Reached only when no rain particle system is among the effects.
        fail("no rain after the surface change");
    }
}
