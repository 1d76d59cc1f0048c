// Stand-in for Google Play services: a task for GcmNetworkManager, run by a GcmTaskService.
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Unlike the Parcelable Task of Play services, this one is a plain holder of the values its
 * subclass's builder passes in.
 */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final Bundle extras;
    private final long windowStart;
    private final long windowEnd;
    private final int requiredNetwork;
    private final boolean requiresCharging;
    private final boolean updateCurrent;

    Task(String serviceName, String tag, Bundle extras, long windowStart, long windowEnd,
         int requiredNetwork, boolean requiresCharging, boolean updateCurrent) {
        this.serviceName = serviceName;
        this.tag = tag;
        this.extras = extras;
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.requiredNetwork = requiredNetwork;
        this.requiresCharging = requiresCharging;
        this.updateCurrent = updateCurrent;
    }

    /** Class name of the GcmTaskService that runs the task. */
    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** Seconds from scheduling. */
    public long getWindowStart() {
        return windowStart;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }
}
