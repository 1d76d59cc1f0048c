/*
 * Fetches the current weather as a JSON object with Volley and broadcasts it as the "data" extra
 * with action WallpaperActivity.WEATHER_BROADCAST; a network or HTTP error is broadcast as an
 * empty "data" string, so the receiver can schedule a retry.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class WeatherRequestService extends IntentService {

    public WeatherRequestService() {
        this("WeatherRequestService");
    }

    WeatherRequestService(String name) {
        super(name);
    }

    /**
     * The action the answer is broadcast with; ForecastRequestService gives its own.
     */
    String getBroadcastAction() {
        return WallpaperActivity.WEATHER_BROADCAST;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getData(intent.getExtras().getString("url"));
    }

    void getData(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        broadcast(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                broadcast("");
            }
        });

        LocationRequestService.getRequestQueue(this).add(request);
    }

    private void broadcast(String data) {
        Intent intent = new Intent(getBroadcastAction());
        intent.putExtra("data", data);
        sendBroadcast(intent);
        stopSelf();
    }
}
