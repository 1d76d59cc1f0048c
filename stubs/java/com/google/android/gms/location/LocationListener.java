// Stand-in for Google Play services: receives locations from FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
