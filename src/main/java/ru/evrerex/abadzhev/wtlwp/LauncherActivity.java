/*
 * Gates entry to the live wallpaper chooser. On create it checks Google Play services, and a
 * button tap then walks through location permission and the device location settings before
 * opening the chooser. When a step is refused or cannot be resolved, the flow falls back to a
 * dialog that asks for a city name, saves it to the "wallpapersettings" preferences and turns
 * automatic location off. Several steps finish asynchronously, so the chain continues from
 * onRequestPermissionsResult, the settings-check callback and onActivityResult, matched by request
 * codes 100, 111 and 1000. The location client comes from the shared GPSHelper instance, which is
 * connected in onStart and disconnected in onStop.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Launcher activity for app.
 * Checks Google Play services, location permission and location settings
 * before opening the live wallpaper chooser.
 */

public class LauncherActivity extends Activity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GPSHelper.GPSCallbacks {

    /**
     * Wires the buttons and link texts, then runs the Play services check at once, so a missing or
     * broken install is reported before the user taps anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // set views
        Button settingsButton  = (Button)findViewById(R.id.settingsButton);
        // The view with id cancelButton is the one that starts the permission check.
        Button continueButton = (Button)findViewById(R.id.cancelButton);
        Button rateButton = (Button)findViewById(R.id.rateButton);
        TextView authorText = (TextView)findViewById(R.id.authorText);
        TextView weatherInfoText = (TextView)findViewById(R.id.weatherInfoText);
        TextView geolocationInfoText = (TextView)findViewById(R.id.geolocationInfoText);

        // make links clickable in text
        String weatherInfo = getString(R.string.weather_info_text);
        String weatherLink = " <a href=\"http://openweathermap.org\">OpenWeatherMap</a>";
        setHTMLText(weatherInfoText, weatherInfo, weatherLink);
        // LinkMovementMethod makes the anchor in the parsed HTML respond to taps; setText alone
        // would show it styled but not clickable.
        weatherInfoText.setMovementMethod(LinkMovementMethod.getInstance());

        String authorInfo = getString(R.string.author_text);
        String authorLink = " <a href=\"https://play.google.com/store/apps/developer?id=Jordan+Sample\">Jordan Sample</a>";
        setHTMLText(authorText, authorInfo, authorLink);
        authorText.setMovementMethod(LinkMovementMethod.getInstance());

        String geolocInfo = getString(R.string.geolocation_info_text);
        String geolocationLink = " <a href=\"http://www.openstreetmap.org/\">OpenStreetMap</a>";
        setHTMLText(geolocationInfoText, geolocInfo, geolocationLink);
        geolocationInfoText.setMovementMethod(LinkMovementMethod.getInstance());

        // set listeners
        continueButton.setOnClickListener (this);
        settingsButton.setOnClickListener (this);
        rateButton.setOnClickListener (this);

        checkGPS();
    }

    /**
     * Joins header and link before parsing, so any markup in the header resource is parsed as
     * well. From Android N the flags overload is used with 0, the legacy mode; older versions only
     * have the one-argument form, which is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void setHTMLText(TextView view, String header, String link) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(header + link, 0));
        } else {
            view.setText(Html.fromHtml(header + link));
        }
    }

    /**
     * Connects the shared helper with this activity as its callback target; checkLocSettings later
     * reads the client from the same instance, so the settings check relies on this connection
     * being made while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Connect the client.
        GPSHelper.getInstance(this).connect(this);
    }

    @Override
    public void onStop() {
        // Disconnect the client.
        GPSHelper.getInstance(this).disconnect(this);
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Routes taps by view id; every case starts another activity or the permission chain, and any
     * unknown id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsButton : {
                // start settings activity
                Intent intent = new Intent(this, WallpaperSettings.class);
                startActivity(intent);
                break;
            }

            case R.id.cancelButton: {
                // Entry point of the chain permission, then location settings, then wallpaper
                // chooser.
                checkPermission();
                break;
            }

            case R.id.rateButton: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=ru.evrerex.abadzhev.wtlwp");
                Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }

            default: {

                break;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * If fine location is already granted it goes straight to the settings check; otherwise it
     * requests it with code 100. When the system says a rationale is due, an explanation dialog is
     * shown first, and cancelling it skips the request and falls back to entering a city.
     */
    void checkPermission(){

        // check for permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // display message for user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.loc_request_text)).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // after click "OK", permission dialog is shown
                                ActivityCompat.requestPermissions(LauncherActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        100);
                            }
                        }).
                        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showCityDialog();
                            }
                        }).
                        show();
            }
            else {
                ActivityCompat.requestPermissions(LauncherActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
            }
        }
        else {

            checkLocSettings();
        }
    }

    /**
     * Only one request code (100) is ever issued, so the result is used without comparing
     * requestCode. An empty grantResults array, which the system delivers when the request is
     * interrupted, counts as a refusal and leads to the city dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            checkLocSettings();
        }
        else {

            showCityDialog();
        }
    }

    /**
     * Manual fallback for every refused or failed step. Only a non-empty entry is saved, together
     * with PREF_AUTO_LOC set to false, before the chooser opens. An empty entry just closes the
     * dialog and leaves the user on this screen, and so does backing out, since there is no
     * negative button.
     */
    void showCityDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText cityInput = new EditText(this);
        builder.setTitle(getString(R.string.city_name_title));
        builder.setView(cityInput);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!cityInput.getText().toString().isEmpty()) {
                    SharedPreferences sPref = getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sPref.edit();
                    editor.putString("PREF_CITY_NAME", cityInput.getText().toString());
                    editor.putBoolean("PREF_AUTO_LOC", false);
                    // apply writes to disk asynchronously but updates the in-memory preferences at
                    // once, so readers of "wallpapersettings" see the city right away.
                    editor.apply();
                    startWallpaperChooser();
                }
            }
        });

        builder.show();
    }

    /**
     * finish() removes this activity so it is not left on the back stack behind the chooser.
     */
    void startWallpaperChooser() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the location settings API whether the device can serve the request built below; the
     * answer arrives later in the callback, which either opens the chooser, shows the system fix
     * dialog, or falls back to the city dialog.
     */
    private void checkLocSettings(){

        final int RESOLUTION_REQUEST = 111;

        // Values are milliseconds and metres: 1800000 ms is 30 minutes, 900000 ms is 15 minutes,
        // and 10000 m is 10 km. Only the settings check uses this request here.
        LocationRequest request = new LocationRequest();
        request.setInterval(1800000);
        request.setFastestInterval(900000);
        request.setSmallestDisplacement(10000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);

        // check location settings
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(GPSHelper.getInstance(this).getClient(), builder.build());
        // Only these three status codes are handled; any other code ends the flow with no action.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {

                        showCityDialog();
                        break;
                    }

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        try {
                            // Shows the system dialog for switching location on; its outcome comes
                            // back to onActivityResult under 111, which must stay equal to
                            // RESOLUTION_REQUEST. If the intent cannot be sent, the city dialog
                            // is shown instead.
                            status.startResolutionForResult(LauncherActivity.this, RESOLUTION_REQUEST);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            showCityDialog();
                        }
                        break;
                    }

                    case LocationSettingsStatusCodes.SUCCESS: {
                        // all location settings are satisfied
                        startWallpaperChooser();
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 111 must match RESOLUTION_REQUEST in checkLocSettings. Any result code other than OK
            // or CANCELED is ignored.
            case 111: {               // resolving location settings
                switch (resultCode) {
                    case Activity.RESULT_OK: {

                        startWallpaperChooser();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {

                        showCityDialog();
                        break;
                    }
                }
                break;
            }

            // 1000 must match the request code passed to showErrorDialogFragment in checkGPS.
            case 1000: {                // resolving google play services

                switch (resultCode) {

                    // After a successful Play services repair nothing starts automatically; the
                    // user continues with the button as usual.
                    case Activity.RESULT_OK : {

                        break;
                    }
                    default: {

                        showNoGPSDialog();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * On SUCCESS nothing happens. A resolvable error shows the system repair dialog, whose outcome
     * returns to onActivityResult under 1000; an error the user cannot resolve goes straight to
     * the closing dialog.
     */
    void checkGPS() {

        // check google play services
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int playResult = gApi.isGooglePlayServicesAvailable(this);
        if (playResult != ConnectionResult.SUCCESS) {                     // Google play services are not working

            if (gApi.isUserResolvableError(playResult)) {

                gApi.showErrorDialogFragment(this, playResult, 1000);       // try to resolve google play services
            }
            else {                                                  // GPS is not working

                showNoGPSDialog();
            }
        }
    }

    /**
     * Its only button finishes the activity, which ends the launch flow.
     */
    void showNoGPSDialog() {

        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.GPS_requered)).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).
                show();
    }
}
