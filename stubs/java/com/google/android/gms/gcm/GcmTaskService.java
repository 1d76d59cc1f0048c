// Stand-in for Google Play services: a Service that runs tasks started by GcmNetworkManager.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    public abstract int onRunTask(TaskParams params);

    /** Called when scheduled tasks must be set up again. */
    public void onInitializeTasks() {
    }

    /**
     * Runs the task named by the intent synchronously on the calling (main) thread, then stops
     * itself for this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (SERVICE_ACTION_INITIALIZE.equals(action)) {
            onInitializeTasks();
        } else if (SERVICE_ACTION_EXECUTE_TASK.equals(action)) {
            Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG),
                    extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
