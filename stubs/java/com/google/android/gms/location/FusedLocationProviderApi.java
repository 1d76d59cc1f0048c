// Stand-in for Google Play services: answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Play services, where FusedLocationProviderApi is an interface, update calls return a
 * PendingResult and an unconnected GoogleApiClient makes calls fail, this class returns void and
 * uses the client only for its Context. It reads one LocationManager provider at a time instead of
 * blending them.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The first non-null last known location of the GPS, network, passive and fused providers.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Context context = client.getContext();
        checkPermission(context);
        LocationManager locationManager = locationManager(context);
        String[] order = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER, LocationManager.FUSED_PROVIDER};
        List<String> providers = locationManager.getAllProviders();
        for (String provider : order) {
            if (providers.contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Registers with the provider that the priority asks for (GPS for high accuracy, else
     * network), or the other one when the device lacks it, and hands each location to listener
     * on the main looper. A listener registered again replaces its earlier registration. With
     * neither provider on the device, nothing is registered.
     */
    @SuppressWarnings("deprecation")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        Context context = client.getContext();
        checkPermission(context);
        LocationManager locationManager = locationManager(context);

        String first = LocationManager.NETWORK_PROVIDER;
        String second = LocationManager.GPS_PROVIDER;
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            first = LocationManager.GPS_PROVIDER;
            second = LocationManager.NETWORK_PROVIDER;
        }
        List<String> providers = locationManager.getAllProviders();
        String provider = providers.contains(first) ? first : providers.contains(second) ? second : null;

        removeLocationUpdates(client, listener);
        if (provider == null) {
            return;
        }
        android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (registered) {
            registered.put(listener, androidListener);
        }
        // The request's fastest interval is never passed on; Play services uses it to cap how
        // often updates arrive.
        locationManager.requestLocationUpdates(provider, request.getInterval(),
                request.getSmallestDisplacement(), androidListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Context context = client.getContext();
        checkPermission(context);
        android.location.LocationListener androidListener;
        synchronized (registered) {
            androidListener = registered.remove(listener);
        }
        if (androidListener != null) {
            locationManager(context).removeUpdates(androidListener);
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Play services accepts coarse location permission; this stub demands ACCESS_FINE_LOCATION.
     */
    private static void checkPermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
        }
    }
}
