// Stand-in for Google Play services: checks location settings against Android's own
// LocationManager (which providers exist and which are enabled).
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class SettingsApi {
    SettingsApi() {
    }

    /**
     * Each request needs GPS for PRIORITY_HIGH_ACCURACY and the network provider otherwise. The
     * status is SETTINGS_CHANGE_UNAVAILABLE when a needed provider does not exist on the device,
     * RESOLUTION_REQUIRED (resolved by the location settings screen) when one is off, else
     * SUCCESS. The state is read now; the result is delivered on the main looper.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();

        boolean missing = false;
        boolean off = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!providers.contains(provider)) {
                missing = true;
            } else if (!locationManager.isProviderEnabled(provider)) {
                off = true;
            }
        }

        Status status;
        if (missing) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        } else if (off) {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        }

        final LocationSettingsResult result = new LocationSettingsResult(status);
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };
    }
}
