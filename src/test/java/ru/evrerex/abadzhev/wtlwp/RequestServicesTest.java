/*
 * Starts RequestService with the intents GcmTaskService receives and checks that the task tag
 * picks the fetch service and that the extras bundle's url and city flag reach it; the initialize
 * action schedules weather and forecast from the stored frequencies. The fetch services make real
 * HTTP calls to a loopback server, so fetch polls the main looper and the recorded broadcasts
 * instead of idling once.
 */
package ru.evrerex.abadzhev.wtlwp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RequestService as the scheduler starts it, and the fetch services against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RequestServicesTest {
    Application app;
    /**
     * Started lazily by url() and shared by every request in one test; tearDown stops it.
     */
    HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // A test that never called url() has no server; stop(0) closes it without waiting for open
        // exchanges.
        if (server != null) server.stop(0);
    }

    Intent task(String tag, String url, boolean city) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putBoolean("city", city);
        // The tag and the extras bundle go in as top-level extras, the shape an execute-task
        // intent has when RequestService is started by the scheduler.
        return new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).setClass(app, RequestService.class)
                .putExtra("tag", tag).putExtra("extras", extras);
    }

    Intent next() {
        return shadowOf(app).getNextStartedService();
    }

    Intent after(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return next();
    }

    @Test
    public void runsEachTaskByItsTag() {
        String[][] cases = {{"WEATHER_REQUEST", "WeatherRequestService"}, {"FORECAST_REQUEST", "ForecastRequestService"},
                {"LOCATION_REQUEST", "LocationRequestService"}};
        Intent started = null;
        for (String[] c : cases) {
            // Each case builds a new service instance with its own intent; startCommand runs
            // onStartCommand, which executes the task.
            Robolectric.buildService(RequestService.class, task(c[0], "http://h/" + c[0], true)).create().startCommand(0, 1);
            started = next();
            assertEquals("ru.evrerex.abadzhev.wtlwp." + c[1], started.getComponent().getClassName());
            assertEquals("http://h/" + c[0], started.getStringExtra("url"));
        }
        // The city flag true is passed on, and the extra LOCATION_REQUEST run shows that false is
        // passed on too rather than falling back to a default.
        assertTrue(started.getBooleanExtra("city", false));
        Robolectric.buildService(RequestService.class, task("LOCATION_REQUEST", "http://h/", false)).create().startCommand(0, 1);
        assertFalse(next().getBooleanExtra("city", true));
    }

    @Test
    public void unknownTagFailsAndStartsNothing() {
        RequestService s = Robolectric.buildService(RequestService.class, task("OTHER", "http://h/", true))
                .create().startCommand(0, 1).get();
        assertNull(next());
        // Calling onRunTask directly with an unknown tag returns RESULT_FAILURE and again starts
        // nothing.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, s.onRunTask(new TaskParams("OTHER", new Bundle())));
        assertNull(next());
    }

    @Test
    public void initializeSchedulesWeatherAndForecastAtStoredFrequencyPlusMinusFiveMinutes() {
        // The frequencies are minutes, and each task falls due five minutes early: weather at 60 −
        // 5 = 55 minutes and forecast at 180 − 5 = 175.
        app.getSharedPreferences("wallpapersettings", 0).edit().putString("PREF_UPD_FREQ", "60")
                .putString("PREF_FOR_UPD_FREQ", "180").putString("WEATHER_URL", "http://w")
                .putString("FORECAST_URL", "http://f").commit();
        Robolectric.buildService(RequestService.class, new Intent(GcmTaskService.SERVICE_ACTION_INITIALIZE))
                .create().startCommand(0, 1);
        // One second before the 55-minute mark nothing has started; one second later
        // RequestService starts with the weather task.
        assertNull(after(55 * 60 - 1));
        Intent t = after(1);
        assertEquals(RequestService.class.getName(), t.getComponent().getClassName());
        assertEquals("WEATHER_REQUEST", t.getStringExtra("tag"));
        assertEquals("http://w", t.getBundleExtra("extras").getString("url"));
        // The looper clock accumulates, so 55 + 120 minutes brings it to the forecast's 175-minute
        // mark.
        assertNull(after(120 * 60 - 1));
        t = after(1);
        assertEquals("FORECAST_REQUEST", t.getStringExtra("tag"));
        // Feeding the scheduled intent back into RequestService shows that the stored forecast URL
        // reaches ForecastRequestService.
        Robolectric.buildService(RequestService.class, t).create().startCommand(0, 1);
        t = next();
        assertEquals(ForecastRequestService.class.getName(), t.getComponent().getClassName());
        assertEquals("http://f", t.getStringExtra("url"));
    }

    /** Serves {"k":"obj"} at /obj, [{"k":"first"},{"k":"second"}] at /arr, [] at /none and HTTP 500 elsewhere. */
    String url(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; url() reads the real port back from
            // getAddress.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", x -> {
                String p = x.getRequestURI().getPath();
                byte[] b = (p.equals("/obj") ? "{\"k\":\"obj\"}" : p.equals("/arr") ? "[{\"k\":\"first\"},{\"k\":\"second\"}]"
                        : p.equals("/none") ? "[]" : "no").getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().add("Content-Type", "application/json");
                // Only /obj, /arr and /none answer 200; any other path, such as /err, gets 500
                // with a non-JSON body, which the services turn into an empty "data".
                x.sendResponseHeaders(p.equals("/obj") || p.equals("/arr") || p.equals("/none") ? 200 : 500, b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the service as the app does and waits (up to 10 s) for its broadcast's "data". */
    String fetch(Class<? extends Service> service, String path, boolean city, String action) throws Exception {
        // Cleared first so that a broadcast from an earlier fetch in the same test cannot satisfy
        // this one.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(service, new Intent().putExtra("url", url(path)).putExtra("city", city))
                .create().startCommand(0, 1);
        // 500 rounds of an idle and a 20 ms sleep set the 10 s bound; each idle lets a finished
        // Volley response run its listener on the main thread and send the broadcast.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            for (Intent b : shadowOf(app).getBroadcastIntents())
                if (action.equals(b.getAction())) return b.getStringExtra("data");
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void weatherAndForecastBroadcastTheObjectOrEmptyOnError() throws Exception {
        assertEquals("{\"k\":\"obj\"}", fetch(WeatherRequestService.class, "/obj", false, WallpaperActivity.WEATHER_BROADCAST));
        assertEquals("{\"k\":\"obj\"}", fetch(ForecastRequestService.class, "/obj", false, WallpaperActivity.FORECAST_BROADCAST));
        // An HTTP 500 comes back as the empty string through the error listener.
        assertEquals("", fetch(WeatherRequestService.class, "/err", false, WallpaperActivity.WEATHER_BROADCAST));
    }

    @Test
    public void locationServiceBroadcastsTheObjectTheArraysFirstElementOrEmptyOnError() throws Exception {
        String loc = WallpaperActivity.LOCATION_BROADCAST;
        // LocationRequestService accepts an object as it is, keeps element 0 of an array, and
        // turns an empty array into "" just as an HTTP error, whatever the city flag.
        assertEquals("{\"k\":\"obj\"}", fetch(LocationRequestService.class, "/obj", true, loc));
        assertEquals("{\"k\":\"first\"}", fetch(LocationRequestService.class, "/arr", false, loc));
        assertEquals("", fetch(LocationRequestService.class, "/none", false, loc));
        assertEquals("", fetch(LocationRequestService.class, "/err", true, loc));
        assertEquals("", fetch(LocationRequestService.class, "/err", false, loc));
    }
}
