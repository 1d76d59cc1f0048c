/*
 * Acts as the GcmNetworkManager task endpoint. Each scheduled task arrives in onRunTask with a
 * tag, and the tag picks which IntentService is started with the task's URL. The scheduling
 * methods read URLs and update frequencies from the "wallpapersettings" preferences used by the
 * rest of the app, pack them into task extras, and schedule one-off tasks that target this same
 * class. Weather and forecast tasks are scheduled again from onInitializeTasks, and the location
 * task is set to run within a second of being scheduled.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

/**
 * This service has two tasks:
 *
 *      1. Start the matching service for each data request
 *      2. Schedule the next weather and forecast updates
 *
 */


public class RequestService extends GcmTaskService {

    /**
     * Both fields are fetched again in each scheduling method, so no method depends on another
     * having run first.
     */
    GcmNetworkManager gcmNetworkManager;
    SharedPreferences sPrefs;

    /**
     * Returns RESULT_SUCCESS as soon as the worker service is started, not when its request
     * finishes, so failures of the fetch itself never reach the scheduler. Only an unknown tag
     * returns RESULT_FAILURE.
     */
    @Override
    public int onRunTask(TaskParams taskParams) {

        switch (taskParams.getTag()) {
            case "LOCATION_REQUEST": {                      // location data
                Log.e("request service", "location");

                Intent intent = new Intent(this, LocationRequestService.class);
                intent.putExtra("url", taskParams.getExtras().getString("url"));
                // Passed on unchanged; LocationRequestService uses it to choose between its object
                // and array paths.
                intent.putExtra("city", taskParams.getExtras().getBoolean("city"));

                startService(intent);

                break;
            }

            case "WEATHER_REQUEST": {                       // weather data
                Log.e("request service", "weather");

                Intent intent = new Intent(this, WeatherRequestService.class);
                intent.putExtra("url", taskParams.getExtras().getString("url"));

                startService(intent);

                break;
            }

            case "FORECAST_REQUEST": {                       // forecast data
                Log.e("request service", "forecast");

                Intent intent = new Intent(this, ForecastRequestService.class);
                intent.putExtra("url", taskParams.getExtras().getString("url"));

                startService(intent);

                break;
            }

            default: {
                Log.e("request service", "failure");

                return GcmNetworkManager.RESULT_FAILURE;
            }
        }

        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * GcmNetworkManager calls this when its scheduled tasks must be set up again, so the two
     * periodic updates are restored here; the location task is not.
     */
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        setWeatherAlarm();
        setForecastAlarm();
    }

    /**
     * Each one-off task runs once per schedule call.
     */
    void setWeatherAlarm() {
        gcmNetworkManager = GcmNetworkManager.getInstance(this);
        sPrefs = getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);

        final String weather_url = sPrefs.getString(WallpaperActivity.WEATHER_URL, "");
        // PREF_UPD_FREQ holds minutes as a string, with a default of 120; a non-numeric value
        // makes parseInt throw NumberFormatException.
        int weather_frequency = Integer.parseInt(sPrefs.getString("PREF_UPD_FREQ", "120"));

        Bundle b = new Bundle();
        b.putString("url", weather_url);

        // The window is the frequency plus or minus 5 minutes, in seconds: 120 gives (115*60,
        // 125*60) = (6900, 7500). A frequency of 5 or less makes the start 0 or negative.
        // setUpdateCurrent(true) replaces a pending task with the same tag instead of adding a
        // second one.
        OneoffTask task = new OneoffTask.Builder().setService(RequestService.class).
                setExecutionWindow((weather_frequency-5)*60, (weather_frequency+5)*60).
                setTag("WEATHER_REQUEST").setUpdateCurrent(true).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).
                setRequiresCharging(false).setExtras(b).build();

        gcmNetworkManager.schedule(task);
    }

    void setForecastAlarm() {
        gcmNetworkManager = GcmNetworkManager.getInstance(this);
        sPrefs = getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);

        // The default of 360 minutes gives a window of 21300 to 21900 seconds, by the same plus or
        // minus 5 minute rule as the weather task.
        int forecast_frequency = Integer.parseInt(sPrefs.getString("PREF_FOR_UPD_FREQ", "360"));
        String url = sPrefs.getString(WallpaperActivity.FORECAST_URL, "");

        Bundle b = new Bundle();
        b.putString("url", url);

        OneoffTask task = new OneoffTask.Builder().setService(RequestService.class).
                setExecutionWindow((forecast_frequency-5)*60, (forecast_frequency+5)*60).
                setTag("FORECAST_REQUEST").setUpdateCurrent(true).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).
                setRequiresCharging(false).setExtras(b).build();

        gcmNetworkManager.schedule(task);
    }

    /**
     * Schedules a one-time location fetch that carries the stored URL and whether it is a city
     * lookup; onRunTask passes both on to LocationRequestService.
     */
    void setLocationAlarm() {
        gcmNetworkManager = GcmNetworkManager.getInstance(this);
        sPrefs = getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);

        String location_url = sPrefs.getString(WallpaperActivity.LOCATION_URL, "");
        boolean isCity = sPrefs.getBoolean(WallpaperActivity.IS_CITY, false);

        Bundle b = new Bundle();
        b.putString("url", location_url);
        b.putBoolean("city", isCity);

        OneoffTask task = new OneoffTask.Builder().setService(RequestService.class).
                setExecutionWindow(0, 1).       // execute request immediately
                setTag("LOCATION_REQUEST").setUpdateCurrent(true).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).
                setRequiresCharging(false).setExtras(b).build();

        gcmNetworkManager.schedule(task);
    }
}
