// Stand-in for Google Play services: a task run once within an execution window.
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Play services also rejects a OneoffTask built without setExecutionWindow; this stub's build()
 * checks only the service and tag, so an unset window stays at zero seconds for both ends.
 */
public class OneoffTask extends Task {
    private OneoffTask(Builder builder) {
        super(builder.serviceName, builder.tag, builder.extras, builder.windowStart, builder.windowEnd,
                builder.requiredNetwork, builder.requiresCharging, builder.updateCurrent);
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private Bundle extras;
        private long windowStart;
        private long windowEnd;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean requiresCharging;
        private boolean updateCurrent;

        public Builder() {
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        /** Start and end in seconds from the moment the task is scheduled. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public OneoffTask build() {
            if (serviceName == null || tag == null) {
                throw new IllegalArgumentException("A task needs a service and a tag");
            }
            return new OneoffTask(this);
        }
    }
}
