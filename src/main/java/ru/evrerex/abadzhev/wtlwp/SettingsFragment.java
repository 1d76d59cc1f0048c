/*
 * Runs the wallpaper's settings screen. It inflates preferences kept in the private
 * wallpapersettings file and reacts when the automatic-location switch changes. Turning the switch
 * on starts a runtime permission request, then a location settings check through the GPSHelper
 * client. Each refusal, cancellation or unavailable setting flips the switch back through
 * undoAutoLoc. When automatic location ends up off and no city name is saved, a dialog asks the
 * user to type one. The GPSHelper connection opens in onStart and closes in onStop, and
 * onConnected repeats the check while the switch is on.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Acts as its own preference listener, permission-result receiver and GPSHelper callback target,
 * so every asynchronous answer in these flows comes back to this instance.
 */
public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, FragmentCompat.OnRequestPermissionsResultCallback,
        GPSHelper.GPSCallbacks {

    /**
     * Epoch seconds of the last accepted PREF_AUTO_LOC change. It starts at 0, so the first change
     * is always accepted.
     */
    private long lastLocUpdate;
    /**
     * Handle to the same wallpapersettings file the preference screen writes to, used to read the
     * city name and switch state.
     */
    private SharedPreferences sPrefs;

    /**
     * Key names for the wallpapersettings store; PREF_AUTO_LOC must be the key of a
     * SwitchPreference in the inflated screen, because undoAutoLoc casts the preference found
     * under it.
     */
    public static final String PREF_AUTO_LOC = "PREF_AUTO_LOC";
    public static final String PREF_UPD_FREQ = "PREF_UPD_FREQ";
    public static final String PREF_FOR_UPD_FREQ = "PREF_FOR_UPD_FREQ";
    public static final String PREF_CITY_NAME = "PREF_CITY_NAME";
    public static final String PREF_TIME_FORMAT = "PREF_TIME_FORMAT";
    public static final String PREF_DATE_FORMAT = "PREF_DATE_FORMAT";
    public static final String PREF_MEASURE_UNITS = "PREF_MEASURE_UNITS";
    public static final String PREF_RAIN_DROPS = "PREF_RAIN_DROPS";
    public static final String PREF_EFFECTS = "PREF_EFFECTS";
    public static final String PREF_FONT_COLOR = "PREF_FONT_COLOR";
    public static final String STORED_CITY = "STORED_CITY";
    public static final String STORED_LAT = "STORED_LAT";
    public static final String STORED_LON = "STORED_LON";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sPrefs = getActivity().getSharedPreferences(
                "wallpapersettings",
                Context.MODE_PRIVATE);
        // Must run before addPreferencesFromResource so the inflated preferences load from and
        // save to wallpapersettings instead of the default preference file.
        getPreferenceManager().setSharedPreferencesName("wallpapersettings");
        addPreferencesFromResource(R.xml.wallpaper_settings);

        // Registered here and removed in onDestroy; undoAutoLoc also detaches and reattaches it
        // around its own write.
        getActivity().getSharedPreferences(
                "wallpapersettings",
                Context.MODE_PRIVATE).
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getActivity().getSharedPreferences(
                "wallpapersettings",
                Context.MODE_PRIVATE).
                unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String prefName) {
        if (prefName.equals(PREF_AUTO_LOC)) {
            // Throttle at whole-second precision. If a change is accepted at t=100 s, one at t=103
            // gives 103-100=3, which is not >3 and is reverted, while one at t=104 gives 4 and
            // passes.
            if ((System.currentTimeMillis() / 1000) - lastLocUpdate > 3) {
                lastLocUpdate = (System.currentTimeMillis() / 1000);

                // Switched on, or missing, which also reads as on: begin with the permission
                // check.
                if (preferences.getBoolean(prefName, true)) {
                    checkLocPermission();
                }

                // Switched off while no city is saved: prompt for one.
                if (!preferences.getBoolean(prefName, true) &&
                sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                    showCityDialog();
                }

            } else {
                // Too soon after the previous change: revert the toggle and warn the user.
                // lastLocUpdate is not reset here, so the window keeps counting from the last
                // accepted change.
                undoAutoLoc();

                Toast.makeText(getActivity(),
                        getResources().getString(R.string.too_freq_requests), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Either continues straight to checkLocSettings when fine location is already granted, or
     * starts a request whose answer arrives in onRequestPermissionsResult.
     */
    private void checkLocPermission() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale should be shown, the explanation dialog comes
                // first and the request is made only after OK; otherwise the request is made at
                // once.
                if (FragmentCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getActivity().getResources()
                                    .getString(R.string.loc_request_text))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentCompat.requestPermissions(SettingsFragment.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                // Declining or dismissing the explanation is handled the same way
                                // as a denial: the switch goes back and a city is asked for if
                                // none is stored.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    undoAutoLoc();

                                    if (sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                                        showCityDialog();
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    undoAutoLoc();

                                    if (sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                                        showCityDialog();
                                    }
                                }
                            })
                            .show();
                } else {
                    FragmentCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            }
            else {
                checkLocSettings();
            }
        } catch (NullPointerException npe) {
            // A NullPointerException anywhere in the check is handled by reverting the switch.
            undoAutoLoc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as given when the request is interrupted, counts as a denial.
        // Only the first entry is read, since a single permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            checkLocSettings();
        }
        else {
            undoAutoLoc();

            if (sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                showCityDialog();
            }
        }
    }

    /**
     * Builds a one-field text dialog. Only the OK button saves; dismissing it stores nothing.
     */
    void showCityDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText edittext = new EditText(getActivity());

        alert.setTitle(getString(R.string.city_name_title));
        alert.setView(edittext);

        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Blank input closes the dialog without saving, so the city stays empty.
                if (!edittext.getText().toString().isEmpty()) {
                    SharedPreferences.Editor editor = sPrefs.edit();
                    editor.putString(PREF_CITY_NAME, edittext.getText().toString());
                    // The same apply writes the city and turns automatic location off, so the
                    // switch matches a manually chosen city.
                    editor.putBoolean(PREF_AUTO_LOC, false);
                    editor.apply();

                }
            }
        });

        alert.show();
    }

    // Flips the switch back without triggering onSharedPreferenceChanged
    void undoAutoLoc() {
        getActivity().getSharedPreferences(
                "wallpapersettings",
                Context.MODE_PRIVATE).
                unregisterOnSharedPreferenceChangeListener(this);

        SwitchPreference pref = (SwitchPreference) this.getPreferenceScreen().findPreference(PREF_AUTO_LOC);
        // Inverts the current state, so it reverses the user's last toggle in either direction,
        // for example a throttled switch-off is turned back on.
        pref.setChecked(!pref.isChecked());

        getActivity().getSharedPreferences(
                "wallpapersettings",
                Context.MODE_PRIVATE).
                registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Callback from the GPSHelper connection started in onStart. With automatic location on, which
     * is also the default when unset, the permission and settings check is repeated on each
     * connect.
     */
    public void onConnected(Bundle connectionHint) {
        if (sPrefs.getBoolean(PREF_AUTO_LOC, true)) {
            checkLocPermission();
        }
    }

    private void checkLocSettings() {
        // 1,800,000 ms is 30 minutes, 900,000 ms is 15 minutes and 10,000 m is 10 km. These values
        // only describe the need whose settings are checked below.
        LocationRequest mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(1_800_000);
        mLocationRequest.setFastestInterval(900_000);
        mLocationRequest.setSmallestDisplacement(10_000f);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Asks whether current device settings can satisfy the request above, using the client
        // held by GPSHelper. The answer arrives later in onResult.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        GPSHelper.getInstance(getActivity()).getClient(), builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // Settings already fit, so the switch stays on with nothing more to do.
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the system dialog for changing location settings. 111 is the
                            // request code onActivityResult checks for, and if the dialog cannot
                            // be launched the trace is printed and the switch stays as it is.
                            status.startResolutionForResult(getActivity(), 111);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Settings cannot be changed to fit, so automatic location is abandoned as for
                    // a denied permission.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        undoAutoLoc();
                        if (sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                            showCityDialog();
                        }
                        break;
                    // Other status codes leave the switch unchanged.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                switch (resultCode) {
                    // Only a cancelled resolution for code 111 reverts the switch; any other
                    // result code keeps it on.
                    case Activity.RESULT_CANCELED:
                        undoAutoLoc();
                        if (sPrefs.getString(PREF_CITY_NAME, "").isEmpty()) {
                            showCityDialog();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Passes this as the callbacks receiver, paired with disconnect(this) in onStop before the
        // fragment's own stop runs.
        GPSHelper.getInstance(getActivity()).connect(this);
    }

    @Override public void onStop() {
        GPSHelper.getInstance(getActivity()).disconnect(this);
        super.onStop();
    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
