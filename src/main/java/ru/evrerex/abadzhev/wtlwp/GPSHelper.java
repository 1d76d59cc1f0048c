/*
 * Shares one Google Play services client for the location API among many listeners. Callers join
 * through connect and leave through disconnect. The client starts when the first caller arrives
 * and stops once none remain. Callers that join before the connection is up wait in a queue and
 * are told when it completes; later callers are answered at once with the stored connection
 * bundle.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class GPSHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient googleApiClient;
    private Bundle bundle;
    private int suspendedCause;
    /**
     * Every registered caller; suspensions go to all of them, and the client stays up while this
     * list is non-empty.
     */
    private ArrayList<GPSCallbacks> connectedCallbackList;
    /**
     * Callers still waiting for onConnected. It is cleared once they are told, and these are the
     * only callers told about a failed connection.
     */
    private ArrayList<GPSCallbacks> waitingCallbacksList;
    private static volatile GPSHelper instance;

    private GPSHelper(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        connectedCallbackList = new ArrayList<>();
        waitingCallbacksList = new ArrayList<>();
    }

    /**
     * Lazy double-checked creation on the volatile field. The Context from the first call builds
     * the client, and later contexts are ignored.
     */
    static GPSHelper getInstance(Context context) {
        GPSHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (GPSHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GPSHelper(context);
                }
            }
        }
        return localInstance;
    }

    /**
     * Duplicate registrations are ignored. If the client is already connected, the callback fires
     * before this returns, with the bundle from the last onConnected.
     */
    void connect(GPSCallbacks callbacks) {
        if (!connectedCallbackList.contains(callbacks)) {
            connectedCallbackList.add(callbacks);
        }
        if (!googleApiClient.isConnected()){
            if (!waitingCallbacksList.contains(callbacks)) {
                waitingCallbacksList.add(callbacks);
            }
        }else {
            callbacks.onConnected(bundle);
        }
        // Skips a second connect while an attempt is in progress; queued callers are served by the
        // one pending onConnected.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    void disconnect(GPSCallbacks callbacks) {
        if (connectedCallbackList.contains(callbacks)) {
            connectedCallbackList.remove(callbacks);
        }
        waitingCallbacksList.remove(callbacks);
        // The connection is torn down only when the last registered caller leaves.
        if (connectedCallbackList.isEmpty() && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
    }

    GoogleApiClient getClient() {
        return googleApiClient;
    }

    @Override public void onConnected(Bundle bundle) {
        this.bundle = bundle;
        for (GPSCallbacks callbacks : waitingCallbacksList) {
            callbacks.onConnected(bundle);
        }
        waitingCallbacksList.clear();
    }

    @Override public void onConnectionSuspended(int i) {
        suspendedCause = i;
        for (GPSCallbacks callbacks : connectedCallbackList) {
            callbacks.onConnectionSuspended(i);
        }
    }

    /**
     * Waiting callers stay queued after a failure, so a later successful connection still tells
     * them.
     */
    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        for (GPSCallbacks callbacks : waitingCallbacksList) {
            callbacks.onConnectionFailed(connectionResult);
        }
    }

    public interface GPSCallbacks {
        void onConnected(Bundle bundle);
        void onConnectionSuspended(int i);
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }
}
