/*
 * Fetches the daily forecast as a JSON object and broadcasts it with action
 * WallpaperActivity.FORECAST_BROADCAST, or "" when the request fails.
 */
package ru.evrerex.abadzhev.wtlwp;

public class ForecastRequestService extends WeatherRequestService {

    public ForecastRequestService() {
        super("ForecastRequestService");
    }

    @Override
    String getBroadcastAction() {
        return WallpaperActivity.FORECAST_BROADCAST;
    }
}
