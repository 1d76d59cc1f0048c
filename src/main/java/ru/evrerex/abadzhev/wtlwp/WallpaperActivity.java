/*
 * Runs a live wallpaper that shows current weather and a four-day forecast, either for the
 * device's position or for a city the user typed. Settings live in a private SharedPreferences
 * store, which also keeps the last resolved location and the latest request URLs. A location fix
 * or a city name goes through setLocationAlarm to a geocoding request. LocationReceiver stores the
 * result and then asks for weather and forecast, whose receivers parse the JSON, schedule the next
 * fetch and redraw through SceneController. Each request starts a service at once when online, or
 * is queued as a tagged one-off network task. onCreateEngineOptions must run first, because it
 * creates sPrefs, the scene controller and the receivers that every other method relies on.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.gg.wallpaper.WallpaperBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.permissioneverywhere.PermissionEverywhere;
import com.permissioneverywhere.PermissionResponse;
import com.permissioneverywhere.PermissionResultCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own preference store and is the callback object handed to GPSHelper.connect, so
 * onConnected starts location updates once the client is connected.
 */
public class WallpaperActivity extends WallpaperBase implements SharedPreferences.OnSharedPreferenceChangeListener,
        GPSHelper.GPSCallbacks
{
    /**
     * The three receivers are created and registered in onCreateEngineOptions and unregistered in
     * onDestroy.
     */
    private LocationReceiver locationReceiver;
    private ForecastReceiver forecastReceiver;
    private WeatherReceiver weatherReceiver;
    /**
     * Fixed tags combined with setUpdateCurrent(true): scheduling again under the same tag
     * replaces the pending task of that kind instead of adding another.
     */
    static final String WEATHER_REQUEST_TAG = "WEATHER_REQUEST";
    static final String FORECAST_REQUEST_TAG = "FORECAST_REQUEST";
    static final String LOCATION_REQUEST_TAG = "LOCATION_REQUEST";
    public static final String PREFS="wallpapersettings";
    /**
     * Static and assigned only in onCreateEngineOptions, so it is null before that call.
     */
    static SharedPreferences sPrefs;
    private GcmNetworkManager gcmNetworkManager;
    /**
     * Preference keys under which the latest URL of each request kind is saved.
     */
    static String WEATHER_URL="WEATHER_URL";
    static String FORECAST_URL="FORECAST_URL";
    static String LOCATION_URL="LOCATION_URL";
    static String IS_CITY="IS_CITY";
    /**
     * Broadcast actions that the receivers' IntentFilters match.
     */
    static String WEATHER_BROADCAST="WEATHER_BROADCAST";
    static String FORECAST_BROADCAST="FORECAST_BROADCAST";
    static String LOCATION_BROADCAST="LOCATION_BROADCAST";
    boolean autoLoc;
    String cityName;
    SceneController sceneController;
    /**
     * Both update frequencies are in minutes, parsed from string preferences.
     */
    int updFreq;
    int forUpdFreq;
    /**
     * Either "metric" or another value; a value of "hPa" is sent to the weather API as metric.
     */
    String units;
    Weather weather;
    /**
     * Four slots, filled by ForecastReceiver from the first four days of the response.
     */
    Forecast[] forecast=new Forecast[4];
    /**
     * Current coordinates plus a place name; restored from preferences, so on first run it may be
     * 0,0 with an empty name.
     */
    MyLocation myLoc;
    String weatherLetter;
    /**
     * 1 for metric and 0.0394 for any other units value; set together with weatherLetter and
     * windLetter.
     */
    double pressureModifyer;
    /**
     * Holds a string resource id, not the text itself.
     */
    int windLetter;
    int color;
    boolean effects;
    String dateFormat;
    String timeFormat;
    boolean drops;
    /**
     * Last fix from the fused provider; null until one arrives.
     */
    Location myLocation;
    /**
     * Seconds since the epoch of the last accepted location request, used for the 3-second
     * debounce in setLocationAlarm.
     */
    private long lastLocUpdate;
    @Override
    public void onResumeGame() {
        // Reloads myLoc from preferences before the base resume, so a location saved by
        // LocationReceiver while paused is picked up.
        restoreData();
        super.onResumeGame();
    }

    private void startAutoLoc() {
        // Connecting is asynchronous; location work only starts in onConnected.
        GPSHelper.getInstance(this).connect(this);
    }
    private void stopAutoLoc() {
        try {
            // Updates are removed before the client disconnects; a SecurityException is only
            // logged.
            fusedLocationProviderApi.removeLocationUpdates(GPSHelper.getInstance(this).getClient(), locationListener);
            GPSHelper.getInstance(this).disconnect(this);
        }
        catch (SecurityException ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onPauseGame()
    {
        super.onPauseGame();
    }

    @Override
    public void onDestroy()
    {
        // Each unregister pairs with a registration in onCreateEngineOptions.
        unregisterReceiver(weatherReceiver);
        unregisterReceiver(forecastReceiver);
        unregisterReceiver(locationReceiver);
        sPrefs.unregisterOnSharedPreferenceChangeListener(this);
        GPSHelper.getInstance(this).disconnect(this);
        super.onDestroy();
    }

    public void onReloadResources() {
        super.onReloadResources();
        // Redraws after the base class has reloaded GL resources.
        sceneController.updateScene();
    }

    /**
     * Builds the current-weather URL from myLoc and units and saves it under WEATHER_URL. When
     * online, urgent and not postponed, it starts WeatherRequestService at once; otherwise it
     * schedules a RequestService task. Urgent asks for an immediate run, postpone asks for a retry
     * in 2 to 3 minutes, and neither uses the regular interval.
     */
    void setWeatherAlarm(boolean urgent, boolean postpone) {
        String newUnits=units.equals("hPa")?"metric":units;
        String url = "http://api.openweathermap.org/data/2.5/weather?lat=" + myLoc.getLat() + "&lon=" + myLoc.getLon() + "&units=" + newUnits + "&APPID=YOUR_OPENWEATHERMAP_API_KEY&lang=" + getLanguage();
        SharedPreferences.Editor ed = sPrefs.edit();
        ed.putString(WEATHER_URL,url);
        ed.apply();
        if (isOnline()&&urgent&&!postpone) {
            Intent mServiceIntent=new Intent(this, WeatherRequestService.class);
            mServiceIntent.putExtra("url", url);
            startService(mServiceIntent);
        }
        else {
            // Re-read here so a changed frequency applies at the next scheduling.
            updFreq=Integer.parseInt(sPrefs.getString("PREF_UPD_FREQ", "120"));
            // execution window in seconds: update frequency (minutes) plus/minus 5 minutes
            int rndSt = 0;
            // With the default of 120, rndEnd becomes 125 and rndSt 115, giving a window of 6900
            // to 7500 seconds.
            int rndEnd = updFreq + 5;
            rndSt = rndEnd - 10;
            rndEnd = rndEnd * 60;
            rndSt = rndSt * 60;
            // An urgent request that reaches this branch (offline) gets a 0 to 1 second window, so
            // it runs as soon as a network connects.
            if (urgent) {
                rndSt = 0;
                rndEnd = 1;
            } else if (postpone) {
                rndSt = 120;
                rndEnd = 180;
            }
            Bundle bundle=new Bundle();
            bundle.putString("url",url);
            // The task needs a connected network and carries the URL in its extras.
            OneoffTask oneoffTask =new OneoffTask.Builder()
                    .setService(RequestService.class)
                    .setExecutionWindow(rndSt,rndEnd)
                    .setTag(WEATHER_REQUEST_TAG)
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(OneoffTask.NETWORK_STATE_CONNECTED)
                    .setRequiresCharging(false)
                    .setExtras(bundle)
                    .build();
            gcmNetworkManager.schedule(oneoffTask);
        }
    }

    /**
     * Works the same way as setWeatherAlarm for the daily forecast (cnt=10), using FORECAST_URL,
     * ForecastRequestService and its own tag.
     */
    void setForecastAlarm(boolean urgent, boolean postpone) {
        forUpdFreq=Integer.parseInt(sPrefs.getString("PREF_FOR_UPD_FREQ", "360"));
        String newUnits=units.equals("hPa")?"metric":units;
        String url="http://api.openweathermap.org/data/2.5/forecast/daily?lat="+myLoc.getLat()+"&lon="+myLoc.getLon()+"&cnt=10&units="+newUnits+"&APPID=YOUR_OPENWEATHERMAP_API_KEY&lang="+getLanguage();
        SharedPreferences.Editor ed = sPrefs.edit();
        ed.putString(FORECAST_URL,url);
        ed.apply();
        if (isOnline()&&urgent&&!postpone) {
            Intent mServiceIntent=new Intent(this, ForecastRequestService.class);
            mServiceIntent.putExtra("url", url);
            startService(mServiceIntent);
        }
        else {
            int rndSt =0;
            // With the default of 360, the window is 355 to 365 minutes, which is 21300 to 21900
            // seconds.
            int rndEnd=forUpdFreq+5;
            rndSt=rndEnd-10;
            rndEnd=rndEnd*60;
            rndSt=rndSt*60;
            if (urgent) {
                rndSt=0;
                rndEnd=1;
            }
            else if (postpone) {
                rndSt=120;
                rndEnd=180;
            }
            Bundle bundle=new Bundle();
            bundle.putString("url",url);
            OneoffTask oneoffTask =new OneoffTask.Builder()
                    .setService(RequestService.class)
                    .setExecutionWindow(rndSt,rndEnd)
                    .setTag(FORECAST_REQUEST_TAG)
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(OneoffTask.NETWORK_STATE_CONNECTED)
                    .setRequiresCharging(false)
                    .setExtras(bundle)
                    .build();
            gcmNetworkManager.schedule(oneoffTask);
        }
    }

    /**
     * Builds a geocoding URL: a reverse lookup by myLoc coordinates when city is true, or a name
     * search limited to one result when it is false. It stores the URL and the flag, then starts
     * LocationRequestService now if online and not postponed, or schedules a 0 to 1 second task (2
     * to 3 seconds when postponed).
     */
    void setLocationAlarm(boolean city, boolean postpone) {
        // ignore requests coming within 3 seconds of the previous one
        if ((System.currentTimeMillis()/1000)-lastLocUpdate>3) {
            // Stamped before the request is made, so the 3 seconds count from the request, not
            // from its response.
            lastLocUpdate = System.currentTimeMillis() / 1000;
            String fetchUrl = "";
            if (city)
                fetchUrl = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + myLoc.getLat() + "&lon=" + myLoc.getLon() + "&zoom=18&addressdetails=1";

            else {
                try {
                    // URL-encoding keeps spaces and non-ASCII letters in the city name intact in
                    // the query.
                    fetchUrl = "https://nominatim.openstreetmap.org/search?q=" + URLEncoder.encode(cityName, "UTF-8") + "&format=json&polygon=0&addressdetails=1&limit=1";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor ed = sPrefs.edit();
            ed.putString(LOCATION_URL, fetchUrl);
            // Here true means a coordinate reverse lookup, the mode updateLocation uses in
            // auto-location mode.
            ed.putBoolean(IS_CITY, city);
            ed.apply();
            if (isOnline() && !postpone) {
                Intent mServiceIntent = new Intent(this, LocationRequestService.class);
                mServiceIntent.putExtra("url", fetchUrl);
                mServiceIntent.putExtra("city", city);
                startService(mServiceIntent);
            } else {
                // The bundle carries the same url and city values as the direct service intent.
                Bundle bundle = new Bundle();
                bundle.putString("url", fetchUrl);
                bundle.putBoolean("city", city);
                int rndSt = 0;
                int rndEnd = 1;
                if (postpone) {
                    rndSt = 2;
                    rndEnd = 3;
                }
                OneoffTask oneoffTask = new OneoffTask.Builder()
                        .setService(RequestService.class)
                        .setExecutionWindow(rndSt, rndEnd)
                        .setTag(LOCATION_REQUEST_TAG)
                        .setUpdateCurrent(true)
                        .setRequiredNetwork(OneoffTask.NETWORK_STATE_CONNECTED)
                        .setRequiresCharging(false)
                        .setExtras(bundle)
                        .build();
                gcmNetworkManager.schedule(oneoffTask);
            }
        }
    }

    /**
     * Picks the lookup source. In auto mode, the last fix goes into myLoc with a null address and
     * a reverse lookup follows. In manual mode, a non-empty cityName is searched. Otherwise a
     * toast is shown.
     */
    public void updateLocation(boolean postpone) {
        if (autoLoc) {
            if (myLocation != null) {
                // The address stays null until LocationReceiver replaces myLoc with the resolved
                // place.
                myLoc = new MyLocation(myLocation.getLatitude(), myLocation.getLongitude(), null);
                setLocationAlarm(true, postpone);
            } else {
                String toastMess = getResources().getString(R.string.location_not_found);
                Toast.makeText(getApplicationContext(), toastMess, Toast.LENGTH_LONG).show();
                // With no fix but an earlier resolved address, weather and forecast are still
                // refreshed at once for the stored coordinates.
                if (myLoc.getAddress()!=null&&!myLoc.getAddress().equals("")) {
                    setWeatherAlarm(true, false);
                    setForecastAlarm(true, false);
                }
            }
        }
        else if (cityName!=null&&!cityName.equals("")) setLocationAlarm(false, postpone);
        else Toast.makeText(getApplicationContext(), getResources().getString(R.string.city_not_found), Toast.LENGTH_LONG).show();
    }

    /**
     * Copies every setting into fields; the frequency preferences are strings, so parseInt throws
     * NumberFormatException on non-numeric text.
     */
    private void updateFromPreferences() {
        autoLoc=sPrefs.getBoolean("PREF_AUTO_LOC", true);
        cityName=sPrefs.getString("PREF_CITY_NAME", "");
        updFreq=Integer.parseInt(sPrefs.getString("PREF_UPD_FREQ", "120"));
        forUpdFreq=Integer.parseInt(sPrefs.getString("PREF_FOR_UPD_FREQ", "360"));
        units=sPrefs.getString("PREF_MEASURE_UNITS", "metric");
        // Any value other than "metric", including "hPa", gets F, mph and 0.0394.
        if (units.equals("metric")) {
            weatherLetter="C";
            pressureModifyer=1;
            windLetter=R.string.mps;
        }
        else {
            weatherLetter="F";
            windLetter=R.string.Mph;
            pressureModifyer=0.0394;
        }
        color=sPrefs.getInt("PREF_FONT_COLOR", 0xFFCC8899);
        effects = sPrefs.getBoolean("PREF_EFFECTS", true);
        dateFormat=sPrefs.getString("PREF_DATE_FORMAT","dd.MM");
        timeFormat=sPrefs.getString("PREF_TIME_FORMAT","kk:mm");
        drops=sPrefs.getBoolean("PREF_RAIN_DROPS",true);
    }

    public void restoreData() {
        // Stored as strings; when nothing is stored, the result is 0.0, 0.0 and an empty address.
        myLoc=new MyLocation(Double.parseDouble(sPrefs.getString("STORED_LAT","0")),Double.parseDouble(sPrefs.getString("STORED_LON","0")),sPrefs.getString("STORED_CITY",""));
    }

    public void saveData() {
        SharedPreferences.Editor ed = sPrefs.edit();
        // Written as strings to match the parseDouble calls in restoreData.
        ed.putString("STORED_LAT", Double.toString(myLoc.getLat()));
        ed.putString("STORED_LON", Double.toString(myLoc.getLon()));
        ed.putString("STORED_CITY", myLoc.getAddress());
        ed.apply();
    }

    /**
     * Setup order matters. Preferences come first, then the controller and settings, then engine
     * options from the controller, the network manager and the saved location. Receivers are
     * registered before any request starts, so an early response has a listener. Last, it either
     * connects GPS or looks up the typed city.
     */
    public EngineOptions onCreateEngineOptions()
    {
        // The base result is discarded; the controller's options are returned.
        super.onCreateEngineOptions();
        sPrefs=getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sPrefs.registerOnSharedPreferenceChangeListener(this);
        sceneController=new SceneController(this);
        updateFromPreferences();
        EngineOptions engineOptions=sceneController.onCreateEngineOptions();
        gcmNetworkManager=GcmNetworkManager.getInstance(this);
        restoreData();
        weatherReceiver=new WeatherReceiver();
        IntentFilter weatherFilter = new IntentFilter(WEATHER_BROADCAST);
        registerReceiver(weatherReceiver, weatherFilter);
        forecastReceiver=new ForecastReceiver();
        IntentFilter forecastFilter = new IntentFilter(FORECAST_BROADCAST);
        registerReceiver(forecastReceiver, forecastFilter);
        locationReceiver=new LocationReceiver();
        IntentFilter locationFilter = new IntentFilter(LOCATION_BROADCAST);
        registerReceiver(locationReceiver, locationFilter);
        if (autoLoc) startAutoLoc();
        else
            updateLocation(false);
        return engineOptions;
    }

    @Override
    public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws IOException
    {
        // The controller loads its resources before the engine is told they are finished.
        sceneController.onCreateResources();
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    @Override
    public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
    {
        // The scene built by the controller is handed to the engine.
        pOnCreateSceneCallback.onCreateSceneFinished(sceneController.onCreateScene());
    }

    @Override
    public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
    {
        sceneController.onPopulateScene();
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    /**
     * Compares each setting with its cached field and acts only on differences. The key argument
     * is not used, so any change re-checks all settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences s, String key) {
        // A city change is only acted on while auto location is off.
        if (!cityName.equals(sPrefs.getString("PREF_CITY_NAME", ""))&&!sPrefs.getBoolean("PREF_AUTO_LOC", true)) {
            cityName = sPrefs.getString("PREF_CITY_NAME", "");
            updateLocation(false);
        }
        // Turning auto mode on connects GPS; turning it off stops updates and looks up the typed
        // city.
        if (sPrefs.getBoolean("PREF_AUTO_LOC", true)!=autoLoc) {
            autoLoc=sPrefs.getBoolean("PREF_AUTO_LOC", true);
            if (autoLoc) startAutoLoc();
            else {
                stopAutoLoc();
                cityName=sPrefs.getString("PREF_CITY_NAME","");
                updateLocation(false);
            }
        }
        if (updFreq!=Integer.parseInt(sPrefs.getString("PREF_UPD_FREQ", "120"))) {
            updFreq=Integer.parseInt(sPrefs.getString("PREF_UPD_FREQ", "120"));
            // An urgent fetch; once it arrives, WeatherReceiver schedules the next one with the
            // new frequency.
            setWeatherAlarm(true, false);
        }
        if (forUpdFreq!=Integer.parseInt(sPrefs.getString("PREF_FOR_UPD_FREQ", "360"))) {
            forUpdFreq=Integer.parseInt(sPrefs.getString("PREF_FOR_UPD_FREQ", "360"));
            setForecastAlarm(true, false);
        }
        // A units change needs new data, since the requests ask the API for values in the chosen
        // units.
        if (!sPrefs.getString("PREF_MEASURE_UNITS", "metric").equals(units)) {
            units=sPrefs.getString("PREF_MEASURE_UNITS", "metric");
            if (units.equals("metric")) {
                weatherLetter="C";
                pressureModifyer=1;
                windLetter=R.string.mps;
            }
            else {
                weatherLetter="F";
                windLetter=R.string.Mph;
                pressureModifyer=0.0394;
            }
            setWeatherAlarm(true, false);
            setForecastAlarm(true, false);
        }
        if (color!=sPrefs.getInt("PREF_FONT_COLOR", 0xFFCC8899)) {
            color = sPrefs.getInt("PREF_FONT_COLOR", 0xFFCC8899);
            sceneController.updateFontColor();
        }
        if (effects!=sPrefs.getBoolean("PREF_EFFECTS", true)) {
            effects=sPrefs.getBoolean("PREF_EFFECTS", true);
            try {
                // The animation entity is detached and resizeScene rebuilds the layout; a
                // NullPointerException before the scene exists is only logged.
                sceneController.mScene.detachChild(sceneController.animationEntity);
                sceneController.resizeScene();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // A change to either format triggers one redraw.
        if (!dateFormat.equals(sPrefs.getString("PREF_DATE_FORMAT","dd.MM"))||!timeFormat.equals(sPrefs.getString("PREF_TIME_FORMAT","kk:mm"))) {
            dateFormat=sPrefs.getString("PREF_DATE_FORMAT","dd.MM");
            timeFormat=sPrefs.getString("PREF_TIME_FORMAT","kk:mm");
            try {
                sceneController.updateScene();
            }
            catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (drops!=sPrefs.getBoolean("PREF_RAIN_DROPS",true)) {
            drops=sPrefs.getBoolean("PREF_RAIN_DROPS",true);
            try {
                sceneController.updateScene();
            }
            catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {
        super.onSurfaceChanged(pGLState, pWidth, pHeight);
        sceneController.onSurfaceChanged(pWidth, pHeight);
    }

    /**
     * True only when an active network exists and is connected; getActiveNetworkInfo returns null
     * when there is none.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public void loadScene()
    {
        sceneController.loadScene();
    }

    /**
     * Returns the language code for the API's lang parameter, taken from the first configured
     * locale on API 24 and above, or from the legacy locale field on older versions.
     */
    public String getLanguage() {
        String result;
        String country;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            result=getResources().getConfiguration().getLocales().get(0).getLanguage();
            country=getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        else {
            result=getResources().getConfiguration().locale.getLanguage();
            country=getResources().getConfiguration().locale.getCountry();
        }
        // map device language codes to the codes expected by the weather API
        switch (result) {
            case "uk": result="ua";break;
            case "sv": result="se";break;
            case "es": result="sp";break;
            // Chinese becomes zh_tw for country TW and zh_cn for CN; any other country leaves
            // plain "zh".
            case "zh": if (country.equals("TW")) result="zh_tw"; else if (country.equals("CN")) result="zh_cn";break;
        }
        return result;
    }

    /**
     * Parses the current-weather JSON carried in the "data" extra and stores it as weather.
     */
    private class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject W = new JSONObject(intent.getStringExtra("data"));
                // getInt truncates decimal values, so a temperature of 21.7 is stored as 21.
                int temp=W.getJSONObject("main").getInt("temp");
                int humid=W.getJSONObject("main").getInt("humidity");
                int press=W.getJSONObject("main").getInt("pressure");
                int temp_max=W.getJSONObject("main").getInt("temp_max");
                int temp_min=W.getJSONObject("main").getInt("temp_min");
                long sunset=W.getJSONObject("sys").getLong("sunset");
                long sunrise=W.getJSONObject("sys").getLong("sunrise");
                double wind=W.getJSONObject("wind").getDouble("speed");
                // optInt gives 0 when the response has no wind direction.
                int deg=W.getJSONObject("wind").optInt("deg");
                String desc=W.getJSONArray("weather").getJSONObject(0).getString("description");
                int cod=W.getJSONArray("weather").getJSONObject(0).getInt("id");
                // The timestamp is local receipt time in milliseconds, while sunrise and sunset
                // come from the response.
                long dt=System.currentTimeMillis();
                weather=new Weather(temp, temp_min, temp_max, cod, humid, wind, deg, press, desc, dt, sunrise, sunset);
                // After a successful parse, the next regular fetch is scheduled.
                setWeatherAlarm(false, false);
                try {
                    sceneController.updateScene();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // If the redraw fails, the regular schedule is replaced by a retry 2 to 3
                    // minutes later under the same tag.
                    setWeatherAlarm(false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing field or malformed text leads to a postponed retry.
                setWeatherAlarm(false, true);
            }
        }
    }

    private class ForecastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject F = new JSONObject(intent.getStringExtra("data"));
                JSONArray array=F.getJSONArray("list");
                // Only the first four of the requested ten days are read. A list shorter than four
                // throws JSONException, which leads to a postponed retry.
                for (int i=0; i<4; i++) {
                    JSONObject curDay=array.getJSONObject(i);
                    long date=curDay.getLong("dt");
                    int min=curDay.getJSONObject("temp").getInt("min");
                    int max=curDay.getJSONObject("temp").getInt("max");
                    int press=curDay.getInt("pressure");
                    int humid=curDay.getInt("humidity");
                    JSONObject curWeather=curDay.getJSONArray("weather").getJSONObject(0);
                    int cod=curWeather.getInt("id");
                    String desc=curWeather.getString("description");
                    double speed=curDay.getDouble("speed");
                    // Days are replaced one by one, so a failure at day 3 leaves days 0 to 2 new
                    // and day 3 old.
                    forecast[i]=new Forecast(max, min, humid, speed, press, cod, desc, date);
                }
                setForecastAlarm(false, false);
                try {
                    sceneController.updateScene();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    setForecastAlarm(false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setForecastAlarm(false, true);
            }
        }
    }

    /**
     * Turns a geocoding response into myLoc, saves it and requests weather and forecast for the
     * new place.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject L = new JSONObject(intent.getStringExtra("data"));
                double lat=L.getDouble("lat");
                double lon=L.getDouble("lon");
                String name=L.getString("display_name");
                // use the most specific address part present in the response
                String fullAddress;
                String country="";
                String state="";
                String county="";
                String city="";
                String town="";
                String hamlet="";
                String village="";
                JSONObject address=L.getJSONObject("address");
                // Checks run from broad to narrow, and each part present overwrites fullAddress.
                // For example, country, state and city present gives the city, and a village wins
                // over everything else.
                if (address.has("country"))country=address.getString("country");
                fullAddress=country;
                if (address.has("state")) state=address.getString("state");
                if (address.has("state")) fullAddress=state;
                if (address.has("county")) county=address.getString("county");
                if (address.has("county")) fullAddress=county;
                if (address.has("city")) city=address.getString("city");
                if (address.has("city")) fullAddress=city;
                if (address.has("town")) town=address.getString("town");
                if (address.has("town")) fullAddress=town;
                if (address.has("hamlet")) hamlet=address.getString("hamlet");
                if (address.has("hamlet")) fullAddress=hamlet;
                if (address.has("village")) village=address.getString("village");
                if (address.has("village")) fullAddress=village;
                myLoc=new MyLocation(lat, lon, fullAddress);
                // The toast shows the full display_name, while only the short fullAddress is
                // stored.
                Toast.makeText(WallpaperActivity.this, name, Toast.LENGTH_LONG).show();
                // Saved so that restoreData on resume finds the new place.
                saveData();
                // Both fetches are urgent, because the coordinates have changed.
                setWeatherAlarm(true, false);
                setForecastAlarm(true, false);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response repeats the whole lookup, postponed.
                updateLocation(true);
            }
        }
    }

    /**
     * One API object serves both the last-location read and the periodic updates.
     */
    private FusedLocationProviderApi fusedLocationProviderApi=LocationServices.FusedLocationApi;
    @Override
    public void onConnected(Bundle bundle) {
            startLocRequests();
    }
    /**
     * Reads the last known fix, which may be null, and runs updateLocation with it. It then
     * subscribes for updates every 30 minutes, no faster than every 15 minutes, and only after 10
     * km of movement.
     */
    void startLocRequests() {
        try {
            myLocation = fusedLocationProviderApi.getLastLocation(GPSHelper.getInstance(this).getClient());
            updateLocation(false);
            LocationRequest mLocationRequest = new LocationRequest();
            // 1800000 ms is 30 minutes, 900000 ms is 15 minutes, and 10000 m is 10 km.
            mLocationRequest.setInterval(1800000);
            mLocationRequest.setFastestInterval(900000);
            mLocationRequest.setSmallestDisplacement(10000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedLocationProviderApi.requestLocationUpdates(GPSHelper.getInstance(this).getClient(), mLocationRequest, locationListener);
        }catch (SecurityException e){
            e.printStackTrace();
            // A SecurityException here means location permission is missing, so it is requested;
            // on grant, the same method runs again.
            checkLocPermission();
        }
    }
    void checkLocPermission(){
        PermissionEverywhere.getPermission(getApplicationContext(),
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                10000,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.loc_request_text),
                R.drawable.icon)
                .enqueue(new PermissionResultCallback() {
                    @Override
                    public void onComplete(PermissionResponse permissionResponse) {
                        // A denial leaves myLocation as it was and starts no updates.
                        if (permissionResponse.isGranted()) startLocRequests();
                    }
                });
    }

    /**
     * Suspension and failure are not acted on; myLocation keeps its last value.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Accepts the first fix, or a fix more than 3000 m from the stored one. For example, a 2.5 km
     * move is ignored, while a 4 km move stores the new fix and triggers a reverse lookup.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocation == null || location.distanceTo(myLocation) > 3000) {
                myLocation = location;
                updateLocation(false);
            }
        }
    };
}
