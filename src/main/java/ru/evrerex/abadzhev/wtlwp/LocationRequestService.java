/*
 * Fetches location data over HTTP with Volley and sends the result as a broadcast with action
 * WallpaperActivity.LOCATION_BROADCAST. The caller's intent chooses the path. With the "city"
 * extra set, the URL must return a JSON object, which is broadcast whole; otherwise it must return
 * a JSON array, and only its first element is broadcast. On both paths a network or HTTP error, and
 * on the array path an empty array, is broadcast as an empty "data" string, so the receiver can tell
 * failure from data. The request is sent from onHandleIntent, but the answer arrives later on
 * Volley's callbacks, which then call stopSelf.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This service requests location data (or city data) and broadcasts it to the activity.
 *  An empty "data" extra is broadcast when the request fails.
 */

public class LocationRequestService extends IntentService {

    private static RequestQueue requestQueue;

    public LocationRequestService() {
        super("LocationRequestService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras are read straight from getExtras(), so the intent must carry a bundle; an
        // absent "city" reads as false and takes the array path.
        if (intent.getExtras().getBoolean("city")) {
            getCityData(intent.getExtras().getString("url"));
        } else {
            getLocationData(intent.getExtras().getString("url"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Expects the URL to return a single JSON object.
     */
    public void getCityData(String url) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The object is turned back into a string because it travels as a text
                        // extra; the receiver must parse it again.
                        String data = response.toString();
                        Intent intent = new Intent(WallpaperActivity.LOCATION_BROADCAST);
                        intent.putExtra("data", data);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(WallpaperActivity.LOCATION_BROADCAST);
                intent.putExtra("data", "");
                sendBroadcast(intent);
                stopSelf();
            }
        }){
            // Replaces Volley's default headers with a single User-agent set to the app name, so
            // this is the only extra header sent.
            @Override
            public Map<String,String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("User-agent", getString(R.string.app_name));
                return params;
            }
        };

        // The request starts as soon as it is added.
        getRequestQueue(this).add(request);
    }

    /**
     * Expects the URL to return a JSON array of matches.
     */
    public void getLocationData(String url) {

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response", "location");
                        try {
                            // Only the first match is used. An empty array (no match) makes
                            // getJSONObject(0) throw, and the catch sends the failure signal.
                            JSONObject obj = response.getJSONObject(0);
                            String data = obj.toString();
                            Intent intent = new Intent(WallpaperActivity.LOCATION_BROADCAST);
                            intent.putExtra("data", data);
                            sendBroadcast(intent);
                            stopSelf();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(WallpaperActivity.LOCATION_BROADCAST);
                            intent.putExtra("data", "");
                            sendBroadcast(intent);
                            stopSelf();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same failure signal as the city path: an empty "data" string.
                Intent intent = new Intent(WallpaperActivity.LOCATION_BROADCAST);
                intent.putExtra("data", "");
                sendBroadcast(intent);
                stopSelf();
            }
        }){
            @Override
            public Map<String,String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("User-agent", getString(R.string.app_name));
                return params;
            }
        };

        getRequestQueue(this).add(request);
    }

    /**
     * One queue, with its worker threads, serves every fetch of the process; it is made on the
     * first call.
     */
    static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
